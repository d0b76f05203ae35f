/*
 * Holds the connection settings of one XMPP account, set all at once by the full constructor or
 * left null, zero and false by the empty one. It renders them as user@server:port with an optional
 * resource and screen name.
 */
package net.valmebex.service.xmpp;

public final class XmppAccount
{
    private String server;
    private int port;
    private String resource;
    private String screenName;
    private String username;
    private String password;
    private boolean secure;
    private int priority;
    private String authName;

    public XmppAccount()
    {
    }

    public XmppAccount(String server, int port, String resource, String screenName,
        String username, String password, boolean secure, int priority, String authName)
    {
        this.server = server;
        this.port = port;
        this.resource = resource;
        this.screenName = screenName;
        this.username = username;
        this.password = password;
        this.secure = secure;
        this.priority = priority;
        this.authName = authName;
    }

    /**
     * Null resource and screen name read as empty strings, so toString can test them with equals.
     */
    private String getResource() { return resource != null ? resource: ""; }

    private String getScreenName() { return screenName != null ? screenName: ""; }

    public final String toString() {
        String resourcePart = !getResource().equals("") ? ("/" + getResource()): "";
        String screenNamePart = !getScreenName().equals("") ? (" sn:" + getScreenName()): "";
        // Example: user bob, server host, port 5222, resource r and no screen name give
        // bob@host:5222/r; a default-built account gives @:0.
        return String.format("%s@%s:%s%s%s", new Object[]{username != null ? username : "", server != null ?
                server : "", Integer.valueOf(port), resourcePart, screenNamePart });
    }
}
