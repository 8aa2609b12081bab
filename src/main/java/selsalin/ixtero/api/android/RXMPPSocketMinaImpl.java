/*
 * Connects to a server over a MINA NIO socket, sends text as UTF-8 bytes, and rebuilds incoming
 * bytes into complete commands for a listener. connect stores the target and listener, builds the
 * connector once through openConntion, then runs the blocking connect on a single-thread executor
 * and waits for its result. The nested handler reports open, close, exception and heartbeat
 * timeout to the listener and feeds each received buffer into messageReceived(byte[],int).
 * Received bytes pile up in lastRechar; each command passed on trims its UTF-8 length from the
 * front, so a partial tail joins the next read. closeSocket disposes the connector and shuts the
 * executor down, and the next openConntion replaces whichever of them was shut down or disposed.
 */
package selsalin.ixtero.api.android;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import selsalin.ixtero.api.utils.IxteRoApiLog;
import selsalin.ixtero.base.extend.socket.DefaultProtocolHandler;
import selsalin.ixtero.base.extend.socket.IRXMPPSocket;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketImplListener;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

public class RXMPPSocketMinaImpl implements IRXMPPSocket
{
	private static Logger log = Logger.getLogger(RXMPPSocketMinaImpl.class);
	private RXMPPSocketClient client;
	private String serverip;
	private int serverport;
	public RXMPPSocketImplListener lis;
	private ConnectFuture connectFuture;
	private NioSocketConnector connector;
	private IoSession session;
	private ClientSessionHandler sessionHandler;
	/**
	 * Runs each connect attempt off the calling thread; closeSocket shuts it down and openConntion
	 * makes a new one, since a shut-down executor rejects new tasks.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	

	public void openConntion()
	{
		if(executorService.isShutdown())
		{
			executorService = Executors.newSingleThreadExecutor();
		}
		// The connector, handler and keep-alive filter are created once and reused by later
		// connect calls until the connector is disposed.
		if(connector == null || connector.isDisposed())
		{
			sessionHandler = new ClientSessionHandler(this);
			connector = new NioSocketConnector();
			// A connect attempt gives up after 60000 ms, which also bounds the wait in
			// awaitUninterruptibly below.
			connector.setConnectTimeoutMillis(60000);
			connector.setHandler(sessionHandler);
			// 添加过滤器
			connector.getFilterChain().addLast("keepalive",
					new KeepAliveFilter(new ClientKeepAliveMessageFactoryImp(), IdleStatus.READER_IDLE,
							new KeepAliveRequestTimeoutHandler()
							{
								// The keep-alive filter sends a request after 30 seconds without
								// reads and calls this when no reply comes within 5 seconds; only
								// the listener is told, the session is not closed here.
								@Override
								public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception 
								{
									if(lis != null)
									{
										lis.connectionError(IxteroConstants.CONN_CODE_HEARTBEAT_TIMEOUT, "");
									}
								}
						    }, 30,5));		//正常心跳发送，超过5秒未收到心跳回应，便导致KeepAliveRequestTimeoutHandler		
		}
	}
	
	@Override
	public void connect(RXMPPSocketClient _client, String _serverip,int _serverport,RXMPPSocketImplListener _listener) throws Exception 
	{
		client = _client;
		serverip = _serverip;
		serverport = _serverport;
		lis = _listener;
		
		// These static fields carry host and port to the connect task, so they are shared by every
		// instance of this class.
		AndroidSocketConfig.HOSTNAME = _serverip;
		AndroidSocketConfig.PORT = _serverport;
		
		openConntion();
		
		// A new attempt is made when any of connector, future or session is missing or not
		// connected; only a fully live link skips it.
		if(connector == null || !connector.isActive() || connectFuture == null
				|| !connectFuture.isConnected() || session == null || !session.isConnected())
		{
			// The caller still blocks in futureTask.get() until this task ends, so connect returns
			// only after the attempt succeeds or fails.
			FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() 
			{
				@Override
				public Boolean call()
				{
					try 
					{
						 connectFuture = connector.connect(new InetSocketAddress(AndroidSocketConfig.HOSTNAME, AndroidSocketConfig.PORT));
                         connectFuture.awaitUninterruptibly();
                         // getSession throws when the attempt failed, which lands in the catch and
                         // yields false.
                         session = connectFuture.getSession();
                         System.out.println("manager connect" + android.os.Process.myPid() + "-" + android.os.Process.myTid());
					}
					catch (Exception e) 
					{
						return false;
					}
					return true;
				}
			});
			executorService.submit(futureTask);
			try 
			{
				// A false result and an exception thrown by get() both report code 2 to the
				// listener.
				boolean res = futureTask.get();
				if(!res)
				{
					if(lis != null)
					{
						lis.connectionError(2, "");
					}
				}
			}
			catch (Exception e) 
			{
				if(lis != null)
				{
					lis.connectionError(2, "");
				}
			}
		}
	}

	@Override
	public Boolean send(String message)
	{
		Boolean b;
		IxteRoApiLog.e("RXMPPSocketMinaImpl", "send1");
		if (session != null && session.isConnected())
        {
            IxteRoApiLog.e("RXMPPSocketMinaImpl", "send2");

            // Encoded as UTF-8, matching the UTF-8 decoding on receive.
            byte[] bys = message.getBytes(Charset.forName("UTF-8"));
            // The buffer is sized to the exact byte count, and flip sets position 0 and limit to
            // that count so write sends all of it; for example "é" gives 2 bytes and a limit of 2.
            IoBuffer buf = IoBuffer.allocate(bys.length);
            buf.put(bys);
            buf.flip();
            WriteFuture writeFuture = session.write(buf);
            // True only means the write was queued and a future came back; the send can still fail
            // later.
            if(writeFuture == null)
            {
            	b = false;
            }
            else
            {
            	b = true;
            }
        }
        else
        {
			b = false;
        }
		return b;
	}

	@Override
	public void closeSocket(boolean _flag)
	{
		if(session != null && session.isConnected())
		{
			// close(false) lets writes already queued go out before the session closes.
			session.close(false);
		}
		if(connectFuture != null && connectFuture.isConnected())
		{
			connectFuture.cancel();
		}
		if(connector != null && !connector.isDisposed())
		{
			connector.dispose();
		}
		executorService.shutdown();
	}

	@Override
	public boolean isConnected() {
		return session != null && session.isConnected();
	}

	@Override
	public String readTextString() 
	{
		// Always null; incoming text reaches the listener through messageReceived instead.
		return null;
	}

	/**
	 * Holds parse state between getXmppTrueCommand calls; messageReceived(byte[],int) clears it
	 * before each new parse.
	 */
	DefaultProtocolHandler protocolHandler = new DefaultProtocolHandler();

