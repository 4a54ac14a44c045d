/*
 * Turns an animation description item into a QPAnimation and later builds Android animators from
 * it. animationWithItem reads the top-level timing fields as strings and passes each "keyPaths"
 * entry to animWithItem. animWithItem fills per-kind key times and values: alpha, transform (scale
 * and rotation) or position (curve points per path segment). setupAnimator then builds either one
 * ObjectAnimator that tweens alpha, scale and rotation between key times 0 and 1, or, for position
 * animations, a sequential AnimatorSet of per-segment animators. The static start, end and
 * end-property arrays are shared by all instances, and each setKeyframeProperty call that finds
 * curve points overwrites them.
 */
package com.zallato.reader.view.book.share;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.animation.LinearInterpolator;

import com.zallato.reader.model.book.core.QPItem;
import com.zallato.reader.model.book.core.QPObject;
import com.zallato.reader.model.book.core.QPProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseValueOf")
public class QPAnimation extends QPObject {
	
	/**
	 * Keys looked up in the animation item's dictionary and in its keyPaths entries.
	 */
	private static String PropertyId = "id";
	private static String PropertyDelay = "delay";
	private static String PropertyType = "type";
	private static String PropertyValues = "values";
	private static String PropertyKeyPaths = "keyPaths";
	private static String PropertyDuration = "duration";
	private static String PropertyAutoReverse = "autoReverse";
	private static String PropertyRepeatCount = "repeatCount";
	private static String PropertyRepeatDuration = "repeatDuration";
	private static String PropertyTransitionValue = "transitionValue";
	private static String PropertyScale = "scale";
	private static String PropertyAlpha = "alpha";
	private static String PropertyRotation = "rotation";
	private static String PropertyTransform = "transform";
	private static String PropertyPosition = "position";
	private static String PropertyPlayMode = "playMode";
	private static String PropertyKeyTimes = "keyTimes";
	private static String PropertyTimingFunction = "timingFunctions";
	private static String PropertyStartPoint = "startPoint";
	private static String PropertyPath = "path";
	private static String PropertyCurve = "curve";
	
	// 总视图的初始位置
	public static float[] startPosition = new float[2];
	// 总视图的结束位置
	public static float[] endPosition = new float[2];
	// 总视图的结束alpha rotation scale
	public static float[] endProperty = {1.0F, 0.0F, 1.0F};

    public String id;
    public String type;
    public String timeOffset;
    public String beginTime;
    /**
     * Timing fields stay strings until setupAnimator parses them. Duration and delay are seconds,
     * multiplied by 1000 to get milliseconds, so the defaults mean a 1 s run with no delay and no
     * reversing.
     */
    public String duration = "1";
    public String speed;
    public String autoReverse = "false";
    public String delay = "0";
    public String fillMode;
    /**
     * The default "0" gives an animator repeat count of -1, which is ValueAnimator.INFINITE, so
     * the animation loops forever unless a count is given.
     */
    public String repeatCount = "0";
    public String repeatDuration = "1";
    /**
     * Set to true once a "position" keyPath is parsed. It makes setupAnimator take the keyframe
     * path branch.
     */
    public boolean isKeyframeAnim = false;
    /**
     * Filled from the first two entries of the "startPoint" array when that key is present.
     */
    public float[] startPoint = new float[2];
    
    public QPItem transitionValue;
    public QPOverlayContext context;
    // 播放实例
    public ObjectAnimator animator;
    // 透明度动画
    public Map<Float, Float> alphaValuesMap;
    public List<Float> alphakeyTimes;
    public List<String> aplhaTimingFunction;
    // 旋转 和缩放 动画
    public Map<Float, Float> scaleValuesMap;
    public Map<Float, Float> rotationValuesMap;
    public List<Float> transformkeyTimes;
    public List<String> transformFunction;
    // 移动动画
    public List<Float> pathkeyTimes;
    public List<String> pathTimingFunction;
    /**
     * Curve points for each path segment, keyed by the key time at which that segment ends.
     */
    public Map<Float, List<Float>> curveMap;
    public Map<String, ObjectAnimator> invokedAnimatorMap;
	public List<QPKeyframeProperty> mKeyframePropertys;
	public List<ObjectAnimator> mAnimatorList;
	public QPObjectAnimator mObjectAnimator;
	public AnimatorSet keyframeSet;
	
