package com.dralatix.core.networking;

/**
 * Told when a network call starts and stops working.
 */
public interface NetworkProgressCallback {
	void processing();

	void finishedProcessing();
}
