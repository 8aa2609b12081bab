/*
 * Keeps the one XMPP session of the process and drives its login. login creates or reuses the
 * RXMPPClient under a lock and gives it a new RXMPPSocketClient with the caller's listeners and
 * the default connection listener. It then connects synchronously and sends the login packet,
 * storing values parsed from the reply in the client before announcing online presence and sending
 * a time packet. The saved parameters let reLogin repeat the call, guarded by the shared
 * IxteroConstants.isreconnecting flag, which the default connection listener clears. The send
 * methods turn a missing client, socket or connection (and, for plain and async sends, a missing
 * login) into an IxteroClientException before passing the packet to the socket.
 */
package selsalin.ixtero.tools.xmpp.base;

import java.util.Calendar;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.biz.IxteroBizServiceFactory;
import selsalin.ixtero.base.extend.packet.Timer;
import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.manager.IxteroXmppConfigManager;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPListener;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPPacketAsyncListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

public class RXMPPClientManager {
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built object.
	 */
	private static volatile RXMPPClientManager instance = null;
	private static Logger log = Logger.getLogger(RXMPPClientManager.class);

	private IxteroBizServiceFactory bizServiceFac = IxteroBizServiceFactory.getInstance();
	/**
	 * The single session: null before the first login and after logOut or releaseClient, kept by
	 * resetClient so the next login reuses it.
	 */
	private RXMPPClient uc = null;
	
	/**
	 * Lock held for the whole connect-and-login sequence, so two logins never build sockets for
	 * the same client at once.
	 */
	private Object syncLogin = new Object();
	
	/**
	 * Parameters of the last login call, kept so reLogin can repeat it; null until login runs
	 * once.
	 */
	private Map<String,String> loginParams=null;
	
	/**
	 * Listener that RXMPPConnListener forwards connect, close and stream events to.
	 */
	private IRXMPPListener loginConnlis = null;
	
	private IRXMPPMessageListener loginMessageLis = null;
	
	private RXMPPClientManager() {
		_init();
	}

	private void _init() {

	}

	/**
	 * 单例模式
	 */
	public static RXMPPClientManager getInstance() {
		// First check runs without the lock; the second, under the lock, keeps two racing callers
		// from each creating an instance.
		if (instance == null) {
			synchronized (RXMPPClientManager.class) {
				if (instance == null) {
					instance = new RXMPPClientManager();
				}
			}
		}
		return instance;
	}
	
	public void registerConnListener(IRXMPPListener _connlis) {
		loginConnlis = _connlis;
	}
	
	public IRXMPPListener getConnListener() {
		return loginConnlis;
	}

