/*
 * Serializable bean carrying one e-mail's recipients, subject and HTML body, filled through
 * setters.
 */
package com.sd.util.email;

import java.io.Serializable;

/** An e-mail: recipients, subject and HTML text. */
public class EmailMessage implements Serializable {
    /**
     * The setters keep the caller's array itself, so later changes to that array show up here; the
     * same holds for cc and bcc.
     */
    private String[] to;
    private String[] cc;
    private String[] bcc;
    private String subject;
    /**
     * HTML body text.
     */
    private String messageText;

    public EmailMessage() {
    }

    public String[] getTo() {
        return to;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public String[] getCc() {
        return cc;
    }

    public void setCc(String[] cc) {
        this.cc = cc;
    }

    public String[] getBcc() {
        return bcc;
    }

    public void setBcc(String[] bcc) {
        this.bcc = bcc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }
}
