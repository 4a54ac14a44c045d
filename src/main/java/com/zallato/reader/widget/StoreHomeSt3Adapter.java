/*
 * Builds one image tile for the St3 section and keeps its Element as the view tag, so a click
 * listener on the tile can recover the element. The image is set later through refreshImage once a
 * download finishes.
 */
package com.zallato.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Element;

public class StoreHomeSt3Adapter extends RelativeLayout {

	private Context mContext;
	private View mView;
	private ReaderImageView image;
	private Element element;

	public StoreHomeSt3Adapter(Context context, Element element) {
		super(context);
		mContext = context;
		this.element = element;
		setTag(element);
		initViews();
	}

	private void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.store_home_st3_view_item, this);

		image = (ReaderImageView) mView
				.findViewById(R.id.store_home_st3_item_image);
	}

	public void refreshImage(Bitmap bitmap) {
		// Null or recycled bitmaps leave the current image in place.
		if (bitmap != null && !bitmap.isRecycled())
			image.setImageBitmap(bitmap);
	}
}
