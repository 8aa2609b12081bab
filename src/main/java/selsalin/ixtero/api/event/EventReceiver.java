package selsalin.ixtero.api.event;

import java.lang.reflect.Method;

/**
 * 事件接收者：接收对象及其处理该事件的 onEvent 方法
 */
public class EventReceiver {

	private Object receiver;

	private Method method;

	public EventReceiver(Object receiver, Method method) {
		this.receiver = receiver;
		this.method = method;
	}

	public Object getReceiver() {
		return receiver;
	}

	public Method getMethod() {
		return method;
	}

}
