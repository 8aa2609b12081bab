/*
 * Spreads messages over a fixed set of RXMPPMsgThread workers, each started on its own thread when
 * this object is built. addMessage picks a worker at random, so successive messages can land on
 * different workers and be processed out of order.
 */
package selsalin.ixtero.tools.xmpp.threadpool;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import selsalin.ixtero.log4j.Logger;

public class RXMPPMsgThreadCenter<T>
{
	private Logger log = Logger.getLogger(RXMPPMsgThreadCenter.class.getName());

	private int threadCount = 1;
	private int currentThreadCount = 0;
	private List<RXMPPMsgThread<T>> theadList = new ArrayList<RXMPPMsgThread<T>>();

	private final Random randomGenerator = new Random();

	public RXMPPMsgThreadCenter(int _threadcount, IXMPPMsgOperate<T> _operate)
	{
		initThread(_threadcount, _operate);
	}

	private void initThread(int _threadcount, IXMPPMsgOperate<T> _operate)
	{
		// A count of zero or less falls back to the default of one worker.
		if (_threadcount > 0)
		{
			threadCount = _threadcount;
		}
		int initThread = threadCount;
		log.info("初始化执行线程大小:" + initThread);
		RXMPPMsgThread<T> thread;
		for (int i = 0; i < initThread; i++)
		{
			thread = new RXMPPMsgThread<T>(String.valueOf(i + 1), _operate);
			new Thread(thread, "IxteroMsgThread").start();
			theadList.add(thread);
			currentThreadCount++;
		}
	}

	public void addMessage(T msg)
	{
		// 随机选择一个线程处理消息
		RXMPPMsgThread<T> theMsgThread = theadList.get(randomGenerator.nextInt(theadList.size()));
		if (theMsgThread != null)
		{
			theMsgThread.addMsg(msg);
		}
		else
		{
			log.warn("无消息队列线程");
		}
	}

	public List<RXMPPMsgThread<T>> getTheadList()
	{
		return theadList;
	}

	public String toString()
	{
		return RXMPPMsgThreadCenter.class.getName() + ":" + threadCount + ":" + currentThreadCount + ":" + theadList;
	}
}
