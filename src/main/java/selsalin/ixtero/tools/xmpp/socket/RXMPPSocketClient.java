/*
 * Manages one client connection to an XMPP-style server over a socket obtained from
 * IxteroSocketFactory. startConnect opens the socket with a callback object. On connect it sends
 * the stream opening. Incoming text is split into whole commands by protocolHandler and routed by
 * _analyseStringResult. startConnectSync blocks on syncStream until the server's stream header or
 * a connection error notifies it, or the timeout passes. Requests and replies are matched by
 * packet id through RXMPPCenterManager. Unmatched replies go to its thread pool. Connection
 * listeners hear about connect, stream open and close.
 */
package selsalin.ixtero.tools.xmpp.socket;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.base.extend.packet.Timer;
import selsalin.ixtero.base.extend.socket.IRXMPPSocket;
import selsalin.ixtero.base.extend.socket.IxteroSocketFactory;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClient;
import selsalin.ixtero.tools.xmpp.base.RXMPPProtocolUtils;
import selsalin.ixtero.tools.xmpp.event.RXMPPEvent;
import selsalin.ixtero.tools.xmpp.event.RXMPPEventManager;
import selsalin.ixtero.tools.xmpp.threadpool.RXMPPOperatePacket;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

public class RXMPPSocketClient
{
	// 日志文件
	private static Logger log = Logger.getLogger(RXMPPSocketClient.class);
	// 通讯事件线程是否在运行
	private volatile boolean isClosedRunning = false;
	// =============================================
	protected List<IRXMPPListener>		phoneConnList		= new ArrayList<IRXMPPListener>();
	protected List<IRXMPPMessageListener>	phoneMessList		= new ArrayList<IRXMPPMessageListener>();

	protected RXMPPClient			uc					= null;
	protected IRXMPPSocket			socketImpl			= null;
	/**
	 * Monitor startConnectSync waits on; notified when the stream header is handled or a
	 * connection error arrives.
	 */
	protected Object				syncStream			= new Object();
	// 标记stream是否打开，stream打开后才能进行数据通讯
	protected boolean				istreamConnected	= false;
	// 被动关闭
	protected boolean				positiveClosed		= false;
	// 连接时的错误码
	protected int					connErrorCode		= IxteroConstants.CONN_CODE_SUCCESS;
	// 连接时的错误消息
	protected String				connErrorMessage	= "";
	protected RXMPPProtocolHandler	protocolHandler		= new RXMPPProtocolHandler();
	// =============================================
	// 包工厂
	private RXMPPPacketFactory		packetFact			= RXMPPPacketFactory.getInstance();

	public RXMPPSocketClient()
	{
		this.istreamConnected = false;
	}

	public void addConnListener(IRXMPPListener _list)
	{
		this.phoneConnList.add(_list);
	}

	public void addMessageListener(IRXMPPMessageListener _list)
	{
		this.phoneMessList.add(_list);
	}

	public RXMPPClient getUc()
	{
		return uc;
	}

	public void setUc(RXMPPClient uc)
	{
		this.uc = uc;
	}

