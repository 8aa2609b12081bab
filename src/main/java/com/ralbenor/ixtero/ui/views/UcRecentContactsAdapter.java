/*
 * Keeps a list of recent-contact elements and binds each one to a user row in a ListView. Callers
 * fill the list through addChild, which skips null users, blank usernames and jids already
 * present. getCount and getItem both prune null, "IxteRo"-titled and jid-less entries before they
 * answer, so the list can shrink while it is being read. getView binds an element's icon, name and
 * label, and a row tap sends a broadcast carrying that user's username.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.UserEntry;

public class UcRecentContactsAdapter extends BaseAdapter {
	private static final String TAG = "UcRecentContactsAdapter";
	public static final int RoundSize = 11;

	/**
	 * Rows are shown in list order. Positions from the ListView index this list directly, so
	 * pruning shifts later rows up by one.
	 */
	protected List<UcUserTreeElement> recentContacts;

	private AsyncUserImageLoader asyncUserImageLoader;
	private Context context;
	private ITreeElementAdapter elementdapter;
	private ConnectionServiceCall mService;
	private SharedPreferences prefs;
	protected IBinder serverBinder;

	public UcRecentContactsAdapter(Context context, ListView treeView, ITreeElementAdapter elementAdapter) {
		this.context = context;
		this.recentContacts = new ArrayList<UcUserTreeElement>();

		asyncUserImageLoader = new AsyncUserImageLoader();

		this.elementdapter = elementAdapter;

		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

		init();
	}

	public void setServerBinder(IBinder uccenterbinder) {
		serverBinder = uccenterbinder;
	}

	/**
	 * Runs at the end of the constructor, so an override can rely on the context, list, image
	 * loader and prefs being set.
	 */
	protected void init() {

	}

	/**
	 * Each existing jid is compared with the incoming username, so the first element added for a
	 * name wins. Nothing here notifies the ListView; the caller must refresh it.
	 */
	public void addChild(UserEntry user) {
		if ((user == null) || UcStringUtil.isEmpty(user.getUsername())) {
			return;
		}
		for (UcUserTreeElement u : recentContacts) {
			if (u.getJid().equals(user.getUsername())) {
				return;
			}
		}

		UcUserTreeElement ele = new UcUserTreeElement(user, elementdapter);
		recentContacts.add(ele);
	}

	public void clearChild() {
		recentContacts.clear();
	}

	public void destroyAdapter() {

	}

	@Override
	protected void finalize() throws Throwable {
		destroyAdapter();
		super.finalize();
	}

	public void setService(ConnectionServiceCall service) {
		this.mService = service;
	}

	@Override
	public int getCount() {
		for (int i = 0; i < recentContacts.size(); i++) {
			UcUserTreeElement ele = recentContacts.get(i);
			// Pruning happens here, so entries that are null, titled "IxteRo" or lacking a jid
			// never count. The i-- keeps the element that shifts into slot i from being skipped.
			if (ele == null || "IxteRo".equals(ele.getTitle()) || UcStringUtil.isEmpty(ele.getJid())) {
				recentContacts.remove(i);
				i--;
			}
		}
		return this.recentContacts.size();
	}

	@Override
	public Object getItem(int locate) {
		// Repeats getCount's pruning, so locate is checked against the pruned size. With three
		// entries and the middle one titled "IxteRo", getItem(1) returns the one that was third.
		for (int i = 0; i < recentContacts.size(); i++) {
			UcUserTreeElement ele = recentContacts.get(i);
			if (ele == null || "IxteRo".equals(ele.getTitle()) || UcStringUtil.isEmpty(ele.getJid())) {
				recentContacts.remove(i);
				i--;
			}
		}
		// A position at or past the end yields an Integer holding the last valid index rather than
		// an element: size 2 with locate 5 gives 1.
		if (locate >= recentContacts.size()) {
			return Integer.valueOf(recentContacts.size() - 1);
		}
		return this.recentContacts.get(locate);
	}

	@Override
	public long getItemId(int locate) {
		// Ids are just positions, so they shift when pruning removes earlier entries.
		return locate;
	}

	private View.OnClickListener itemOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// getView stores the bound element as the tag on each bind, so this reads the node
			// currently shown in the row.
			final UcUserTreeElement element = (UcUserTreeElement) v.getTag();
			final ConversationType convType = ConversationType.single;
			element.getJid();
			Intent intent = new Intent("com.ralbenor.ixtero.androidim.from.search");
			intent.putExtra("jid", element.getUser().getUsername());
			intent.putExtra("fromType", 1);
			intent.putExtra("click", true);

			context.sendBroadcast(intent);
		}
	};

	@Override
	public View getView(int arg0, View v, ViewGroup arg2) {
		UcUserTreeElement node = (UcUserTreeElement) getItem(arg0);
		if (node == null) {
			v = LayoutInflater.from(context).inflate(R.layout.treeitem_user, null);

			v.setVisibility(View.GONE);
		} else {

			// Only a newly inflated view gets the background, the click listener and the
			// density-scaled left padding. At density 2.0 that padding is 20 px. Recycled views
			// keep these settings from their first inflation.
			if (v == null && node.getJid() != null) {
				v = LayoutInflater.from(context).inflate(R.layout.treeitem_user, null);

				v.setBackgroundResource(R.drawable.user_tree_item_bg);
				v.setOnClickListener(itemOnClick);
				v.setPadding((int) (10.0F * IxteRoHomeActivity.SCREEN_DENSITY), 0, 0, 0);
			}
			if (v != null) {
				UserEntry user = node.getUser();
				ImageView imageview = (ImageView) v.findViewById(R.id.user_item_icon);
				Uri uri = node.getImageUri();
				// Without an image URI, the element's drawable resource is shown instead.
				if (uri == null) {

					imageview.setImageResource(node.getImageResource());

				} else {
					imageview.setImageURI(uri);
				}
				TextView name = (TextView) v.findViewById(R.id.user_name);
				// Name fallback order: title, then username, then the app name.
				if (!UcStringUtil.isEmpty(node.getTitle())) {
					name.setText(node.getTitle());
				} else if (null != user && !UcStringUtil.isEmpty(user.getUsername())) {
					name.setText(user.getUsername());
				} else {
					name.setText(R.string.app_name);
				}
				TextView description = (TextView) v.findViewById(R.id.user_description);
				description.setText(user.getLabel());
				v.setTag(node);
			} else {
				// Reached only when no view was passed in and the node has no jid; a hidden
				// recent_item view is returned so the row takes no space.
				if (v == null) {
					v = LayoutInflater.from(context).inflate(R.layout.recent_item, null);
					v.setVisibility(View.GONE);
				}
			}
		}
		return v;
	}

	public void updateList() {
		if (recentContacts != null) {
			recentContacts.clear();
		}
		List<UserEntry> tuples = null;
		if (null != tuples) {
			for (UserEntry user : tuples) {
				if (user == null || UcStringUtil.isEmpty(user.getUsername())) {
					continue;
				}

				UcUserTreeElement ele = new UcUserTreeElement(user, elementdapter);
				this.recentContacts.add(ele);
			}
		}
		// The notification makes the ListView query getCount again, which prunes the list before
		// it is redrawn.
		this.notifyDataSetChanged();
	}
}
