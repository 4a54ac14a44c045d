/*
 * Stacks a FunctionBarBgView as child 0 under an inflated bar layout as child 1. For BAR_VIEW,
 * isLargeScreen and PAD geometry follow when the inflated layout lacks hl_button_colors;
 * COLORS_BAR_VIEW always uses phone geometry. isLargeScreen must be set before setLeftValue,
 * because it picks the divisor for mScale. The left offset is passed to the background as its
 * pointer offset, and mScale drives the insets in onLayout.
 */
package com.zallato.reader.view.book.highlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallato.reader.R;
import com.zallato.reader.view.book.QPPDFPageView;

public class FunctionBarGroup extends ViewGroup {

	public static final int BAR_VIEW = 0;
	public static final int COLORS_BAR_VIEW = 1;
	private LayoutInflater inflater;
	private RelativeLayout barView;
	public int left = 0;
	public boolean isLargeScreen = false;

	private FunctionBarBgView bgView;

    private float mScale;
	
	// create function bar
	public FunctionBarGroup(Context context, int tag, float[] tochEndPoint) {
		super(context);

		removeAllViews();

		if (tag == BAR_VIEW) {

			inflater = LayoutInflater.from(context);
			barView = (RelativeLayout) inflater.inflate(
					R.layout.pop_window_functionbar, null);
				
			// Which layout variant was inflated is inferred only from whether this button exists
			// in it.
			if(barView.findViewById(R.id.hl_button_colors)==null)
			{	
			    isLargeScreen = true;
			    setLeftValue(tochEndPoint);
				bgView = new FunctionBarBgView(context, tochEndPoint, left,
						FunctionBarBgView.PAD);
			}
			else
			{
			    isLargeScreen = false;
			    setLeftValue(tochEndPoint);
				bgView = new FunctionBarBgView(context, tochEndPoint, left,
						FunctionBarBgView.PHONE);
			}
			
			addView(bgView, 0);
			addView(barView, 1);

		} else if (tag == COLORS_BAR_VIEW) {

		    isLargeScreen = false;
             setLeftValue(tochEndPoint);

			bgView = new FunctionBarBgView(context, tochEndPoint, left,
					FunctionBarBgView.PHONE);

			inflater = LayoutInflater.from(context);
			barView = (RelativeLayout) inflater.inflate(
					R.layout.pop_window_colors, null);

			addView(bgView, 0);
			addView(barView, 1);
		}

	}

	
    /**
     * Sets mScale to hlFunctionBarWidth / oringalWidth and derives left from the touch x. Example,
     * phone, width 458: mScale = 2 and the threshold is (229−50)·2 = 358. On a 1080-wide device, x
     * in 358..722 gives (229−80)·2 = 298. x = 100 gives 100. x = 900 gives |458 − 180| = 278.
     */
    private void setLeftValue(float[] tochEndPoint)
    {
        mScale = 0;
        
        int oringalWidth = 0;
        if (isLargeScreen) {
            oringalWidth = 391;
        } else {
            oringalWidth = 229;
        }
 
        mScale = QPPDFPageView.hlFunctionBarWidth / oringalWidth;
        
        if (tochEndPoint[0] >= (oringalWidth - 50) * mScale
                && tochEndPoint[0] <= (QPPDFPageView.deviceWidth - (oringalWidth - 50) * mScale)) {
            left = (int) ((oringalWidth - 80) * mScale);
        } else if (tochEndPoint[0] < (oringalWidth - 50) * mScale) {
            left = (int) (tochEndPoint[0]);
        } else if (tochEndPoint[0] > (QPPDFPageView.deviceWidth - (oringalWidth - 50) * mScale)) {
            left = (int) Math.abs(oringalWidth * mScale - (QPPDFPageView.deviceWidth - tochEndPoint[0]));
        }
    }
    
	/**
	 * Child 0 fills the box, inset by 5·mScale on each side. Child 1 takes the top half. When the
	 * pointer is above the bar (isBottom false), it is pushed down by 15·mScale to clear the
	 * pointer. The pad and phone branches are identical.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			
			if (i == 0) {
				child.measure(r - l, b - t);
				child.layout((int)(mScale * 5), 0, (int) (r - l - mScale *5),
						b - t);
			} else {

				child.measure(r - l, b - t);
				
				if (isLargeScreen) { // pad

					if (bgView.isBottom) {
						child.layout(0, 0, r - l, (b - t) / 2);
					} else {
						child.layout(0, (int)(mScale*15), r - l, (int) ((b - t) / 2 + mScale*15));
					}

				} else { // phone

					if (bgView.isBottom) {
						child.layout(0, 0, r - l, (b - t) / 2);
					} else {
						child.layout(0, (int)(mScale*15), r - l, (int) ((b - t) / 2 + mScale*15));
					}

				}

			}
		}
	}

}
