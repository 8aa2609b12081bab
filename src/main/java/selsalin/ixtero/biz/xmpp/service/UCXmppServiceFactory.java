/*
 * A process-wide registry of eleven service implementations. Each one sits in a static field, is
 * registered through a setter and is read back through a getter on the singleton. The factory
 * creates no implementation itself, because _init is empty. Every getter therefore returns null
 * until setup code has called the matching setter, so registration must happen before any service
 * is used. Because the fields are static, a setter called through any reference changes what every
 * caller gets.
 */
package selsalin.ixtero.biz.xmpp.service;

public class UCXmppServiceFactory {
	private static IUCXmppDepartService departService = null;
	private static IUCXmppBindGroupService bindGroupService = null;
	private static IUCXmppPresenceService presenceService = null;
	private static IUCXmppMucroomService mucroomService = null;
	private static IUCXmppVcardService vcardService = null;
	private static IUCXmppFileOfflineService fileofflineService = null;
	private static IUCXmppMessageService messageService = null;
	private static IUCXmppConfigService configService = null;
	private static IUCXmppTimerService timeService=null;
	private static IUCXmppGongZhongService gongzhongService=null;
	private static IUCXmppRobotService robotService=null;

	/**
	 * Marked volatile so that the double-checked locking in getInstance never hands another thread
	 * a reference to a partly built instance.
	 */
	private static volatile UCXmppServiceFactory instance = null;

	private UCXmppServiceFactory() {
		_init();
	}

	private void _init() {

	}

	/**
	 * The outer null check skips locking once the instance exists. The inner check stops two
	 * threads that both saw null from each building an instance.
	 */
	public static UCXmppServiceFactory getInstance() {
		if (instance == null) {
			synchronized (UCXmppServiceFactory.class) {
				if (instance == null) {
					instance = new UCXmppServiceFactory();
				}
			}
		}
		return instance;
	}

	public IUCXmppDepartService getDepartService() {
		return departService;
	}

	public IUCXmppBindGroupService getBindGroupService() {
		return bindGroupService;
	}

	public IUCXmppPresenceService getPresenceService() {
		return presenceService;
	}

	public IUCXmppMucroomService getMucroomService() {
		return mucroomService;
	}

	public IUCXmppVcardService getVcardService() {
		return vcardService;
	}

	public IUCXmppFileOfflineService getFileofflineService() {
		return fileofflineService;
	}

	public IUCXmppTimerService getTimeService() {
		return timeService;
	}

	/**
	 * Each setter replaces any earlier registration for its service, and passing null makes the
	 * getter return null again.
	 */
	public void setDepartService(IUCXmppDepartService departService) {
		UCXmppServiceFactory.departService = departService;
	}

	public void setBindGroupService(IUCXmppBindGroupService bindGroupService) {
		UCXmppServiceFactory.bindGroupService = bindGroupService;
	}

	public void setPresenceService(IUCXmppPresenceService presenceService) {
		UCXmppServiceFactory.presenceService = presenceService;
	}

	public void setMucroomService(IUCXmppMucroomService mucroomService) {
		UCXmppServiceFactory.mucroomService = mucroomService;
	}

	public void setVcardService(IUCXmppVcardService vcardService) {
		UCXmppServiceFactory.vcardService = vcardService;
	}

	public void setFileofflineService(IUCXmppFileOfflineService fileofflineService) {
		UCXmppServiceFactory.fileofflineService = fileofflineService;
	}

	public IUCXmppMessageService getMessageService() {
		return messageService;
	}

	public void setMessageService(IUCXmppMessageService messageService) {
		UCXmppServiceFactory.messageService = messageService;
	}

	public IUCXmppConfigService getConfigService() {
		return configService;
	}

	public void setConfigService(IUCXmppConfigService configService) {
		UCXmppServiceFactory.configService = configService;
	}

	public void setTimeService(IUCXmppTimerService _timeService) {
		UCXmppServiceFactory.timeService = _timeService;
	}

	public IUCXmppGongZhongService getGongzhongService() {
		return gongzhongService;
	}

	public void setGongzhongService(IUCXmppGongZhongService gongzhongService) {
		UCXmppServiceFactory.gongzhongService = gongzhongService;
	}

	public IUCXmppRobotService getRobotService() {
		return robotService;
	}

	public void setRobotService(IUCXmppRobotService robotService) {
		UCXmppServiceFactory.robotService = robotService;
	}
	
	

}
