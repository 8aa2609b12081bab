/*
 * Binds the title and time of each UcNewsElement into news_item rows through CommonAdapter,
 * starting from an empty list. Clicks are handled by a listener that the constructor sets on the
 * passed ListView, so the adapter must be built with the list it serves.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表适配器；点击一条新闻广播 android.intent.action.get.newscontent(action=1, newsid)，由 NewsFragment 取正文
 */
public class UcNewsAdapter extends CommonAdapter<UcNewsElement> {

	public UcNewsAdapter(Context context, ListView listView) {
		super(context, new ArrayList<UcNewsElement>(), R.layout.news_item);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent("android.intent.action.get.newscontent");
				intent.putExtra("action", 1);
				// Reads the item at the clicked position from the adapter's current list.
				intent.putExtra("newsid", getItem(position).getId());
				mContext.sendBroadcast(intent);
			}
		});
	}

	public void setNewsList(List<UcNewsElement> list) {
		// Swaps the backing list only; no change notification is sent here.
		this.mDatas = list;
	}

	@Override
	public void convert(ViewHolder helper, UcNewsElement news) {
		((TextView) helper.getView(R.id.news_item_content)).setText(news.getTitle());
		((TextView) helper.getView(R.id.news_item_time)).setText(news.getTime());
	}

	public void onDestroy() {
		// Drops the item references by swapping in an empty list.
		mDatas = new ArrayList<UcNewsElement>();
	}
}