    /**
     * Stays "" unless the item names auto, show, close or invoked.
     */
    public String playMode = "";
    public boolean autoAnimating;
    /**
     * Alpha, scale and rotation end values of the single-animator branch, recorded by
     * setupAnimator.
     */
    public float lastAlpha = 1;
    public float lastScale = 1;
    public float lastRotation = 0;
    /**
     * True when setKeyFrameAnimation appended reversed segments after the forward ones.
     */
    public boolean isReverseKeyfram = false;
    public boolean isKeyFrameAnimation = false;
    
	private QPAnimation() {
		super();
	}
	
	private QPAnimation(QPOverlayContext context) {
		super();
		this.context = context;
	}
	
	/*
	 * 解析透明度动画、缩放动画、旋转动画、移动动画参数
	 */
	static QPAnimation animationWithItem(QPItem item) {
		
		QPProperty property = (QPProperty) item.dictionary.objectByKey(PropertyType);
		QPAnimation anim = new QPAnimation();
		String type = property.item.getString();
		
		// The id goes into the inherited key field. If the id or the type string is missing, the
		// method returns null instead of an animation.
		QPProperty propertyID = (QPProperty) item.dictionary.objectByKey(PropertyId);
		if(null != propertyID) {
			anim.key = propertyID.item.getString();
		}
		
		if(null != type && null != propertyID) {
			anim.type = type;
			anim.isKeyframeAnim = false;
			
			property = (QPProperty) item.dictionary.objectByKey(PropertyDelay);
			if(null != property){
				anim.delay = property.item.getString();
			}
			property = (QPProperty) item.dictionary.objectByKey(PropertyDuration);
			if(null != property){
				anim.duration = property.item.getString();
			}
			property = (QPProperty) item.dictionary.objectByKey(PropertyAutoReverse);
			if(null != property){
				anim.autoReverse = property.item.getString();
			}
			property = (QPProperty) item.dictionary.objectByKey(PropertyRepeatCount);
			if(null != property){
				anim.repeatCount = property.item.getString();
			}
			property = (QPProperty) item.dictionary.objectByKey(PropertyRepeatDuration);
			if(null != property){
				anim.repeatDuration = property.item.getString();
			}
			property = (QPProperty) item.dictionary.objectByKey(PropertyTransitionValue);
			if(null != property){
				anim.transitionValue = property.item;
			}
			property = (QPProperty) item.dictionary.objectByKey(PropertyPlayMode);
			if(null != property){
				// Any other playMode string leaves playMode at its default "".
				if (property.item.getString().equals("auto")) {
					anim.playMode= "auto";
				} else if (property.item.getString().equals("show")) {
					anim.playMode= "show";
				} else if (property.item.getString().equals("close")) {
					anim.playMode= "close";
				} else if (property.item.getString().equals("invoked")) {
					anim.playMode= "invoked";
				}
			}
			
			//透明度、缩放、旋转、移动参数
			property = (QPProperty) item.dictionary.objectByKey(PropertyKeyPaths);
			// Every keyPaths entry writes into the same anim. A later entry of the same type
			// replaces the earlier one, because animWithItem allocates fresh collections for it.
			if(null != property){
				for(int i=0;i<property.item.getArray().size();i++){
					QPItem itemArray = (QPItem) property.item.getArray().get(i);
					animWithItem(itemArray,anim);
				}
			}
		}else{
			anim = null;
		}
		return anim;
	}
	
