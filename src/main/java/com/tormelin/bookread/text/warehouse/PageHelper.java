/*
 * Returns the page a PageBitmapHolder holds, by calling its getPage with false.
 */
package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.textpanel.TextPage;

public final class PageHelper {

	public static TextPage getPage(PageBitmapHolder pageBitmapHolder) {
		return pageBitmapHolder.getPage(false);
	}
}
