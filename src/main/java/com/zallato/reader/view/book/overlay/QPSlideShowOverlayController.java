/*
 * Shows an overlay's states as a paged image slideshow with an optional index indicator, and can
 * move that view into a full-screen dialog and back. createView runs initResources first to build
 * one image entry per state that has "content" (plus pause positions for auto-play). It then
 * builds a circular or plain push view and links page changes and indicator taps to the state
 * interceptor and to each other. Full-screen open and close go through the handler as messages 5
 * and 6. In circular mode, pager positions are state indexes plus one, with an extra slot at each
 * end.
 */
package com.zallato.reader.view.book.overlay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zallato.reader.R;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.common.QPSlideCirclePushView;
import com.zallato.reader.view.book.common.QPSlideIndicator;
import com.zallato.reader.view.book.common.QPSlidePushView;
import com.zallato.reader.view.book.overlay.QPSlideShowOverlayContext.SlideShowAnimationType;
import com.zallato.reader.view.book.share.QPMessage;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPPause;
import com.zallato.reader.view.book.share.QPState;
import com.zallato.reader.view.book.share.QPStateInfo;
import com.zallato.reader.view.book.share.QPSubscribeRule;
import com.zallato.reader.view.book.share.QPTransform;

import java.util.ArrayList;

@SuppressLint({ "UseValueOf", "HandlerLeak" })
public class QPSlideShowOverlayController extends QPOverlayController {
	// The same object as the inherited context, cast once in the constructor so slideshow fields
	// can be read without casting each time.
	private QPSlideShowOverlayContext slideShowContext;
	QPContainer container;
	public QPSlidePushView pushView;
	// One entry per state that has a "content" property, in state order, so it can be shorter than
	// totalPages.
	public ArrayList<QPImageInfo> images;
	private QPSlideIndicator indicator;
	// Counts every state, including those without content; the indicator and the circular index
	// mapping are sized from it.
	private int totalPages;
	private Button closeFullScreenBtn;
	// True when full screen was requested while no view was loaded; closing then unloads the view
	// instead of putting it back into superView.
	private boolean isPassiveFullScreen;
	// Pause positions parsed from each pause's atPos; it is built only when autoPlay is on and at
	// least one pause exists, otherwise it stays null.
	private ArrayList<Integer> curPauses;
	// Created on the first full-screen open and reused afterwards; whether it is showing decides
	// if messages 5 and 6 do anything.
	private AlertDialog alertDialog;
	// Root of the full-screen content, holding the overlay view with the close button above it.
	private RelativeLayout scaleOutLayout;
	
	private int loop;
	
	// A tap on the indicator goes through handlerValueChange, which moves both the pager and the
	// indicator to the tapped index.
	public QPSlideIndicator.QPSlideIndicatorChangeListener indicatorListener = new QPSlideIndicator.QPSlideIndicatorChangeListener() {
		
		@Override
		public void OnIndexChange(final int index) {
			handlerValueChange(index);
		}
	};
	
	// Message 5 opens full screen and message 6 closes it; the handler is also given to the push
	// view in createView.
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// A second open request while the dialog is showing is ignored, so no second
				// layout is stacked.
				if (alertDialog != null && alertDialog.isShowing()) {
					return;
				}
				
				// Runs before the view is added to scaleOutLayout, because ViewGroup.addView
				// throws for a child that still has a parent.
				removeChild();

				// A running animation is stopped unless no mode is set or the mode is close.
				if ((!runningAnimMode.equals("") && !runningAnimMode.equals(PlayModeClose))) {
					stopAnimator();
				}
				
				scaleOutLayout = new RelativeLayout(mContext);
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				scaleOutLayout.setLayoutParams(layoutParams);
				RelativeLayout.LayoutParams btnLayoutParams;
				
				if (context.backgroundColor != null && !context.backgroundColor.isEmpty()) {
					scaleOutLayout.setBackgroundColor(Color.parseColor(context.backgroundColor));
					// Opacity becomes an alpha value, e.g. 0.5 gives (int)127.5 = 127.
					scaleOutLayout.getBackground().setAlpha((int)(255 * context.backgroundOpacity));
				}
				
				closeFullScreenBtn = new Button(mContext);
				btnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeFullScreenBtn.setLayoutParams(btnLayoutParams);
				closeFullScreenBtn.setBackgroundResource(R.drawable.x);
				
