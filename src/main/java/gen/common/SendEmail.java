/*
 * Builds and sends an HTML email with optional file attachments through JavaMail, and creates the
 * mail sessions it needs. sendMail turns the to, cc and bcc lists into addresses, builds a
 * multipart body from the HTML text plus one part per attachment, and sends it with a session from
 * getExternalEmailSession, whose SMTP options come from Settings. Both session builders write
 * their SMTP options into the JVM-wide system properties. Each then creates a new Session with a
 * MailAuthenticator for the GenLib email account.
 */
package gen.common;

import java.io.UnsupportedEncodingException;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendEmail {

// to = to list
// bcc = blind list
// attachmentFileList = [][0] - file name
//                      [][1] - file path

    public static void sendMail(String[] to, String[] cc, String[] bcc,
                                String subject, String messageText, String[][] attachmentFileList) throws MessagingException,
                                                                                                          UnsupportedEncodingException {


        String[] toValues;
        String[] ccValues;
        String[] bccValues;
        // Nothing is built when all three lists are null or empty; for example to = {"a@x"}, cc =
        // null, bcc = {} still goes ahead because to has an entry.
        if ((to == null || to.length == 0) && (cc == null || cc.length == 0) &&
            (bcc == null || bcc.length == 0))
            return;

        InternetAddress[] toAddress = null;
        InternetAddress[] ccAddress = null;
        InternetAddress[] bccAddress = null;

        toValues = GenLib.getNotNullValues(to);
        ccValues = GenLib.getNotNullValues(cc);
        bccValues = GenLib.getNotNullValues(bcc);

        MimeMessage message = new MimeMessage(getExternalEmailSession());
        // The GenLib user name serves as both the sender address and its display name.
        message.setFrom(new InternetAddress(GenLib.getEmailUserName(),
                                            GenLib.getEmailUserName()));

        // Arrays are only sized here and filled after the body is built; a null value list leaves
        // its array null, so that recipient type is never set.
        if (toValues != null)
            toAddress = new InternetAddress[toValues.length];

        if (ccValues != null)
            ccAddress = new InternetAddress[ccValues.length];

        if (bccValues != null)
            bccAddress = new InternetAddress[bccValues.length];


        Multipart multipart = new MimeMultipart();
        BodyPart messagePart = new MimeBodyPart();// message area

        // The HTML part is added only when text is given, so a message with only attachments has
        // no text part.
        if (messageText != null) {
            messagePart.setContent(messageText, "text/html;charset=UTF-8");
            multipart.addBodyPart(messagePart);
        }

        if (attachmentFileList != null) {
            for (int i = 0; i < attachmentFileList.length; i++) {
                // Each row must have entries at both the GenConstants.FILE_PATH and FILE_NAME
                // indexes. FileDataSource opens the file only when the message is written, so a
                // missing file surfaces as a send failure that is reported below.
                String file = attachmentFileList[i][GenConstants.FILE_PATH];

                messagePart = new MimeBodyPart();
                DataSource fileSource = new FileDataSource(file);
                messagePart.setDataHandler(new DataHandler(fileSource));
                messagePart.setFileName(attachmentFileList[i][GenConstants.FILE_NAME]);
                multipart.addBodyPart(messagePart);
            }
        }

        message.setSubject(subject, "UTF-8");

        // SET TO ADDRESSES
        //======================================================================
        if (toAddress != null) {
            // new InternetAddress parses each value and throws AddressException on bad syntax;
            // being a MessagingException, it leaves sendMail uncaught before anything is sent.
            for (int i = 0; i < toAddress.length; i++)
                toAddress[i] = new InternetAddress(toValues[i]);
            message.setRecipients(MimeMessage.RecipientType.TO, toAddress);
        }
        // SET CC ADDRESSES
        //======================================================================
        if (ccAddress != null) {
            for (int i = 0; i < ccAddress.length; i++)
                ccAddress[i] = new InternetAddress(ccValues[i]);
            message.setRecipients(MimeMessage.RecipientType.CC, ccAddress);
        }
        // SET BCC ADDRESSES
        //======================================================================
        if (bccAddress != null) {
            for (int i = 0; i < bccAddress.length; i++)
                bccAddress[i] = new InternetAddress(bccValues[i]);
            message.setRecipients(MimeMessage.RecipientType.BCC, bccAddress);
        }
        //======================================================================


        if ((message.getRecipients(MimeMessage.RecipientType.TO) == null ||
             message.getRecipients(MimeMessage.RecipientType.TO).length == 0) &&
            (message.getRecipients(MimeMessage.RecipientType.CC) == null ||
             message.getRecipients(MimeMessage.RecipientType.CC).length == 0) &&
            (message.getRecipients(MimeMessage.RecipientType.BCC) == null ||
             message.getRecipients(MimeMessage.RecipientType.BCC).length == 0))
            return;

        // The body is attached only after the recipient check above has passed; with no recipient
        // headers set, the method returns without sending or reporting anything.
        message.setContent(multipart);


        try {
            // Send failures are caught and shown through GenLib rather than thrown, so the caller
            // sees a normal return on both success and failure.
            Transport.send(message);
            GenLib.showSuccessMessage("message.success");
        } catch (Exception me) {
            me.printStackTrace();
            GenLib.showErrorMessageAsIs((me.getMessage()));
        }
    }

    public static Session getInternalEmailSession() {
        // System.getProperties() is the JVM-wide object, so these entries persist and are shared
        // with sessions made by getExternalEmailSession; Session.getInstance creates a new session
        // on every call.
        java.util.Properties props = System.getProperties();
        props.put("mail.smtp.host", GenLib.getSmtpHost());
        props.put("mail.smtp.port", GenLib.getSettingsEmailPort());
        return Session.getInstance(props,
                                   new com.sd.util.email.MailAuthenticator(GenLib.getEmailUserName(),
                                                                           GenLib.getEmailPassword()));
    }

    public static Session getExternalEmailSession() {
        // Requires a non-null Settings whose values used below are non-null, since Properties
        // rejects a null value with NullPointerException.
        Settings settings = Settings.getSettings();
        java.util.Properties props = System.getProperties();
        if (props == null)
            props = new java.util.Properties();
        props.put("mail.smtp.host", settings.getSmtpHost());
        props.put("mail.smtp.port", settings.getSmtpPort());
        // The starttls, auth and ssl.trust options are set only here, and they remain in the
        // shared properties for later internal sessions too.
        props.put("mail.smtp.starttls.enable",
                  settings.getSmtpStarttlsEnable());
        props.put("mail.smtp.auth", settings.getSmtpAuth());
        props.put("mail.smtp.ssl.trust", settings.getSmtpSslTrust());
        return Session.getInstance(props,
                                   new com.sd.util.email.MailAuthenticator(GenLib.getEmailUserName(),
                                                                           GenLib.getEmailPassword()));
    }

}
