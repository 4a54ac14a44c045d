/*
 * Draws one overlay image in one of two modes. In the fitted mode the whole bitmap is mapped by a
 * matrix into the overlay's scaled size or the full window, either keeping its aspect ratio and
 * centred, or stretched when fitXY is set. In the scroll mode a BitmapRegionDecoder decodes only
 * the part under the current scroll position. The pixel size comes from the file header, and
 * windowScale comes from the overlay root view. Each layout pass rebuilds matrix, offsets and
 * sub-scales, which getOffset and getScale expose.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import com.zallato.reader.util.QPConstants;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.common.QPViewUtils;
import com.zallato.reader.view.book.share.QPOverlayController;

import java.io.IOException;
import java.io.InputStream;

/**
 * 表示当前真正绘制 Image 的 View
 */

public class QPImageView extends View {
    public QPImageInfo imageInfo;

    /**
     * 将要装载的 Bitmap 对象
     */
    private Bitmap background;
    /**
     * 表示当前原始 View 的原始宽度
     */
    public float orgViewWidth;
    /**
     * 表示当前原始 View 的原始高度
     */
    public float orgViewHeight;
    /**
     * content 图片的真实宽度
     */
    public float pixelBitmapWidth;
    /**
     * content 图片的真实高度
     */
    public float pixelBitmapHeight;

    private Paint paint = new Paint();

    private boolean isFitXY;
    // ================== normal -> full screen ==================
    public boolean isImageFullScreen;

    /**
     * Factor from overlay units to screen pixels; for example, an overlay 200 wide with
     * windowScale 2 is 400 pixels wide.
     */
    public float windowScale;
    /**
     * Maps bitmap pixels onto the view; fitImage, changeImageBySuperOverlayChanged and
     * drawScrollBitmap each rebuild it.
     */
    private Matrix matrix;
    private float offsetX;
    private float offsetY;
    /**
     * View size divided by the image's point size; getScale returns these values.
     */
    private float subScaleX;
    private float subScaleY;
    /**
     * Image size in overlay units after fitting it into the overlay with its aspect ratio kept.
     */
    private float pointBitmapWidth;
    private float pointBitmapHeight;

    // ==================== Scroll  ==================== //
    private BitmapRegionDecoder mDecoder;
    private Rect mRect;
    /**
     * Screen pixels per bitmap pixel in scroll mode.
     */
    private float scrollScaleX;
    private float scrollScaleY;

    /*
     * Bitmap 的像素大小与 Content 所给出的大小可能不同
     */
    public QPImageView(Context context,
                       QPOverlayController controller, QPImageInfo imageInfo, boolean fitXY) {
        super(context);
        this.paint.setAntiAlias(true);

        this.isFitXY = fitXY;
        this.orgViewWidth = (float) controller.context.overlay.width();
        this.orgViewHeight = (float) controller.context.overlay.height();

        this.windowScale = controller.overlayRootView.scale;
        this.imageInfo = imageInfo;

        /* 求出原始 View 宽度与图片宽度之比 */
        float orgViewImageWidthScale = orgViewWidth / imageInfo.imageWidth;
        /* 求出原始 View 高度与图片高度之比 */
        float orgViewImageHeightScale = orgViewHeight / imageInfo.imageHeight;
        /* 取最小值保证有显示图片区域 */
        float scale = Math.min(orgViewImageWidthScale, orgViewImageHeightScale);

        /* 图片 Point 的绝对大小，测量尺度保持 View 的原始尺度 */
        pointBitmapWidth = imageInfo.imageWidth * scale;
        // For example, a 200x100 overlay and a 245x85 image give ratios 0.816 and 1.176; the
        // smaller, 0.816, makes the point size about 200x69.4.
        pointBitmapHeight = imageInfo.imageHeight * scale;

        // The pixel size must be known before fitImage computes the draw matrix.
        this.getBitmapPixelSize(imageInfo);
        this.fitImage(false);
    }

