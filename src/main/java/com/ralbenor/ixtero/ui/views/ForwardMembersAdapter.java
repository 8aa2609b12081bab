/*
 * Fills each forward_item row of the conversation picker used when forwarding. CommonAdapter calls
 * convert once per conversation, and convert sets a group icon or a single-user icon and a display
 * name.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.ViewHolder;

import java.util.List;

import selsalin.ixtero.api.model.Conversation;

/**
 * 转发时可选的会话列表
 */
public class ForwardMembersAdapter extends CommonAdapter<Conversation>
{
    public ForwardMembersAdapter(Context context, List<Conversation> conversations)
    {
        super(context, conversations, R.layout.forward_item);
    }

    @Override
    public void convert(ViewHolder helper, Conversation conversation)
    {
        ((ImageView) helper.getView(R.id.user_item_icon)).setImageResource(conversation.isMultiOrGroup()
                ? R.drawable.grouptalk : R.drawable.small_normal_icon);
        // A null or empty title falls back to the conversation's target id, so an untitled
        // conversation still shows something to pick.
        String title = conversation.getTitle();
        ((TextView) helper.getView(R.id.user_name)).setText(title == null || title.length() == 0
                ? conversation.getTargetId() : title);
    }
}