				// The button posts message 6 instead of closing directly, so it and the back key
				// share one close path.
				closeFullScreenBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = handler.obtainMessage(6);
						handler.sendMessage(msg);
					}
				});
				scaleOutLayout.addView(view);
				scaleOutLayout.addView(closeFullScreenBtn);

				// The adapter refresh is posted so the pages are rebuilt after the pager has
				// switched to full-screen mode.
				pushView.setFullScreenMode(true);
				pushView.post(new Runnable() {
					
					@Override
					public void run() {
						pushView.getAdapter().notifyDataSetChanged();
						pushView.updateStateView();
					}
				});
				if (slideShowContext.sliderDisplayed) {
					// In full screen the indicator spans the whole window width.
					indicator.setLayoutWidth(QPSingleton.getSinglton().windowWidth);					
				}
				
				closeFullScreenBtn.bringToFront();
				if (alertDialog == null) {
					alertDialog = new AlertDialog.Builder(mContext, R.style.slide_scale_out).create();					
				}
				// back closes full screen as this opening's close button does
				alertDialog.setOnKeyListener(backClicks(closeFullScreenBtn));
				
				// Keyframe animations use their own entry animation; every other type uses the
				// normal one.
				if (runningAnimType.equals("keyframe")) {
					startKeyframeInitAnim();
				}else{
					startInitAnimation();//初始化进入全屏的动画
					
				}
				alertDialog.show();

				Window window = alertDialog.getWindow();
				window.setContentView(scaleOutLayout);
				
				// Auto-play resumes once the view is in full screen.
				continueAutorun();
				break;
			case 6:
				// Close does nothing unless the dialog is showing.
				if (alertDialog != null && alertDialog.isShowing()) {
					if (isPassiveFullScreen) {
						// A view loaded only for full screen is unloaded rather than returned to
						// the page.
						unloadView(false);
					}else {
					
						if (scaleOutLayout != null) {
							removeChild();
							superView.addView(view);//添加进去以后就会自动添加进其父类孩子的view数组

							if (runningAnimType.equals("keyframe")) {
								startKeyframeReverseAnim();
							}else{
								startReverseAnimation();//移除全屏的动画
							}
							
							// The pager leaves full-screen mode and its pages are rebuilt after
							// the change, mirroring the open path.
							pushView.setFullScreenMode(false);
							pushView.post(new Runnable() {
								
								@Override
								public void run() {
									pushView.getAdapter().notifyDataSetChanged();
									pushView.updateStateView();
								}
							});
							
							if (slideShowContext.sliderDisplayed) {
								// The width goes back to the overlay width converted to pixels at
								// the root view's scale.
								indicator.setLayoutWidth(
										slideShowContext.getRealPixel(
												slideShowContext.overlay.width(), 
												overlayRootView.scale));
							}
						
						}
						alertDialog.dismiss();
						continueAutorun();

					}
				
				alertDialog.dismiss();
				}
			default:
				break;
			}
			
		}
	};

	// calculus image width and height
	public void initResources() {
		// Must run before the pager and indicator are built, since both read images and
		// totalPages; createView calls it first.
		loop = 0;
		totalPages = context.states.size();
		
		images = new ArrayList<QPImageInfo>(); 
		
		QPState state = null;
		QPProperty content = null;
		QPImageInfo imgInfo = null;
		for (int i = 0; i < totalPages; i++) {
			state = context.states.get(i);
			
			// A state without a "content" property gets no image entry.
			content = (QPProperty)state.item.dictionary.objectByKey("content");
			if (content != null) {
				imgInfo = new QPImageInfo();
				
				String picPath = content.item.getReference().context.getResourceName();
				// A null resource name leaves imageURL at its default.
				if (picPath != null) {
					imgInfo.imageURL = picPath;					
				}

				// options hold width at index 0 and height at index 1 as numeric strings, read when
				// both are given; a non-numeric value throws NumberFormatException.
				if (content.item.getReference().options.size() > 1) {
					float imgWidth = Float.parseFloat(((String)content.item.getReference().options.get(0).getValue()));
					float imgHeight = Float.parseFloat((String)content.item.getReference().options.get(1).getValue());
					imgInfo.imageWidth = imgWidth;
					imgInfo.imageHeight = imgHeight;
				}
				
				images.add(imgInfo);
			}
		}

		// Each atPos must be an integer string, e.g. "3" gives 3; anything else throws
		// NumberFormatException.
		if (context.autoPlay) {
			int pageNumArray;
			QPPause pause;
			for (int i = 0; i < context.pauses.size(); i++) {
				pause = context.pauses.get(i);
				// The list is created lazily and appended on each call, so it stays null when
				// there are no pauses.
				if (curPauses == null) {
					curPauses = new ArrayList<Integer>();
				}
				pageNumArray = Integer.parseInt(pause.atPos);
				curPauses.add(pageNumArray);
			}						
		}
	}

	public QPSlideShowOverlayController(QPOverlayContext context,
			Context mContext) {
		super(context, mContext);
		// The context passed in must be a QPSlideShowOverlayContext, or this cast throws
		// ClassCastException.
		slideShowContext = (QPSlideShowOverlayContext) this.context;
	}

	@Override
	public View createView() {
		initResources();
		container = new QPContainer(mContext);
		
		// The type is set to push here, so the push branch below is the one that builds the pager.
		slideShowContext.animationType = SlideShowAnimationType.ANIMATION_PUSH;
		
		if (slideShowContext.animationType == SlideShowAnimationType.ANIMATION_PUSH) {
			// Circular mode needs QPSlideCirclePushView, whose extra end pages the index mapping
			// elsewhere depends on.
			if (slideShowContext.circularEnabled == true) {
				pushView = new QPSlideCirclePushView(mContext, this);
				((QPSlideCirclePushView) pushView).setupPushView(images,handler);	
			}else {
				pushView = new QPSlidePushView(mContext, this);
				pushView.setupPushView(images,handler);				
			}
			
			pushView.setOnPageChangeListener(pageChangeListener);
			container.addView(pushView);
		} else if (slideShowContext.animationType == SlideShowAnimationType.ANIMATION_FLIP) {
			
		} else if (slideShowContext.animationType == SlideShowAnimationType.ANIMATION_FADE) {
			
		}

		if (slideShowContext.sliderDisplayed) {
			// The indicator is sized from totalPages and from the overlay width in pixels at the
			// root scale.
			indicator = new QPSlideIndicator(mContext, totalPages, slideShowContext.getRealPixel(slideShowContext.overlay.width(), overlayRootView.scale));
			indicator.setChangeListener(indicatorListener);
			container.addView(indicator);					
		}

		// Without a background color the container is opaque black.
		if (context.backgroundColor != null && !context.backgroundColor.isEmpty()) {
			container.setBackgroundColor(Color.parseColor(context.backgroundColor));
			container.getBackground().setAlpha((int)(255 * context.backgroundOpacity));
		}else {
			container.setBackgroundColor(Color.BLACK);
		}
		
		container.setLayerType(View.LAYER_TYPE_NONE, null);
		return container;
	}

	@Override
	public View stateInstantiation(Integer stateIndex) {
		QPImageViewContainer child = null;
			if (slideShowContext.animationType == SlideShowAnimationType.ANIMATION_PUSH) {
				if (slideShowContext.circularEnabled == true) {
					
				}
				
				// Returns the pager's child for the state index; for non-push types the method
				// returns null.
				child = pushView.getChildeAtIndex(stateIndex);
			}			
		return child;
	}
	
	private  void handlerValueChange(final int index) {
		if (slideShowContext.animationType == SlideShowAnimationType.ANIMATION_PUSH) {
			// Posted to the pager so the adapter refresh and the page move happen together on its
			// thread.
			pushView.post(new Runnable() {
				public void run() {
					pushView.getAdapter().notifyDataSetChanged();
					if(slideShowContext.circularEnabled) {
						if (index == 0) {
							// Circular positions are index plus one, except index 0, which asks
							// for the last slot: with 4 states, index 0 asks for position 5 and
							// index 2 for position 3.
							pushView.setCurrentItem(totalPages+1);
						}else {
							pushView.setCurrentItem(index+1);
						}
						
					}else{
						pushView.setCurrentItem(index);	
					}
				}
			});
		}else if (slideShowContext.animationType == SlideShowAnimationType.ANIMATION_FLIP) {
			
		}else if (slideShowContext.animationType == SlideShowAnimationType.ANIMATION_FADE) {
			
		}
		if (slideShowContext.sliderDisplayed) {
			// The indicator update is posted separately, as it is a different view.
			indicator.post(new Runnable() {
				@Override
				public void run() {
					indicator.setCurrentSelectIndex(index);
				}
			});
		}
	}

	@Override
	public void viewWillDisappear() {
		if (pushView != null) {
			// The pager is cleaned before the base class runs its own teardown.
			pushView.clean();
		}
		
		super.viewWillDisappear();
	}
	
	public void viewWillDeactivate() {
		if (slideShowContext.circularEnabled) {
			// Returns to the first real page: position 1 in circular mode, 0 otherwise.
			pushView.setCurrentItem(1);
		}else {
			pushView.setCurrentItem(0);
		}
		
		loop = 0;
		super.viewWillDeactivate();
	}
	
	public void handleMessage(final QPMessage message, QPSubscribeRule rule) {
		// "close" pauses auto-play and stops auto animation; every action is then passed to the
		// base class.
		if(rule.action.equals("close")){
			if (context.autoPlay) {
				pauseAutorun();
			}
			if(context.autoAnimating){
				stopAnimating();
			}
				
		}else if(rule.action.equals("fullScreenPlay")){

			// Full screen is allowed when no animation mode is set, or when a non-close animation
			// has ended.
			if((!runningAnimMode.equals(PlayModeClose) && runningAnimDidEnd) || runningAnimMode.equals("")){
				if(view == null){
					// With no view loaded, one is loaded just for full screen and marked passive,
					// so closing unloads it again.
					loadPassiveFullScreenView();
					isPassiveFullScreen = true;
				}else{
					isPassiveFullScreen = false;
				}
				
				Message msg = handler.obtainMessage(5);
				handler.sendMessage(msg);
			}
		}
		super.handleMessage(message, rule);
	}
	
	public boolean autorunToState(int stateIndex){
		// The state is marked active before the pager and indicator move; the method always
		// returns true.
		stateInterceptor.changeStateActiveness(stateIndex);
        handlerValueChange(stateIndex);
		return true;
	}
	
	public void initializeViewState(){
		// Loads every state index in order, including states without an image.
		for (int i = 0; i < totalPages; i++) {
			stateInterceptor.loadState(i);
		}
	}
	
	@Override
	public QPStateInfo instantiateState(int stateIndex) {
		// The child must be a non-null QPImageViewContainer, so this only works with the push
		// pager.
		QPImageViewContainer view  = (QPImageViewContainer)stateInstantiation(stateIndex);
		QPTransform presOffsetTrans = QPTransform.instantiateWithScale(view.getSubScale().x, view.getSubScale().y, view.getSubOffset().x, view.getSubOffset().y);
		QPStateInfo info = QPStateInfo.stateInfoWithView(view, presOffsetTrans);
		return info;
	}

	// Maps the selected pager position to a state index and keeps the indicator in step.
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int position) {	
			int handleIndex = position;
			
			if (slideShowContext.circularEnabled) {
				// Circular wrap: with 6 positions, position 0 jumps without animation to 4 (state
				// 3), position 5 jumps to 1 (state 0), and position 2 gives state 1.
				if (position == 0) {
					handleIndex = ((QPSlideCirclePushView)pushView).length-2;
					pushView.setCurrentItem(((QPSlideCirclePushView)pushView).length-2, false);
				}else if(position == (((QPSlideCirclePushView)pushView).length-1)){
					handleIndex = 1;
					pushView.setCurrentItem(1, false);
				}
				
				if (slideShowContext.sliderDisplayed) {
					indicator.setCurrentSelectIndex(handleIndex-1);	
				}
				
				handleIndex = handleIndex - 1;
			}else {
				if (slideShowContext.sliderDisplayed) {
					indicator.setCurrentSelectIndex(position);
				}
			}
			// The state interceptor always receives the state index, not the pager position.
			stateInterceptor.changeStateActiveness(handleIndex);
		}
	};

	 // Lays out the pager over the whole area, with the indicator as a strip along the bottom.
	 class QPContainer extends ViewGroup{
		public QPContainer(Context context) {
			super(context);
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Each child gets exactly the measure specs this container received.
			int width = widthMeasureSpec;
			int height = heightMeasureSpec;
			
			int childCount = 0;
			childCount = getChildCount();
			
			for(int i = 0; i < childCount; i++){
				View child = getChildAt(i);
				child.measure(width, height);
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			
			int right=width, bottom=height;
			
			int childCount = getChildCount();
			for(int i = 0; i < childCount; i++){
				View child  = getChildAt(i);
				if(child instanceof QPSlideIndicator){
					QPSlideIndicator indicator = ((QPSlideIndicator)child);
					// The indicator's strip is two radii tall, e.g. height 400 and radius 10 place
					// it from 380 to 400.
					child.layout(0, (int)(bottom-indicator.circleRadius*2), right, bottom);	
				}else{
					child.layout(0,0,right,bottom);
				}
			}
		}
	 }
}
