/*
 * An HTTP DELETE that can carry an entity body. target_url must be a valid URI, or URI.create
 * throws.
 */
package app.net;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class DeleteRequest extends HttpEntityEnclosingRequestBase {
    public DeleteRequest(String target_url) {
        super();
        setURI(URI.create(target_url));
    }
    @Override
    public String getMethod(){ return "DELETE"; }
}
