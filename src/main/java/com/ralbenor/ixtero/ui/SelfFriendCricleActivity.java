/*
 * Shows one friend circle's shares and its background image. onCreate reads the circle id from the
 * intent extras and starts a MyFriendCircleTask for the share list. When the circle is not the
 * user's own (Constants.Name), it starts a second task that asks the server for the background;
 * otherwise the local head picture is used directly. Both tasks report back through mHandler with
 * what 100, and setResult sorts each reply by its trailing tag. A background found on disk is
 * decoded; otherwise it is downloaded with universal-image-loader and saved under
 * Constants.headBackground, so later visits read it from disk.
 */
package com.ralbenor.ixtero.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.MyFriendCircleTask;
import com.ralbenor.ixtero.ui.views.GridSelfAdapter;
import com.ralbenor.ixtero.ui.views.SelfListView;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.JsonSelfParse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfFriendCricleActivity extends Activity implements View.OnClickListener{
	//朋友圈id
	private String mFriendsCircleName;
	private String mFriendsCircleCNName;
	
	//屏幕分辨率
	private int widthPixels;
	private int heightPixels;
	
	//SELfListView
	private SelfListView selfListView;

	//网络通信对象
	private MyFriendCircleTask mMyFriendCircleTask;
	
	//对于返回的Bitmap位图
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_friendcircle);
		
		//获取屏幕分辨率
		readScreenSize();
		selfListView = (SelfListView) findViewById(R.id.selfListView);
		
		//获得headView
		View headView = findViewById(R.id.head_top);
		//判断是否会使用getIntent()方法启动了这个activity
		if (getIntent() != null && getIntent().getStringExtra("FRIENDSCIRCLENAME") != null) {
			//初始化朋友圈id
			mFriendsCircleName = getIntent().getStringExtra("FRIENDSCIRCLENAME");
			// The display name may be null if the extra is absent; initView puts it straight into
			// the header title.
			mFriendsCircleCNName = getIntent().getStringExtra("FRIENDSCIRCLECNNAME");
			String friendsCircleLabel = getIntent().getStringExtra("FRIENDSCIRCLELABEL");
			// Runs after the fields above are set, because initView reads mFriendsCircleCNName for
			// the title.
			initView(headView);
			//获取朋友圈信息
			String selfShare = Constants.setSelfFriendsCircle(Constants.serverIp, mFriendsCircleName, 10);
			//创建一个线程对象
			mMyFriendCircleTask = new MyFriendCircleTask();
			mMyFriendCircleTask.setmHandler(mHandler);
			// Replies come back as messages to mHandler, which was created with this activity on
			// its thread, so setResult handles them only after onCreate has returned and
			// setDisplay below has run.
			mMyFriendCircleTask.execute(selfShare);
			//为SelfListView设置参数
			selfListView.setDisplay(this, widthPixels, heightPixels, mFriendsCircleName, friendsCircleLabel);

			//如果我的名字与这个朋友圈的名字相同，直接获取就行了
			if(mFriendsCircleName.equals(Constants.Name))
			{
				//获得你的头像信息
				File file = new File(Constants.headpicture(Constants.Name));
				// With no saved head picture, the default background drawable is shown instead.
				if (file.exists()) {
					Bitmap bm = BitmapFactory
							.decodeFile(Constants.headpicture(Constants.Name));
					selfListView.mBackHead.setImageBitmap(bm);
				} else
					//否则显示默认背景图
					selfListView.mBackHead.setImageResource(R.drawable.background);
			}
			else//否则，向服务器请求背景图
			{
				// This reply is tagged "upload" and lands in the first branch of setResult. The
				// field now refers only to this second task.
				String uploadPicture = Constants.setHeadface(Constants.serverIp, mFriendsCircleName, "0");
				//创建一个线程对象
				mMyFriendCircleTask = new MyFriendCircleTask();
				mMyFriendCircleTask.setmHandler(mHandler);
				mMyFriendCircleTask.execute(uploadPicture);
			}
		}
	}
	
	/**
	 * Hides the plain back button and makes the back layout the click target, which finishes the
	 * activity in onClick.
	 */
	private void initView(View headView) {
		Button mBack = (Button)headView.findViewById(R.id.top_header_back);
		mBack.setVisibility(View.GONE);
		LinearLayout mLayout = (LinearLayout)headView.findViewById(R.id.top_head_back_layout);
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setOnClickListener(this);
		
		
		TextView mBackName = (TextView)headView.findViewById(R.id.top_head_chat_back);
		mBackName.setText(R.string.friendscircle);
		
		TextView mHeadName = (TextView)headView.findViewById(R.id.top_header_title);
		mHeadName.setText(mFriendsCircleCNName);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_head_back_layout:

			finish();
			break;
		}
	}

	//线程间的通信
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The reply text travels in the bundle under "myFriendCircleTask_bundle"; any other
			// what value is ignored.
			case 100:
				String result = msg.getData().getString("myFriendCircleTask_bundle");
				setResult(result);
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	// 获取屏幕分辨率
		private void readScreenSize() {
			// Must run before setDisplay in onCreate, which receives widthPixels and heightPixels.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			widthPixels = dm.widthPixels;
			heightPixels = dm.heightPixels;
		}
		
		/**
		 * Both paths are made canonical, so ".." segments are resolved before comparing. If
		 * headBackground were "/sd/bg", the id "../x" resolves to "/sd/x" and fails the "/sd/bg/"
		 * prefix. An empty id resolves to the folder itself and fails the length test. The added
		 * separator keeps "/sd/bgx" from matching. An IOException yields false, so the reply is
		 * dropped.
		 */
		private boolean isInBackgroundFolder(String fileId) {
			try {
				String basePath = new File(Constants.headBackground + "/").getCanonicalPath();
				String targetPath = new File(Constants.headBackground + "/" + fileId).getCanonicalPath();
				String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		/**
		 * Both task replies arrive here and are told apart by their trailing tag: "upload" marks
		 * the background lookup and "share" the share list. The JSON body is the text before the
		 * last occurrence of the tag. A reply with neither tag is ignored.
		 */
		private void setResult(String result)
		{
			//背景图请求
			if (result.endsWith("upload")) {
				// For "{...}upload" this keeps "{...}", cutting at the last "upload" so that an
				// earlier occurrence inside the JSON survives.
				String s = result.substring(0, result.lastIndexOf("upload"));
				try {
					JSONObject jsonObject = new JSONObject(s);
					// 请求背景是否成功
					if (jsonObject.getString("MSGID").equals("0")) {
						// FILENAME serves both as the local file name and as the download query
						// value.
						final String currentFileId = jsonObject.getString("FILENAME");
						// The check runs before any file access, so a name resolving outside the
						// background folder leaves the current image untouched.
						if (!isInBackgroundFolder(currentFileId)) {
							return;
						}
						// 背景图下载

						// 先在SD卡中寻找
						File file = new File(Constants.headBackground+"/"+currentFileId);
						// 如果SD卡中已存在背景图文件，直接获取
						if (file.exists()) {
							// Decoded synchronously on the UI thread; this cached copy was written
							// by onLoadingComplete on an earlier visit.
							bitmap = BitmapFactory
									.decodeFile(Constants.headBackground+"/"+currentFileId);
							selfListView.mBackHead.setImageBitmap(bitmap);
						}
						else {
							// 采用universal-image-loader开源代码下载图片
							ImageLoader.getInstance().displayImage(
									Constants.FILDDOWNLOAD(Constants.serverIp)
											+ "?FILENAME="
											+ currentFileId, selfListView.mBackHead, new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String arg0, View arg1) {
										}

										@Override
										public void onLoadingFailed(String arg0, View arg1,
												FailReason arg2) {
											// When the download fails, the head picture of
											// Constants.Name is used, or else the default
											// background.
											File file = new File(Constants.headpicture(Constants.Name));
											//如果有头像信息，将头像设为背景，否则显示默认背景图
											if (file.exists()) {
												Bitmap bm = BitmapFactory
														.decodeFile(Constants.headpicture(Constants.Name));
												selfListView.mBackHead.setImageBitmap(bm);
											} else
												selfListView.mBackHead
														.setImageResource(R.drawable.background);
										}

										@Override
										public void onLoadingComplete(String arg0, View arg1,
												Bitmap arg2) {
											try {		
												//创建背景图目录，如果目录不存在的话
												File file = new File(Constants.headBackground);
												// The folder must exist before the FileOutputStream
												// below can create the file.
												if (!file.exists()) {
													file.mkdirs();
												}
												
												// 保存图片到手机
												FileOutputStream mOutputStream = new FileOutputStream(
														Constants.headBackground+"/"+currentFileId);
												try {
													// Saved as JPEG at quality 100 under the same
													// FILENAME, so the file.exists branch finds it next
													// time.
													arg2.compress(Bitmap.CompressFormat.JPEG, 100,
															mOutputStream);
													mOutputStream.flush();
												} finally {
													// Closing in finally releases the stream even when
													// compress or flush throws.
													mOutputStream.close();
												}
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onLoadingCancelled(String arg0, View arg1) {
										}
									});
						}
					}
				} catch (JSONException e) {
					// Malformed JSON resets the background only while it is on screen. A MSGID
					// other than "0" changes nothing.
					e.printStackTrace();
					if (selfListView.mBackHead != null
							&& selfListView.mBackHead.isShown()) {
						selfListView.mBackHead.setImageResource(R.drawable.background);
					}
				}
			}
			else if(result.endsWith("share"))
			{
				String s = result.substring(0, result.lastIndexOf("share"));
				JsonSelfParse jsonSelfParse = new JsonSelfParse();
				// On "success" the adapter is built from the static JsonSelfParse.mShareList;
				// "fail" or any other value leaves the list as it was.
				String selfSharedResult = jsonSelfParse.onJsonSelfParse(s, this);
				//返回结果成功
				if(selfSharedResult.equals("success"))
				{
					//创建GridSelfAdapter对象
					GridSelfAdapter adapter = new GridSelfAdapter(this,
							JsonSelfParse.mShareList);
					selfListView.setAdapter(adapter);
				}
				//返回结果失败
				else if(selfSharedResult.equals("fail"))
				{
				}
			}				
		}
		
		
}
