/*
 * Gathers app-wide constants and process-wide mutable static state, with helpers for the share
 * feature. The URL builders append ACTION and an unencoded JSON DATA parameter to page paths under
 * the base from getPersonCycle(). The share list JSON lives in two external-storage files:
 * saveFile writes the new one, copeFile copies it over the old one, and readFile reads the old one
 * back. It also labels how long ago a post was published and sizes a ListView to fit all its rows.
 */
package com.ralbenor.ixtero.utils;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.FriendData;
import selsalin.ixtero.biz.manager.IxteroTimerManager;

public final class Constants {
	public static final String PUBLISHED_SPEECH = "com.ixtero.published";
	public static final String CLOSE_INPUT = "com.ixtero.closeinput";
	public static final String CHANGE = "com.ixtero.change";
	public static final String ADD_PICTURE = "add_picture";
	public static final String TASK_BUNDLE = "myFriendCircleTask_bundle";
	public static final String TAKE_PHOTO = "take_photo";
	
	
	
	/**
	 * Mutable static fields shared by the whole process; each starts empty, false or zero until
	 * assigned.
	 */
	public static String Name = "";//用户名
	public static String CNName = "";//中文名
	public static String CNPath = "";
	public static boolean setFacePicture = false; //修改头像状态判断
	public static final int RECEIVE_FINISH_ACTIVITY = -1;//消息广播标示完成activity类
	public static final int RECEIVE_MESSAGE = 111;//收到消息
	public static final int mClickPictureForResult = 110;// 发布说说图片选择

	public static final int IMAGE_FORRESULT = 112;//相册图片
	public static final int WEBVIEW_TITLE = 113; // 获取webview的标题
	public static final int CRID_HANDLER = 120;
	public static final int COMMENTS_POSITION = 99;
	public static final String WEIXIN ="weixin.qq.com";
	public static final String PICTURE_PATH = "PICTURE_PATH";
	public static final String LISTVIEW_COMMENTS = "talk_comments";
	public static final int STARTCIRCLE = 98;//开启朋友圈
	public static final int SHARESUCCESS = 97;//分享成功
	public static final String SHARESUCCESSACTION = "com.ixtero.sharesuccess";//分享消息动态更新
	public static final int SINGLE_CHOICE = 87; //选择分享范围
	public static final int MULTIPLE_CHOICE = 88;
	/**
	 * Static flags shared process-wide and read and written directly by callers.
	 */
	public static boolean isMainAcitivity = true; //去除快速点击
	public static boolean isFriendsCircle = true; //去除快速点击
	public static boolean isSendPictrue = false;
	
	
	
	public static int DYNAMIC = 0; //动态消息提示数
	public static int DYNAMICCOUNT = 0;
    /**
     * Process-wide list, created empty when the class loads.
     */
    public static ArrayList<MyPublished> MyPublishList = new ArrayList<MyPublished>();
	
	public static final int EXITPRAISEID = 91; //取消点赞
	public static final int UPLOADPRAISEID = 90;
	
	public static final int TWODIMCODE_FRORESULT = 221;//二维码界面跳转
	public static final int FRIENDSCIRCLE_FORRESULT = 222;//朋友圈界面
	public static final int CAPTURE_FORRESULT = 333;//拍摄二维码
	public static final int GRIDACTIVITY_FORRESULT = 211;//相册
	public static final int QRCODE_FORRESULT = 1234;//扫描二维码
	
	public static final String FRIENDSCIRCLENAME = "FRIENDSCIRCLENAME";
	public static final String FRIENDSCIRCLECNNAME = "FRIENDSCIRCLECNNAME";
	public static final String FRIENDSCIRCLELABEL = "FRIENDSCIRCLELABEL";
	public static final String IMAGEFileNAME = "IMAGEFileNAME";
	public static final String JIDNAME = "@www.company.example";
	public static FriendData frdObj = new FriendData();
	
