// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.android;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.transport.impl.NetworkAddressFactoryImpl;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

/**
 * jUPnP's default configuration (Jetty HTTP client, SSDP on the interfaces NetworkAddressFactoryImpl
 * picks) with ephemeral ports, where each stream server runs its own Jetty server, so that several UPnP
 * stacks of one process each serve their own devices.
 */
public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration implements UpnpServiceConfiguration {

    /**
     * Keeps jUPnP's registry maintenance interval, while Cling's Android configuration sets it to
     * 3000 ms.
     */
    public AndroidUpnpServiceConfiguration() {
        super(0, 0, false);
    }

    @Override
    protected org.jupnp.transport.spi.NetworkAddressFactory createNetworkAddressFactory(int streamListenPort,
                                                                                        int multicastResponsePort) {
        return createNetworkAddressFactory(streamListenPort);
    }

    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort) {
        return new NetworkAddressFactoryImpl(streamListenPort);
    }

    @Override
    public ServiceType[] getExclusiveServiceTypes() {
        return new ServiceType[0];
    }

    @Override
    public StreamServer createStreamServer(org.jupnp.transport.spi.NetworkAddressFactory networkAddressFactory) {
        return new ServletStreamServerImpl(
                new ServletStreamServerConfigurationImpl(new JettyContainer(), networkAddressFactory.getStreamListenPort()));
    }

    /** One Jetty server serving one UPnP servlet. */
    static class JettyContainer implements ServletContainerAdapter {

        private final Server server = new Server();

        /**
         * Drops the executor that the stack offers, while Cling's Jetty container wraps it as
         * Jetty's thread pool.
         */
        @Override
        public void setExecutorService(ExecutorService executorService) {
            // Jetty runs its own thread pool
        }

        @Override
        public synchronized int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public synchronized void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            if (contextPath != null && !contextPath.isEmpty()) {
                handler.setContextPath(contextPath);
            }
            ServletHolder holder = new ServletHolder(servlet);
            holder.setAsyncSupported(true);
            handler.addServlet(holder, "/*");
            server.setHandler(handler);
        }

        @Override
        public synchronized void startIfNotRunning() {
            if (!server.isStarted() && !server.isStarting()) {
                try {
                    server.start();
                } catch (Exception e) {
                    throw new IllegalStateException("Could not start Jetty", e);
                }
            }
        }

        @Override
        public synchronized void stopIfRunning() {
            if (!server.isStopped() && !server.isStopping()) {
                try {
                    server.stop();
                } catch (Exception e) {
                    throw new IllegalStateException("Could not stop Jetty", e);
                }
            }
        }
    }
}
