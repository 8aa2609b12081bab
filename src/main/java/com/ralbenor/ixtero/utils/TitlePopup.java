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

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右上角弹出的菜单
 */
public class TitlePopup extends PopupWindow
{
    private List<String> actions = new ArrayList<String>();

    private ArrayAdapter<String> adapter;

    private OnItemOnClickListener itemOnClickListener;

    public TitlePopup(Context context, int width, int height)
    {
        super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height, true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        ListView listView = (ListView) getContentView().findViewById(R.id.title_list);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, actions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                dismiss();
                if (itemOnClickListener != null) {
                    itemOnClickListener.onItemClick(actions.get(position), position);
                }
            }
        });
    }

    public void addAction(String title)
    {
        actions.add(title);
        adapter.notifyDataSetChanged();
    }

    public void setItemOnClickListener(OnItemOnClickListener listener)
    {
        this.itemOnClickListener = listener;
    }

    public void show(View anchor)
    {
        showAsDropDown(anchor);
    }

    public interface OnItemOnClickListener
    {
        void onItemClick(String title, int position);
    }
}
