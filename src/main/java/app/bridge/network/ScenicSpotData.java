/*
 * The HTTPS counterpart of the forwarding wrapper. It extends HttpsURLConnection so it can stand
 * wherever an HTTPS connection is expected, and it holds the real HttpsURLConnection with an
 * MSecClient. Request setup, streams, response reading and the TLS session details are all passed
 * on to the wrapped connection. The superclass is given the wrapped URL, so getURL agrees with the
 * wrapped connection. Inherited methods that are not overridden, such as setSSLSocketFactory or
 * setHostnameVerifier, change only this wrapper's own fields and never reach the wrapped
 * connection.
 */
package app.bridge.network;

import com.msec.MSecClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A connection of the ETC service's traffic, handed through the MSec client: every setting and
 * stream goes to the wrapped connection.
 */
public class ScenicSpotData extends HttpsURLConnection {
    public final HttpsURLConnection connection;
    public final MSecClient client;

    /**
     * connection must not be null, since its URL is read for the super call.
     */
    public ScenicSpotData(HttpsURLConnection connection, MSecClient client) {
        super(connection.getURL());
        this.connection = connection;
        this.client = client;
    }

    @Override public void connect() throws IOException { connection.connect(); }
    @Override public void disconnect() { connection.disconnect(); }
    @Override public boolean usingProxy() { return connection.usingProxy(); }
    @Override public void setReadTimeout(int timeout) { connection.setReadTimeout(timeout); }
    @Override public void setConnectTimeout(int timeout) { connection.setConnectTimeout(timeout); }
    @Override public void setRequestMethod(String method) throws ProtocolException { connection.setRequestMethod(method); }
    @Override public void setRequestProperty(String key, String value) { connection.setRequestProperty(key, value); }
    @Override public Map<String, List<String>> getRequestProperties() { return connection.getRequestProperties(); }
    @Override public void setDoInput(boolean doInput) { connection.setDoInput(doInput); }
    @Override public void setDoOutput(boolean doOutput) { connection.setDoOutput(doOutput); }
    @Override public void setUseCaches(boolean useCaches) { connection.setUseCaches(useCaches); }
    @Override public OutputStream getOutputStream() throws IOException { return connection.getOutputStream(); }
    @Override public InputStream getInputStream() throws IOException { return connection.getInputStream(); }
    @Override public InputStream getErrorStream() { return connection.getErrorStream(); }
    @Override public int getResponseCode() throws IOException { return connection.getResponseCode(); }
    @Override public String getHeaderField(String name) { return connection.getHeaderField(name); }
    @Override public Map<String, List<String>> getHeaderFields() { return connection.getHeaderFields(); }
    /**
     * The cipher suite and the certificates come from the wrapped connection's handshake. The
     * wrapped HttpsURLConnection throws IllegalStateException for these calls before it is
     * connected, and that exception passes through unchanged.
     */
    @Override public String getCipherSuite() { return connection.getCipherSuite(); }
    @Override public Certificate[] getLocalCertificates() { return connection.getLocalCertificates(); }
    /**
     * When the peer was not verified, the wrapped connection's SSLPeerUnverifiedException is
     * rethrown as it is.
     */
    @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return connection.getServerCertificates(); }
}
