/*
 * Lazily builds a single process-wide set of the six default DAO services and hands them out
 * through getters. After construction, the department and bind group services are given the same
 * user service object that getUserService returns. Every call after the first returns the same
 * instances.
 */
package selsalin.ixtero.biz.dao.service;

import selsalin.ixtero.biz.dao.service.impl.DefaultUCDaoBindGroupService;
import selsalin.ixtero.biz.dao.service.impl.DefaultUCDaoConversationService;
import selsalin.ixtero.biz.dao.service.impl.DefaultUCDaoDepartService;
import selsalin.ixtero.biz.dao.service.impl.DefaultUCDaoMessageService;
import selsalin.ixtero.biz.dao.service.impl.DefaultUCDaoMucRoomService;
import selsalin.ixtero.biz.dao.service.impl.DefaultUCDaoUserService;

public class UCDaoServiceFactory {

	/**
	 * Volatile makes a thread that sees a non-null value at the unlocked check also see the fields
	 * the constructor wrote.
	 */
	private static volatile UCDaoServiceFactory instance = null; 

	private IUCDaoDepartService departService = null;
	
	private IUCDaoUserService userService = null;
	
	private IUCDaoBindGroupService bindGroupService = null;

	private IUCDaoMessageService messageService = null;
	
	private IUCDaoMucRoomService mucroomService = null;
	
	private IUCDaoConversationService conversationService = null;
	
	private UCDaoServiceFactory(){
		_init();
	}
	
	/**
	 * The user service must be built before the casts that follow inject it, and those casts only
	 * work while these fields hold the default classes.
	 */
	private void _init(){
		departService = new DefaultUCDaoDepartService();
		bindGroupService = new DefaultUCDaoBindGroupService();
		userService = new DefaultUCDaoUserService();
		messageService = new DefaultUCDaoMessageService();
		mucroomService = new DefaultUCDaoMucRoomService();
		conversationService = new DefaultUCDaoConversationService();
		((DefaultUCDaoDepartService)departService).setUserService(userService);
		((DefaultUCDaoBindGroupService)bindGroupService).setUserService(userService);
	}
	
	public static UCDaoServiceFactory getInstance(){
		// This unlocked check keeps the lock off every call after the instance exists.
		if (instance == null){  
			synchronized (UCDaoServiceFactory.class) {
		          // When more than two threads run into the first null check same time, to avoid instanced more than one time, it needs to be checked again.
		          if (instance == null) {
		        	  instance = new UCDaoServiceFactory();
		          }
			}
		} 
		return instance;
	}
	
	public IUCDaoDepartService getDepartService() {
		return departService;
	}

	public IUCDaoUserService getUserService() {
		return userService;
	}

	public IUCDaoBindGroupService getBindGroupService() {
		return bindGroupService;
	}

	public IUCDaoMessageService getMessageService() {
		return messageService;
	}

	public IUCDaoMucRoomService getMucroomService() {
		return mucroomService;
	}

	public IUCDaoConversationService getConversationService() {
		return conversationService;
	}
}
