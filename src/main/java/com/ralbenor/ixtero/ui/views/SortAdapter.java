/*
 * Backs a contact list of SortModel rows, each showing its name, an avatar and, on the first row
 * of its letter group, a letter heading. A section is the character code of an item's sort letter.
 * getSectionForPosition returns that code and getPositionForSection scans for the first item with
 * it; getView compares the two to decide where headings go. An avatar is decoded from a per-jid
 * JPEG file when one exists, otherwise a default drawable is used.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.FileService;

import java.io.File;
import java.util.List;

/**
 * 按首字母分段的联系人列表，每段第一行显示字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer
{
    private Context mContext;

    private List<SortModel> list;

    private Handler handler;

    public SortAdapter(Context context, List<SortModel> list, String type)
    {
        this.mContext = context;
        this.list = list;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Replaces the list without notifying; callers need notifyDataSetChanged for the view to show
     * the new items.
     */
    public void setList(List<SortModel> list)
    {
        this.list = list;
    }

    /** 有头像文件（path）更新时刷新列表 */
    public void setImagePath(String path)
    {
        // Redraws every visible row, so each row checks its avatar file again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        // Inflates only when no recycled view is passed; the holder caches the child views in the
        // view's tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) view.findViewById(R.id.catalog);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.userhead = (ImageView) view.findViewById(R.id.userhead);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SortModel model = list.get(position);
        holder.data = model;
        // 本段第一项显示首字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            // The heading shows only on the first row with its letter: letters A, A, B give
            // headings at positions 0 and 2. Rows with the same letter must be contiguous, or
            // later runs of that letter get no heading.
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(model.getSortLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.title.setText(model.getName());
        // Avatar path is the image directory plus '/<jid>.jpeg'; it is checked and decoded on
        // every bind.
        File head = new File(FileService.getIxteroImageSDExternalPath(true) + File.separator + model.getJid() + ".jpeg");
        if (head.exists()) {
            holder.userhead.setImageBitmap(BitmapFactory.decodeFile(head.getPath()));
        } else {
            holder.userhead.setImageResource(R.drawable.small_normal_icon);
        }
        return view;
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

    /** 首字母为section的第一项位置，没有时-1 */
    @Override
    public int getPositionForSection(int section)
    {
        // Linear scan from the start, so the first match wins; section is compared as a character
        // code, so 65 matches 'A'.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Returns the letter's character code, so 'B' gives 66; SortModel always sets a
        // one-character letter, so charAt(0) has a character to read.
        return list.get(position).getSortLetters().charAt(0);
    }

    public static class ViewHolder
    {
        /**
         * Gives code that holds the row's tag access to the model bound to that row.
         */
        public SortModel data;

        TextView catalog;

        TextView title;

        ImageView userhead;
    }
}
