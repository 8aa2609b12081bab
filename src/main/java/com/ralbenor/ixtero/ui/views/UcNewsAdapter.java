package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表适配器；点击一条新闻广播 android.intent.action.get.newscontent(action=1, newsid)，由 NewsFragment 取正文
 */
public class UcNewsAdapter extends BaseAdapter {

	private Context mContext;
	private List<UcNewsElement> newsList = new ArrayList<UcNewsElement>();

	public UcNewsAdapter(Context context, ListView listView) {
		this.mContext = context;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent("android.intent.action.get.newscontent");
				intent.putExtra("action", 1);
				intent.putExtra("newsid", newsList.get(position).getId());
				mContext.sendBroadcast(intent);
			}
		});
	}

	public void setNewsList(List<UcNewsElement> list) {
		this.newsList = list;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item,
					parent, false);
		}
		UcNewsElement news = newsList.get(position);
		((TextView) convertView.findViewById(R.id.news_item_content)).setText(news.getTitle());
		((TextView) convertView.findViewById(R.id.news_item_time)).setText(news.getTime());
		return convertView;
	}

	public void onDestroy() {
		newsList = new ArrayList<UcNewsElement>();
	}
}
