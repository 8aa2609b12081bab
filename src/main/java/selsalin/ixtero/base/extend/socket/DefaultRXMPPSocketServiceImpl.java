/*
 * Creates a new RXMPPSocketImpl on every getSocketImpl call.
 */
package selsalin.ixtero.base.extend.socket;

public class DefaultRXMPPSocketServiceImpl implements IRXMPPSocketService {
    @Override
    public IRXMPPSocket getSocketImpl() {
    	return new RXMPPSocketImpl();
    }
}
