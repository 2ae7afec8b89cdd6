/*
 * Opens an LDAP connection authenticated as a user and looks up one attribute of an account. The
 * caller first obtains a DirContext from getActiveDirectoryContext and then passes it, with the
 * same ADServer, to getAttributeFromActiveDirectory, which searches below the server's search
 * base.
 */
package com.sd.util.activeDirectory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/** Binds to Active Directory with JNDI and reads user attributes. */
public class ADParameters {
    private ADParameters() {
    }

    /** Binds as userName@domain on ldap://serverName; null when the bind fails. */
    public static DirContext getActiveDirectoryContext(ADServer server, String userName, String password) {
        // No bind is tried without credentials, and an empty password is refused as well, because
        // a simple bind with an empty password can be accepted as an unauthenticated bind.
        if (userName == null || password == null || password.isEmpty())
            return null;
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + server.getServerName());
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userName + "@" + server.getDomainName());
        env.put(Context.SECURITY_CREDENTIALS, password);
        try {
            // Constructing InitialDirContext performs the bind, so wrong credentials or an
            // unreachable server throw here.
            return new InitialDirContext(env);
        } catch (Exception e) {
            System.err.println("Exception in getActiveDirectoryContext -- " + e);
            // Every failure gives the same null, so callers cannot tell a rejected password from a
            // network error.
            return null;
        }
    }

    /** The attribute of the user whose sAMAccountName is userName, searched under the server context. */
    public static String getAttributeFromActiveDirectory(ADServer server, String attributeName, String userName,
                                                         DirContext ctx) throws Exception {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[] { attributeName });
        // userName goes in as a filter argument for {0}, so JNDI escapes it and characters such as
        // * or ( are matched literally.
        NamingEnumeration<SearchResult> results =
            ctx.search(server.getServerContext(), "(sAMAccountName={0})", new Object[] { userName }, controls);
        if (!results.hasMore())
            return null;
        // Only the first match is read if several accounts are found.
        Attribute attribute = results.next().getAttributes().get(attributeName);
        // For a multi-valued attribute, get() returns only its first value.
        return attribute == null ? null : String.valueOf(attribute.get());
    }
}
