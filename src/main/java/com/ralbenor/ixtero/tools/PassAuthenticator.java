/*
 * Supplies one fixed sender account name and password whenever a javax.mail session asks for
 * authentication.
 */
package com.ralbenor.ixtero.tools;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class PassAuthenticator extends Authenticator {
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        // 发件人邮箱账号
        String name = "sender@mail.example";
        // 发件人邮箱密码
        String pwd = "YOUR_PASSWORD";
        return new PasswordAuthentication(name,pwd);
    }
}
