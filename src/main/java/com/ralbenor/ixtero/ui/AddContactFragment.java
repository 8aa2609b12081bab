/*
 * Lets the user type a name and search the server for people. Results go to a SearchAdapter, which
 * also handles taps on the result list. The header back area and the search button share one click
 * handler.
 */
package com.ralbenor.ixtero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.views.SearchAdapter;
import com.ralbenor.ixtero.utils.UcStringUtil;

/**
 * 添加联系人（addFragment 8）：按名称在服务器上找人，点击结果进入其个人信息添加
 */
public class AddContactFragment extends BaseFragment implements View.OnClickListener
{
	private EditText searchText;
	private SearchAdapter mSearchAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base class runs first, and its returned view is ignored.
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.addcontact_fragment_layout, container, false);
		View header = rootView.findViewById(R.id.addcontact_header);
		((TextView) header.findViewById(R.id.top_header_title)).setText(R.string.addcontacttitle);
		LinearLayout backLayout = (LinearLayout) header.findViewById(R.id.top_head_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
		searchText = (EditText) rootView.findViewById(R.id.addcontact_search);
		rootView.findViewById(R.id.search_enter_btn).setOnClickListener(this);
		mSearchAdapter = new SearchAdapter(getActivity());
		// 8 tells the adapter which screen it serves, matching this screen's addFragment number.
		mSearchAdapter.setFromType(8);
		ListView list = (ListView) rootView.findViewById(R.id.searchadd_list);
		list.setAdapter(mSearchAdapter);
		// The adapter is its own click listener, so tapping a result is handled there, not in this
		// fragment.
		list.setOnItemClickListener(mSearchAdapter);
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.search_enter_btn:
			// Trimmed, so input of only spaces counts as empty and shows search_input_error.
			String name = searchText.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(getActivity(), R.string.search_input_error, Toast.LENGTH_SHORT).show();
			} else if (mServiceBinder == null) {
				Toast.makeText(getActivity(), R.string.unlinked, Toast.LENGTH_SHORT).show();
			} else {
				mSearchAdapter.search(mServiceBinder, name);
			}
			break;
		case R.id.top_head_back_layout:
			UcStringUtil.keybackDown();
			break;
		default:
			break;
		}
	}
}
