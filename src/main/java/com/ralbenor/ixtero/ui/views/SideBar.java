/*
 * Draws a vertical index of 27 labels, A to Z then '#', by splitting the view's height into equal
 * rows, and maps touches back to a row. When the touched row changes, it highlights that row,
 * passes the label to the listener and shows it in an optional overlay TextView. Lifting or
 * cancelling the touch clears the highlight and hides the overlay. choose is the state shared
 * between drawing and touch handling.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条
 */
public class SideBar extends View
{
    public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private OnTouchingLetterChangedListener listener;

    private TextView textDialog;

    /**
     * Index of the highlighted row, or -1 when nothing is pressed.
     */
    private int choose = -1;

    private Paint paint = new Paint();

    public SideBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog)
    {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Row height in pixels, truncated: an 810px view gives 30 per row, a text size of 21, and
        // a baseline of 24 for row 0.
        int height = getHeight() / LETTERS.length;
        paint.setAntiAlias(true);
        paint.setTextSize(height * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
            // Centres each label horizontally using its measured width.
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            canvas.drawText(LETTERS[i], x, height * (i + 1) - height * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Row under the finger, from the touch's share of the height: y 400 in an 810px view gives
        // 13.33, truncated to 13, which is 'N'. Indices outside 0..26 are ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        // Redraws on every event so the highlight follows choose; returning true keeps the rest of
        // the gesture coming to this view.
        invalidate();
        return true;
    }

    public interface OnTouchingLetterChangedListener
    {
        void onTouchingLetterChanged(String s);
    }
}
