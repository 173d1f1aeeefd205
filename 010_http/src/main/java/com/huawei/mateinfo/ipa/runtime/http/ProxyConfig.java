package com.huawei.mateinfo.ipa.runtime.http;

/**
 * HTTP proxy of a client: address and, when the proxy asks for Basic authentication, the
 * credentials.
 */
public class ProxyConfig {
    private final String host;

    private final int port;

    private final String username;

    private final String password;

    /**
     * Nothing is checked here: a null username or password, or any port number, is kept as given.
     */
    public ProxyConfig(final String host, final int port, final String username, final String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
