/*
 * Feeds page views to a ReaderView. The count is fixed from the page collection at construction.
 * Each view gets its page, a size read from that page's properties and the parent's gesture
 * detector. Sizes are parsed once per position and then cached.
 */
package com.zallato.reader.view.book;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallato.reader.model.book.core.QPPage;
import com.zallato.reader.model.book.core.QPPageCollection;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.view.book.toc.QPMainLayout;

public class QPPDFPageAdapter extends BaseAdapter {
	private final Context mContext;
	private QPPageCollection<QPPage> pages;
	private int length;
	private QPMainLayout toc;
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();

	public QPPDFPageAdapter(Context context, QPPageCollection<QPPage> pages, QPMainLayout toc) {
		mContext = context;
		this.pages = pages;
		length = pages.size();
		this.toc = toc;
	}

	public int getCount() {
		return length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The parent must be a ReaderView, since its gesture detector is read; a recycled view is
	 * reused and only pointed at the new page.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		QPPDFPageView pageView;
		if (convertView == null) {
			pageView = new QPPDFPageView(mContext, new Point(parent.getWidth(), parent.getHeight()));
			pageView.setTOC(toc);
		} else {
			pageView = (QPPDFPageView) convertView;
		}
		pageView.setCurrentPage(pages.get(position));

		PointF pageSize = mPageSizes.get(position);
		if (pageSize != null) {
			pageView.setPage(pageSize, ((ReaderView) parent).mGestureDetector);
		} else {
			PointF parsedSize = getPageSize(pages.get(position));

			mPageSizes.append(position, parsedSize);
			pageView.setPage(parsedSize, ((ReaderView) parent).mGestureDetector);
		}
		return pageView;
	}

	/**
	 * Scans every property for the "__width__" and "__height__" keys, and a missing key leaves
	 * that side 0. A value that isn't a number makes parseFloat throw; "600" and "800" give
	 * PointF(600, 800).
	 */
	private PointF getPageSize(QPPage page) {
		PointF size = new PointF();
		float width = 0;
		float height = 0;
		for (int i = 0; i < page.getProperies().size(); i++) {
			QPProperty property = page.getProperies().get(i);
			if (property.key.equals("__width__")) {
				width = Float.parseFloat(property.item.getString());
				size.x = width;
			} else if (property.key.equals("__height__")) {
				height = Float.parseFloat(property.item.getString());
				size.y = height;
			}
		}
		return size;
	}
}
