/*
 * Holds one IRXMPPSocketService for the whole process. getInstance creates the single factory
 * lazily using double-checked locking. The service stays null until setRxmppSocketService is
 * called.
 */
package selsalin.ixtero.base.extend.socket;

public class IxteroSocketFactory {
	
	/**
	 * Volatile so the double-checked locking never lets another thread see a half-built instance.
	 */
	private static volatile IxteroSocketFactory instance = null;

    private IRXMPPSocketService rxmppSocketService = null;

	private IxteroSocketFactory() {
		_init();
    }

	private void _init(){
    }

    public static IxteroSocketFactory getInstance() {
        if(instance == null){
            synchronized(IxteroSocketFactory.class) {
                if(instance == null) {
                    instance = new IxteroSocketFactory();
                }
            }
        }
        return instance;
    }

    public IRXMPPSocketService getRxmppSocketService() {
        return rxmppSocketService;
    }

    public void setRxmppSocketService(IRXMPPSocketService rxmppSocketService) {
        this.rxmppSocketService = rxmppSocketService;
    }
}
