/*
 * Lets a ListView carry a profile header built on demand: setDisplay inflates the header layout,
 * sizes its cover image from the passed dimensions, hides the progress view, fills in name and
 * label, and adds the result as a list header. mBackHead stays public so callers can load the
 * cover image afterwards.
 */
package com.ralbenor.ixtero.ui.views;

import android.app.Activity;
import android.util.AttributeSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbenor.ixtero.R;

/**
 * 个人朋友圈列表：头部是该用户的封面、名字和签名
 */
public class SelfListView extends ListView {

	public ImageView mBackHead;

	public SelfListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplay(Activity activity, int width, int height,
			String name, String label) {
		View mHeaderView = LayoutInflater.from(activity).inflate(R.layout.header, null);
		mBackHead = (ImageView) mHeaderView.findViewById(R.id.headfaceImage);
		// Cover height is two fifths of the passed height, in integer arithmetic: a height of 1920
		// gives 768, while the width is used as given.
		mBackHead.setLayoutParams(new RelativeLayout.LayoutParams(width, height * 2 / 5));
		mHeaderView.findViewById(R.id.circleprogress).setVisibility(View.GONE);
		((TextView) mHeaderView.findViewById(R.id.headUserName)).setText(name);
		((TextView) mHeaderView.findViewById(R.id.faceLabelText)).setText(label);
		// Each call adds another header and repoints mBackHead at the newest one.
		addHeaderView(mHeaderView);
	}
}
