/*
 * Turns one QPKeyframeProperty into Android ObjectAnimators for a target object. It samples the
 * segment's cubic Bezier at 21 evenly spaced times and makes X and Y keyframes from the samples.
 * It adds alpha, scaleX, scaleY and rotation holders going from the start to the end values, then
 * builds a forward animator with the segment's duration and easing. While `isReverse` is true, it
 * also builds a reverse animator that walks the samples backwards, swaps from and to values, and
 * swaps accelerate with decelerate. The steps must run in this order, because each one reads the
 * arrays or lists filled by the one before.
 */
package com.zallato.reader.view.book.share;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.zallato.reader.model.book.core.QPObject;

import java.util.ArrayList;
import java.util.List;

public class QPObjectAnimator extends QPObject{
	
	public Object mTarger;
	public ObjectAnimator mAnimator;
	public ObjectAnimator mReverseAnimator;
	public QPKeyframeProperty mKeyframeProperty;
	private List<Keyframe> pathKeyframeXList;
	private List<Keyframe> pathKeyframeYList;
	private List<Keyframe> reversePathKeyframeXList;
	private List<Keyframe> reversePathKeyframeYList;
	public List<PropertyValuesHolder> pvhList;
	public List<PropertyValuesHolder> revesePvhList;
	private float [] timeAxis;
	private float [] pathCoordinateX;
	private float [] pathCoordinateY;
	static final String PropertyAlpha = "alpha";
	static final String PropertyScaleX = "scaleX";
	static final String PropertyScaleY = "scaleY";
	static final String PropertyRotationX = "rotationX";
	static final String PropertyRotationY = "rotationY";
	static final String PropertyRotation = "rotation";
	static final String PropertyAccelerate = "accelerate";
	static final String PropertyDecelerate = "decelerate";
	static final String PropertyLinear = "linear";
	static final String PropertyX = "X";
	static final String PropertyY = "Y";
	/**
	 * Number of intervals the curve is split into; both ends are included, giving 21 samples.
	 */
	static final int POINT_COUNT = 20;
	
	public QPOverlayContext context;
	
	/**
	 * Read only during construction; field initializers run before the constructor body, so this
	 * is true then, and changing it later rebuilds nothing.
	 */
	public boolean isReverse = true;
	
	public QPObjectAnimator(QPKeyframeProperty keyframeProperty,Object object){
		this.mKeyframeProperty = keyframeProperty;
		this.mTarger = object;
		objectAnimatorWithProperty(keyframeProperty);
	}
		/**
		 * A null property builds nothing and leaves both animators null.
		 */
		public void objectAnimatorWithProperty(QPKeyframeProperty keyframeProperty){
		if( keyframeProperty != null)
	    {
		   getPathCoordinateBy4(keyframeProperty);
		   setPathKeyframeList();
		   setPropertyValuesHolderList(keyframeProperty);
		   // `setPropertyValuesHolderList` always adds four value holders, so this check passes
		   // whenever it runs.
		   if((pvhList != null)&&(pvhList.size() > 0)){
			   setAnimator(keyframeProperty);
		   }
		   
		   if(isReverse){
			    setReversePathKeyframeList();
			    setReverseProperValuesHolderList(keyframeProperty);
			    if((revesePvhList != null)&&(revesePvhList.size() > 0)){
			    	setResverAnimator(keyframeProperty);
			    }
		   }
	     }
	}

	private void getPathCoordinateBy4(QPKeyframeProperty keyframeProperty) {
			pathCoordinateX = new float[POINT_COUNT+1];
			pathCoordinateY = new float[POINT_COUNT+1];
			timeAxis = new float[POINT_COUNT+1];
	 	    float t = 0;
	 	    // Steps of 0.05; because `t` accumulates in float, the last sample's time can be
	 	    // slightly off 1.0.
	 	    float inter = (float)1/(float)(POINT_COUNT);
	 	    for(int i = 0; i <= POINT_COUNT; i++,t +=inter){
	 	       // Cubic Bezier formula (1-t)^3·P0 + 3t(1-t)^2·P1 + 3(1-t)t^2·P2 + t^3·P3. For
	 	       // example, at t = 0.5 the weights are 0.125, 0.375, 0.375 and 0.125; with start 0,
	 	       // controls 0 and 100, and end 100, this gives 37.5 + 12.5 = 50.
	 	       pathCoordinateX[i] =(float) (Math.pow(
					1-t, 3)*keyframeProperty.startX +3*t*Math.pow(1-t,2)*keyframeProperty.mControlPointStartX
					+3*(1-t)*Math.pow(t, 2)*keyframeProperty.mControlPointEndX +keyframeProperty.endX*Math.pow(t, 3));
	 		   pathCoordinateY[i] =(float) (Math.pow(
				  1-t, 3)*keyframeProperty.startY +3*t*Math.pow(1-t,2)* keyframeProperty.mControlPointStartY
				+ 3*(1-t)*Math.pow(t, 2)*keyframeProperty.mControlPointEndY +keyframeProperty.endY*Math.pow(t, 3));
	 		   // These times become the keyframe fractions, running from 0 to about 1.
	 		   timeAxis[i] = t;  
	 	  }
	}

