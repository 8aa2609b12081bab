/*
 * Returns configuration as a map of string keys to string values.
 */
package selsalin.ixtero.biz.xmpp.service;

import java.util.Map;

/**
 * 
 * 描述:获取配置
 */
public interface IUCXmppConfigService {
	public Map<String,String> getConfigMap();
}
