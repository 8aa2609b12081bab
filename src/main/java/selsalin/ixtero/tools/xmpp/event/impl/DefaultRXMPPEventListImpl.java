/*
 * Default event listener that tracks consecutive sync-send timeouts in the shared static counter
 * IxteroConstants.ucsendsync_timeout_times. An ERROR event named send_sync_timeout increments the
 * counter, and an INFO event named send_sync_succ resets it to 0. Once the count reaches
 * ucsendsync_timeout_times_max while the client is logged in, it logs the client out.
 */
package selsalin.ixtero.tools.xmpp.event.impl;

import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.event.IEventListener;
import selsalin.ixtero.tools.xmpp.event.RXMPPEvent;
import selsalin.ixtero.utils.IxteroConstants;

public class DefaultRXMPPEventListImpl implements IEventListener {
    private static Logger log = Logger.getLogger(DefaultRXMPPEventListImpl.class);
    private RXMPPClientManager clientMgr = RXMPPClientManager.getInstance();

    @Override
    public void receive(RXMPPEvent _event) {
        log.info("=====>系统缺省实现的事件:" + _event);

        if (_event.type == IxteroConstants.EVENT_ERROR) {
            if ("send_sync_timeout".equalsIgnoreCase(_event.name)) {
                //连续超时的时候，需要退出
                log.warn("超时的请求" + _event);
                // The counter rises even when not logged in, so earlier timeouts count toward the
                // limit.
                IxteroConstants.ucsendsync_timeout_times++;
                if (clientMgr.isLogined()) {
                    // With a maximum of 3, the third timeout in a row calls logOut. The counter is
                    // not reset here, so another timeout while still logged in calls logOut again.
                    if (IxteroConstants.ucsendsync_timeout_times >= IxteroConstants.ucsendsync_timeout_times_max) {
                        clientMgr.logOut();
                    }
                }
            }
        } else if (_event.type == IxteroConstants.EVENT_INFO) {
            if ("send_sync_succ".equalsIgnoreCase(_event.name)) {
                IxteroConstants.ucsendsync_timeout_times = 0;
            }
        }
    }

}
