/*
 * Builds the About screen with a header, a back button that simulates a key-back, and the app
 * version text.
 */
package com.ralbenor.ixtero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.update.UcUpdateConfig;
import com.ralbenor.ixtero.utils.UcStringUtil;

/**
 * 关于界面（设置 → 关于，addFragment 3）
 */
public class AboutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.about_fragment_layout,
				container, false);
		View headView = rootView.findViewById(R.id.chat_header);
		((TextView) headView.findViewById(R.id.top_header_title))
				.setText(R.string.about);
		Button back = (Button) headView.findViewById(R.id.top_header_back);
		back.setVisibility(View.VISIBLE);
		back.setText(R.string.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes through UcStringUtil.keybackDown rather than popping the fragment
				// directly.
				UcStringUtil.keybackDown();
			}
		});
		((TextView) rootView.findViewById(R.id.about_version))
				.setText(getString(R.string.version) + " "
						+ UcUpdateConfig.getVerName(getActivity()));
		// The base class runs after the view is built; its return value is discarded and this
		// layout is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
}