	/**
	 * Reads one keyPaths entry by its "type". Alpha fills alpha key times and values. Transform
	 * fills scale and rotation maps. Position fills path key times and curveMap, and marks the
	 * animation as keyframe. Unknown types are ignored.
	 */
	private static void animWithItem(QPItem item,QPAnimation anim) {
		QPProperty property = (QPProperty) item.dictionary.objectByKey(PropertyType);
		if(null != property){
			QPProperty propertys;
			String type = property.item.getString();
			int paramsNumber = 0;
			if(type.equals(PropertyAlpha)){
				anim.alphakeyTimes = new ArrayList<Float>();
				anim.aplhaTimingFunction = new ArrayList<String>();
				anim.alphaValuesMap = new HashMap<Float, Float>(); 
				propertys = (QPProperty) item.dictionary.objectByKey(PropertyKeyTimes);
				if(null != propertys){
					// paramsNumber records how many key times were given, so the values array can
					// be checked against it below.
					paramsNumber = propertys.item.getArray().size();
					for(int i=0;i<propertys.item.getArray().size();i++){
						QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
						anim.alphakeyTimes.add(new Float(arrayItem.getString()));
					}
				}else{
					// With no keyTimes, the alpha animation runs from time 0 to time 1, and
					// exactly two values are expected.
					anim.alphakeyTimes.add(new Float(0));
					anim.alphakeyTimes.add(new Float(1));
					paramsNumber = 2;
				}
				// Timing functions may be an array or a single string. A lone string becomes a
				// one-element list.
				propertys = (QPProperty) item.dictionary.objectByKey(PropertyTimingFunction);
				if(null != propertys){
					if(null != propertys.item.getArray()){
						for(int i=0;i<propertys.item.getArray().size();i++){
							QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
							anim.aplhaTimingFunction.add(arrayItem.getString());
						}
					}else{
						anim.aplhaTimingFunction.add(propertys.item.getString());
					}
				}
				propertys = (QPProperty) item.dictionary.objectByKey(PropertyValues);
				// Values are only used when their count equals the key-time count. Otherwise the
				// map stays empty. Example: keyTimes [0, 0.5, 1] with values [0, 0.5, 1] gives
				// {0:0, 0.5:0.5, 1:1}.
				if(null != propertys && null != anim.alphakeyTimes && paramsNumber == propertys.item.getArray().size()){
					for(int i=0;i<propertys.item.getArray().size();i++){
						QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
						anim.alphaValuesMap.put(anim.alphakeyTimes.get(i),(new Float(arrayItem.getString())));
					}
				}
			}else if(type.equals(PropertyTransform)){
				anim.transformkeyTimes = new ArrayList<Float>();
				anim.transformFunction = new ArrayList<String>();
				anim.scaleValuesMap = new HashMap<Float, Float>(); 
				anim.rotationValuesMap = new HashMap<Float, Float>(); 
				propertys = (QPProperty) item.dictionary.objectByKey(PropertyKeyTimes);
				if(null != propertys){
					paramsNumber = propertys.item.getArray().size();
					for(int i=0;i<propertys.item.getArray().size();i++){
						QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
						anim.transformkeyTimes.add(new Float(arrayItem.getString()));
					}
				}else{
					// Transform uses the same [0, 1] default as alpha.
					anim.transformkeyTimes.add(new Float(0));
					anim.transformkeyTimes.add(new Float(1));
					paramsNumber = 2;
				}
				propertys = (QPProperty) item.dictionary.objectByKey(PropertyTimingFunction);
				if(null != propertys){
					if(null != propertys.item.getArray()){
						for(int i=0;i<propertys.item.getArray().size();i++){
							QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
							anim.transformFunction.add(arrayItem.getString());
						}
					}else{
						anim.transformFunction.add(propertys.item.getString());
					}
				}
				propertys = (QPProperty) item.dictionary.objectByKey(PropertyValues);
				if(null != propertys && null != anim.transformkeyTimes && paramsNumber == propertys.item.getArray().size()){
					for(int i=0;i<propertys.item.getArray().size();i++){
						QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
						// Each values entry is a dictionary that may hold scale and rotation. A
						// missing one leaves no entry at that key time in its map.
						QPProperty propertyScale = (QPProperty) arrayItem.dictionary.objectByKey(PropertyScale);
						if(null != propertyScale){
							anim.scaleValuesMap.put(anim.transformkeyTimes.get(i), new Float(propertyScale.item.getString()));
						}
						QPProperty propertyRotation = (QPProperty) arrayItem.dictionary.objectByKey(PropertyRotation);
						if(null != propertyRotation){
							anim.rotationValuesMap.put(anim.transformkeyTimes.get(i), new Float(propertyRotation.item.getString()));
						}
					}
				}
			}else if(type.equals(PropertyPosition)){
				anim.isKeyframeAnim = true;
				anim.pathkeyTimes = new ArrayList<Float>();
				anim.pathTimingFunction = new ArrayList<String>();
				anim.curveMap = new HashMap<Float, List<Float>>(); 
				
				// Position has no default key times, so paramsNumber stays 0 when keyTimes is
				// absent. That case is handled by the even split below.
				propertys = (QPProperty) item.dictionary.objectByKey(PropertyKeyTimes);
				if(null != propertys){
					paramsNumber = propertys.item.getArray().size();
					for(int i=0;i<propertys.item.getArray().size();i++){
						QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
						anim.pathkeyTimes.add(new Float(arrayItem.getString()));
					}
				}
				propertys = (QPProperty) item.dictionary.objectByKey(PropertyTimingFunction);
				if(null != propertys){
					if(null != propertys.item.getArray()){
						for(int i=0;i<propertys.item.getArray().size();i++){
							QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
							anim.pathTimingFunction.add(arrayItem.getString());
						}
					}else{
						anim.pathTimingFunction.add(propertys.item.getString());
					}
				}
				QPProperty startPointPro = (QPProperty) item.dictionary.objectByKey(PropertyStartPoint);
				if(null != startPointPro){
					// startPoint needs at least two entries, x then y.
					QPItem arrayItem = (QPItem) startPointPro.item.getArray().get(0);
					anim.startPoint[0] = new Float(arrayItem.getString());
					QPItem arrayItem1 = (QPItem) startPointPro.item.getArray().get(1);
					anim.startPoint[1] = new Float(arrayItem1.getString());
				}
				
				propertys = (QPProperty) item.dictionary.objectByKey(PropertyPath);
				// The path has one entry per segment, so it must have one fewer entry than
				// keyTimes. Segment i ends at key time i+1. Example: keyTimes [0, 0.4, 1] with two
				// path entries gives curveMap {0.4: points0, 1: points1}. Segments without a curve
				// are skipped.
				if(null != propertys && null != anim.pathkeyTimes && propertys.item.getArray().size() == paramsNumber - 1){
					for(int i=0;i<propertys.item.getArray().size();i++){
							QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
							QPProperty propertyCurve = (QPProperty) arrayItem.dictionary.objectByKey(PropertyCurve);
							List<Float> pointsList = new ArrayList<Float>();
							if(null != propertyCurve){
								for(int j = 0; j < propertyCurve.item.getArray().size(); j++){
									QPItem myPoint = (QPItem) propertyCurve.item.getArray().get(j);
									pointsList.add(new Float(myPoint.getString()));
								}
								anim.curveMap.put(anim.pathkeyTimes.get(i+1), pointsList);
							}
					}
				}else if(null != propertys && null != anim.pathkeyTimes && anim.pathkeyTimes.size() == 0){
					// 未给出keyTimes时按路径段数平均分配
					anim.pathkeyTimes = new ArrayList<Float>();
					// Splits the time evenly across segments. For 4 path entries the step is 0.25,
					// giving key times 0, 0.25, 0.5, 0.75 and 1.
					float step = new Float(1 / (float)propertys.item.getArray().size());
					float pathkeyTime = 0;
					anim.pathkeyTimes.add(pathkeyTime);
						for(int i=0;i<propertys.item.getArray().size();i++){
							QPItem arrayItem = (QPItem) propertys.item.getArray().get(i);
							QPProperty propertyCurve = (QPProperty) arrayItem.dictionary.objectByKey(PropertyCurve);
							List<Float> pointsList = new ArrayList<Float>();
							pathkeyTime += step;
							// Repeated float addition can land slightly above 1, for example with
							// three steps of one third. Clamping keeps the last key time at 1.
							if(pathkeyTime > 1){
								pathkeyTime = 1;
							}
							anim.pathkeyTimes.add(pathkeyTime);
							if(null != propertyCurve){
								for(int j = 0; j < propertyCurve.item.getArray().size(); j++){
									QPItem myPoint = (QPItem) propertyCurve.item.getArray().get(j);
									pointsList.add(new Float(myPoint.getString()));
								}
								anim.curveMap.put(pathkeyTime, pointsList);
							}
						}
				}
				// With no timing functions given, each path segment gets "linear".
				if(null != propertys && null != anim.pathTimingFunction && anim.pathTimingFunction.size() == 0){
					for(int i = 0; i < propertys.item.getArray().size(); i++){
						anim.pathTimingFunction.add("linear");
					}
				}
			}
		}
	}
	
