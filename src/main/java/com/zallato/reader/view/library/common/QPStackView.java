/*
 * A page stack built on ViewFlipper: pushView appends a child and flips to it, and popView removes
 * the top child but never the last one remaining. The four push animations are loaded once in the
 * constructor, and each flip method installs a pair just before flipping. Forward flips bring the
 * new page in from the right, backward flips from the left, and the WithoutAnimation variants
 * clear both animations first.
 */
package com.zallato.reader.view.library.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.zallato.reader.R;

public class QPStackView extends ViewFlipper {
	
	private Animation mLeftInAnimation;
	private Animation mLeftOutAnimation;
	private Animation mRightInAnimation;
	private Animation mRightOutAnimation;
	
	public QPStackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLeftInAnimation = AnimationUtils.loadAnimation(context, R.anim.page_push_left_in);
		mLeftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.page_push_left_out);
		mRightInAnimation = AnimationUtils.loadAnimation(context, R.anim.page_push_right_in);
		mRightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.page_push_right_out);
	}
	
	/**
	 * Removes the child added last. When only one child is left, nothing is removed, so the root
	 * page stays.
	 */
	public void popView() {
	    int count = getChildCount();
	    if (count != 1) {
	        removeViewAt(count - 1);
	    }
	    System.gc();
	}
	
	/**
	 * When not animated, super.showNext() bypasses the override, so the push animations are not
	 * assigned here and the flipper uses whatever pair was last set.
	 */
	public void pushView(View view, boolean animated)
	{  
	    addView(view);
	    if(animated)
	    {
	        showNext();
	    }
	    else
	    {
	        super.showNext();  
	    }
	}
	
	@Override
	public void showNext() {
		setInAnimation(mRightInAnimation);
		setOutAnimation(mLeftOutAnimation);
		super.showNext();
	}

	@Override
	public void showPrevious() {
		setInAnimation(mLeftInAnimation);
		setOutAnimation(mRightOutAnimation);
		super.showPrevious();
	}
	
	public void showNextWithoutAnimation() {
		// Both animations are cleared, so a later super.showNext() from pushView also runs without
		// animation.
		setInAnimation(null);
		setOutAnimation(null);
		super.showNext();
	}
	
	public void showPreviousWithoutAnimation() {
		setInAnimation(null);
		setOutAnimation(null);
		super.showPrevious();
	}

}
