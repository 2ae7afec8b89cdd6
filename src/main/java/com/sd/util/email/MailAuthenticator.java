package com.sd.util.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/** Gives the mail account's user name and password to the SMTP server. */
public class MailAuthenticator extends Authenticator {
    private final PasswordAuthentication authentication;

    public MailAuthenticator(String userName, String password) {
        authentication = new PasswordAuthentication(userName, password);
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return authentication;
    }
}
