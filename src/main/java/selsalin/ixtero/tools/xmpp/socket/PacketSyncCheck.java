/*
 * Background thread that expires stale entries in RXMPPCenterManager's phonePacketMap. Every 10
 * seconds it locks syncObj, copies the key set, collects ids whose packet createtime is at least
 * 15 seconds old, logs them and removes them. The static start flag makes any thread whose run
 * finds it already set return immediately.
 */
package selsalin.ixtero.tools.xmpp.socket;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.log4j.Logger;

class PacketSyncCheck extends Thread {
    private static Logger log = Logger.getLogger(PacketSyncCheck.class);
    private static boolean start = false;
    private RXMPPCenterManager syncMgr;

    public PacketSyncCheck(RXMPPCenterManager _syncMgr) {
        super(PacketSyncCheck.class.getName());
        syncMgr = _syncMgr;
    }

    @Override
    public void run() {
        if (start) {
            return;
        }
        start = true;

        while (true) {
            try {
                // An interrupted sleep is only logged, and the sweep runs anyway.
                Thread.sleep(10000);
            } catch (Exception e) {
                log.error("", e);
            }
            try {
                // This is the same lock RXMPPCenterManager uses for every map access, so inserts
                // and lookups wait while a sweep runs.
                synchronized (syncMgr.syncObj) {
                    List<String> removedKey = new ArrayList<String>();
                    ArrayList<String> theKeyList = new ArrayList<String>();
                    // Keys are copied into a list first so the map is not modified while its key
                    // set is being iterated.
                    theKeyList.addAll(syncMgr.phonePacketMap.keySet());
                    for (String key : theKeyList) {
                        RXMPPPacket pp = syncMgr.phonePacketMap.get(key);
                        if (pp != null) {
                            // For example, a packet 14 000 ms old is kept and one 15 000 ms old is
                            // removed. With a 10 s period, an entry lives roughly 15 to 25
                            // seconds.
                            if (System.currentTimeMillis() - pp.getCreatetime() >= 15 * 1000) {
                                removedKey.add(key);
                            }
                        }
                    }
                    if (removedKey.size() > 0) {
                        log.info("clear timeout Key:" + removedKey);
                    }

                    for (String key : removedKey) {
                        syncMgr.phonePacketMap.remove(key);
                    }

                    theKeyList.clear();
                    removedKey.clear();
                }
            } catch (Exception e) {
                // Any failure inside a sweep is logged, and the endless loop keeps the thread
                // alive.
                log.error("", e);
            }
        }
    }
}
