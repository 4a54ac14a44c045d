/*
 * Turns an overlay's parsed model into runtime settings. The constructor creates the publish-rule,
 * subscribe-rule, state, pause and animation collections, then runs a fixed list of setup methods
 * that read named values from the QPOverlay and fill the public fields. Inertia, pan, swipe and
 * circular flags come from the "transition" dictionary, while auto-play, delay, duration, repeat
 * count, skip and pauses come from the "auto" dictionary. States, animations and rules come from
 * named arrays, leaving out items the parsers reject. setPosition later lays a view out from the
 * overlay's frame.
 */
package com.zallato.reader.view.book.share;

import android.graphics.PointF;
import android.view.View;

import com.zallato.reader.model.book.core.QPItem;
import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.model.book.core.QPPropertyDictionary;
import com.zallato.reader.view.book.overlay.QPImageViewContainer;

import java.util.Arrays;
import java.util.List;

/**
 * the overlay describe
 * 
 */
public class QPOverlayContext
{

	/**
	 * Parsed model read by every setup method; key() and the superoverlay getters also read it
	 * directly.
	 */
	public QPOverlay overlay;

	public QPPositionType positionType;
	/**
	 * Set true only when the overlay has an "auto" dictionary.
	 */
	public boolean       autoPlay;
	public boolean       autoAnimating;
	/**
	 * Seconds before auto-play starts; QPOverlayAutoRunner multiplies it by 1000 for its post
	 * delay.
	 */
	public float delay;  //delay 
	/**
	 * Seconds for one pass through all states; QPOverlayAutoRunner divides it by the state count
	 * to get the step interval.
	 */
	public float duration; // duration;
	/**
	 * Number of passes allowed; read only when the "auto" dictionary exists, where it defaults to
	 * 1, and left at 0 otherwise.
	 */
	public int repeatCount; //repeatCount
	public String superOverly;
	public String superOverlyStateId;
	public boolean  skipEnabled;
	public boolean  circularEnabled;
	public boolean    panEnable;
	public boolean    tapEnabled;
	public boolean    swipeEnabled;
	public boolean    inertiaEnabled;
	/**
	 * Stays true unless the overlay supplies a reversible-action value.
	 */
	public boolean   hasReversibleAction = true;
	public boolean  fullScreenEnable;
	/**
	 * When non-null, setPosition uses its per-axis scales and offsets in place of the content
	 * scale factor.
	 */
	public QPTransform transform;
	public String backgroundColor;
	public float  backgroundOpacity;
	public QPPublishRuleCollection publishRules;
	public QPSubscribeRuleCollection subscribeRules;
	public QPStateCollection states; 
	public QPAnimationCollection animations;
	public QPPauseCollection pauses;
	protected static final String PropertyPosition = "position";// Where the overlay will be placed in the page 
	protected static final String PropertyInitState          = "initState";
	protected static final String PropertyPublishRules      = "publishRules"; 
	protected static final String PropertySubscribeRules   = "subscribeRules"; 
	protected static final String PropertyStates                 = "states";
	protected static final String PropertyAnimations = "animations"; 
	protected static final String PropertyPause = "pause";
	protected static final String PropertyAuto = "auto"; 
	protected static final String PropertyDelay = "delay";
	protected static final String PropertyDuration = "duration";
	protected static final String PropertyRepeatCount = "repeatCount";
	protected static final String PropertySkipEnabled = "skipEnabled";
	protected static final String PropertyCircularEnabled = "circularEnabled"; 
	protected static final String PropertyInertiaEnabled = "inertiaEnabled"; 
	protected static final String PropertyTapEnabled = "tapEnabled"; 
	protected static final String PropertySwipeEnabled = "swipeEnabled"; //滑动手势是否支持
	protected static final String PropertyTransition = "transition"; 
	protected static final String PropertyPanEnable = "panEnabled"; 
	/**
	 * Must keep the same order as QPPositionType's constants, because setupPositionType uses the
	 * index found here as an enum ordinal; e.g. "topOfContentRoot" is index 2, which is
	 * TOP_OF_CONTENT_ROOT.
	 */
	static String[] Positions={"outOfPage","insideOverlay","topOfContentRoot","topOfOverlayRoot","insideContentRoot","insideOverlayRoot",};
	/**
	 * Built lazily by positionByName as a fixed-size list view over Positions.
	 */
	static List<String> PositionNames = null;
	public   QPOverlayContext(QPOverlay overlay)
	{
		this.overlay = overlay;
		// init propertys
		publishRules = QPPublishRuleCollection.collectionWithContext(this);
		subscribeRules = QPSubscribeRuleCollection.collectionWithContext(this);
		states = QPStateCollection.collectionWithContext(this);
		pauses = QPPauseCollection.collectionWithContext(this);
		animations = QPAnimationCollection.collectionWithContext(this);
		fullScreenEnable = overlay.isFullScreenMode();
		setupInertiaEnabled();
		setupCircularity();	
		setupPositionType();
		setupPublishRules();
		setupSubscribeRules();
		setupStates();
		setReverseAction();
		setupContext();
		setupSwipeGuesture();
		setupAutos();
		setupAnimations();
		setBackgroundColor();
		setBackgroundOpacity();
		setSuperOverly();
		setupPanEnabled();
	}
	