	public boolean startConnect()
	{
		// A socket is created only when none exists; a repeat call just logs and reports the
		// current error code.
		if ( this.socketImpl == null )
		{
			try
			{
				if ( IxteroSocketFactory.getInstance().getRxmppSocketService() == null )
				{
					log.error("socket service is null");
					return false;
				}
				this.socketImpl = IxteroSocketFactory.getInstance().getRxmppSocketService().getSocketImpl();
				// The result below is read from connErrorCode after connect returns, so a
				// connectionError that runs before then makes this method return false.
				this.socketImpl.connect(this, this.uc.getServerip(), this.uc.getPort(), new RXMPPSocketImplListener()
				{
					@Override
					public void connectionEstablished(IRXMPPSocket _socketImpl)
					{
						connErrorCode = IxteroConstants.CONN_CODE_SUCCESS;
						if ( phoneConnList != null && phoneConnList.size() > 0 )
						{
							for ( IRXMPPListener lis : phoneConnList )
							{
								lis.isConnect(RXMPPSocketClient.this);
							}
						}
						if ( uc != null )
						{
							// Zeroing this lets the first time reply after connecting record a
							// fresh first sync time.
							uc.setFirstSyncTime(0L);
						}
						_sendStream();
					}

					@Override
					public void connectionError(int errorCode, String message)
					{
						RXMPPSocketClient.log.error("Connect failed:" + errorCode + ":" + message);
						// Once a conflict stream error has set the code to 409, later errors leave
						// code and message as they are and skip the close notification.
						if ( connErrorCode != 409 )
						{
							connErrorCode = errorCode;
							connErrorMessage = message;
							// Wakes startConnectSync early; it then sees the non-success code and
							// returns false.
							synchronized ( syncStream )
							{
								syncStream.notify();
							}
							if ( phoneConnList != null && phoneConnList.size() > 0 )
							{
								for ( IRXMPPListener lis : phoneConnList )
								{
									lis.isClosed(RXMPPSocketClient.this);
								}
							}
						}
					}

					@Override
					public void messageReceived(String _message)
					{
						if ( _message != null )
						{
							analyseStringPacket(_message);
						}
					}
				});
			} catch (Exception e)
			{
				this.connErrorCode = IxteroConstants.CONN_CODE_ERROR_EXCEPTION;
				this.connErrorMessage = e.getMessage();
				// Cleared so a later call builds a new socket instead of taking the
				// already-connected branch.
				this.socketImpl = null;
				log.error("", e);
				return false;
			}
		} else
		{
			log.error("socket已连接:" + this.socketImpl);
		}
		if ( IxteroConstants.CONN_CODE_SUCCESS == this.connErrorCode )
		{
			return true;
		} // if
		return false;
	}

	public boolean startConnectSync()
	{
		// Reset first so a stream flag left from an earlier session cannot count as success.
		this.istreamConnected = false;
		if ( this.getUc() != null )
		{
			this.getUc().setIsStreamAuthed(false);
		}
		// The lock is held from before startConnect until wait releases it, so a notify from
		// another thread cannot be issued before the wait starts.
		synchronized ( this.syncStream )
		{
			boolean flag = this.startConnect();
			if ( !flag )
			{
				log.error("连接失败");
				return false;
			}
			long start = System.currentTimeMillis();
			try
			{
				this.syncStream.wait(IxteroConstants.ucconnstream_sleep);
			} catch (InterruptedException e)
			{
				log.error("", e);
				Thread.currentThread().interrupt();
				if ( IxteroConstants.CONN_CODE_SUCCESS == this.connErrorCode && !this.istreamConnected )
				{
					this.connErrorCode = IxteroConstants.CONN_CODE_ERROR_STREAMTIMEOUT;
					this.connErrorMessage = "stream create failed";
				}
			}
			long end = System.currentTimeMillis();
			// A wait longer than the limit counts as failure even if the stream did open; for
			// example a limit of 5000 and an elapsed 5001 gives STREAMTIMEOUT.
			if ( (end - start) > IxteroConstants.ucconnstream_sleep )
			{
				this.connErrorCode = IxteroConstants.CONN_CODE_ERROR_STREAMTIMEOUT;
				this.connErrorMessage = "stream create failed";
			} // if
			if ( IxteroConstants.CONN_CODE_SUCCESS != this.connErrorCode )
			{
				return false;
			}
		}
		this.istreamConnected = true;
		return true;
	}

	// 发送建立连接的命令
	private void _sendStream()
	{
		log.info("Socket connected, send Stream message");
		String message = RXMPPProtocolUtils.getStreamProtocol(this.uc.getServerip(), IxteroConstants.LOGIN_RESOURCE,
				this.uc != null ? this.uc.getStreamid() : null);
		send(message);
	}

