/*
 * Adapts a list of products to cloud shelf rows that show a cover and a title cut to fit. Rows are
 * recycled through a tag holder, and every bind sets both the cover and the name, so a reused row
 * never keeps the previous product's content.
 */
package com.zallato.reader.view.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.widget.ReaderImageView;

import java.util.List;

public class CloudShelfAdapter extends BaseAdapter {

	private final class ListItemView {

		ReaderImageView bookCover;
		TextView bookName;
	}

	/**
	 * Set through setProductList before the adapter is used, because getCount reads it without a
	 * null check.
	 */
	private List<Product> productList;

	private LayoutInflater inflater;

	public CloudShelfAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setProductList(List<Product> list) {
		this.productList = list;
	}

	public int getCount() {
		return productList.size();
	}

	public Object getItem(int position) {
		return productList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Product product = productList.get(position);

		ListItemView item = null;

		if (convertView == null) {
			item = new ListItemView();
			convertView = inflater.inflate(R.layout.cloud_shelf_item, null);
			convertView.setTag(item);
			item.bookCover = (ReaderImageView) convertView.findViewById(R.id.cloud_shelf_book_cover);
			item.bookName = (TextView) convertView.findViewById(R.id.cloud_shelf_book_name);
			convertView.setTag(item);
		} else {
			item = (ListItemView) convertView.getTag();
		}

		// A recycled bitmap can no longer be drawn, so a missing or recycled cover falls back to
		// the default icon.
		if (product.getCoverImage() != null && !product.getCoverImage().isRecycled()) {
			item.bookCover.setImageBitmap(product.getCoverImage());
		} else {
			item.bookCover.setImageResource(R.drawable.default_icon);
		}

		// 使用 TextUtils.ellipsize() 进行字符串截短
		CharSequence csq = TextUtils.ellipsize(product.getTitle(), item.bookName.getPaint(), 120.0f, TextUtils.TruncateAt.END);

		// The title is cut to what fits in 120 pixels, measured with the view's own paint and
		// ending with an ellipsis, so the text size on the view decides how many characters
		// remain.
		item.bookName.setText(csq);

		return convertView;
	}

}
