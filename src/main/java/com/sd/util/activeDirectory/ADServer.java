/*
 * Mutable bean describing one directory server for ADParameters, set through setters and read when
 * binding and searching.
 */
package com.sd.util.activeDirectory;

import java.io.Serializable;

/** An Active Directory server: its host[:port], its domain and the search base (context). */
public class ADServer implements Serializable {
    /**
     * Appended after '@' to form the bind principal.
     */
    private String domainName;
    /**
     * Base name under which user searches run in subtree scope.
     */
    private String serverContext;
    private String serverName;

    public ADServer() {
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getServerContext() {
        return serverContext;
    }

    public void setServerContext(String serverContext) {
        this.serverContext = serverContext;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
