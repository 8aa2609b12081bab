/*
 * Parses a reply listing the user's own shares into SelfShared entries and keeps them in a static
 * list. Each entry holds content, share id, position, a short date and photos. Only an MSGID of
 * "0" is parsed and yields "success"; any other MSGID shows a fixed toast and returns "fail", and
 * JSON or number errors show a generic toast and return "fail". Unlike JsonParse, entries sit
 * under a lower-case "list" key and carry no comments, praises or author.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析Messge
 */
public class JsonSelfParse {
	
	public static ArrayList<SelfShared>mShareList;
	public SelfShared mMyShared;
	private ArrayList<MyPhoto>mPhotoList;
	private ArrayList<MyComment>mCommentList;
	private ArrayList<MyPraise>mPraiseList;
	private MyPhoto mMyPhoto;
	
	public String onJsonSelfParse(String body,Context context){
		String successStr="fail";
		JSONObject mJsonObject;
		try {
			mJsonObject = new JSONObject(body);
			if(mJsonObject.getString("MSGID").equals("0")){
				// Lower-case "list" here, whereas the feed parser reads "LIST".
				JSONArray mArray = mJsonObject.getJSONArray("list");
				mShareList= new ArrayList<SelfShared>();
				for(int i=0;i<mArray.length();i++){
					mMyShared = new SelfShared();
					// A new photo list for each entry, so each SelfShared keeps only its own
					// photos.
					mPhotoList= new ArrayList<MyPhoto>();
					JSONObject jsonObject = (JSONObject) mArray.opt(i);
					//内容
					String content=jsonObject.getString("CONTENT");
					//创建时间
					String createTime=jsonObject.getString("CREATETIME");
					//分享ID
					String fkshare=jsonObject.getString("FKSHARE");
					String position = jsonObject.getString("POSITION");
						
					JSONArray mArrayPhoto = jsonObject.getJSONArray("IMAGEIDBIG");
					if(mArrayPhoto.length()>0){
						for(int m=0;m<mArrayPhoto.length();m++){
							mMyPhoto = new MyPhoto();
							JSONObject jsonimage = (JSONObject) mArrayPhoto.opt(m);
							String imageID=jsonimage.getString("BIG");
							String bigImage=jsonimage.getString("BIGFILENAME");
							String smallImage=jsonimage.getString("SMALLFILENAME");
							mMyPhoto.setBig(imageID);
							mMyPhoto.setBigfilename(bigImage);
							mMyPhoto.setSmallfilename(smallImage);
							mPhotoList.add(mMyPhoto);
						}
							
					}
				
					// CREATETIME must be a numeric millisecond string; anything else throws
					// NumberFormatException, which is handled below as a failed parse.
					Date date = new Date(Long.parseLong(createTime));//由毫秒时间戳得到创建时间
				    // Only month and day survive, in the device's default time zone; the year and
				    // the clock time are dropped.
				    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");			   
					createTime=sdf.format(date);
					
					mMyShared.setFkShare(fkshare);
					mMyShared.setContent(content);
					mMyShared.setCreateTime(createTime);				
					mMyShared.setPosition(position);
					mMyShared.setImageIdBig(mPhotoList);
					mShareList.add(mMyShared);
				}
				
				successStr="success";
			}else{
				Toast.makeText(context, "个人分享为空", Toast.LENGTH_SHORT).show();
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(Constants.Name,"jsonparse-JSONException"+e.getMessage());
			Toast.makeText(context, "解析有问题，请检查服务器", Toast.LENGTH_SHORT).show();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(Constants.Name,"jsonparse-NumberFormatException"+e.getMessage());
			Toast.makeText(context, "解析有问题，请检查服务器", Toast.LENGTH_SHORT).show();
		}
		return successStr;
	}
}
