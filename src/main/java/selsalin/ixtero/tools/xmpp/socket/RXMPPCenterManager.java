/*
 * Singleton hub for synchronous packet exchange and message dispatch. addSyncPacket parses XML
 * through the factory's service and stores the packet by id in phonePacketMap.
 * addSyncPacketReceived stores a response under the same id, so a later selectSyncPacket(id)
 * removes and returns whichever packet was stored last. All map access holds syncObj, which the
 * PacketSyncCheck started by the constructor also locks to purge entries at least 15 s old.
 * getPacketThreadPool lazily builds an RXMPPMsgThreadCenter whose handler delivers each packet to
 * the owning client's listeners and then to global listeners.
 */
package selsalin.ixtero.tools.xmpp.socket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.threadpool.IXMPPMsgOperate;
import selsalin.ixtero.tools.xmpp.threadpool.RXMPPMsgThreadCenter;
import selsalin.ixtero.tools.xmpp.threadpool.RXMPPOperatePacket;

public class RXMPPCenterManager {
    private static Logger log = Logger.getLogger(RXMPPCenterManager.class);
    private static volatile RXMPPCenterManager instance = null;
    private volatile RXMPPMsgThreadCenter<RXMPPOperatePacket> threadCenterMgr;
    /**
     * The lock is protected so that PacketSyncCheck, in the same package, can hold it during its
     * sweep.
     */
    protected Object syncObj = new Object();
    //保存手机的同步请求的对象
    protected Map<String, RXMPPPacket> phonePacketMap = new HashMap<String, RXMPPPacket>();
    private RXMPPPacketFactory packetFact = RXMPPPacketFactory.getInstance();
    private RXMPPGlobalMessageListenerManager globalMsgLisMgr = RXMPPGlobalMessageListenerManager.getInstance();
    /**
     * This lock guards only the lazy pool creation, so building the pool never blocks map access
     * under syncObj.
     */
    private Object threadSyncObj = new Object();

    private RXMPPCenterManager() {
        _init();
    }

    private void _init() {
        // Because the manager is a singleton, this starts one sweeper for the life of the process.
        new PacketSyncCheck(this).start();
    }

    public static RXMPPCenterManager getInstance() {
        if (instance == null) {
            synchronized (RXMPPCenterManager.class) {
                if (instance == null) {
                    instance = new RXMPPCenterManager();
                }
            }
        }

        return instance;
    }

    /**
     * 返回手机的数据包
     */
    public RXMPPPacket addSyncPacket(String _xml) {
        RXMPPPacket pp = null;
        // A null return means either that no packet service is installed or that the parsed packet
        // is empty or has no id.
        if (packetFact.getPacketService() == null) {
            log.error("rxmpp packet service is null");
        } else {
            pp = packetFact.getPacketService().createPacket(_xml);
            // Only non-empty packets with an id are stored, because the id is the map key that a
            // later selectSyncPacket needs.
            if (!pp.isEmpty() && pp.getPacketid() != null) {
                synchronized (syncObj) {
                    phonePacketMap.put(pp.getPacketid(), pp);
                }
            } else {
                pp = null;
            }
        }

        return pp;
    }

    /**
     * 添加手机的数据包
     */
    protected void addSyncPacketObj(RXMPPPacket pp) {
        // This applies the same filter as addSyncPacket but to an already built packet, and it
        // tolerates null.
        if (pp != null && !pp.isEmpty() && pp.getPacketid() != null) {
            synchronized (syncObj) {
                phonePacketMap.put(pp.getPacketid(), pp);
            }
        }
    }

    /**
     * 选取指定的数据包
     */
    public RXMPPPacket selectSyncPacket(String _pid) {
        if (_pid == null) {
            return null;
        } else {
            synchronized (syncObj) {
                // remove makes the lookup one-shot: a second call with the same id returns null
                // unless something stored it again.
                return phonePacketMap.remove(_pid);
            }
        }
    }

    /**
     * 添加手机发送返回的数据包
     */
    public void addSyncPacketReceived(RXMPPPacket _pp) {
        // Unlike the request path, isEmpty is not checked here, and the packet overwrites any
        // request stored under the same id.
        if (_pp != null && _pp.getPacketid() != null) {
            synchronized (syncObj) {
                phonePacketMap.put(_pp.getPacketid(), _pp);
            }
        }
    }

    /**
     * 获取线程池反应的数量
     */
    private static int getThreadCount() {
        return 2;
    }


    public RXMPPMsgThreadCenter<RXMPPOperatePacket> getPacketThreadPool() {
        // Double-checked locking on the volatile threadCenterMgr ensures one pool is created, with
        // getThreadCount's value of 2 as its first argument.
        if (threadCenterMgr == null) {
            synchronized (threadSyncObj) {
                if (threadCenterMgr == null) {
                    threadCenterMgr = new RXMPPMsgThreadCenter<RXMPPOperatePacket>(getThreadCount(), new IXMPPMsgOperate<RXMPPOperatePacket>() {
                        @Override
                        public void messageOperate(RXMPPOperatePacket pac,
                                                   Runnable _thread) {
                            // A packet is skipped if it or its client is null, or if the packet is
                            // empty.
                            if (pac.getPack() != null && pac.getPsc() != null && !pac.getPack().isEmpty()) {
                                // Global listeners are reached only when the client's
                                // phoneMessList is non-null. An empty list still lets them run,
                                // but a null list skips them too.
                                if (pac.getPsc().phoneMessList != null) {
                                    if (pac.getPsc().phoneMessList.size() > 0) {
                                        Iterator<IRXMPPMessageListener> siterator = pac.getPsc().phoneMessList.iterator();
                                        for (; siterator.hasNext(); ) {
                                            IRXMPPMessageListener listener = siterator.next();
                                            listener.messageReceived(pac.getPsc(), pac.getPack());
                                        }
                                    }
                                    //通知全局接口
                                    List<IRXMPPMessageListener> glis = globalMsgLisMgr.getPhoneMessList();
                                    for (IRXMPPMessageListener lis : glis) {
                                        lis.messageReceived(pac.getPsc(), pac.getPack());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
        return threadCenterMgr;
    }
}
