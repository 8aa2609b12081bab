/*
 * Uploads one JPEG per task as the "file" part of a multipart POST and, for moment posts,
 * publishes the post once every image has been handled. setBitmap compresses the picture and picks
 * the type, and setShareContent supplies the text, the part's file name and the Handler. Both must
 * be called before execute. A cover upload returns the server reply as it is. A "dynamic" task
 * records the returned file name in the shared Constants.MyPublishList and bumps the shared
 * Constants.DYNAMIC counter under a lock on Constants.class. Only the task that brings the counter
 * to Constants.DYNAMICCOUNT sends the share request, and its reply decides whether SHARESUCCESS
 * reaches the Handler.
 */
package com.ralbenor.ixtero.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.MyPublished;
import com.ralbenor.ixtero.utils.TestService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈图片上传（Constants.UPLOADFILEURL，multipart 的 "file" 部分）。
 * "cover"：上传即设为本人的封面。"dynamic"：一次发布的每张图各用一个任务上传，服务器给的文件名记入
 * Constants.MyPublishList；第 Constants.DYNAMICCOUNT 张传完后以 Constants.SHARESTRING（文件名，逗号相连）
 * 和文字发布这条动态，成功后向 Handler 发 Constants.SHARESUCCESS。
 */
public class Uploadpicture extends AsyncTask<String, Void, String> {

	/**
	 * JPEG bytes to send; stays null when setBitmap got a null bitmap, and then no upload is made.
	 */
	private byte[] mJpeg;
	private String mType = "dynamic";
	private String mShareText = "";
	private String mFileName = "image.jpg";
	private Handler mHandler;

	/**
	 * Compresses at JPEG quality 80 into memory, so the work happens on the calling thread before
	 * the task runs.
	 */
	public void setBitmap(Bitmap bitmap, Context context, String type) {
		this.mType = type;
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			mJpeg = out.toByteArray();
		}
	}

	/**
	 * Only the last part of path is kept, e.g. "/sdcard/DCIM/a.jpg" gives the part file name
	 * "a.jpg"; the text is used only by the task that sends the share.
	 */
	public void setShareContent(String text, String path, Handler handler) {
		this.mShareText = text;
		this.mFileName = new File(path).getName();
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays null when there is no image or the upload throws, yet a dynamic task still counts
		// toward Constants.DYNAMIC below.
		String upload = null;
		try {
			if (mJpeg != null) {
				upload = upload(params[0]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cover uploads skip the shared counters and list, and their reply goes straight to
		// onPostExecute.
		if ("cover".equals(mType)) {
			return upload;
		}
		// The lock makes the add, the increment and the final read and clear of the list one step
		// for all upload tasks running at once.
		synchronized (Constants.class) {
			try {
				if (upload != null) {
					try {
						JSONObject reply = new JSONObject(upload);
						// Only a reply whose MSGID is "0" is recorded; if FILENAME is missing,
						// getString throws and the image is left out, but it is still counted.
						if ("0".equals(reply.optString("MSGID"))) {
							MyPublished published = new MyPublished();
							published.setImgeid(reply.optString("BIG"));
							published.setFilename(reply.getString("FILENAME"));
							Constants.MyPublishList.add(published);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Constants.DYNAMIC++;
				// Example with Constants.DYNAMICCOUNT 3: the first two tasks to finish raise the
				// counter to 1 and 2 and return null, and the third raises it to 3 and goes on to
				// publish.
				if (Constants.DYNAMIC < Constants.DYNAMICCOUNT) {
					return null;
				}
				// Joins the file names in the order the uploads finished, e.g.
				// "a.jpg,b.jpg,c.jpg".
				StringBuilder ids = new StringBuilder();
				for (MyPublished p : Constants.MyPublishList) {
					if (ids.length() > 0) {
						ids.append(",");
					}
					ids.append(p.getFilename());
				}
				Constants.SHARESTRING = ids.toString();
				JSONObject data = new JSONObject();
				data.put("TYPE", "SHARE");
				data.put("USERID", Constants.Name);
				data.put("UNAME", Constants.CNName);
				data.put("MESSAGE", mShareText);
				data.put("IMAGES", Constants.SHARESTRING);
				// The list and SHARESTRING are cleared before the request goes out, so the next
				// post starts empty whether or not this request succeeds.
				Constants.MyPublishList.clear();
				Constants.SHARESTRING = "";
				// The whole JSON payload is URL-encoded into a single DATA query parameter of a
				// GET request.
				return MyFriendCircleTask.httpGet(Constants.SHAREFILE(Constants.serverIp)
						+ "?ACTION=POST&DATA=" + URLEncoder.encode(data.toString(), "UTF-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Tasks that returned null, and tasks with no Handler, report nothing.
		if (result == null || mHandler == null) {
			return;
		}
		try {
			if ("0".equals(new JSONObject(result).optString("MSGID"))) {
				mHandler.sendEmptyMessage(Constants.SHARESUCCESS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String upload(String url) throws IOException {
		// The time suffix gives each request its own multipart boundary string.
		String boundary = "----ixtero" + System.currentTimeMillis();
		// 动态的图片先只存下，等全部传完再和文字一起发布；封面则上传即设为本人封面
		HttpURLConnection conn = (HttpURLConnection) new URL("cover".equals(mType)
				? url + "?TYPE=cover&USERID=" + URLEncoder.encode(Constants.Name, "UTF-8")
				: url + "?TYPE=dynamic").openConnection();
		// 10 s to connect and 15 s to read the response.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(15 * 1000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
			OutputStream out = conn.getOutputStream();
			// Part header, then the raw JPEG bytes, then the closing boundary, which ends in "--"
			// as multipart requires.
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + mFileName + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(mJpeg);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// The stream must be closed before the body is read so that the whole request is sent;
			// disconnect in finally releases the connection even if reading fails.
			return TestService.readBody(conn);
		} finally {
			conn.disconnect();
		}
	}
}
