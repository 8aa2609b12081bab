package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;

import java.util.List;

import selsalin.ixtero.api.model.Conversation;

/**
 * 转发时可选的会话列表
 */
public class ForwardMembersAdapter extends BaseAdapter
{
    private Context context;

    private List<Conversation> conversations;

    public ForwardMembersAdapter(Context context, List<Conversation> conversations)
    {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount()
    {
        return conversations.size();
    }

    @Override
    public Object getItem(int position)
    {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.forward_item, parent, false);
        }
        Conversation conversation = conversations.get(position);
        ((ImageView) view.findViewById(R.id.user_item_icon)).setImageResource(conversation.isMultiOrGroup()
                ? R.drawable.grouptalk : R.drawable.small_normal_icon);
        String title = conversation.getTitle();
        ((TextView) view.findViewById(R.id.user_name)).setText(title == null || title.length() == 0
                ? conversation.getTargetId() : title);
        return view;
    }
}