	/**
	 * Returns a response whose flag tells success and whose code is 0 on success, 251 when already
	 * logged in, the reply's error code, 103 for an unusable reply or a vanished client, the
	 * socket's connection error code, or 252 as the last fallback.
	 */
	public RXMPPResponse login(final Map<String,String> _param,IRXMPPListener _connlis,
			IRXMPPMessageListener _listen) {
		this.loginParams = _param;
		this.loginMessageLis = _listen;
		boolean flag = false;
		boolean alreadyLogined = false;
		int errorcode = 0;
		log.info("login info:" + _param.get("username") + "@" + _param.get("serverip"));
		
		String username=_param.get("username");
		String password=_param.get("password");
		String serverip=_param.get("serverip");
		long timeout=IxteroGlobals.nullToLong(_param.get("timeout"));
		int port=IxteroGlobals.nullToInt(_param.get("port"));
		String version = IxteroGlobals.nullToEmpty(_param.get("version"));

		// Quick check without the lock; it is repeated inside because another thread may finish
		// logging in while this one waits.
		if (uc != null && uc.isIslogined()) {
			log.warn("client is logined:" + uc);
			alreadyLogined = true;
			errorcode = 251;
		} else {
			synchronized (this.syncLogin) {
				if (this.uc != null && this.uc.isIslogined()) {
					// 已经登陆直接返回
					alreadyLogined = true;
					errorcode = 251;
				} else {

					// 连接
					RXMPPSocketClient psc = new RXMPPSocketClient();
					// On reuse, fields not set below (domain, resource, stream id, extra data)
					// carry over from the previous session.
					if (this.uc == null) {
						// deal first login
						uc = new RXMPPClient(username, password, serverip, port, psc);
					} else {
						// deal reconnect
						log.info("可能是重新登录处理");
						uc.setUsername(username);
						uc.setPassword(password);
						uc.setServerip(serverip);
						uc.setPort(port);
						// Setting the new socket also links it back to this client.
						uc.setSocClient(psc);
					}
					// 设定版本
					uc.setVersion(version);
					

					// 增加侦听器
					if (_connlis != null) {
						psc.addConnListener(_connlis);
					}
					// The default listener is always added, after any caller listener, so the
					// reconnect flag and the client reset run on every connection.
					psc.addConnListener(new RXMPPConnListener());
					if (_listen != null) {
						psc.addMessageListener(_listen);
					}
					// 同步方式
					boolean connectFlag = psc.startConnectSync();
					
					// Authentication finished during the connect, so every later step guarded by
					// !flag is skipped.
					if (this.uc != null && this.uc.isStreanAuthed()) {
						// 通过stream验证成功
						log.info("通过stream验证成功");
						
						this.uc.setIslogined(true);
						flag = true;
					} else {
						// The client can become null here because logOut and releaseClient do not
						// take syncLogin.
						if (this.uc == null) {
							log.error("login failed: uc == null logout call");
							errorcode = 103;
							if (psc != null) {
								psc.closeSocket();
							}
							return new RXMPPResponse(flag, errorcode, "");
						}
					}

					Map<String, String> configMap = null;
					
					if (!flag && connectFlag) {
						// 开始获取服务器流程和加密方式
						configMap = IxteroXmppConfigManager.getInstance().getConfigData();
					}
					log.info("****login******");
					if (!flag && connectFlag && configMap != null) {
						String theLoginPassword = psc.getUc().getPassword();
						final RXMPPClient loginUc = psc.getUc();
							
						// 调用外部登陆前密码获取服务
						if (bizServiceFac.getBizService() != null) {
							// An external service may replace the password, for example with an
							// encrypted form chosen by the configured auth type.
							theLoginPassword = bizServiceFac.getBizService().getEncryptLoginPassword(theLoginPassword,
									IxteroXmppConfigManager.getInstance().getAuthType());
						}							
						String loginstr = RXMPPProtocolUtils.getLoginProtocol(IxteroGlobals.getDefPacketId(),
								psc.getUc().getUsername(), theLoginPassword, psc.getUc().getVersion(),
								psc.getUc().getResource());
						
						// 发送同步包
						RXMPPPacket pp = null;
						// Example: timeout 5000 waits 5000 ms; 1500, or a value of 2000 or less,
						// uses the socket's default wait.
						if (timeout > 2000) {
							log.info("采用超时登陆:" + timeout);
							pp = psc.sendSyncPacket(loginstr, timeout);
						} else {
							pp = psc.sendSyncPacket(loginstr);
						}
						log.info("login return result:"+pp);

						// 解析返回包
						if (pp != null&&!pp.isEmpty()) {
							// A non-zero code in the reply is a failed login and becomes the
							// returned code.
							errorcode = pp.getErrorCode();

							if (errorcode != 0) {
								flag = false;
							} else {
								flag = true;

								// Only the text of urlsyncmsg, urlsynchead, streamid and url
								// elements is stored, under the element name as key.
								XMLUtils.anyseXmlByStringUseSax(pp.toXmlString(), new DefaultHandler() {

									// Each flag is true only between the start and end tag of its
									// element.
									private boolean urlsyncmsg = false;
									private boolean urlsynchead = false;
									private boolean streamid = false;
									private boolean url = false;
									private boolean isgetoffmsg = false;
									private StringBuilder text = new StringBuilder();

									@Override
									public void startElement(String uri, String localName, String qName,
											Attributes attributes) throws SAXException {
										// The buffer is reset at each start tag, so text from
										// before a child element is not kept inside the child's
										// value.
										text.setLength(0);
										if ("urlsyncmsg".equalsIgnoreCase(qName)) {
											urlsyncmsg = true;
											return;
										}
										if ("urlsynchead".equalsIgnoreCase(qName)) {
											urlsynchead = true;
											return;
										}
										
										if ("streamid".equalsIgnoreCase(qName)) {
											streamid = true;
											return;
										}
										if ("url".equalsIgnoreCase(qName)) {
											url = true;
											return;
										}
									}

									@Override
									public void endElement(String uri, String localName, String qName)
											throws SAXException {											
										if ("urlsyncmsg".equalsIgnoreCase(qName)) {
											urlsyncmsg = false;
											return;
										}
										if ("urlsynchead".equalsIgnoreCase(qName)) {
											urlsynchead = false;
											return;
										}
										if ("streamid".equalsIgnoreCase(qName)) {												
											streamid = false;
											return;
										}
										if ("url".equalsIgnoreCase(qName)) {
											url = false;
											return;
										}
									}
									@Override
									public void characters(char[] ch, int start, int length) throws SAXException {
										// SAX may deliver one element's text in several chunks;
										// the value is rewritten with the whole buffer each time,
										// so the last write holds the full text.
										text.append(ch, start, length);
										if (urlsyncmsg) {
											String value = text.toString();
											loginUc.putExtData("urlsyncmsg", value);
										}
										if (urlsynchead) {
											String value = text.toString();
											loginUc.putExtData("urlsynchead", value);
										}
										if (streamid) {
											String value = text.toString();
											loginUc.putExtData("streamid", value);
										}
										if (url) {
											String value = text.toString();
											loginUc.putExtData("url", value);
										}

									}
								});
								// Configuration values are merged after the parsed ones and
								// replace any with the same key.
								loginUc.putExtData(IxteroXmppConfigManager.getInstance().getConfigMobileMap());
							}
						} else {
							// A null or empty reply fails with 103 and closes the socket at once.
							log.error("login failed: can't analyse packet");
							errorcode = 103;
							psc.closeSocket();
						}
						if (flag) {
							// 进行online状态设定，所有登陆客户端状态必须为online状态通知状态
							String tojid=pp.getTo();
							// The user id is taken from the reply's "to" JID, so later JIDs use
							// the server's form of the name; an empty id keeps the old username.
							String userid = IxteroGlobals.getIDFromJID(tojid);
							if (!IxteroGlobals.isEmpty(userid)) {
								loginUc.setUsername(userid);
							}

							// Presence goes out before the login flag is set, so sendPacket, which
							// needs that flag, is not used here.
							String preStr = RXMPPProtocolUtils.genSinglePresence(
									psc.getUc().getServerdomain(), IxteroGlobals.getDefPacketId(),
									psc.getUc().getUserJidFull(), "online", "");
							
							psc.send(preStr);
							psc.getUc().setIslogined(true);
							// 发送时间包
							Timer time = Timer.newInstance(Calendar.getInstance());
							// A time packet built from the current calendar follows the presence.
							psc.send(time.toXmlString());
						}
					}
					if (!flag) {
						// login into error
						log.error("连接失败");
						// Only when no code was set yet does the socket's connection error code
						// fill in.
						if (errorcode == 0) {
							errorcode = psc.getConnErrorCode();
						}						
					}
				}

			}
		}
		log.info("login result:" + flag + ":" + errorcode);
		
		if (!flag) {
			// Every failure except an existing login closes the socket through logout. If uc is
			// null here, the code may stay 0.
			if (!alreadyLogined && this.uc != null) {
				this.uc.logout();
				if (errorcode == 0) {
					errorcode = 252;
				}
			}
		} else {
			log.info("---登陆成功---");
			// Global flag set on any successful login, including one completed during the stream
			// stage.
			IxteroConstants.isstartLogined = true;
		} 

		return new RXMPPResponse(flag, errorcode, "");
	}
	
