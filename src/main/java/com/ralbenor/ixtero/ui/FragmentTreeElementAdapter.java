/*
 * Bridges a fragment to the tree-element interface. The binder, service and context are read from
 * the fragment at each call, and refresh and click requests go to the fragment's current
 * UcTreeAdapter. It also keeps a listener list that receives low-memory notices.
 */
package com.ralbenor.ixtero.ui;

import android.content.Context;
import android.os.IBinder;

import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.ui.views.ITreeElementAdapter;
import com.ralbenor.ixtero.ui.views.ITreeElementListener;
import com.ralbenor.ixtero.ui.views.UcTreeAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 树形界面交给树节点的 ITreeElementAdapter：服务和上下文取自所在界面，刷新交给界面的 UcTreeAdapter
 */
abstract class FragmentTreeElementAdapter implements ITreeElementAdapter {
	private final BaseFragment fragment;
	/**
	 * Copy-on-write lets a listener unregister during notifyLowMemory without disturbing the loop.
	 */
	private final List<ITreeElementListener> listeners = new CopyOnWriteArrayList<ITreeElementListener>();

	FragmentTreeElementAdapter(BaseFragment fragment) {
		this.fragment = fragment;
	}

	/** 界面当前的树 Adapter */
	abstract UcTreeAdapter treeAdapter();

	public IBinder getServiceBinder() {
		// Null until the fragment's service binds.
		return fragment.mServiceBinder;
	}

	public Context getContext() {
		return fragment.getActivity();
	}

	public ConnectionServiceCall getConnectionService() {
		return fragment.mService;
	}

	public void notifyDataSetChanged() {
		treeAdapter().notifyDataSetChanged();
	}

	public void notifyDataSetInvalidated() {
		treeAdapter().notifyDataSetInvalidated();
	}

	public void doOnclikAction(String id) {
		treeAdapter().doOnclikAction(id);
	}

	public void addTreeElementListener(ITreeElementListener listener) {
		// A listener that is already present is not added twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeTreeElementListener(ITreeElementListener listener) {
		listeners.remove(listener);
	}

	public void notifyLowMemory() {
		for (ITreeElementListener listener : listeners) {
			listener.onLowMemory();
		}
	}
}
