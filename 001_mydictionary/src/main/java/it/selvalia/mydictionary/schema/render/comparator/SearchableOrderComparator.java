/*
 * Orders FieldBean objects by ascending searchable order.
 */
package it.selvalia.mydictionary.schema.render.comparator;

import it.selvalia.mydictionary.schema.render.FieldBean;

import java.util.Comparator;

public class SearchableOrderComparator implements Comparator<FieldBean> {
    public int compare(FieldBean beanA, FieldBean beanB) {
        // Returns the difference of the orders: 1 versus 3 gives -2, so beanA sorts first.
        return(beanA.getSearchableOrder()-beanB.getSearchableOrder());
    }
}
