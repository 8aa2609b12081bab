/*
 * Singleton that holds the single IRXMPPPacketService used to turn XML into packets. The service
 * starts unset, so setPacketService must run before createPacket, which otherwise logs an error
 * and returns null. RXMPPCenterManager also reads the service through getPacketService.
 */
package selsalin.ixtero.tools.xmpp.socket;

import selsalin.ixtero.log4j.Logger;

public class RXMPPPacketFactory {
    private static volatile RXMPPPacketFactory instance = null;
    /**
     * This is a plain field that each setPacketService call replaces, and it is shared by every
     * caller of the singleton.
     */
    private IRXMPPPacketService packetService;

    private Logger log = Logger.getLogger(RXMPPPacketFactory.class);

    private RXMPPPacketFactory() {
        _init();
    }

    private void _init() {
    }

    public static RXMPPPacketFactory getInstance() {
        if (instance == null) {
            synchronized (RXMPPPacketFactory.class) {
                if (instance == null) {
                    instance = new RXMPPPacketFactory();
                }
            }
        }

        return instance;
    }


    public IRXMPPPacketService getPacketService() {
        return packetService;
    }

    public void setPacketService(IRXMPPPacketService packetService) {
        this.packetService = packetService;
    }

    /**
     * 创建数据包
     */
    public RXMPPPacket createPacket(String _xml) {
        RXMPPPacket packet = null;
        if (packetService != null) {
            // createPacket delegates directly and returns whatever the installed service produces.
            packet = packetService.createPacket(_xml);
        } else {
            log.error("packet service is null");
        }
        return packet;
    }
}
