package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPJsonRequestBody;

/**
 * Makes JSON-RPC calls off the main thread and reports each to its callbacks on the main thread.
 */
public interface NetworkManagerInterface {

	/**
	 * Posts body to url. requestTag names the call in the log (none when null).
	 */
	void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody body, Object requestTag,
			NetworkCompletionCallback completionCallback, NetworkProgressCallback progressCallback);
}
