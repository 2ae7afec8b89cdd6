/* Stand-in for an Active Directory server (not served), over UnboundID's in-memory LDAP server: see README, "Stand-ins". */
package standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * A directory of the users in an LDIF file, answering LDAP on 127.0.0.1. As Active Directory does,
 * it takes the bind name user@domain (the user's sAMAccountName or userPrincipalName) as well as
 * a DN. Usage: ActiveDirectoryServer ldifFile [port (10389)] [baseDn (dc=erp,dc=local)].
 */
public class ActiveDirectoryServer {
    private final InMemoryDirectoryServer server;
    private final Map<String, String> accounts = new HashMap<String, String>();

    public ActiveDirectoryServer(String ldifFile, int port, String baseDn) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
        // Schema checking is switched off here, so entries with any attributes are accepted,
        // unlike Active Directory, which enforces its schema.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                String dn = accounts.get(request.getRequest().getBindDN().toLowerCase());
                if (dn != null)
                    request.setRequest(new SimpleBindRequest(dn, request.getRequest().getPassword().getValue()));
            }
        });
        server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, ldifFile);
        for (SearchResultEntry e : server.search(baseDn, SearchScope.SUB, "(sAMAccountName=*)").getSearchEntries()) {
            String user = e.getAttributeValue("sAMAccountName").toLowerCase();
            accounts.put(user, e.getDN());
            String principal = e.getAttributeValue("userPrincipalName");
            accounts.put(principal != null ? principal.toLowerCase() : user + "@" + domainOf(baseDn), e.getDN());
        }
    }

    /** dc=erp,dc=local gives erp.local. */
    private static String domainOf(String baseDn) {
        return baseDn.replaceAll("(?i)dc=", "").replace(',', '.');
    }

    public void start() throws LDAPException {
        server.startListening();
    }

    public int getPort() {
        return server.getListenPort();
    }

    public void stop() {
        server.shutDown(true);
    }

    public static void main(String[] args) throws Exception {
        ActiveDirectoryServer ad = new ActiveDirectoryServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 10389,
                                                             args.length > 2 ? args[2] : "dc=erp,dc=local");
        ad.start();
        System.out.println("Active Directory stand-in listening on 127.0.0.1:" + ad.getPort());
    }
}
