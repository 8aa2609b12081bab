/*
 * A lazily created singleton that sends file work to two factories. Upload and download URLs go
 * through the XMPP offline-file service after the file name is XML-escaped. Transfers and length
 * lookups go through the file utilities service from the file factory. When that utilities service
 * is null, the transfer methods only log an error and the length lookup returns 0.
 */
package selsalin.ixtero.biz.manager;

import selsalin.ixtero.base.extend.file.IFileActionListener;
import selsalin.ixtero.base.extend.file.IxteroFileFactory;
import selsalin.ixtero.biz.pojo.IxteroFile;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;

public class IxteroFileManager
{
	private static Logger log = Logger.getLogger(IxteroFileManager.class);
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile IxteroFileManager instance = null;
	private UCXmppServiceFactory xmppServiceFactory;
	private IxteroFileFactory ucFileFactory;

	private IxteroFileManager()
	{
		this.xmppServiceFactory = UCXmppServiceFactory.getInstance();
		this.ucFileFactory = IxteroFileFactory.getInstance();
		_init();
	}

	private void _init()
	{
		
	}

	/**
	 * The unlocked check skips the lock after the first call. The second check inside the lock
	 * stops two threads that both saw null from each building an instance.
	 */
	public static IxteroFileManager getInstance()
	{
		if (instance == null)
			synchronized (IxteroFileManager.class)
			{
				if (instance == null)
				{
					instance = new IxteroFileManager();
				}
			}
		return instance;
	}
	
	public String getFileHttpUploadUrl(String streamid, String _filename){
		// Escapes XML special characters in the name. "&" must be replaced first, or the "&"
		// inside "&lt;" would become "&amp;lt;". Example: "a&b<c>" becomes "a&amp;b&lt;c&gt;". A
		// null name throws NullPointerException.
		String filename = _filename.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		return xmppServiceFactory.getFileofflineService().getFileHttpUploadUrl(streamid, filename);
	}
	
	public void uploadFile(IxteroFile _file, IFileActionListener _listener, IFileActionListener _processLis){
		// The factory is asked again for the call below. A null service turns the transfer into a
		// logged error and nothing else.
		if(ucFileFactory.getFileUtilsService()!=null){
			ucFileFactory.getFileUtilsService().uploadFile(_file.getUrl(), _file.getStreamid(), _file.getFilename(), _file.getFilepath(), _listener, _processLis);
		}else{
			log.error("file service utils is null");
		}
	}
	
	public void downloadFile(IxteroFile _file, IFileActionListener _listener, IFileActionListener _processLis){
		if(ucFileFactory.getFileUtilsService()!=null){
			ucFileFactory.getFileUtilsService().downloadFile(_file.getUrl(), _file.getStreamid(), _file.getFilename(), _listener, _processLis);
		}else{
			log.error("file service utils is null");
		}
	}
	
	/**
	 * Returns 0 when the utilities service is missing, and logs the path and the length either
	 * way.
	 */
	public long getFileLength(String _path){
		long length = 0;
		if(ucFileFactory.getFileUtilsService()!=null){
			length = ucFileFactory.getFileUtilsService().getFileLength(_path);
		}else{
			log.error("file service utils is null");
		}
		log.info("获取文件大小:"+_path+":"+length);
		return length;
	}
	
	public String getFileHttpDownloadUrl(String streamid, String _filename){
		// Uses the same escaping as getFileHttpUploadUrl, with "&" replaced first.
		String filename = _filename.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		return xmppServiceFactory.getFileofflineService().getFileHttpDownloadUrl(streamid, filename);
	}
	
	public String getSystemOfflineReceiver(){
		return xmppServiceFactory.getFileofflineService().getSystemOfflineReceiver();
	}
	
	/**
	 * Prints the escaped sample name, "fdafd&amp;dfafda&lt;fdafd&gt;".
	 */
	public static void main(String[] args){
		String _filename ="fdafd&dfafda<fdafd>";
		String filename = _filename.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		System.out.println(filename);
	}
}
