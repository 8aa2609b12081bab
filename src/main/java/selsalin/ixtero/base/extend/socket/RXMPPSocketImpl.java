/*
 * TCP text socket for XMPP. connect opens the socket with a 5-second timeout, wraps the streams as
 * UTF-8, tells the listener and starts a SocketReadThread. That thread loops over readTextString
 * and messageReceived. messageReceived splits the text into stanzas through DefaultProtocolHandler
 * and passes each stanza to the listener. Failures go to the listener as error 2 for connect and
 * 101 for end of stream.
 */
package selsalin.ixtero.base.extend.socket;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketImplListener;
import selsalin.ixtero.utils.IxteroGlobals;

public class RXMPPSocketImpl implements IRXMPPSocket {

	private static Logger log = Logger.getLogger(RXMPPSocketImpl.class);
	
	//服务器IP
	private String serverip;
	//服务端端口
	private int serverport;
	//连接
	private Socket socclient;
	//输出流
	private OutputStream os = null;
	//输入流
	private InputStream is = null;
	//输入字符流
	private Reader reader = null;

    protected SocketReadThread readTh = null;

    /**
     * Holds partly received stanza text across reads for this socket.
     */
    DefaultProtocolHandler protocolHandler = new DefaultProtocolHandler();

    private RXMPPSocketClient client;

    private RXMPPSocketImplListener lis;
	
	/**
	 * 连接网关,连接成功与否通过listener返回.
     *
     * @param _client   RXMPPSocketClient
     * @param _serverip 服务器IP
     * @param _serverport 服务器Port
     * @param _listener RXMPPSocketImplListener
     */
	@Override
	public void connect(RXMPPSocketClient _client,String _serverip, int _serverport,
			RXMPPSocketImplListener _listener) throws Exception {
		
		this.client = _client;
		this.serverip = _serverip;
		this.serverport = _serverport;
		this.lis = _listener;

		try {
			socclient = new Socket();
			socclient.setKeepAlive(true);
			socclient.connect(new InetSocketAddress(serverip, serverport), 5000);
			os = socclient.getOutputStream();
			is = socclient.getInputStream();
			reader = new InputStreamReader(is, "UTF-8");
			log.info("连接成功:" + socclient);
			// The read thread starts only when a listener is given, and only once per instance,
			// because readTh is never cleared. Without a listener no reading takes place.
			if (this.lis != null) {
				this.lis.connectionEstablished(this);
                if (this.readTh == null) {
                    this.readTh = new SocketReadThread(this);
                    this.readTh.start();
                }
            }
		}catch(Exception e) {
			// Connect failures are logged and reported to the listener as error 2 with the
			// exception message, not thrown.
			log.error("", e);
			if(this.lis != null) {
				this.lis.connectionError(2,e.getMessage());
			}
		}
	}

	/**
	 * 发出一条字符串信息
	 * 
	 * */
	@Override
	public Boolean send(String message) {
			try {
				if(log.isDebugEnabled()) {
					log.debug("SEND>>>>:\n" +message);
				}
				// Before a successful connect os is null. The resulting exception is caught and
				// false is returned.
				os.write(message.getBytes("UTF-8"));
				os.flush();
				return true;
			} catch (Exception se) {
				log.error("", se);
				return false;
			}
	}

	@Override
	public void closeSocket(boolean _flag) {
		try{
			if(is!=null) {
				is.close();
			}
			if(os!=null) {
				os.close();
			}
            // With _flag false the streams close but the read thread keeps looping. Each read then
            // finds the socket not connected and returns "".
            if (_flag) {
                if (this.readTh != null) {
                    this.readTh.stopThread();
                }
            }
        }catch(Exception se) {
			log.error("", se);
		}
		try {
			// Closing a socket's stream closes the socket in java.net. Here the reference is only
			// cleared, so isConnected returns false from then on.
			if(null!=socclient) {
				socclient = null;
			}
		}catch(Exception se) {
			log.error("", se);
			socclient = null;
		}
	}

	@Override
	public boolean isConnected() {
		// A null check is needed because Socket.isConnected stays true even after the socket is
		// closed.
		if(null==socclient || !socclient.isConnected() || null == is) {
			return false;
		}else{
			return true;
		}
		
	}

	@Override
	public String readTextString() {
		String result = "";
		try {
			if (socclient == null || !this.isConnected()) {
				log.debug("socket is closed");
			} else {
				// Reads at most 800 * 1024 = 819,200 characters per call. A read timeout gives "".
				// End of stream closes the socket, stops the read thread, reports error 101 and
				// returns null. Other errors sleep 3 s and return null.
				char[] sn=new char[800*1024];
	            // Blocks until characters arrive, the stream ends or an error occurs.
	            int size=reader.read(sn);
				result = "";
                if(size > 0)
                {
                    result += new String(sn, 0, size);
                }
                else if(size < 0)
                {
                    closeSocket(true);
                    result = null;
                    if(this.lis != null) {
                        this.lis.connectionError(101, "");
                    }
                }
			}
		}catch(SocketTimeoutException e) {
			result = "";
		}catch(Exception se) {
            log.error("", se);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result = null;
        }
		
		return result;
	}

    @Override
    public void messageReceived(String message) {
    	
    	// All complete stanzas buffered so far are delivered; only an incomplete tail waits for
    	// the next call.
    	String resCommand = this.protocolHandler.getXmppTrueCommand(message);
		// Delivers every complete buffered stanza. Only an incomplete tail is kept for the next
		// chunk.
		if(resCommand != null && resCommand.length()>0) {
			while(!IxteroGlobals.isEmpty(resCommand)) {
 				if(this.lis != null) {
    		        this.lis.messageReceived(resCommand);
    		    }	
		    	// Passes "" so the handler only drains what is already buffered.
		    	resCommand = this.protocolHandler.getXmppTrueCommand("");
			}
	    }
    }
    
	
}
