package com.dralatix.quickstart.jsonrpc;

/**
 * A failed JSON-RPC call: either the server's non-null "error" member, or a transport or parse
 * failure wrapped with a message.
 */
public class JSONRPCException extends Exception {

	private static final long serialVersionUID = 1L;

	private Object mError;

	public JSONRPCException(Object error) {
		super(error.toString());
		mError = error;
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The server's "error" value, or null when the failure did not come from the server.
	 */
	public Object getError() {
		return mError;
	}
}
