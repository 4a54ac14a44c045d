/*
 * Backs a Gallery whose count is the element count times 1000; getItem maps each position back
 * onto the list with a modulo, and getView reuses image views sized from dimension resources,
 * showing each element's bitmap or a default icon.
 */
package com.zallato.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Element;

import java.util.List;

/**
 * Endless adapter of the 3D cover flow: the element list repeats 1000 times, one image per
 * position.
 */
public class StoreHome3DSt1Adapter extends BaseAdapter {

	private Context mContext;
	private List<Element> mElementList;
	private int mItemBackground;

	public StoreHome3DSt1Adapter(Context context, List<Element> elementList) {
		mContext = context;
		mElementList = elementList;
		// Reads the theme's gallery item background once; the id is 0 when the attribute is
		// absent, and the TypedArray is recycled right after.
		TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery);
		mItemBackground = a.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
		a.recycle();
	}

	@Override
	public int getCount() {
		// With 5 elements this reports 5000 items; an empty list reports 0.
		return mElementList.size() * 1000;
	}

	@Override
	public Object getItem(int position) {
		// With 5 elements, position 7 gives 7 % 5 = 2, the third element.
		return mElementList.get(position % mElementList.size());
	}

	@Override
	public long getItemId(int position) {
		// The raw position is the id, so repeats of one element still get distinct ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; only a new one gets its size, scale type and
		// background.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			Resources res = mContext.getResources();
			iv = new ReaderImageView(mContext);
			iv.setLayoutParams(new Gallery.LayoutParams(res.getDimensionPixelSize(R.dimen.cover_flow_width),
					res.getDimensionPixelSize(R.dimen.cover_flow_height)));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setBackgroundResource(mItemBackground);
		}
		Element element = (Element) getItem(position);
		// A missing or already recycled bitmap falls back to the default icon, so a freed bitmap
		// is never set on the view.
		if (element.getImage() != null && !element.getImage().isRecycled())
			iv.setImageBitmap(element.getImage());
		else
			iv.setImageResource(R.drawable.default_icon);
		return iv;
	}
}
