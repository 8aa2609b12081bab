/*
 * Keeps a clock aligned with server time. updateTime stores the difference between a parsed server
 * timestamp and the local clock, and getCurrentTime adds that difference to the local clock. Until
 * updateTime succeeds, the offset is zero and plain local time is returned.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import selsalin.ixtero.biz.xmpp.service.IUCXmppTimerService;

public class DefaultUCXmppTimerService implements IUCXmppTimerService{

	private static final String TAG = "UcTimeManager";
	
    private static DefaultUCXmppTimerService instance = null;
    /**
     * updateTime sets this formatter's zone to GMT+8 before every parse.
     */
    private static SimpleDateFormat utcFormat = new SimpleDateFormat( "yyyyMMdd'T'HH:mm:ss" );
	/**
	 * Milliseconds added to the local clock; positive when the server is ahead.
	 */
	private long diffTime = 0l;

	@Override
	 public long getCurrentTime(){
	    long currentTime = System.currentTimeMillis();
	    currentTime += diffTime;
		 return currentTime;
	}

	/*
	 * 更新时间,时间格式：yyyyMMdd'T'HH:mm:ss
	 */
	@Override
	 public void updateTime(String formatTime){
	    try{
	       Calendar cal = Calendar.getInstance(Locale.CHINA);
	       TimeZone tz = TimeZone.getTimeZone("GMT+8");
	       cal.setTimeZone( tz );
	       utcFormat.setTimeZone( tz );
	       // The string is parsed in GMT+8, then shifted by the GMT+8
	       // offset of 8 h = 28,800,000 ms.
	       cal.setTime( new Date(utcFormat.parse(formatTime).getTime()+ cal.getTimeZone().getOffset(cal.getTimeInMillis()) ) );
	       Date dateUc = cal.getTime();
	       // If the computed server instant is 5,000 ms later than the local clock at this moment,
	       // diffTime becomes 5000 and getCurrentTime returns local time plus 5 s.
	       this.diffTime = dateUc.getTime() - System.currentTimeMillis();
		}catch(ParseException e){

			// On a malformed string the previous offset is kept.
			e.printStackTrace();
		}
	    
	}

	

}
