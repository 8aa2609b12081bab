/*
 * Shows the recent-contacts tab: a ListView backed by UcRecentContactsAdapter, with most header
 * controls hidden. The adapter gets an ITreeElementAdapter that gives it the fragment's service
 * binder, connection service and activity, refreshes the list on request and passes low-memory
 * notices to registered listeners. A receiver registered in onCreate and unregistered in onDestroy
 * calls adapter.updateList on recent-contacts update broadcasts. Because onCreate runs before
 * onCreateView, that update case depends on onCreateView having created the adapter.
 */
package com.ralbenor.ixtero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.ui.views.ITreeElementAdapter;
import com.ralbenor.ixtero.ui.views.ITreeElementListener;
import com.ralbenor.ixtero.ui.views.UcRecentContactsAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecentContactsFragment extends BaseFragment{
	private static final String TAG = "RecentContactsFragment";
	public static final int DEFAULT_COUNT = 20;
	private ListView treeView = null;
	protected UcRecentContactsAdapter adapter;
	protected Context context;
	private View rootView;
	private View mHeader;
	private BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("RecentContactsFragment--onCreateView");
		rootView = inflater.inflate(R.layout.contact_fragment_layout, container, false);
		mHeader = rootView.findViewById(R.id.chat_header);
		TextView tvTitle = (TextView) mHeader
				.findViewById(R.id.top_header_title);
		tvTitle.setText(R.string.tab_recentcontact);

		View layoutView = mHeader.findViewById(R.id.settings);
		layoutView.setVisibility(View.GONE);
		ImageButton imgBtn = (ImageButton) mHeader
				.findViewById(R.id.top_header_chat);
		imgBtn.setVisibility(View.GONE);
		Button backButton = (Button) mHeader.findViewById(R.id.top_header_back);
		// INVISIBLE rather than GONE keeps the space these buttons take in the header layout.
		backButton.setVisibility(View.INVISIBLE);
		Button addBtn = (Button) mHeader.findViewById(R.id.top_header_btn);
		addBtn.setVisibility(View.INVISIBLE);
		addBtn.setText(R.string.add);
		addBtn.setBackgroundResource(R.drawable.black_button);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens fragment number 8 with no arguments, under the "contact" tag.
				mCallback.addFragment(8, null,
						"contact");

			}
		});

		treeView = (ListView) rootView.findViewById(R.id.country_lvcountry);
		// Fading edges are turned off in both directions, and the fade length is set to zero.
		treeView.setHorizontalFadingEdgeEnabled(false);
		treeView.setFadingEdgeLength(0);
		treeView.setVerticalFadingEdgeEnabled(false);
		treeView.setDivider(getResources().getDrawable(
				R.drawable.divider_footer));
		// context was set to the activity in onCreate, which runs before onCreateView.
		adapter = new UcRecentContactsAdapter(context, treeView, elementdapter);
		treeView.setAdapter(adapter);

		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("RecentContactsFragment--onCreate");
		context = getActivity();
		//接收列表更新广播
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				 // The filter delivers only the two registered actions, so getAction is not null
				 // here.
				 if (intent.getAction().equals("com.ralbenor.ixtero.androidim.recentcontacts.update")) {
					 System.out.println("RecentContactsFragment----更新界面");
					 adapter.updateList();
				 } else if(("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL").equals(intent.getAction())){
					 updateView();
				 }
				 
			}
		};
		IntentFilter f = new IntentFilter();  
    	f.addAction("com.ralbenor.ixtero.androidim.recentcontacts.update");
    	f.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
    	// Registered on the activity, so onDestroy must unregister it from the same activity.
    	getActivity().registerReceiver(receiver, f);
	}
	
	
	private ITreeElementAdapter elementdapter = new ITreeElementAdapter() {
		// A copy-on-write list lets notifyLowMemory iterate while listeners add or remove
		// themselves; addTreeElementListener skips duplicates, so each listener is notified once.
		private final List<ITreeElementListener> listeners = new CopyOnWriteArrayList<ITreeElementListener>();
		
		@Override
		public IBinder getServiceBinder() {
			// Returns the fragment's binder and service fields at the time of each call, so the
			// adapter sees whatever connection is current.
			return mServiceBinder;
		};
		
		@Override
		public Context getContext() {
			return getActivity();
		}
		
		@Override
		public ConnectionServiceCall getConnectionService() {
			return mService;
		}

		public void notifyDataSetChanged() {
			// Hides the list, notifies the adapter, then shows the list again.
			treeView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			treeView.setVisibility(View.VISIBLE);
		}

		public void notifyDataSetInvalidated() {
			adapter.notifyDataSetInvalidated();
		}
		
		public void addTreeElementListener(ITreeElementListener listener) {
			if(!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		
		public void removeTreeElementListener(ITreeElementListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void notifyLowMemory() {
			for (ITreeElementListener listener : listeners) {
				listener.onLowMemory();
			}
		}

		@Override
		public void doOnclikAction(String value) {
		}
	};
	
	

	@Override
	protected void onServiceConnected(ConnectionServiceCall service) {
		super.onServiceConnected(service);
		// updateView runs only for a non-null service.
		if(service!=null)
		updateView();
	}
	
	private void updateView() {
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("RecentContactsFragment--onResume");
	}
	
	@Override
	public void onStop() {
		System.out.println("RecentContactsFragment--onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; getActivity() must still return the
		// same activity at this point.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
		System.out.println("RecentContactsFragment--onDestroy");
	}
}
