package selsalin.ixtero.api.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

/**
 * 文件消息中的文件，同步消息中为 <x><file streamid="" filename="" filesize="" mode=""/></x>
 */
@XStreamAlias("file")
public class FileObj implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 文件传输状态，数值存于消息表的 transtype 列（默认 0 即等待下载）
	 */
	public enum FileStatus {
		waiting(0), downloading(1), complite(2), error(3);

		private int value;

		FileStatus(int _value) {
			value = _value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * 根据value 返回相应的ENUM，未知值为 waiting
		 */
		public static FileStatus valueOf(int value) {
			for (FileStatus e : FileStatus.values()) {
				if (value == e.getValue()) {
					return e;
				}
			}
			return waiting;
		}
	}

	private String msgid;// 消息ID
	@XStreamAlias("streamid")
	@XStreamAsAttribute
	private String filekey;// 文件流ID，上传下载用
	@XStreamAsAttribute
	private String filename;
	private String filepath;// 本地路径
	@XStreamAsAttribute
	private long filesize;
	private FileStatus filestatus = FileStatus.waiting;
	@XStreamAsAttribute
	private String mode;// "1" 为图片，收到即下载

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getFilekey() {
		return filekey;
	}

	public void setFilekey(String filekey) {
		this.filekey = filekey;
	}

	/**
	 * 同 getFilekey
	 */
	public String getFileStreamId() {
		return filekey;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public FileStatus getFilestatus() {
		return filestatus;
	}

	public void setFilestatus(FileStatus filestatus) {
		this.filestatus = filestatus;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
