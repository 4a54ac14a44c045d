/*
 * Pairs a View with the QPTransform to apply to it; the delegate's instantiateState returns one
 * for each state.
 */
package com.zallato.reader.view.book.share;

import android.view.View;

public class QPStateInfo {
	public View view;
	public QPTransform transform;

	public static QPStateInfo stateInfoWithView(View view,QPTransform transform)
	{
		QPStateInfo info = new QPStateInfo();
		info.view = view;
		info.transform = transform;
		
		return info;
	}
}
