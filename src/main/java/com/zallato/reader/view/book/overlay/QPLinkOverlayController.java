/*
 * Shows a link overlay as a Button and handles taps according to the link context's type. A page
 * link posts message 1, carrying a zero-based page index, to the page handler held by QPSingleton.
 * A web link opens its URL through an ACTION_VIEW intent. createView makes the button, and
 * stateInstantiation later casts the inherited view to Button to set the state's content image as
 * its background.
 */
package com.zallato.reader.view.book.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.common.QPViewUtils;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPState;

@SuppressLint("DefaultLocale")
public class QPLinkOverlayController extends QPOverlayController {

	/**
	 * Holds the image most recently loaded by stateInstantiation; each state switch replaces it.
	 */
	private Bitmap bitmap;
	
	private QPLinkOverlayContext linkContext;
	
	public QPLinkOverlayController(QPOverlayContext context,Context mContext) {
		super(context,mContext);
		this.linkContext = (QPLinkOverlayContext)context;
	}

	View.OnClickListener clickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) {
			if(linkContext.type == QPLinkOverlayContext.LinkType.PAGE_TYPE)
			{
				if(linkContext.linkTo != null && !linkContext.linkTo.isEmpty())
				{
					// arg1 carries the zero-based index: a linkTo of "5" sends arg1 = 4.
					Handler mHandler = QPSingleton.getSinglton().pageHandler;
					Message progressMsg = mHandler.obtainMessage(1);
					// linkTo must be a decimal page number; any other text makes parseInt throw
					// NumberFormatException.
					int pageNum = Integer.parseInt(linkContext.linkTo);
					progressMsg.arg1 = pageNum -1;
					mHandler.sendMessage(progressMsg);
				}
			}
			else if(linkContext.type == QPLinkOverlayContext.LinkType.WEB_TYPE)
			{
				String url = linkContext.linkTo;
				if(url == null)
				{
					return;
				}
				if(!url.toLowerCase().startsWith("http"))
				{
					url = "http://" + url;
				}
				
				Intent i = new Intent(Intent.ACTION_VIEW,
				 			  Uri.parse(url));
				mContext.startActivity(i);
			}
		}
	};
	
	@Override
	public View createView() {
		Button button = new Button(mContext);
		button.setOnClickListener(clickListener);
		return button;
	}

	@Override
	public View stateInstantiation(Integer stateIndex) {
		QPState state = context.states.get(stateIndex);

		QPProperty property = (QPProperty) state.item.dictionary
				.objectByKey("content");

		// When the state's content references a resource, its image becomes the button background,
		// and a failed load (null bitmap) leaves the background unchanged. When there is no
		// content property, or it has no reference, the button is made transparent.
		if (property != null && property.item.getReference() != null) {
			String imageResource = property.item.getReference().context
					.getResourceName();
			bitmap = QPViewUtils.loadBitmap(imageResource);
			if (bitmap != null) {
				((Button)view).setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
		else
		{
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}
}
