/*
 * News tab: shows a list of news items loaded from the bound service and opens a single item on
 * request. Both loading and opening go through updateProcess, which sends a Parcel transaction
 * through mServiceBinder inside doAsync and puts the reply into newsList. Its end callback either
 * fills the list adapter (type 0) or opens a content fragment with the first item (type 1). A
 * first load happens when the service connects, and onResume loads again while the list is still
 * empty; a broadcast receiver triggers the other requests.
 */
package com.ralbenor.ixtero.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.ui.views.UcNewsAdapter;
import com.ralbenor.ixtero.ui.views.UcNewsElement;
import com.ralbenor.ixtero.utils.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Tab消息新闻界面
 */
public class NewsFragment extends BaseFragment {

	private ListView mListView;
	private UcNewsAdapter adapter;
	private View rootView;
	private Context context;
	public ProgressDialog pBar;
	private BroadcastReceiver receiver;
	private Handler handler;
	/**
	 * Written by the async request and read by its end callback; replaced with a new list on every
	 * request.
	 */
	private List<UcNewsElement> newsList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("NewsFragment---onCreateView");
		rootView = inflater.inflate(R.layout.news_fragment_layout, container, false);
		TextView title = (TextView) rootView.findViewById(R.id.header_view).findViewById(R.id.top_header_title);
		title.setText(getString(R.string.tab_news));
		mListView = (ListView) rootView.findViewById(R.id.news_list);
		// Uses the context stored in onCreate, which runs before this method.
		adapter = new UcNewsAdapter(context, mListView);
		mListView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getActivity();
		System.out.println("SettingFragment---onCreate");
		// Each "get.newscontent" broadcast starts a request with its action type and news id.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("android.intent.action.get.newscontent")) {
				    // A broadcast without "action" defaults to 1, which opens the item rather than
				    // reloading the list.
				    updateProcess(intent.getIntExtra("action", 1),
				            intent.getStringExtra("newsid"));
				}
			}
		};
		IntentFilter f = new IntentFilter();
		f.addAction("android.intent.action.get.newscontent");
		getActivity().registerReceiver(receiver, f);
		super.onCreate(savedInstanceState);
	}

	/**
	 * type 0 reloads the list and type 1 fetches one item; newsId is passed through unchanged ("0"
	 * for the list load).
	 */
	private void updateProcess(final int type,final String newsId) {
	    Callable<Void> start = new Callable<Void>() {
	        @Override
	        public Void call() throws Exception {
	            final int TRANSACT_GET_NEWSLIST_TRANSACTION_ID = 18;
	            // Both parcels come from the pool and are recycled in finally, even when transact
	            // throws.
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	            data.setDataPosition(0);
	            // The string is written before the int, so the service side must read them in that
	            // order.
	            data.writeString(newsId);
	            data.writeInt(type);
	            // Flag 0 makes this a two-way call that waits for the reply.
	            mServiceBinder.transact(TRANSACT_GET_NEWSLIST_TRANSACTION_ID, data, reply, 0);
	            reply.setDataPosition(0);
	            newsList = new ArrayList<UcNewsElement>();
	            // The reply is read as a list; the null class loader means the default one is used
	            // to rebuild the elements.
	            reply.readList(newsList, null);
	            return null;
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }
	    };
	    Callback<Void> end = new Callback<Void>() {

            @Override
            public void onCallback(Void pCallbackValue) {
                // An empty or missing result leaves the adapter's current list as it is.
                if (type == 0) {
                    if (newsList != null && newsList.size() > 0) {
                        adapter.setNewsList(newsList);
                        adapter.notifyDataSetChanged();
                    }
                } else if (1 == type) {
                    if (newsList != null && newsList.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", newsList.get(0).getTitle());
                        bundle.putString("content", newsList.get(0).getContent());
                        mCallback.addFragment(12, bundle, "news");
                    }
                }
            }
        };
        doAsync(start, end);
	}

	@Override
	protected void onServiceConnected(ConnectionServiceCall service) {
		super.onServiceConnected(service);
		// A null service means nothing can be loaded.
		if (null == service) {
			return;
		}
		// First load of the list as soon as the service is bound.
		updateProcess(0,"0");
	}

	@Override
	public void onResume() {
		System.out.println("NewsFragment--onResume");
		doOnResume();
		super.onResume();
	}

	public void doOnResume() {
		// Reloads only while the service is bound and no items are held yet, so a filled list is
		// not fetched again.
		if (mServiceBinder != null) {
			if (newsList == null || newsList.size() == 0) {
                updateProcess(0, "0");
			}
		}
	}

	@Override
	public void onStop() {
		System.out.println("NewsFragment--onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Frees the adapter's resources and unregisters the receiver registered in onCreate.
		super.onDestroy();
		if (adapter != null) {
			adapter.onDestroy();
		}
		if (null != receiver) {
			getActivity().unregisterReceiver(receiver);
		}
		System.out.println("NewsFragment---onDestroy");
	}

}
