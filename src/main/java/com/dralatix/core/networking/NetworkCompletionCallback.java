package com.dralatix.core.networking;

/**
 * Called once a network call ends: with the result text, or with the exception that ended it.
 */
public interface NetworkCompletionCallback {
	void done(String result, NetworkManagerException networkManagerException);
}