	/**
	 * Returns 200 when login has never been called, and the reconnecting code while a reconnect is
	 * in progress. Otherwise it sets the reconnect flag and repeats the stored login with only the
	 * default listener. Only RXMPPConnListener clears that flag again, on connect or close.
	 */
	public RXMPPResponse reLogin() {
		if (this.loginParams == null) {
			return new RXMPPResponse(false,200,"");
		} else if (IxteroConstants.isreconnecting) {
			return new RXMPPResponse(false,IxteroConstants.IXTERO_CODE_ERROR_SOCKETRECONNECTING,"");
		} else {
			IxteroConstants.isreconnecting = true;
			return login(this.loginParams, null, null);
		}
		
	}

	

	/**
	 * Closes the session and forgets the client, so the next login builds a new RXMPPClient.
	 */
	public boolean logOut() {
		log.info("logut:"+uc);
		if (this.uc != null) {
			this.uc.logout();
			this.uc = null;
		}
		return true;
	}
	
	/**
	 * Closes the session but keeps the client, so its fields are reused by the next login.
	 */
	public boolean resetClient() {
		log.info("logut:"+uc);
		if (this.uc != null) {
			this.uc.logout();
		}
		return true;
	}
	
	/**
	 * Drops the client without closing its socket.
	 */
	public boolean releaseClient() {
		log.info("release:"+uc);
		if (this.uc != null) {
			this.uc = null;
		}
		return true;
	}

	
	/**
	 * With no client or no socket, the success code is reported.
	 */
	public int getlastErrorCode() {
		return this.uc != null&&this.uc.getSocClient()!=null ? this.uc.getSocClient().getConnErrorCode()
				: IxteroConstants.CONN_CODE_SUCCESS;
	}
	protected RXMPPClient getClient() {
		return uc;
	}
	
