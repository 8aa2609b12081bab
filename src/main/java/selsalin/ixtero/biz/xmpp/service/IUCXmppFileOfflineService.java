package selsalin.ixtero.biz.xmpp.service;

/**
 * 
 * 描述:文件下载接口
 */
public interface IUCXmppFileOfflineService {

	/**
	 * 获取系统离线文件空间接收消息的人的用户名
	 * 
	 * @return 离线文件接收者
	 */
	public abstract String getSystemOfflineReceiver();

	/**
	 * 获取上传离线文件时的https地址
	 * 
	 * @param fileName
	 *            文件名称
	 * @param fileSize
	 *            文件大小
	 * @return
	 */
	public abstract String getFileHttpUploadUrl(String fileName, String fileSize);

	/**
	 * 获取离线文件的https下载地址(判断是否为office文件)
	 * 
	 * @param fileUri
	 *            文件的uri
	 * @param fileName
	 *            文件名称
	 * @return
	 */
	public abstract String getFileHttpDownloadUrl(String fileUri, String fileName);

}
