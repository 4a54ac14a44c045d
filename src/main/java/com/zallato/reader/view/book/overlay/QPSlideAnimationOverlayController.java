/*
 * Plays a sequence of images, one per overlay state, either on a timer or by swipe gestures, and
 * can lift the image into a full-screen dialog. initResources gathers the image list and pause
 * positions. In auto play, autoSwitchAnimation runs on a java.util.Timer thread: it advances
 * curImageIndex, tells stateInterceptor, and hands the redraw to the UI-thread handler through
 * changeContents. In manual mode, handler messages 3 and 4 move pageIndex, and valueChanged copies
 * it into curImageIndex and the state. Messages 5 and 6 open and close the full-screen dialog,
 * moving the same view between its page parent and the dialog layout.
 */
package com.zallato.reader.view.book.overlay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zallato.reader.R;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.common.QPGestureDetector;
import com.zallato.reader.view.book.common.QPScaleGestureDetector;
import com.zallato.reader.view.book.share.QPMessage;
import com.zallato.reader.view.book.share.QPOverlayAutoRunner;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPPause;
import com.zallato.reader.view.book.share.QPState;
import com.zallato.reader.view.book.share.QPStateInfo;
import com.zallato.reader.view.book.share.QPSubscribeRule;
import com.zallato.reader.view.book.share.QPTransform;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"HandlerLeak", "UseValueOf"})
public class QPSlideAnimationOverlayController extends QPOverlayController implements View.OnTouchListener {

	// Target index set by step messages; it differs from curImageIndex only until valueChanged
	// copies it across.
	private int pageIndex;
	private int totalPages;
	// Index of the image shown, written by the timer thread in auto play and on the handler thread
	// otherwise.
	private int curImageIndex;
	// Stays null unless autoPlay is on and the context lists pauses; isPause treats null as no
	// pauses.
	private ArrayList<Integer> curPauses;
	// Counts passes through the images, starting at 1 for the first pass; autoSwitchAnimation
	// raises it on each wrap.
	private int repeatCount = 1;
	private ArrayList<QPImageInfo> images;
	private Timer timer;
	private RelativeLayout scaleOutLayout;
	private GestureDetector gesture;
	// Set when a two-finger touch reaches the scale detector, so the following single-finger up
	// does not resume the auto runner.
	boolean isScaleMode;
	private ScaleGestureDetector scaleGesture;
	public QPImageViewContainer slideImage;
	private Button closeFullScreenBtn;
	private AlertDialog alertDialog;
	private boolean isFullScreen;
	// True when the view was loaded only to show full screen, so closing unloads it instead of
	// returning it to the page.
	private boolean isPassiveFullScreen;
	

	
	public QPSlideAnimationOverlayController(QPOverlayContext context, Context mContext) {
		super(context,mContext);
	}
	
	public void initResources() {
		this.curImageIndex =0;
		// One entry per state, but images gets only states that have "content", so image indexes
		// match state indexes only when every state has one.
		this.totalPages = this.context.states.size();
		this.pageIndex = 0;
		images = new ArrayList<QPImageInfo>();
		for (int i = 0; i < this.totalPages; i++) {
			QPState state = this.context.states.get(i);
			QPProperty property = (QPProperty)state.item.dictionary.objectByKey("content");
			if (property != null) {
				QPImageInfo imageInfo = new QPImageInfo();
				imageInfo.imageURL = property.item.getReference().context.getResourceName();
				// Width and height are read from options 0 and 1, as numeric strings, when both are
				// given.
				if (property.item.getReference().options.size() > 1) {
					imageInfo.imageWidth =  Float.parseFloat((String) property.item.getReference().options.get(0).getValue());
					imageInfo.imageHeight = Float.parseFloat((String) property.item.getReference().options.get(1).getValue());
				}
				images.add(imageInfo);
			}
		}
		
		if (this.context.autoPlay) {
			for (int i = 0; i < this.context.pauses.size(); i++) {
				QPPause pause = this.context.pauses.get(i);
				// The list is created on the first pause, so no pauses leaves it null.
				if (curPauses == null) {
					curPauses = new ArrayList<Integer>();
				}
				// atPos is a numeric string naming the image index where auto play stops.
				curPauses.add(Integer.parseInt(pause.atPos));
			}
		}
	}
	

