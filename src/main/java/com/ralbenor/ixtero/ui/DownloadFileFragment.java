/*
 * Shows one file from a chat message and lets the user download it through DownloadService or open
 * it once it is downloaded. The FileObj arrives under the "file" argument in onCreate, which also
 * registers a receiver for progress, finish and stop-prompt broadcasts. onCreateView then builds
 * the views and a DownloadQueue keyed by the file key. The file's FileStatus is the shared state:
 * onClick, finishedDownload and the stop dialog change it, and updateStatus turns it into button
 * and progress bar visibility. The receiver matches broadcasts to this file by comparing their
 * file keys with mQueue.
 */
package com.ralbenor.ixtero.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.DownloadService;
import com.ralbenor.ixtero.tools.DownloadQueue;
import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.UcOpenDownfile;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.FileObj;
import selsalin.ixtero.api.model.FileObj.FileStatus;
import selsalin.ixtero.utils.IxteroGlobals;

public class DownloadFileFragment extends BaseFragment implements View.OnClickListener {
	private TextView filenameView, filesizeView;
	private Button downloadBtn;
	private ProgressBar progressBar;
	private Context context;
	/**
	 * File shown by this fragment, read from the "file" argument; onClick, finishedDownload and
	 * the stop dialog change its status in place.
	 */
	private FileObj fileEntry;
	/**
	 * Download request handed to DownloadService; its file key also filters incoming broadcasts
	 * down to this file.
	 */
	private DownloadQueue mQueue;
	/**
	 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate and unregistered in onDestroy.
	 */
	private HomeKeyEventBroadCastReceiver broadCastReceiver;
	private BroadcastReceiver receiver;
	private View rootView;
	private View headView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("DownloadFileFragment---onCreateView");
		rootView = inflater.inflate(R.layout.dowload_file_fragment_layout, container, false);
		headView=rootView.findViewById(R.id.chat_header);
		((Button)headView.findViewById(R.id.top_header_back)).setVisibility(View.GONE);
		LinearLayout backLayout=(LinearLayout)headView.findViewById(R.id.top_head_back_layout) ;
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
	    ((TextView) headView.findViewById(R.id.top_head_chat_back)).setText(R.string.back);
	    ((TextView) headView.findViewById(R.id.top_header_title)).setText(R.string.check_file);
		// Views are only wired when onCreate found a file, because Init reads fileEntry; without a
		// file, onCreate has already shown an error and gone back.
		if (fileEntry != null) {
			Init(rootView);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		context = getActivity();
		broadCastReceiver = new HomeKeyEventBroadCastReceiver();
		context.registerReceiver(broadCastReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// The key must match the one used by open(); a missing entry leaves fileEntry null and
		// takes the error branch below.
		fileEntry = (FileObj) getArguments().getSerializable("file");

		if (fileEntry == null) {
			Toast.makeText(context, R.string.invalid_link, Toast.LENGTH_LONG)
					.show();
			UcStringUtil.keybackDown();
		} else {

			// The download receiver is only created when there is a file, so receiver stays null
			// otherwise and onDestroy skips unregistering it.
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					DownloadQueue queue = (DownloadQueue) intent
							.getSerializableExtra("queue");
					// Progress and finish broadcasts for other files are ignored by comparing
					// their file keys with this fragment's queue.
					if (queue != null
							&& mQueue.getFileKey().equals(
									queue.getFileKey())) {
						if ("com.ralbenor.ixtero.androidim.download.progressupdate"
								.equals(intent.getAction())) {
							int progress = intent.getIntExtra("progress", 0);
							updateProgress(progress);

						} else if ("com.ralbenor.ixtero.androidim.download.finished"
								.equals(intent.getAction())) {
							// Takes the name carried by the broadcast queue, so finishedDownload
							// stores that name on the FileObj.
							mQueue.setFileName(queue.getFileName());
							// A missing result extra defaults to 2, which finishedDownload treats
							// as failure, as it does any value other than 1.
							int result = intent
									.getIntExtra(
											"result",
											2);
							String filepath = intent.getStringExtra("filepath");
							finishedDownload(result, filepath);
						}
					}
					// Handled whether or not the queue matched: confirming broadcasts a stop
					// request, resets the file to waiting and goes back; cancelling only closes
					// the dialog.
					if("android.intent.action.notify.downloading".equals(intent.getAction())){
						Dialog mdialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.exit_downloading)
						.setMessage(R.string.notify_downloading)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent mintent = new Intent("android.intent.action.stop.downloadservice");
										getActivity().sendBroadcast(mintent);
										fileEntry.setFilestatus(FileStatus.waiting);
										UcStringUtil.keybackDown();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).create();
						mdialog.show();
					
					}

				}

			};
			IntentFilter intentfilter = new IntentFilter();
			intentfilter
					.addAction("com.ralbenor.ixtero.androidim.download.progressupdate");
			intentfilter.addAction("com.ralbenor.ixtero.androidim.download.finished");
			intentfilter.addAction("android.intent.action.notify.downloading");
			context.registerReceiver(receiver, intentfilter);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Views must be set up before initUri, and both steps need fileEntry to be non-null.
	 */
	private void Init(View rootView) {
		initView(rootView);
		initUri();
	}

	private void initView(View view) {

		filenameView = (TextView) view.findViewById(R.id.file_filename);
		filenameView.setText(getString(R.string.filename,
				fileEntry.getFilename()));

		filesizeView = (TextView) view.findViewById(R.id.file_filesize);
		filesizeView.setVisibility(View.INVISIBLE);
		downloadBtn = (Button) view.findViewById(R.id.download_file_btn);
		downloadBtn.setOnClickListener(this);

		progressBar = (ProgressBar) view
				.findViewById(R.id.download_file_progressbar);
		progressBar.setProgress(0);
		updateStatus();

	}

	private void initUri() {

		// The queue's file key is what the receiver compares incoming queues against; the download
		// URI used by the service is set in onClick.
		mQueue = new DownloadQueue();
		mQueue.setFileKey(fileEntry.getFilekey());
		mQueue.setFileName(fileEntry.getFilename());
		mQueue.setName(fileEntry.getFilename());

		String filename = fileEntry.getFilename();

		try {
			if (filename != null && !"".equals(filename)) {
				filename = URLEncoder.encode(filename, "utf-8");
			} else {
				Toast.makeText(context, R.string.invalid_link, Toast.LENGTH_SHORT).show();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="";
		UcLogCat.i("URL", url);
		mQueue.setUri(url);

	}

	private void updateProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * Only result 1 marks the file complete and broadcasts the updated FileObj for refresh; any
	 * other result shows an error and puts the file back to waiting so it can be downloaded again.
	 */
	private void finishedDownload(int result, String filepath) {
		if (result == 1) {
			fileEntry.setFilestatus(FileStatus.complite);
			fileEntry.setFilepath(filepath);
			// mQueue's name was updated from the finished broadcast, so the stored file name
			// follows what that broadcast carried.
			fileEntry.setFilename(mQueue.getFileName());
			Intent intent = new Intent(
					"com.ralbenor.ixtero.androidim.download.refresh");
			intent.putExtra("file", fileEntry);
			context.sendBroadcast(intent);
		} else {
			Toast.makeText(context, R.string.download_file_error,
					Toast.LENGTH_SHORT).show();
			fileEntry.setFilestatus(FileStatus.waiting);
		}
		updateStatus();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.download_file_btn:
			// 检测sd卡
			if (UcStringUtil.detectSDCard(context)) {
				FileStatus status = fileEntry.getFilestatus();

				// Only a waiting file starts a download; a complete file is opened, and a
				// downloading or error status only refreshes the views.
				if (status == FileStatus.waiting) {
					String filename = fileEntry.getFilename();
					if (filename != null && !filename.isEmpty()) {
						// Removes a suffix from the first "(" up to the extension: "report(2).pdf"
						// becomes "report" plus ".pdf", giving "report.pdf". A name with "(" but
						// no "." is left as it is.
						if (filename.contains("(") && filename.lastIndexOf(".") >= 0) {
							filename = filename.substring(0,
									filename.indexOf("("))
									+ filename.substring(filename
											.lastIndexOf("."), filename.length());
						}
					}
					String url = IxteRoClient
							.getFileHttpDownloadUrl(fileEntry.getFilekey(),
									filename);
					// An empty URL means nothing can be downloaded, so the fragment shows an error
					// and goes back without changing the status.
					if (IxteroGlobals.isEmpty(url)) {
						Toast.makeText(context, R.string.invalid_link,
								Toast.LENGTH_SHORT).show();
						UcStringUtil.keybackDown();
						return;
					}

					// The encoded name is only used in the query string added below; an empty name
					// falls back to a placeholder after the error toast.
					String encodedName = fileEntry.getFilename();
					try {
						if (encodedName != null && !"".equals(encodedName))
							encodedName = URLEncoder.encode(encodedName, "utf-8");
						else {
							Toast.makeText(context, R.string.invalid_link,
									Toast.LENGTH_SHORT).show();
							encodedName = "no_fiel_name";
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The fileName parameter, made of the file key followed by the encoded name,
					// is only appended when the URL has no query string yet.
					if (-1 == url.indexOf("?"))
						url += "?fileName=" + fileEntry.getFilekey()
								+ encodedName;
					UcLogCat.i("URL", url);
					mQueue.setUri(url);
					Intent intent = new Intent(context, DownloadService.class);
					Bundle bd = new Bundle();
					bd.putSerializable("queue", mQueue);
					intent.putExtras(bd);

					// Status switches to downloading right after the service starts, so
					// updateStatus at the end of onClick hides the button and shows the progress
					// bar.
					context.startService(intent);
					fileEntry.setFilestatus(FileStatus.downloading);

				} else if (status == FileStatus.complite) {

					// 打开文件
					String filePath = FileService
							.getIxteRoDownLoadSDExternalPah(true)
							+ File.separator + fileEntry.getFilename();
					// PNG, JPEG and JPG files are opened from the image folder instead of the
					// download folder; the extension check is case sensitive.
					if (fileEntry.getFilename().endsWith(".png")
							|| fileEntry.getFilename().endsWith(".jpeg")
							|| fileEntry.getFilename().endsWith(".jpg"))
						filePath = selsalin.ixtero.api.service.FileService
								.getIxteroImagePath()
								+ "/"
								+ fileEntry.getFilename();
					UcOpenDownfile openFile = new UcOpenDownfile();
					openFile.openFile(context, filePath);

				}
			}else{
				// Without the storage check passing, the click ends here and skips updateStatus.
				return ;
			}
			break;
		case R.id.top_head_back_layout:
			UcStringUtil.keybackDown();
			break;
		default:
			break;
		}
		// Refreshes the views from whatever status the click left behind.
		updateStatus();
	}

	/**
	 * Maps status to views: waiting shows the button, downloading shows only the progress bar, and
	 * complete and error relabel the button; any other status leaves the views as they are.
	 */
	private void updateStatus() {

		FileStatus status = fileEntry.getFilestatus();

		if (status == FileStatus.waiting) {
			downloadBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		} else if (status == FileStatus.downloading) {
			downloadBtn.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else if (status == FileStatus.complite) {
			downloadBtn.setText(R.string.open_file);
			downloadBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		} else if (status == FileStatus.error) {
			downloadBtn.setText(R.string.download_file_error);
			downloadBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/** 主界面addFragment中的编号 */
	public static final int FRAGMENT_DOWNLOAD = 41;

	/** 聊天中点开文件消息 */
	public static void open(BaseFragment.GetActivityContext callback, selsalin.ixtero.api.model.Message message) {
		Bundle bundle = new Bundle();
		// The FileObj is stored under "file", the key onCreate reads back.
		bundle.putSerializable("file", message.getFile());
		callback.addFragment(FRAGMENT_DOWNLOAD, bundle, "chat");
	}

	public FileObj getFileEntry() {
		return fileEntry;
	}

	/**
	 * Both receivers are unregistered through the activity context they were registered on in
	 * onCreate.
	 */
	@Override
	public void onDestroy() {
		if (broadCastReceiver != null) {
			context.unregisterReceiver(broadCastReceiver);
		}

		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		
		super.onDestroy();
		System.out.println("DownlaodFileFragment--onDestroy()");
	}
}
