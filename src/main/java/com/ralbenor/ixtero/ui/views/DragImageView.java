/*
 * An image view that pans with one finger and zooms with two. It works by rewriting its image
 * matrix from a snapshot taken when each gesture starts. `mode` tracks the gesture: a first finger
 * starts a drag, a second finger more than 10 pixels away starts a zoom, and lifting any finger
 * ends both. Every touch event is consumed.
 */
package com.ralbenor.ixtero.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片
 */
public class DragImageView extends ImageView
{
    private Activity mActivity;

    private Matrix matrix = new Matrix();

    private Matrix startMatrix = new Matrix();

    private PointF start = new PointF();

    private float startDistance;

    /** 0 无, 1 拖动, 2 缩放 */
    private int mode = 0;

    public DragImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setmActivity(Activity activity)
    {
        this.mActivity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The snapshot lets each move apply the total change since touch-down, not a running
            // sum.
            startMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = 1;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            startDistance = distance(event);
            // Fingers 10 pixels apart or less do not start a zoom, which keeps the later division
            // away from a near-zero distance.
            if (startDistance > 10f) {
                startMatrix.set(matrix);
                start.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = 2;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == 0) {
                break;
            }
            // Each move restarts from the snapshot, so a drag or zoom never compounds.
            matrix.set(startMatrix);
            if (mode == 1) {
                // Touching at (100, 100) and moving to (130, 90) shifts the image by (30, -10).
                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
            } else if (mode == 2 && event.getPointerCount() > 1) {
                // A start distance of 200 and a current one of 300 give a scale of 1.5 about the
                // first midpoint between the fingers.
                float scale = distance(event) / startDistance;
                matrix.postScale(scale, scale, start.x, start.y);
            }
            setImageMatrix(matrix);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger stops the gesture, so the finger left down does nothing until a
            // new touch-down.
            mode = 0;
            break;
        default:
            break;
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }

    /**
     * Uses the first two pointers, so the caller must ensure at least two are down.
     */
    private float distance(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