	/*
	 * 仅用于计算出关键帧动画的路线
	 * mScale : view的缩放比例
	 * imageViews : view的总宽高
	 */
	static void setKeyframeProperty(QPAnimation mAnimation,
										float mScale,
                                        double[] imageViews) {
		// Builds one QPKeyframeProperty per curveMap entry, by index 0..size-1. It then copies the
		// first segment's start, the last segment's end, and the last segment's alpha, rotation
		// and scaleX into the shared static arrays. If curveMap is null or empty, nothing is built
		// and the statics keep their earlier values.
		if (null != mAnimation
				&& null != mAnimation.curveMap
				&& mAnimation.curveMap.size() > 0) {
			mAnimation.mKeyframePropertys = new ArrayList<QPKeyframeProperty>();
			for (int i = 0; i < mAnimation.curveMap.size(); i++) {
				QPKeyframeProperty kp = new QPKeyframeProperty(mAnimation, i, 
					mScale, imageViews);
				mAnimation.mKeyframePropertys.add(kp);
			}
			
			startPosition[0] = (float)mAnimation.mKeyframePropertys.get(0).startX;
			startPosition[1] = (float)mAnimation.mKeyframePropertys.get(0).startY;
			endPosition[0] = (float)mAnimation.mKeyframePropertys.get(mAnimation.curveMap.size()-1).endX;
			endPosition[1] = (float)mAnimation.mKeyframePropertys.get(mAnimation.curveMap.size()-1).endY;
			
			endProperty[0] = mAnimation.mKeyframePropertys.get(mAnimation.curveMap.size()-1).mAlphaTo;
			endProperty[1] = mAnimation.mKeyframePropertys.get(mAnimation.curveMap.size()-1).mRotationTo;
			endProperty[2] = mAnimation.mKeyframePropertys.get(mAnimation.curveMap.size()-1).mScaleXTo;
		}
	}
	
