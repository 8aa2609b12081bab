/*
 * Lets the user browse device images grouped by folder, pick images or take photos, and return the
 * choice to the caller as an activity result. onCreate reads the mode and builds the views, then,
 * except in link-share mode, starts a background media-store scan. When the scan finishes it posts
 * to mHandler, which fills the grid and builds the folder popup on the UI thread. mHandler is also
 * given to each MyGridAdapter and receives picture, camera and scan-done messages. The header
 * button first switches to a compose view, and a second press returns the text and paths. Camera
 * captures use request codes 17 and 18 and cropping uses 110, and onActivityResult resolves all
 * three.
 */
package com.ralbenor.ixtero.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.BaseFragmentActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.views.GridItemAdapter;
import com.ralbenor.ixtero.ui.views.MyGridAdapter;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.ImageFloder;
import com.ralbenor.ixtero.utils.ListImageDirPopupWindow;
import com.ralbenor.ixtero.utils.UcLogCat;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Mode, set from the "com.ixtero.change" extra: 1 selects several images to send with text, 2
 * picks one image (3 is mode 2 for a two-dimensional code), and 4 shares a link. Selections live
 * in the static MyGridAdapter.mSelectedImage, so every exit path clears it or hands it back.
 */
@SuppressLint("InflateParams")
public class GridPhotoActivity extends BaseFragmentActivity implements
		ListImageDirPopupWindow.OnImageDirSelected, View.OnClickListener {
	/**
	 * Captures are written here as a millisecond-named .jpg. onActivityResult and right() rebuild
	 * the same File from PHOTO_DIR and mPhotoName, so mPhotoName must not change between launching
	 * the camera and receiving its result.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()
					+ "/ixtero/ucstarimg");
	private Bitmap bitmap;
	/**
	 * 存储文件夹中的图片数量
	 */
	private int mPicsSize;
	/**
	 * 图片数量最多的文件夹
	 */
	private File mImgDir;
	/**
	 * 所有的图片
	 */
	private List<String> mAllImgs;
	/**
	 * 当前文件夹中的图片
	 */
	private List<String> mImgs;

	private GridView mGirdView, mSendImageGrid;
	private MyGridAdapter mAdapter;
	private GridItemAdapter mGridItemAdapter;
	private ImageView mPhotoImage;
	private EditText mEditText;
	private LinearLayout mLoadIdea;

	private ProgressDialog mProgressDialog;

	private HashSet<String> mDirPaths = new HashSet<String>();
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	/**
	 * Sum of the image counts of each distinct folder found by the scan, shown as the grid total.
	 * It is written on the scan thread and read on the UI thread only after the scan-done message.
	 */
	int totalCount = 0;
	/**
	 * 当前文件夹
	 */
	private RelativeLayout mBottomLy;

	private TextView mChooseDir;
	private TextView mImageCount;
	private TextView mOverBtn;
	/**
	 * Only the height is used, to size the folder popup at 70% of the screen; for example, 1920
	 * pixels gives 1344.
	 */
	private int mScreenHeight, mScreenWidth;

	private ListImageDirPopupWindow mListImageDirPopupWindow;
	private String mPhotoName;// 拍照保存的文件名
	private Bitmap mPhotoBitmap;// 拍照的源图片的bitmap

	/**
	 * After onCreate this holds 0, 1, 2 or 4, because mode 3 is folded into 2.
	 */
	private int mChoose = 0;
	private String mShareTitle = "";
	private String mShareUrl = "";
	private float scaleW = 1, scaleH = 1;

	private String TAG = "GridPhotoActivity";
	/**
	 * Set only when the extra was 3. A picked image is then returned directly instead of being
	 * cropped, and the camera message closes the screen unless Constants.isSendPictrue is set.
	 */
	private boolean isTwoDimCode = false;



	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.grid_main);
		UcLogCat.i(TAG, TAG + "-onCreate,ip=" + Constants.serverIp);
		mAllImgs = new ArrayList<String>();
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		mScreenWidth = outMetrics.widthPixels;
		if (getIntent() != null) {
			mChoose = getIntent().getIntExtra("com.ixtero.change", 0);
			// Later code tests only for mode 2, so the two-dimensional-code case survives only
			// through isTwoDimCode.
			if (mChoose == 3) {
				mChoose = 2;
				isTwoDimCode = true;
			} else if (mChoose == 4) {

				mShareTitle = this.getIntent().getStringExtra("urlTitle");
				mShareUrl = this.getIntent().getStringExtra("httpUrl");
			}
		}
		initView();
		// Link-share mode skips the scan, so the scan-done message never arrives and the folder
		// popup is never built; initView has already hidden the grid and the bottom bar that opens
		// the popup.
		if (mChoose != 4) {
			getImages();
		}
		initEvent();

	}

	/**
	 * 利用contentprovider加载所有的图片吧得到所有图片的路径
	 */
	private void getImages() {
		// Without mounted storage there is no progress dialog and no scan, and the grid stays
		// empty.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, this.getResources().getString(R.string.no_external_storage), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		mProgressDialog = ProgressDialog.show(this, null, getResources()
				.getString(R.string.xlistview_header_hint_loading));
		// The query runs off the UI thread. Its results stay in fields until message 0x110 hands
		// control back to the handler on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String firstImage = null;

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = GridPhotoActivity.this.getContentResolver();

				// Matches rows with any of the three MIME types and sorts them by DATE_MODIFIED
				// ascending; the reverse after the loop puts the newest first.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?"
								+ "or " + MediaStore.Images.Media.MIME_TYPE
								+ "=?",
						new String[] { "image/jpeg", "image/png", "image/jpg" },
						MediaStore.Images.Media.DATE_MODIFIED);
				while (mCursor.moveToNext()) {

					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					mAllImgs.add(path);
					Log.e("TAG", path);
					if (firstImage == null)
						firstImage = path;
					File parentFile = new File(path).getParentFile();
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					// Each folder is recorded once, at its first row in cursor order, and that
					// row's path becomes the folder's cover image.
					if (mDirPaths.contains(dirPath))
						continue;
					else {
						mDirPaths.add(dirPath);
					}
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);

					if (parentFile == null)
						continue;
					// Counts files on disk whose names end in .jpg, .png or .jpeg
					// (case-sensitive), or 0 if the directory cannot be listed. This number can
					// differ from the number of cursor rows in that folder.
					int picSize = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					}) != null ? parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					}).length : 0;
					totalCount += picSize;

					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);

					// Keeps the folder with the most images. If no folder counts above zero,
					// mImgDir stays null and data2View shows the no_scanning toast.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				// The marker is appended before reversing so it becomes the first grid cell; for
				// example, [a,b,c] becomes [a,b,c,take_photo] and then [take_photo,c,b,a].
				mAllImgs.add("take_photo");
				Collections.reverse(mAllImgs);
				mCursor.close();

				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
				// 0x110 matches none of the handler's numbered cases, so it takes the scan-done
				// branch.
				mHandler.sendEmptyMessage(0x110);

			}
		}).start();

	}

	private void initView() {
		View headView = this.findViewById(R.id.top_head);
		LinearLayout topbackLayout = (LinearLayout) headView
				.findViewById(R.id.top_head_back_layout);
		topbackLayout.setVisibility(View.VISIBLE);
		topbackLayout.setOnClickListener(this);

		Button backButton = (Button) headView
				.findViewById(R.id.top_header_back);
		backButton.setVisibility(View.GONE);
		TextView chatlabelView = (TextView) headView
				.findViewById(R.id.top_head_chat_back);
		chatlabelView.setText(R.string.back);
		TextView titleView = (TextView) headView
				.findViewById(R.id.top_header_title);
		titleView.setText(R.string.image);

		mOverBtn = (TextView) headView.findViewById(R.id.top_header_text);
		mOverBtn.setVisibility(View.VISIBLE);
		mOverBtn.setTextColor(this.getResources().getColor(R.color.light_grey));
		mOverBtn.setBackgroundResource(R.drawable.btn_green_nor);
		mOverBtn.setText(R.string.over);
		mOverBtn.setPadding(13, 8, 13, 8);
		mOverBtn.setTextSize(18);

		mGirdView = (GridView) this.findViewById(R.id.id_gridView);
		mChooseDir = (TextView) this.findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) this.findViewById(R.id.id_total_count);
		mBottomLy = (RelativeLayout) this.findViewById(R.id.id_bottom_ly);
		mLoadIdea = (LinearLayout) this.findViewById(R.id.loadidea);
		mEditText = (EditText) this.findViewById(R.id.nowidea);
		mSendImageGrid = (GridView) this.findViewById(R.id.sendimage);

		// In mode 2 the done button is hidden, because a single pick ends the screen through
		// handler message 120. Mode 4 opens straight into the compose view with a share preview.
		if (mChoose == 2) {
			mOverBtn.setVisibility(View.INVISIBLE);
		} else if (mChoose == 1) {
			if (!mOverBtn.isShown())
				mOverBtn.setVisibility(View.VISIBLE);

		} else if (mChoose == 4 && !mOverBtn.isShown()) {
			mGirdView.setVisibility(View.GONE);
			mBottomLy.setVisibility(View.GONE);
			mLoadIdea.setVisibility(View.VISIBLE);
			mSendImageGrid.setVisibility(View.VISIBLE);
			mOverBtn.setText(R.string.send);

			LinearLayout layout = (LinearLayout) findViewById(R.id.share_layout);
			layout.setVisibility(View.VISIBLE);
			ImageView ImageView = (ImageView) findViewById(R.id.share_image);
			ImageView.setImageResource(R.drawable.share_net_content);
			TextView textShareTitle = (TextView) findViewById(R.id.share_text);
			if (mShareTitle != null && mShareTitle.trim().length() > 0) {
				textShareTitle.setText(mShareTitle);
			}
		}

		// A fixed pixel height for the compose box in every mode.
		mEditText.setHeight(150);
	}

	private void initEvent() {
		mBottomLy.setOnClickListener(this);
		mOverBtn.setOnClickListener(this);

	}

	/**
	 * 为View绑定数据
	 */
	@Override
	public void selected(ImageFloder floder) {

		// Rebuilds the grid from the chosen folder only. The adapter receives bare file names plus
		// the folder path, whereas data2View passes full paths with an empty directory.
		mImgDir = new File(floder.getDir());
		mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".jpg") || filename.endsWith(".png")
						|| filename.endsWith(".jpeg"))
					return true;
				return false;
			}
		}));

		mAdapter = new MyGridAdapter(getApplicationContext(), mImgs,
				R.layout.grid_item, mImgDir.getAbsolutePath(), mOverBtn,
				mChoose, mHandler);

		mGirdView.setAdapter(mAdapter);
		// Uses the count stored by the scan, not the length of the new list.
		mImageCount.setText(floder.getCount() + this.getResources().getString(R.string.piece));
		mChooseDir.setText(floder.getName());
		mListImageDirPopupWindow.dismiss();

	}

	/**
	 * 为View绑定数据
	 */
	private void data2View() {
		// mImgDir is null only when the scan found no folder with a counted image, so this is the
		// check that the scan produced anything.
		if (mImgDir == null) {
			Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.no_scanning),
					Toast.LENGTH_SHORT).show();
			return;
		}

		mImgs = Arrays.asList(mImgDir.list());
		// The first grid shows every scanned path from all folders, led by take_photo, rather than
		// only the largest folder.
		mAdapter = new MyGridAdapter(getApplicationContext(), mAllImgs,
				R.layout.grid_item, "", mOverBtn, mChoose, mHandler);

		mGirdView.setAdapter(mAdapter);
		mImageCount.setText(totalCount + this.getResources().getString(R.string.piece));
	}

	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void initListDirPopupWindw() {
		// The popup spans the full width and 70% of the screen height, and lists the folders built
		// by the scan.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(
				WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
				mImageFloders, LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_dir, null));

		mListImageDirPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {

						// Resets window alpha to fully opaque when the popup closes.
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
					}
				});
		/**
		 * 设置选择文件夹的回调
		 */
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_bottom_ly:
			mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
			mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
			break;
		case R.id.top_head_back_layout:
			// Header back button: mode 2 closes without touching the selection. Modes 1 and 4 ask
			// for confirmation while the compose box is visible, mode 1 clears the selection when
			// closing from the grid, and mode 0 does nothing.
			if (mChoose == 2) {
				this.finish();
			} else if (mChoose == 1) {
				if (mEditText != null && mEditText.isShown()) {
					dialog();
				} else {
					MyGridAdapter.mSelectedImage.clear();
					this.finish();
				}
			} else if (mChoose == 4) {
				if (mEditText != null && mEditText.isShown()) {
					dialog();
				} else {
					this.finish();
				}
			}

			break;
		case R.id.top_header_text:
			// An empty selection makes the header button do nothing.
			if (MyGridAdapter.mSelectedImage.size() == 0
					|| MyGridAdapter.mSelectedImage == null) {
				return;
			}

			if (mEditText.getText().length() > 50) {
				Toast.makeText(this, "文字不能超过50个字", 1000).show();
				return;
			}
			// This is the second press, when the compose view is already visible. The text and a
			// copy of the selection are put on the launching intent, and the copy is made before
			// the shared list is cleared.
			if (mLoadIdea != null && mLoadIdea.isShown()) {
				String sendtext = mEditText.getText().toString();
				Constants.DYNAMIC = 0;
				// When the list holds the "add_picture" placeholder, it is not counted. For
				// example, 3 photos plus the placeholder give size 4 and a count of 3. With 9
				// photos no placeholder was added.
				if (MyGridAdapter.mSelectedImage.contains("add_picture")) {
					Constants.DYNAMICCOUNT = MyGridAdapter.mSelectedImage
							.size() - 1;
				} else {
					Constants.DYNAMICCOUNT = MyGridAdapter.mSelectedImage
							.size();
				}
				Intent intent = this.getIntent();
				intent.putExtra("SENDTEXT", sendtext);
				intent.putStringArrayListExtra("SELECTIMAGE",
						new ArrayList<String>(MyGridAdapter.mSelectedImage));
				this.setResult(RESULT_OK, intent);
				this.finish();
				// finish() does not end this method, so the shared selection is still cleared
				// here.
				MyGridAdapter.mSelectedImage.clear();
				return;
			}
			// This is the first press: it swaps the grid for the compose view and the thumbnail
			// strip.
			if (mPhotoImage != null && mPhotoImage.isShown())
				mPhotoImage.setVisibility(View.GONE);

			mGirdView.setVisibility(View.GONE);
			mBottomLy.setVisibility(View.GONE);
			mLoadIdea.setVisibility(View.VISIBLE);
			mSendImageGrid.setVisibility(View.VISIBLE);
			mOverBtn.setText(R.string.send);

			// mList refers to the static selection itself, so the placeholder added below goes
			// into the shared list, and the send path must subtract it.
			final ArrayList<String> mList = MyGridAdapter.mSelectedImage;

			// The placeholder is added only below 9 photos; for example, 4 photos give 5 tiles
			// with the placeholder last, and 9 give 9 tiles.
			if (mList != null && mList.size() < 9) {
				mList.add("add_picture");

			}
			mGridItemAdapter = new GridItemAdapter(getApplicationContext(),
					mList, R.layout.image);

			mSendImageGrid.setAdapter(mGridItemAdapter);
			mSendImageGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Tapping the placeholder returns to the grid and removes the last
							// element, which is the placeholder because it was appended last. The
							// button then reads over(n/9) with the remaining count.
							if (mList.get(position).equals("add_picture")) {
								mGirdView.setVisibility(View.VISIBLE);
								mBottomLy.setVisibility(View.VISIBLE);
								mLoadIdea.setVisibility(View.GONE);
								mSendImageGrid.setVisibility(View.GONE);
								mList.remove(mList.size() - 1);

								mOverBtn.setText(GridPhotoActivity.this
										.getResources().getString(
												R.string.over)
										+ "("
										+ MyGridAdapter.mSelectedImage
												.size() + "/9)");
							}
						}
					});
			break;
		default:
			break;
		}

	}

	// 120: 选中图片; 87/88: 拍照; 其他: 图片扫描完成
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 120 carries PICTURE_PATH in its data bundle. Two-dimensional-code mode
			// returns the path at once, and other modes open ClipPictureActivity with request code
			// 110.
			if (msg.what == 120) {
				String picture_path = msg.getData().getString("PICTURE_PATH");
				if (isTwoDimCode) {
					Intent intent = GridPhotoActivity.this.getIntent();
					intent.putExtra("PICTURE_PATH", picture_path);
					GridPhotoActivity.this.setResult(RESULT_OK, intent);
					GridPhotoActivity.this.finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("PICTURE_PATH", picture_path);
					intent.setClass(GridPhotoActivity.this.getApplicationContext(),
							ClipPictureActivity.class);
					GridPhotoActivity.this
							.startActivityForResult(
									intent,
									110);
				}

				// In friends-circle mode the screen closes right after starting the crop, so it
				// does not wait for the crop result.
				if (Constants.isFriendsCircle)
					GridPhotoActivity.this.finish();

			} else if (msg.what == 0x57) {
				// In two-dimensional-code mode a photo is taken only when Constants.isSendPictrue
				// was set. The flag is reset afterwards, so each later capture needs it set again.
				if (isTwoDimCode&&!Constants.isSendPictrue) {
					GridPhotoActivity.this.finish();
					return;
				}
				Constants.isSendPictrue=false;
				try {
					if (!PHOTO_DIR.exists()) {
						boolean iscreat = PHOTO_DIR.mkdirs();

						Log.e(TAG, iscreat + "");
					}
					mPhotoName = System.currentTimeMillis()
							+ ".jpg";
					File mCurrentPhotoFile = new File(PHOTO_DIR, mPhotoName);
					Intent intent = getTakePickIntent(mCurrentPhotoFile);
					// Request 17 makes onActivityResult return the captured file's path to the
					// caller.
					GridPhotoActivity.this.startActivityForResult(intent,
							17);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(GridPhotoActivity.this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == 0x58) {
				// Request 18 instead shows the capture on this screen and adds it to the
				// selection.
				doTakePhoto();
			} else {
				// Any other message code is the scan-done signal, so the grid and popup are built
				// only after the scan.
				mProgressDialog.dismiss();
				// 为View绑定数据
				data2View();
				// 初始化展示文件夹的popupWindw
				initListDirPopupWindw();
			}
		}
	};

	/**
	 * Same steps as the 0x57 branch but with request code 18, so the result is shown in place by
	 * right().
	 */
	protected void doTakePhoto() {
		try {

			
			if (!PHOTO_DIR.exists()) {
				boolean iscreat = PHOTO_DIR.mkdirs();

				Log.e(TAG, iscreat + "");
			}
			mPhotoName = System.currentTimeMillis()
					+ ".jpg";
			File mCurrentPhotoFile = new File(PHOTO_DIR, mPhotoName);
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent,
					18);
		} catch (ActivityNotFoundException e) {

			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a camera intent that writes the full image to the file URI of f, not into the
	 * returned data.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside friends-circle mode, Back sets Constants.isreturn, closes and consumes the key.
		// In friends-circle mode it closes, clears the shared selection and still falls through to
		// the default handling.
		if (!Constants.isFriendsCircle) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Constants.isreturn = true;
				this.finish();
				return true;
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
				MyGridAdapter.mSelectedImage.clear();
			}
		}
		return super.onKeyDown(keyCode, event);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop finished. The OK result without data is set only outside friends-circle mode,
		// and the screen closes either way.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			if (!Constants.isFriendsCircle)
				this.setResult(RESULT_OK);
			this.finish();
			
		} else if (requestCode == 17
				&& resultCode == RESULT_OK) {
			// The launching intent is reused as the result, retargeted at FriendsCircleActivity.
			// The result is set only if the capture file exists; otherwise the screen closes
			// without setting it.
			Intent intent = getIntent();
			intent.setClass(this.getApplicationContext(),
					FriendsCircleActivity.class);
			intent.setAction("liguo");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File f = new File(PHOTO_DIR, mPhotoName);
			
			
			if (f.exists()) {
				intent.putExtra("PICTURE_PATH", f.getAbsolutePath());
				this.setResult(RESULT_OK, intent);
			}
			if (Constants.isFriendsCircle)
				Constants.isreturn = true;

			this.finish();

		} else if (requestCode == 18
				&& resultCode == RESULT_OK) {
			// The captured photo replaces the grid and the bottom bar on screen.
			mPhotoImage = (ImageView) findViewById(R.id.image_photo);
			mPhotoImage.setVisibility(View.VISIBLE);
			mGirdView.setVisibility(View.GONE);
			mBottomLy.setVisibility(View.GONE);

			right(mPhotoImage);
		}
	}

	/**
	 * Decodes the capture at one quarter of each side (inSampleSize 4, so 4000x3000 becomes
	 * 1000x750), applies the scale matrix, shows the result and adds the full-size file path to
	 * the selection. An OutOfMemoryError or a failed decode leaves mPhotoBitmap null, and only a
	 * toast is shown.
	 */
	private void right(ImageView mImageView) {
		File f = new File(PHOTO_DIR, mPhotoName);
		if (f.exists()) {

			BitmapFactory.Options info = new BitmapFactory.Options();
			try {

				info.inJustDecodeBounds = false;
				info.inSampleSize = 4;

				mPhotoBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),
						info);
			} catch (OutOfMemoryError ex) {
				mPhotoBitmap = null;
			}
			if (mPhotoBitmap == null) {
				Toast.makeText(this, this.getResources().getString(R.string.no_exist_file), Toast.LENGTH_SHORT).show();
				return;
			}
			int bmpW = mPhotoBitmap.getWidth();
			int bmpH = mPhotoBitmap.getHeight();
			scaleW *= 1;
			scaleH *= 1;
			Matrix mt = new Matrix();
			mt.postScale(scaleW, scaleH);
			Bitmap resizeBmp = Bitmap.createBitmap(mPhotoBitmap, 0, 0, bmpW,
					bmpH, mt, true);

			mImageView.setImageBitmap(resizeBmp);
			// Adding the path to the shared selection lets the header button send the photo like a
			// picked image.
			MyGridAdapter.mSelectedImage.add(f.getAbsolutePath());

		} else {
			Toast.makeText(this, this.getResources().getString(R.string.no_exist_file), Toast.LENGTH_SHORT).show();
		}
	}



	@Override
	protected void onDestroy() {
		Log.i(TAG, "gridphotoactivity-destory");
		super.onDestroy();
		// Dismissing the dialog avoids leaving it attached to a destroyed window if the scan never
		// reported back.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (mPhotoBitmap != null && !mPhotoBitmap.isRecycled()) {
			mPhotoBitmap.recycle();
		}

		System.gc();
	}

	/**
	 * Asks before leaving the compose view. OK clears the shared selection and closes; Cancel only
	 * closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.editor);
		builder.setMessage("是否退出编辑？");
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyGridAdapter.mSelectedImage.clear();
						GridPhotoActivity.this.finish();
					}
				});

		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
