package selsalin.ixtero.base.extend.file;

import selsalin.ixtero.log4j.Logger;

/**
 * Paths are relative to the working directory: getFilePath("a.txt") returns "./clientfile/a.txt".
 * The name is appended unchanged.
 */
public class DefaultIxteroFileUtilsImpl implements IIxteroFileUtilsService {
	public static final String FILEPATH = "./clientfile/";
	private static Logger log = Logger.getLogger(DefaultIxteroFileUtilsImpl.class);
	@Override
	public String getFilePath(String _filename) {
		return FILEPATH+_filename;
	}

	@Override
	public String createFile(byte[] _data, String _filename) {
		return null;
	}

	@Override
	public void uploadFile(String url, String streamid, String filename, String filepath, IFileActionListener _listener,IFileActionListener _processLis) {
		log.info("文件上传:"+url+"|"+streamid+"|"+filename);
		
	}


	@Override
	public void downloadFile(String url, String streamid, String filename, IFileActionListener _listener,IFileActionListener _processLis) {
		log.info("文件下载:"+url+"|"+streamid+"|"+filename);
	}

	@Override
	public long getFileLength(String _path) {
		return 0;
	}
	
	

}
