/*
 * Static helpers for null-tolerant conversion of objects to strings and numbers, random identifier
 * generation, splitting JID-style strings at "@", "/" and "conference", inlining SQL parameters,
 * and converting ideographic characters to and from "&#decimal;" entities. The only shared state
 * is two Random instances and a logger, and no method depends on another having been called first.
 * The nullTo* family funnels through nullToEmpty, and the JID helpers rely on isEmpty for their
 * blank checks.
 */
package selsalin.ixtero.utils;

import java.util.Date;
import java.util.Random;

import selsalin.ixtero.log4j.Logger;

public class IxteroGlobals {
	/**
	 * Marker that getServerFromJID strips, together with everything before it, from the server
	 * part.
	 */
	private static final String CONFERENCE_NAME = "conference.";
	private static Logger log = Logger.getLogger(IxteroGlobals.class);
	/**
	 * Used by getRandomStreamid and getRandomWord; getDefPacketId draws from the separate rand
	 * field instead.
	 */
	private final static Random randomGenerator = new Random();
	
	/**
	 * Whitespace-only strings count as empty, so "  " returns true.
	 */
	public static boolean isEmpty(String _str){
		if (_str == null){ return true;}
		if (_str.trim().length() <= 0){ return true;}
		return false;
	}
	/**
	 * 
	 * @Title nullToEmpty
	 * @Description ：转换null为“”
	 * @param obj
	 * @return
	 */
	public static String nullToEmpty(Object obj) {		
				
		// Every nullTo* conversion goes through this, so surrounding whitespace is trimmed before
		// parsing and null becomes "".
		return obj == null ? "" : obj.toString().trim();
	}
	public static long nullToLong(Object obj) {
		// Null or blank gives 0, but non-numeric text such as "abc" lets NumberFormatException
		// propagate, since there is no catch here as there is in nullToInt.
		return nullToEmpty(obj).equals("") ? 0 : Long.parseLong(nullToEmpty(obj));
	}
	
	public static float nullToFloat(Object obj) {
		return nullToEmpty(obj).equals("") ? 0 : Float.parseFloat(nullToEmpty(obj));
	}
	public static double nullToDouble(Object obj) {
		return nullToEmpty(obj).equals("") ? 0 : Double.parseDouble(nullToEmpty(obj));
	}
	public static int nullToInt(Object obj) {
		return nullToInt(obj, 0);
	}
	
	/**
	 * Null, blank or unparsable input all yield _defint; nullToInt(" 42 ", -1) returns 42 and
	 * nullToInt("4.2", -1) returns -1.
	 */
	public static int nullToInt(Object obj,int _defint) {
		int result = _defint;
		if(!nullToEmpty(obj).equals("")){
			try{
				result = Integer.parseInt(nullToEmpty(obj));
			}catch(Exception e){
				result = _defint;
			}
		}
		return result;
	}
	
	public static boolean nullToBoolean(Object obj) {
		boolean result = false;
		if(!nullToEmpty(obj).equals("")){
			try{
				// parseBoolean returns true only for "true" in any letter case, and any other text
				// gives false.
				result = Boolean.parseBoolean(nullToEmpty(obj));
			}catch(Exception e){
			}			
		}		
		return result;
	}
	
	/**
	 * A null s also reaches the catch, because Integer.valueOf(null) throws NumberFormatException,
	 * so it returns defaultvalue.
	 */
	public static Integer parseIntegerNoException(String s, Integer defaultvalue) {			
	     Integer rs=null;
	     try {
	         rs = Integer.valueOf(s);
	     } catch(NumberFormatException e) {
	         rs = defaultvalue;
	     }
	     return rs;
    }
	
	
	public static Integer parseIntegerNoException(String s) {			
	     return parseIntegerNoException(s,0);
    }
	
	public static long parseLongNoException(String s, long defaultvalue) {
	     long rs=0;
	     try {
	         rs = Long.valueOf(s);
	     } catch(NumberFormatException e) {
	         rs = defaultvalue;
	     }
	     return rs;
   }
	
	public static long parseLongNoException(String s) {			
	     return parseLongNoException(s,0);
   }
	
	/**
	 * 
	 * @Title getRandomStreamid
	 * @Description ： 获取流ID
	 * @return
	 */
	public static String getRandomStreamid(){
		// Appends 15 digits, each computed as (int)(nextFloat()*9) and so in the range 0..8,
		// giving a 19-character string.
		String result = "jsi_";
		for(int i = 0; i < 15; i++){
			result = result + (int) (randomGenerator.nextFloat() * 9);
		}
		return result;
	}
	
	public static int getJsiLength(){
		return 23;
	}
	/**
	 * 
	 * @Title getFileNameFromJsistr
	 * @Description ：将jsi_XXXXXXXXXXXXXXXX 取出 XXXXXXXXXXXXXXXX
	 * @param _str
	 * @return
	 */
	public static String getFileNameFromJsistr(String _str){		
		// Drops the first getJsiLength() characters of strings that start with "jsi_"; other
		// strings and null are returned as is.
		if(_str != null && _str.startsWith("jsi_")){
			_str = _str.substring(getJsiLength(), _str.length());
		}
		return _str;
	}
	
