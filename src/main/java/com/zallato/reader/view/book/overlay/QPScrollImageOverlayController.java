/*
 * Shows one image that can be larger than the overlay, with an optional decoration image stacked
 * above it, and lets the user drag to pan within the image's bounds. createView first calls
 * initResources to read the offset, decoration and image size from the overlay model. It then
 * builds the views, scrolls to the starting offset and installs a touch listener that keeps the
 * scrolled position in totalX/totalY. viewWillDeactivate returns the image to the starting offset,
 * and viewWillDisappear recycles its bitmap.
 */
package com.zallato.reader.view.book.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallato.reader.model.book.core.QPItem;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.view.book.common.QPViewUtils;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPState;
import com.zallato.reader.view.book.share.QPStateInfo;
import com.zallato.reader.view.book.share.QPTransform;

@SuppressLint({ "UseValueOf", "HandlerLeak" })
public class QPScrollImageOverlayController extends QPOverlayController{
	private String PropertyOffset 							= "offset";
	private String PropertyDecorationImage 					= "decorationImage";
	private String PropertyWidth 							= "width";
	private String PropertyHeight 							= "height";
	
	QPContainer container; 
	private QPImageViewContainer scrollImage;

	private QPImageInfo info;
	private String decorationImage;
	// Current scroll position in scaled pixels. The touch listener updates it, and it is reset to
	// the scaled offset on creation and deactivation.
	private int totalX;
	private int totalY;
	private int totalPages;
	// These sizes and offsets are in model units and are multiplied by overlayRootView.scale
	// wherever pixels are needed.
	private double scrollImageWidth = 0.0;
	private double scrollImageHeight = 0.0;
	private double decorationImageWidth = 0.0;
	private double decorationImageHeight = 0.0;
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	
	public QPScrollImageOverlayController(QPOverlayContext aContext, Context activityContext) 
	{
		super(aContext,activityContext);
	}
	
	public void initResources()
	{
		// The offset array holds x as its first item and y as its second, each parsed from a
		// string as a float.
		if(context.overlay.getArrayWithName(PropertyOffset) != null)
		{
			QPItem item = (QPItem)context.overlay.getArrayWithName(PropertyOffset).get(0);
			this.offsetX =  Float.parseFloat(item.getString());
			item = (QPItem)context.overlay.getArrayWithName(PropertyOffset).get(1);
			this.offsetY =  Float.parseFloat(item.getString());
		}
		
		if(context.overlay.getReferenceWithName(PropertyDecorationImage) != null)
		{
			this.decorationImage = context.overlay.getReferenceWithName(PropertyDecorationImage).context.getResourceName();
			this.decorationImageWidth = context.overlay.getReferenceWithName(PropertyDecorationImage).getDoubleWithName(PropertyWidth);
			this.decorationImageHeight = context.overlay.getReferenceWithName(PropertyDecorationImage).getDoubleWithName(PropertyHeight);
		}
		
		// Each state with a "content" property overwrites info and the image size, so the last
		// such state supplies the image. If no state has one, info stays null.
		this.totalPages = context.states.size();
		for (int i = 0; i < this.totalPages; i++)
		{
			QPState state = context.states.get(i);
			QPProperty scrollProperty = (QPProperty)state.item.dictionary.objectByKey("content");
			if(scrollProperty != null)
			{
				this.info = new QPImageInfo();
				String mURL = scrollProperty.item.getReference().context.getResourceName();
				this.scrollImageWidth = scrollProperty.item.getReference().getDoubleWithName(PropertyWidth);
				this.scrollImageHeight = scrollProperty.item.getReference().getDoubleWithName(PropertyHeight);
				this.info.imageURL = mURL;
				this.info.imageWidth = (float) this.scrollImageWidth;
				this.info.imageHeight = (float)this.scrollImageHeight;
			}
		}
	}
	