	public Boolean send(String message)
	{
		// Needs socketImpl, so it can only be used after startConnect has created it.
		return this.socketImpl.send(message);
	}

	public RXMPPPacket sendSyncPacket(String _message)
	{
		return sendSyncPacket(_message, IxteroConstants.timeout_senddefault);
	}

	public RXMPPPacket sendSyncPacket(String _message, long _timeouttime)
	{
		// Registers the request so a reply with the same packet id can be matched; null here gives
		// a PACK_CODE_OTHER error packet.
		RXMPPPacket pp = RXMPPCenterManager.getInstance().addSyncPacket(_message);
		RXMPPPacket packet;
		if ( pp != null )
		{
			// Sending and waiting under the packet's lock means _msgEvent, which also locks it
			// before notify, cannot wake it before the wait begins.
			synchronized ( pp )
			{
				send(_message);
				long starttime = System.currentTimeMillis();
				try
				{
					pp.wait(_timeouttime);
				} catch (InterruptedException e)
				{
					log.error("", e);
				}
				long endtime = System.currentTimeMillis();
				// Timeout is judged by elapsed time. With a limit of 3000, an elapsed 3000 yields
				// a PACK_CODE_TIMEOUT packet, and the event carries 3000 as its value.
				if ( endtime - starttime >= _timeouttime )
				{ // 时间为到，已经超时
					RXMPPEvent event = new RXMPPEvent(IxteroConstants.EVENT_ERROR, "send_sync_timeout", "" + (endtime - starttime));
					event.desc = pp.getPacketname() + "-" + pp.getXmlns();
					RXMPPEventManager.getInstance().sendEvent(event);
					packet = this._getErrorPacket(IxteroConstants.PACK_CODE_TIMEOUT);
				} else
				{
					// 已经为发现超时，发送事件.
					RXMPPEvent event = new RXMPPEvent(IxteroConstants.EVENT_INFO, "send_sync_succ", pp.getXmlns());
					event.desc = pp.getPacketname() + "-" + pp.getXmlns();
					RXMPPEventManager.getInstance().sendEvent(event);
					// The reply was stored by _msgEvent through addSyncPacketReceived; if none is
					// found the caller gets PACK_CODE_NORES.
					packet = RXMPPCenterManager.getInstance().selectSyncPacket(pp.getPacketid());
					if ( packet == null )
					{
						packet = this._getErrorPacket(IxteroConstants.PACK_CODE_NORES);
					}
				}
			}
		} else
		{
			packet = this._getErrorPacket(IxteroConstants.PACK_CODE_OTHER);
		}
		return packet;
	}

	private RXMPPPacket _getErrorPacket(int _code)
	{
		// Callers always receive a packet, never null; the error code tells them why it carries no
		// reply.
		RXMPPPacket packet = this.packetFact.getPacketService().createPacket("<iq id=\"00000000\"></iq>");
		packet.setErrorCode(_code);
		return packet;
	}

	public void sendAyncPacket(String _message, IRXMPPPacketAsyncListener _listener)
	{
		RXMPPPacket pp = RXMPPCenterManager.getInstance().addSyncPacket(_message);
		if ( pp != null )
		{
			// Having a listener makes _msgEvent hand the reply to it instead of notifying. A null
			// listener becomes a no-op, so the reply is still matched instead of going to the
			// thread pool.
			pp.setAsyncListener(_listener == null ? new IRXMPPPacketAsyncListener()
			{
				@Override
				public void receivedResponse(RXMPPPacket _req, RXMPPPacket _res)
				{
					// do nothing
				}
			} : _listener);
			send(_message);
		}
	}

	public void closeSocket()
	{
		// Passes false, so positiveClosed ends up false, and also marks the client as logged out.
		this.closeSocket(false);
		if ( this.uc != null )
		{
			this.uc.setIslogined(false);
		}
	}

