package selsalin.ixtero.base.extend.socket;

/**
 * Supplies socket implementations; it is held by IxteroSocketFactory.
 */
public interface IRXMPPSocketService {

	/**
     * 获得RXMPPSocket实现
     *
     * @return IRXMPPSocket
     */
    public IRXMPPSocket getSocketImpl();
}
