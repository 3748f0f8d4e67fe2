/*
 * Sends HTTP requests through one shared Apache HttpClient, built once when the class loads, and
 * returns each reply as an ApiResponse that holds the status code and the raw body bytes. The
 * public entry points each forward to one worker: get to requestBytes, post to requestFormExpire,
 * put to putForm and delete to requestForm. Every worker sets an Authorization header from
 * AppGlobals when a serial code is present, then executes synchronously on the shared client. It
 * reads the whole entity into memory and closes the stream in finally. An IOException makes the
 * worker print the trace and return null instead of an ApiResponse.
 */
package app.net;

import com.fentalor.lib.AppGlobals;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * HTTP 접속 유틸리티
 */
public class HttpClientUtil {
    /**
     * Shared by every request method. It is backed by a thread-safe pooled connection manager, so
     * tasks running on several threads can use it at the same time.
     */
    private static DefaultHttpClient client;

    static {
        // Runs before any static method of the class can execute, so client is already set when
        // the first request goes out.
        initClient();
    }


    /**
     * Forwards to requestBytes as a GET with a null body, so no entity is attached; the
     * postEncoding argument does not reach the request.
     */
    public static ApiResponse get(String url, String postEncoding) {
        byte[] binaryData = null;
        return requestBytes(url, "GET", binaryData);
    }