	private void valueChanged()
	{
		// A clamped step that leaves the index unchanged triggers no state change.
		if(pageIndex != curImageIndex)
		{
			curImageIndex = pageIndex;
			
			stateInterceptor.changeState(curImageIndex);
		}
	}
	
	// True only for an in-range index listed in curPauses; the repeat count does not change the
	// result.
	public boolean isPause(int imageIndex)
	{	
		boolean ret = false;
		if(imageIndex >= 0 && imageIndex <= this.context.states.size())
		{
			if (curPauses != null && curPauses.contains(imageIndex)) {
				ret = true;
			}
			else
			{
				if(repeatCount < this.context.repeatCount)
				{
					ret = false;
				}
				else 
				{
					ret = false;
				}
			}
		}
		return ret;
	}
	
	public void startTimer() {
		if(timer != null)
		{
			// A running timer is cancelled first, so a restart does not leave two timers advancing
			// the index.
			timer.cancel();
		}
		
		// The whole duration is split over the states: duration 10 with 5 states gives 2 seconds,
		// scheduled below as a 2000 ms period.
		float interTimePerState = this.context.duration / this.totalPages;
		timer = new Timer();
		// Delay 0 makes the first tick run at once, which already moves from image 0 to 1.
		timer.schedule(new TimerTask() { 
			@Override
			public void run() {
				autoSwitchAnimation();
			}
		}, 0, new Float(interTimePerState*1000).longValue());
	}
	
	public void stopTimer() {
		if(timer != null)
		{
			timer.cancel();
		}
	}
	
	public void getBitmap() {
	}
	
