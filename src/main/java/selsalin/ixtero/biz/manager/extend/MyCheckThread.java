/*
 * Background thread that resends pending messages held in the shared
 * IxteroSendCheckManager.checkList until each has been resent enough times, then removes it. Every
 * five seconds it resends each entry older than five seconds through IxteroMessageManager and
 * raises its send count, and it ends once the list is empty or stopThread is called.
 */
package selsalin.ixtero.biz.manager.extend;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.biz.manager.IxteroMessageManager;

class MyCheckThread extends Thread
{
  /**
   * volatile makes a stopThread call from another thread visible to the loop on its next check.
   */
  private volatile boolean stop = false;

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
          // The sleep comes first, so the first pass runs at least five seconds after start. An
          // interrupt is printed and the loop goes on.
          Thread.sleep(5*1000);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        if(IxteroSendCheckManager.checkList.size() == 0)
        {
          // An empty list ends the thread for good; a finished Thread cannot be started again, so
          // later entries need a new MyCheckThread.
          this.stop = true;
          return;
        }
        // The loop runs over a copy, because other threads add to and remove from checkList
        // meanwhile. Removals are collected here and applied to checkList after the loop.
        List<IxteroMessageCheck> checkRemoved = new ArrayList<IxteroMessageCheck>();
        for(IxteroMessageCheck check:new ArrayList<IxteroMessageCheck>(IxteroSendCheckManager.checkList))
        {
          // Nothing here updates the entry's time, so once it is older than five seconds it is
          // resent on every pass. An entry starting at count 0 is resent six times, and at count 6
          // (> 5) it is removed in that same pass.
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
      // Runs on every exit, including an exception, so isStop reports true whenever run has ended.
      stop = true;
    }
  }
}