	public String getLoginUsername() {
		return (this.uc != null && this.uc.isIslogined()) ? this.uc.getUsername() : null;
	}
	
	public String getServerdomain() {
		return (this.uc != null) ? this.uc.getServerdomain() : null;
	}
	
	public String getUserLoginJid() {
		return (this.uc != null) ? this.uc.getUserJid() : null;
	}
	
	public String getUserLoginFullJid() {
		return (this.uc != null) ? this.uc.getUserJidFull() : null;
	}
	
	/**
	 * Any string containing "@" counts as a JID, at any position.
	 */
	public static boolean isJID(String _jid) {
		return (_jid!=null&&_jid.indexOf("@")>=0)?true:false;
	}
	
	public long getFirstSyncTime() {
		// With no client, the current time is returned, so the value is never 0 in that case.
		return (this.uc != null ) ? this.uc.getFirstSyncTime() : System.currentTimeMillis();
	}
	
	public String createUserJid(String _username) {
		if (!isJID(_username)) {
			if (this.uc != null) {
				_username = _username + "@"+this.uc.getServerdomain();
			} else {
				log.warn("create jid failed，uc is not logined!");
			}			
		}
		return _username;
	}
	
	public String createMucJid(String _roomid) {
		if (!isJID(_roomid)) {
			if (this.uc != null) {
				_roomid = _roomid + "@conference"+"."+this.uc.getServerdomain();
			} else {
				log.warn("create jid failed，uc is not logined!");
			}			
		}
		return _roomid;
	}
	
	
	public String createMucUserJid(String _roomid,String _username) {
		if (!isJID(_roomid)) {
			if (this.uc != null) {
				_roomid = _roomid + "@conference"+"."+this.uc.getServerdomain()+"/"+_username;
			} else {
				log.warn("create jid failed，uc is not logined!");
			}			
		}
		return _roomid;
	}
	
	
	public boolean checkConnect() {
		return (this.uc!=null&&this.uc.getSocClient()!=null&&this.uc.getSocClient().isConnected())?true:false;
	}	
	/**
	 * Unlike checkConnect, reports false while a reconnect is in progress even if the socket is
	 * open.
	 */
	public boolean isConnected() {
		return (!IxteroConstants.isreconnecting&&this.uc!=null&&this.uc.getSocClient()!=null&&this.uc.getSocClient().isConnected())?true:false;
	}
	
