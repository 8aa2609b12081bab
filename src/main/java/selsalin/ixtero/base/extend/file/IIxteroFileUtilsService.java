/*
 * Contract for local file paths and asynchronous uploads and downloads. Each transfer reports
 * progress to one listener and completion to the other, both through IxteroActionEvent.
 */
package selsalin.ixtero.base.extend.file;

public abstract interface IIxteroFileUtilsService {
	public abstract String getFilePath(String _filename);

	public abstract String createFile(byte[] _data, String _filename);

	public abstract void uploadFile(String url, String streamid, String filename, String filepath, IFileActionListener _listener,IFileActionListener _processLis);
	
	public abstract void downloadFile(String url, String streamid, String filename, IFileActionListener _listener,IFileActionListener _processLis);

	public abstract long getFileLength(String _path);
}