    /**
     * Sends the form parameters as a URL-encoded body on a DeleteRequest, which is an
     * entity-enclosing request. The method argument is never read, so every call builds the same
     * kind of request whatever its value.
     */
    public static ApiResponse requestForm(String url, String method,
                                          ArrayList<NameValuePair> requestParams) {

        ApiResponse result = new ApiResponse();

        HttpEntityEnclosingRequestBase method_group = null;

        // DELETE 요청에 form body를 싣기 위한 요청 객체
        method_group = new DeleteRequest(url);
        // If building the entity throws, for example on an unsupported encoding, the exception is
        // swallowed and the request is sent without a body.
        try {
            UrlEncodedFormEntity uef = new UrlEncodedFormEntity(requestParams);
            uef.setContentType(new BasicHeader("Content-Type","application/x-www-form-urlencoded"));
            uef.setContentEncoding("utf-8");
            method_group.setEntity(uef);
        } catch (Exception e) {
        }

        // The header is added only when the serial code is non-empty. Its value is the lowercased
        // getPlaylist() result, one space, then the serial code; for example, "X" and "k1" give "x
        // k1".
        if (AppGlobals.getSerialCode().length() > 0) {
            method_group.setHeader("Authorization", AppGlobals.getPlaylist().toLowerCase() + " " + AppGlobals.getSerialCode());
        }

        HttpResponse res = null;

        InputStream is = null;
        try {
            // Blocks the calling thread. Connect and read each time out after 10 seconds as set in
            // initClient, and redirects are not followed, so a 3xx status comes back to the caller
            // as is.
            res = client.execute(method_group);
            is = res.getEntity().getContent();
            result.statusCode = res.getStatusLine().getStatusCode();
            // Buffers the entire body in memory. The stream is closed in finally whether or not
            // reading succeeds.
            result.body = ByteStreams.toByteArray(is);

            if(result.body != null && result.body.length < 100 && result.body.length > 0)
            {
                String jsondata = new String(result.body, "utf-8");
            }

            return result;
        } catch (IOException e) {
            e.printStackTrace();
            // Null, not an ApiResponse, signals a transport or read failure, and callers must test
            // for it.
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the request class from method case-insensitively, so "post", "Post" and "POST" all
     * give HttpPost. Any other value, including null, falls back to GET.
     */
    public static ApiResponse requestBytes(String url, String method,
                                           byte[] body) {

        ApiResponse result = new ApiResponse();

        HttpUriRequest method_group = null;

        if ("POST".equalsIgnoreCase(method)) {
            method_group = new HttpPost(url);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            method_group = new HttpDelete(url);
        } else if ("PUT".equalsIgnoreCase(method)) {
            method_group = new HttpPut(url);
        } else {
            method_group = new HttpGet(url);
        }

        // Only POST and PUT carry the bytes as a body; a body passed with GET or DELETE is
        // dropped.
        if (body != null && (method_group instanceof HttpPost)) {
            ByteArrayEntity bae = new ByteArrayEntity(body);
            bae.setContentEncoding("utf-8");
            ((HttpPost) method_group).setEntity(bae);
        }

        if (body != null && (method_group instanceof HttpPut)) {
            ByteArrayEntity bae = new ByteArrayEntity(body);
            bae.setContentEncoding("utf-8");
            ((HttpPut) method_group).setEntity(bae);
        }

        // Set on every request built here, including GET and DELETE, which carry no body.
        method_group.setHeader("Content-Type","application/x-www-form-urlencoded");

        if (AppGlobals.getSerialCode().length() > 0) {
            method_group.setHeader("Authorization", AppGlobals.getPlaylist().toLowerCase() + " " + AppGlobals.getSerialCode());
        }

        HttpResponse res = null;

        InputStream is = null;
        try {
            res = client.execute(method_group);
            is = res.getEntity().getContent();
            result.statusCode = res.getStatusLine().getStatusCode();
            result.body = ByteStreams.toByteArray(is);

            if(result.body != null && result.body.length < 100 && result.body.length > 0)
            {
                String jsondata = new String(result.body, "utf-8");
            }

            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Uses HTTP/1.1 with a UTF-8 content charset and Expect: 100-continue. The pool allows 32
     * connections per route and 64 in all. Connect and socket timeouts are 10 seconds each, socket
     * buffers are 8192 bytes, stale-connection checking is off and automatic redirects are
     * disabled. http is registered on port 80 and https on port 443.
     */
    private static synchronized void initClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        HttpProtocolParams.setUserAgent(httpParams, "VPA/1.0");
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
                new ConnPerRouteBean(32));
        ConnManagerParams.setMaxTotalConnections(httpParams, 64);

        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        HttpClientParams.setRedirecting(httpParams, false);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));



        // The pooled manager enforces the per-route and total limits set above across all threads
        // that share client.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                httpParams, schemeRegistry);
        client = new DefaultHttpClient(manager, httpParams);

    }
    /**
     * Serves POST. It builds the request from method the same way requestBytes does and attaches
     * the URL-encoded form only for POST or PUT. It also passes the value of an expire_date
     * response header to result.setCharset before reading the body.
     */
    public static ApiResponse requestFormExpire(String url, String method,
                                                ArrayList<NameValuePair> requestParams) {

        ApiResponse result = new ApiResponse();

        HttpUriRequest method_group = null;

        if ("POST".equalsIgnoreCase(method)) {
            method_group = new HttpPost(url);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            method_group = new HttpDelete(url);
        } else if ("PUT".equalsIgnoreCase(method)) {
            method_group = new HttpPut(url);
        } else {
            method_group = new HttpGet(url);
        }
        // Errors while building the entity are swallowed, so the request is still sent, just
        // without a form body.
        try {
            UrlEncodedFormEntity uef = new UrlEncodedFormEntity(requestParams);
            uef.setContentType(new BasicHeader("Content-Type","application/x-www-form-urlencoded"));
            uef.setContentEncoding("utf-8");

            // Each cast matches the class chosen above because the same case-insensitive test
            // picked it; GET and DELETE requests get no entity.
            if ("POST".equalsIgnoreCase(method)) {
                ((HttpPost) method_group).setEntity(uef);
            }
            if ("PUT".equalsIgnoreCase(method)) {
                ((HttpPut) method_group).setEntity(uef);
            }
        } catch (Exception e) {
        }

        if (AppGlobals.getSerialCode().length() > 0) {
            method_group.setHeader("Authorization", AppGlobals.getPlaylist().toLowerCase() + " " + AppGlobals.getSerialCode());
        }

        HttpResponse res = null;

        InputStream is = null;
        try {
            res = client.execute(method_group);
            // getHeaders returns an empty array when the response has no such header, so the loop
            // never runs and result keeps its default.
            Header[] headers = res.getHeaders("expire_date");
            for (int i = 0; i < headers.length; i++) {
                String name = headers[0].getName();
                String value = headers[0].getValue();
                if (name != null) {
                    if (name.equals("expire_date")) {
                        result.setCharset(value);
                    }
                }
            }

            is = res.getEntity().getContent();
            result.statusCode = res.getStatusLine().getStatusCode();
            result.body = ByteStreams.toByteArray(is);

            if(result.body != null && result.body.length < 100 && result.body.length > 0)
            {
                String jsondata = new String(result.body, "utf-8");
            }

            return result;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * post is the only public method whose result goes through the expire_date handling in
     * requestFormExpire.
     */
    public static ApiResponse post(String url, ArrayList<NameValuePair> args) {

        return requestFormExpire(url, "POST", args);

    }

    /**
     * Delegates to putForm rather than requestFormExpire, so PUT responses never read expire_date.
     */
    public static ApiResponse put(String url, ArrayList<NameValuePair> postArg) {
        return putForm(url, postArg);

    }

    /**
     * Follows the same flow as requestForm but on a plain HttpPut. The form entity is attached
     * whenever it can be built.
     */
    public static ApiResponse putForm(String url,
                                      ArrayList<NameValuePair> requestParams) {

        ApiResponse result = new ApiResponse();

        HttpPut method_group = null;

        method_group = new HttpPut(url);

        try {
            UrlEncodedFormEntity uef = new UrlEncodedFormEntity(requestParams);
            uef.setContentType(new BasicHeader("Content-Type","application/x-www-form-urlencoded"));
            uef.setContentEncoding("utf-8");
            method_group.setEntity(uef);
        } catch (Exception e) {
        }

        if (AppGlobals.getSerialCode().length() > 0) {
            method_group.setHeader("Authorization", AppGlobals.getPlaylist().toLowerCase() + " " + AppGlobals.getSerialCode());
        }

        HttpResponse res = null;

        InputStream is = null;
        try {
            res = client.execute(method_group);
            is = res.getEntity().getContent();
            result.statusCode = res.getStatusLine().getStatusCode();
            result.body = ByteStreams.toByteArray(is);

            if(result.body != null && result.body.length < 100 && result.body.length > 0)
            {
                String jsondata = new String(result.body, "utf-8");
            }

            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Goes through requestForm because HttpDelete cannot hold an entity, so the form parameters
     * can be sent as a request body.
     */
    public static ApiResponse delete(String url, ArrayList<NameValuePair> args) {

        return requestForm(url, "DELETE", args);
    }


}