	public int positionByName(String name)
	{		
		if (PositionNames==null) 
		{
			PositionNames = Arrays.asList(Positions);
		}
		// Exact, case-sensitive match; a name not in Positions gives -1.
		int position = PositionNames.indexOf(name);
		return position;
	}
	
	private void setupAutos()
	{
		// Without an "auto" dictionary, autoPlay stays false, no pauses are added, and delay,
		// duration and repeatCount keep their default of 0.
		autoPlay = false;
		QPPropertyDictionary dictionary = this.overlay.getDictionaryWithName(PropertyAuto);
		if (dictionary!=null) 
		{
			//overlay auto state
			autoPlay = true;
			
			// auto pause
			QPProperty pauseProperty =(QPProperty)dictionary.objectByKey(PropertyPause);
			// Items for which QPPause.pauseWithItem returns null are skipped.
			if (pauseProperty!=null && pauseProperty.item.getArray()!=null) 
			{
				for (int i = 0; i < pauseProperty.item.getArray().size(); i++) 
				{
					QPItem qpItemObject = (QPItem) pauseProperty.item.getArray().get(i);
					QPPause pause = QPPause.pauseWithItem(qpItemObject);
					if (pause!=null) 
					{
						this.pauses.add(pause);
					}
				}
			}

			//duration
			QPProperty durationProperty = (QPProperty)dictionary.objectByKey(PropertyDuration);
			if (durationProperty!=null && durationProperty.item.getString()!=null) 
			{
				String durationstr= durationProperty.item.getString();
			    // Float.valueOf throws NumberFormatException on text that is not a number; delay
			    // and repeatCount below parse the same way and fail the same way.
			    duration=Float.valueOf(durationstr).floatValue();
			}	
			
			//delay 
			QPProperty delayProperty = (QPProperty)dictionary.objectByKey(PropertyDelay);
			if (delayProperty!=null&&  delayProperty.item.getString()!=null) 
			{
				String delaystr = delayProperty.item.getString();
				 delay = Float.valueOf(delaystr).floatValue();
			}
			
			// repeatCount  
			QPProperty repeatCountProperty = (QPProperty)dictionary.objectByKey(PropertyRepeatCount);
			if (repeatCountProperty!=null &&  repeatCountProperty.item.getString()!=null) 
			{
				String repeatCountstr = repeatCountProperty.item.getString();
				 repeatCount = Integer.valueOf(repeatCountstr).intValue();
			}else 
			{

				repeatCount=1;

			}
			
			// skip enabled
			QPProperty skipEnabledProperty = (QPProperty)dictionary.objectByKey(PropertySkipEnabled);
			if (skipEnabledProperty!=null && skipEnabledProperty.item.getString()!=null) 
			{
				String skipstr = skipEnabledProperty.item.getString();
				// Boolean.valueOf returns true only for "true" in any letter case; every other
				// string, including "yes" or "1", gives false.
				skipEnabled = Boolean.valueOf(skipstr).booleanValue();
			}
			autoPlay = true;
		}
	}
	
	// inertiaEnable 
	private void setupInertiaEnabled() 
	{
		// Reset first, so a missing "transition" dictionary or missing property leaves the flag
		// false; the pan, swipe and circular setups below follow the same pattern with their own
		// keys.
		this.inertiaEnabled=false;	     
		QPPropertyDictionary dictionary = this.overlay.getDictionaryWithName(PropertyTransition);
		if (dictionary!=null) 
		{
			QPProperty tapProperty  = (QPProperty)dictionary.objectByKey(PropertyInertiaEnabled);
			if (tapProperty!=null && tapProperty.item.getString()!=null) 
			{
				String circularstr = tapProperty.item.getString();
				 inertiaEnabled = Boolean.valueOf(circularstr).booleanValue();
			}
		}
	}
	
