/*
 * Binds a list of categories to rows that each show the category name, plus a selection image for
 * the one row whose ID equals the stored selected ID. The caller sets the list with
 * setCategoryList and the selected ID with setCategorySelectId, and each bind reads both.
 */
package com.zallato.reader.view.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Category;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

	class CategoryItem {

		ImageView selectImage;

		TextView textview;

	}

	/**
	 * Must be set before the adapter is attached, because getCount reads its size without a null
	 * check.
	 */
	private List<Category> categoryList;

	private LayoutInflater inflater;

	/**
	 * A null ID equals no category ID, so no row shows the selection image.
	 */
	private String selectId;
	

	public CategoryListAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return categoryList.size();
	}
	public Object getItem(int position) {
		return categoryList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Category category = categoryList.get(position);
		CategoryItem item = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_list_item, null);
			item = new CategoryItem();
			item.textview = (TextView) convertView.findViewById(R.id.category_list_item_text);
			item.selectImage = ((ImageView) convertView.findViewById(R.id.category_list_item_select_img));
			convertView.setTag(item);
		} else {
			item = (CategoryItem) convertView.getTag();
		}
		item.textview.setText(category.getName());
		// findViewById returns null when the inflated layout has no such id, so visibility is only
		// changed when the image exists; a recycled row gets it set again on every bind, either
		// visible or gone.
		if (item.selectImage != null) {
			if (category.getCategoryID().equals(selectId)) {
				item.selectImage.setVisibility(View.VISIBLE);
			} else {
				item.selectImage.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public void setCategorySelectId(String categoryId) {		
		this.selectId = categoryId;
	}

}