	/**
	 * These paths are fixed when the class loads, from the external storage directory at that
	 * moment.
	 */
	public static final String headBackground = Environment.getExternalStorageDirectory() + "/ixtero/headbackground";
	public static final String JSONNEWFILENAME  = Environment.getExternalStorageDirectory() + "/ixtero/sharejson/newsharejson.json";
	public static final String JSONOLDFILENAME  = Environment.getExternalStorageDirectory() + "/ixtero/sharejson/oldsharejson.json";
	public static final String PUBLISHDYNAMICIMAGE  = Environment.getExternalStorageDirectory() + "/ixtero/ucimage";
	
	public static final String INTERNET_HEAD = "http://";
	public static final String QRCODE_IP = "http://www.company.example/r/";
	public static boolean isMain = true;
	public static boolean sendphoto = false;
	public static int widthPixels = 0;
	public static int heightPixels= 0;
	public static String serverIp ="";
	
	public static final int photoFile = 17;
	public static final int sendPhotoFile = 18;
	/**
	 * 分享朋友圈
	 */
	public static final int SHAREDFRIENDSCIRCLE = 4;
	/**
	 * 删除分享地址成功
	 */
	public static final int DELETESHARED  = 291;
	/**
	 * 删除分享地址返回值
	 */
	public static final int DELETESHAREDRESULT  = 292;
	
	/**
	 * 发布图片拼接字符串
	 */
	public static String SHARESTRING  = "";
	/**
	 * 判断是返回true还是重新跳转false
	 */
	public static boolean isreturn = false;
	 
	 
	public static FriendData getFrdObj() {
		return frdObj;
	}

	public static void setFrdObj(FriendData frdObj) {
		Constants.frdObj = frdObj;
	}
	
	/**
	 * Example: name "bob" gives <external storage>/ixtero/headbackground/bob.jpeg.
	 */
	public  static  String  headpicture(String name){
		String headname = headBackground+"/"+name+".jpeg";
		return headname;
	}
	/**
	 * Each endpoint URL is the getPersonCycle() base followed by a fixed page path.
	 */
	public static String UPLOADFILEURL(String ip){
		return IxteRoClient.getPersonCycle()+"ucmbfriends/ucmbImageUpload.jsp";
	}
	public static String UPLOADID(String ip){
		return IxteRoClient.getPersonCycle()+"ucmbfriends/ucmbCover.jsp";
	}
	