	// panEnable   
	private void setupPanEnabled() 
	{
		this.panEnable=false;	     
		QPPropertyDictionary dictionary = this.overlay.getDictionaryWithName(PropertyTransition);
		if (dictionary!=null) 
		{
			QPProperty tapProperty  = (QPProperty)dictionary.objectByKey(PropertyPanEnable);
			if (tapProperty!=null && tapProperty.item.getString()!=null) 
			{
				String circularstr = tapProperty.item.getString();
				 panEnable = Boolean.valueOf(circularstr).booleanValue();
			}
		}
	}
		
	
	// SwipeGuesture  
	private void setupSwipeGuesture() 
	{
		this.swipeEnabled=false;	     
		QPPropertyDictionary dictionary = this.overlay.getDictionaryWithName(PropertyTransition);
		if (dictionary!=null) 
		{
			QPProperty swipeProperty  = (QPProperty)dictionary.objectByKey(PropertySwipeEnabled);
			if (swipeProperty!=null && swipeProperty.item.getString()!=null) 
			{
				String circularstr = swipeProperty.item.getString();
				 swipeEnabled = Boolean.valueOf(circularstr).booleanValue();
			}
		}
	}
	
	//  --------circularEnabled-------
	private void setupCircularity() 
	{
		this.circularEnabled=false;		     
	    QPPropertyDictionary dictionary = this.overlay.getDictionaryWithName(PropertyTransition);
		if (dictionary!=null) 
		{
			QPProperty circularProperty  = (QPProperty)dictionary.objectByKey(PropertyCircularEnabled);
			if (circularProperty!=null && circularProperty.item.getString()!=null) 
			{
				String circularstr = circularProperty.item.getString();
				 circularEnabled = Boolean.valueOf(circularstr).booleanValue();
			}
		}
	}
	
	//--------states-------
	private void setupStates() 
	{
		// Items for which QPState.stateWithItem returns null are dropped, so states can be shorter
		// than the array; its size drives auto-play stepping.
		if ( this.overlay.getArrayWithName(PropertyStates)!=null) 
		{
			for (int i = 0; i < this.overlay.getArrayWithName(PropertyStates).size(); i++) 
			{
				QPItem qpItemObject = (QPItem) this.overlay.getArrayWithName(PropertyStates).get(i);
				QPState state = QPState.stateWithItem(qpItemObject);
				if (state!=null) 
				{
					this.states.add(state);
				}
			}
		}
	}
	
	//--------animations-------
	private void setupAnimations() 
	{
		if ( this.overlay.getArrayWithName(PropertyAnimations)!=null) 
		{
			for (int i = 0; i < this.overlay.getArrayWithName(PropertyAnimations).size(); i++) 
			{
				QPItem qpItemObject = (QPItem) this.overlay.getArrayWithName(PropertyAnimations).get(i);
				QPAnimation animation = QPAnimation.animationWithItem(qpItemObject);
				if (animation!=null) 
				{
					this.animations.add(animation);
				}
			}
		}
	}

   //--------position-----------
	private void setupPositionType() 
	{
		String pos = this.overlay.getStringWithName(PropertyPosition);
		// Default used when no position is given or the name is not in Positions.
		this.positionType=QPPositionType.INSIDE_OVERLAY_ROOT;
		if (pos!=null) 
		{
			int position = positionByName(pos);
			// unknown names keep the default position
			if (position>=0)
			{
				this.positionType=QPPositionType.values()[position];
			}
		}
	}
	
	//--------publishRules-------
	private void setupPublishRules() 
	{
		if (this.overlay.getArrayWithName(PropertyPublishRules)!=null) 
		{
			for (int i = 0; i < this.overlay.getArrayWithName(PropertyPublishRules).size(); i++) 
			{
				QPItem qpItemObject = (QPItem) this.overlay.getArrayWithName(PropertyPublishRules).get(i);
				QPPublishRule rule = QPPublishRule.publishRuleWithItem(qpItemObject);
				if (rule!=null) 
				{
					this.publishRules.add(rule);
				}
			}
		}
	}

