/*
 * An `ImageView` that draws its image clipped to the largest circle centred in the view.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按控件内切圆裁剪后绘制
 */
public class CircularImage extends ImageView
{
    private Path clip = new Path();

    public CircularImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        clip.reset();
        // For a 100x80 view, the circle is centred at (50, 40) with radius 40.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The save and restore keep the clip from applying to anything drawn on this canvas after
        // the image.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
