/*
 * Singleton registry of IRXMPPMessageListener instances. RXMPPCenterManager's pool handler calls
 * them after a client's own listeners for each packet it dispatches. Duplicates are allowed, so a
 * listener added twice sees each packet twice. getPhoneMessList hands out the live list itself
 * rather than a copy.
 */
package selsalin.ixtero.tools.xmpp.socket;

import java.util.ArrayList;
import java.util.List;

public class RXMPPGlobalMessageListenerManager {
    private static volatile RXMPPGlobalMessageListenerManager instance = null;
    protected List<IRXMPPMessageListener> phoneMessList = new ArrayList<IRXMPPMessageListener>();

    private RXMPPGlobalMessageListenerManager() {
        _init();
    }

    private void _init() {

    }

    public static RXMPPGlobalMessageListenerManager getInstance() {
        if (instance == null) {
            synchronized (RXMPPGlobalMessageListenerManager.class) {
                if (instance == null) {
                    instance = new RXMPPGlobalMessageListenerManager();
                }
            }
        }

        return instance;
    }

    /**
     * 添加监听
     */
    public void addMessageListener(IRXMPPMessageListener _list) {
        phoneMessList.add(_list);
    }

    /**
     * 获取监听
     */
    protected List<IRXMPPMessageListener> getPhoneMessList() {
        return phoneMessList;
    }

}