	/**
	 * Returns 'a'..'z', or 'A'..'Z' when the branch sets x to 65; nextFloat()*26 truncated gives
	 * an offset of 0..25.
	 */
	public static char getRandomWord() {
        int x = 97;
        // 生成大小写
        if ((int) randomGenerator.nextFloat() == 1) {
            x = 65;
        }
        // 生成英文字母
        int y = x + (int) (randomGenerator.nextFloat() * 26);
        return (char) y;
    }
		
	public static String getRandomPacketId() {
        // 生成形如 xxxxxx-xxx 的随机ID
        String packetId = "";
        int i = 0;
        for (i = 0; i < 6; i++) {
            packetId += getRandomWord();
        }
        packetId += "-";
        for (i = 0; i < 3; i++) {
            packetId += getRandomWord();
        }
        // Lowercasing makes the letter case picked by getRandomWord irrelevant; the result has 10
        // characters, e.g. "abcdef-ghi".
        return packetId.toLowerCase();
    }
	/**
	 * 
	 * @Title getIdFromTime
	 * @Description ：获取时间戳
	 * @return
	 */
	public static String getIdFromTime(){
		// Milliseconds since the epoch, as decimal text.
		return ""+new Date().getTime();
	}
	
	/**
	 * Keeps the text before the first "@", so "user1@host/res" gives "user1"; blank input and
	 * input without "@" come back unchanged.
	 */
	public static String getIDFromJID(String _userId) {		
		if (!isEmpty(_userId)) {
			if (_userId.indexOf("@") >= 0) {
				_userId = _userId.substring(0, _userId.indexOf("@"));
			}
		}		
		return _userId;
	}
	public static String getConfidFromJID(String _jid){
		String result = _jid;
		if(_jid != null && _jid.length() > 0){
			int index = _jid.indexOf("@conference");
			
				if(index >=0){
					result = _jid.substring(0, index);
				}else{
					result = null;
				}			
		}
		return result;
	}
			
	public static String getUsernameFromJID(String _jid){		
		if(!isEmpty(_jid)){
			int index = _jid.indexOf("@");
			if(index >=0){
				int confIndex = _jid.indexOf("conference");
				int resourceIndex =  _jid.indexOf("/");
				if( confIndex > 0 &&  resourceIndex > 0){
					_jid = _jid.substring(resourceIndex+1, _jid.length());
				}else if( confIndex < 0){
					_jid = _jid.substring(0, index);
				}else {
					_jid = "";
				}
			}
		}		
		return _jid;
	}
	/**
	 *  获取字符串的自定义长度
	 *  字符超过指定长度后会加上 "..."
	 *  @param _str 字符串
	 *  @param _size 指定长度
	 * @Title getStringChild
	 * @Description ：获取字符串的自定义长度
	 * 
	 * @return
	 */
	public static String getStringChild(String _str, int _size){
		// ("abcdef", 3) gives "abc...", while strings of length _size or less are unchanged.
		if(_str != null && _str.length() > 0 && _str.length() > _size)
			_str = _str.substring(0, _size) + "...";
		return _str;
	}
	public static String getServerFromJID(String _jid){
		if(!isEmpty(_jid)){
			if(_jid.indexOf("@") > 0){
				String server = _jid.substring( _jid.indexOf("@") + 1, _jid.length());
				if(server.indexOf("/") >= 0){
					server = server.substring(0, server.indexOf("/"));
				}
				if(server.indexOf(CONFERENCE_NAME) >= 0){
					server = server.substring(server.indexOf(CONFERENCE_NAME) + CONFERENCE_NAME.length(), server.length());
				}
				_jid = server;
			}
		}		
		return _jid;
	}
	
	private static Random rand = new Random();  
	private static String randChar = new String("abcdefghijklmnopqrstuvwxyz1234567890");  
	private static int randSize=randChar.length();
	/**
	 * Draws 8 characters from randChar, so the result uses lowercase letters and digits only.
	 */
	public static String getDefPacketId(){  
        int count=8;			// 默认ID长度
        String res = "";  
        for (int i = 0; i < count; i++) {  
           int x=rand.nextInt(randSize);
           res += randChar.charAt(x);
        }        
        return res;  
	}
	
	/*
	 * 从uid中获取user
	 * @param _userId
	 * @return
	 */
	public static String getJidnode(String _userId) {		
		if (!isEmpty(_userId)) {
			if (_userId.indexOf("@") >= 0) {
				_userId = _userId.substring(0, _userId.indexOf("@"));
			}
		}		
		return _userId;
	}
	
