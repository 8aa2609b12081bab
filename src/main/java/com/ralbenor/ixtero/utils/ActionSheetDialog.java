/*
 * Builds a bottom-anchored dialog whose rows are added one by one, each reporting its 1-based
 * position to its listener and then closing the dialog. builder() must be called first: it
 * inflates the layout and creates the Dialog and the content container that every other method
 * uses. A separate cancel row only dismisses.
 */
package com.ralbenor.ixtero.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenor.ixtero.R;

/**
 * 从底部弹出的选项菜单，最下面是"取消"
 */
public class ActionSheetDialog
{
    private Context context;

    private Dialog dialog;

    private LinearLayout lLayout_content;

    public ActionSheetDialog(Context context)
    {
        this.context = context;
    }

    public ActionSheetDialog builder()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        // Created after the cancel listener is wired; that listener reads the field only when
        // clicked, by which time it is set.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Anchored bottom-left and stretched with MATCH_PARENT, so the sheet spans the full width
        // at the bottom of the screen.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel)
    {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel)
    {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** 加一项；点击时以从1起的序号回调 */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener)
    {
        // Taken from the child count before this row is added, so the first item reports 1, the
        // second 2, and so on.
        final int which = lLayout_content.getChildCount() + 1;
        TextView textView = new TextView(context);
        // 12 dp converted to pixels; at density 2.0 this gives 24 px of padding on each side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(strItem);
        textView.setTextColor(context.getResources().getColor(
                color == SheetItemColor.Red ? R.color.actionsheet_red : R.color.actionsheet_blue));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                listener.onClick(which);
                dialog.dismiss();
            }
        });
        lLayout_content.addView(textView);
        return this;
    }

    public void show()
    {
        dialog.show();
    }

    public enum SheetItemColor
    {
        Blue, Red
    }

    public interface OnSheetItemClickListener
    {
        void onClick(int which);
    }
}
