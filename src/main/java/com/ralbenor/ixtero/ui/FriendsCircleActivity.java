/*
 * Shows a feed of shared posts in a pull-to-load list and keeps it in sync with the server. Each
 * server round trip runs through a MyFriendCircleTask bound to mHandler, and case 100 there passes
 * the reply string to setResult. setResult picks the work by the reply's suffix: "upload" sets the
 * cover image, "share" rebuilds the feed and "praise" records a like. The screen flips between the
 * feed and a change-cover panel, tracked in the shared flag Constants.isMainAcitivity. Posts are
 * published and covers uploaded through Uploadpicture, using pictures from a grid picker or the
 * camera. Server address, user name and the parsed feed JsonParse.mShareList live in static fields
 * that other classes share.
 */
package com.ralbenor.ixtero.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ralbenor.ixtero.BaseFragmentActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.MyFriendCircleTask;
import com.ralbenor.ixtero.service.Uploadpicture;
import com.ralbenor.ixtero.ui.views.MyAdapter;
import com.ralbenor.ixtero.ui.views.MyListView;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.DeleteSharedTask;
import com.ralbenor.ixtero.utils.JsonParse;
import com.ralbenor.ixtero.utils.UcLogCat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCircleActivity extends BaseFragmentActivity implements MyListView.IXListViewListener,View.OnClickListener{

	private final static String TAG="FriendsCircleActivity";
	private TextView mPhoneText,mTakePhotoText;
	private LinearLayout mBackLayout,mChangeOverLayout;
	private TextView mBackText,mHeadTitleText,mCommentsBtn;
	private RelativeLayout mCommentsLayout;
	private EditText mCommentsEdit;
	/**
	 * Number of posts asked for on each feed download. It starts at one page of 10 and grows by 10
	 * in onLoad. SHARESUCCESS raises it by one, after the request has used the old value. A
	 * load-more that brings no new posts takes the 10 back off.
	 */
	private int downloadJsonFileCount=10;
	private MyListView mFriendsList;
	/**
	 * Public and static, so it outlives this instance. It is created in onCreate when the cached
	 * feed has posts, and otherwise on the first successful "share" result.
	 */
	public static MyAdapter mMyAdapter;
	private JsonParse mJsonParse=new JsonParse();
	private MyReceiver myReceiver;
	/**
	 * Filled by readScreenSize and copied into Constants. The list display uses it, and it sets
	 * the photo dialog's width.
	 */
	public static int widthPixels;
	public static int heightPixels;
	/**
	 * mListPosition is the list row that receives the next comment, set by COMMENTS_POSITION.
	 * deletePosition is the row to scroll back to once the feed reloads after a delete.
	 */
	private int mListPosition,deletePosition=0;
	private MyFriendCircleTask mMyFriendCircleTask;
	/**
	 * True while the comment button shows its active (green) style, so the TextWatcher restyles it
	 * only when the state changes.
	 */
	private boolean haveContent=false;
	/**
	 * Set when STARTCIRCLE starts a refresh. The next applied "share" result calls setStopCircle
	 * on the list and clears it.
	 */
	private boolean isStopCircle=false;
	private ProgressBar mProgressBar;
	private Bitmap bitmap;
	/**
	 * Set by onLoad so the next applied "share" result stops the load-more footer and scrolls to
	 * the first new post.
	 */
	private boolean isLoadMore=false;
	/**
	 * Set once the server confirms a delete. The next applied "share" result scrolls to
	 * deletePosition and clears it.
	 */
	private boolean deleteAction=false;
	private ImageView mPhotoImage;
	public static ArrayList<String> mList=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("FriendsCircleActivity","FriendsCircleActivity-oncreate");
		// Runs before the layout and initView, so widthPixels and heightPixels are ready when the
		// list and dialogs are sized.
		readScreenSize();
		setContentView(R.layout.friendscircle_main);
		myReceiver=new MyReceiver();
		// One receiver is registered three times, once per action. onDestroy's single
		// unregisterReceiver call removes all three registrations.
		registerReceiver(myReceiver, new IntentFilter("com.ixtero.closeinput"));
		registerReceiver(myReceiver, new IntentFilter("com.ixtero.published"));
		registerReceiver(myReceiver, new IntentFilter("liguo"));
		// Identity extras are copied into static Constants for use elsewhere. A missing extra
		// stores null.
		if (getIntent()!=null) {
			Constants.Name=getIntent().getStringExtra("username");
			Constants.CNName=getIntent().getStringExtra("name");
			Constants.CNPath=getIntent().getStringExtra("path");
		}
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Server host comes from default preferences under "prefServerKey". A missing or empty
		// value falls back to a fixed default host.
		Constants.serverIp=prefs.getString("prefServerKey", "");
		if (Constants.serverIp==null||Constants.serverIp.equals("")) {
			Constants.serverIp="im-server.example";
		}
		initView();
        // When a cached feed file exists, it is parsed and shown at once so the list appears
        // before the network reply. Otherwise mFriendsList stays null, and setResult treats that
        // as the sign to build the list on the first "share" reply.
        File jsonExists=new File(Constants.JSONOLDFILENAME);
        if (jsonExists.exists()) {
        	mJsonParse.onJsonParse(Constants.readFile(),getApplicationContext());
            if (JsonParse.mShareList!=null) {
    			mFriendsList=(MyListView) findViewById(R.id.xListView);
    			mFriendsList.setDisplay(getApplicationContext(), JsonParse.mShareList, widthPixels, heightPixels,mCommentsLayout,mHandler);
    			mFriendsList.setXListViewListener(this);
    			if (JsonParse.mShareList.size()==0) {
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
    			}else {
    				mMyAdapter=new MyAdapter(getApplicationContext());
    				mMyAdapter.setListArray(JsonParse.mShareList,mHandler);
    				// The flag passed to setAdapter is true when the cached list is shorter than
    				// one page (for example 7 < 10) and false otherwise.
    				if (JsonParse.mShareList.size()<downloadJsonFileCount) {
        				mFriendsList.setAdapter(mMyAdapter,true);	
					}else {
						mFriendsList.setAdapter(mMyAdapter,false);
					}
    			}
    			mFriendsList.setPullLoadEnable(true);
            }else {
        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_parsing_errors), Toast.LENGTH_SHORT).show();
			}
		}
        // Always requests a fresh feed of downloadJsonFileCount posts, even when a cache was
        // shown. The progress bar below stays visible until setResult hides it.
        String shareStr=Constants.downloadJSON(downloadJsonFileCount,Constants.serverIp);
		mMyFriendCircleTask=new MyFriendCircleTask();
		mMyFriendCircleTask.setmHandler(mHandler);
		mMyFriendCircleTask.execute(shareStr);
		mProgressBar=(ProgressBar) findViewById(R.id.loading);
		mProgressBar.setVisibility(View.VISIBLE);

		// With Constants.isMain false, the cover comes from the intent's "bitmap" bytes. If the
		// cover folder exists and the list was built from cache, the head picture saved on disk is
		// shown instead.
		if (Constants.isMain==false) {
			Intent in=getIntent();
			if (in!=null) {
				Constants.isMain=false;
				byte[] bis = in.getByteArrayExtra("bitmap");
				bitmap=BitmapFactory.decodeByteArray(bis, 0, bis.length);
		        File file=new File(Constants.headBackground);
		        if (file.exists()&&mFriendsList!=null) {
		        	bitmap=BitmapFactory.decodeFile(Constants.headpicture(Constants.Name));
					mFriendsList.mBackHead.setImageBitmap(bitmap);
				}
			}
		}else {
			getSharedPreferences("IMAGEFileNAME", MODE_APPEND).getString("VERSION", "");
			// Otherwise the cover is requested from the server with a setHeadface URL, run through
			// a second task bound to mHandler.
			String uploadPicture=Constants.setHeadface(Constants.serverIp,Constants.Name,"0");
			mMyFriendCircleTask=new MyFriendCircleTask();
			mMyFriendCircleTask.setmHandler(mHandler);
			mMyFriendCircleTask.execute(uploadPicture);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("FriendsCircleActivity","FriendsCircleActivity-onStart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marked true on every resume and set back to false only in onDestroy.
		UcServerSettingActivity.isStart=true;
		Log.i("FriendsCircleActivity","FriendsCircleActivity-onResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("FriendsCircleActivity","FriendsCircleActivity-onStop");
	} 
	
	@Override
	protected void onRestart() {
		super.onRestart();
		UcLogCat.i("FriendsCircleActivity","FriendsCircleActivity-onRestart");
		// Coming back while the change-cover panel was left open restores the feed view and
		// returns to feed mode.
		if (Constants.isMainAcitivity==false) {
			mFriendsList.setVisibility(View.VISIBLE);
			mChangeOverLayout.setVisibility(View.GONE);
			mHeadTitleText.setText(R.string.friendscircle);
			mPhotoImage.setVisibility(View.VISIBLE);
			Constants.isMainAcitivity=true;
		}
		// Constants.setFacePicture is a one-shot signal that a new head picture was written to
		// disk. The picture is reloaded from its file once and the flag is cleared.
		if (Constants.setFacePicture==true&&mFriendsList.mBackHead!=null) {
	        File file=new File(Constants.headpicture(Constants.Name));
	        if (file.exists()) {
	        	BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = false;
	        	Bitmap bm = BitmapFactory.decodeFile(Constants.headpicture(Constants.Name), options); 
				mFriendsList.mBackHead.setImageBitmap(bm);
			}
			Constants.setFacePicture=false;
		}
	}

	private void initView() {
		View headTop=findViewById(R.id.friendheadlayout);
		// The plain back button is hidden. The back layout, labelled with the "find" string, takes
		// its place and is routed through onClick.
		Button backbtn=(Button) headTop.findViewById(R.id.top_header_back);
		backbtn.setVisibility(View.GONE);
		mBackLayout=(LinearLayout) headTop.findViewById(R.id.top_head_back_layout);
		mBackLayout.setVisibility(View.VISIBLE);
		mBackText=(TextView) headTop.findViewById(R.id.top_head_chat_back);
		mBackText.setText(R.string.find);
		mHeadTitleText=(TextView) headTop.findViewById(R.id.top_header_title);
		mHeadTitleText.setText(R.string.friendscircle);
		mPhotoImage=(ImageView) headTop.findViewById(R.id.top_header_chat);
		mPhotoImage.setVisibility(View.VISIBLE);
		mPhotoImage.setImageResource(R.drawable.photo);
		mChangeOverLayout=(LinearLayout) findViewById(R.id.changeover_layout);
		mPhoneText=(TextView) findViewById(R.id.phonetext);
		mTakePhotoText=(TextView) findViewById(R.id.outtext);
		mCommentsLayout=(RelativeLayout) findViewById(R.id.edit_layout);
		mCommentsEdit=(EditText) findViewById(R.id.edit_comments);
		mCommentsBtn=(TextView) findViewById(R.id.btn_comments);
		mCommentsBtn.setBackgroundResource(R.drawable.btn_background);
		mCommentsBtn.setTextColor(Color.BLACK);
		
		// Every click below goes to onClick, which switches on the view id. Ids with no case
		// there, such as the header itself, do nothing.
		headTop.setOnClickListener(this);
		mTakePhotoText.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mPhotoImage.setOnClickListener(this);
		mCommentsBtn.setOnClickListener(this);
		mPhoneText.setOnClickListener(this);
		// The long click is consumed and ignored, so it never reaches the normal click.
		mPhotoImage.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		mCommentsEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The first edit turns the send button green. If the trimmed text is empty it goes
				// back to grey. For example, typing "a" turns it green, and deleting it again, or
				// typing only spaces, reverts it.
				if (haveContent==false) {
					mCommentsBtn.setBackgroundResource(R.drawable.btn_green);
					mCommentsBtn.setTextColor(Color.WHITE);
					haveContent=true;
				}
				if (s.toString().trim().length()==0) {
					mCommentsBtn.setBackgroundResource(R.drawable.btn_background);
					mCommentsBtn.setTextColor(Color.BLACK);
					haveContent=false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	 }

	private void readScreenSize() {
		DisplayMetrics dm=new DisplayMetrics();
		// Reads the default display's metrics in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels=dm.widthPixels;
		heightPixels=dm.heightPixels;
		Constants.widthPixels=widthPixels;
		Constants.heightPixels=heightPixels;
	}

	@Override
	public void onRefresh() {
		// Only shows a toast and does not fetch anything. Feed refreshes run through the
		// STARTCIRCLE message instead.
		Toast.makeText(FriendsCircleActivity.this, "onRefresh", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onChangeFace() {
		// Listener callback that swaps the feed for the change-cover panel. The back handling
		// restores the feed only while Constants.isMainAcitivity is false.
		mFriendsList.setVisibility(View.GONE);
		mChangeOverLayout.setVisibility(View.VISIBLE);
		mPhotoImage.setVisibility(View.GONE);
		mHeadTitleText.setText(R.string.changecover);
		mBackText.setText(R.string.friendscircle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_head_back_layout:
			// In change-cover mode, back restores the feed, resets the list's back image and
			// returns to feed mode. Otherwise it sets Constants.isreturn and closes the activity.
			if (Constants.isMainAcitivity==false) {
				mFriendsList.setVisibility(View.VISIBLE);
				mChangeOverLayout.setVisibility(View.GONE);
				mHeadTitleText.setText(R.string.friendscircle);
				mPhotoImage.setVisibility(View.VISIBLE);
				mBackText.setText(R.string.find);
				mFriendsList.setBackImage();
				Constants.isMainAcitivity=true;
			}else {
				Constants.isreturn=true;
				finish();
			}
			break;
		case R.id.top_header_chat:
			myPhotoDialog();
			break;
		case R.id.btn_comments:
			// Sends only when the trimmed text is non-empty. The untrimmed text goes to the
			// adapter at mListPosition, then the field is cleared and the keyboard hidden.
			if (mCommentsEdit.getText().toString().trim()!=null&&!mCommentsEdit.getText().toString().trim().equals("")) {
				mCommentsLayout.setVisibility(View.GONE);
				mMyAdapter.setCommentsText(mListPosition,mCommentsEdit.getText().toString());
				mCommentsEdit.setText("");
				onHideInput();
			}
			break;
		case R.id.phonetext:
			// Mode 2 opens the grid picker to choose a cover. Its bytes come back under
			// GRIDACTIVITY_FORRESULT.
			Intent changeIntent=new Intent(this, GridPhotoActivity.class);
			changeIntent.putExtra("com.ixtero.change", 2);
			startActivityForResult(changeIntent, Constants.GRIDACTIVITY_FORRESULT);
			break;
		case R.id.outtext:
			// Camera capture uses request code 17, which onActivityResult matches to handle the
			// photo.
			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 17);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back is handled in priority order: change-cover panel to feed, then open comment box
			// closed, then a visible feed closes the activity. Only these cases consume the key;
			// any other falls through to the default handling.
			boolean exit=false;
			if (Constants.isMainAcitivity==false) {
				mFriendsList.setVisibility(View.VISIBLE);
				mChangeOverLayout.setVisibility(View.GONE);
				mHeadTitleText.setText(R.string.friendscircle);
				mBackText.setText(R.string.find);
				mPhotoImage.setVisibility(View.VISIBLE);
				exit=true;
			}else{
				if (mCommentsLayout!=null&&mCommentsLayout.isShown()) {
					mCommentsLayout.setVisibility(View.GONE);
					onHideInput(); 
					exit=true;
				}else if (mFriendsList!=null&&mFriendsList.isShown()) {
					Constants.isreturn=true;
					finish();
					exit=true;
				}
			}
			if (exit) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==17) {
			// A cancelled capture changes nothing.
			if (resultCode==RESULT_OK) {
				// The camera's small preview bitmap from the "data" extra becomes the cover. It is
				// uploaded as "cover" and saved as a quality-100 JPEG at the head picture path,
				// creating the cover folder first if needed.
				bitmap=(Bitmap) data.getExtras().get("data");
    			mFriendsList.setVisibility(View.VISIBLE);
    			mChangeOverLayout.setVisibility(View.GONE);
    			mHeadTitleText.setText(R.string.friendscircle);
    			mPhotoImage.setVisibility(View.VISIBLE);
    			mFriendsList.mBackHead.setImageBitmap(bitmap);
    			Uploadpicture mUploadpicture=new Uploadpicture();
    			mUploadpicture.setBitmap(bitmap,this,"cover");
    			Log.i(TAG,"FriendsCircleActivityurl:"+Constants.UPLOADFILEURL(Constants.serverIp));
    			mUploadpicture.execute(Constants.UPLOADFILEURL(Constants.serverIp));
    			try {
					File mFile=new File(Constants.headBackground);
					if (!mFile.exists()) {
	    				mFile.mkdirs();
					}
					FileOutputStream mOutputStream=new FileOutputStream(Constants.headpicture(Constants.Name));
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mOutputStream);
						mOutputStream.flush();
					} finally {
						mOutputStream.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if (requestCode==Constants.IMAGE_FORRESULT&&resultCode==RESULT_OK) {
			if (mProgressBar!=null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
	        // SELECTIMAGE holds the chosen file paths and SENDTEXT the post text. Every upload
	        // task gets the same text plus its own path.
	        ArrayList<String> select=data.getStringArrayListExtra("SELECTIMAGE");
	 		String sendtext=data.getStringExtra("SENDTEXT");
    		// Loops Constants.DYNAMICCOUNT times and reads select at each index, so the list must
    		// hold at least that many paths.
    		for (int i = 0; i < Constants.DYNAMICCOUNT; i++) {
        		Uploadpicture mUploadpicture=new Uploadpicture();
        		mUploadpicture.setShareContent(sendtext,select.get(i),mHandler); 
        		try {
					BitmapFactory.Options bfOptions=new BitmapFactory.Options();
				    bfOptions.inDither=false;
				    bfOptions.inPurgeable=true;
				    bfOptions.inInputShareable=true;
				    bfOptions.inTempStorage=new byte[16 * 1024];
        			FileInputStream fd=new FileInputStream(select.get(i));
            		// A sample size of 2 halves each side, for example 4000x3000 decodes to
            		// 2000x1500, a quarter of the pixels. Running out of memory leaves bitmap
            		// null, and the upload still runs.
            		bfOptions.inSampleSize = 2;
                    try {
                         bitmap = BitmapFactory.decodeFileDescriptor(fd.getFD(), null, bfOptions);
                    } catch (OutOfMemoryError exception) {
                         bitmap = null;
                    }
        			mUploadpicture.setBitmap(bitmap,getApplicationContext(),"dynamic");
        			Log.i(TAG,"FriendsCircleActivityurl:"+Constants.UPLOADFILEURL(Constants.serverIp));
        			mUploadpicture.execute(Constants.UPLOADFILEURL(Constants.serverIp));
        			fd.close();
    			} catch (FileNotFoundException e) {
    	 			e.printStackTrace();
    	 			mUploadpicture.execute(Constants.UPLOADFILEURL(Constants.serverIp)); // no image, still counted so the post is published
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
			Log.i(TAG,"FriendsCircleActivity-RECEIVE_FINISH_ACTIVITY");
		}else if (requestCode==Constants.GRIDACTIVITY_FORRESULT&&resultCode==RESULT_OK) {
    		byte[] bitmapByte = data.getByteArrayExtra("bitmap");
    		// An empty byte array leaves the change-cover panel showing. Otherwise the decoded
    		// cover is shown and the feed restored.
    		if (bitmapByte.length!=0) {
        		Bitmap mBitmap=BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
    			mFriendsList.mBackHead.setImageBitmap(mBitmap);
    			mFriendsList.setVisibility(View.VISIBLE);
    			mChangeOverLayout.setVisibility(View.GONE);
    			mHeadTitleText.setText(R.string.friendscircle);
    			mPhotoImage.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void myPhotoDialog() {
		LayoutInflater inflater=LayoutInflater.from(this);
		final Dialog dialog=new Dialog(this);
		View view=inflater.inflate(R.layout.photodialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
		lp.alpha=1f;
		// The dialog is 80% of the screen width, for example 1080 px wide gives 864 px.
		lp.width=(int) (widthPixels*0.8);
		dialog.getWindow().setAttributes(lp);
		TextView myPhotoText=(TextView) view.findViewById(R.id.phototext);
		TextView myVideoText=(TextView) view.findViewById(R.id.videotext);
		myPhotoText.setText(R.string.photo);
		myVideoText.setText(R.string.video);
		myPhotoText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Mode 1 opens the grid picker for a new post. The result returns under
				// IMAGE_FORRESULT, where the images are uploaded.
				Intent intent=new Intent(FriendsCircleActivity.this, GridPhotoActivity.class);
				intent.putExtra("com.ixtero.change", 1);
				startActivityForResult(intent, Constants.IMAGE_FORRESULT);
			}
		});
		// The video option only closes the dialog.
		myVideoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("FriendsCircleActivity","FriendsCircleActivity-onDestroy");
		UcLogCat.i("FriendsCircleActivity","onDestroy_CURRENTTIME:"+System.currentTimeMillis());
		UcServerSettingActivity.isStart=false;
		unregisterReceiver(myReceiver);
		// Recycles the last bitmap held in the field before the activity goes away.
		if (bitmap!=null&&!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
	
    /**
     * Main dispatcher for task results and list events. It is created as a field during
     * construction, so it handles messages on the thread that built the activity.
     */
    public Handler mHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case Constants.STARTCIRCLE:
				// Refreshes with the current page size and marks isStopCircle so the result stops
				// the list's refresh indicator.
				String shareStr=Constants.downloadJSON(downloadJsonFileCount, Constants.serverIp);
				mMyFriendCircleTask=new MyFriendCircleTask();
				mMyFriendCircleTask.setmHandler(mHandler);
				mMyFriendCircleTask.execute(shareStr);
				isStopCircle=true;
				break;
			case Constants.SHARESUCCESS:
				// The post-increment sends the current count and then raises it by one. For
				// example, 10 is requested and later requests use 11.
				String shareStrs=Constants.downloadJSON(downloadJsonFileCount++, Constants.serverIp);
				mMyFriendCircleTask=new MyFriendCircleTask();
				mMyFriendCircleTask.setmHandler(mHandler);
				mMyFriendCircleTask.execute(shareStrs);
			    break;
			case 100:
				// Every MyFriendCircleTask reply arrives under this key and is dispatched by its
				// suffix in setResult.
				String result = msg.getData().getString("myFriendCircleTask_bundle");
				setResult(result);
				break;
			case Constants.EXITPRAISEID:
				// Unlike and like each just run the URL given under "praise" in a new task bound
				// to mHandler.
				String exitPraiseUrl=msg.getData().getString("praise");
				mMyFriendCircleTask=new MyFriendCircleTask();
				mMyFriendCircleTask.setmHandler(mHandler);
				mMyFriendCircleTask.execute(exitPraiseUrl);
				break;
			case Constants.UPLOADPRAISEID:
				String praiseUrl=msg.getData().getString("praise");
				mMyFriendCircleTask=new MyFriendCircleTask();
				mMyFriendCircleTask.setmHandler(mHandler);
				mMyFriendCircleTask.execute(praiseUrl);
				break;
			case Constants.COMMENTS_POSITION:
				// The reported index is shifted by one, for example 3 becomes row 4. The comment
				// box is shown and focused, the keyboard opened and the list scrolled to that row.
				mListPosition=msg.getData().getInt("talk_comments", 0)+1;
				mCommentsLayout.setVisibility(View.VISIBLE);
				mCommentsEdit.setFocusable(true); 
				mCommentsEdit.setFocusableInTouchMode(true);
				mCommentsEdit.requestFocus();
				popupInputMethodWindow(mCommentsEdit);
				FriendsCircleActivity.this.mFriendsList.setSelection(mListPosition);
				break;
			case Constants.DELETESHAREDRESULT:
				try {
					String deleteResult=msg.getData().getString("deleteresult");
					if (deleteResult!=null) {
						JSONObject jsonObject=new JSONObject(deleteResult);
						// Only MSGID "0" counts as success: it marks deleteAction and reloads the
						// feed. Any other MSGID, or a null result, is ignored. Bad or incomplete
						// JSON is caught and logged.
						if (jsonObject.getString("MSGID").equals("0")) {
							deleteAction=true;
							String deleteStr=Constants.downloadJSON(downloadJsonFileCount, Constants.serverIp);
							mMyFriendCircleTask=new MyFriendCircleTask();
							mMyFriendCircleTask.setmHandler(mHandler);
							mMyFriendCircleTask.execute(deleteStr);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.DELETESHARED:
		        // The post id is captured as final so the confirm button's listener can use it.
		        // The cancel button has no listener and only closes the dialog.
		        final String fkshare=msg.getData().getString("fkshare");
		        deletePosition=msg.getData().getInt("position");
				new AlertDialog.Builder(FriendsCircleActivity.this).setMessage("是否删除这条动态")
		         .setPositiveButton("删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeleteSharedTask deleteSharedTask=new DeleteSharedTask();
						deleteSharedTask.setmHandler(mHandler);
						deleteSharedTask.execute(Constants.deleteShared(Constants.serverIp, fkshare));
					}
				})
				.setNegativeButton("取消", null).show();
				break;
			default:
				break;
			}
    	};
    };
	
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// "com.ixtero.closeinput" closes an open comment box and its keyboard. "liguo" shows a
			// toast. Any other action is ignored.
			if (intent.getAction().equals("com.ixtero.closeinput")) {
				if (mCommentsLayout!=null&&mCommentsLayout.isShown()) {
					mCommentsLayout.setVisibility(View.GONE);
					onHideInput(); 
				}
			}else if (intent.getAction().equals("liguo")) {
				Toast.makeText(getApplicationContext(), "sadads", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void popupInputMethodWindow(final View view){
		// Posted with zero delay so it runs after the current message, once requestFocus has taken
		// effect. toggleSoftInput flips the keyboard, so it hides a keyboard that is already
		// showing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);

	}
	
	@Override
	public void onHideInput() {
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard hides whichever view holds focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void onLoadMore() {
		// Waits 2 seconds, then onLoad re-fetches the larger feed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	private void onLoad() {
		isLoadMore=true;
		// Load-more re-fetches the whole feed with a page more posts, for example 10 becomes 20,
		// rather than asking for only the new ones.
		downloadJsonFileCount=downloadJsonFileCount+10;
		String shareStrs=Constants.downloadJSON(downloadJsonFileCount, Constants.serverIp);
		mMyFriendCircleTask=new MyFriendCircleTask();
		mMyFriendCircleTask.setmHandler(mHandler);
		mMyFriendCircleTask.execute(shareStrs);
	}
	
	public void setResult(String result){
		// The reply kind is a suffix stripped at its last occurrence, so "{...}upload" becomes
		// "{...}". Replies with any other suffix are ignored.
		if (result.endsWith("upload")) {
			String s=result.substring(0, result.lastIndexOf("upload"));
			try {
				JSONObject jsonObject=new JSONObject(s);
				if (jsonObject.getString("MSGID").equals("0")) {
					// FILENAME names the cover. isInFolder checks that it resolves inside the
					// cover folder before the local copy is read or written there. Otherwise it is
					// downloaded from the FILDDOWNLOAD URL.
					final String currentFileId=jsonObject.getString("FILENAME");
					final boolean inCoverFolder=isInFolder(Constants.headBackground, currentFileId);
					File file=new File(Constants.headBackground+"/"+currentFileId);
					if (inCoverFolder&&file.exists()) {
						bitmap=BitmapFactory.decodeFile(Constants.headBackground+"/"+currentFileId);
						mFriendsList.mBackHead.setImageBitmap(bitmap);
					}else {
						ImageLoader.getInstance().displayImage(Constants.FILDDOWNLOAD(Constants.serverIp)+"?FILENAME="+currentFileId,mFriendsList.mBackHead, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
								// When the download fails, the saved head picture is used if
								// present, and otherwise the built-in background.
								File file=new File(Constants.headpicture(Constants.Name));
						        if (file.exists()) {
						        	Bitmap bm = BitmapFactory.decodeFile(Constants.headpicture(Constants.Name)); 
									mFriendsList.mBackHead.setImageBitmap(bm);
								}else {
									mFriendsList.mBackHead.setImageResource(R.drawable.background);
								}
							}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
								try {
									File file=new File(Constants.headBackground);
									if (!file.exists()) {
					    				file.mkdirs();
									}
									FileOutputStream mOutputStream=null;
									try {
										// The cover folder cache is written only for names that
										// stay inside the folder. The head picture copy is always
										// written, both as quality-100 JPEG. The nested finally
										// blocks close both streams even if compress or flush
										// throws.
										if (inCoverFolder) {
											mOutputStream=new FileOutputStream(Constants.headBackground+"/"+currentFileId);
											arg2.compress(Bitmap.CompressFormat.JPEG, 100, mOutputStream);
										}
										FileOutputStream mFileOutputStream=new FileOutputStream(Constants.headpicture(Constants.Name));
										try {
											arg2.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutputStream);
											if (mOutputStream!=null) {
												mOutputStream.flush();
											}
											mFileOutputStream.flush();
										} finally {
											mFileOutputStream.close();
										}
									} finally {
										if (mOutputStream!=null) {
											mOutputStream.close();
										}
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
				e.printStackTrace();
				// A malformed reply resets a visible cover to the built-in background.
				if (mFriendsList.mBackHead!=null&&mFriendsList.mBackHead.isShown()) {
					mFriendsList.mBackHead.setImageResource(R.drawable.background);
				}
			}
		}else if (result.endsWith("share")) {
			String s=result.substring(0, result.lastIndexOf("share"));
			// The raw feed JSON is always saved first. Its success decides whether an existing
			// list is refreshed.
			boolean isSaveSuccess=Constants.saveFile(s);
			// No list yet, meaning no cache was shown at start: it is built here from the parsed
			// feed. The adapter is set without the short-page flag. Constants.copeFile runs only
			// if the progress bar was still showing.
			if (mFriendsList==null) {
				String jsonresult=mJsonParse.onJsonParse(s,FriendsCircleActivity.this);
				if (jsonresult.equals("fail")) {
					if (mProgressBar!=null&&mProgressBar.isShown()) {
						mProgressBar.setVisibility(View.GONE);
					}
					
				}else {
					mFriendsList=(MyListView) this.findViewById(R.id.xListView);
					mFriendsList.setDisplay(getApplicationContext(), JsonParse.mShareList,widthPixels,heightPixels, mCommentsLayout, mHandler);
					mFriendsList.setXListViewListener(this);
					if (JsonParse.mShareList.size()==0) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();	
					}else {
						mMyAdapter=new MyAdapter(getApplicationContext());
						mMyAdapter.setListArray(JsonParse.mShareList,mHandler);
						mFriendsList.setAdapter(mMyAdapter);	
					}
					mFriendsList.setPullLoadEnable(true);
					if (mProgressBar!=null&&mProgressBar.isShown()) {
						mProgressBar.setVisibility(View.GONE);
						Constants.copeFile();
					}
				}
			}else {
				if (isSaveSuccess) {
					if (JsonParse.mShareList!=null) {
    					// The shared list is cleared before re-parsing, so the adapter never holds
    					// posts from both downloads.
    					JsonParse.mShareList.clear();
    				}
					String jsonresult=mJsonParse.onJsonParse(s,FriendsCircleActivity.this);
					if (jsonresult.equals("fail")) {
						if (mProgressBar!=null&&mProgressBar.isShown()) {
							mProgressBar.setVisibility(View.GONE);
						}
					}else {
						// The adapter is rebound only when Constants.copeFile returns true. After
						// that the pending delete, refresh and load-more flags are applied and
						// each one cleared.
						if (Constants.copeFile()) {
							if (mMyAdapter==null) {
								mMyAdapter=new MyAdapter(getApplicationContext());
							}
							mMyAdapter.setListArray(JsonParse.mShareList,mHandler);
							mMyAdapter.notifyDataSetInvalidated();
							mFriendsList.setAdapter(mMyAdapter);
							mFriendsList.setPullLoadEnable(true);
							if (deleteAction) {
								mFriendsList.setSelection(deletePosition);
								deleteAction=false;
							}
							if (mProgressBar!=null&&mProgressBar.isShown()) {
								mProgressBar.setVisibility(View.GONE);
							}
							if (isStopCircle==true) {
								mFriendsList.setStopCircle();
								isStopCircle=false;
							}
							if (isLoadMore) {
								mFriendsList.stopLoadMore();
								// If the feed grew past the previous page, the list scrolls to the
								// first new post. For example, count 20 and 15 posts selects row
								// 10. If nothing new arrived, the count drops back 20 to 10 and
								// row 10-10+1 = 1 is selected.
								if (JsonParse.mShareList.size()>downloadJsonFileCount-10) {
									mFriendsList.setSelection(downloadJsonFileCount-10);
								}else {
									downloadJsonFileCount=downloadJsonFileCount-10;
									mFriendsList.setSelection(downloadJsonFileCount-10+1);
								}
								isLoadMore=false;
							}
						}
					}
				}
			}
		}else if (result.endsWith("praise")) {
			String s=result.substring(0, result.lastIndexOf("praise"));
			try {
				JSONObject jsonObject=new JSONObject(s);
				// With MSGID "0", the server's PRAISEID is handed to the adapter to record the
				// like.
				if (jsonObject.getString("MSGID").equals("0")) {
					if (jsonObject.getString("PRAISEID")!=null) {
						String praiseid=jsonObject.getString("PRAISEID");
						mMyAdapter.setPrase(praiseid);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 	
	}

	public static void setKillAndroid() {
		// Kills this app's process at once, with no further lifecycle callbacks.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Checks that name stays inside folder after canonical resolution of ".", ".." and links. For
	 * example, with folder /a/cover, "x.jpg" gives /a/cover/x.jpg (true) and "../x.jpg" gives
	 * /a/x.jpg (false). Null or empty names and any IOException give false.
	 */
	private static boolean isInFolder(String folder, String name) {
		if (name==null||name.length()==0) {
			return false;
		}
		try {
			String folderPath=new File(folder+"/").getCanonicalPath();
			// The trailing separator stops a sibling such as /a/cover2 passing as inside /a/cover.
			if (!folderPath.endsWith(File.separator)) {
				folderPath=folderPath+File.separator;
			}
			String filePath=new File(folder+"/"+name).getCanonicalPath();
			return filePath.startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}
}
