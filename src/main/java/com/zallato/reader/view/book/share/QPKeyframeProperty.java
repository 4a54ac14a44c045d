/*
 * Builds one segment of a path animation from a QPAnimation. For the segment at `index`, it reads
 * that segment's start and end key times, its easing name and its duration in milliseconds. It
 * then converts the stored cubic Bezier points into offsets that are shifted by half the item size
 * and scaled by `ratio`. Alpha, scale and rotation start and end values are copied from the
 * per-key-time maps only when both key times are present; otherwise the defaults of 1 or 0 stay.
 * QPObjectAnimator turns the filled fields into Android animators.
 */
package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPObject;

public class QPKeyframeProperty extends QPObject{

	public double startX;
	public double startY;
	public double endX;
	public double endY;
	public double mControlPointStartX;
	public double mControlPointStartY;
	public double mControlPointEndX;
	public double mControlPointEndY;
	public float keyTime;
	public float positionX;
	public float positionY;
	public float lastKeyTime;
	public int index;
	public QPAnimation result;
	public QPOverlayContext context;
	
	/**
	 * 根据QPAnimation对象设置相关的属性值
	 * 
	 */
	
	public float mScaleXFrom = 1.0f;
	public float mScaleXTo = 1.0f;
	public float mScaleYFrom = 1.0f;
	public float mScaleYTo = 1.0f;
	public float mAlphaFrom = 1.0f;
	public float mAlphaTo = 1.0f;
	public float mRotationFrom = 0;
	public float mRotationTo = 0;
	public String mInterplator = "normal";
	public long mDuration = 3000;
	
	public QPKeyframeProperty(){
		
	}
	/**
	 * `index` must be assigned before `keyFrameWithItem` runs, because that method reads
	 * `this.index` rather than taking it as a parameter; `items` holds the item's width and
	 * height.
	 */
	public QPKeyframeProperty(QPAnimation result,int index,float ratio,double [] items){
		this.result = result;
		this.index =index;
		keyFrameWithItem(result,ratio,items);
	}
	public QPKeyframeProperty keyFrameWithItem(QPAnimation result,float ratio, double[] items){
		// Every point below has half the width or height subtracted before scaling, so each stored
		// coordinate is relative to the item's half size and then multiplied by `ratio`.
		double width = items[0]/2;
		double hight = items[1]/2;
	     
		// Segment `index` runs from `pathkeyTimes[index]` to `pathkeyTimes[index + 1]`, so the
		// list needs at least `index + 2` entries.
		keyTime = result.pathkeyTimes.get(index + 1);
		lastKeyTime = result.pathkeyTimes.get(index);
		mInterplator = result.pathTimingFunction.get(index);
		// `duration` is a seconds string, and the segment gets its share of it; for example, "3"
		// with key times 0.25 and 0.75 gives 2250 - 750 = 1500 ms.
		mDuration =(long) (1000 * Float.parseFloat(result.duration) * keyTime - 1000 * Float.parseFloat(result.duration) * lastKeyTime);
		// The first segment starts at `startPoint`; each later segment starts at the end point
		// (entries 4 and 5) of the previous key time's curve, so consecutive segments join.
		if(index == 0)
		{
			startX = (result.startPoint[0] - width)*ratio;
			startY = (result.startPoint[1] - hight)*ratio;	
		}else{
			startX = (result.curveMap.get(lastKeyTime).get(4)- width)*ratio;
			startY = (result.curveMap.get(lastKeyTime).get(5)- hight)*ratio;
		}
		 // Each curve-map entry holds six values: two control points (0–3) followed by the end
		 // point (4–5).
		 mControlPointStartX = (result.curveMap.get(keyTime).get(0)- width)*ratio;
		 mControlPointStartY = (result.curveMap.get(keyTime).get(1)- hight)*ratio;
		 mControlPointEndX = (result.curveMap.get(keyTime).get(2)- width)*ratio;
		 mControlPointEndY = (result.curveMap.get(keyTime).get(3)- hight)*ratio;
		 endX = (result.curveMap.get(keyTime).get(4)- width)*ratio;
		 endY = (result.curveMap.get(keyTime).get(5)- hight)*ratio;
		
		 if((result.alphaValuesMap != null)&&
				 result.alphaValuesMap.containsKey(keyTime)&&
				 result.alphaValuesMap.containsKey(lastKeyTime)){
			 
			 mAlphaFrom = result.alphaValuesMap.get(lastKeyTime);
			 mAlphaTo = result.alphaValuesMap.get(keyTime);
		 }
		 if((result.scaleValuesMap!= null)&&
				 result.scaleValuesMap.containsKey(keyTime)&&
				 result.scaleValuesMap.containsKey(lastKeyTime)
				)
			 {
			  
			   // One scale value per key time is used for both X and Y, so scaling is always
			   // uniform.
			   mScaleXFrom = result.scaleValuesMap.get(lastKeyTime);
			   mScaleXTo = result.scaleValuesMap.get(keyTime);
		       mScaleYFrom = result.scaleValuesMap.get(lastKeyTime);
		       mScaleYTo = result.scaleValuesMap.get(keyTime);
		   }
		 if((result.rotationValuesMap != null)&&
				 result.rotationValuesMap.containsKey(keyTime)&&result.
				 rotationValuesMap.containsKey(lastKeyTime)){
			 mRotationFrom = result.rotationValuesMap.get(lastKeyTime);
			 mRotationTo = result.rotationValuesMap.get(keyTime);
			 
		 }
		 
		 return this;
	}
	
}
