/*
 * Wires default implementations into the shared factory singletons once, at startup. A caller gets
 * the single instance through getInstance and then calls init. init builds one default object for
 * each XMPP business service and registers it on UCXmppServiceFactory. It then registers the
 * database, file, image, socket, packet and business services on their own factories. Code that
 * later reads a service from those factories depends on init having run first.
 */
package selsalin.ixtero.biz.init;

import selsalin.ixtero.base.extend.biz.DefaultIxteroBizServiceImpl;
import selsalin.ixtero.base.extend.biz.IxteroBizServiceFactory;
import selsalin.ixtero.base.extend.database.DefaultIxteroDatabaseService;
import selsalin.ixtero.base.extend.database.IxteroDatabaseFactory;
import selsalin.ixtero.base.extend.file.DefaultIxteroFileUtilsImpl;
import selsalin.ixtero.base.extend.file.DefaultIxteroImageUtilsImpl;
import selsalin.ixtero.base.extend.file.IxteroFileFactory;
import selsalin.ixtero.base.extend.packet.DefaultRXMPPPacketService;
import selsalin.ixtero.base.extend.socket.DefaultRXMPPSocketServiceImpl;
import selsalin.ixtero.base.extend.socket.IxteroSocketFactory;
import selsalin.ixtero.biz.xmpp.service.IUCXmppBindGroupService;
import selsalin.ixtero.biz.xmpp.service.IUCXmppConfigService;
import selsalin.ixtero.biz.xmpp.service.IUCXmppDepartService;
import selsalin.ixtero.biz.xmpp.service.IUCXmppFileOfflineService;
import selsalin.ixtero.biz.xmpp.service.IUCXmppGongZhongService;
import selsalin.ixtero.biz.xmpp.service.IUCXmppMessageService;
import selsalin.ixtero.biz.xmpp.service.IUCXmppMucroomService;
import selsalin.ixtero.biz.xmpp.service.IUCXmppPresenceService;
import selsalin.ixtero.biz.xmpp.service.IUCXmppRobotService;
import selsalin.ixtero.biz.xmpp.service.IUCXmppVcardService;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppBindGroupService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppConfigService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppDepartService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppFileOfflineService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppGongZhongService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppMessageService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppMucroomService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppPresenceService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppRobotService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppTimerService;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppVcardService;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacketFactory;

public class JavaInitManager {
	
	/**
	 * Declared volatile so that the unlocked first check in getInstance sees a fully constructed
	 * object published by another thread.
	 */
	private volatile static JavaInitManager instance = null;
	/**
	 * A static flag shared by all callers. It is set only after every registration has run, so if
	 * a constructor or setter throws, the flag stays false and a later init call repeats the whole
	 * set.
	 */
	private static boolean isinit = false;
	private JavaInitManager(){
	}
	
	/**
	 * A second call to init does nothing, so the factories keep the objects registered by the
	 * first successful call.
	 */
	public void init(){
		//避免重复初始化
		if(!isinit){
			System.out.println(">>>>初始化java的接口实例");
			// Each service is created as a new object and handed to the factory. These local
			// variables are not kept after init returns.
			IUCXmppDepartService departService = new DefaultUCXmppDepartService();
			IUCXmppBindGroupService bindGroupService = new DefaultUCXmppBindGroupService();
			IUCXmppPresenceService presenceService = new DefaultUCXmppPresenceService();
			IUCXmppMucroomService  mucroomService = new DefaultUCXmppMucroomService();
			IUCXmppVcardService  vcardService = new DefaultUCXmppVcardService();
			IUCXmppFileOfflineService fileofflineService = new DefaultUCXmppFileOfflineService();
			IUCXmppMessageService messageService = new DefaultUCXmppMessageService();
			IUCXmppConfigService configService = new DefaultUCXmppConfigService();
			IUCXmppGongZhongService gongzhongService = new DefaultUCXmppGongZhongService();
			IUCXmppRobotService robotService = new DefaultUCXmppRobotService();
			// All XMPP services go to this one factory instance, so any component that reads a
			// service from it gets the object set here.
			UCXmppServiceFactory ucxmppFactory = UCXmppServiceFactory.getInstance();
			ucxmppFactory.setBindGroupService(bindGroupService);
			ucxmppFactory.setDepartService(departService);
			ucxmppFactory.setFileofflineService(fileofflineService);
			ucxmppFactory.setMucroomService(mucroomService);
			ucxmppFactory.setPresenceService(presenceService);
			ucxmppFactory.setVcardService(vcardService);
			ucxmppFactory.setMessageService(messageService);
			ucxmppFactory.setConfigService(configService);
			ucxmppFactory.setTimeService(new DefaultUCXmppTimerService());
			ucxmppFactory.setGongzhongService(gongzhongService);//赋值公众服务
			ucxmppFactory.setRobotService(robotService);//赋值robot服务
			
			//设置database实现
			IxteroDatabaseFactory.getInstance().setDatabaseService(new DefaultIxteroDatabaseService());
			IxteroFileFactory.getInstance().setFileUtilsService(new DefaultIxteroFileUtilsImpl());
			IxteroFileFactory.getInstance().setImageUtilsService(new DefaultIxteroImageUtilsImpl());
			IxteroSocketFactory.getInstance().setRxmppSocketService(new DefaultRXMPPSocketServiceImpl());
			RXMPPPacketFactory.getInstance().setPacketService(new DefaultRXMPPPacketService());
			IxteroBizServiceFactory.getInstance().setBizService(new DefaultIxteroBizServiceImpl());
			
			//标识初始化过
			isinit = true;
		}
	}
	/**
	 * 单例模式
	 */
	public static JavaInitManager getInstance() {
		// The first check takes no lock, which keeps calls cheap once the instance exists. Only
		// early callers contend for the class lock.
		if(instance==null){
			synchronized (JavaInitManager.class) {
				// Checked again under the lock because another thread may have created the
				// instance between the first check and entering the block. Without this check, two
				// instances could be created.
				if(instance==null){
					instance = new JavaInitManager();
				}
			}
		}
		// getInstance only creates the object and does not run init, so the caller must still call
		// init before using the factories.
		return instance;
	}
	
	

}
