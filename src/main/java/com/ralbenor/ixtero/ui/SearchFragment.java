/*
 * Searches the cached contacts as the user types, shows the sorted matches and sends a broadcast
 * when one is tapped. Each text change rebuilds the list from `ContactsUtils.getData`, so no
 * earlier result is reused.
 */
package com.ralbenor.ixtero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.views.ContactsUtils;
import com.ralbenor.ixtero.ui.views.PinyinComparator;
import com.ralbenor.ixtero.ui.views.SortAdapter;
import com.ralbenor.ixtero.ui.views.SortModel;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索联系人（addFragment 28）：按名称、帐号或拼音首字母在我的联系人中查找
 */
public class SearchFragment extends BaseFragment
{
	private SortAdapter adapter;
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.search_fragment_layout, container, false);
		View header = rootView.findViewById(R.id.seach_header);
		((TextView) header.findViewById(R.id.top_header_title)).setText(R.string.search_contacts);
		LinearLayout backLayout = (LinearLayout) header.findViewById(R.id.top_head_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				UcStringUtil.keybackDown();
			}
		});
		emptyView = (TextView) rootView.findViewById(R.id.txt_tips);
		// Starts empty; `filter` replaces the list on each edit.
		adapter = new SortAdapter(getActivity(), new ArrayList<SortModel>(), "search");
		ListView list = (ListView) rootView.findViewById(R.id.search_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Opening the profile is left to whoever handles this broadcast, passing the
				// tapped contact's account.
				Intent intent = new Intent("com.ralbenor.ixtero.androidim.from.search");
				intent.putExtra("jid", ((SortModel) adapter.getItem(position)).getJid());
				intent.putExtra("fromType", 1);
				intent.putExtra("click", true);
				getActivity().sendBroadcast(intent);
			}
		});
		((EditText) rootView.findViewById(R.id.search_bar_et)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Spaces are trimmed first, so a query of only spaces counts as empty and clears
				// the list.
				filter(s.toString().trim());
			}
		});
		return rootView;
	}

	private void filter(String key)
	{
		List<SortModel> found = new ArrayList<SortModel>();
		// An empty key gives an empty list, not every contact.
		if (key.length() > 0) {
			// Spellings are capital initials, so the key is uppercased for that test only; "zs"
			// matches a spelling that starts "ZS".
			String upper = key.toUpperCase();
			for (SortModel model : ContactsUtils.getData()) {
				// Name and account matches are case-sensitive substrings, while spelling matches
				// must start at the first initial; `String.valueOf` turns a null name into the
				// text "null" rather than failing.
				if (String.valueOf(model.getName()).contains(key) || model.getJid().contains(key)
						|| model.getSpelling().startsWith(upper)) {
					found.add(model);
				}
			}
			// Only matches are sorted; an empty key skips sorting.
			Collections.sort(found, new PinyinComparator());
		}
		adapter.setList(found);
		adapter.notifyDataSetChanged();
		// The "not found" tip shows only for a non-empty query with no matches.
		emptyView.setVisibility(key.length() > 0 && found.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
