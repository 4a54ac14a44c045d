/*
 * Shows a section's elements as an endlessly scrolling cover flow banner that advances by itself.
 * The constructor takes the section's element list and builds the cover flow with
 * StoreHome3DSt1Adapter. It parks the selection far from position zero, starts a background Timer
 * and queues downloads for images that are missing. The Timer thread must not touch views, so each
 * tick posts a message to mhandler, which steps the cover flow on the thread that built this view.
 * Finished bitmaps come back through imageLoadCallback by list index and are stored on the Element
 * before the adapter is told to redraw.
 */
package com.zallato.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import java.util.Timer;
import java.util.TimerTask;

import org.taptwo.android.widget.CoverFlow;

//广告位
@SuppressLint({ "ViewConstructor", "HandlerLeak" })
public class StoreHome3DSt1View extends LinearLayout {

	private Context mContext;
	private View mView;
	private RelativeLayout frameLayout;
	private CoverFlow mViewFlow;
	private Section mSection;
	private List<Element> mElementList;
	private AsyncImageLoader mAsyncImageLoader;
	private StoreHomeView.StoreHomeViewListener storeHomeViewListener;
	private StoreHome3DSt1Adapter mViewFlowAdapter;

	private Timer autoRunTimer;
	// When false, startAutoRunCoverFlow does nothing, so no timer is created.
	private boolean autoRun = true;
	private static int MSG_COVERFLOW_UPDATE = 1;
	private static int MSG_COVERFLOW_UPDATE_DURATION = 5000;		//自动播放时间间隔，单位是ms
	// Selection position in the cover flow; the selection listener overwrites it with the real
	// position, and each timer tick increments it.
	private int curIndex;

	public StoreHome3DSt1View(Context context, Section section, StoreHomeView.StoreHomeViewListener listener) {
		super(context);
		mContext = context;
		mSection = section;
		mElementList = mSection.getElementList();
		storeHomeViewListener = listener;
		mAsyncImageLoader = new AsyncImageLoader(imageLoadCallback);
		initViews();
	}

	private void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.store_home_st1_view, this);

		mViewFlow = (CoverFlow) mView.findViewById(R.id.coverflow);
		frameLayout = (RelativeLayout) mView.findViewById(R.id.frame3Dlayout);
		frameLayout.setVisibility(View.VISIBLE);

		mViewFlowAdapter = new StoreHome3DSt1Adapter(mContext, mElementList);
		mViewFlow.setAdapter(mViewFlowAdapter);
		// Starts the selection at size × 500 rather than 0, and positions map back to elements by
		// modulo; e.g. with 4 elements the start is 2000, and 2000 % 4 = 0 gives the first
		// element.
		curIndex = mElementList.size()*500;
		mViewFlow.setSelection(curIndex,true);
		mViewFlow.setOnItemClickListener(onItemClickListener);
		mViewFlow.setOnItemSelectedListener(onSelectListener);
		// A tap on this container view is reported as onCloseCategoryClick, separate from taps on
		// cover flow items.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				storeHomeViewListener.onCloseCategoryClick();
			}
		});
		
		// Auto-advance starts before any image has arrived, because loadImages only queues
		// requests and returns.
		startAutoRunCoverFlow();
		loadImages();
	}

	// Requests images only for elements whose bitmap is null or recycled, passing list index i so
	// onImageLoaded can find the element again.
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
		// Becoming visible reloads any images that were dropped and restarts the timer; any other
		// visibility cancels the timer so no ticks are posted while hidden.
		if (visibility == View.VISIBLE) {
			loadImages();
			startAutoRunCoverFlow();
		} else {
			stopAutoRunCoverFlow();
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			// Positions run past the list size, so modulo maps them back; e.g. 4 elements and
			// position 2003 give element 3.
			Element element = mElementList.get(position%mElementList.size());
			storeHomeViewListener.onElementClick(element);
		}
	};

	AdapterView.OnItemSelectedListener onSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Keeps curIndex in step with manual scrolling.
			curIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	AsyncImageLoader.ImageLoaderCallback imageLoadCallback = new AsyncImageLoader.ImageLoaderCallback() {

		@Override
		public void onImageLoaded(Bitmap bitmap, int index) {
			// The modulo check is always true once the list is non-empty. After recycle() the
			// adapter is gone and the list empty, so a late image is dropped.
			if(mViewFlowAdapter != null && mElementList!=null && index % mElementList.size() < mElementList.size()) {
				Element el = mElementList.get(index % mElementList.size());
				el.setImage(null);
				el.setImage(bitmap);
				// Redraws so the cover flow picks up the bitmap now held by the Element.
				mViewFlowAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onImageLoaded(Bitmap bitmap, ImageView imageView) {

		}

	};
	
	// Created on the thread that constructs the view, so handleMessage runs there rather than on
	// the Timer thread.
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_COVERFLOW_UPDATE){
				// Simulates a right-arrow key press on the cover flow to step it forward one item;
				// the message's arg1 is not read here.
				mViewFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
	};
	
	public void startAutoRunCoverFlow(){
		if(autoRun){
			// Cancels any earlier timer first, so repeated starts (from initViews and then from
			// onVisibilityChanged) leave a single timer ticking.
			if(autoRunTimer != null)
				autoRunTimer.cancel();
			autoRunTimer = new Timer();
			// A delay of 0 makes the first tick fire at once; later ticks are scheduled with a
			// period of 5000 ms.
			autoRunTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message msg = mhandler.obtainMessage(MSG_COVERFLOW_UPDATE, curIndex, 0);
					curIndex++;
					mhandler.sendMessage(msg);
					try {
						Thread.sleep(MSG_COVERFLOW_UPDATE_DURATION);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}, 0,MSG_COVERFLOW_UPDATE_DURATION); 
		}
	}
	
	public void stopAutoRunCoverFlow(){
		autoRunTimer.cancel();
	}

	// Call this when the view is discarded; afterwards the list and adapter are gone, so the view
	// cannot be shown again.
	public void recycle() {
		stopAutoRunCoverFlow();
		mViewFlow.setAdapter(null);
		mViewFlow.clearAnimation();
		frameLayout.removeAllViews();
		if(mElementList!=null)
			mElementList.clear();
		mViewFlowAdapter = null;
	}
}
