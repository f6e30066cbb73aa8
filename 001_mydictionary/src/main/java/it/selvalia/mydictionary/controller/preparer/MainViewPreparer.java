/*
 * Tiles view preparer that the framework runs before rendering a view. Its execute adds nothing to
 * the attribute context.
 */
package it.selvalia.mydictionary.controller.preparer;

import org.apache.tiles.AttributeContext;
import org.apache.tiles.preparer.PreparerException;
import org.apache.tiles.preparer.ViewPreparer;
import org.apache.tiles.request.Request;

public class MainViewPreparer implements ViewPreparer {

	@Override
	public void execute(Request tilesContext, AttributeContext attributeContext) throws PreparerException {
	}

}
