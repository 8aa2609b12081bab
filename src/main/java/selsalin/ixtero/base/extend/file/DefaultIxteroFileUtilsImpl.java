/*
 * Default file service that keeps downloads under ./clientfile/, relative to the working
 * directory, and runs transfers off the caller's thread. uploadFile hands the work to HttpReqTask,
 * and downloadFile streams the URL on a new thread. Both report progress as a percentage through
 * _processLis and completion through _listener, each wrapped in an IxteroActionEvent.
 */
package selsalin.ixtero.base.extend.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import selsalin.ixtero.api.callback.ProgressUpdateCallback;
import selsalin.ixtero.api.service.HttpReqTask;
import selsalin.ixtero.log4j.Logger;

public class DefaultIxteroFileUtilsImpl implements IIxteroFileUtilsService {
	public static final String FILEPATH = "./clientfile/";
	private static Logger log = Logger.getLogger(DefaultIxteroFileUtilsImpl.class);
	@Override
	public String getFilePath(String _filename) {
		// Plain concatenation: a.txt gives ./clientfile/a.txt.
		return FILEPATH+_filename;
	}

	@Override
	public String createFile(byte[] _data, String _filename) {
		return null;
	}

	@Override
	public void uploadFile(String url, final String streamid, String filename, String filepath, final IFileActionListener _listener,final IFileActionListener _processLis) {
		log.info("文件上传:"+url+"|"+streamid+"|"+filename);
		// 与Android端相同的HttpReqTask上传；_processLis收到进度百分比，上传成功后_listener收到streamid
		new HttpReqTask(url, streamid, filepath, new ProgressUpdateCallback() {
			public void onProgressStar(String progId) {
			}

			public void onProgressUpdate(String progId, double percent) {
				_processLis.actionPerformed(new IxteroActionEvent(percent));
			}

			public void gotResult(int errCode, String errString) {
				// Only errCode 0 notifies _listener; on any other code neither listener hears of
				// the result.
				if (errCode == 0) {
					_listener.actionPerformed(new IxteroActionEvent(streamid));
				}
			}
		}).start();
	}


	@Override
	public void downloadFile(final String url, String streamid, String filename, final IFileActionListener _listener,final IFileActionListener _processLis) {
		log.info("文件下载:"+url+"|"+streamid+"|"+filename);
		// 下载到getFilePath(filename)；_processLis收到进度百分比，完成后_listener收到文件路径
		final File file = new File(getFilePath(filename));
		// The method returns at once, and both listeners are called on the new thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = null;
					FileOutputStream out = null;
					try {
						in = conn.getInputStream();
						file.getParentFile().mkdirs();
						out = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						// getContentLength is -1 when the server sends no length, and then each
						// chunk reports 100. With 8192 bytes in total, a first 4096-byte chunk
						// reports 50.0. The value is a double, so listeners receive a Double.
						long total = conn.getContentLength(), readed = 0;
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
							readed += count;
							_processLis.actionPerformed(new IxteroActionEvent(total <= 0 ? 100 : readed * 100.0 / total));
						}
						// The streams are closed here so the file is complete before _listener
						// runs. The finally closes them again for the failure path and then
						// disconnects.
						out.close();
						in.close();
					} finally {
						try {
							if (out != null) out.close();
						} finally {
							try {
								if (in != null) in.close();
							} finally {
								conn.disconnect();
							}
						}
					}
					// Reached only when the copy finished without an exception. Errors are logged
					// and _listener is not called.
					_listener.actionPerformed(new IxteroActionEvent(file.getPath()));
				} catch (Exception e) {
					log.error("文件下载失败:" + url, e);
				}
			}
		}).start();
	}

	@Override
	public long getFileLength(String _path) {
		// File.length gives 0 for a missing file.
		return new File(_path).length();
	}
	
	

}