	/**
	 * Ignores this instance and returns a new collection keyed by the given context.
	 */
	QPAnimationCollection collectionWithContext(QPOverlayContext context) {
		return new QPAnimationCollection(context);
	}
	
	/**
	 * 设置动画的播放实例
	 * @param controller 覆盖对象控制器
	 * @return 是否设置成功
	 */
	public boolean setupAnimator(QPOverlayController controller) {
		// Returns false when the controller has no view. Keyframe animations return the result of
		// setKeyFrameAnimation and leave the animator field untouched; the built set goes into
		// keyframeSet instead.
		if(null != controller.view ){
			ObjectAnimator tempAnimator;

			boolean isResver = Boolean.parseBoolean(this.autoReverse);
			if(this.isKeyframeAnim) {
				this.isKeyFrameAnimation = true;
				// Overlay width and height are passed as the view's full size, together with the
				// root view's scale, for computing the path.
				double[] imageViews = {controller.context.overlay.width(), controller.context.overlay.height()}; 
				QPAnimation.setKeyframeProperty(this, controller.overlayRootView.scale, imageViews);
				return setKeyFrameAnimation(this, controller, isResver);
				
			} else { // 普通动画或属性动画
				this.isKeyFrameAnimation = false;
				float valueFrom, valueTo;
				List<PropertyValuesHolder> alphaScaleRotationPropertyHolder = new ArrayList<PropertyValuesHolder>();
				PropertyValuesHolder propertyHolder;
				// Only the values at key times exactly 0 and 1 are used; intermediate keyframes
				// are ignored. If either end is missing, alpha stays at 1, so it does not change.
				if(null != alphaValuesMap && alphaValuesMap.containsKey(new Float(0)) && alphaValuesMap.containsKey(new Float(1))){
					valueFrom = alphaValuesMap.get(new Float(0));
					valueTo = alphaValuesMap.get(new Float(1));
				}else{
					valueFrom = new Float(1);
					valueTo = new Float(1);
				}
				lastAlpha = valueTo;
				propertyHolder = PropertyValuesHolder.ofFloat("alpha", valueFrom, valueTo);
				alphaScaleRotationPropertyHolder.add(propertyHolder);
				
				if(null != scaleValuesMap && scaleValuesMap.containsKey(new Float(0)) && scaleValuesMap.containsKey(new Float(1))){
					valueFrom = scaleValuesMap.get(new Float(0));
					valueTo = scaleValuesMap.get(new Float(1));
				}else{
					valueFrom = new Float(1);
					valueTo = new Float(1);
				}
				lastScale = valueTo;
				// One scale pair drives both axes, keeping the aspect ratio.
				propertyHolder = PropertyValuesHolder.ofFloat("scaleX", valueFrom, valueTo);
				alphaScaleRotationPropertyHolder.add(propertyHolder);
				propertyHolder = PropertyValuesHolder.ofFloat("scaleY", valueFrom, valueTo);
				alphaScaleRotationPropertyHolder.add(propertyHolder);
				
				if(null != rotationValuesMap && rotationValuesMap.containsKey(new Float(0)) && rotationValuesMap.containsKey(new Float(1))){
					valueFrom = rotationValuesMap.get(new Float(0));
					valueTo = rotationValuesMap.get(new Float(1));
				}else{
					// With no rotation values, rotation holds at 0 degrees.
					valueFrom = new Float(0);
					valueTo = new Float(0);
				}
				propertyHolder = PropertyValuesHolder.ofFloat("rotation", valueFrom, valueTo);
				alphaScaleRotationPropertyHolder.add(propertyHolder);
				lastRotation = valueTo;
					
				// A single animator tweens alpha, scaleX, scaleY and rotation together on the
				// controller's view.
				tempAnimator = ObjectAnimator.ofPropertyValuesHolder(controller.view,alphaScaleRotationPropertyHolder.toArray(new PropertyValuesHolder[alphaScaleRotationPropertyHolder.size()]));
				
				int repeatCount = Integer.parseInt(this.repeatCount);
				
				// 延迟时间
				tempAnimator.setStartDelay(new Float(1000 * Float.parseFloat(this.delay)).longValue());
				tempAnimator.setInterpolator(new LinearInterpolator());
				if(isResver){
					// With reverse, each cycle is a forward pass and a backward pass, each taking
					// half the duration. Example: repeatCount "2" and duration "2" give 3 repeats
					// of 1000 ms, so four passes in total, forward, back, forward, back.
					tempAnimator.setRepeatCount(repeatCount * 2 - 1);
					tempAnimator.setRepeatMode(ObjectAnimator.REVERSE);
					tempAnimator.setDuration(new Float(1000 * Float.parseFloat(this.duration)).longValue()/2);
				}else{
					// The count is reduced by one because the first play is not a repeat. "1"
					// plays once, and "3" plays three times.
					tempAnimator.setRepeatCount(repeatCount - 1);
					tempAnimator.setRepeatMode(ObjectAnimator.RESTART);
					tempAnimator.setDuration(new Float(1000 * Float.parseFloat(this.duration)).longValue());
				}
	
				if(null != this.playMode ){
					// The animator is stored but not started; starting it is left to the caller.
					this.animator = tempAnimator;
					return true;
				}
			}
		}
		return false;
	}
	
