/*
 * Renders one section as a titled set of StoreHomeSt2Adapter tiles with an optional More button.
 * initView adds one tile per element to mLayout in list order. loadImages passes each element's
 * list index to the loader, and the callback uses that index as the child index of the tile to
 * refresh. Each time the view becomes visible, all images are requested again, whether or not they
 * were already shown. Taps on a tile, on the More button and on the container go to three
 * different listener methods.
 */
package com.zallato.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Element;
import com.zallato.reader.model.library.core.Section;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.view.library.StoreHomeView;

import java.util.List;

@SuppressLint("ViewConstructor")
public class StoreHomeSt2View extends LinearLayout {

	private Context mContext;
	private View mView;
	private Section mSection;
	private List<Element> mElementList;
	private AsyncImageLoader mAsyncImageLoader;
	private TextView titleText;
	private Button moreBtn;
	private LinearLayout mLayout;

	private StoreHomeView.StoreHomeViewListener storeHomeViewListener;

	public StoreHomeSt2View(Context context, Section section,
			StoreHomeView.StoreHomeViewListener listener) {
		super(context);
		mContext = context;
		mSection = section;
		mElementList = section.getElementList();
		storeHomeViewListener = listener;
		// imageLoadCallback is a field initializer, so it is already set when this line runs after
		// super(context).
		mAsyncImageLoader = new AsyncImageLoader(imageLoadCallback);
		initView();
	}

	OnClickListener moreListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			storeHomeViewListener.onMoreButtonClick(mSection);
		}
	};

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.store_home_st2_view, this);

		titleText = (TextView) mView
				.findViewById(R.id.store_board_title_text);

		TextPaint textPaint = titleText.getPaint();
		textPaint.setFakeBoldText(true);

		moreBtn = (Button) mView.findViewById(R.id.store_board_more_btn);
		// The button appears only when the section holds more than it shows by default; e.g. 6
		// shown of 12 keeps it, while 6 of 6 hides it and gives it no click listener.
		if (mSection.getDefaultShowNumber() >= mSection.getTotalElementCount()) {
			moreBtn.setVisibility(View.GONE);
		} else {
			TextPaint tp = moreBtn.getPaint();
			tp.setFakeBoldText(true);
			moreBtn.setOnClickListener(moreListener);
		}

		titleText.setText(mSection.getName());
		mLayout = (LinearLayout) mView
				.findViewById(R.id.store_home_st2_layout);
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				storeHomeViewListener.onCloseCategoryClick();
			}
		});
		// Tiles are appended in list order; image callbacks find a tile by child index, which
		// matches the list index only while mLayout holds nothing else.
		for (Element e : mElementList) {
			StoreHomeSt2Adapter layout = new StoreHomeSt2Adapter(mContext, e);
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the element from the tile's tag, set in the StoreHomeSt2Adapter
					// constructor, so one listener shape serves every tile.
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
		// Requests every element, unlike the St1 views, which skip elements that already hold a
		// bitmap; i counts in step with the list order.
		for (Element e : mElementList) {
			mAsyncImageLoader.loadAndDownloadImage(e.getReferenceTargetId()
					+ "", e.getSource(), e.getSourceType(), i);
			i++;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Only a change to VISIBLE reloads images; hiding the view does nothing.
		if (visibility == View.VISIBLE) {
			loadImages();
		}
	}

	AsyncImageLoader.ImageLoaderCallback imageLoadCallback = new AsyncImageLoader.ImageLoaderCallback() {

		@Override
		public void onImageLoaded(Bitmap bitmap, int index) {
			// Drops indexes with no matching tile; the cast requires every child of mLayout to be
			// a StoreHomeSt2Adapter.
			if (index < mLayout.getChildCount()) {
				StoreHomeSt2Adapter layout = (StoreHomeSt2Adapter) mLayout
						.getChildAt(index);
				layout.refreshImage(bitmap);
			}
		}

		@Override
		public void onImageLoaded(Bitmap bitmap, ImageView imageView) {

		}

	};
}
