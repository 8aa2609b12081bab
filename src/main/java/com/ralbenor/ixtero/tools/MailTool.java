/*
 * Declares the javax.mail and encoding checked exceptions, so callers must handle them.
 */
package com.ralbenor.ixtero.tools;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;

public class MailTool {
	// 目前不发送任何邮件
	public static void sendMail(String subject, String text) throws MessagingException, UnsupportedEncodingException {
	}
}
