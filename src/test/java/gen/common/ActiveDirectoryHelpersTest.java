/*
 * Checks GenLib's directory helpers against a directory server started for the test and a
 * logged-in faces context. A bind with a bad password gives null, and the good bind's context is
 * then reused for every lookup, so mail is read for two known accounts and is null for an unknown
 * one. The finally block releases the faces context and stops the server even when an assertion
 * fails.
 */
package gen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import gen.test.Directory;
import gen.test.Faces;

import javax.naming.directory.DirContext;

import org.junit.jupiter.api.Test;

import standin.ActiveDirectoryServer;

class ActiveDirectoryHelpersTest {

    @Test
    void contextAttributesAndAccountByExtensionAttribute() throws Exception {
        ActiveDirectoryServer ad = Directory.start();
        Faces faces = new Faces("/mainpage.jspx");
        try {
            faces.login("admin", "Admin@123", "2", "1", "10", 2);
            assertNull(GenLib.getActiveDirectoryContext("aduser", "wrong"));
            DirContext ctx = GenLib.getActiveDirectoryContext("aduser", "Ad@12345");
            assertNotNull(ctx);
            assertEquals("aduser@erp.local", GenLib.getADAttributeValue(GenLib.getServerInformation(), "aduser", "mail", ctx));
            assertEquals("other@erp.local", GenLib.getADAttributeValue(GenLib.getServerInformation(), "other", "mail", ctx));
            assertNull(GenLib.getADAttributeValue(GenLib.getServerInformation(), "nobody", "mail", ctx));
            // The value 2000000006 resolves to the account name other, while a value that matches
            // no entry gives null rather than throwing.
            assertEquals("other", GenLib.getDnBySamAccountName("2000000006", ctx));
            assertNull(GenLib.getDnBySamAccountName("9", ctx));
        } finally {
            faces.release();
            Directory.stop(ad);
        }
    }
}
