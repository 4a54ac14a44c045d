/*
 * Draws a row of dots, one per slide page, and reports a tapped dot's index to the registered
 * listener. Each dot takes 2 radii plus a 1-radius gap, so n dots need 3·n·r − r pixels.
 * setLayoutWidth shrinks the radius to fit a narrow width, or centres the row with left padding on
 * a wide one. Selection is kept as an index and shown by each dot drawing in white or gray.
 */
package com.zallato.reader.view.book.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class QPSlideIndicator extends ViewGroup {
    private Context context;
    private int totalPages;
    private int currentSelectIndex;
    public double circleRadius = 10.0;
    private int padding;
    private QPSlideIndicatorChangeListener listener;

    public QPSlideIndicator(Context context, int totalPages, double indicatorWidth) {
        super(context);
        this.context = context;
        this.totalPages = totalPages;
        setLayoutWidth(indicatorWidth);
        setupIndicators();
    }
    
    public void setupIndicators(){
        for(int i=0; i<totalPages; i++) {
            QPCircle circle;
            circle = new QPCircle(context,i);
            circle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    QPCircle circle = (QPCircle)v;
                    // setChangeListener has to be called before any dot is tapped, as the listener
                    // is used here without a check.
                    listener.OnIndexChange(circle.index);
                }
            });
            addView(circle);
        }
    }

    public void setChangeListener(QPSlideIndicatorChangeListener listener){
        this.listener = listener;
    }

    public void setLayoutWidth(double wid){
        // each circle takes 2 radii plus 1 radius gap
        double minWid = wid / (totalPages*3-1);
        // minWid is the radius at which the row exactly fills wid: with wid 200 and 5 pages, 200 /
        // 14 ≈ 14.3 exceeds 10, so the radius stays and padding is (200 − 140) / 2 = 30; with wid
        // 100 the radius drops to about 7.1 and padding stays 0.
        if(minWid<circleRadius){
            circleRadius = minWid;
        }else{
            padding = (int)((wid-(circleRadius*3*totalPages-circleRadius))/2);
        }
        // invalidate() only redraws; dot positions change the next time onLayout runs with changed
        // set.
        this.invalidate();
    }

    public void setCurrentSelectIndex(int index){
        this.currentSelectIndex = index;
        int count = this.getChildCount();
        for(int i=0; i<count; i++) {
            QPCircle circle = (QPCircle)this.getChildAt(i);
            // Matches each dot's stored index rather than its child position.
            if(circle.index==index){
                circle.setCurrentSelect(true);
            }else{
                circle.setCurrentSelect(false);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Dots are positioned only when the bounds change.
        if (changed) {
            final int count = getChildCount();
            double left = padding;
            for (int i = 0; i < count; i++) {
                final QPCircle child = (QPCircle)getChildAt(i);
                if(i==currentSelectIndex){
                    child.setCurrentSelect(true);
                }else{
                    child.setCurrentSelect(false);
                }
                child.layout((int)left, 0,
                             (int)(left + circleRadius * 2), (int)(circleRadius * 2));
                // So dot i starts at padding + 3·r·i.
                left += circleRadius * 3;
            }
        }
    }

    public class QPCircle extends View
    {
        public int index;
        private Paint p;
        private boolean isSelected;

        public QPCircle(Context context, int index) {
            super(context);
            this.index = index;
            p = new Paint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The color is set before the alpha of 200 because setColor also replaces the alpha.
            if (isSelected)
                p.setColor(Color.WHITE);
            else
                p.setColor(Color.GRAY);
            // 设置是否抗锯齿
            p.setAlpha(200);
            p.setAntiAlias(true);
            // 绘制圆圈，参数是：中心点横坐标，中心点纵坐标，半径，paint对象
            canvas.drawCircle((int)circleRadius, (int)circleRadius, (int)circleRadius, p);
        }

        public int getIndex() {
            return index;
        }

        public void setCurrentSelect(boolean isSelect){
            isSelected = isSelect;
            this.invalidate();
        }
    }

    public interface QPSlideIndicatorChangeListener{
        public void OnIndexChange(int index);
    }
}
