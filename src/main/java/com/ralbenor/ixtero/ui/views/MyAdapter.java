/*
 * Binds each friend-circle post to a circle_item row: author and time, a photo grid, a delete
 * button on the user's own posts, a comma list of likers, and the comments. Like, unlike,
 * open-comment and delete actions are not carried out here. They are posted as messages to the
 * Handler given in setListArray, carrying request URLs or positions, while new likes and comments
 * show locally at once. A new like waits in a queue until setPrase hands it the server's id,
 * oldest like first.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.MyFriendCircleTask;
import com.ralbenor.ixtero.ui.SelfFriendCricleActivity;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.MyComment;
import com.ralbenor.ixtero.utils.MyPhoto;
import com.ralbenor.ixtero.utils.MyPraise;
import com.ralbenor.ixtero.utils.MyShared;
import com.ralbenor.ixtero.utils.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 朋友圈动态列表（circle_item）。赞/取消赞、打开评论框、删除本人动态都以消息交给 FriendsCircleActivity 的 Handler：
 * 90/91（Bundle "praise" = 请求地址）、99（"talk_comments" = 位置）、291（"fkshare"、"position"）。
 */
public class MyAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's own list, not a copy: setCommentsText and the like buttons edit these posts in
	 * place.
	 */
	private ArrayList<MyShared> mList = new ArrayList<MyShared>();
	/**
	 * Receives every action message; setListArray must set it before any row is tapped.
	 */
	private Handler mHandler;
	/** 刚点赞、还等服务器返回 PRAISEID 的那个赞 */
	private MyPraise mPendingPraise;
	/** 按点赞顺序排队、还等服务器返回 PRAISEID 的赞 */
	private ArrayList<MyPraise> mPendingPraises = new ArrayList<MyPraise>();

	/**
	 * The list starts empty, so nothing shows until setListArray.
	 */
	public MyAdapter(Context context) {
		this.mContext = context;
	}

	public void setListArray(ArrayList<MyShared> list, Handler handler) {
		this.mList = list;
		this.mHandler = handler;
		// 新列表里的赞已带服务器的ID；旧的排队（含请求失败、永远等不到ID的）不再对得上
		mPendingPraises.clear();
	}

	/**
	 * @param position 列表中的位置（含头部一行，故比数据下标大 1）
	 */
	public void setCommentsText(int position, String text) {
		// Subtracts 1 for the header row; for example, list position 3 means mList index 2.
		MyShared shared = mList.get(position - 1);
		// The comment is added locally under the user's display name and shown before the request
		// is sent.
		MyComment comment = new MyComment();
		comment.setCommentman(Constants.CNName);
		comment.setContent(text);
		comment.setCommentto(shared.getUseid());
		shared.getLister().add(comment);
		notifyDataSetChanged();
		try {
			MyFriendCircleTask task = new MyFriendCircleTask();
			task.setmHandler(mHandler);
			// If commentStr throws while encoding, the comment stays on screen but no request is
			// sent.
			task.execute(Constants.commentStr(shared.getFkshare(), text,
					shared.getUseid(), Constants.serverIp));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** 服务器返回了刚点的赞的ID */
	public void setPrase(String praiseId) {
		// The oldest waiting like takes this id. With an empty queue, for example after
		// setListArray cleared it, the id is dropped.
		if (!mPendingPraises.isEmpty()) {
			mPendingPraises.remove(0).setPraiseid(praiseId);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused when offered, so every view below is reset on each call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.circle_item, parent, false);
		}
		final MyShared shared = mList.get(position);
		// Falls back to the user id when the display name is null or empty.
		String name = shared.getUname() != null && shared.getUname().length() > 0
				? shared.getUname() : shared.getUseid();
		TextView nameText = (TextView) convertView.findViewById(R.id.published_name);
		nameText.setText(name);
		((TextView) convertView.findViewById(R.id.shared_text)).setText(shared.getMessage());
		TextView timeText = (TextView) convertView.findViewById(R.id.publish_time);
		timeText.setText(shared.getTime());
		Constants.setPublishedTime(shared.getTime(), timeText);

		// Tapping the name or avatar opens that author's post history. NEW_TASK is added because
		// mContext is only typed as Context, not Activity.
		View.OnClickListener openUser = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelfFriendCricleActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Constants.FRIENDSCIRCLENAME, shared.getUseid());
				intent.putExtra(Constants.FRIENDSCIRCLECNNAME, shared.getUname());
				intent.putExtra(Constants.FRIENDSCIRCLELABEL, "");
				mContext.startActivity(intent);
			}
		};
		nameText.setOnClickListener(openUser);
		convertView.findViewById(R.id.img_head).setOnClickListener(openUser);

		GridView gridView = (GridView) convertView.findViewById(R.id.gridView);
		ArrayList<MyPhoto> photos = shared.getImageidbig();
		gridView.setVisibility(photos.size() > 0 ? View.VISIBLE : View.GONE);
		// A new photo adapter is built on every bind, so a reused row never keeps the previous
		// post's photos.
		gridView.setAdapter(new CommonAdapter<MyPhoto>(mContext, photos, R.layout.gridview_item) {
			public void convert(ViewHolder helper, MyPhoto photo) {
				ImageLoader.getInstance().displayImage(Constants.FILDDOWNLOAD(Constants.serverIp)
						+ "?FILENAME=" + photo.getSmallfilename(), (ImageView) helper.getView(R.id.album_image));
			}
		});

		View delete = convertView.findViewById(R.id.delete);
		// Only posts whose user id equals Constants.Name get a delete button.
		delete.setVisibility(Constants.Name.equals(shared.getUseid()) ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is left to the handler, which receives the post's fkshare and the row
				// position.
				Message msg = mHandler.obtainMessage(Constants.DELETESHARED);
				Bundle bundle = new Bundle();
				bundle.putString("fkshare", shared.getFkshare());
				bundle.putInt("position", position);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});

		StringBuilder praisers = new StringBuilder();
		// Likers are joined by their praiseuri values, for example "a, b, c". With no likes, the
		// whole block collapses.
		for (MyPraise praise : shared.getPraises()) {
			if (praisers.length() > 0) {
				praisers.append(", ");
			}
			praisers.append(praise.getPraiseuri());
		}
		convertView.findViewById(R.id.praise_layout).setVisibility(
				praisers.length() > 0 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.praise_text)).setText(praisers);

		ListView comments = (ListView) convertView.findViewById(R.id.comments_text);
		comments.setVisibility(shared.getLister().size() > 0 ? View.VISIBLE : View.GONE);
		comments.setAdapter(new CommentAdapter(mContext, shared.getLister()));
		Constants.setListViewHeightBasedOnChildren(comments);

		// The popup gets this row's position and post, so its buttons act on the right item.
		convertView.findViewById(R.id.imgButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v, position, shared);
			}
		});
		return convertView;
	}

	/** 赞 / 评论 两个按钮的小窗（comment_popu） */
	private void showPopup(View anchor, final int position, final MyShared shared) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.comment_popu, null);
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Whether the user has already liked the post decides whether the first button likes or
		// cancels.
		final MyPraise mine = findPraise(shared, Constants.Name);
		((TextView) view.findViewById(R.id.popu_praise)).setText(
				mine == null ? R.string.praise : R.string.cancel);
		view.findViewById(R.id.popu_praise).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Message msg;
				Bundle bundle = new Bundle();
				// A new like is added to the post and to the end of the waiting queue, and shows
				// at once; its id arrives later through setPrase.
				if (mine == null) {
					mPendingPraise = new MyPraise();
					mPendingPraise.setPraiseuri(Constants.Name);
					shared.getPraises().add(mPendingPraise);
					mPendingPraises.add(mPendingPraise);
					msg = mHandler.obtainMessage(Constants.UPLOADPRAISEID);
					bundle.putString("praise", Constants.setPraise(Constants.serverIp,
							shared.getFkshare(), Constants.Name, Constants.CNName));
				} else {
					// Cancelling removes the like locally and sends the cancel URL built from its
					// stored id.
					shared.getPraises().remove(mine);
					msg = mHandler.obtainMessage(Constants.EXITPRAISEID);
					bundle.putString("praise", Constants.cancelPraise(Constants.serverIp,
							mine.getPraiseid()));
				}
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.popu_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Opening the comment box is left to the handler, which receives this row's
				// position.
				Message msg = mHandler.obtainMessage(Constants.COMMENTS_POSITION);
				Bundle bundle = new Bundle();
				bundle.putInt(Constants.LISTVIEW_COMMENTS, position);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		popup.showAsDropDown(anchor);
	}

	/**
	 * A linear search that returns the first like whose praiseuri equals user, or null when none
	 * does.
	 */
	private static MyPraise findPraise(MyShared shared, String user) {
		for (MyPraise praise : shared.getPraises()) {
			if (user.equals(praise.getPraiseuri())) {
				return praise;
			}
		}
		return null;
	}
}
