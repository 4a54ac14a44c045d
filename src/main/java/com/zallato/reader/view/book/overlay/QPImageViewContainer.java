/*
 * Hosts one QPImageView as child zero and forwards scroll, bitmap, full-screen, normal and
 * super-overlay scale changes to it. Other children carry a QPOverlayController as their tag.
 * onMeasure sizes each tagged child from its overlay's width and height, converted by getRealPixel
 * with the image view's current x and y scale, so these sub-overlays follow the image's zoom.
 * onLayout stretches the image view over the whole container and lets each tagged child's context
 * place it. stateIndex is only stored here, for callers.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.reader.view.book.share.QPOverlayController;

public class QPImageViewContainer extends ViewGroup{

	private QPImageView imageView;

	/**
	 * Starts at -1 and changes only through setStateIndex.
	 */
	private int stateIndex = -1;
	
	public QPImageViewContainer(Context context,QPOverlayController controller,QPImageInfo imageInfo)
	{
		super(context);
		imageView = new QPImageView(context,controller,imageInfo);
		this.addView(imageView);
	}
	
	public QPImageViewContainer(Context context,QPOverlayController controller,QPImageInfo imageInfo,boolean isFitXY)
	{
		super(context);
		imageView = new QPImageView(context,controller,imageInfo,isFitXY);
		this.addView(imageView);
	}
	
	public void updateScrollImageBitmap(float toX,float toY)
	{
		// The image view is fetched as child zero; the constructors add it before anything else,
		// so this is the same view as the field.
		QPImageView imageView =  (QPImageView)this.getChildAt(0);
		imageView.drawScrollBitmap(toX,toY);
	}
	
	public void setupBitmap()
	{
		QPImageView imageView =  (QPImageView)this.getChildAt(0);
		imageView.setImageBitmap();
	}
	
	public void updateBitmap(QPImageInfo info)
	{
		QPImageView imageView =  (QPImageView)this.getChildAt(0);
		imageView.updateImageInfo(info);
	}
	
	public void changeImageToFullScreen()
	{
		this.imageView.changeImageToFullScreen();
	}
	
	public void changeImageToNormalScreen()
	{
		this.imageView.changeImageToNormal();
	}
	
	public void changeImageBySuperOverlay(PointF superOverlayScale)
	{
		this.imageView.changeImageBySuperOverlayChanged(superOverlayScale);
	}
	
	public PointF getSubOffset()
	{
		return this.imageView.getOffset();
	}
	
	public PointF getSubScale()
	{
		return this.imageView.getScale();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass records the container's own size first. Then every child tagged with a
		// controller gets EXACTLY specs, for example an overlay width run through getRealPixel
		// with the image view's x scale.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		for(int i = 0; i < this.getChildCount();i++)
		{
			View child = this.getChildAt(i);
			QPOverlayController  controller = (QPOverlayController)child.getTag();
			if(controller != null)
			{
				child.measure(MeasureSpec.makeMeasureSpec((int) controller.context.getRealPixel(controller.context.overlay.width(), this.imageView.getScale().x), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int)controller.context.getRealPixel(controller.context.overlay.height(), this.imageView.getScale().y), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int parentWidth = r - l;
		int parentHeight = b-t;
		for(int i = 0; i < this.getChildCount();i++)
		{
			View child = this.getChildAt(i);
			
		    // The image view always fills the container from its origin. For example, bounds l=10,
		    // r=310, t=20, b=220 lay it out at 0,0 with size 300 by 200.
		    if(child instanceof QPImageView)
		    {
		    	child.layout(0,0, parentWidth , parentHeight);
		    }
		    else
		    {
		    	QPOverlayController  controller = (QPOverlayController)child.getTag();
				if(controller != null)
				{
					// Non-image children are positioned using the root view's scale, while their
					// size in onMeasure came from the image view's scale.
					controller.context.setPosition(child, controller.overlayRootView.scale);
				}
		    }
			
		}
	}

	public int getStateIndex() {
		return stateIndex;
	}

	public void setStateIndex(int stateIndex) {
		this.stateIndex = stateIndex;
	}
	
	public void recycleBitmap()
	{
		// Recycles the background bitmap only when it exists and is not already recycled, then
		// asks the image view to drop its reference.
		if(imageView.getBackgroundBitmap() != null  && !imageView.getBackgroundBitmap().isRecycled())
		{
			imageView.getBackgroundBitmap().recycle();
			imageView.setBackgroundBitmapToNull();
		}
	}
}
