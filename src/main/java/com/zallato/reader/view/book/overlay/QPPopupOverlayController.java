/*
 * Renders a popup overlay as an ImageView whose picture comes from the current state's content
 * property. createView makes the empty view, and stateInstantiation then loads the referenced
 * resource into it through QPViewUtils.loadBitmap.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.view.book.common.QPViewUtils;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPState;

public class QPPopupOverlayController extends QPOverlayController{
	
	/**
	 * Holds the image most recently loaded, replaced on each state switch.
	 */
	private Bitmap bitmap ;
	
	public QPPopupOverlayController(QPOverlayContext context,Context mContext)
	{
		super(context,mContext);
	}

	@Override
	public View createView() {
		ImageView popupView = new ImageView(mContext);
		return popupView;
	}

	@Override
	public View stateInstantiation(Integer stateIndex) {
		QPState state = context.states.get(stateIndex);
		
		QPProperty property = (QPProperty) state.item.dictionary.objectByKey("content");
		
		// With no content property, or when the load returns null, the view keeps whatever image
		// it already showed. A content property is read here as a resource reference.
		if(property != null)
		{
			String imageResource = property.item.getReference().context.getResourceName();
			bitmap = QPViewUtils.loadBitmap(imageResource);
			if(bitmap != null)
			{
				((ImageView)view).setImageBitmap(bitmap);
			}
		}
		return view;
	}
	
}
