/*
 * Fills a grid with app entries from a list of MyApp objects and makes each cell launch its entry.
 * getView shows the app name and an icon, read from a disk cache under Constants.headBackground
 * when present, or else loaded by ImageLoader and then written to that cache. A click either opens
 * a web address, by broadcast or through an external viewer, or starts an installed package,
 * passing the user id, id card and session key given to the constructor. checkURL is a standalone
 * helper that tests whether an address answers with HTTP 200.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppCenterGridAdapter extends BaseAdapter {
	private ArrayList<MyApp> myAPPs;
	private Context mContext;
	PackageManager packageManager;
	String uid = "";
	String uidcard = "";
	String sessid = "";

	/**
	 * The three strings are used only as the uid, uidcard and sessid extras of the launch intent
	 * for package entries.
	 */
	public AppCenterGridAdapter(Context context, ArrayList<MyApp> myAPPs,
			String oaUserId, String userIdCard, String sessionKey) {
		mContext = context;
		this.myAPPs = myAPPs;
		uid = oaUserId;
		uidcard = userIdCard;
		sessid = sessionKey;
	}

	@Override
	public int getCount() {
		return myAPPs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;

		final MyApp myApp = myAPPs.get(position);

		// Reuses a recycled cell's ViewHolder, so findViewById runs only when a cell is first
		// inflated.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.appcenter_item, null);
			mHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			mHolder.mTextView = (TextView) convertView
					.findViewById(R.id.ItemText);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.mTextView.setText(myApp.getAppname());

		final String imgurl = myAPPs.get(position).getAppimg();
		// The cached icon's file name is the whole image URL, encoded, so each URL has its own file.
		File file = new File(Constants.headBackground + "/"
				+ URLEncoder.encode(imgurl));
		if (file.exists()) {

			bitmap = BitmapFactory.decodeFile(Constants.headBackground
					+ "/"
					+ URLEncoder.encode(imgurl));
			mHolder.mImageView.setImageBitmap(bitmap);
		} else {
			// If the icon is not on disk, it is loaded through ImageLoader. On completion it is
			// written as PNG under the same name, so later getView calls read it from
			// disk.
			ImageLoader.getInstance().displayImage(
					myAPPs.get(position).getAppimg(), mHolder.mImageView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							FileOutputStream mOutputStream = null;
							File cacheFile = new File(Constants.headBackground
									+ "/"
									+ URLEncoder.encode(imgurl));
							try {
								// The cache directory may not exist on first use, so it is created
								// before the file is opened.
								File file = new File(Constants.headBackground);
								if (!file.exists()) {
									file.mkdirs();
								}
								mOutputStream = new FileOutputStream(cacheFile);
								boolean written = arg2.compress(
										Bitmap.CompressFormat.PNG, 100,
										mOutputStream);
								mOutputStream.flush();
								mOutputStream.close();
								mOutputStream = null;
								// A failed compress leaves an empty or partial file that the next
								// getView would decode as a cached icon, so the file is removed.
								if (!written) {
									cacheFile.delete();
								}
							} catch (IOException e) {
								e.printStackTrace();
								if (mOutputStream != null) {
									try {
										mOutputStream.close();
									} catch (IOException ignored) {
									}
								}
								// For the same reason, a half-written file must not be taken as a
								// cache hit.
								cacheFile.delete();
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String str = myApp.getAndroidurl();
				// Any address containing "http" is treated as a web link, and everything else is
				// taken as a package name.
				if (str.contains("http")) {
					// Browser type 0 sends the address in an "appcenter_open_url" broadcast for
					// whatever receiver listens for that action; other values hand it to the
					// system VIEW action.
					if (myApp.getBrowserType() == 0) {
						Intent action = new Intent("appcenter_open_url");
						action.putExtra("url", myApp.getAndroidurl());
						mContext.sendBroadcast(action);
					} else {
						Intent viewIntent = new Intent();
						viewIntent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(myApp.getAndroidurl());
						viewIntent.setData(content_url);
						mContext.startActivity(viewIntent);
					}

				} else {
					packageManager = mContext.getPackageManager();// 获取packagemanager
					Intent intent = packageManager.getLaunchIntentForPackage(str);// 应用包名
					if (intent != null) {
						intent.putExtra("uid", uid);
						intent.putExtra("uidcard", uidcard);
						intent.putExtra("sessid", sessid);
					}
					// Launching needs both a launch intent and the package appearing in the
					// installed list; otherwise a toast reports the app as not installed.
					if (intent != null && isAvilible(str)) {

						mContext.startActivity(intent);

					} else {
						Toast.makeText(mContext, "未安装应用", 1000).show();
					}

				}
			}
		});
		return convertView;
	}

	/**
	 * Linear, case-insensitive scan of all installed packages that returns false when none
	 * matches.
	 */
	private boolean isAvilible(String packageName) {
		final PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	private Bitmap bitmap;

	public static class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}

	// 判断url是否可访问（返回200）
	public static boolean checkURL(final String url) {
		// Opens a blocking connection and returns true only for response code 200. Malformed
		// addresses, I/O failures and any other code give false, and the connection is always
		// disconnected.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url)
					.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			else
				return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

}
