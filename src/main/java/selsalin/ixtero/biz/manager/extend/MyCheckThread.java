package selsalin.ixtero.biz.manager.extend;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.biz.manager.IxteroMessageManager;

/**
 * Every 5 s, resends each pending check older than 5 s. A check is dropped once its send count is
 * above 5, and the thread ends when the list is empty.
 */
class MyCheckThread extends Thread
{
  private boolean stop = false;

  public MyCheckThread()
  {
  }

  public void stopThread()
  {
    this.stop = true;
  }

  public boolean isStop()
  {
    return stop;
  }

  public void run()
  {
    try
    {
      while(!stop)
      {
        try
        {
          Thread.sleep(5*1000);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        // An empty list ends this thread, so checks added afterwards need a new thread.
        if(IxteroSendCheckManager.checkList.size() == 0)
        {
          this.stop = true;
          return;
        }
        // Removals are collected here and applied after the loop, because removing from checkList
        // during the for-each would disturb the iteration.
        List<IxteroMessageCheck> checkRemoved = new ArrayList<IxteroMessageCheck>();
        for(IxteroMessageCheck check:IxteroSendCheckManager.checkList)
        {
          if(System.currentTimeMillis() - check.getTime() > 5*1000)
          {
            IxteroMessageManager.getInstance().sendMessage(check.getMsgobj().toXmlString());
            check.setSendcount(check.getSendcount() + 1);
          }

          if(check.getSendcount() > 5)
          {
            checkRemoved.add(check);
          }
        }
        for(IxteroMessageCheck check:checkRemoved)
        {
          IxteroSendCheckManager.checkList.remove(check);
        }
        checkRemoved.clear();
       }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Marks the thread stopped even when an exception ends the loop, so isStop is true after run
      // exits.
      stop = true;
    }
  }
}
