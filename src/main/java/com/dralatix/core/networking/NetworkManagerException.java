package com.dralatix.core.networking;

/**
 * A network call that failed, at the server or on the way.
 */
public class NetworkManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
