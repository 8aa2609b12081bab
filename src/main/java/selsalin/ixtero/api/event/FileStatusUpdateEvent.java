/*
 * Holds a single Message for a file status update. It is stored as given and can be replaced.
 */
package selsalin.ixtero.api.event;

import selsalin.ixtero.api.model.Message;

public class FileStatusUpdateEvent {
	private Message file;

	public FileStatusUpdateEvent(Message _file) {
		this.file = _file;
	}

	public Message getFile() {
		return file;
	}

	public void setFile(Message file) {
		this.file = file;
	}

}
