/*
 * Shows the settings screen and routes every row and checkbox click through one listener, to other
 * fragments, dialogs or stored preferences. It also checks for app updates in two ways.
 * CheckVersionTask runs an HTTP GET on a worker thread and hands the JSON text to myHandler.
 * updateProcess queries the bound service through a binder transaction and finishes in a callback.
 * A broadcast receiver, registered in initListeners and unregistered in onDestroy, shows the
 * update badge and installs a downloaded APK. The fields newVerName, newVerCode and updateUrl are
 * shared by the receiver, the binder query and the update dialogs.
 */
package com.ralbenor.ixtero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.ui.views.MyCustomDialog;
import com.ralbenor.ixtero.update.UcUpdateConfig;
import com.ralbenor.ixtero.utils.AddUtils;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.UcStringUtil;
import com.ralbenor.ixtero.utils.UpdateManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selsalin.ixtero.api.IxteRoClient;

public class SettingFragment extends BaseFragment {

	/**
	 * Set in onCreateView before initListeners runs, which reads it to find the exit row.
	 */
	private View rootView;
	/**
	 * Language index read from the "language_version" preferences; 0, 1 and 2 map to the three
	 * radio buttons.
	 */
	private int ID;
	private SharedPreferences sp;
	/**
	 * Pending language choice; the radio listener updates it and only the dialog's OK button saves
	 * it.
	 */
	private int languageId;

	private Context context;

	/**
	 * Update badge on the update row; the receiver makes it visible only when a newer version
	 * arrives with a URL.
	 */
	private ImageView appUpdate;
	private AddUtils mAddUtils;

	private UpdateManager mUpdateManager;

	/**
	 * Created only when the user accepts an update; down() cancels it once the download result
	 * arrives.
	 */
	public ProgressDialog pBar;

	private BroadcastReceiver updateReceiver;
	/**
	 * Encodes "a.b.c" as the double a.bc, so "2.1.5" becomes 2.15; the update decisions use
	 * isNewerVersion instead.
	 */
	private Double newVerCode = 0.0;
	/**
	 * Installed version name in the same a.bc encoding, computed in onCreate.
	 */
	private Double oldVerCode;
	private String newVerName = "";
	/**
	 * Set only when the binder query finds a newer version; the end callback consumes it and then
	 * resets it.
	 */
	private String updateUrl = ""; // 新版本的下载地址
	/**
	 * Created in onCreate on the calling thread; down() posts its work here.
	 */
	private Handler handler;
	private CheckBox autoCheckBox;
	private CheckBox checkDebugMode;

