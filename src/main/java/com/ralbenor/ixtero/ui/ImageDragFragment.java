/*
 * Shows a full-screen, draggable preview of a chat image and waits for it to download when it is
 * not yet on local storage. The static open() starts the download when needed, relays its progress
 * as "android.intent.action.image.update" broadcasts and then adds this fragment with the FileObj
 * under "file". onCreate registers a receiver for those broadcasts, and onCreateView decodes
 * whatever file already exists. When a broadcast carries 100, finishedDownload decodes the image
 * again from the image directory and hides the progress views. Both receivers registered in
 * onCreate are unregistered in onDestroy.
 */
package com.ralbenor.ixtero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.DownloadQueue;
import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.ui.views.DragImageView;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.ProgressUpdateCallback;
import selsalin.ixtero.api.model.FileObj;
import selsalin.ixtero.api.service.IxteroMessageService;

/**
 * 图片预览
 * 
 */
public class ImageDragFragment extends BaseFragment {
	private View rootView;
	private Context context;
	private FileObj fileEntry;
	private DragImageView dragImageView;
	private ViewTreeObserver viewTreeObserver;
	private ProgressBar mProgress;
	private TextView progressText;
	private DownloadQueue mQueue;
	private Bitmap bmp;
	private BroadcastReceiver receiver;
	private int window_width, window_height;// 控件宽度
	private int state_height;
	private View headView;
	private HomeKeyEventBroadCastReceiver broadCastReceiver;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("ImageDragFragment---onCreateView");
		rootView = inflater.inflate(R.layout.image_drag, container, false);
		dragImageView = (DragImageView) rootView.findViewById(R.id.file_img);
		mProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		progressText = (TextView) rootView.findViewById(R.id.progress_text);
		// The file name is matched against the image directory, so a file that is already present
		// is shown at once without waiting for a broadcast.
		if (fileEntry != null) {
			bmp = BitmapFactory.decodeFile(FileService
					.getIxteroImageSDExternalPath(true)
					+ "/"
					+ fileEntry.getFilename());
		}
		if (bmp != null) {

				dragImageView.setImageBitmap(bmp);

		}
		// The view is given the hosting activity.
		dragImageView.setmActivity(getActivity());

		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});
		// The progress views stay visible only while a download is awaited and the image is not
		// already shown from disk.
		if (receiver == null || bmp != null) {
			mProgress.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}
		
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs before onCreateView, so the file entry and the progress receiver exist by
		// the time the layout decides whether to show the progress views.
		WindowManager windowManager = getActivity().getWindowManager();
		window_width = windowManager.getDefaultDisplay().getWidth();
		window_height = windowManager.getDefaultDisplay().getHeight();
		context = getActivity();
		broadCastReceiver = new HomeKeyEventBroadCastReceiver();
		// 注册广播
		context.registerReceiver(broadCastReceiver,
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// Expects arguments holding the FileObj under "file", as open() supplies them.
		fileEntry = (FileObj) this.getArguments().getSerializable("file");
		// No progress receiver is registered without a file name, so onCreateView hides the
		// progress views and onDestroy skips that unregistration.
		if (fileEntry != null && !UcStringUtil.isEmpty(fileEntry.getFilename())) {
			startDownloading();
		} else {
			Toast.makeText(context, R.string.invalid_link, Toast.LENGTH_LONG)
					.show();
			UcStringUtil.keybackDown();
		}

		super.onCreate(savedInstanceState);
	}

	private void startDownloading() {
		// Progress reaches this receiver only through broadcasts, so open() and the fragment share
		// no object besides the action string and the "progress" extra.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("android.intent.action.image.update".equals(intent
						.getAction())) {
					int progress = intent.getIntExtra("progress", 0);
					System.out.println(">>>>>>>>>>>>" + progress + ">>>>>"
							+ fileEntry.getFilestatus());
					updateProgress(progress);
					// Only the value 100 triggers decoding, which is why open() caps intermediate
					// values at 99.
					if (progress == 100) {
						finishedDownload(fileEntry);
					}
				}
			}
		};

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.image.update");
		context.registerReceiver(receiver, intentfilter);
	}

	private void ImageDownloadInitUri(FileObj fileEntry) {
		mQueue = new DownloadQueue();
		String url = IxteRoClient.getFileHttpDownloadUrl(fileEntry.getFilekey(),
				fileEntry.getFilename());
		mQueue.setFileKey(fileEntry.getFilekey());
		mQueue.setFileName(fileEntry.getFilename());
		mQueue.setName(fileEntry.getFilename());
		if (url == null) {
			Toast.makeText(context, R.string.invalid_link, Toast.LENGTH_SHORT)
					.show();
		} else {
			String fileName = fileEntry.getFilename();
			try {
				if (fileName != null && !"".equals(fileName)) {
					fileName = URLEncoder.encode(fileName, "utf-8");
				} else {
					Toast.makeText(context, R.string.invalid_link,
							Toast.LENGTH_SHORT).show();
					fileName = "no_fiel_name";
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (-1 == url.indexOf("?")) {
				url += "?fileName=" + fileEntry.getFilekey() + fileName;
		}
			UcLogCat.i("URL", url);
			mQueue.setUri(url);

	}
	}

	// 更新进度条状态
	private void updateProgress(int progress) {
		mProgress.setProgress(progress);
		progressText.setText(progress + "%");
	}

	private void updateStatus() {
		FileObj.FileStatus status = fileEntry.getFilestatus();
		if (status == FileObj.FileStatus.waiting) {

			mProgress.setVisibility(View.INVISIBLE);
		} else if (status == FileObj.FileStatus.downloading) {
			mProgress.setVisibility(View.VISIBLE);

		} else if (status == FileObj.FileStatus.complite) {

			mProgress.setVisibility(View.INVISIBLE);
		} else if (status == FileObj.FileStatus.error) {

			mProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the bitmap from disk rather than from the broadcast, so a failed download shows up
	 * here as a null bitmap and a failure toast. In both cases the progress views are hidden.
	 */
	private void finishedDownload(FileObj fileEntry) {

		bmp = BitmapFactory.decodeFile(FileService
				.getIxteroImageSDExternalPath(true)
				+ "/"
				+ fileEntry.getFilename());

		if (bmp != null) {

				dragImageView.setImageBitmap(bmp);

		} else {
			Toast.makeText(context, R.string.image_download_faild,
					Toast.LENGTH_SHORT).show();
		}
		mProgress.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
	}

	/** 主界面addFragment中的编号 */
	public static final int FRAGMENT_IMAGE = 42;

	/**
	 * 聊天中点开图片消息：原图不在本地时先下载，进度以 image.update 广播给本界面，再打开预览
	 */
	public static void open(BaseFragment.GetActivityContext callback, selsalin.ixtero.api.model.Message message) {
		// A message without a FileObj carries an embedded image, so no download is needed.
		FileObj file = message.getFile();
		if (file == null) {
			// 内嵌在消息中的图片，收到时已存到本地
			file = new FileObj();
			// Only the last path segment is kept, and the fragment looks that name up under the
			// image directory.
			file.setFilename(new java.io.File(message.getFilenpath()).getName());
		} else if (!new java.io.File(FileService.getIxteroImageSDExternalPath(true), file.getFilename()).exists()) {
			final Context context = callback.getContext();
			message.setProgressUpdateCallback(new ProgressUpdateCallback() {
				@Override
				public void onProgressStar(String progId) {
				}

				@Override
				public void onProgressUpdate(String progId, double percent) {
					// Capped below 100 so a percentage that rounds to 100 does not finish early:
					// 99.7 becomes 99, and 100.0 becomes 99 as well.
					broadcastProgress(context, Math.min((int) percent, 99));
				}

				@Override
				public void gotResult(int errCode, String progId) {
					// Both outcomes send 100 so the preview always leaves its waiting state.
					if (errCode == 0) {
						broadcastProgress(context, 100);
					} else {
						// The preview then finds no decodable file and reports the failure.
						broadcastProgress(context, 100);
					}
				}
			});
			// The callback is attached before the download starts so no progress update is missed.
			IxteroMessageService.downloadFile(message);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("file", file);
		callback.addFragment(FRAGMENT_IMAGE, bundle, "chat");
	}

	private static void broadcastProgress(Context context, int progress) {
		Intent intent = new Intent("android.intent.action.image.update");
		intent.putExtra("progress", progress);
		context.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		System.out.println("IxteRoImageDragActivity--onDestroy");
		// The progress receiver exists only when onCreate found a file name, while the
		// system-dialog receiver is always registered there.
		if (receiver != null)
			context.unregisterReceiver(receiver);
		context.unregisterReceiver(broadCastReceiver);
		super.onDestroy();
	}


}
