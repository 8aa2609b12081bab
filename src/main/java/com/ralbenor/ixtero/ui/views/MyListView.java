/*
 * A ListView for the friend-circle feed, with a cover header, a load-more footer and its own pull
 * detection. setDisplay builds the header once and setPullLoadEnable builds the footer once.
 * IXListViewListener receives the cover, load-more and hide-input callbacks. onTouchEvent sums
 * downward drag while the first row is visible. On release past the threshold, it shows the header
 * spinner and sends Constants.STARTCIRCLE; setStopCircle hides the spinner again. startLoadMore
 * and stopLoadMore share a flag so only one load-more runs at a time.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.SelfFriendCricleActivity;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.MyShared;

import java.io.File;
import java.util.ArrayList;

/**
 * 朋友圈列表：头部是封面（点击更换）、本人名字和头像（点击看本人的朋友圈），下拉刷新发 Constants.STARTCIRCLE，
 * 底部“加载更多”回调 onLoadMore。
 */
public class MyListView extends ListView {

	/**
	 * The hosting screen implements this; the list calls onLoadMore, onChangeFace and onHideInput
	 * on it.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onChangeFace();

		void onHideInput();
	}

	/**
	 * The cover image view; null until setDisplay runs.
	 */
	public ImageView mBackHead;
	private View mHeaderView;
	private View mCircleProgress;
	private View mFooterView;
	private View mFooterProgress;
	private TextView mFooterHint;
	private RelativeLayout mCommentsLayout;
	private Handler mHandler;
	private IXListViewListener mListViewListener;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore; while set, it blocks further load-more requests.
	 */
	private boolean mPullLoading;
	private float mLastY = -1;
	/**
	 * Downward drag in raw pixels for the current gesture, counted only while the first row is
	 * visible.
	 */
	private float mPullDistance;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The comments layout and handler are replaced on every call, but the header is built and
	 * added only the first time. The cover is full width by two fifths of height; for example,
	 * 1080×1920 gives a cover 768 pixels tall.
	 */
	public void setDisplay(final Context context, ArrayList<MyShared> list,
			int width, int height, RelativeLayout commentsLayout, Handler handler) {
		this.mCommentsLayout = commentsLayout;
		this.mHandler = handler;
		if (mHeaderView != null) {
			return;
		}
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.header, null);
		mBackHead = (ImageView) mHeaderView.findViewById(R.id.headfaceImage);
		mBackHead.setLayoutParams(new RelativeLayout.LayoutParams(width, height * 2 / 5));
		mCircleProgress = mHeaderView.findViewById(R.id.circleprogress);
		mCircleProgress.setVisibility(View.GONE);
		((TextView) mHeaderView.findViewById(R.id.headUserName)).setText(Constants.CNName);
		setBackImage();
		mBackHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.isMainAcitivity = false;
				if (mListViewListener != null) {
					mListViewListener.onChangeFace();
				}
			}
		});
		mHeaderView.findViewById(R.id.faceimage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelfFriendCricleActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Constants.FRIENDSCIRCLENAME, Constants.Name);
				intent.putExtra(Constants.FRIENDSCIRCLECNNAME, Constants.CNName);
				intent.putExtra(Constants.FRIENDSCIRCLELABEL, "");
				context.startActivity(intent);
			}
		});
		addHeaderView(mHeaderView);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * @param allLoaded 数据不足一页时为 true：底部不再显示“加载更多”
	 */
	public void setAdapter(MyAdapter adapter, boolean allLoaded) {
		setAdapter(adapter);
		if (mFooterView != null) {
			mFooterView.setVisibility(allLoaded ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * The footer is created and added on the first call only. Every call resets it to the idle
	 * hint, hides its spinner, and shows or hides it according to enable.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (mFooterView == null) {
			mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.xlistview_footer, null);
			mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
			mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			addFooterView(mFooterView);
		}
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Ignored while disabled or while a load is already running, so repeated footer taps give one
	 * onLoadMore.
	 */
	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * The screen calls this when loading finishes; it does nothing if no load was running.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 封面：本人保存的封面图，没有则用默认背景
	 */
	public void setBackImage() {
		// Uses the locally saved cover file for Constants.Name when present, decoded without
		// sampling options.
		File file = new File(Constants.headpicture(Constants.Name));
		if (file.exists()) {
			mBackHead.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} else {
			mBackHead.setImageResource(R.drawable.background);
		}
	}

	/**
	 * Must follow setDisplay, which creates the spinner.
	 */
	public void setStopCircle() {
		mCircleProgress.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts from its touch point with zero pull.
			mLastY = ev.getRawY();
			mPullDistance = 0;
			// 点到列表时收起评论输入框
			if (mCommentsLayout != null && mCommentsLayout.isShown()) {
				mCommentsLayout.setVisibility(View.GONE);
				if (mListViewListener != null) {
					mListViewListener.onHideInput();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement counts only while the first row is visible. mLastY is still updated, so
			// motion made before reaching the top is never added.
			if (getFirstVisiblePosition() == 0) {
				mPullDistance += ev.getRawY() - mLastY;
			}
			mLastY = ev.getRawY();
			break;
		// Any other action, such as ACTION_UP or ACTION_CANCEL, ends the gesture. For example,
		// with a 768-pixel cover, a pull over 384 pixels triggers a refresh.
		default:
			// 在顶部下拉超过封面高度的一半即刷新
			if (mHandler != null && mBackHead != null
					&& mPullDistance > mBackHead.getHeight() / 2 && mPullDistance > 0) {
				mCircleProgress.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(Constants.STARTCIRCLE);
			}
			// Reset so a later non-move event in the same gesture cannot fire a second refresh.
			mPullDistance = 0;
			break;
		}
		// The event still reaches ListView, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}
}
