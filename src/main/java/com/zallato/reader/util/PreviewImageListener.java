/*
 * Lets the user drag a window across an image larger than an ImageView, decoding only the visible
 * region with a BitmapRegionDecoder. init sets the limits and shows the first region, and should
 * run first, since until then both limits are 0. Each ACTION_MOVE in onTouch then shifts the
 * window, clamps it and decodes it again. The shared Rect is changed in place by both methods.
 */
package com.zallato.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PreviewImageListener implements View.OnTouchListener{
	private BitmapRegionDecoder mDecoder;
	int maxLeft =0;
	int maxRight = 0;
	int maxTop = 0;
	int maxBottom = 0 ;
	float downX = 0;
	float downY = 0;
	float currentX;
	float currentY;
	/**
	 * Window's left and top offset in image pixels, kept between 0 and maxRight or maxBottom.
	 */
	int totalX=0;
	int totalY=0;
	int scrollByX;
	int scrollByY;
	private Rect mRect;
	private ImageView previewImg;
	public PreviewImageListener(ImageView previewImg,Rect mRect,BitmapRegionDecoder mDecoder){
		this.previewImg =previewImg;
		this.mRect  =mRect;
		this.mDecoder = mDecoder;
	}
	/**
	 * Each limit is image size minus view size, so a 1000 px wide image in a 600 px view gives
	 * maxRight 400. An image smaller than the view gets limit 0 and a window cut to the image
	 * edge.
	 */
	public void init(int imagewiewWidth,int imageviewHeight){
		maxRight = mDecoder.getWidth()-imagewiewWidth;
		maxBottom = mDecoder.getHeight()-imageviewHeight;
		mRect.set(0, 0, previewImg.getWidth(), previewImg.getHeight());
		if (maxRight<0) {
			maxRight = 0;
			mRect.right = mDecoder.getWidth();
		}
		if(maxBottom<0){
			maxBottom = 0;
			mRect.bottom = mDecoder.getHeight();
		}
		Log.d("tag", "mDecoder.getWidth()="+mDecoder.getWidth()+"mDecoder.getHeight()="+mDecoder.getHeight());
		Log.d("tag in on windowfocuschanged!", "mRect ="+mRect);
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = mDecoder.decodeRegion(mRect, options);
		previewImg.setImageBitmap(bm);	
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:   
			 downX = event.getX();
			 downY = event.getY();
			 Log.d("tag", "onTouch downX=" +downX+"downY="+downY);
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX(); 
            currentY = event.getY();
		    Log.d("tag", "onTouch currentX=" +currentX+"currentY="+currentY);
		    // A finger moving right gives a negative step, so the window moves left and the image
		    // follows the finger.
		    scrollByX = (int) (downX - currentX);
		    scrollByY = (int) (downY - currentY);
		    // keep the visible region inside the decoded image bounds
		    if (currentX > downX) {
				if (totalX == maxLeft)
					scrollByX = 0;
				if (totalX > maxLeft)
					totalX += scrollByX;
				if (totalX < maxLeft) {
					scrollByX = maxLeft - (totalX - scrollByX);
					totalX = maxLeft;
				}
			}
			if (currentX < downX) {
				if (totalX == maxRight)
					scrollByX = 0;
				if (totalX < maxRight)
					totalX += scrollByX;
				if (totalX > maxRight) {
					// Undo the add and step only as far as the limit. Example: maxRight 400,
					// totalX 390 and step 30 reach 420, so scrollByX becomes 10 and totalX 400.
					scrollByX = maxRight - (totalX - scrollByX);
					totalX = maxRight;
				}
			}

			if (currentY > downY) {
				if (totalY == maxTop)
					scrollByY = 0;
				if (totalY > maxTop)
					totalY += scrollByY;
				if (totalY < maxTop) {
					scrollByY = maxTop - (totalY - scrollByY);
					totalY = maxTop;
				}
			}

			if (currentY < downY) {
				if (totalY == maxBottom)
					scrollByY = 0;
				if (totalY < maxBottom)
					totalY += scrollByY;
				if (totalY > maxBottom) {
					scrollByY = maxBottom - (totalY - scrollByY);
					totalY = maxBottom;
				}
			}

			// Width is image width minus maxRight, which equals the view width when the image is
			// wider than the view.
			mRect.set(totalX, totalY, totalX + mDecoder.getWidth()-maxRight, totalY + mDecoder.getHeight()- maxBottom);
			Log.d("tag", "mRect =" + mRect);
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bm = mDecoder.decodeRegion(mRect, options);
			previewImg.setImageBitmap(bm);
			// Re-anchoring measures the next move from here, so each step is incremental.
			downX = currentX;
			downY = currentY;
			break;
		}
		return true;

	}

}
