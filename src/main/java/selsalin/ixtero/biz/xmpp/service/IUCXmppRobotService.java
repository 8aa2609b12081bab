/*
 * Returns an answer string for a given question string.
 */
package selsalin.ixtero.biz.xmpp.service;

public interface IUCXmppRobotService {
	public String getRobotAnswer(String question);
}
