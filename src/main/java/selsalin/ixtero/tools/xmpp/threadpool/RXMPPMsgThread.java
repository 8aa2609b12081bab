/*
 * Runs one worker loop that drains a private unbounded queue and passes each message to the shared
 * IXMPPMsgOperate callback. Producers call addMsg from other threads while run polls on its own
 * thread. The volatile isstart flag is cleared by stopTh or stopThread, and the loop ends on its
 * next check. When the queue is idle the loop sleeps 100 ms between checks.
 */
package selsalin.ixtero.tools.xmpp.threadpool;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import selsalin.ixtero.log4j.Logger;

public class RXMPPMsgThread<T> implements Runnable
{
	private static Logger log = Logger.getLogger(RXMPPMsgThread.class);

	/**
	 * Once the queue holds more than this many messages, addMsg drops the oldest half before
	 * adding the new one.
	 */
	private static final int MAXSIZE = 20000;
	private Queue<T> theMsgQueue = new LinkedBlockingQueue<T>();
	private String name = "";
	private volatile boolean isstart = true;
	private IXMPPMsgOperate<T> operate = null;

	public RXMPPMsgThread(String _name, IXMPPMsgOperate<T> _operate)
	{
		name = _name;
		operate = _operate;
	}

	public void stopTh()
	{
		isstart = false;
	}

	public void run()
	{
		while (isstart)
		{
			if (theMsgQueue.size() > 0)
			{
				try
				{
					// 处理完队列中全部消息后再检查是否需要等待
					while (true)
					{
						T thePoll = theMsgQueue.poll();
						if (thePoll == null)
						{
							break;
						}
						operate.messageOperate(thePoll, this);
					}
				} catch (Exception e)
				{
					log.error("", e);
				}
				// An exception from the callback ends the current drain; the remaining messages
				// are picked up on the next pass of the outer loop.
				continue;
			}
			try
			{
				Thread.sleep(100);
			} catch (Exception e)
			{
				log.error("线程异常终止:", e);
				break;
			}
		}
	}

	public synchronized void addMsg(T _msg)
	{
		if (_msg != null)
		{
			if (theMsgQueue.size() > MAXSIZE)
			{
				log.error("消息超过最大数(自动清理一半):" + MAXSIZE + ":" + name);
				try
				{
					int removeCount = theMsgQueue.size() / 2;
					for (int i = 0; i < removeCount; i++)
					{
						theMsgQueue.remove();
					}
				} catch (Exception e)
				{
					log.error(e.getMessage());
				}
			}
			theMsgQueue.add(_msg);
		}
	}

	public String getName()
	{
		return this.name;
	}

	protected void stopThread()
	{
		theMsgQueue.clear();
		isstart = false;
	}

	public Queue<T> getTheMsgList()
	{
		return theMsgQueue;
	}

	public String toString()
	{
		return RXMPPMsgThread.class.getName() + ":" + name + "-" + theMsgQueue.size();
	}
}