	public void closeSocket(boolean _flag)
	{
		log.info("close connect:" + _flag + ":" + this.positiveClosed);
		// Recorded before the socket closes so isPositiveClosed reflects this close.
		this.positiveClosed = _flag;
		if ( this.socketImpl != null )
		{
			this.socketImpl.closeSocket(_flag);
		}
	}

	public boolean isConnected()
	{
		return (this.socketImpl != null ? this.socketImpl.isConnected() : false);
	}

	public boolean isPositiveClosed()
	{
		return this.positiveClosed;
	}

	public int getConnErrorCode()
	{
		return this.connErrorCode;
	}

	public String getConnErrorMessage()
	{
		return this.connErrorMessage;
	}

	public void setConnErrorCode(int connErrorCode)
	{
		this.connErrorCode = connErrorCode;
	}

	public void setConnErrorMessage(String connErrorMessage)
	{
		this.connErrorMessage = connErrorMessage;
	}

	public boolean isStreamConnected()
	{
		return this.istreamConnected;
	}

	public void analyseStringPacket(String thestr)
	{
		// The handler may buffer partial input. After feeding the new chunk, empty input drains the
		// remaining complete commands, stopping at the first empty result.
		this._analyseStringResult(this.protocolHandler.getXmppTrueCommand(thestr));
		for ( ;; )
		{
			String xmppTrueCommand = this.protocolHandler.getXmppTrueCommand("");
			if ( IxteroGlobals.isEmpty(xmppTrueCommand) ) break;
			this._analyseStringResult(xmppTrueCommand);
		} // for
	} // analyseStringPacket

	private void _analyseStringResult(String thestr)
	{
		if ( IxteroGlobals.isEmpty(thestr) )
		{
			return;
		}
		// XML declaration chunks are dropped without further handling.
		if ( thestr.startsWith("<?xml") )
		{
			log.info("协议被过滤:" + thestr);
			return;
		}
		boolean initStream;
		if ( thestr.indexOf("<stream:stream") >= 0 )
		{
			initStream = true;
		} else
		{
			initStream = false;
		}
		// A chunk containing a stream opening, or any chunk before the stream is up, is treated as
		// the stream header below.
		if ( this.isStreamConnected() && !initStream )
		{
			if ( thestr != null && thestr.indexOf("</stream:error>") >= 0 )
			{
				log.info("Stream disconnected:" + thestr);
				if ( thestr.indexOf("<conflict") >= 0 )
				{
					log.error("被其他客户端挤兑下来");
					// Setting 409 before the close event makes connectionError ignore later errors
					// for this connection.
					this.connErrorCode = 409;
				}
				// 应该进行事件发送,告诉外面连接被关闭了
				this._eventClosed();
			} else if ( thestr != null && thestr.indexOf("</stream:stream>") >= 0 )
			{
				log.error("stream结束:" + thestr);
			} else if ( thestr != null && thestr.indexOf("jabber:iq:time") >= 0 )
			{
				// A time reply updates the time service. The first one after connecting also sets
				// the first sync time, and it is still dispatched as a normal message.
				Timer time = new Timer(thestr);
				UCXmppServiceFactory.getInstance().getTimeService().updateTime(time.getUtc());
				if ( this.uc != null && this.uc.getFirstSyncTime() == 0L )
				{
					this.uc.setFirstSyncTime(UCXmppServiceFactory.getInstance().getTimeService().getCurrentTime());
				}
				this._msgEvent(thestr);
			} else
			{
				// 消息处理
				this._msgEvent(thestr);
			}
		} else
		{
			// stream connected前期处理通讯.
			log.info("Stream connect successful:" + thestr);
			this.istreamConnected = true;
			String domain = IxteroGlobals.getAttributeValue(thestr, "from");
			String streamid = IxteroGlobals.getAttributeValue(thestr, "id");
			log.info("Domain:" + domain);
			log.info("streamid:" + streamid);
			// 如果streamid相同，则不发送
			if ( streamid != null && streamid.equalsIgnoreCase(this.getUc().getStreamid()) )
			{
				log.info("streamid相同，不需要进行登录验证，直接连接即可");
				this.getUc().setIsStreamAuthed(true);
			} else
			{
				log.info("正常的stream连接处理");
				this.getUc().setServerdomain(domain);
				this.getUc().setStreamid(streamid);
			}
			if ( this.phoneConnList != null && this.phoneConnList.size() > 0 )
			{
				for ( IRXMPPListener lis : this.phoneConnList )
				{
					lis.isStreamOpened(this);
				}
			}
			// stream connected
			synchronized ( this.syncStream )
			{
				// Wakes startConnectSync, which then returns true if the timeout and error code
				// allow.
				this.syncStream.notify();
			}
		}
	}