	public boolean isLogined() {
		boolean flagConn = isConnected();
		return (flagConn&&this.uc!=null)?this.uc.isIslogined():false;
	}	
	
	
	/**
	 * Needs no login flag, unlike sendPacket; a null result from the socket becomes error 202.
	 */
	public RXMPPPacket sendSyncPacket(String packetStr) throws IxteroClientException {
		if (this.uc == null) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_CLIENTNULL, "client为空，可能没登陆或者没连接");
		}
		if (this.uc.getSocClient() == null) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_SOCKETNULL, "socket为空，可能没连接或者出错");
		}
		if (!this.uc.getSocClient().isConnected()) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_SOCKETCLOSED, "socket未连接");
		}
		RXMPPPacket res = this.uc.getSocClient().sendSyncPacket(packetStr);
		if (res == null) {
			throw new IxteroClientException(202, "超时获取返回结果");
		}
		return res;
	}
	
	/**
	 * Same checks as the one-argument form, with the wait passed to the socket.
	 */
	public RXMPPPacket sendSyncPacket(String packetStr,long _timeout) throws IxteroClientException {
		if (this.uc == null) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_CLIENTNULL, "client为空，可能没登陆或者没连接");
		}
		if (this.uc.getSocClient() == null) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_SOCKETNULL, "socket为空，可能没连接或者出错");
		}
		if (!this.uc.getSocClient().isConnected()) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_SOCKETCLOSED, "socket未连接");
		}
		RXMPPPacket res = this.uc.getSocClient().sendSyncPacket(packetStr,_timeout);
		if (res == null) {
			throw new IxteroClientException(202, "超时获取返回结果");
		}
		return res;
	}
	
	/**
	 * Throws 252 when connected but not logged in, after the client, socket and connection checks.
	 */
	public void sendPacket(String packetStr) throws IxteroClientException {
		if (this.uc == null) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_CLIENTNULL, "client为空，可能没登陆或者没连接");
		}
		if (this.uc.getSocClient() == null) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_SOCKETNULL, "socket为空，可能没连接或者出错");
		}
		if (!this.uc.getSocClient().isConnected()) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_SOCKETCLOSED, "socket未连接");
		}
		if (!this.uc.isIslogined()) {
			throw new IxteroClientException(252, "未登录");
		}
		this.uc.getSocClient().send(packetStr);		
	}
	
	public void sendAsyncPacket(String packetStr,IRXMPPPacketAsyncListener _listener) throws IxteroClientException {
		if (this.uc == null) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_CLIENTNULL, "client为空，可能没登陆或者没连接");
		}
		if (this.uc.getSocClient() == null) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_SOCKETNULL, "socket为空，可能没连接或者出错");
		}
		if (!this.uc.getSocClient().isConnected()) {
			throw new IxteroClientException(IxteroConstants.IXTERO_CODE_ERROR_SOCKETCLOSED, "socket未连接");
		}
		if (!this.uc.isIslogined()) {
			throw new IxteroClientException(252, "未登录");
		}
		// The listener receives the reply later; this call does not wait.
		this.uc.getSocClient().sendAyncPacket(packetStr,_listener);		
	}
	
	/**
	 * Returns null both for a missing client and for a missing key.
	 */
	public String getExtData(String _key) {
		return (this.uc==null)?null:this.uc.getExtData(_key);
	}
	
	
}
