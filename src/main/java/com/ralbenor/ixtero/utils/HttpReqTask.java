/*
 * Uploads one file as a multipart POST on a background thread and broadcasts its start, its
 * percentage progress and the final HTTP status, each tagged with the file key, unless the
 * constructor flag suppresses them. doInBackground reads the URL from params[0], the stream id
 * from params[1], the File from params[2] and the upload name from params[4]; params[3] is not
 * read. A stop requested through setBeStoped takes effect at the next progress callback, which
 * shuts down the client's connections.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralbenor.ixtero.core.android.AndroidContextWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpReqTask extends AsyncTask<Object, Integer, String> {
	private Context context;
	private String filekey="";
	/**
	 * Volatile because the caller's thread writes it while the upload thread reads it inside the
	 * progress listener.
	 */
	private volatile boolean beStoped=false;
	private boolean bIgnoreNotify=false;

	public HttpReqTask(AndroidContextWrapper acw, String filekey) {
		this.context = acw.getContext();
		this.filekey = filekey;
	}

	public HttpReqTask(AndroidContextWrapper acw, String filekey, boolean bIgnoreNotify) {
		this.context = acw.getContext();
		this.filekey = filekey;
		this.bIgnoreNotify = bIgnoreNotify;
	}
	
	public boolean isBeStoped() {
		return beStoped;
	}
	public void setBeStoped(boolean beStoped) {
		this.beStoped = beStoped;
	}

	@Override
	protected void onPreExecute() {
		if(!bIgnoreNotify) {
			Intent intent = new Intent();
			intent.setAction("com.ralbenor.ixtero.androidim.upload.start");
			intent.putExtra("filekey", filekey);
			context.sendBroadcast(intent);			
		}
	}

	/**
	 * Filled from the entity's content length before execute, so the listener has a denominator
	 * once bytes start flowing.
	 */
	private long totalSize;

	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(Object... params) {

		String fileUploadUrl = (String) params[0];// 文件上传url
		String streamid=(String)params[1];
		File file = (File)params[2] ;//文件
		String fakeName = (String) params[4];
		
		final HttpClient localHttpClient = new DefaultHttpClient();
		try {
			if (file == null || !file.exists()) {
				throw new IOException("文件不存在:" + file);
			}
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		// The stream id goes in the query string, and UTF-8 is named as the file encoding.
		HttpPost localPostMethod = new HttpPost(fileUploadUrl +"?streamid="+streamid+"&fileencode=UTF-8");
		String result = null;
		try {
			// 将输入以MultipartEntity形式发送
			CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"),
			        new CustomMultiPartEntity.ProgressListener() {
			            @Override
			            public void transferred(long num) {
			                // Example: 512 of 2048 bytes sent gives 0.25 × 100 = 25, published as
			                // 25 percent.
			                publishProgress((int) ((num / (float) totalSize) * 100));
			                if(isBeStoped()){//停止当前发送任务
			                	// Shutting the connections down mid-transfer makes execute throw,
			                	// so the catch below leaves the result null.
			                	localHttpClient.getConnectionManager().shutdown();
			                	System.out.println("HttpReqTask--start stop uploading");
			                }
			            }
			        });
			FileBodyEx bin;
			// The part reports fakeName as its file name instead of the file's own name.
			bin = new FileBodyEx(file, fakeName);
			reqEntity.addPart("file" , bin);
			totalSize = reqEntity.getContentLength();
			localPostMethod.setEntity(reqEntity);
			HttpResponse response = localHttpClient.execute(localPostMethod); //服务器响应
			// The status code as text, for example "200"; it stays null when any exception
			// occurred.
			result = response.getStatusLine().getStatusCode() + "";
		} catch (Exception e) {
			System.out.println("HttpReqTask--exception");
			e.printStackTrace();
		} finally {
			localHttpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if(!bIgnoreNotify) {
			Intent intent = new Intent();
			intent.setAction("com.ralbenor.ixtero.androidim.upload.progressupdate");
			intent.putExtra("progress", progress[0].intValue());
			intent.putExtra("filekey", filekey);
			context.sendBroadcast(intent);			
		}
	}

	@Override
	protected void onPostExecute(String ui) {
		if(!bIgnoreNotify) {
			Intent intent=new Intent();
			intent.setAction("com.ralbenor.ixtero.androidim.upload.finished");
			// Carries the status code string, or null if the upload failed or was stopped.
			intent.putExtra("ui", ui);//ui:status code
			intent.putExtra("filekey", filekey);
			context.sendBroadcast(intent);			
		}
	}
    /**
     * Overrides only getFilename, so the multipart header uses the given name while the content
     * still comes from the file.
     */
    public class FileBodyEx extends FileBody {  
        private String fakeName;
        public FileBodyEx(File file, String fakeName) {  
            super(file);  
      
            this.fakeName = fakeName;  
        }  
        @Override  
        public String getFilename() {  
            return fakeName;  
        }  
    }  	
}
