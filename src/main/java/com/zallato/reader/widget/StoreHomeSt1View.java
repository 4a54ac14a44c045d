/*
 * Shows a section's elements as a swipeable banner that turns pages by itself, built on ViewFlow
 * with a circle page indicator. The constructor connects StoreHomeSt1Adapter to the ViewFlow at a
 * start position deep in its repeated range and starts the auto-flow timer with a 5000 ms span. It
 * then queues downloads for elements that lack a usable bitmap. Each finished download is stored
 * on its Element by list index, and the adapter is told to redraw. Visibility changes start or
 * stop the auto-flow timer, and element taps reach the listener through the adapter's image click
 * handler.
 */
package com.zallato.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Element;
import com.zallato.reader.model.library.core.Section;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.view.library.StoreHomeView;

import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

//广告位
@SuppressLint("ViewConstructor")
public class StoreHomeSt1View extends LinearLayout {

	private Context mContext;
	private View mView;
	private RelativeLayout frameLayout;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mIndicator;
	private Section mSection;
	private List<Element> mElementList;
	private AsyncImageLoader mAsyncImageLoader;
	private StoreHomeView.StoreHomeViewListener storeHomeViewListener;
	private StoreHomeSt1Adapter mViewFlowAdapter;

	public StoreHomeSt1View(Context context, Section section, StoreHomeView.StoreHomeViewListener listener) {
		super(context);
		mContext = context;
		mSection = section;
		mElementList = section.getElementList();
		storeHomeViewListener = listener;
		mAsyncImageLoader = new AsyncImageLoader(imageLoadCallback);
		initViews();
	}

	private void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.store_home_st1_view, this);

		frameLayout = (RelativeLayout) mView.findViewById(R.id.framelayout);
		mViewFlow = (ViewFlow) mView.findViewById(R.id.viewflow);
		mIndicator = (CircleFlowIndicator) mView
				.findViewById(R.id.viewflowindic);
		frameLayout.setVisibility(View.VISIBLE);
		mViewFlow.setVisibility(View.VISIBLE);
		mViewFlow.setFlowIndicator(mIndicator);

		// The side buffer passed to ViewFlow equals the element count, so it grows with the
		// section.
		mViewFlow.setmSideBuffer(mElementList.size());

		mViewFlowAdapter = new StoreHomeSt1Adapter(mContext, mElementList);
		// The adapter, not the ViewFlow, handles element taps, so it needs the listener before any
		// tap.
		mViewFlowAdapter.setStoreHomeViewListener(storeHomeViewListener);
		// Starts at size × 1000, a multiple of the size, so the first page is element 0; e.g. 6
		// elements start at 6000 out of the adapter's 120000 positions.
		mViewFlow.setAdapter(mViewFlowAdapter, mElementList.size() * 1000);
		// Sets 5000 ms between automatic page turns; startAutoFlowTimer then begins them.
		mViewFlow.setTimeSpan(5000L);
		mViewFlow.startAutoFlowTimer();
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				storeHomeViewListener.onCloseCategoryClick();
			}
		});
		loadImages();
	}

	/**
	 * Index i is the list index, which onImageLoaded uses directly; elements that already hold a
	 * live bitmap are skipped.
	 */
	private void loadImages() {
		for (int i = 0; i < mElementList.size(); i++) {
			if(mElementList.get(i).getImage()==null||mElementList.get(i).getImage().isRecycled())
				mAsyncImageLoader.loadAndDownloadImage(mElementList.get(i)
						.getReferenceTargetId()
						+ "", mElementList.get(i).getSource(), mElementList
						.get(i).getSourceType(), i);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Becoming visible reloads missing images and resumes paging; any other visibility stops
		// the timer.
		if (visibility == View.VISIBLE) {
			loadImages();
			mViewFlow.startAutoFlowTimer();
		} else {
			mViewFlow.stopAutoFlowTimer();
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			Element element = mElementList.get(position);
			storeHomeViewListener.onElementClick(element);
		}
	};

	AsyncImageLoader.ImageLoaderCallback imageLoadCallback = new AsyncImageLoader.ImageLoaderCallback() {

		@Override
		public void onImageLoaded(Bitmap bitmap, int index) {
			// Ignores indexes past the end of the list, so a callback after the list has shrunk
			// does not throw.
			if(index < mElementList.size()) {
				Element el = mElementList.get(index);
				el.setImage(bitmap);
				// The adapter reads Element.getImage() in getView, so this redraw shows the new
				// bitmap.
				mViewFlowAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onImageLoaded(Bitmap bitmap, ImageView imageView) {

		}

	};
}
