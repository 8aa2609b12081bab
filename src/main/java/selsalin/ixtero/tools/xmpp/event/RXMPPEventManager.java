/*
 * Lazily created singleton that holds an ordered list of IEventListener. Its constructor registers
 * DefaultRXMPPEventListImpl first. sendEvent calls every listener in registration order on the
 * caller's thread and ignores a null event.
 */
package selsalin.ixtero.tools.xmpp.event;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.event.impl.DefaultRXMPPEventListImpl;

public class RXMPPEventManager {
    private static volatile RXMPPEventManager instance = null;
    private static Logger log = Logger.getLogger(RXMPPEventManager.class);

    private RXMPPEventManager() {
        _init();
    }

    private List<IEventListener> eventList = new ArrayList<IEventListener>();

    private void _init() {
        log.info("注册基本的类" + DefaultRXMPPEventListImpl.class.getName());
        addListener(new DefaultRXMPPEventListImpl());
    }

    public static RXMPPEventManager getInstance() {
        // Double-checked locking on the volatile instance field ensures only one manager, and so
        // one default listener, is built.
        if (instance == null) {
            synchronized (RXMPPEventManager.class) {
                if (instance == null) {
                    instance = new RXMPPEventManager();
                }
            }
        }

        return instance;
    }

    /**
     * Duplicates are not checked, so a listener added twice receives each event twice.
     */
    public void addListener(IEventListener _list) {
        eventList.add(_list);
    }

    public void sendEvent(RXMPPEvent _event) {
        if (_event != null && eventList.size() > 0) {
            for (IEventListener lis : eventList) {
                lis.receive(_event);
            }
        }
    }
}
