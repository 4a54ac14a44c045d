/*
 * Backs the St1 banner ViewFlow with a list of Elements repeated many times, so the pager can
 * travel far while every position maps back to a real element by modulo. Each row is an image that
 * is inflated once and then reused through the view tag. Taps on the image go to the listener
 * given to setStoreHomeViewListener.
 */
package com.zallato.reader.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Element;
import com.zallato.reader.view.library.StoreHomeView;

import java.util.List;

public class StoreHomeSt1Adapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Element> mElementList;
	private StoreHomeView.StoreHomeViewListener listener;

	public StoreHomeSt1Adapter(Context context, List<Element> elementList) {
		mContext = context;
		mElementList = elementList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reports 20000 copies of the list; e.g. 5 elements give 100000 positions, and an empty
		// list gives 0, so getItem is not reached.
		return mElementList.size()*20000;
	}

	@Override
	public Object getItem(int position) {
		// Wraps the position; with 5 elements, position 5003 returns element 3.
		return mElementList.get(position%mElementList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Element element = (Element) getItem(position);
		ReaderImageView iv = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.store_home_st1_view_item,
					null);
			iv = (ReaderImageView) convertView
					.findViewById(R.id.store_ads_view_img);
			// The ImageView is stored as the tag, so a reused row skips findViewById.
			convertView.setTag(iv);
		} else {
			iv = (ReaderImageView) convertView.getTag();
		}
		// Shows the default icon until StoreHomeSt1View stores a downloaded bitmap on the Element
		// and calls notifyDataSetChanged.
		if (element.getImage() != null)
			iv.setImageBitmap(element.getImage());
		else
			iv.setImageResource(R.drawable.default_icon);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// A new listener on each bind captures this position's element; the listener field must be
		// set before any tap arrives.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onElementClick(element);
				Log.d("test", element.getType() + ", "
						+ element.getReferenceTargetId());
			}
		});
		return convertView;
	}

	public void setStoreHomeViewListener(StoreHomeView.StoreHomeViewListener listener) {
		this.listener = listener;
	}
}
