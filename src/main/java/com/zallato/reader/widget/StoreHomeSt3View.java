/*
 * Renders one section as a plain run of StoreHomeSt3Adapter image tiles, with no title or More
 * button. initView appends one tile per element to mLayout in list order, then queues a download
 * for each one with its list index. The callback uses that index as the child index of the tile to
 * refresh. All images are requested again each time the view becomes visible. Tile taps go to
 * onElementClick with the element read from the tile's tag, and taps on the container go to
 * onCloseCategoryClick.
 */
package com.zallato.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Element;
import com.zallato.reader.model.library.core.Section;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.view.library.StoreHomeView;

import java.util.List;

@SuppressLint("ViewConstructor")
public class StoreHomeSt3View extends LinearLayout {

	private Context mContext;
	private View mView;
	private Section mSection;
	private List<Element> mElementList;
	private AsyncImageLoader mAsyncImageLoader;
	private LinearLayout mLayout;

	private StoreHomeView.StoreHomeViewListener storeHomeViewListener;

	public StoreHomeSt3View(Context context, Section section,
			StoreHomeView.StoreHomeViewListener listener) {
		super(context);
		mContext = context;
		mSection = section;
		mElementList = section.getElementList();
		storeHomeViewListener = listener;
		mAsyncImageLoader = new AsyncImageLoader(imageLoadCallback);
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.store_home_st3_view, this);

		mLayout = (LinearLayout) mView
				.findViewById(R.id.store_home_st3_layout);
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				storeHomeViewListener.onCloseCategoryClick();
			}
		});
		// Tile order must follow list order, because onImageLoaded finds tiles by child index.
		for (Element e : mElementList) {
			StoreHomeSt3Adapter layout = new StoreHomeSt3Adapter(mContext, e);
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Element element = (Element) v.getTag();
					storeHomeViewListener.onElementClick(element);
				}
			});
			mLayout.addView(layout);
		}
		loadImages();
	}

	private void loadImages() {
		int i = 0;
		for (Element e : mElementList) {
			// Every element is requested, including ones already shown; i is the list index passed
			// back to onImageLoaded.
			mAsyncImageLoader.loadAndDownloadImage(e.getReferenceTargetId()
					+ "", e.getSource(), e.getSourceType(), i);
			i++;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.VISIBLE) {
			loadImages();
		}
	}

	AsyncImageLoader.ImageLoaderCallback imageLoadCallback = new AsyncImageLoader.ImageLoaderCallback() {

		@Override
		public void onImageLoaded(Bitmap bitmap, int index) {
			// Indexes beyond the tile count are dropped, and each child found is cast to
			// StoreHomeSt3Adapter.
			if (index < mLayout.getChildCount()) {
				StoreHomeSt3Adapter layout = (StoreHomeSt3Adapter) mLayout
						.getChildAt(index);
				layout.refreshImage(bitmap);
			}
		}

		@Override
		public void onImageLoaded(Bitmap bitmap, ImageView imageView) {

		}

	};
}
