/*
 * Base for fragments that talk to IxteRoConnectionService. onCreate binds to the service through
 * the application context; onServiceConnected stores the binder and its ConnectionServiceCall
 * proxy and then calls a hook for subclasses; onDestroy drops both references and unbinds. The
 * host activity must implement GetActivityContext, which onAttach checks, and its context is what
 * the doAsync helpers pass to ActivityUtils, so those helpers work only after attach. Creating a
 * view broadcasts a request to hide the main tab bar, and existIxteRo sends the disconnect code
 * over the raw binder behind a progress dialog.
 */
package com.ralbenor.ixtero.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.utils.ActivityUtils;
import com.ralbenor.ixtero.utils.AsyncCallable;
import com.ralbenor.ixtero.utils.Callback;
import com.ralbenor.ixtero.utils.ProgressCallable;

import java.util.concurrent.Callable;

/**
 * Fragment基类
 */
@SuppressLint("Recycle")
public abstract class BaseFragment extends Fragment {

	// Callback接口
	protected GetActivityContext mCallback;

	/** 获得依附的activity **/
	public GetActivityContext getActivityCallback() {
		return mCallback;
	}

	/**
	 * Contract for the host activity: getContext supplies the context for the dialogs, and
	 * addFragment lets a fragment ask the host to show another fragment by tag number.
	 */
	public interface GetActivityContext {
		Context getContext();

		void addFragment(int tagNum, Bundle bundle, String preFragTag);
	}

	/** IM核心服务 */
	protected ConnectionServiceCall mService;

	/** 核心服务的连接 用于服务端回调 */
	protected ServiceConnection mConnection = null;

	/** IM核心服务 */
	protected IBinder mServiceBinder;