	private void setResverAnimator(QPKeyframeProperty keyframeProperty){
 		mReverseAnimator = ObjectAnimator.ofPropertyValuesHolder(mTarger, revesePvhList.
 	        		toArray(new PropertyValuesHolder[revesePvhList.size()]));
 	        mReverseAnimator.setDuration(keyframeProperty.mDuration);
 	        // Easing is swapped for the reverse, since playing an accelerating motion backwards
 	        // decelerates. Any other name, such as the default "normal", keeps the animator's
 	        // default interpolator.
 	        if(keyframeProperty.mInterplator.equals(PropertyAccelerate)){
 	        	mReverseAnimator.setInterpolator(new DecelerateInterpolator());
 	        }else if(keyframeProperty.mInterplator.equals(PropertyDecelerate)){
 	        	mReverseAnimator.setInterpolator(new AccelerateInterpolator());
 	        	
 	        }else if(keyframeProperty.mInterplator.equals(PropertyLinear)){
 	        	mReverseAnimator.setInterpolator(new LinearInterpolator());
 	        }
 	}

	private void setAnimator(QPKeyframeProperty keyframeProperty) {
        
		// Uses the same duration and easing name as the reverse animator, but maps accelerate to
		// accelerate.
		mAnimator = ObjectAnimator.ofPropertyValuesHolder(mTarger, pvhList.
		        		toArray(new PropertyValuesHolder[pvhList.size()]));
        mAnimator.setDuration(keyframeProperty.mDuration);
        if(keyframeProperty.mInterplator.equals(PropertyAccelerate)){
            mAnimator.setInterpolator(new AccelerateInterpolator());
        }else if(keyframeProperty.mInterplator.equals(PropertyDecelerate)){
        	mAnimator.setInterpolator(new DecelerateInterpolator());
        }else if(keyframeProperty.mInterplator.equals(PropertyLinear)){
            mAnimator.setInterpolator(new LinearInterpolator());
        }
	}

	private void setReversePathKeyframeList() {
        reversePathKeyframeXList = new ArrayList<Keyframe>();
	    reversePathKeyframeYList = new ArrayList<Keyframe>();
		Keyframe kfx;
		Keyframe kfy;
		// The arrays from `getPathCoordinateBy4` always have equal lengths; if this guard fails,
		// the lists stay empty and no X/Y holders are added.
		if((timeAxis != null)&&(pathCoordinateX!= null)&&
				(pathCoordinateY != null)&&
			(timeAxis.length == pathCoordinateY.length)&&
			(timeAxis.length == pathCoordinateX.length)
			){
				float coordinateX;
				float coordinateY;
				float timer;
				int j = 0;
				// `i` walks the samples from the end while `j` walks the times from the start, so
				// fraction 0 gets the segment's end point and fraction ~1 gets its start point.
				for(int i = timeAxis.length - 1; i >= 0; i--){
					 coordinateX = pathCoordinateX[i];
					 coordinateY = pathCoordinateY[i];
					 timer = timeAxis[j];
					 kfx = Keyframe.ofFloat(timer, coordinateX);
					 kfy = Keyframe.ofFloat(timer, coordinateY);
					 reversePathKeyframeXList.add(kfx);
					 reversePathKeyframeYList.add(kfy);
					 j++;
				}
			
		}
		
	}
	
