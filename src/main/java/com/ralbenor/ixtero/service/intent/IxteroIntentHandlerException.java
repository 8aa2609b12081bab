/*
 * Checked exception raised when no handler fits a request or a handler cannot serve it; the binder
 * logs it and falls back to normal dispatch.
 */
package com.ralbenor.ixtero.service.intent;

/**
 * 请求处理异常
 */
public class IxteroIntentHandlerException extends Exception {
	private static final long serialVersionUID = 1L;

	public IxteroIntentHandlerException(String message) {
		super(message);
	}
}
