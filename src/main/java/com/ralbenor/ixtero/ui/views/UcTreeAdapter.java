/*
 * Flattens an expandable tree into list rows: getCount and getItem read the root's expanded
 * descendants, with row i mapped to expanded index i + 1. Clicking a department or group toggles
 * its expansion and redraws. Clicking a user has one of three effects: in the choice types it
 * toggles selection, when forwarding it broadcasts the user for forwarding, and otherwise it
 * broadcasts the jid with fromType 1. Rows are inflated fresh on each bind and indented by tree
 * level. selectedJids and mulChatJids hold the selection state that onUserClick changes and
 * getView reads.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.IxteRoHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的Adapter：把根节点下展开的节点逐行显示。
 * type: "contact"、"organization"、"econtacts"、"group"，以及选人的 "mulchat"、"mulchat_add"。
 */
public class UcTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private Context context;

    private String type;

    private ITreeElementAdapter elementAdapter;

    /**
     * The root is not shown as a row; only its expanded descendants are.
     */
    private AUcTreeElement root;

    private Handler groupHandler;

    /** 已在会话中的人员（不可再选） */
    private List<String> mulChatJids;

    /** 选中的人员 */
    private List<String> selectedJids = new ArrayList<String>();

    public UcTreeAdapter(Context context, String type)
    {
        this(context, type, null, null);
    }

    public UcTreeAdapter(Context context, String type, ITreeElementAdapter elementAdapter)
    {
        this(context, type, elementAdapter, null);
    }

    public UcTreeAdapter(Context context, String type, ITreeElementAdapter elementAdapter, List<String> mulChatJids)
    {
        this.context = context;
        this.type = type;
        this.elementAdapter = elementAdapter;
        // A null list becomes empty, so the contains() checks need no null test.
        this.mulChatJids = mulChatJids == null ? new ArrayList<String>() : mulChatJids;
    }

    public void setRootElement(AUcTreeElement root)
    {
        this.root = root;
        // The root is expanded at once so its first level shows without a click.
        if (root != null) {
            root.expandChildren();
        }
        notifyDataSetChanged();
    }

    public AUcTreeElement getRootElement()
    {
        return root;
    }

    public void setGroupHandler(Handler handler)
    {
        this.groupHandler = handler;
    }

    public List<String> getSelectedJids()
    {
        // Returns the live field, so callers see later toggles and can change the selection.
        return selectedJids;
    }

    private boolean isChoice()
    {
        // Only the two selection types show checkboxes and toggle selection on click.
        return "mulchat".equals(type) || "mulchat_add".equals(type);
    }

    /** 某节点的子节点取到后：展开该节点并刷新 */
    public void doOnclikAction(String id)
    {
        // Searches visible rows only; the first non-leaf match with this id is expanded if
        // collapsed, and the list redraws even when nothing matches.
        for (int i = 0; i < getCount(); i++) {
            AUcTreeElement element = (AUcTreeElement) getItem(i);
            if (element != null && id != null && id.equals(element.elementID) && !element.isLeaf()) {
                if (!element.isExpanded()) {
                    element.expandChildren();
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void treeElementUnregisterReceivers()
    {
        if (root != null) {
            unregister(root);
        }
    }

    /**
     * Recurses through getChildrenItems from the given node downward, unregistering each node's
     * receivers.
     */
    private void unregister(AUcTreeElement element)
    {
        element.unregisterReceivers();
        for (AUcTreeElement child : element.getChildrenItems()) {
            unregister(child);
        }
    }

    @Override
    public int getCount()
    {
        // Number of currently expanded descendants, or 0 before a root is set.
        return root == null ? 0 : root.getExpandedChildrenCount();
    }

    @Override
    public Object getItem(int position)
    {
        // Offset by one, so row 0 is expanded index 1 and index 0 is never shown.
        return root == null ? null : root.getExpandedChildItem(position + 1);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Installs this adapter as the click handler on the first bind, unless the list already
        // has one.
        if (parent instanceof ListView && ((ListView) parent).getOnItemClickListener() == null) {
            ((ListView) parent).setOnItemClickListener(this);
        }
        AUcTreeElement element = (AUcTreeElement) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (element instanceof UcUserTreeElement) {
            UcUserTreeElement user = (UcUserTreeElement) element;
            view = inflater.inflate(R.layout.treeitem_user, parent, false);
            ((ImageView) view.findViewById(R.id.user_item_icon)).setImageResource(user.getImageResource());
            ((TextView) view.findViewById(R.id.user_name)).setText(user.getTitle());
            ((TextView) view.findViewById(R.id.user_description)).setText(user.getUser().getLabel());
            CheckBox check = (CheckBox) view.findViewById(R.id.user_check);
            if (isChoice()) {
                check.setVisibility(View.VISIBLE);
                // Users already in the chat show as checked and disabled; other users are checked
                // only when selected.
                check.setChecked(selectedJids.contains(user.getJid()) || mulChatJids.contains(user.getJid()));
                check.setEnabled(!mulChatJids.contains(user.getJid()));
            } else {
                check.setVisibility(View.GONE);
            }
        } else {
            boolean isGroup = element instanceof UcGroupTreeElement;
            view = inflater.inflate(isGroup ? R.layout.treeitem_group : R.layout.treeitem_depart, parent, false);
            TextView title = (TextView) view.findViewById(isGroup ? R.id.group_item_text : R.id.depart_item_text);
            title.setText(element.getTitle());
            ImageView icon = (ImageView) view.findViewById(isGroup ? R.id.group_item_icon : R.id.depart_item_icon);
            // The folder icon reflects the expansion state; departments and groups share this path
            // with different layouts and ids.
            icon.setImageResource(element.isExpanded() ? R.drawable.depart_open : R.drawable.depart_normal);
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Indent is 15dp for each level beyond 2: level 2 gets 0, and level 4 at density 2.0 gets
        // 60px.
        view.setPadding((int) (15 * density * (element.getLevel() - 2)), 0, 0, 0);
        view.setTag(element);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 列表头占的行数不算在树里
        if (parent instanceof ListView) {
            // With one header, list position 3 becomes tree row 2.
            position -= ((ListView) parent).getHeaderViewsCount();
        }
        AUcTreeElement element = (AUcTreeElement) getItem(position);
        // Returns when nothing maps to the row, such as before a root is set.
        if (element == null) {
            return;
        }
        if (element instanceof UcUserTreeElement) {
            onUserClick((UcUserTreeElement) element);
            return;
        }
        // Non-user rows toggle expansion on each click.
        if (element.isExpanded()) {
            element.collapseChildren();
        } else {
            element.expandChildren();
        }
        notifyDataSetChanged();
    }

    private void onUserClick(UcUserTreeElement user)
    {
        String jid = user.getJid();
        if (isChoice()) {
            // Users already in the chat cannot be toggled.
            if (!mulChatJids.contains(jid)) {
                // remove returns false when the jid is absent, so one call either deselects or
                // selects, and tapping twice leaves the list as it was.
                if (!selectedJids.remove(jid)) {
                    selectedJids.add(jid);
                }
                notifyDataSetChanged();
            }
        } else if (IxteRoHomeActivity.isforwardMsg) {
            // 转发时选中的人员交给组织机构界面发送
            Intent intent = new Intent("action_forward_message");
            // The forward broadcast carries the whole user object as well as the jid.
            intent.putExtra("jid", jid);
            intent.putExtra("user", user.getUser());
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.ralbenor.ixtero.androidim.from.search");
            intent.putExtra("jid", jid);
            // Otherwise the jid goes out with fromType 1 and click true on the search action.
            intent.putExtra("fromType", 1);
            intent.putExtra("click", true);
            context.sendBroadcast(intent);
        }
    }
}
