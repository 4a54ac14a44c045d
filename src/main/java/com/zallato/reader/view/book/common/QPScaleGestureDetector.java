/*
 * Reports the end of a pinch to the given Handler: a final scale factor above 1.3 sends SCALE_OUT,
 * below 0.7 sends SCALE_IN, and anything in between sends nothing.
 */
package com.zallato.reader.view.book.common;

import android.os.Handler;
import android.os.Message;
import android.view.ScaleGestureDetector;

import com.zallato.reader.util.QPConstants;

public class QPScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private Handler mHandler;

    public  QPScaleGestureDetector(Handler messageHandler)
    {
        mHandler = messageHandler;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // The base class returns false, so the detector keeps measuring from the gesture's start
        // and the factor read in onScaleEnd spans the whole pinch.
        return super.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // 5: enlarge, 6: shrink
        if (detector.getScaleFactor()>1.3f)
        {
            Message progressMsg = mHandler.obtainMessage(QPConstants.SCALE_OUT);
            mHandler.sendMessage(progressMsg);
        }
        else if (detector.getScaleFactor()<0.7f)
        {
            Message progressMsg = mHandler.obtainMessage(QPConstants.SCALE_IN);
            mHandler.sendMessage(progressMsg);
        }
    }
}
