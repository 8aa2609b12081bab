/*
 * Parses a share-feed JSON reply into MyShared entries, each with its own comment, photo and
 * praise lists, and stores them in a static list. Only an MSGID of "0" is parsed, and "success" is
 * returned after every entry is read. Any other MSGID shows the reply's RESULTMESSAGE as a toast
 * and returns "fail". A JSON or number error shows a generic toast and also returns "fail".
 * Because the static list is replaced before the loop, after such an error it can still hold the
 * entries read before it.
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
public class JsonParse {
	
	/**
	 * Static, so every instance and caller sees the entries from the latest parse that reached the
	 * loop.
	 */
	public static ArrayList<MyShared>mShareList;
	public MyShared mMyShared;
	private ArrayList<MyPhoto>mPhotoList;
	private ArrayList<MyComment>mCommentList;
	private ArrayList<MyPraise>mPraiseList;
	private MyPhoto mMyPhoto;
	private MyComment mMyComment;
	private MyPraise mMyPraise;
	
	public String onJsonParse(String body,Context context){
		String successStr="fail";
		JSONObject mJsonObject;
		try {
			mJsonObject = new JSONObject(body);
			// getString returns a numeric MSGID as text too, so both 0 and "0" match here.
			if(mJsonObject.getString("MSGID").equals("0")){
				JSONArray mArray = mJsonObject.getJSONArray("LIST");
				 mShareList= new ArrayList<MyShared>();
				for(int i=0;i<mArray.length();i++){
					mMyShared = new MyShared();
					 // Fresh lists for each entry, so no two MyShared objects share a list.
					 mPhotoList= new ArrayList<MyPhoto>();
					 mCommentList= new ArrayList<MyComment>();
					 mPraiseList= new ArrayList<MyPraise>();
					JSONObject jsonObject = (JSONObject) mArray.opt(i);
					//内容
					String content=jsonObject.getString("MESSAGE");
					//用户ID
					String username=jsonObject.getString("USERID");
					//用户真名
					String uname=jsonObject.optString("UNAME");
					//创建时间
					String createTime=jsonObject.getString("TIME");
					//分享ID
					String fkshare=jsonObject.getString("FKSHARE");
					String position = jsonObject.getString("POSITION");
					
					// LISTER, IMAGEIDBIG and PRAISES must all be arrays; an empty array just
					// leaves that list empty.
					JSONArray mCommentArray=jsonObject.getJSONArray("LISTER");
						for(int j=0;j<mCommentArray.length();j++){
							mMyComment = new MyComment();
							JSONObject jsoncomment = (JSONObject) mCommentArray.opt(j);
							String commentsName=jsoncomment.getString("COMMENTMAN");
							String commentsContent=jsoncomment.getString("CONTENT");
							String commentsCreateTime=jsoncomment.getString("CREATETIME");
							String commentsTo=jsoncomment.getString("COMMENTTO");
							String commentsId=jsoncomment.getString("COMMENTID");
							mMyComment.setCommentid(commentsId);
							mMyComment.setCommentto(commentsTo);
							mMyComment.setCommentman(commentsName);
							mMyComment.setContent(commentsContent);
							mMyComment.setCreatetime(commentsCreateTime);
							mCommentList.add(mMyComment);
						}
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
					JSONArray mArraypraise = jsonObject.getJSONArray("PRAISES");
					if(mArraypraise.length()>0){
						for(int p=0;p<mArraypraise.length();p++){
							mMyPraise =new MyPraise();
							JSONObject jsonPraise = (JSONObject) mArraypraise.opt(p);
							String praiseid = jsonPraise.getString("PRAISEID");
							String praiseuri=jsonPraise.getString("PRAISEURI");
							mMyPraise.setPraiseid(praiseid);
							mMyPraise.setPraiseuri(praiseuri);
							mPraiseList.add(mMyPraise);
						}						
					}
					
					// TIME must be a numeric millisecond string. NumberFormatException is caught
					// below and the parse fails.
					Date date = new Date(Long.parseLong(createTime));//由毫秒时间戳得到创建时间
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");			   
					// The millisecond value is replaced by a "yyyy/MM/dd HH:mm:ss" string in the
					// device's default time zone.
					createTime=sdf.format(date);
					
					mMyShared.setFkshare(fkshare);
					mMyShared.setMessage(content);
					mMyShared.setTime(createTime);
					mMyShared.setUseid(username);
					if(uname!=null){
						mMyShared.setUname(uname);
					}					
					mMyShared.setPosition(position);
					mMyShared.setLister(mCommentList);
					mMyShared.setImageidbig(mPhotoList);
					mMyShared.setPraises(mPraiseList);
					mShareList.add(mMyShared);
				}
				
				successStr="success";
			}else{
				// RESULTMESSAGE must be present as well; if it is not, the JSONException handler
				// shows the generic toast instead.
				Toast.makeText(context, mJsonObject.getString("RESULTMESSAGE"), Toast.LENGTH_SHORT).show();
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