	//--------setupSubscribeRules-------
	private void setupSubscribeRules() 
	{
		
		if (this.overlay.getArrayWithName(PropertySubscribeRules)!=null) 
		{
			for (int i = 0; i < this.overlay.getArrayWithName(PropertySubscribeRules).size(); i++) 
			{
				QPItem qpItemObject = (QPItem) this.overlay.getArrayWithName(PropertySubscribeRules).get(i);
				QPSubscribeRule rule = QPSubscribeRule.subscribeRuleWithItem(qpItemObject);
				if (rule!=null) 
				{
					this.subscribeRules.add(rule);
				}
			}
		}
	}
	
	// layout overlayView
	public void setPosition(View overlayView,float contentScaleFactor)
	{		
		float scale=contentScaleFactor;       
		if (transform !=null)
		{
			
			// With a transform, each axis is scaled and shifted, e.g. left 10 with xScale 2 and
			// xOffset 5 gives 25; contentScaleFactor plays no part on this path.
			double left=overlay.left()*transform.xScale;
			left = left + transform.xOffset;
			double top = overlay.top()*transform.yScale;
	        top = top +transform.yOffset;                    
			double w=overlay.width()*transform.xScale;
			double h=overlay.height()*transform.yScale;
	        // Edges are truncated to int after adding the size, so right is (int)(left+w); e.g.
	        // left 2.6 and w 3.6 give left 2 and right 6.
	        overlayView.layout((int)left,(int) top, (int)(left+w),  (int)(top+h));
            // Image containers also receive the transform's two scales as a point.
            if ( overlayView instanceof QPImageViewContainer )
            {
                ((QPImageViewContainer)overlayView).changeImageBySuperOverlay(new PointF(transform.xScale, transform.yScale));
            }
		}else {
			// Without a transform, one scale applies to both axes with no offset, e.g. top 20 at
			// scale 1.5 lays out at 30.
			double left = overlay.left()*scale;
			double top = overlay.top()*scale;
			double w=overlay.width()*scale;
			double h=overlay.height()*scale;
		    overlayView.layout((int)left,(int)top, (int)(left+w),(int)(top+h));
		}
	}


	// real pixelSize when dispaly on screen
    public double getRealPixel(double pixel,float scale)
	{
		return pixel*scale;
	}
	
	public void setBackgroundColor()
	{
		String color= this.overlay.getBackgroundColor();
		if (color!=null && !color.isEmpty())
		{
			// Every '#' gets "ff" inserted after it, e.g. "#336699" becomes "#ff336699", a fully
			// opaque ARGB form; a null or empty value leaves the field null.
			this.backgroundColor = color.replace("#", "#ff");
		}
	}
	
	public void setBackgroundOpacity()
	{
		String opacityStr=this.overlay.getBackgroundOpacity();
		if(opacityStr!=null&& !opacityStr.isEmpty())
		{
			// Float.parseFloat throws on non-numeric text; a null or empty value leaves the
			// opacity at 0.
			this.backgroundOpacity=Float.parseFloat(opacityStr);
		}
	}
	
	public void setSuperOverly()
	{
		String overly=this.overlay.getSuperOverlay();
		if(overly!=null&& !overly.isEmpty())
		{
			// Null or empty values leave superOverly and superOverlyStateId as null.
			this.superOverly=overly;
		}

		String stateid=this.overlay.getSuperOverlayStateId();
		if(stateid!=null&& !stateid.isEmpty())
		{
			this.superOverlyStateId=stateid;
		}
	}
	
	private void setReverseAction()
	{
		if (this.overlay.getHasReversibleAction()!=null) 
		{
			// Any non-null value replaces the default true; text other than "true" in any letter
			// case turns it false.
			this.hasReversibleAction = Boolean.valueOf(this.overlay.getHasReversibleAction());
		}
	}
	
	String key() 
	{
		return this.overlay.key;
	}
	
	public boolean isValid() 
	{
		return true;
	}

	void setupContext() {}
	
	public String getSuperoverlay()
	{
		// Returns whatever the overlay holds, while superOverly keeps only non-empty values.
		String superoverlay=overlay.getSuperOverlay();
		return superoverlay;
	}
	
    public String getSuperoverlayStateId()
    {
    	String stateid=overlay.getSuperOverlayStateId();
    	// Null and empty both come back as an empty string, never null.
    	if(stateid==null|| stateid.isEmpty())
    		stateid="";
        return stateid;
    }
   
}
