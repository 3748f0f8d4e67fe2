/*
 * Holds an HTTP status code and the raw body bytes. getBodyText decodes the body using UTF-8
 * unless charset is set, and returns an empty string for a null body or a decoding error.
 */
package app.net;

public class ApiResponse {
	public int statusCode = 0;
	public byte[] body = null;
	private String charset = null;
	
	public void setCharset(String charset) {
	}
	
	public byte[] getBody() {
		return body;
	}
	
	public String getBodyText() {
		try {
			if (body != null) {
				String cs = (charset != null)? charset:"UTF-8";
				return new String(body,cs);
			} else return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public int getStatusCode() {
		return statusCode;
	}

}
