/*
 * Reads a slide-show overlay's "transition" dictionary into three public fields: whether a slider
 * is displayed, an animation type, and a speed in milliseconds. The constructor fills them once
 * through setupTransition. positionByName turns an animation name into an index into the enum.
 */
package com.zallato.reader.view.book.overlay;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.model.book.core.QPPropertyDictionary;
import com.zallato.reader.view.book.share.QPOverlayContext;

import java.util.Arrays;
import java.util.List;

public class QPScrollImageOverlayContext extends QPOverlayContext
{
    public static enum SlideShowAnimationType {
        ANIMATION_PUSH,
        ANIMATION_FLIP,
        ANIMATION_FADE
    }

    static final String PropertySliderDisplayed = "sliderDisplayed";
    static final String PropertyAnimation = "animation";
    static final String PropertySpeed = "speed";

    /**
     * The order of these names matches the enum's declaration order, so an index from
     * positionByName selects the matching constant, e.g. "flip" gives 1, which is ANIMATION_FLIP.
     */
    static String [] animationTypes = {"push", "flip" ,"fade"};
    /**
     * Built on the first positionByName call and then shared by every instance.
     */
    static List<String> PositionAnimationTypes = null;

    public boolean sliderDisplayed;
    public SlideShowAnimationType animationType;
    public long speed;

    public QPScrollImageOverlayContext(QPOverlay overlay)
    {
        super(overlay);

        // Any key missing from the dictionary leaves its field at the Java default: false, null or
        // 0.
        setupTransition();
    }

    @Override
    public int positionByName(String aName)
    {
        if (PositionAnimationTypes == null)
        {
            PositionAnimationTypes = Arrays.asList(animationTypes);
        }

        // Gives -1 for a name that is not in the list, including null.
        return PositionAnimationTypes.indexOf(aName);
    }

    private void setupTransition()
    {
        QPPropertyDictionary d = this.overlay.getDictionaryWithName("transition");
        if (d != null)
        {
            QPProperty tName = (QPProperty)d.objectByKey(PropertySliderDisplayed);
            // Boolean.valueOf yields true only for "true" in any letter case; any other text gives
            // false.
            if(tName != null && tName.item.getString() != null)
                this.sliderDisplayed = Boolean.valueOf(tName.item.getString());

            tName = (QPProperty)d.objectByKey(PropertyAnimation);
            // an unknown name leaves the type null, as an absent one does
            if(tName != null && tName.item.getString() != null && this.positionByName(tName.item.getString()) >= 0)
                this.animationType = SlideShowAnimationType.values()[this.positionByName(tName.item.getString())];

            tName = (QPProperty)d.objectByKey(PropertySpeed);
            // The value is seconds as a float, scaled to whole milliseconds: "1.5" gives 1500, and
            // longValue truncates, so "0.0004" gives 0. Text that is not a number makes parseFloat
            // throw NumberFormatException.
            if(tName != null && tName.item.getString() != null)
                this.speed = new Float(Float.parseFloat(tName.item.getString()) * 1000.f).longValue();
        }
    }
}
