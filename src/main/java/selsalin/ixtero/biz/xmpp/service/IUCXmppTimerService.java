/*
 * Reads the current time as a long and updates it from text.
 */
package selsalin.ixtero.biz.xmpp.service;

/**
 * 
 * 描述:对时和刷新相关接口
 */
public interface IUCXmppTimerService {
	public long getCurrentTime();
	public void updateTime(String time);
}
