/*
 * Orders FieldBean objects by ascending renderable order.
 */
package it.selvalia.mydictionary.schema.render.comparator;

import it.selvalia.mydictionary.schema.render.FieldBean;

import java.util.Comparator;

public class RenderableOrderComparator implements Comparator<FieldBean> {
	public int compare(FieldBean beanA, FieldBean beanB) {
		// Returns the difference of the orders; equal orders give zero, leaving their relative
		// placement to the sort.
		return (beanA.getRenderableOrder() - beanB.getRenderableOrder());
	}
}
