/*
 * A preference row that draws a title bar with a back button, using a click listener set from
 * outside.
 */
package com.ralbenor.ixtero.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;

import com.ralbenor.ixtero.R;

/**
 * 设置页顶部的标题栏（preference_head），带返回按钮
 */
public class PreferenceHead extends Preference {

	private View.OnClickListener onBackButtonClickListener;

	public PreferenceHead(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_head);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The listener is attached each time the row is bound, so one set later takes effect on
		// the next bind.
		view.findViewById(R.id.top_head_back_layout).setOnClickListener(onBackButtonClickListener);
	}

	public void setOnBackButtonClickListener(View.OnClickListener l) {
		this.onBackButtonClickListener = l;
	}
}
