/*
 * Drives one overlay view on a page: it builds the view, attaches it to a parent, plays the show,
 * auto, invoked and close animations listed in context.animations, and relays messages through
 * QPMessageCenter according to the context's subscribe and publish rules. prepare registers the
 * message handlers. loadView creates the view, and unless told not to, activateView posts a
 * delayed runnable that activates state 0, starts the auto runner and plays the show animation or,
 * failing that, the auto animations. unloadView plays a close animation if one exists and leaves
 * teardown to QPAnimatorListener, which calls closeAnimationDidEnd; otherwise it tears down at
 * once. Child overlays are kept per state and follow the state callbacks. Animation progress is
 * shared through runningAnim, runningAnimMode, willStartAnimMode and runningAnimDidEnd.
 */
package com.zallato.reader.view.book.share;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.reader.view.book.overlay.QPOverlayRootView;
import com.zallato.reader.view.book.overlay.QPSlideShowOverlayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Silences the lint check for boxing constructors, which activateView triggers by building a new
 * Float to turn the show delay into milliseconds.
 */
@SuppressLint("UseValueOf")
public class QPOverlayController{

	/** A full-screen dialog's key listener: back closes full screen as the given close button does. */
	protected static DialogInterface.OnKeyListener backClicks(final View closeButton) {
		return new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The click fires only on ACTION_UP, so one back press triggers exactly one close,
				// not one for the down event and one for the up event.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					closeButton.performClick();
				}
				// Both the down and the up event of the back key are reported as handled, so the
				// dialog never runs its own back handling; every other key is passed on.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		};
	}
	public QPOverlayContext context;
	public QPStateInterceptor stateInterceptor;
	public Context mContext;
	public View view;
	public ViewGroup superView;
	public QPOverlayController superOverlay;
	public QPOverlayRootView overlayRootView;
	public QPOverlayAutoRunner autoRunner;
	public QPObjectAnimator mObjectAnimator;
	public List<ObjectAnimator> mAnimatorList;
	public ObjectAnimator showAnimator;
	public ObjectAnimator autoRunAnimator;
	public ObjectAnimator invokedAnimator;
	public Map<String, ObjectAnimator> invokedAnimatorMap;
	public Map<String, AnimatorSet> keyframeInvokedSetMap;
	public ObjectAnimator initAutoAnimator;
	public ObjectAnimator initShowAnimator;
	public ObjectAnimator closeAnimator;
	public AnimatorSet keyframeAutoSet;
	public AnimatorSet keyframeSet,keyframeShowSet,keyframecloseSet;
	public AnimatorSet viewShowSet,viewInvokedSet,viewCloseSet;
	public QPAnimation runningAnim;
	/**
	 * End values of the last started animation; startInitAnimation and startReverseAnimation jump
	 * between these and the identity values 1, 1 and 0.
	 */
	public float lastAlpha = 1.0f;
	public float lastScale = 1.0f;
	public float lastRotation = 0.0f;
	/**
	 * Copied from the static fields of QPAnimation when a keyframe animation starts; endProperty
	 * is read as alpha at index 0, rotation at 1 and scale at 2.
	 */
	public float []startPosition=new float[2],endPosition=new float[2],
			endProperty=new float[]{1f,0f,1f};
	/**
	 * Holds the playMode of the animation currently started, or "" when none is running;
	 * startInvokAnimations and viewCloseWithAnimation gate on it.
	 */
	public String runningAnimMode = "";
	private int keyframeRepeatCount = 0;
	/**
	 * The mode a caller is about to start; the listener reads it so that a finishing show
	 * animation does not start auto animations when an invoked or close animation was requested.
	 */
	public String willStartAnimMode = "";
	/**
	 * Child controllers keyed by state index written as a decimal string, which matches the
	 * index+"" keys built by the state callbacks.
	 */
	public HashMap<String, LinkedList<QPOverlayController>> suboverlaysOnStates;
	public boolean onceAnimated,isReverseKeyfram = false;

	public String runningAnimType = "";
	public String isKeyframeStates = "";
	public boolean runningAnimDidEnd = false,isHasSubOverlay = false;

	private static String PlayModeAuto ="auto";
	private static String PlayModeShow ="show";
	public static String PlayModeClose ="close";
	private static String PlayModeInvoked ="invoked";
	/**
	 * Delay in seconds before activation runs, taken from the first show animation; it keeps its
	 * earlier value when no show animation exists.
	 */
	public float showAnimDelay = 0f;
	static  List<String> animationNames = null;
	/**
	 * The pending activation posted by activateView; unloadView, resetView and a repeat
	 * activateView remove it so a stale activation cannot run on a removed view.
	 */
	private Handler delayHandler;
	private Runnable runnable;

	public QPOverlayController(QPOverlayContext overlayContext, Context context){
		mContext = context;
		this.context = overlayContext;
		onceAnimated = false;
		stateInterceptor = new QPStateInterceptor(overlayContext, this);
	}

	public View createView()
	{
		// A null result makes loadView and loadPassiveFullScreenView skip all setup and leave view
		// null.
		return null;
	}

	public View stateInstantiation(Integer stateIndex){
		return null;
	}

	public void clean(){
		// Unloads without animation so the view is removed at once instead of waiting for a close
		// animation's end callback.
		unloadView(false);
		removeMessageHandlers();
		if (suboverlaysOnStates != null) {
			suboverlaysOnStates.clear();
			suboverlaysOnStates = null;
		}
	}

	public boolean isPassive() {
		return context.overlay.isPassive();      
	}

	public void unloadView(){
		unloadView(true);
	}

	void receiveMessage(Object sender,QPMessage message) {
		for (int i = 0; i < context.subscribeRules.size(); i++) {
			QPSubscribeRule rule = context.subscribeRules.get(i);
			// Every subscribe rule whose name matches is handled, in list order, so two rules with
			// the same name both act on one message.
			if (rule.name.equals(message.name)) {
				handleMessage(message, rule);
			}
		}
	}

	void publishMessagesByCondition(String condition, View stateView){
		for (int i = 0; i < context.publishRules.size(); i++) {
			QPPublishRule rule = context.publishRules.get(i);
			if (rule.condition.equals(condition)) {
				QPMessage tmpMessage = rule.message;
				// The sender view is written into the rule's own message info before posting, so
				// the same message object carries the latest sender each time.
				tmpMessage.info.put("senderView",stateView);
				QPMessageCenter.defaultCenter(mContext).postMessage(tmpMessage, this);
			}
		}
	}

	void setupMessageHandlers() {
		for (int i = 0; i < context.subscribeRules.size(); i++) {
			QPSubscribeRule rule = context.subscribeRules.get(i);
			// One registration per subscribe rule, all with this controller as key;
			// removeMessageHandlers drops them all with a single call.
			QPMessageCenter.defaultCenter(mContext).addHandler(this, rule.name, this);
		}
	}

	void removeMessageHandlers(){
		QPMessageCenter.defaultCenter(mContext).removeHandler(this);
	}

	public void prepare(QPOverlayRootView rootView){
		overlayRootView = rootView;
		// Must run before messages can reach receiveMessage, since handlers are only registered
		// here.
		setupMessageHandlers();
	}

	public void loadView(){
		loadView(true);
	}

	public void loadPassiveFullScreenView() {
		// Unlike loadView, this path never adds the view to superView, activates state 0 at once
		// without the show delay and plays no animations.
		view = createView();
		if (view != null) {  
			view.setTag(this);
			initializeViewState();
			stateInterceptor.activateState(0);
			if (context.autoPlay) {
				autoRunner = new QPOverlayAutoRunner(context, this, stateInterceptor);
				autoRunner.run();
			}
			viewDidActivate();
		}
	}

	public void loadView(boolean activate){
		view = createView();
		if (view != null) {  
			view.setTag(this);
			initializeViewState();
			// With a show animation, the view is not attached here; viewShowWithAnimation attaches
			// it when the delayed activation runs, so the view does not appear before its delay.
			if(!hasShowAnimation()){
				superView.addView(view);
			}
			// Clears the mode left by an earlier load so startInvokAnimations and
			// viewCloseWithAnimation see a fresh view.
			runningAnimMode = "";
			runningAnimDidEnd = false;

			if(activate)
			{
				activateView();
			}
		}

	}

	public void unloadView(boolean animate){
		if (view != null) {  
			if (delayHandler != null && runnable != null) {
				delayHandler.removeCallbacks(runnable);
			}
			if (animate) {
				// A started close animation returns true and teardown is deferred to
				// closeAnimationDidEnd through the listener; only when none starts is the view
				// removed here.
				if (!viewCloseWithAnimation()) {  
					deactivateView();
					viewWillDisappear();
					removeChild();
					view = null;
				}
			} else {
				deactivateView();
				viewWillDisappear();
				removeChild();
				view = null;
			}
		}
	}

	public void suboverlayDidAdd(View subView, int stateId){
		// Only a child of the current state is attached; curView is cast to ViewGroup, so the
		// state view must be a container.
		if(stateInterceptor.curState == stateId){
			ViewGroup parent = (ViewGroup)stateInterceptor.curView;
			parent.addView(subView);
		}
	}

	public void removeChild() {
		if (view != null && view.getParent() != null) {  
			ViewGroup parent = (ViewGroup)view.getParent();
			parent.removeView(view);
		}
	}

	public void activateView() {
		if (view != null) {
			// A new runner is made on each activation; its run is deferred to the posted runnable.
			if (context.autoPlay)
				autoRunner = new QPOverlayAutoRunner(context, this, stateInterceptor);

			if (delayHandler != null && runnable != null) {
				delayHandler.removeCallbacks(runnable);
			}
			// The no-argument Handler binds to the calling thread's Looper, so the runnable runs
			// on that thread.
			delayHandler = new Handler();
			runnable = new Runnable() {
				@Override
				public void run() {
					stateInterceptor.activateState(0);
					if (context.autoPlay && autoRunner != null) {
						autoRunner.run();
					}
					// When no show animation starts, auto animations begin here; otherwise the
					// listener starts them after the show animation ends.
					if (!viewShowWithAnimation()) {

						startAutoAnimations();
					}
					viewDidActivate();
				}
			};
			getShowAnimDelay();
			// Seconds become milliseconds; a delay of 0.5 posts the runnable 500 ms later, and 0
			// runs it on the next loop pass.
			delayHandler.postDelayed(runnable, new Float(showAnimDelay*1000).longValue());
		}
	}


	private void getShowAnimDelay() {
		if(context.animations == null || context.animations.size () == 0)
		{
			return;
		}
		for (int i = 0; i < context.animations.size(); i++) {
			QPAnimation animation = context.animations.get(i);
			if (animation.playMode.equals(PlayModeShow)) {
				// Only the first show animation in the list supplies the delay; later ones are
				// ignored.
				showAnimDelay = Float.valueOf(animation.delay);
				return ;
			}
		}
	}

	public boolean hasShowAnimation() {
		if(context.animations == null || context.animations.size () == 0)
		{
			return false;
		}
		for (int i = 0; i < context.animations.size(); i++) {
			QPAnimation animation = context.animations.get(i);
			if (animation.playMode.equals(PlayModeShow)) {
				// Besides answering, this also records showAnimDelay, so loadView leaves it set
				// before activateView reads it again.
				showAnimDelay = Float.valueOf(animation.delay);
				return true;
			}
		}

		return false;
	}

	public void deactivateView() {
		if (view != null) {  
			// Stops the current state first, then notifies, then stops the runner and animations,
			// so no timer or animation acts on a state that is gone.
			stateInterceptor.deactivateState(stateInterceptor.curState);
			viewWillDeactivate();
			if (context.autoPlay && autoRunner != null)
				autoRunner.stop();

			stopAnimating();
		}
	}

	public boolean viewShowWithAnimation() {
		boolean result = false;
		if(context.animations == null || context.animations.size () == 0)
		{
			return result;
		}
		willStartAnimMode = PlayModeShow;
		for (int i = 0; i < context.animations.size(); i++) {
			QPAnimation animation = context.animations.get(i);
			if (animation.playMode.equals(PlayModeShow)) {

				// Detaching first keeps the view from being added to a parent twice when it is
				// still attached.
				removeChild();
				if (superView != null && view != null) {
					superView.addView(view);
					// If superView or view is null the result stays false and the caller falls
					// back to auto animations.
					result = startAnimating(animation);
				}
				break;
			}
		}
		return result;
	}

	public void viewDidAppear(){

	}

	public void viewWillDisappear(){

	}

	public boolean viewCloseWithAnimation()
	{
		boolean result = false;
		if(context.animations == null || context.animations.size () == 0)
		{
			return result;
		}

		willStartAnimMode = PlayModeClose;

		// A close already running reports success without restarting it, so a second unload
		// neither tears down early nor replays the close.
		if(runningAnimMode.equals(PlayModeClose))
		{
			result = true;
		}else{
			for (int i = 0; i < context.animations.size(); i++) {
				QPAnimation animation = context.animations.get(i);
				if (animation.playMode.equals(PlayModeClose)) {
					result = startAnimating(animation);
					return result;
				}
			}
		}

		return result;
	}

	public void startAutoAnimations(){
		if(context.animations == null || context.animations.size () == 0)
		{
			return;
		}
		willStartAnimMode = PlayModeAuto;
		for (int i = 0; i < context.animations.size(); i++) {
			QPAnimation animation = context.animations.get(i);
			if (animation.playMode.equals(PlayModeAuto)) {
				// startAnimating cancels whatever runningAnim holds, so each later auto match
				// replaces the one before it as runningAnim.
				startAnimating(animation);
			}
		}
	}

	public void startInvokAnimations(String key){
		if(context.animations == null || context.animations.size () == 0)
		{
			return;
		}
		willStartAnimMode = PlayModeInvoked;
		// Invoked animations may start when nothing runs, during show or auto, or after a previous
		// invoked one has ended; a running close or unfinished invoked animation blocks them.
		if(runningAnimMode.equals("") ||
				runningAnimMode.equals(PlayModeShow) ||
				runningAnimMode.equals(PlayModeAuto) ||
				(runningAnimMode.equals(PlayModeInvoked) &&
						runningAnimDidEnd))
		{
			for (int i = 0; i < context.animations.size(); i++) {
				QPAnimation animation = context.animations.get(i);
				if (animation.playMode.equals(PlayModeInvoked)) {
					if(animation.key == null)
					{
						continue;
					}
					// key is dereferenced here, so callers must pass a non-null id; animations
					// without a key never match.
					if(key.equals(animation.key))
					{
						startAnimating(animation);
					}
				}
			}
		}
	}

	public void stopAnimating(){
		if (view != null) {  
			// clearAnimation removes a view Animation, while stopAnimator cancels the property
			// animators, so both kinds are stopped.
			view.clearAnimation();
			stopAnimator();
		}
	}

	public void stopAnimator() {
		if (view != null && runningAnim != null && runningAnim.animator != null) {

			if(runningAnim.animator.isStarted()){
				// On Android a cancel reports onAnimationCancel and then onAnimationEnd, so the
				// listener's cancelled flag stops a keyframe replay.
				runningAnim.animator.cancel();
			}
		}
		if (view != null && runningAnim != null && runningAnim.keyframeSet != null && runningAnim.keyframeSet.isStarted()) {
			runningAnim.keyframeSet.cancel();
		}
	}

	public boolean startAnimating(QPAnimation animation){
		boolean hasDone = false;
		stopAnimator();
		// setupAnimator builds the animator or keyframe set for this controller; a false result
		// takes the reset branch at the end.
		if(animation.setupAnimator(this)){
			if (animation.playMode.equals(PlayModeShow)) {
				if(animation.animator != null){
					animation.animator.setStartDelay(0);
				}
				if(animation.keyframeSet != null){
					// Show animations drop the animator's own delay because activateView already
					// waited showAnimDelay; the keyframe set still starts 100 ms late.
					animation.keyframeSet.setStartDelay(100);
				}
			}
			lastAlpha = animation.lastAlpha;
			lastScale = animation.lastScale;
			lastRotation = animation.lastRotation;
			runningAnimDidEnd = false;
			if(animation.isKeyframeAnim){
				runningAnimType = "keyframe";
				if (animation.keyframeSet != null) {
					animation.keyframeSet.addListener(new QPAnimatorListener(animation, this));
					// Replays count from zero for each start; the listener compares this against
					// repeatCount.
					keyframeRepeatCount = 0;
					animation.keyframeSet.start();

					startPosition = QPAnimation.startPosition;
					endPosition = QPAnimation.endPosition;
					endProperty = QPAnimation.endProperty;
					isReverseKeyfram = animation.isReverseKeyfram;
				}else{
					// A keyframe animation without a set returns false before runningAnim and
					// runningAnimMode are updated, so the previous values stay in place.
					return hasDone;
				}
			}else {
				runningAnimType = "";
				if(animation.animator != null)
				{
					animation.animator.addListener(new QPAnimatorListener(animation, this));
					animation.animator.start();
				}else{
					return hasDone;
				}
			}
			onceAnimated = true;
			runningAnim = animation;
			runningAnimMode = animation.playMode;
			hasDone = true;
		}else{
			// When setup fails, the stored end values return to identity so startInitAnimation and
			// startReverseAnimation do nothing.
			lastAlpha = 1.0f;
			lastScale = 1.0f;
			lastRotation = 0.0f;
			runningAnimMode = "";
		}
		return hasDone;
	}

	public void handleMessage(QPMessage message, QPSubscribeRule rule) {
		// Only the actions show, close and playAnimation are acted on; any other action is
		// ignored.
		if (rule.action.equals("show")) {
			if (view == null) {
				loadView();
			}
		}
		else if (rule.action.equals("close")) {
			if (view != null) {  
				unloadView();
			}
		}
		else if (rule.action.equals("playAnimation")){
			if (view !=null) {
				startInvokAnimations(rule.playAnimationId);  
			}
		}
	}

	public void resetView() {  
		runningAnimDidEnd = false;
		runningAnimMode = "";
		runningAnimType = "";
		if (delayHandler != null && runnable != null) {
			delayHandler.removeCallbacks(runnable);

		}
		// A view that has run an animation is rebuilt without activation, which discards any
		// transform left on it; otherwise only the state is reloaded to state 0.
		if(onceAnimated){
			unloadView(false);
			loadView(false);
		}else{
			deactivateView();
			if (view != null) {  
				stateInterceptor.unloadState(stateInterceptor.curState);
				stateInterceptor.loadState(0);
				return;
			}
		}
	}

	public void autorunDidStart(boolean closed){

	}

	public void pauseAutorun(){
		if (context.autoPlay && autoRunner!=null) {
			// Pausing and resuming act on the runner's timer, so the runner keeps its place
			// between the two calls.
			autoRunner.stopTimer();
		}
	}

	public void continueAutorun(){
		if(context.autoPlay && autoRunner!=null){
			autoRunner.startTimer();
		}
	}

	public void closeAnimationDidEnd(){
		if(onceAnimated){
			// Cancelling here makes sure no animator keeps driving the view that is about to be
			// removed.
			stopAnimator();
		}
		deactivateView();
		viewWillDisappear();
		removeChild();
		view = null;
	}

	public void startKeyframeInitAnim(){
		List<PropertyValuesHolder> animList = new ArrayList<PropertyValuesHolder>();
		// Jumps back from the end to the start position with zero duration; alpha is left as it
		// is.
		PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("x", endPosition [0], startPosition[0]);
		animList.add(p1);

		p1 = PropertyValuesHolder.ofFloat("y", endPosition [1], startPosition[1]);
		animList.add(p1);

		p1 = PropertyValuesHolder.ofFloat("scaleX", lastScale, 1.0f);
		animList.add(p1);

		p1 = PropertyValuesHolder.ofFloat("scaleY", lastScale, 1.0f);
		animList.add(p1);

		p1 = PropertyValuesHolder.ofFloat("rotation", lastRotation, 0f);
		animList.add(p1);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, 
				animList.toArray(new PropertyValuesHolder[animList.size()]));
		// A zero duration applies the values at once, so this acts as a jump rather than a visible
		// animation.
		animator.setDuration(0);
		animator.start();
	}

	public void startKeyframeReverseAnim(){
		List<PropertyValuesHolder> animList = new ArrayList<PropertyValuesHolder>();
		PropertyValuesHolder p1 = null;
		// A slideshow controller animates to the absolute end; any other moves to end minus start,
		// e.g. start (100, 50) and end (300, 80) gives x 100 to 200 and y 50 to 30.
		if(view != null && view.getTag() instanceof QPSlideShowOverlayController)
		{
			p1 = PropertyValuesHolder.ofFloat("x", startPosition[0],endPosition [0]);
			animList.add(p1);
			p1 = PropertyValuesHolder.ofFloat("y", startPosition[1], endPosition [1]);
			animList.add(p1);
		}else{
			p1 = PropertyValuesHolder.ofFloat("x", startPosition[0],endPosition [0]-startPosition[0]);
			animList.add(p1);
			p1 = PropertyValuesHolder.ofFloat("y", startPosition[1], endPosition [1]-startPosition[1]);
			animList.add(p1);
		}

		p1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, endProperty[2]);
		animList.add(p1);

		p1 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, endProperty[2]);
		animList.add(p1);

		p1 = PropertyValuesHolder.ofFloat("rotation", 0.0f, endProperty[1]);
		animList.add(p1);

		p1 = PropertyValuesHolder.ofFloat("alpha", 1.0f, endProperty[0]);
		animList.add(p1);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, 
				animList.toArray(new PropertyValuesHolder[animList.size()]));
		animator.setDuration(0);
		animator.start();
	}

	public void startInitAnimation(){
		// Runs only when a stored value differs from identity; with lastAlpha 0.3 and the rest at
		// identity, alpha jumps from 0.3 to 1.
		if(lastAlpha != 1.0f || lastRotation != 0f || lastScale != 1.0f){
			if(onceAnimated){
				stopAnimator();
			}
			List<PropertyValuesHolder> animList = new ArrayList<PropertyValuesHolder>();
			PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", lastAlpha, 1.0f);
			animList.add(p1);

			p1 = PropertyValuesHolder.ofFloat("scaleX", lastScale, 1.0f);
			animList.add(p1);

			p1 = PropertyValuesHolder.ofFloat("scaleY", lastScale, 1.0f);
			animList.add(p1);

			p1 = PropertyValuesHolder.ofFloat("rotation", lastRotation, 0f);
			animList.add(p1);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, 
					animList.toArray(new PropertyValuesHolder[animList.size()]));
			animator.setDuration(0);
			animator.start();
		}
	}

	public void startReverseAnimation(){
		// The mirror of startInitAnimation: jumps from identity to the stored end values, under
		// the same condition.
		if(lastAlpha != 1.0f || lastRotation != 0f || lastScale != 1.0f){
			if(onceAnimated){
				stopAnimator();
			}
			List<PropertyValuesHolder> animList = new ArrayList<PropertyValuesHolder>();
			PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", 1.0f, lastAlpha);
			animList.add(p1);

			p1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, lastScale);
			animList.add(p1);

			p1 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, lastScale);
			animList.add(p1);

			p1 = PropertyValuesHolder.ofFloat("rotation", 0.0f, lastRotation);
			animList.add(p1);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, 
					animList.toArray(new PropertyValuesHolder[animList.size()]));
			animator.setDuration(0);
			animator.start();
		}
	}

	public void viewDidActivate(){

	}

	public void viewWillDeactivate(){

	}

	public void addSuboverlay(QPOverlayController subOverlay, String stateId) {  
		// The map is created lazily on the first child, so it stays null for overlays without
		// children.
		if (suboverlaysOnStates == null) {
			suboverlaysOnStates = new HashMap<String, LinkedList<QPOverlayController>>();
		}
		LinkedList<QPOverlayController> suboverlays = suboverlaysOnStates.get(stateId);
		if (suboverlays == null) {
			suboverlays = new LinkedList<QPOverlayController>();
			suboverlays.add(subOverlay);
			suboverlaysOnStates.put(stateId, suboverlays);
		}else{
			QPOverlayController topController = suboverlays.getLast();
			// Either branch appends the child at the tail, so children are kept in the order they
			// were added.
			if(topController.context.overlay.z_index() > subOverlay.context.overlay.z_index())
				suboverlays.addLast(subOverlay);
			else
				suboverlays.add(subOverlay);
		}

		if(suboverlaysOnStates.size()>0)
			isHasSubOverlay = true;
		else
			isHasSubOverlay = false;
	}

	public void loadSuboverlays(String stateId, QPStateInfo stateInfo, boolean activate) {
		if (suboverlaysOnStates != null) {
			LinkedList<QPOverlayController> suboverlays = suboverlaysOnStates.get(stateId);
			if (suboverlays != null) {

				View subView = stateInfo.view;
				QPTransform transform = stateInfo.transform;
				Iterator<QPOverlayController> controllers = suboverlays.iterator();
				while (controllers.hasNext()) {
					QPOverlayController controller = controllers.next();

					// The state's view becomes the child's parent, so it must be a ViewGroup.
					controller.superView = (ViewGroup)subView;
					QPOverlayContext context = controller.context;
					context.transform = transform;
					// Passive children are skipped here and keep no view from this path.
					if (!controller.isPassive()) {
						controller.loadView(activate);
					}
				}
			}
		}
	}

	public void unloadSuboverlays(String stateId) {
		if (suboverlaysOnStates != null) {
			LinkedList<QPOverlayController> suboverlays = suboverlaysOnStates.get(stateId);
			if (suboverlays != null) {
				Iterator<QPOverlayController> controllers = suboverlays.iterator();
				while (controllers.hasNext()){
					QPOverlayController controller = controllers.next();
					// Every child, passive or not, is unloaded without animation so nothing stays
					// attached to the state view being removed.
					controller.unloadView(false);
				}
			}
		}
	}

	public void activateSuboverlays(String stateId) {
		if (suboverlaysOnStates != null) {
			LinkedList<QPOverlayController> suboverlays = 
					suboverlaysOnStates.get(stateId);
			if (suboverlays != null) {
				Iterator<QPOverlayController> controllers = suboverlays.iterator();
				while (controllers.hasNext()){
					QPOverlayController controller = controllers.next();
					// Passive children are not activated, matching loadSuboverlays, which gives
					// them no view.
					if (!controller.isPassive()) {
						controller.activateView();              
					}
				}
			}
		}
	}

	public void deactivateSuboverlays(String stateId) {
		if (suboverlaysOnStates != null) {
			LinkedList<QPOverlayController> suboverlays = 
					suboverlaysOnStates.get(stateId);
			if (suboverlays != null) {
				Iterator<QPOverlayController> controllers = suboverlays.iterator();
				while (controllers.hasNext()){
					QPOverlayController controller = controllers.next();
					controller.deactivateView();            
				}
			}
		}
	}



	public void updateSuboverlays(String stateId, QPStateInfo stateInfo) {
		if (suboverlaysOnStates != null) {
			LinkedList<QPOverlayController> suboverlays = suboverlaysOnStates.get(stateId);
			if (suboverlays != null) {  
				View view = stateInfo.view;
				QPTransform transform = stateInfo.transform;
				Iterator<QPOverlayController> controllers = suboverlays.iterator();
				while (controllers.hasNext()){
					QPOverlayController controller = controllers.next();
					// Only the parent and transform are rebound; views are not reloaded, so the
					// new values take effect on the next load.
					controller.superView = (ViewGroup)view;
					QPOverlayContext context = controller.context;
					context.transform = transform;
				}
			}
		}
	}

	public void stateUpdated(int index, QPStateInfo stateInfo){
		// The index becomes the map key as a decimal string, e.g. 2 becomes "2".
		updateSuboverlays(index+"", stateInfo);
	}

	public void stateLoaded(int index, QPStateInfo stateInfo){  
		// Children load without activation; stateActivated activates them in a later step.
		loadSuboverlays(index+"", stateInfo, false);
	}

	public void stateUnloaded(int index){  
		unloadSuboverlays(index+"");
	}

	public void stateActivated(int index){
		activateSuboverlays(index+"");
	}

	public void stateDeactivated(int index){
		deactivateSuboverlays(index+"");
	}

	public void initializeViewState(){
		stateInterceptor.loadState(0);
	}

	public QPStateInfo instantiateState(int index) {
		View view = stateInstantiation(index);
		// Wraps the state view with a null second argument; a null view from stateInstantiation is
		// passed along unchanged.
		QPStateInfo stateInfo = QPStateInfo.stateInfoWithView(view, null);
		return stateInfo;
	}

	public boolean autorunToState(int index)
	{
		return stateInterceptor.changeState(index);
	}
	class QPAnimatorListener implements Animator.AnimatorListener{

		QPAnimation qpAnimation;
		QPOverlayController controller;
		// a cancelled keyframe set is not replayed
		boolean cancelled;
		public QPAnimatorListener(QPAnimation qpAnimation,QPOverlayController overlayController) {
			this.qpAnimation = qpAnimation;
			controller = overlayController;
		}

		@Override
		public void onAnimationCancel(Animator arg0) {
			cancelled = true;
			// Counted as animated even when cancelled, so later resets rebuild the view.
			controller.onceAnimated = true;
		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			controller.onceAnimated = true;
			if (qpAnimation.playMode.equals(PlayModeClose)) {
				// Close teardown runs from here, after the animation ends or is cancelled.
				controller.closeAnimationDidEnd();
				runningAnimDidEnd = true;
			}else{
				if(controller.view != null)
				{
					if (qpAnimation.playMode.equals(PlayModeShow))  {
						if(qpAnimation.isKeyframeAnim && qpAnimation.keyframeSet != null)
						{
							// replay the keyframe set until its repeat count is used up
							if(!cancelled && keyframeRepeatCount < Integer.valueOf(qpAnimation.repeatCount)-1)
							{
								qpAnimation.keyframeSet.start();
								keyframeRepeatCount++;
							}else if(!willStartAnimMode.equals(PlayModeInvoked) && !willStartAnimMode.equals(PlayModeClose))
							{
								controller.startAutoAnimations();
							}
						}else if(!willStartAnimMode.equals(PlayModeInvoked) && !willStartAnimMode.equals(PlayModeClose))
						{  
							controller.startAutoAnimations();
						}
					}else{
						if (!cancelled && qpAnimation.isKeyframeAnim && qpAnimation.keyframeSet != null
								&& keyframeRepeatCount < Integer.valueOf(qpAnimation.repeatCount)-1) {
							qpAnimation.keyframeSet.start();
							keyframeRepeatCount++;
						}  
					}
					// Set even while a replay has just begun, so an invoked animation may start
					// over a replaying set.
					runningAnimDidEnd = true;
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

		@Override
		public void onAnimationStart(Animator arg0) {
			controller.onceAnimated = true;
			runningAnimDidEnd = false;
			if(runningAnimType.equals("keyframe"))
			{
				// Marks keyframe playback as under way whenever an animation starts while the
				// running type is keyframe.
				isKeyframeStates = "running";
			}
		}
	}
}
