/*
 * Builds one tile for the St2 section: an ellipsized book title and an image that refreshImage
 * fills in later. The Element is stored as the view tag, so a click listener on the tile can read
 * it back.
 */
package com.zallato.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Element;

@SuppressLint("ViewConstructor")
public class StoreHomeSt2Adapter extends RelativeLayout {
	
	private Context mContext;
	private View mView;
	private ReaderImageView image;
	private TextView title;
	private Element element;
	
	public StoreHomeSt2Adapter(Context context, Element element) {
		super(context);
		mContext = context;
		this.element = element;
		setTag(element);
		initViews();
	}

	private void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.store_home_st2_view_item, this);

		title = (TextView) mView.findViewById(R.id.store_board_gallery_item_title);
		// Cuts the title to fit 120 pixels when drawn with the TextView's paint, ending in an
		// ellipsis; the width is fixed, not measured from the layout.
		title.setText(TextUtils.ellipsize(element.getBookTitle(), title.getPaint(), 120f, TextUtils.TruncateAt.END));
		image = (ReaderImageView) mView.findViewById(R.id.store_board_gallery_item_image);
	}
	
	public void refreshImage(Bitmap bitmap) {
		// Null or recycled bitmaps are ignored, so the current image stays.
		if(bitmap!=null && !bitmap.isRecycled())
			image.setImageBitmap(bitmap);
	}
}
