/*
 * Lists people found by a name search on the core service and reacts to row taps. search runs a
 * binder transaction on a background thread and posts the result to the main thread, where it
 * replaces the adapter's data. Each row shows the name and user name. When setSelectedJids has
 * supplied a list, rows show check boxes and a tap toggles membership. Otherwise, a tap broadcasts
 * the user's jid together with fromType.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.api.model.UserEntry;

/**
 * 按名称在服务器上搜索到的人员。点击一行：选人时勾选，否则打开其个人信息。
 */
public class SearchAdapter extends CommonAdapter<UserEntry> implements AdapterView.OnItemClickListener
{
    /**
     * Sent with the broadcast; it stays 1 unless setFromType changes it.
     */
    private int fromType = 1;

    /** 选人时的已选帐号，为null时不是选人 */
    private List<String> selectedJids;

    public SearchAdapter(Context context)
    {
        super(context, new ArrayList<UserEntry>(), R.layout.treeitem_user);
    }

    public void setFromType(int fromType)
    {
        this.fromType = fromType;
    }

    /**
     * The list is kept by reference and edited in place by onItemClick, so the caller sees
     * selections directly.
     */
    public void setSelectedJids(List<String> selectedJids)
    {
        this.selectedJids = selectedJids;
    }

    /** 通过核心服务（transact 2：名称、起始序号）搜索，结果回到主线程后显示 */
    public void search(final IBinder serviceBinder, final String name)
    {
        // A main-looper handler, so the results and the error toast reach views only on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run()
            {
                final List<UserEntry> result = new ArrayList<UserEntry>();
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(name);
                    // Writes the name, then the start index 0, in the order the search transaction
                    // reads them.
                    data.writeInt(0);
                    data.setDataPosition(0);
                    serviceBinder.transact(IIxteRoConstant.TRANSACT_CODE_SEARCHUSER, data, reply, 0);
                    // The reply begins with a status string, and a list is read only when that
                    // status is "connected". Any other status posts an empty result, which clears
                    // the displayed list.
                    reply.setDataPosition(0);
                    if ("connected".equals(reply.readString()) && reply.dataAvail() > 0) {
                        reply.readList(result, UserEntry.class.getClassLoader());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            // On a remote failure, only a toast appears and the displayed results
                            // stay unchanged.
                            Toast.makeText(mContext, "搜索失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                } finally {
                    // Both parcels are recycled on every path, including the early return.
                    data.recycle();
                    reply.recycle();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The whole data list is swapped on the main thread, so the adapter never
                        // sees a half-filled list.
                        mDatas = result;
                        notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    @Override
    public void convert(ViewHolder helper, UserEntry user)
    {
        ((ImageView) helper.getView(R.id.user_item_icon)).setImageResource(R.drawable.small_normal_icon);
        ((TextView) helper.getView(R.id.user_name)).setText(user.getName());
        ((TextView) helper.getView(R.id.user_description)).setText(user.getUsername());
        CheckBox check = helper.getView(R.id.user_check);
        check.setVisibility(selectedJids == null ? View.GONE : View.VISIBLE);
        // Checked when the selection contains this user's username.
        check.setChecked(selectedJids != null && selectedJids.contains(user.getUsername()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String jid = getItem(position).getUsername();
        if (selectedJids != null) {
            // remove returns false when the jid was absent, so one tap adds it and the next tap
            // removes it.
            if (!selectedJids.remove(jid)) {
                selectedJids.add(jid);
            }
            notifyDataSetChanged();
        } else {
            // Broadcasts the jid, fromType and click=true on this action string instead of opening
            // a screen directly.
            Intent intent = new Intent("com.ralbenor.ixtero.androidim.from.search");
            intent.putExtra("jid", jid);
            intent.putExtra("fromType", fromType);
            intent.putExtra("click", true);
            mContext.sendBroadcast(intent);
        }
    }
}
