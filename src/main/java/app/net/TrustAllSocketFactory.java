/*
 * Supplies TLS sockets to the Apache HTTP client. Sockets come from one lazily created TLS
 * SSLContext initialised with the platform's default key and trust managers. Each connection is
 * checked against the requested host name with the browser-compatible verifier. connectSocket
 * opens direct connections, and createSocket layers TLS over an existing socket.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrustAllSocketFactory implements LayeredSocketFactory {
    
    /**
     * Created on first use by getSslContext and reused for every socket this instance makes.
     */
    private SSLContext sslContext = null;

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make init fall back to the
            // installed defaults.
            context.init(null, null, null);
            return context;
        } catch (Exception e) {
            // Turns setup failures, such as an unsupported protocol, into IOException, the same
            // type callers get for connection failures.
            throw new IOException(e.getMessage());
        }
    }
    
    private SSLContext getSslContext() throws IOException {
        if (this.sslContext == null) {
            this.sslContext = createSslContext();
        }
        return this.sslContext;
    }

    public Socket connectSocket(Socket sock, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {
        
        // A value of 0 from the params means no limit, for both the connect and the read timeout.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must already be an SSLSocket, or the cast throws ClassCastException.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

        try {
            // Binds a local endpoint only when an address or port is given. A negative port
            // becomes 0, meaning any free port.
            if ((localAddress != null) || (localPort > 0)) {
                if (localPort < 0)
                    localPort = 0;

                InetSocketAddress isa = new InetSocketAddress(localAddress,
                        localPort);
                sslsock.bind(isa);
            }

            sslsock.connect(remoteAddress, connTimeout);
            sslsock.setSoTimeout(soTimeout);
            // verify reads the socket's session, which performs the handshake. It throws
            // SSLException, an IOException, when the certificate does not match host, so the catch
            // below runs.
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
        } catch (IOException e) {
            // Only a socket created here is closed on failure. One supplied by the caller is left
            // open for the caller.
            if (sock == null)
                sslsock.close();
            throw e;
        }
        return sslsock;
    }

    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        // autoClose decides whether closing the TLS socket also closes the underlying one.
        SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
        return sslsock;
    }

    /**
     * Every instance equals every other and shares the class hash, consistent with equals.
     */
    public boolean equals(Object obj) {
        return ((obj != null) && obj.getClass().equals(
                TrustAllSocketFactory.class));
    }

    public int hashCode() {
        return TrustAllSocketFactory.class.hashCode();
    }

    /**
     * Reports every socket from this factory as secure to the client's scheme handling.
     */
    public boolean isSecure(Socket socket) {
        return true;
    }
}
