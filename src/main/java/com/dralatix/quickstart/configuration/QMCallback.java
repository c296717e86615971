package com.dralatix.quickstart.configuration;

/**
 * Receives the outcome of an asynchronous operation: the result, or the exception that stopped it.
 */
public interface QMCallback<T> {
	void done(T result, Exception e);
}
