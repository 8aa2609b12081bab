/*
 * Drives a three-item popup menu from a title bar: initTitle builds the menu, and each startTitle
 * call stores the callback, handler and tag the clicks will use and shows the popup under an
 * anchor view. initTitle must run before startTitle, and clicks rely on the values stored by the
 * latest startTitle.
 */
package com.ralbenor.ixtero.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.BaseFragment;

/**
 * "+"菜单：添加联系人、发起多人聊天、扫一扫
 */
public class AddUtils
{
    private TitlePopup mTitlePopup;

    private BaseFragment.GetActivityContext mCallback;

    private Handler mHandler;

    private String mPrevTag;

    public void initTitle(Activity activity)
    {
        mTitlePopup = new TitlePopup(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitlePopup.addAction(activity.getString(R.string.addcontacttitle));
        mTitlePopup.addAction(activity.getString(R.string.mutlitalk));
        mTitlePopup.addAction(activity.getString(R.string.qrcode));
        mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(int position)
            {
                // Positions follow the order the actions were added: the first two open fragments
                // by the codes shown, passing the stored tag; the third only posts message 7788 to
                // the stored handler.
                switch (position) {
                case 0:
                    mCallback.addFragment(8, null, mPrevTag);
                    break;
                case 1:
                    mCallback.addFragment(17, null, mPrevTag);
                    break;
                case 2:
                    // 扫一扫由调用的界面打开
                    mHandler.sendEmptyMessage(7788);
                    break;
                default:
                    break;
                }
            }
        });
    }

    public void startTitle(View anchor, Activity activity, BaseFragment.GetActivityContext callback, Handler handler,
            String prevTag)
    {
        mCallback = callback;
        mHandler = handler;
        mPrevTag = prevTag;
        mTitlePopup.showAsDropDown(anchor);
    }
}
