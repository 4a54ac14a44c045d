/*
 * Reads the slide-show transition settings from an overlay's "transition" dictionary when the
 * context is built. The constructor calls setupTransition once, which fills sliderDisplayed,
 * animationType and speed. A key that is missing or has no string leaves its field at the Java
 * default. positionByName maps an animation name to its place in animationTypes, and that place
 * picks the enum value.
 */
package com.zallato.reader.view.book.overlay;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.model.book.core.QPPropertyDictionary;
import com.zallato.reader.view.book.share.QPOverlayContext;

import java.util.Arrays;
import java.util.List;

public class QPSlideShowOverlayContext extends QPOverlayContext {
	static final String PropertySliderDisplayed = "sliderDisplayed";
	static final String PropertyAnimation = "animation";
	static final String PropertySpeed = "speed";

	/**
	 * Order must follow SlideShowAnimationType, since a name's index here is used as the enum
	 * ordinal: "fade" gives 2, ANIMATION_FADE.
	 */
	static String[] animationTypes = {"push","flip","fade"};
	static List<String> PositionAnimationTypes = null;
	public enum SlideShowAnimationType {
		 ANIMATION_PUSH, ANIMATION_FLIP, ANIMATION_FADE
	}

	
	public boolean sliderDisplayed;
	public SlideShowAnimationType animationType;
	public long speed;
	

	public QPSlideShowOverlayContext(QPOverlay overlay) {
		super(overlay);
		this.setupTransition();
	}
	
	@Override
	public int positionByName(String name) {
		if (PositionAnimationTypes == null) {
			// Built on first use and shared by all instances.
			PositionAnimationTypes = Arrays.asList(animationTypes);
		}
		int position = PositionAnimationTypes.indexOf(name);
		return position;
	}
	
	private void setupTransition() {
		QPPropertyDictionary transition = this.overlay.getDictionaryWithName("transition");
		if (transition != null) {
			QPProperty slideDisplayedProperty = (QPProperty) transition.objectByKey(PropertySliderDisplayed);
			if (slideDisplayedProperty != null && slideDisplayedProperty.item.getString() != null) {
				// Boolean.valueOf gives true only for "true" in any letter case; any other text
				// gives false.
				this.sliderDisplayed = Boolean.valueOf(slideDisplayedProperty.item.getString());
			}
			
			QPProperty animationProperty = (QPProperty) transition.objectByKey(PropertyAnimation);
			if (animationProperty != null && animationProperty.item.getString() != null) {
				int p = this.positionByName(animationProperty.item.getString());
				// An unknown animation name gives p = -1 and leaves the type null, as an absent one
				// does.
				if (p >= 0) {
					this.animationType = SlideShowAnimationType.values()[p];
				}
			}
			
			QPProperty speedProperty = (QPProperty) transition.objectByKey(PropertySpeed);
			if (speedProperty != null && speedProperty.item.getString() != null) {
				// Speed is given in seconds and stored in milliseconds: "1.5" gives 1500.
				this.speed = new Float(Float.parseFloat(speedProperty.item.getString())*1000).longValue();
			}	
		}	
	}

}