	public int SCREEN_W; // 分辨率宽
	public int SCREEN_H; // 分辨率高

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach has already run at this point, so getActivity() is not null here.
		doBindService();
	}

	/**
	 * 绑定核心服务，获取回调
	 */
	protected boolean doBindService() {
		final Intent intent = new Intent();
		// Binding through the application context ties the connection to the app rather than the
		// activity, so doUnbindService must release it explicitly.
		intent.setClass(getActivity().getApplicationContext(), IxteRoConnectionService.class);

		mConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(final ComponentName name) {
				// Only the proxy is cleared here; mServiceBinder keeps the old binder until
				// onDestroy.
				mService = null;
			}

			@Override
			public void onServiceConnected(final ComponentName name, final IBinder service) {
				mServiceBinder = service;
				// asInterface wraps the binder in the AIDL proxy, or returns the local object when
				// the service runs in this process.
				mService = ConnectionServiceCall.Stub.asInterface(service);
				BaseFragment.this.onServiceConnected(mService);
			}
		};

		// BIND_AUTO_CREATE starts the service if it is not running; the result is false when
		// binding fails, but mConnection stays set either way.
		return getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/*
	 * 连接服务成功
	 */
	protected void onServiceConnected(final ConnectionServiceCall pService) {
	}

	/**
	 * 释放服务，断开连接
	 */
	protected void doUnbindService() {
		// Setting mConnection to null after unbinding makes a second call do nothing.
		if (mConnection != null) {
			getActivity().getApplicationContext().unbindService(mConnection);
			mConnection = null;
		}
	}

	/** 隐藏主界面的底部标签栏 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 通知主界面隐藏标签栏
		Intent intent = new Intent("android.intent.action.hide.tab");
		// Sent each time a view is created; a subclass that overrides onCreateView keeps this
		// broadcast only if it calls super.
		getActivity().sendBroadcast(intent);

		// The base Fragment returns null here, so a subclass must supply its own view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			mService = null;
		}

		if (mServiceBinder != null) {
			mServiceBinder = null;
		}
		doUnbindService();
	}

	/**
	 * 退出UcSTAR
	 */
	public void existIxteRo() {

		Callable<Void> start = new Callable<Void>() {

			@Override
			public Void call() throws Exception {

				Parcel request = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					// Flags 0 makes this a two-way call that waits for the service to reply; both
					// parcels are empty, so the transaction code alone asks the service to
					// disconnect.
					mServiceBinder.transact(IIxteRoConstant.TRANSACT_CODE_DISCONNECT, request, reply, 0);// 通知核心服务执行退出
				} finally {
					// Recycled in finally so the pooled parcels are returned even when transact
					// throws.
					reply.recycle();
					request.recycle();
				}
				return null;
			}
		};

		// Nothing is done after the exit finishes.
		Callback<Void> end = new Callback<Void>() {

			@Override
			public void onCallback(Void pCallbackValue) {
			}
		};
		String titleText = getString(R.string.exiting);
		// No title; the exiting string is used as the dialog message.
		doAsync(null, titleText, start, end);
	}

	/** 将上级的Context作为Callback，以便回调 **/
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement GetActivityContext, attaching fails with a
			// ClassCastException.
			mCallback = (GetActivityContext) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * 把一个线程放在ProgressDialog，异步执行
	 * 
	 * @param pCallable
	 * @param pCallback
	 * @param isVisiable
	 * */
	public <T> void doAsync(Callable<T> pCallable, Callback<T> pCallback, boolean isVisiable) {
		// The message is the waitcontent string, with no title and no exception callback;
		// isVisiable is passed through to ActivityUtils.
		ActivityUtils.doAsync(mCallback.getContext(), null, getString(R.string.waitcontent), pCallable, pCallback, null,
				isVisiable);
	}

	/**
	 * 把一个线程放在ProgressDialog，异步执行
	 * 
	 * @param pCallable
	 * @param pCallback
	 * */
	public <T> void doAsync(final Callable<T> pCallable, final Callback<T> pCallback) {
		// Same as the overload above, with isVisiable fixed to true.
		ActivityUtils
				.doAsync(mCallback.getContext(), null, getString(R.string.waitcontent), pCallable, pCallback, null, true);
	}

	/**
	 * 把一个线程放在ProgressDialog，异步执行
	 * 
	 * @param pTitle
	 * @param pMessage
	 * @param pCallable
	 * @param pCallback
	 * */
	public <T> void doAsync(final CharSequence pTitle, final CharSequence pMessage, final Callable<T> pCallable,
			final Callback<T> pCallback) {
		ActivityUtils.doAsync(mCallback.getContext(), pTitle, pMessage, pCallable, pCallback, null, true);
	}

	/**
	 * 把一个线程放在ProgressDialog，异步执行
	 * 
	 * @param pTitleResID
	 * @param pMessageResID
	 * @param pCallable
	 * @param pCallback
	 * */
	protected <T> void doAsync(final int pTitleResID, final int pMessageResID, final Callable<T> pCallable,
			final Callback<T> pCallback) {
		// Delegates with a null exception callback.
		this.doAsync(pTitleResID, pMessageResID, pCallable, pCallback, null);
	}

	/**
	 * 把一个线程放在ProgressDialog，异步执行
	 * 
	 * @param pTitleResID
	 * @param pMessageResID
	 * @param pCallable
	 * @param pCallback
	 * @param pExceptionCallback
	 */
	protected <T> void doAsync(final int pTitleResID, final int pMessageResID, final Callable<T> pCallable,
			final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		// Resource-ID variant; it always passes true for visibility.
		ActivityUtils.doAsync(mCallback.getContext(), pTitleResID, pMessageResID, pCallable, pCallback,
				pExceptionCallback, true);
	}

	protected <T> void doProgressAsync(final int pTitleResID, final ProgressCallable<T> pCallable,
			final Callback<T> pCallback) {
		// Delegates with a null exception callback.
		this.doProgressAsync(pTitleResID, pCallable, pCallback, null);
	}

	protected <T> void doProgressAsync(final int pTitleResID, final ProgressCallable<T> pCallable,
			final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		ActivityUtils.doProgressAsync(mCallback.getContext(), pTitleResID, pCallable, pCallback, pExceptionCallback);
	}

	protected <T> void doAsync(final int pTitleResID, final int pMessageResID, final AsyncCallable<T> pAsyncCallable,
			final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		// Overload for AsyncCallable; this ActivityUtils call takes no visibility flag.
		ActivityUtils.doAsync(mCallback.getContext(), pTitleResID, pMessageResID, pAsyncCallable, pCallback,
				pExceptionCallback);
	}

}