	/**
	 * 
	 * @param _preparsql  预编译sql语句
	 * @param _params     预编译sql语句，sql参数，数量必须和预编译语句中 “？”的数量一样
	 * @param _sep 		       第一个和第二个参数组合成一个完整的sql语句的分隔符，通常是一个空格
	 * @return  返回一个完整的sql语句
	 */
	public static String getSqlInsertComplete(String _preparsql,Object[] _params,String _sep){
		String resultSql = "";
		if(_preparsql == null || _params == null){
			return _preparsql;
		}
		// Limit -1 keeps trailing empty pieces, so n placeholders always give n+1 pieces. If there
		// are fewer params than placeholders, the SQL is returned unchanged.
		String [] sqlarr = _preparsql.split("\\?", -1);
		if(sqlarr == null || sqlarr.length <= 0 || _params.length < sqlarr.length - 1){			
			return _preparsql;
		}
		for(int i = 0; i< sqlarr.length; i++){
			String str = sqlarr[i];
			resultSql += str;
			if(i < sqlarr.length - 1){
				// Each param goes in as its string form between two _sep values; "a=? and b=?"
				// with {1,2} and " " gives "a= 1  and b= 2 ".
				resultSql += _sep+_params[i]+_sep;
			}
		}
		return resultSql;
	}
	
	public static String removeBodyLastEnter(String _msg){
		// A null _msg throws NullPointerException here.
		String themsg = _msg.trim();
		if(themsg.endsWith("\n")){
			themsg = themsg.substring(0, themsg.length()-2);
		}
		return themsg;
	}
	
	public static String getFileNameFromUrl(String _url){
		String s =_url;
		// Only a "/" after position 0 triggers extraction, and any query after "?" is then
		// dropped, so "x/y/a.png?v=1" gives "a.png".
		if(_url.lastIndexOf("/") > 0){
			s=_url.substring(_url.lastIndexOf("/")+1,_url.length());
			if(s.indexOf("?") > 0){
				s=s.substring(0,s.indexOf("?"));
			}
		}
		return s;
	}
	
	public static boolean isPicture(String _filename){
		boolean result = false;
		// The suffix check is case-sensitive, so "A.PNG" gives false.
		if(_filename != null && ( _filename.endsWith(".png") ||
				_filename.endsWith(".jpeg") || _filename.endsWith(".jpg") || _filename.endsWith(".gif"))){
			result = true;
		}
		return result;
	}
			
	//不支持解码，原样返回消息内容
	public static String decordByDES(String messageContent) {
		// Always logs an error and returns the input unchanged.
		log.error("不支持编解码");
		return messageContent;
	}

	
	 public static String decodeDecimalUnicode(String dataStr) {
		    int start = 0;
		    int end = 0;
		    final StringBuffer buffer = new StringBuffer();
		    // Copies plain text up to the next "&#", then parses the digits before the next ";" as
		    // a char code. On a parse failure it emits "&#" literally and resumes after it, and
		    // once no "&#" or ";" remains it appends the rest. For example, "a&#65;b" gives "aAb".
		    while (start > -1) {
		        int begin = 0;
		        begin = dataStr.indexOf("&#", start);
		        end = dataStr.indexOf(";", start + 2);		        
		        if(begin == -1) {
		            buffer.append(dataStr.substring(start));
		            break;
		        }
		        if(end == -1) {
		            buffer.append(dataStr.substring(start));
		            break;
		        }
		        if(start != begin){
		        	buffer.append(dataStr.substring(start,begin));
		        	start = begin;
		        } else {		        	
					// 解析 &#十进制数; 形式的字符编码
					try {
						// The char cast keeps only the low 16 bits, so codes above 65535 wrap.
						char letter = (char) Integer.parseInt(
								dataStr.substring(begin + 2, end), 10);
						buffer.append(letter);
						start = end + 1;
					} catch (NumberFormatException e) {
						buffer.append("&#");
						start = begin + 2;
					}
		        }		        
		    }
		    return buffer.toString();
	    }

	public static String toDecimalUnicode(String gbString) {

		char[] utfBytes = gbString.toCharArray();
		String unicodeBytes = "";
		for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
			// Only chars in 0x4E00..0x9FBB become "&#decimal;", so 0x4E00 becomes "&#19968;"; all
			// other chars are copied, and decodeDecimalUnicode reverses this.
			if(utfBytes[byteIndex] >= 0x4E00&&utfBytes[byteIndex] <= 0x9FBB){
				String decimalCode = Integer.toString(utfBytes[byteIndex], 10);
				unicodeBytes = unicodeBytes + "&#" + decimalCode + ";";
			}else{
				unicodeBytes=unicodeBytes + utfBytes[byteIndex];
			}
		}
		return unicodeBytes;
	}
	
	public static String getAttributeValue(String thestr, String _name){
		String value = "";
		// Skips the name, "=" and one more character (the opening quote), then reads up to the
		// next double quote; for "<x id=\"7\">" and "id" it gives "7". A match at index 0 or no
		// match returns "".
		int indexFrom = thestr.indexOf(_name+"=");
		if(indexFrom > 0){
			String temp = thestr.substring(indexFrom + (_name+"=").length() + 1, thestr.length());
			int end = temp.indexOf("\"");
			value = temp.substring(0, end);
		}
		return value;
	}

}
