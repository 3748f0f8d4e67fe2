/*
 * Pairs an integer code with a message. The constructor stores msg as given, including null.
 */
package app.model;

public class ResultCode {
	private int code = -1;
	private String message = "";

	public ResultCode(int resultCode, String msg) {
		code = resultCode;
		message = msg;
	}

	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
}