	private void _msgEvent(String thestr)
	{
		if ( log.isDebugEnabled() )
		{
			log.debug("RECEIVE<<<<:\n" + thestr);
		}
		if ( thestr != null )
		{
			RXMPPPacket pp;
			if ( this.packetFact.getPacketService() == null )
			{
				log.error("rxmpp packet service is null");
			}
			pp = this.packetFact.getPacketService().createPacket(thestr);
			// Packets the factory reports as empty are dropped.
			if ( pp.isEmpty() ) return;
			// 查询是否在当前同步等待的包，如果是，则唤醒
			RXMPPPacket originPP = null;
			if ( pp.getPacketid() != null )
			{
				RXMPPPacket theSelectPP = RXMPPCenterManager.getInstance().selectSyncPacket(pp.getPacketid());
				if ( theSelectPP != null )
				{
					// When the waiting request checks namespaces and they differ, it is added back
					// to keep waiting. The reply then goes to the thread pool as an ordinary
					// message.
					if ( theSelectPP.isCompareXmlns() && theSelectPP.getXmlns() != null && !theSelectPP.getXmlns().equalsIgnoreCase(pp.getXmlns()) )
					{
						originPP = null;
						log.warn("xmlns不相同，添加进去重新等待:" + theSelectPP);
						RXMPPCenterManager.getInstance().addSyncPacketObj(theSelectPP);
					} else
					{
						originPP = theSelectPP;
					}
				}
			}
			if ( originPP != null )
			{
				// 唤醒之前线程，得到结果.如果有异步回调，进行异步回调处理
				if ( originPP.getAsyncListener() != null )
				{
					originPP.getAsyncListener().receivedResponse(originPP, pp);
				} else
				{
					// The reply is stored before notify and under the request's lock, so
					// sendSyncPacket finds it once it wakes.
					synchronized ( originPP )
					{
						RXMPPCenterManager.getInstance().addSyncPacketReceived(pp);
						originPP.notify();
					}
				}
			} else
			{
				// 添加到队列处理
				RXMPPCenterManager.getInstance().getPacketThreadPool().addMessage(new RXMPPOperatePacket(pp, this));
			}
		}
	}

	protected void _eventClosed()
	{
		if ( !this.isClosedRunning )
		{
			this.isClosedRunning = true;
			// Listeners run on a separate thread so the receive path returns at once.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if ( RXMPPSocketClient.this.phoneConnList != null && RXMPPSocketClient.this.phoneConnList.size() > 0 )
						{
							for ( IRXMPPListener lis : RXMPPSocketClient.this.phoneConnList )
							{
								lis.isClosed(RXMPPSocketClient.this);
							}
						}
					} catch (Exception e)
					{
						log.error("", e);
					}
					// Cleared even if a listener throws, since the exception is caught above.
					RXMPPSocketClient.this.isClosedRunning = false;
				} // run
			}).start();
		} else
		{
			log.error("Closed Thread is running");
		}
	} // method
}
