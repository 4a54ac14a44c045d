/*
 * Sets up a pager of slide images for circular paging by wrapping the real images with one copy at
 * each end. For images A, B and C the page list becomes C, A, B, C, A, so position 1 shows A, and
 * getChildeAtIndex maps real index i to position i + 1. The adapter loads a page's bitmap when the
 * pager builds that page and recycles it when the pager removes it.
 */
package com.zallato.reader.view.book.common;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zallato.reader.view.book.overlay.QPImageInfo;
import com.zallato.reader.view.book.overlay.QPImageViewContainer;
import com.zallato.reader.view.book.overlay.QPSlideShowOverlayController;

import java.util.ArrayList;

public class QPSlideCirclePushView extends QPSlidePushView {
    public int length;

    public QPSlideCirclePushView(Context context, QPSlideShowOverlayController overlayController) {
        super(context, overlayController);
        this.context = context;
        this.controller = overlayController;
    }

    @Override
    public void setupPushView(ArrayList<QPImageInfo> imageInfos, Handler messageHandler)
    {
        this.childCount = imageInfos.size();
        // With no images the method returns before any adapter is set.
        if (this.childCount<1)
            return;
        this.images = imageInfos;
        imageViewList = new ArrayList<>();
        for (int i=0; i<this.childCount; i++)
        {
            QPImageViewContainer image =  new QPImageViewContainer(this.context,  this.controller, this.images.get(i),false);
            imageViewList.add(image);
        }

        // wrap-around copies: last image in front, first image at the end
        QPImageViewContainer firstImage = new QPImageViewContainer(this.context,this.controller,this.images.get(childCount-1),false);
        QPImageViewContainer lastImage  = new QPImageViewContainer(this.context,this.controller,this.images.get(0),false);

        // Inserting at 0 shifts the real images to positions 1..childCount, so childCount + 1 is
        // the new end.
        imageViewList.add(0,firstImage);
        imageViewList.add((childCount+1),lastImage);


        length = imageViewList.size();
        setAdapter(new QPSlideCirclePushAdapter());
        // Circular mode starts on position 1, the first real image; otherwise the pager stays on
        // position 0, the copy of the last image.
        if(controller.context.circularEnabled) {
            setCurrentItem(1, false);
        }

        if (controller.context.fullScreenEnable) {
            this.scaleGesture = new ScaleGestureDetector(context, new QPScaleGestureDetector(messageHandler));
        }
    }

    @Override
    public QPImageViewContainer getChildeAtIndex(int index)
    {
        return  imageViewList.get(index + 1);
    }


    class QPSlideCirclePushAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return  length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object){
            // The bitmap is recycled before the view leaves the pager; instantiateItem loads it
            // again if the page comes back.
            imageViewList.get(position).recycleBitmap();
            ((ViewPager) container).removeView(imageViewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position){
            try {
                QPImageViewContainer imageView = imageViewList.get(position);
                ((ViewPager)container).addView(imageView);
                imageView.setupBitmap();
                // The full-screen flag is read each time a page is built, so rebuilt pages follow
                // the current screen mode.
                if(isFullScreen){
                    imageView.changeImageToFullScreen();
                }else{
                    imageView.changeImageToNormalScreen();
                }
            }catch(Exception e){

            }
            // The view is returned even when setup threw, so isViewFromObject still matches it.
            return imageViewList.get(position);
        }
    }
}
