/*
 * Checks mail sent through GenLib and SendEmail against an in-process GreenMail SMTP server
 * started for each test. It also checks SMS sent through GenLib against a local HTTP server that
 * records the query of each request. A Faces context logged in as admin is set up first, because
 * some assertions inspect the faces messages and scripts it collects. Message texts come from
 * templates looked up by id and filled with positional parameters.
 */
package gen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sd.util.email.EmailMessage;

import gen.test.Db;
import gen.test.Faces;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** E-mail through the settings' SMTP server (GreenMail here) and SMS through the gateway URL. */
class MailAndSmsTest {
    private GreenMail greenMail;
    private Faces faces;

    @BeforeEach
    void start() throws Exception {
        Db.bind();
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        // The sender account; the From assertion below expects this address.
        greenMail.setUser("erp@erp.local", "erp@erp.local", "erp");
        greenMail.start();
        faces = new Faces("/mainpage.jspx");
        faces.login("admin", "Admin@123", "2", "1", "10", 2);
    }

    @AfterEach
    void stop() {
        faces.release();
        greenMail.stop();
    }

    @Test
    void parameterizedMessageSentInTheBackgroundToToCcAndBcc() throws Exception {
        EmailMessage message = GenLib.getParameterizedEmailMessage(1, new String[] { "Ali", "x9" });
        assertEquals("<p>عزيزي Ali، كلمة المرور الجديدة هي <b>x9</b></p>", message.getMessageText());
        // The blank second To entry is skipped: only three messages arrive, one each for To, Cc
        // and Bcc.
        message.setTo(new String[] { "to@erp.local", " " });
        message.setCc(new String[] { "cc@erp.local" });
        message.setBcc(new String[] { "bcc@erp.local" });
        GenLib.sendMail(message);
        // Sending runs in the background, so this polls up to 100 times at 100 ms, about 10
        // seconds, until all three messages arrive.
        for (int i = 0; i < 100 && greenMail.getReceivedMessages().length < 3; i++)
            Thread.sleep(100);
        assertEquals(3, greenMail.getReceivedMessages().length);
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("كلمة المرور", received.getSubject());
        // Strips any display name, e.g. Name <a@b> becomes a@b.
        assertEquals("erp@erp.local", received.getFrom()[0].toString().replaceAll(".*<|>.*", ""));
        assertEquals("to@erp.local", received.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("cc@erp.local", received.getRecipients(Message.RecipientType.CC)[0].toString());
        assertTrue(GenLibMail.html(received).contains("<b>x9</b>"));
        // Checked again so that a late duplicate would be caught.
        assertEquals(3, greenMail.getReceivedMessages().length);

        // Template 1 has no recipients, and the direct call has none that can be used: an empty
        // To, a null Cc and a blank Bcc. After half a second the count must still be three.
        EmailMessage nobody = GenLib.getEmailMessage(1);
        GenLib.sendMail(nobody);
        SendEmail.sendMail(new String[0], null, new String[] { "" }, "s", "t", null);
        Thread.sleep(500);
        assertEquals(3, greenMail.getReceivedMessages().length);
    }

    @Test
    void messageWithAttachment() throws Exception {
        Path file = Files.createTempFile("invoice", ".txt");
        Files.writeString(file, "invoice 15");
        // This overload sends before it returns, since the count is asserted without waiting.
        // Attachments are {file name, path} pairs, giving a multipart message whose second part is
        // the file.
        SendEmail.sendMail(new String[] { "to@erp.local" }, new String[] { "cc@erp.local" }, null, "Invoice", "<p>See the invoice</p>",
                           new String[][] { { "invoice.txt", file.toString() } });
        assertEquals(2, greenMail.getReceivedMessages().length);
        Multipart parts = (Multipart)greenMail.getReceivedMessages()[0].getContent();
        assertEquals("invoice.txt", parts.getBodyPart(1).getFileName());
        assertEquals("invoice 15", GreenMailUtil.getBody(parts.getBodyPart(1)).trim());
        assertEquals("Done successfully", faces.context.getMessageList().get(0).getSummary());
    }

    @Test
    void smsCallsTheGatewayForEachRecipient() throws Exception {
        assertEquals("عزيزي Ali، كلمة المرور الجديدة هي x9", GenLib.getParameterizedSMSMessage(1, new String[] { "Ali", "x9" }));
        // A thread-safe list, because the handler runs on the HTTP server's threads.
        List<String> received = new java.util.concurrent.CopyOnWriteArrayList<String>();
        // Port 0 takes any free port, which is read back when the gateway URL is built.
        com.sun.net.httpserver.HttpServer gateway = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/sms", exchange -> {
            received.add(java.net.URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        gateway.start();
        try {
            // The URL ends at user=; the expected queries show the rest (account, recipient,
            // password and text) appended once for each number.
            Settings.getSettings().setSmsGateway("http://127.0.0.1:" + gateway.getAddress().getPort() + "/sms?user=");
            GenLib.sendSms("مرحبا Ali & co", new String[] { "0501", "0502" });
            // A null text sends nothing: only the two requests for 0501 and 0502 are recorded.
            GenLib.sendSms(null, "0503");
        } finally {
            gateway.stop(0);
        }
        assertEquals(List.of("user=erp&to=0501&password=secret&text=مرحبا Ali & co", "user=erp&to=0502&password=secret&text=مرحبا Ali & co"), received);
        // Neither SMS call queued a script on the page.
        assertTrue(faces.scripts.isEmpty());
    }

    /** The HTML text of a received message. */
    static class GenLibMail {
        /**
         * Works only for multipart messages; part 0 holds the HTML and any attachment follows it.
         */
        static String html(MimeMessage message) throws Exception {
            return ((Multipart)message.getContent()).getBodyPart(0).getContent().toString();
        }
    }
}