	// The view is updated through handler.post because this is called from the Timer thread, and
	// views must be changed on the UI thread. The index is taken once, so the runnable shows the
	// image that was checked; a state without an image keeps the current one.
	public void changeContents() {
		final int index = this.curImageIndex;
		// States past the end of images, those without content, skip the update; a null view has
		// nothing to draw.
		if(index < this.images.size() && this.view != null)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(view != null)
					{
						((QPImageViewContainer)view).updateBitmap(images.get(index));
						if (isFullScreen) {
							((QPImageViewContainer)view).changeImageToFullScreen();
						} else {
							((QPImageViewContainer)view).changeImageToNormalScreen();
						}
					}
				}
			});
		}
	} 
	
	// Runs on the Timer thread. Wrap-around happens only while repeatCount is below the configured
	// count. After the last pass the timer stops on the last image.
	public void autoSwitchAnimation() {
		// Trace with 3 states and context.repeatCount 2: ticks show 1 and 2, then 3 wraps to 0 and
		// repeatCount becomes 2; then 1 and 2, and the next 3 is not wrapped, so it is clamped to
		// 2 and the timer stops.
		curImageIndex++;
		if (repeatCount < this.context.repeatCount) {
			if (this.curImageIndex >= this.totalPages) {
				this.curImageIndex = this.curImageIndex % this.totalPages;
				if (this.curImageIndex % this.totalPages == 0) {
					repeatCount++;
				}
			} 
		}
		if (this.curImageIndex >= this.totalPages) {
			this.curImageIndex = this.totalPages - 1;
			stopTimer();
			return;
		}
		
		stateInterceptor.changeState(this.curImageIndex);
		
		this.changeContents();
		
		// A pause stops the timer on the paused image; only a new startTimer call resumes it.
		boolean isPause = this.isPause(curImageIndex);
		if (isPause) {
			stopTimer();
		}
	}
	
	@Override
	public View createView() {
		// initResources must run before the first image is read from images.
		this.initResources();
		slideImage = new QPImageViewContainer(this.mContext, this,this.images.get(0), false);
	
		
		if (this.context.backgroundColor != null && !this.context.backgroundColor.isEmpty()) {
			slideImage.setBackgroundColor(Color.parseColor(this.context.backgroundColor));
			// Opacity is a 0 to 1 fraction scaled to an alpha byte: 0.5 gives 127.
			slideImage.getBackground().setAlpha((int)(this.context.backgroundOpacity * 255));
		}
		slideImage.setOnTouchListener(this);
		// The gesture detector exists only without auto play, and the scale detector only with
		// full screen enabled, matching where onTouch uses each.
		if(!this.context.autoPlay)
		{
			gesture  = new GestureDetector(mContext, new QPGestureDetector(handler,this.context.inertiaEnabled, true));
		}
		if(this.context.fullScreenEnable)
		{
			scaleGesture = new ScaleGestureDetector(mContext,new QPScaleGestureDetector(handler));
		}
		
		return slideImage;
    }
	
	@Override
	public View stateInstantiation(Integer stateIndex) {
		if (this.context.circularEnabled) {
			// With circular paging the index wraps: 4 states and stateIndex 5 give image 1.
			this.curImageIndex = stateIndex % this.totalPages;
		} else {
			this.curImageIndex = stateIndex;
		}
		
		this.changeContents();
		
		return this.view;
	}
	

	@Override
	public void viewWillDisappear() {
		if (slideImage != null) {
			slideImage.recycleBitmap();
		}
		super.viewWillDisappear();
	}
	
	// Built with the no-argument Handler constructor, so messages run on the thread that created
	// the controller; the timer reaches the view only through it.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// Message 3 steps forward: with 4 states, index 3 becomes 0 when circular and
				// otherwise stays 3.
				pageIndex++;
				if (context.circularEnabled) {
					pageIndex = pageIndex % totalPages;
				} else {
					if(pageIndex>=totalPages)
					{
						pageIndex = totalPages-1;
					}
				}
				valueChanged();
				break;
			case 4:
				// Message 4 steps back: with 4 states, index 0 becomes 3 when circular and
				// otherwise stays 0.
				pageIndex--;
				if (context.circularEnabled) {
					if(pageIndex < 0)
					{
						pageIndex = pageIndex+totalPages;
					}
				} else {
					if(pageIndex < 0)
					{
						pageIndex = 0;
					}
				}
				valueChanged();
				break;
			case 5:
				// Skipped while the dialog is showing, so a second request cannot build another
				// dialog over it.
				if(alertDialog == null || !alertDialog.isShowing())
				{
					// The view leaves its page parent first, because an Android view can have only
					// one parent when it is added to scaleOutLayout below.
					removeChild();
					if(runningAnimMode.equals("") || runningAnimMode.equals(PlayModeClose))
					{
						//nothing to do
					} else {
						stopAnimator();
					}
					// Set before any later changeContents, so redraws keep the full-screen layout.
					isFullScreen = true;
					
					scaleOutLayout = new RelativeLayout(mContext);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT);
					scaleOutLayout.setLayoutParams(params);
					if(context.backgroundColor != null && !context.backgroundColor.isEmpty())
					{
						scaleOutLayout.setBackgroundColor(Color.parseColor(context.backgroundColor));
						scaleOutLayout.getBackground().setAlpha((int)(context.backgroundOpacity*255));
				    }
					
					closeFullScreenBtn = new Button(mContext);
					android.widget.RelativeLayout.LayoutParams btnParams = new android.widget.RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
					btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					closeFullScreenBtn.setLayoutParams(btnParams);
					closeFullScreenBtn.setBackgroundResource(R.drawable.x);
					closeFullScreenBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage(6);
							handler.sendMessage(msg);
						}
					});
					
					((QPImageViewContainer)view).changeImageToFullScreen();
					
					
					scaleOutLayout.addView(view);
					scaleOutLayout.addView(closeFullScreenBtn);
					
					
					alertDialog = new AlertDialog.Builder(mContext,R.style.slide_scale_out).create();
					alertDialog.setOnKeyListener(backClicks(closeFullScreenBtn));
					
					if(runningAnimType.equals("keyframe")) {
						startKeyframeInitAnim();
					} else {
						startInitAnimation();
					}
					alertDialog.show();
					Window win = alertDialog.getWindow();
					// The content view is set after show(), replacing what the dialog installs
					// when it is first shown.
					win.setContentView(scaleOutLayout);
				}
		        break;
			case 6:
		        if(alertDialog != null && alertDialog.isShowing())
				{
					isFullScreen = false;
					if (isPassiveFullScreen) {
						// A passive view was loaded only for this dialog, so it is unloaded
						// instead of put back.
						unloadView(false);
					}
					else if(view!=null)
					{
						// The view is removed from the dialog layout before superView takes it,
						// again because a view has one parent.
						removeChild();
						if(runningAnimType.equals("keyframe"))
						{
							startKeyframeReverseAnim();
						} else {
							startReverseAnimation();
						}
						superView.addView(view);
						((QPImageViewContainer)view).changeImageToNormalScreen();
					}
					alertDialog.dismiss();
				}
		        break;
			}
		}
	};
	
	@Override
	public void handleMessage(QPMessage message, QPSubscribeRule subscribeRule) {
		
		if(subscribeRule.action.equals("close"))
		{
		}
		else if(subscribeRule.action.equals("fullScreenPlay"))
		{
			// Runs only when no animation is mid-play: either none is set, or one has ended and
			// its mode is not close.
			if(!runningAnimMode.equals(PlayModeClose) && runningAnimDidEnd || runningAnimMode.equals(""))
			{
				// Without a view on the page, one is loaded just for full screen and marked
				// passive so that message 6 unloads it.
				if (view == null) {
					loadPassiveFullScreenView();
					isPassiveFullScreen = true;
				} else {
					isPassiveFullScreen = false;
				}
				Message msg = handler.obtainMessage(5);
				handler.sendMessage(msg);
			}
		}
		// The superclass still gets every message, after the full-screen handling.
		super.handleMessage(message, subscribeRule);
	}
	
	// X of the last single-finger down in auto play, used to measure drag distance on move.
	float downPosition;
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Defaults to true, so the down event is consumed and the later move and up events keep
		// coming to this listener.
		boolean mResult = true;
		int count = event.getPointerCount();
		
		if(count == 1)
		{
			if(event.getActionMasked() ==  MotionEvent.ACTION_DOWN)
			{
				if(!this.context.autoPlay)
				{
					mResult = gesture.onTouchEvent(event);
				}
				else
				{
					downPosition = event.getX();
					overlayRootView.parentGestureListener. 
					onTouchEvent(event);
				}
			}
			if(event.getActionMasked() ==  MotionEvent.ACTION_MOVE)
			{
				if(!this.context.autoPlay)
				{
					mResult = gesture.onTouchEvent(event);
				}
				else
				{
				  float upPosition = event.getX();
				  // A drag of more than 20 pixels from the down point sends message 9 to the
				  // shared page handler, once per move event past that distance.
				  if (Math.abs(downPosition - upPosition) > 20) {
					  Message msg = QPSingleton.getSinglton().pageHandler.
							obtainMessage(9);
					  QPSingleton.getSinglton().pageHandler.sendMessage(msg);
				  }
				}
			}
			if(event.getActionMasked() ==  MotionEvent.ACTION_UP)
			{
				if(!this.context.autoPlay)
				{
					mResult = gesture.onTouchEvent(event);
				}
				else
				{
					// Lifting the finger resumes the auto runner unless this touch included a
					// pinch; the flag is cleared either way.
					if(!isScaleMode)
					{
						Message msg = autoRunner.autoRunnerHandler.obtainMessage(QPOverlayAutoRunner.COUNTINUE_ACTION);
						autoRunner.autoRunnerHandler.sendMessage(msg);
					}
					isScaleMode = false;
				}
			}
		}
		else if(count == 2)
		{
			// A pinch is handled only when full screen is allowed, there is no sub-overlay, and
			// the animation mode is empty or its animation has ended.
			if(this.context.fullScreenEnable && !isHasSubOverlay && (this.runningAnimMode.equals("") || (!this.runningAnimMode.equals("") && this.runningAnimDidEnd)))
			{
				isScaleMode = true;
				mResult = scaleGesture.onTouchEvent(event);
			}
		}
		return mResult;
	}

	
	@Override
	public void viewWillDeactivate() {
		// Leaving resets both indexes and the state to the first image.
		stateInterceptor.changeState(0);
		this.curImageIndex = 0;
		this.pageIndex = 0;
		if(alertDialog != null && alertDialog.isShowing())
		{
			// a view shown in place goes back to the page, as the close button puts it
			if (!isPassiveFullScreen) {
				// Called directly, not sent, so the view is back on its page before the dialog is
				// dismissed below.
				handler.handleMessage(handler.obtainMessage(6));
			}
			alertDialog.dismiss();
		}
	}
	
	@Override
	public QPStateInfo instantiateState(int state) {
		QPImageViewContainer container = (QPImageViewContainer)this.stateInstantiation(state);
		if (container == null) {
			return null;
		} else {
			// The transform carries the container's sub scale and offset into the state info.
			QPTransform transform = QPTransform.instantiateWithScale(container.getSubScale().x, container.getSubScale().y, container.getSubOffset().x, container.getSubOffset().y);
			QPStateInfo stateInfo = QPStateInfo.stateInfoWithView(container, transform);
			return stateInfo;
		}
	}
	
}