	public static String FILDDOWNLOAD(String ip){
		return IxteRoClient.getPersonCycle()+"ucmbfriends/ucmbImageDownload.jsp";
	}
	public static String SHAREFILE(String ip){
		return IxteRoClient.getPersonCycle()+"ucmbfriends/ucmbShare.jsp";
	}
	public static String UPLOADPRAISE(String ip){
		return IxteRoClient.getPersonCycle()+"ucmbfriends/ucmbShareComment.jsp";
	}
	
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// A missing adapter leaves the layout untouched.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Each row is built fresh with no recycled view and measured with both specs 0, which
			// is MeasureSpec.UNSPECIFIED, so it reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus one divider between each pair: three 50-pixel rows with a 2-pixel divider give
		// 150 + 2 × 2 = 154.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/*
	 * 处理动态显示时间
	 */
	public static void setPublishedTime(String timed, TextView mPublishedTime) {
		// Fields are found by separator position, so timed must look like year/month/day
		// hour:minute:second, with one space, two slashes and two colons.
		String beginTime = timed.substring(0, timed.indexOf("/"));
		String beginMonth = timed.substring(timed.indexOf("/") + 1,
				timed.lastIndexOf("/"));
		String beginDay = timed.substring(timed.lastIndexOf("/") + 1,
				timed.lastIndexOf(" "));
		String beginHour = timed.substring(timed.indexOf(" ") + 1,
				timed.indexOf(":"));
		String beginMinute = timed.substring(timed.indexOf(":") + 1,
				timed.lastIndexOf(":"));
		String beginSecond = timed.substring(timed.lastIndexOf(":") + 1,
				timed.length());

		int year = Integer.parseInt(beginTime);
		int month = Integer.parseInt(beginMonth);
		int day = Integer.parseInt(beginDay);
		int hour = Integer.parseInt(beginHour);
		int minute = Integer.parseInt(beginMinute);
		int second = Integer.parseInt(beginSecond);

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The reference time is the timer manager's current time plus 100000 ms (100 seconds),
		// formatted in the same pattern so it splits the same way.
		Date d1 = new Date(IxteroTimerManager.getInstance().getCurrentTime()
				+ (long) 100000);
		String str = sdf1.format(d1);

		String time = str;
		String endTime = time.substring(0, time.indexOf("/"));
		String endMonth = time.substring(time.indexOf("/") + 1,
				time.lastIndexOf("/"));
		String endDay = time.substring(time.lastIndexOf("/") + 1,
				time.lastIndexOf(" "));
		String endHour = time.substring(time.indexOf(" ") + 1,
				time.indexOf(":"));
		String endMinute = time.substring(time.indexOf(":") + 1,
				time.lastIndexOf(":"));
		String endSecond = time.substring(time.lastIndexOf(":") + 1, time.length());

		int endYear = Integer.parseInt(endTime);
		int endmonth = Integer.parseInt(endMonth);
		int endday = Integer.parseInt(endDay);
		int endhour = Integer.parseInt(endHour);
		int endminute = Integer.parseInt(endMinute);
		int endsecond = Integer.parseInt(endSecond);
		
		// Fields are compared from year down to second, and the first one where now is greater
		// picks the label with the difference. A minute gap under 3, or a gap only in seconds,
		// shows 刚刚. Example: same hour, minutes 5 then 12 gives 7分钟前. If no field is greater, the
		// TextView keeps its old text.
		if (endYear > year) {
			mPublishedTime.setText((endYear -year) + "年前");
		} else {
			if (endmonth > month) {
				mPublishedTime.setText((endmonth -  month )+ "月前");

			} else {
				if (endday > day) {
					mPublishedTime.setText((endday - day) + "天前");

				} else {
					if (endhour > hour) {
						mPublishedTime.setText((endhour - hour) + "小时前");

					} else {
						if (endminute > minute) {
							if (endminute - minute < 3) {
								mPublishedTime.setText("刚刚");
							} else {
								mPublishedTime.setText((endminute - minute)
										+ "分钟前");
							}
						} else {
							if ((endsecond > second)) {
								mPublishedTime.setText("刚刚");
							}
						}
					}
				}
			}

		}

	}
	
