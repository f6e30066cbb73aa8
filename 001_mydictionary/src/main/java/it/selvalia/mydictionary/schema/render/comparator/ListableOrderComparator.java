/*
 * Orders FieldBean objects by ascending listable order.
 */
package it.selvalia.mydictionary.schema.render.comparator;

import it.selvalia.mydictionary.schema.render.FieldBean;

import java.util.Comparator;

public class ListableOrderComparator implements Comparator<FieldBean> {
    public int compare(FieldBean beanA, FieldBean beanB) {
        // Returns the difference of the orders: 7 versus 4 gives 3, so beanB sorts first.
        return(beanA.getListableOrder()-beanB.getListableOrder());
    }
}