	private void setReverseProperValuesHolderList(QPKeyframeProperty keyframeProperty) {
		
		revesePvhList = new ArrayList<PropertyValuesHolder>();
		PropertyValuesHolder pvhTranslateX ;
		PropertyValuesHolder pvhTranslateY;
		if((reversePathKeyframeXList != null)&&
				(reversePathKeyframeXList.size()> 0)){
			 pvhTranslateX = PropertyValuesHolder.ofKeyframe(PropertyX,
					 reversePathKeyframeXList.toArray(new Keyframe[reversePathKeyframeXList.size()]));
			  revesePvhList.add(pvhTranslateX);
		}
		if((reversePathKeyframeYList != null)&&
				(reversePathKeyframeYList.size() > 0)){
			pvhTranslateY = PropertyValuesHolder.ofKeyframe(PropertyY,
					reversePathKeyframeYList.toArray(new Keyframe[reversePathKeyframeYList.size()]));
			 revesePvhList.add(pvhTranslateY);
		}
		// The reverse holders swap from and to, so they return alpha, scale and rotation to their
		// starting values.
		PropertyValuesHolder aplha = PropertyValuesHolder.ofFloat(PropertyAlpha, 
				keyframeProperty.mAlphaTo,keyframeProperty.mAlphaFrom);
		 revesePvhList.add(aplha);
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(PropertyScaleX, 
				keyframeProperty.mScaleXTo,keyframeProperty.mScaleXFrom);
		 revesePvhList.add(scaleX);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(PropertyScaleY, 
				keyframeProperty.mScaleYTo,keyframeProperty.mScaleYFrom);
		 revesePvhList.add(scaleY);
		PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat(PropertyRotation, 
				keyframeProperty.mRotationTo,keyframeProperty.mRotationFrom);
		 revesePvhList.add(rotation);
		
	}

	private void setPropertyValuesHolderList(QPKeyframeProperty keyframeProperty) {
		
		pvhList = new ArrayList<PropertyValuesHolder>();
		PropertyValuesHolder pvhTranslateX ;
		PropertyValuesHolder pvhTranslateY;
		if((pathKeyframeXList != null)&&
				(pathKeyframeXList.size()> 0)){
			 // Property names "X" and "Y" make ObjectAnimator call `setX` and `setY` on the
			 // target.
			 pvhTranslateX = PropertyValuesHolder.ofKeyframe(PropertyX,
					 pathKeyframeXList.toArray(new Keyframe[pathKeyframeXList.size()]));
			pvhList.add(pvhTranslateX);
		}
		if((pathKeyframeYList != null)&&
				(pathKeyframeYList.size() > 0)){
			pvhTranslateY = PropertyValuesHolder.ofKeyframe(PropertyY,
					pathKeyframeYList.toArray(new Keyframe[pathKeyframeYList.size()]));
		    pvhList.add(pvhTranslateY);
		}
		PropertyValuesHolder aplha = PropertyValuesHolder.ofFloat(PropertyAlpha, 
				keyframeProperty.mAlphaFrom,keyframeProperty.mAlphaTo);
		pvhList.add(aplha);
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(PropertyScaleX, 
				keyframeProperty.mScaleXFrom,keyframeProperty.mScaleXTo);
		pvhList.add(scaleX);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(PropertyScaleY, 
				keyframeProperty.mScaleYFrom,keyframeProperty.mScaleYTo);
		pvhList.add(scaleY);
		PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat(PropertyRotation, 
				keyframeProperty.mRotationFrom,keyframeProperty.mRotationTo);
		pvhList.add(rotation);
		
	}

	/**
	 * Pairs sample i with time i, so the target follows the curve from the start point to the end
	 * point.
	 */
	private void setPathKeyframeList() {
        pathKeyframeXList = new ArrayList<Keyframe>();
	    pathKeyframeYList = new ArrayList<Keyframe>();
		Keyframe kfx;
		Keyframe kfy;
		if((timeAxis != null)&&(pathCoordinateX!= null)&&
				(pathCoordinateY != null)&&
			(timeAxis.length == pathCoordinateY.length)&&
			(timeAxis.length == pathCoordinateX.length)
			){
				float coordinateX;
				float coordinateY;
				float timer;
			for(int i = 0; i < timeAxis.length; i++){
				 coordinateX = pathCoordinateX[i];
				 coordinateY = pathCoordinateY[i];
				 timer = timeAxis[i];
				 kfx = Keyframe.ofFloat(timer, coordinateX);
				 kfy = Keyframe.ofFloat(timer, coordinateY);
				 pathKeyframeXList.add(kfx);
				 pathKeyframeYList.add(kfy);
			}
			
		}
		
	}
	
}