	/**
	 * Receives CheckVersionTask's result messages on the looper of the thread that built the
	 * fragment, so the toasts and dialogs run there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The body must be a JSON array whose first object has verCode, apkurl and appname.
			case IIxteRoConstant.UPDATEAPKHAND:
				String resultData = msg.getData().getString("resultData");
				try {
					JSONArray array = new JSONArray(resultData);
					if (array != null && array.length() > 0) {
						JSONObject jsonObject = (JSONObject) array.get(0);
						if (jsonObject != null) {
							// Compared as an integer with the installed versionCode, not with the
							// dotted version name.
							int vercode = (Integer) jsonObject.get("verCode");
							PackageManager packageManager = getActivity()
									.getPackageManager();
							PackageInfo packInfo = packageManager
									.getPackageInfo(getActivity()
											.getPackageName(), 0);
							int oldVerCode = packInfo.versionCode;
							String apkurl = jsonObject.get("apkurl").toString();
							// Any other app name gets the same error toast as malformed JSON.
							if (jsonObject.get("appname").equals("ixtero")) {
								// For example, a server verCode of 12 with 11 installed starts
								// UpdateManager; 11 or lower shows the "already latest" dialog.
								if (vercode > oldVerCode) {
									// A blank apkurl shows nothing at all, even when the version
									// is newer.
									if (apkurl != null
											&& apkurl.trim().length() > 0) {
										mUpdateManager = new UpdateManager(
												getActivity(), apkurl);
										mUpdateManager.checkUpdateInfo(
												vercode, getActivity());
									}
								} else {
									if (packInfo != null
											&& packInfo.versionName != null) {
										notNewVersionShow(packInfo.versionName);
									}
								}
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.update_app_error)
												, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					// A parse failure tells the user the update check failed rather than staying
					// silent.
					e.printStackTrace();
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.update_app_error)
									, Toast.LENGTH_SHORT).show();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			// Sent by CheckVersionTask for a non-200 response or any exception during the request.
			case IIxteRoConstant.UPDATEERRORHAND:
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.no_net_update)
						, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("SettingFragment---onCreateView");
		rootView = inflater.inflate(R.layout.setting_fragment_layout,
				container, false);
		// The header is a separate included view, so its widgets are looked up inside it.
		View headView = rootView.findViewById(R.id.setting_head);
		initView(headView);
		initListeners(rootView);
		return rootView;
	}

	/**
	 * The chat and search icons are hidden but keep their click listeners; only the back area is
	 * shown and active.
	 */
	private void initView(View headView) {
		TextView textview = (TextView) headView
				.findViewById(R.id.top_header_title);
		textview.setText(getString(R.string.setting));
		ImageView addButton = (ImageView) headView
				.findViewById(R.id.top_header_chat);
		addButton.setVisibility(View.GONE);
		addButton.setBackgroundResource(R.drawable.addmenu);
		addButton.setOnClickListener(mClickListener);
		LinearLayout layout = (LinearLayout) headView
				.findViewById(R.id.top_head_back_layout);
		layout.setVisibility(View.VISIBLE);
		layout.setOnClickListener(mClickListener);
		mAddUtils = new AddUtils();
		mAddUtils.initTitle(getActivity());
		ImageView searchImage = (ImageView) headView
				.findViewById(R.id.top_header_search);
		searchImage.setVisibility(View.GONE);
		searchImage.setOnClickListener(mClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Captured before super.onCreate; later code such as the language dialog and the
		// server-settings intent reads it.
		context = getActivity();
		System.out.println("SettingFragment---onCreate");
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// The -1 limit keeps trailing empty parts; the name needs at least three dot parts, for
		// example "3.2.7" gives "3.27" and then 3.27.
		String[] array = UcUpdateConfig.getVerName(getActivity()).split("\\.",
				-1);
		oldVerCode = Double.parseDouble(array[0] + "." + array[1] + array[2]);
	}

	/**
	 * Asks the bound service for the newest version over the binder and then either prompts to
	 * update or shows the "already latest" dialog.
	 */
	private void updateProcess() {
		Callable<Void> start = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Both parcels come from the shared pool and are returned in the finally block on
				// every path.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
				data.setDataPosition(0);
				// A RemoteException is only logged; the reply is then read as it stands, and if it
				// holds fewer than two strings no update URL is set.
				try {
					mServiceBinder.transact(IIxteRoConstant.TRANSACT_CODE_GETUPDATEVERSION, data, reply, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				reply.setDataPosition(0);
				List<String> list = new ArrayList<String>();
				// The reply is read as a string list of version name then download URL.
				reply.readStringList(list);
				if (list != null && list.size() > 1) {
					newVerName = list.get(0);
					String url = list.get(1);
					String[] newStr = newVerName.split("\\.", -1);
					newVerCode = Double.parseDouble(newStr[0] + "." + newStr[1]
							+ newStr[2]);
					// The URL is kept only for a strictly newer version, so equal versions fall
					// through to the "already latest" branch.
					if (isNewerVersion(newVerName, UcUpdateConfig.getVerName(context)) && url != null) {
						updateUrl = url;
					}
				}
				return null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		};
		// Receives doAsync's completion and chooses between the update prompt and the
		// current-version notice by whether updateUrl is set.
		com.ralbenor.ixtero.utils.Callback<Void> end = new com.ralbenor.ixtero.utils.Callback<Void>() {
			@Override
			public void onCallback(Void pCallbackValue) {
				if (!UcStringUtil.isEmpty(updateUrl)) {
					doNewVersionUpdate(updateUrl);
				} else {
					try {
						PackageManager packageManager = getActivity()
								.getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(
								getActivity().getPackageName(), 0);
						notNewVersionShow(packInfo.versionName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Cleared so the next check does not reuse this result.
				updateUrl = "";
			}
		};
		// The wait text is passed to doAsync together with the query and its completion callback.
		doAsync(null, getString(R.string.waitcontent), start, end);
	}

	private void initListeners(View rootview) {
		View myinfoView = rootview.findViewById(R.id.setting_layout_myinfo);
		myinfoView.setOnClickListener(mClickListener);
		View aboutView = rootview.findViewById(R.id.setting_layout_about);
		aboutView.setOnClickListener(mClickListener);
		View languageView = rootview
				.findViewById(R.id.setting_layout_languagesetting);
		languageView.setOnClickListener(mClickListener);
		// The language row is hidden, so its click case can't be reached from this layout.
		languageView.setVisibility(View.GONE);
		View updatetView = rootview.findViewById(R.id.setting_layout_update);
		updatetView.setOnClickListener(mClickListener);
		appUpdate = (ImageView) updatetView.findViewById(R.id.app_update);
		// INVISIBLE rather than GONE keeps the row layout fixed until a version broadcast arrives.
		appUpdate.setVisibility(View.INVISIBLE);
		View view = rootview.findViewById(R.id.setting_layout_serversetting);

		view.setOnClickListener(mClickListener);

		view = rootview.findViewById(R.id.setting_layout_messagetip);
		view.setOnClickListener(mClickListener);

		autoCheckBox = (CheckBox) rootview.findViewById(R.id.check_autologin);
		// The checkbox mirrors "prefAutoStartKey", which defaults to false when it has never been
		// saved.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean prefAutoStart = prefs.getBoolean("prefAutoStartKey", false);
		if (prefAutoStart) {
			autoCheckBox.setChecked(true);
		} else {
			autoCheckBox.setChecked(false);
		}
		checkDebugMode = (CheckBox) rootview.findViewById(R.id.check_debug);
		checkDebugMode.setOnClickListener(mClickListener);
		autoCheckBox.setOnClickListener(mClickListener);
		
		view = rootView.findViewById(R.id.exitIxtero);
		view.setOnClickListener(mClickListener);
		// Drops a receiver left from an earlier view creation, so at most one receiver stays
		// registered.
		if (updateReceiver != null) {
			getActivity().unregisterReceiver(updateReceiver);
		}
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"com.ralbenor.ixtero.androidim.update.result")) {
					// The result flag and file name come from the download broadcast; down() hides
					// the progress dialog and installs only on success.
					boolean result = intent.getBooleanExtra("result", false);
					String filename = intent.getStringExtra("filename");
					down(result, filename);
				} else if (intent.getAction().equals(
						"com.ralbenor.ixtero.androidim.send.verpara")) {
					// The "vercode" extra holds a dotted version name such as "2.1.5", not an
					// integer code.
					newVerName = intent.getStringExtra("vercode");
					String url = intent.getStringExtra("url");
					String[] newStr = newVerName.split("\\.", -1);
					newVerCode = Double.parseDouble(newStr[0] + "." + newStr[1]
							+ newStr[2]);
					// The badge needs both a strictly newer version and a URL; otherwise it is
					// hidden again.
					if (isNewerVersion(newVerName, UcUpdateConfig.getVerName(context)) && url != null) {
						appUpdate.setVisibility(View.VISIBLE);
					} else {
						appUpdate.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		IntentFilter f = new IntentFilter();
		// Priority affects only the order in which ordered broadcasts reach receivers.
		f.setPriority(999);
		f.addAction("com.ralbenor.ixtero.androidim.update.result");
		f.addAction("com.ralbenor.ixtero.androidim.send.verpara");
		// On API 33 and above an export flag is required; NOT_EXPORTED blocks broadcasts from
		// other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(updateReceiver, f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(updateReceiver, f);
		}
	}

	/**
	 * One listener serves every clickable view; the view id chooses the action.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_layout_myinfo:
				// Opens the current user's own profile, marked as not clicked and coming from
				// "setting".
				Bundle bundle = new Bundle();
				bundle.putString("jid", IxteRoClient.getLoginUserJid());
				bundle.putBoolean("click", false);
				bundle.putBoolean("myinfo", true);
				bundle.putString("prevtag", "setting");
				// mCallback resolves the numeric target and the back tag "setting" to a fragment.
				mCallback.addFragment(2,
						bundle, "setting");
				break;
			case R.id.setting_layout_about:
				mCallback.addFragment(3, null,
						"setting");
				break;
			case R.id.setting_layout_languagesetting:
				sp = getActivity().getSharedPreferences("language_version", Context.MODE_PRIVATE);
				ID = sp.getInt("id", 0);
				// Reset before the dialog opens; the radio listener only runs on a change made
				// after the listener is attached.
				languageId = 0;
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.laungue_radiobutton,
						null);
				RadioGroup rg = (RadioGroup) view
						.findViewById(R.id.RadioGroup01);
				// An ID outside 0 to 2 leaves no button checked.
				switch (ID) {
				case 0:
					rg.check(R.id.RadioButton1);
					break;
				case 1:
					rg.check(R.id.RadioButton2);
					break;
				case 2:
					rg.check(R.id.RadioButton3);
					break;
				}
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						switch (id) {
						case R.id.RadioButton1:
							languageId = 0;
							break;
						case R.id.RadioButton2:
							languageId = 1;
							break;
						case R.id.RadioButton3:
							languageId = 2;
							break;
						default:
							break;
						}
					}
				});
				MyCustomDialog.Builder builder = new MyCustomDialog.Builder(
						getActivity());
				builder.setTitle(R.string.select_language);
				builder.addView(view);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Saves the choice, then finishes this activity and starts the
								// login activity with CLEAR_TOP so the screens are built again.
								sp.edit().putInt("id", languageId).commit();
								getActivity().finish();
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										IxteRoLoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}

						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			case R.id.top_head_back_layout:
				UcStringUtil.keybackDown();
				break;
			case R.id.top_header_search:
				mCallback.addFragment(28, null,
						"setting");
				break;
			case R.id.setting_layout_update:// 升级
				// Static flag read elsewhere; onDestroy sets it back to false.
				IxteRoHomeActivity.clickVersion = true;
				CheckVersionTask cv = new CheckVersionTask();
				// The network check runs on a new thread, and its result returns through
				// myHandler.
				new Thread(cv).start();
				break;
			case R.id.setting_layout_serversetting:// 服务器设置
				Intent i = new Intent(context, UcServerSettingActivity.class);
				// Server settings open in their own activity under request code 1111.
				startActivityForResult(i, 1111);
				break;
			case R.id.check_autologin:// 自动登陆设置
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editer = prefs.edit();
				// Saves the checkbox state right away with commit, so the setting holds on the
				// next launch.
				if(autoCheckBox.isChecked()){
					editer.putBoolean("prefAutoStartKey", true);
				}else{
					editer.putBoolean("prefAutoStartKey", false);
				}
				editer.commit();
				break;
			case R.id.check_debug:// log 打印开关
				if(checkDebugMode.isChecked()){
					// Turns UcLogCat's debug mode on or off to match the checkbox.
					UcLogCat.setDebugMode(true);
				}else{
					UcLogCat.setDebugMode(false);
				}
				break;
			case R.id.setting_layout_messagetip://消息设置
				mCallback.addFragment(5, null, "setting");
				break;
			case R.id.exitIxtero:// 退出软件或者下线
				// The static login flag is cleared before the exit dialog appears, whichever
				// button is then pressed.
				IxteRoLoginActivity.logIn = false;
				MyAlertDialogFragment dialog = MyAlertDialogFragment
						.newInstance(R.string.exitIxteRo,
								R.string.exitIxteRoMessage);
				dialog.show(getActivity().getSupportFragmentManager(), "dialog");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onServiceConnected(ConnectionServiceCall service) {
		super.onServiceConnected(service);
		if (service != null) {
			Intent intent = new Intent(
					"com.ralbenor.ixtero.androidim.send.proupdate");
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * 没有新版本提示
	 * 
	 * @param versionName
	 * 
	 */
	private void notNewVersionShow(String versionName) {
		// Uses the passed name when it is non-blank and falls back to UcUpdateConfig's version
		// name otherwise.
		String verName = UcUpdateConfig.getVerName(getActivity());
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getText(R.string.version_now) + ": ");
		if(versionName != null && versionName.trim().length() > 0){
			sb.append(versionName);
		} else {
			sb.append(verName);
		}
		sb.append(",\n" + getResources().getText(R.string.now_is_best_version) + "!");
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getText(R.string.software_update))
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton(
						getResources().getText(R.string.yes_to_version),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();// 创建
		// 点击对话框外部时不取消
		dialog.setCanceledOnTouchOutside(false);
		// 显示对话框
		dialog.show();
	}

	/**
	 * 新版本更新
	 * 
	 */
	private void doNewVersionUpdate(final String url) {
		// newVerName must already be set by the receiver or updateProcess, or the message shows an
		// empty or stale version.
		String verName = UcUpdateConfig.getVerName(getActivity());
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getText(R.string.version_now) + ": ");
		sb.append(verName);
		sb.append(", " + getResources().getText(R.string.have_new_version) + ": ");
		sb.append(newVerName);
		sb.append(", " + getResources().getText(R.string.update_now) + "? ");
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getText(R.string.software_update))
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton(
						getResources().getText(R.string.update),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The spinner is shown before the download broadcast so that
								// down() has a dialog to cancel.
								pBar = new ProgressDialog(getActivity());
								pBar.setTitle(getResources().getText(
												R.string.downloading_version));
								pBar.setMessage(getResources().getText(R.string.wait_please)+"...");
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pBar.show();
								Intent intent = new Intent(
										"com.ralbenor.ixtero.androidim.update.version");
								// setPackage limits the download request to receivers in this app.
								intent.setPackage(getActivity().getPackageName());
								intent.putExtra("url", url);
								getActivity().sendBroadcast(intent);
							}
						})
				.setNegativeButton(
						getResources().getText(
								R.string.donot_update_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * Runs through handler so the dialog work happens on the thread that created handler.
	 */
	private void down(final boolean result, final String filename) {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				if (result) {
					update(filename);
				}
			}
		});
	}

	/**
	 * 安装新版本
	 * 
	 * @param filename
	 */
	private void update(String filename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file name from the broadcast is resolved inside the download directory.
		String path = FileService.getIxteRoDownLoadSDExternalPah(true);
		File apkFile = new File(path, filename);
		// The canonical check rejects names such as "../x.apk" that would resolve outside the
		// download folder.
		if (!isInsideFolder(new File(path, ""), apkFile)) {
			return;
		}
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Compares the first three dot parts as integers, so "2.10.0" beats "2.9.5" because 10 > 9,
	 * while the a.bc encoding would give 2.100 against 2.95. Equal versions return false. Fewer
	 * than three parts or a non-number throws.
	 */
	private static boolean isNewerVersion(String newName, String oldName) {
		String[] n = newName.split("\\.", -1);
		String[] o = oldName.split("\\.", -1);
		for (int i = 0; i < 3; i++) {
			int a = Integer.parseInt(n[i].trim());
			int b = Integer.parseInt(o[i].trim());
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			// The trailing separator stops "/dl" from matching "/dl2/x.apk".
			if (!folderPath.endsWith(File.separator)) {
				folderPath = folderPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			e.printStackTrace();
			// A canonicalisation failure counts as outside, so update() does not install.
			return false;
		}
	}

	/**
	 * 检测更新接口
	 * 
	 */
	public class CheckVersionTask implements Runnable {
		InputStream is;
		InputStreamReader in;
		BufferedReader br;

		public void run() {
			HttpURLConnection conn = null;
			try {
				SharedPreferences ePreIp = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				ePreIp.getString(
						"prefServerKey",
						context.getString(R.string.server_ip_ralbenor))
						.trim();
				// 访问网络的URL
				String path = IxteRoClient.getUpdateUrl();
				URL url = new URL(path);
				// 获得HTTPConnection
				conn = (HttpURLConnection) url
						.openConnection();
				// 设置连接超时时间
				conn.setConnectTimeout(5 * 1000);
				// 设置请求方式
				conn.setRequestMethod("GET");
				// 设置获得数据流
				conn.setDoInput(true);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					in = new InputStreamReader(is);
					br = new BufferedReader(in);
					String inputLine;
					String resultData = "";
					// Lines are joined without newlines, which is harmless for a JSON body.
					while (true) {
						inputLine = br.readLine();
						if (inputLine == null)
							break;
						resultData += inputLine;
					}
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("resultData", resultData);
					message.setData(bundle);
					message.what = IIxteRoConstant.UPDATEAPKHAND;
					myHandler.sendMessage(message);
				} else {
					myHandler.sendEmptyMessage(IIxteRoConstant.UPDATEERRORHAND);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(IIxteRoConstant.UPDATEERRORHAND);
				e.printStackTrace();
			} finally {
				// Only the outermost non-null reader is closed; closing a wrapper also closes the
				// streams it wraps.
				try {
					if (br != null) {
						br.close();
					} else if (in != null) {
						in.close();
					} else if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Frees the connection whether or not the request succeeded.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		System.out.println("SettingFragment--onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		System.out.println("SettingFragment--onDetach");
		super.onDetach();
	}

	@Override
	public void onResume() {
		System.out.println("SettingFragment--onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("SettingFragment--onStop");
		// Blocks the calling thread for half a second after the base class stops the fragment.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The only dialog id that showDialog handles.
	 */
	private static final int DIALOG_EXIT_ID = 900;

	/**
	 * The exit confirmation can't be cancelled by back; OK broadcasts OUT_OF_SERVICE, and any
	 * other id shows nothing.
	 */
	public void showDialog(int id) {
		if (id == DIALOG_EXIT_ID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.exitIxteRoMessage)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									Intent intent = new Intent(
											"com.ralbenor.ixtero.androidim.OUT_OF_SERVICE");
									getActivity().sendBroadcast(intent);
								}

							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			builder.create().show();
		}
	}

	/**
	 * Sends the same OUT_OF_SERVICE broadcast as showDialog's OK button, through the context
	 * stored in onCreate.
	 */
	public void doPositiveClick() {
		Intent intent = new Intent(
				"com.ralbenor.ixtero.androidim.OUT_OF_SERVICE");
		context.sendBroadcast(intent);
	}

	/**
	 * Declining needs no action, so this is intentionally empty.
	 */
	public void doNegativeClick() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initListeners so the activity does not keep this
		// fragment's receiver.
		if (updateReceiver != null) {
			getActivity().unregisterReceiver(updateReceiver);
		}
		// Resets the flag that the update row set.
		IxteRoHomeActivity.clickVersion = false;
		System.out.println("SettingFragment---onDestroy");
	}

}