	/**
	 * Passes on the first complete command, then asks for the next one with an empty string,
	 * until no complete command is left.
	 */
	@Override
	public void messageReceived(String str)
	{
		// After each command is passed on, processLastRecv removes its bytes from the pending
		// buffer so they are not parsed again.
		String resCommand = protocolHandler.getXmppTrueCommand(str);
		if(resCommand != null && resCommand.length() > 0)
		{

			//处理剩余部分数据
			processLastRecv(resCommand);

			while(!IxteroGlobals.isEmpty(resCommand))
			{
				if (lis != null)
				{
					lis.messageReceived(resCommand);
				}
				resCommand = protocolHandler.getXmppTrueCommand("");

				//处理剩余部分数据
				processLastRecv(resCommand);
			}
		}
	}

	/**
	 * lastRecv is the count of valid bytes in lastRechar, the received bytes not yet used up by a
	 * command; 0 with null means nothing is pending.
	 */
	private int lastRecv = 0;
	private byte[] lastRechar = null;

	/**
	 * Drops the command's UTF-8 byte length from the front of the pending buffer. Example: 10
	 * pending bytes and a 4-byte command copy bytes 4 to 9 into a new 6-byte array and set
	 * lastRecv to 6; a command as long as the buffer or longer clears it.
	 */
	private void processLastRecv(String resCommand)
	{
		if (resCommand != null && resCommand.length() > 0)
		{
			try
			{
				int byteLen = resCommand.getBytes("UTF-8").length;

				//处理剩余部分数据
				if(lastRecv <= byteLen)
				{
					lastRecv = 0;
					lastRechar = null;
				}
				else
				{
					byte[] buffer = new byte[lastRecv - byteLen];
					System.arraycopy(lastRechar, byteLen, buffer, 0, lastRecv - byteLen);
					lastRechar = buffer;
					lastRecv = lastRecv - byteLen;
				}
			}catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

    /**
     * Appends the new bytes to any leftover and parses the whole pending buffer again from its
     * start. Example: 3 leftover bytes plus 7 new ones give a 10-byte buffer with lastRecv 10.
     */
    public void messageReceived(byte[] recvbuff,int length)
    {
        try
        {
            byte[] buffer;
            if (lastRecv != 0 && lastRechar != null)
            {
                buffer = new byte[lastRecv + length];
                System.arraycopy(lastRechar, 0, buffer, 0, lastRecv);
            }
            else
            {
                // Resets both fields so a half-set state such as a count without an array cannot
                // leak into the copy below.
                lastRecv = 0;
                lastRechar = null;
                buffer = new byte[lastRecv + length];
            }

            System.arraycopy(recvbuff, 0, buffer, lastRecv, length);
            lastRechar = buffer;
            lastRecv += length;

            // The whole pending text is decoded and handed over again, so the protocol handler's
            // own buffer is cleared first.
            protocolHandler.clearBuffer();
            String strBuf = new String(lastRechar,0,lastRecv,"UTF-8");

            messageReceived(strBuf);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	
	/**
	 * Forwards MINA session events to the outer object's listener; each listener call is skipped
	 * while no listener is set.
	 */
	public class ClientSessionHandler extends IoHandlerAdapter 
	{
		RXMPPSocketMinaImpl  pushEventListener;
		
		public ClientSessionHandler(RXMPPSocketMinaImpl  pushEventListener) {
			this.pushEventListener = pushEventListener;
		}
		
		@Override
		public void sessionCreated(IoSession session) throws Exception 
		{
			IxteRoApiLog.e("RXMPPSocketMinaImpl", "sessionCreated");
			super.sessionCreated(session);
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception 
		{
        	IxteRoApiLog.e("RXMPPSocketMinaImpl", "sessionOpened");
            super.sessionOpened(session);
            if(pushEventListener != null && pushEventListener.lis != null)
            {
            	// The listener sends at once, before connect() has taken the session from the future
            	pushEventListener.session = session;
            	pushEventListener.lis.connectionEstablished(pushEventListener);
            }
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception 
		{
        	IxteRoApiLog.e("RXMPPSocketMinaImpl", "sessionClosed");
            super.sessionClosed(session);            
    		if(pushEventListener != null && pushEventListener.lis != null)
    		{
    			// A closed session is reported as code 101.
    			pushEventListener.lis.connectionError(101, "");
    		}
        }

        @Override
        public void sessionIdle( IoSession session, IdleStatus status ) throws Exception 
		{            
            // Idle events only reach the superclass; reader idle is handled by the keep-alive
            // filter.
            super.sessionIdle(session, status);
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception 
		{
        	IxteRoApiLog.e("RXMPPSocketMinaImpl", "exceptionCaught");
        	super.exceptionCaught(session, cause);
    		if(pushEventListener != null && pushEventListener.lis != null)
    		{
    			pushEventListener.lis.connectionError(IxteroConstants.CONN_CODE_ERROR_EXCEPTION, "");
    		}
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception 
		{
        	IxteRoApiLog.e("RXMPPSocketMinaImpl", "messageReceived");
        	super.messageReceived(session, message);
        	if(pushEventListener != null && pushEventListener.lis != null)
        	{
        		// Messages that are not an IoBuffer are ignored.
        		if(message instanceof IoBuffer)
        		{
        			IoBuffer buf = (IoBuffer) message;
        			// Passes the backing array with the limit as length, so bytes from index 0 up
        			// to the limit count as received data.
        			pushEventListener.messageReceived(buf.array(),buf.limit());
        		}
        	}
        }
 
	}


}
