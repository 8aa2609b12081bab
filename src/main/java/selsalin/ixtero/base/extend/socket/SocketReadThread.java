/*
 * Runs a background loop for a socket. Every 100 ms it checks the connection, reads text and
 * passes any non-empty text to messageReceived. It stops once stopThread clears the flag.
 */
package selsalin.ixtero.base.extend.socket;

import selsalin.ixtero.log4j.Logger;

public class SocketReadThread extends Thread {

    private static Logger log = Logger.getLogger(SocketReadThread.class);

    private boolean preferedConnected = false;
    /**
     * Volatile so a stopThread call from another thread is seen. The loop ends after its current
     * pass.
     */
    protected volatile boolean isstart = true;
    private IRXMPPSocket psc;

    protected SocketReadThread(IRXMPPSocket _psc) {
        super(SocketReadThread.class.getName());
        this.psc = _psc;
    }

    protected void stopThread() {
        this.isstart = false;
    }

    @Override
    public void run() {
        String text;
        while (this.isstart) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                log.error("", e);
            }

            try {

                boolean nowFlag = this.psc.isConnected();

                // Waits 10 s once, when the connection goes from connected to not connected,
                // before reading again.
                if (this.preferedConnected && !nowFlag) {//之前是连接的 现在掉线了,则等待10秒在读
                    Thread.sleep(10000L);
                }
                this.preferedConnected = nowFlag;
                text = this.psc.readTextString();

                // Null and "" mean there is nothing to deliver.
                if (text != null && text.length() > 0) {
                    this.psc.messageReceived(text);
                }
            } catch (Exception ioe) {
                log.error("", ioe);
            }
        }//end while(isstart)
    }


}
