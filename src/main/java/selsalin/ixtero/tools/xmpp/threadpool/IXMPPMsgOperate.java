/*
 * Callback contract: a worker hands each queued message, plus itself, to messageOperate.
 */
package selsalin.ixtero.tools.xmpp.threadpool;

/**
 * 消息执行接口
 *
 */
public abstract interface IXMPPMsgOperate<T>
{
	public abstract void messageOperate(T paramT, Runnable rxmppmsgThread);
}
