/*
 * Exposes time helpers. A lazily created shared instance reads the server's current time from the
 * time service reached through UCXmppServiceFactory, while the static helpers check a time string
 * and render the local clock as XML through Timer.
 */
package selsalin.ixtero.biz.manager;

import java.util.Calendar;

import selsalin.ixtero.base.extend.packet.Timer;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;

/**
 * 管理服务器的时间
 */
public class IxteroTimerManager {
	private static IxteroTimerManager instance = null;
	
	/**
	 * 不初始化
	 */
	private void _init() {
		
	}
	
	public static IxteroTimerManager getInstance(){
		if(instance==null)
			synchronized (IxteroTimerManager.class) {
				if(instance==null){
					instance = new IxteroTimerManager();
				}
			}
		return instance;
	}
	
	/**
	 * 判断是否是时间
	 * @param time
	 * @return
	 */
	public static boolean isTime(String time){
		return Timer.isTime(time);
	}
	
	/**
	 * 获取服务器当前时间
	 * @return
	 */
	public long getCurrentTime(){
		return UCXmppServiceFactory.getInstance().getTimeService().getCurrentTime();
	}
	/**
	 * 生成当前时间的XML字符串
	 * @return
	 */
	public static String generatorXmlString(){
		// Takes the local JVM clock through Calendar, not the time-service value that
		// getCurrentTime returns, so the two can differ.
		Timer time = Timer.newInstance(Calendar.getInstance());
		return time.toXmlString();
	}
}
