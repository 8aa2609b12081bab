/*
 * Downloads hot-fix patch files and tracks which patch version is installed. initAndFix must run
 * first to set VERSION_NAME from the package info. comparePath then checks the remote version JSON
 * against that name and against the JSON last stored in default preferences. downloadAndLoad
 * fetches the patch and, on completion, stores the new JSON so later comparisons see it as local.
 * The single shared instance keeps the preferences handle and the most recent download manager.
 */
package com.ralbenor.extend.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selsalin.ixtero.utils.IxteroGlobals;

public class RepairBugUtil
{
	private static final String TAG = "AndFix";
	public static String VERSION_NAME = "";
	private static final int THREAD_COUNT = 3;
	private SharedPreferences prefs;
	private ThinDownloadManager mDownloadManager;

	public static RepairBugUtil getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the instance is created
	 * lazily and exactly once by the JVM's class initialisation.
	 */
	private static class SingletonHolder
	{
		public static final RepairBugUtil INSTANCE = new RepairBugUtil();
	}

	public void downloadAndLoad(final Context context, PatchBean bean,final String versionInfo, final PatchUpdateProcess _process)
	{
		// Does nothing when the bean is null or has no app name.
		if(bean != null && !IxteroGlobals.isEmpty(bean.app_n)){
			
			Uri downloadUri = Uri.parse(bean.url);
			// Destination is the patch directory plus app name, patch version and ".apatch". For
			// example, app_n "ixtero" with path_v 5 gives ".../ixtero5.apatch".
			final String destinalFile = FileService.getIxteroPatchSDExternalPath(true)
					+ File.separator+bean.app_n+bean.path_v+".apatch";
			Uri destinationUri = Uri.parse(destinalFile);
			
			DownloadRequest downloadRequest = new DownloadRequest(downloadUri).setDestinationURI(destinationUri)
					.setPriority(DownloadRequest.Priority.HIGH).setStatusListener(new DownloadStatusListenerV1() 
					{
						@Override
						public void onDownloadComplete(
								DownloadRequest downloadRequest)
						{
							try 
							{
								String patchFileString = destinalFile;
								UcLogCat.i(TAG, "apatch:" + patchFileString + " added.");
								File f = new File(destinalFile);
								if (f.exists())
								{
									boolean result = new File(destinalFile).delete();
									if (!result) {
										UcLogCat.i(TAG, patchFileString + " delete fail");
									}
								}
								// Saving versionInfo under PATH_INFO makes getOldVerInfo return
								// this patch, so comparePath yields 0 for the same remote version
								// afterwards.
								prefs = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor editer = prefs.edit();
								editer.putString(SPConst.PATH_INFO, versionInfo);
								editer.commit();
								if(_process != null)
									_process.onProgressComplete();
							}
							catch (Exception e)
							{
								UcLogCat.e(TAG, "", e);
							}
							catch (Throwable e)
							{
							}
						}
						@Override
						public void onDownloadFailed(
								DownloadRequest downloadRequest, int errorCode,
								String errorMessage)
						{
							UcLogCat.i(TAG, errorMessage);
							
						}
						@Override
						public void onProgress(
								DownloadRequest downloadRequest,
								long totalBytes, long downloadedBytes,
								int progress)
						{
							if (_process != null) {
								// A listener returning false from onProgress aborts the download.
								if(!_process.onProgress(progress)){
									downloadRequest.cancel();
								}
									
							}
						}
					}); 
			// A new three-thread manager is created per call and replaces the field, so release
			// only reaches the latest one.
			mDownloadManager = new ThinDownloadManager(THREAD_COUNT);
			mDownloadManager.add(downloadRequest);
		}
		
		
	}
	/**
	 * Returns 1 when the remote patch targets the installed version name and either no patch is
	 * stored or its verCode differs. Returns -1 when the version names differ, and 0 when the
	 * remote JSON parses to null or the codes match. For example, installed "2.1", remote "2.1"/5
	 * and stored 4 gives 1.
	 */
	public int comparePath(Context context,String versionInfo) throws Exception{
		int i = 0;
		PatchBean localBean = getOldVerInfo(context);
		PatchBean RemoteBean = parseVersionInfo(versionInfo);
		if(RemoteBean != null){
			if(RemoteBean!=null&&VERSION_NAME.equals(RemoteBean.app_v)){
				if(localBean ==null || localBean.path_v != RemoteBean.path_v){
					i = 1;
				}
			}else{
				i = -1;
			}
		}
		return i;
	}

	public void release()
	{
		if(mDownloadManager!=null){
			mDownloadManager.release();
		}
	}
	public PatchBean getOldVerInfo(Context context){
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editer = this.prefs.edit();
    	return parseVersionInfo(prefs.getString(SPConst.PATH_INFO, ""));
    	
    }
	/**
	 * Reads only the first element of a JSON array. On a JSONException the bean is still returned,
	 * with path_v 0 and any fields not yet read left null. Text treated as empty gives null
	 * instead.
	 */
	public PatchBean parseVersionInfo(String versionInfo){
		PatchBean patchBean = null;
		if(IxteroGlobals.isEmpty(versionInfo)){
			return patchBean;
		}
		patchBean = new PatchBean();
		patchBean.path_v = 0;
    	try
		{
			JSONArray array = new JSONArray(versionInfo);
			if(array != null && array.length()>0)
			{
				JSONObject jsonObject = (JSONObject) array.get(0);
				if (jsonObject != null)
				{
					patchBean.path_v = (Integer) jsonObject.get("verCode");
					patchBean.app_v = jsonObject.getString("verName");
					patchBean.url = jsonObject.getString("apkurl");
					patchBean.app_n = jsonObject.getString("appname");
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return patchBean;
	}
    public void initAndFix(Context context){
    	try
		{
			PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			VERSION_NAME = mPackageInfo.versionName;
			
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
    }


	/**
	 * Listener that raises on progress, completion
	 */
	public interface PatchUpdateProcess
	{
		public boolean onProgress(int progress);
		public void onProgressComplete();
	}
}