    public QPImageView(Context context, QPOverlayController controller,
                       QPImageInfo imageInfo) {
        super(context);

        this.paint.setAntiAlias(true);
        this.isFitXY = true;
        this.orgViewWidth = (float) controller.context.overlay.width();
        this.orgViewHeight = (float) controller.context.overlay.height();
        this.windowScale = controller.overlayRootView.scale;
        this.offsetY = 0;
        this.offsetX = 0;
        this.imageInfo = imageInfo;

        this.getBitmapPixelSize(imageInfo);

        // For example, imageWidth 245, windowScale 2 and a bitmap 490 pixels wide give 1, so one
        // bitmap pixel covers one screen pixel.
        this.scrollScaleX = this.imageInfo.imageWidth * this.windowScale
                / this.pixelBitmapWidth;
        this.scrollScaleY = this.imageInfo.imageHeight * this.windowScale
                / this.pixelBitmapHeight;

        InputStream inputStream = null;
        if (this.imageInfo != null) {
            inputStream = QPViewUtils.loadBitmapInputStream(this.imageInfo.imageURL);
        }

        // In scroll mode the image keeps its own size times windowScale, so the sub-scale is
        // windowScale itself.
        this.subScaleX = this.subScaleY = this.windowScale;

        try {
            // If the stream cannot be read the decoder stays null and drawScrollBitmap draws nothing.
            this.mDecoder = BitmapRegionDecoder.newInstance(inputStream, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.mRect = new Rect();

        this.invalidate();
    }

    private void getBitmapPixelSize(QPImageInfo imageInfo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // inJustDecodeBounds reads only the header and allocates no pixels; if the file cannot be
        // decoded, outWidth and outHeight are -1.
        BitmapFactory.decodeFile(
                QPConstants.getResourcePath() + imageInfo.imageURL, options);

        pixelBitmapHeight = options.outHeight;
        pixelBitmapWidth = options.outWidth;
    }

    public void drawScrollBitmap(float scrollX, float scrollY) {
        // The scroll offset in screen pixels is turned into overlay units, and the window covers
        // one overlay's size, clipped to the image edges.
        float top = scrollY / windowScale;
        float left = scrollX / windowScale;

        float right = left + orgViewWidth;
        float bottom = top + orgViewHeight;

        if (right > imageInfo.imageWidth) {
            right = imageInfo.imageWidth;
        }

        if (bottom > imageInfo.imageHeight) {
            bottom = imageInfo.imageHeight;
        }
        matrix = new Matrix();

        matrix.setScale(scrollScaleX, scrollScaleY);

        // The region is drawn at the same scroll offset, in the view's coordinates.
        matrix.postTranslate(scrollX, scrollY);

        // Converts the window into bitmap pixels. With windowScale 2, scrollScaleX 1 and scrollX
        // 100: left is 50, so the rect's left is 100. Right is 250, clipped to 245, so the rect's
        // right is 490.
        mRect.set((int) (left / scrollScaleX * windowScale),
                (int) (top / scrollScaleY * windowScale), (int) (right
                / scrollScaleX * windowScale), (int) (bottom
                / scrollScaleY * windowScale));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without a decoder, background becomes null and onDraw paints white.
        background = mDecoder == null ? null : mDecoder.decodeRegion(mRect, options);

        this.invalidate();
    }

    public void setImageBitmap() {
        if (imageInfo != null) {
            background = QPViewUtils.loadResizedBitmap(imageInfo.imageURL, this);
        }

    }

    /**
     * 更新图片信息并重新加载 Bitmap
     */
    public void updateImageInfo(QPImageInfo imageInfo) {
        this.imageInfo = imageInfo;

        // The pixel size is refreshed before loading; the point size and the matrix keep their
        // earlier values until fitImage or changeImageBySuperOverlayChanged runs.
        this.getBitmapPixelSize(this.imageInfo);

        background = QPViewUtils.loadResizedBitmap(this.imageInfo.imageURL, this);
    }

    private void fitImage(boolean isFullScreen) {
        isImageFullScreen = isFullScreen;
        if (imageInfo != null) {
            float currentViewWidth;
            float currentViewHeight;
            if (!isFullScreen) {
                currentViewWidth = orgViewWidth * windowScale;
                currentViewHeight = orgViewHeight * windowScale;
            } else {
                currentViewWidth = QPSingleton.getSinglton().windowWidth;
                currentViewHeight = QPSingleton.getSinglton().windowHeight;
            }

            // Scales from bitmap pixels to view pixels; subScale below instead compares the view
            // to the point size.
            float normalScaleX = currentViewWidth / pixelBitmapWidth;
            float normalScaleY = currentViewHeight / pixelBitmapHeight;

            subScaleX = currentViewWidth
                    / pointBitmapWidth;
            subScaleY = currentViewHeight
                    / pointBitmapHeight;

            matrix = new Matrix();
            offsetY = 0;
            offsetX = 0;

            if (!isFitXY) {
                float scale = 0;
                // Keeps the aspect ratio: the smaller axis scale is used on both axes, and the
                // leftover space on the other axis is split evenly.
                subScaleX = subScaleY = Math.min(subScaleX, subScaleY);

                if (normalScaleX <= normalScaleY) {
                    scale = normalScaleX;

                    // For example, a 400x200 view and a 490x170 bitmap give scale 0.816, a drawn
                    // height of about 138.8, and offsetY of about 30.6.
                    offsetY = (currentViewHeight - pixelBitmapHeight * scale) / 2;

                } else {
                    scale = normalScaleY;

                    offsetX = (currentViewWidth - pixelBitmapWidth * scale) / 2;
                }
                matrix.setScale(scale, scale);
                matrix.postTranslate(offsetX, offsetY);
            } else {
                // fitXY stretches each axis on its own to fill the view exactly.
                matrix.setScale(normalScaleX, normalScaleY);
            }

            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, matrix, paint);
        } else {
            // White is painted while there is no usable bitmap, for example before the first
            // decode or after recycling.
            canvas.drawColor(Color.WHITE);
        }
    }

    public void changeImageToNormal() {
        this.fitImage(false);
    }

    public void changeImageToFullScreen() {
        this.fitImage(true);
    }

    /**
     * Same layout as fitImage, but sized by the parent overlay's scale pointF instead of
     * windowScale.
     */
    public void changeImageBySuperOverlayChanged(PointF pointF) {
        // Unlike fitImage, this leaves isImageFullScreen unchanged.
        if (imageInfo != null) {
            float currentViewWidth = orgViewWidth * pointF.x;
            float currentViewHeight = orgViewHeight * pointF.y;

            float normalScaleX = currentViewWidth / pixelBitmapWidth;
            float normalScaleY = currentViewHeight / pixelBitmapHeight;

            subScaleX = currentViewWidth / pointBitmapWidth;
            subScaleY = currentViewHeight / pointBitmapHeight;

            matrix = new Matrix();
            offsetY = 0;
            offsetX = 0;

            if (!isFitXY) {
                subScaleX = subScaleY = Math.min(subScaleX, subScaleY);

                float scale = 0;

                if (normalScaleX <= normalScaleY) {
                    scale = normalScaleX;

                    offsetY = (currentViewHeight - pixelBitmapHeight * scale) / 2;

                } else {
                    scale = normalScaleY;

                    offsetX = (currentViewWidth - pixelBitmapWidth * scale) / 2;
                }
                matrix.setScale(scale, scale);
                matrix.postTranslate(offsetX, offsetY);
            } else {
                matrix.setScale(normalScaleX, normalScaleY);
            }

            this.invalidate();
        }
    }

    public Bitmap getBackgroundBitmap() {
        return background;
    }

    public void setBackgroundBitmapToNull() {
        background = null;
    }

    public PointF getOffset() {
        // A new PointF is returned each time, so callers cannot change the stored offsets.
        return new PointF(offsetX, offsetY);
    }

    public PointF getScale() {
        return new PointF(subScaleX, subScaleY);
    }
}
