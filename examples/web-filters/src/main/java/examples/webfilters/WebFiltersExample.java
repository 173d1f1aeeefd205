package examples.webfilters;

import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts an embedded Jetty on 127.0.0.1 that serves the web root "webroot" of this module. Its
 * WEB-INF/web.xml puts the request validation filters and the response filters in front of one
 * small page, as an application's web.xml would.
 * <p>
 * Arguments: [port], 8080 when absent. Stop it with Ctrl+C.
 */
public final class WebFiltersExample {
    private static final Logger LOG = LoggerFactory.getLogger(WebFiltersExample.class);

    private static final int DEFAULT_PORT = 8080;

    private WebFiltersExample() {
    }

    /**
     * Starts the server and waits until it stops.
     *
     * @param args optional port
     * @throws Exception the server cannot start
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        URL webRoot = WebFiltersExample.class.getResource("/webroot");
        if (webRoot == null) {
            throw new IllegalStateException("The web root is not on the class path.");
        }

        WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        context.setResourceBase(webRoot.toExternalForm());
        context.setParentLoaderPriority(true);

        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        // A request forwarded by a TLS proxy with "X-Forwarded-Proto: https" counts as https.
        for (Connector connector : server.getConnectors()) {
            connector.getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration()
                .addCustomizer(new ForwardedRequestCustomizer());
        }
        server.setHandler(context);
        server.start();
        LOG.info("Serving http://127.0.0.1:{}/", port);
        server.join();
    }
}
