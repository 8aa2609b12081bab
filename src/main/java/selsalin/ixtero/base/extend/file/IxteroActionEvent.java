/*
 * Carries one payload object to listeners, such as a progress percentage or a path.
 */
package selsalin.ixtero.base.extend.file;

public class IxteroActionEvent {
	private Object event = null;

	public IxteroActionEvent(Object _event) {
		this.event = _event;
	}

	public Object getEvent() {
		return this.event;
	}
}