	private ObjectAnimator setInitObjectAnimator(QPAnimation anim, QPOverlayController controller){
		List<PropertyValuesHolder> initPropertyList = new ArrayList<PropertyValuesHolder>();
		PropertyValuesHolder initPropertyHolder = PropertyValuesHolder.ofFloat("alpha", new Float(0), anim.alphaValuesMap.get(new Float(0)));
		initPropertyList.add(initPropertyHolder);
		initPropertyHolder = PropertyValuesHolder.ofFloat("scaleX", new Float(0), anim.scaleValuesMap.get(new Float(0)));
		initPropertyList.add(initPropertyHolder);
		initPropertyHolder = PropertyValuesHolder.ofFloat("scaleY", new Float(0), anim.scaleValuesMap.get(new Float(0)));
		initPropertyList.add(initPropertyHolder);
		initPropertyHolder = PropertyValuesHolder.ofFloat("rotation", new Float(0), anim.rotationValuesMap.get(new Float(0)));
		initPropertyList.add(initPropertyHolder);
		ObjectAnimator initAnimator = ObjectAnimator.ofPropertyValuesHolder(controller.view,initPropertyList.toArray(new PropertyValuesHolder[initPropertyList.size()]));
		initAnimator.setDuration(0);
		return initAnimator;
	}
	