	/**
	 * 写入分享json到sd
	 * */
	public static boolean saveFile(String string) {
		// Returns true only when external storage is mounted and the whole string was written.
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File(JSONNEWFILENAME);
				// Parent folders and an empty file are created first; the stream then overwrites
				// any earlier content.
				if (file.exists() == false) {
					File parent = new File(file.getParent());
					parent.mkdirs();
					file.createNewFile();
				}
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					// Bytes use the platform default charset, as does the String built in
					// readFile.
					outputStream.write(string.getBytes());
				} finally {
					outputStream.close();
				}
				flag = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return flag;
	}
	/**
	 * Returns the old share JSON, or an empty string when the file is missing or reading fails.
	 */
	public static String readFile() {
		String json = "";
		try {
			File file = new File(JSONOLDFILENAME);

			FileInputStream inputStream = new FileInputStream(file);
			try {
				// The buffer is sized by available() and filled with a single read call.
				byte[] data = new byte[inputStream.available()];
				inputStream.read(data);

				json = new String(data);
			} finally {
				inputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 复制更新过后的json文件
	 */
	public static boolean copeFile() {
		// Copies the new share JSON over the old one, creating the old file and its folders if
		// absent. Returns true only after the copy finishes; a missing new file gives false.
		boolean result = false;
		File oldfile = new File(JSONOLDFILENAME);
		File newfile = new File(JSONNEWFILENAME);
		if (oldfile.exists() == false) {
			try {
				File parent = new File(oldfile.getParent());
				parent.mkdirs();
				oldfile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileInputStream inputStream = new FileInputStream(newfile);
			try {
				// Opening the old file for output truncates it, so a copy that fails partway can
				// leave it shorter or empty.
				FileOutputStream outputStream = new FileOutputStream(oldfile);
				try {
					byte[] bytes = new byte[1024];
					int count = 0;
					// Copies in 1024-byte chunks until read returns -1 at end of file.
					while ((count = inputStream.read(bytes)) > 0) {
						outputStream.write(bytes, 0, count);
					}
				} finally {
					outputStream.close();
				}
			} finally {
				inputStream.close();
			}
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 下载JSON地址
	 */
	public static String downloadJSON(final int jsonCount,String ip) {
		// With jsonCount 10 the query is
		// ?ACTION=GET&DATA={"START":"1","LIMIT":"10","TYPE":"PERRING"}; START is always 1 and DATA
		// is not URL-encoded.
		String shareStr = SHAREFILE(ip) + "?ACTION=GET&DATA={\"START\":\""
				+ 1 + "\",\"LIMIT\":\"" + jsonCount + "\",\"TYPE\":\""
				+ "PERRING" + "\"}";
		return shareStr;
	}
	public static String commentStr(final String FKSHARE, String contents,
			String COMMENTTO,String ip) throws UnsupportedEncodingException {
		
		String cnname = new String(CNName.getBytes("utf-8"),"ISO8859_1");
		// Only CNName and contents are URL-encoded as UTF-8; FKSHARE and COMMENTTO go in as given.
		// The declared UnsupportedEncodingException comes from these encoding calls.
		String url = UPLOADPRAISE(ip) + "?ACTION=POST&DATA={\"TYPE\":\"COMMENT"
				+ "\",\"USERID\":\"" + URLEncoder.encode(CNName, "utf-8") + "\",\"FKSHARE\":\"" + FKSHARE
				+ "\",\"CONTENT\":\"" +  URLEncoder.encode(contents, "utf-8") + "\",\"COMMENTTO\":\"" + COMMENTTO
				+ "\"}";
		return url;
	}
	/*
	 * 用户封面接口
	 */
 	public static  String setHeadface(String ip,String name,String version){
		// Name and version are inserted as given.
		String headFace = UPLOADID(ip) + "?ACTION=GET&DATA={\"USERID\":\""
				+ name + "\",\"VERSION\":\"" + version+"\"}";
		return headFace;
	}
	 /*
	  * 个人动态
	  */
 	 public static  String setSelfFriendsCircle(String ip,String name,final int jsonCount){
		// Same query shape as downloadJSON, with an added USERID and TYPE PERLIST.
		String selfFriendsCircle = SHAREFILE(ip) + "?ACTION=GET&DATA={\"USERID\":\""
				+ name + "\",\"START\":\"" + 1
				+ "\",\"LIMIT\":\"" + jsonCount + "\",\"TYPE\":\""
				+ "PERLIST" + "\"}";
		return selfFriendsCircle;
	}
	 /*
	  *取消赞
	  */
 	public static  String cancelPraise(String ip,String praiseId){
 		// POSTs an UNLIKE action identified by praiseId alone.
 		String cancelPraise =UPLOADPRAISE(ip)+"?ACTION=POST&DATA={\"PRAISEID\":\"" +praiseId+"\",\"TYPE\":\"UNLIKE\"}";
 		
		return cancelPraise;
	}
 		/*
 		 *  点赞
 		 */
 	public  static  String  setPraise(String ip,String fkShared,String userid,String perparise){
	
			// A LIKE action carries the share id, the user id and perparise, all inserted as
			// given.
			String setPraise = UPLOADPRAISE(ip) + "?ACTION=POST&DATA={\"TYPE\":\"LIKE\",\"FKSHARE\":\""
					+ fkShared + "\",\"USERID\":\"" + userid + "\",\"PERPARISE\":\"" + perparise+"\"}";
			 
		return setPraise;
		}
 	/*
 	 * 删除动态
 	 */
 	public  static  String  deleteShared(String ip ,String fkShared){
 		
 		// DELETE goes to the share page rather than the comment page used for likes.
 		String deleteshare = SHAREFILE(ip)+ "?ACTION=POST&DATA={\"TYPE\":\"DELETE\",\"FKSHARE\":\"" + fkShared + "\"}";
		return deleteshare;
 	}
 
 	public static String imagepath(String imagepath){
 		// Example: "abc" gives <external storage>/ixtero/image/abc.jpeg.
 		String path =  Environment.getExternalStorageDirectory() + "/ixtero/image/"+imagepath+".jpeg";
 		return path;
 	}

}
