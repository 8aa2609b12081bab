/*
 * Defines two enums backed by int codes: audio/video call actions, and the client platform a user
 * comes from. Each has lookups from an int or a string back to a constant. Unknown input gives
 * null instead of throwing, and parseInt turns null into 0, a code no constant uses. toString
 * returns the numeric code, not the constant name.
 */
package com.ralbenor.ixtero.tools;

public class IAudioVideoConstant {
	/**
	 * 音视频的通话动作
	 *
	 */
	public enum AudioVideo_Action {
		Video_Request(1), 
		Video_Response_Agree(2), 
		Video_Response_Decline(3),
		Video_End(4), 
		Video_Busy(5), 
		Video_Accepted( 6),
		Video_AddrNotify( 128),
		Video_Audio_Conn( 256),
		Video_Audio_Request( 500),
		Video_Audio_Response_Agree( 501),
		Video_Audio_Response_Decline( 502),
		Video_Audio_End( 503),
		Video_Audio_Select_Query( 601),
		Video_Audio_Select_P2P( 602),
		Video_Audio_Select_Soft( 603);

		private int value = 0;

		private AudioVideo_Action(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * This overloads the built-in valueOf(String), which looks constants up by name. It scans
		 * values() linearly; for example, valueOf(7) finds no match and returns null.
		 */
		public static AudioVideo_Action valueOf(int value) { // 手写的从int到enum的转换函数
			for (AudioVideo_Action type : values()) {
				if (value == type.getValue()) {
					return type;
				}
			}
			return null;
		}
		/**
		 * Parses decimal text, and text that does not parse becomes 0, which matches nothing. So
		 * "500" gives Video_Audio_Request and "abc" gives null.
		 */
		public static AudioVideo_Action valueOfString(String value) {
			int itype = 0;
			try {
				itype = Integer.valueOf(value);
			} catch (Exception ex) {
				itype = 0;
			}
			for (AudioVideo_Action type : values()) {
				if (itype == type.getValue()) {
					return type;
				}
			}
			return null;
		}
		public static int parseInt(AudioVideo_Action type) {
			if (type == null)
				return 0;
			return type.getValue();
		} 

		/**
		 * String concatenation then yields the code, such as "602", which valueOfString reads
		 * back.
		 */
		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}
	
	public enum USER_RESOURCE { 
		RTC_PC(1),
		RTC_ANDROID(2),		
		RTC_IOS(3);

		private int value = 0;

		private USER_RESOURCE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static USER_RESOURCE valueOf(int value) { // 手写的从int到enum的转换函数
			for (USER_RESOURCE type : values()) {
				if (value == type.getValue()) {
					return type;
				}
			}
			return null;
		}
		/**
		 * Matches platform names ignoring case, and the literal is the receiver, so null gives
		 * null. Numeric text such as "2", the output of toString, is not accepted.
		 */
		public static USER_RESOURCE valueOfString(String value) { // 手写的从字符串到enum的转换函数
			try{
				if("pc".equalsIgnoreCase(value)){
					return USER_RESOURCE.RTC_PC;
				}else if("android".equalsIgnoreCase(value)){
					return USER_RESOURCE.RTC_ANDROID;
				}else if("ios".equalsIgnoreCase(value)){
					return USER_RESOURCE.RTC_IOS;
				}
			}catch(Exception ex){
				
			}
			return null;
		}
		public static int parseInt(USER_RESOURCE type) {
			if (type == null)
				return 0;
			return type.getValue();
		} 

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}
	
}