	@Override
	public View createView() 
	{
		initResources();
		
		container = new QPContainer(mContext);
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		scrollImage = new QPImageViewContainer(mContext,this, info);
		container.addView(scrollImage);
		
		if(this.decorationImage != null)
		{
			Bitmap bitmap = QPViewUtils.loadBitmap(decorationImage);
			if(bitmap != null)
			{
				ImageView decorationImageView = new ImageView(mContext);
				decorationImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				decorationImageView.setImageBitmap(bitmap);
				decorationImageView.invalidate();
				container.addView(decorationImageView);
			}
		}
		
		if(this.offsetX != 0 || this.offsetY != 0)
		{
			// For example, an offset of 40 at scale 1.5 scrolls to 60 px.
			scrollImage.scrollTo((int)(this.offsetX * overlayRootView.scale), (int)(this.offsetY * overlayRootView.scale));
		}
		// Starting totalX/totalY at the same scroll position lets the listener's clamps measure
		// from the real starting point.
		this.totalX = (int) (this.offsetX * overlayRootView.scale);
		this.totalY = (int) (this.offsetY * overlayRootView.scale);
		
		// The scroll limit is how far the scaled image extends beyond the overlay. An image 800
		// wide in a 500-wide overlay at scale 2 allows 600 px. A smaller image gives a negative
		// value, which is clamped to 0 so that axis cannot pan.
		final int mMaxX = (int)((this.scrollImageWidth - context.overlay.width()) * overlayRootView.scale);
		final int mMaxY = (int)((this.scrollImageHeight - context.overlay.height()) * overlayRootView.scale);
		final int maxRight  = mMaxX <=0 ? 0 : mMaxX;
		final int maxBottom = mMaxY <=0 ? 0 : mMaxY;
		
		scrollImage.updateScrollImageBitmap(this.offsetX * overlayRootView.scale,this.offsetY * overlayRootView.scale);
		
		scrollImage.setOnTouchListener(new View.OnTouchListener(){
			
			float downX;
			float downY;
			int scrollByX;
			int scrollByY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only DOWN and MOVE are handled. Returning true consumes every event, including
				// ACTION_UP.
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						downY = event.getY();
						
						break;
					case MotionEvent.ACTION_MOVE:
						float moveX = event.getX();
						float moveY = event.getY();
						
						// The delta is the opposite of the finger's motion, so dragging right
						// gives a negative delta that scrolls toward 0.
						scrollByX = (int) (downX - moveX);
						scrollByY = (int) (downY - moveY);
						
						// keep the scrolled position within [0, maxRight] x [0, maxBottom]
						if(moveX > downX)
						{
							// At the edge the delta is dropped so the image stays put.
							if(totalX == 0) scrollByX = 0;
							if(totalX > 0) totalX +=  scrollByX;
							if(totalX < 0)
							{
								// The delta is cut to the distance left to 0. With totalX 10 and a
								// delta of -30, totalX becomes -20, so scrollByX becomes 0 - (-20
								// + 30) = -10 and totalX becomes 0.
								scrollByX = 0 - (totalX - scrollByX);
								totalX = 0;
							}
						}
						if(moveX < downX)
						{
							if(totalX == maxRight) scrollByX = 0;
							if(totalX < maxRight) totalX +=  scrollByX;
							if(totalX > maxRight) 
							{
								// With maxRight 100, totalX 90 and a delta of 25, totalX becomes
								// 115, so scrollByX becomes 100 - 90 = 10.
								scrollByX = maxRight - (totalX - scrollByX);
								totalX = maxRight;
							}
						}
						if(moveY > downY)
						{
							if(totalY == 0) scrollByY = 0;
							if(totalY > 0) totalY +=  scrollByY;
							if(totalY < 0)
							{
								scrollByY = 0 - (totalY - scrollByY);
								totalY = 0;
							}
						}
						if(moveY < downY)
						{
							if(totalY == maxBottom) scrollByY = 0;
							if(totalY < maxBottom) totalY +=  scrollByY;
							if(totalY > maxBottom) 
							{
								scrollByY = maxBottom - (totalY - scrollByY);
								totalY = maxBottom;
							}
						}
						
						// The view moves by the clamped delta. The bitmap update then gets the new
						// absolute position.
						scrollImage.scrollBy(scrollByX, scrollByY);
						scrollImage.updateScrollImageBitmap(totalX, totalY);
						
						// Resetting the reference point makes each MOVE delta relative to the
						// previous event, not to the first touch.
						downX = moveX;
						downY = moveY;
						break;
				}
				return true;
			}
			
		});
		
		// A missing or empty color leaves the container transparent. Otherwise parseColor (which
		// throws IllegalArgumentException on unknown text) sets the color, and the opacity is
		// scaled to alpha, e.g. 0.5 gives 127.
		if (context.backgroundColor == null || context.backgroundColor.isEmpty())
	    {
	        container.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	    }
	    else
	    {
	        int c = android.graphics.Color.parseColor(context.backgroundColor);
	        container.setBackgroundColor(c);
	        container.getBackground().setAlpha((int)(context.backgroundOpacity *255));
	    }
	
		return container;
	}
	
	@Override
	public void viewWillDeactivate() 
	{
		// Puts the position, the view and the bitmap back to the scaled starting offset, so the
		// next activation starts there.
		this.totalX = (int) (this.offsetX * overlayRootView.scale);
		this.totalY = (int) (this.offsetY * overlayRootView.scale);
		scrollImage.scrollTo((int)(this.offsetX * overlayRootView.scale), (int)(this.offsetY * overlayRootView.scale));
		scrollImage.updateScrollImageBitmap(this.offsetX * overlayRootView.scale,this.offsetY * overlayRootView.scale);
	}
	
	@Override
	public View stateInstantiation(Integer aState)
    {
        // The same image view is returned for every state, whatever aState is.
        return scrollImage;
    }

    @Override
    public QPStateInfo instantiateState(int targetState)
    {
    	QPImageViewContainer iv = (QPImageViewContainer)stateInstantiation(targetState);
        if(iv == null)
        {
            return null;
        }

        // The start transform copies the image view's current sub-scale and sub-offset.
        QPTransform start = QPTransform.instantiateWithScale(iv.getSubScale().x, iv.getSubScale().y,
        											iv.getSubOffset().x, iv.getSubOffset().y);

        return QPStateInfo.stateInfoWithView(iv, start);
    }
    
    // Lays out the scroll image at its full scaled size from the top-left corner, so it can be
    // larger than the container. Every other child fills the container.
    class QPContainer extends ViewGroup
    {
		public QPContainer(Context context) 
		{
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int count = getChildCount();
			for (int i = 0; i < count; i++) 
			{
				View child = getChildAt(i);
				// Each child is measured with the container's own specs.
				child.measure(widthMeasureSpec, heightMeasureSpec);
			}
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) 
		{
			int width = right - left;
			int height = bottom - top;
			int count = getChildCount();
			for (int i = 0; i < count; i++) 
			{
				View child = getChildAt(i);
				if(child instanceof QPImageViewContainer)
				{
					child.layout(0, 0, (int)(scrollImageWidth * overlayRootView.scale),(int)(scrollImageHeight * overlayRootView.scale));
				}else
				{
					child.layout(0, 0, width, height);
				}
			}
		}
    }
    
    @Override
    public void viewWillDisappear(){
    	// The null check covers the case where createView never ran.
    	if(scrollImage != null)scrollImage.recycleBitmap();
    	super.viewWillDisappear();
    }

}