	private boolean setKeyFrameAnimation(QPAnimation anim, QPOverlayController controller, boolean isResver){
		// Plays segments forward in order. If reversing, it then plays them again from last to
		// first using each segment's reverse animator, so the view returns along the path. Returns
		// true whenever keyframe properties exist.
		if(null != anim.mKeyframePropertys && anim.mKeyframePropertys.size() > 0) {
			mAnimatorList = new ArrayList<ObjectAnimator>();
			for(int i = 0; i < anim.mKeyframePropertys.size(); i++) {
				 // A new QPObjectAnimator is built per segment. Any segment whose animator is null
				 // is left out of the sequence.
				 mObjectAnimator = new QPObjectAnimator(anim.mKeyframePropertys.get(i), controller.view);
				 if(null != mObjectAnimator && null != mObjectAnimator.mAnimator) {
					 mAnimatorList.add(mObjectAnimator.mAnimator);
				 }
			}
			
			if(isResver) {
				for(int i = anim.mKeyframePropertys.size() - 1; i >= 0 ; i--) {
					mObjectAnimator = new QPObjectAnimator(anim.mKeyframePropertys.get(i), controller.view);
					 if(null != mObjectAnimator && null != mObjectAnimator.mReverseAnimator) {
						 mAnimatorList.add(mObjectAnimator.mReverseAnimator);
					 }
				}
				this.isReverseKeyfram = true;
			} else {
				this.isReverseKeyfram = false;
			}
			
			if(null != mAnimatorList && mAnimatorList.size() > 0) {
				// Cancels the previous set so that running setup again does not leave an older
				// sequence playing on the same view.
				if (null != keyframeSet) {
					keyframeSet.cancel();
				}
				keyframeSet = new AnimatorSet();
				
				// Only the exact string "0" becomes a 50 ms delay. This change is written back to
				// the animation's delay field and stays there.
				if(anim.delay.equals("0")) {
					anim.delay = "0.05";
				}
				keyframeSet.setStartDelay(new Float(1000 * Float.parseFloat(anim.delay)).longValue());
				// Segments run one after another, each starting when the previous one ends.
				keyframeSet.playSequentially(mAnimatorList.toArray(new ObjectAnimator[mAnimatorList.size()]));
			}
			return true;
		}
		return false;
	}
}
