/*
 * A focusable popup list of string actions that closes itself and reports the zero-based position
 * of the tapped action to one listener.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralbenor.ixtero.R;

/**
 * 标题栏右上角弹出的菜单
 */
public class TitlePopup extends PopupWindow
{
    private ArrayAdapter<String> adapter;

    private OnItemOnClickListener itemOnClickListener;

    public TitlePopup(Context context, int width, int height)
    {
        super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height, true);
        // A background plus outside touch lets taps outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        ListView listView = (ListView) getContentView().findViewById(R.id.title_list);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Dismissed before the listener runs; the listener must be set before the first
                // tap, since it is called without a check.
                dismiss();
                itemOnClickListener.onItemClick(position);
            }
        });
    }

    public void addAction(String title)
    {
        // Positions follow insertion order, so the first added action reports 0.
        adapter.add(title);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener)
    {
        this.itemOnClickListener = listener;
    }

    public interface OnItemOnClickListener
    {
        void onItemClick(int position);
    }
}
