/*
 * Keeps observer Handlers by key in registration order. Each notify sends every one of them its
 * own Message with what set to the message and obj set to the object.
 */
package com.dralatix.core.pattern.observer;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the registered observers' Handlers by key and sends each of them a Message.
 */
public class ObserverableSubjectImpl implements ObservableSubject {

	/** The message observers read as a refresh request. */
	private static final int MESSAGE_REFRESH = 2;

	/**
	 * LinkedHashMap keeps registration order for delivery; registering an existing key again
	 * replaces its Handler but keeps its place.
	 */
	private final Map<Object, Handler> mObservers = new LinkedHashMap<Object, Handler>();

	@Override
	public synchronized void registerObserver(Object key, Handler handler) {
		// A null key or Handler is ignored rather than stored.
		if (key != null && handler != null) {
			mObservers.put(key, handler);
		}
	}

	@Override
	public synchronized void unRegisterObserver(Object key) {
		mObservers.remove(key);
	}

	public synchronized void removeAllObservers() {
		mObservers.clear();
	}

	@Override
	public void notifyObservers() {
		notifyObservers(MESSAGE_REFRESH, null);
	}

	public void notifyObservers(int message) {
		notifyObservers(message, null);
	}

	@Override
	public void notifyObservers(int message, Object obj) {
		ArrayList<Handler> handlers;
		synchronized (this) {
			// The Handlers are copied under the lock and sent to outside it, so registering or
			// unregistering during delivery cannot disturb the loop.
			handlers = new ArrayList<Handler>(mObservers.values());
		}
		for (Handler handler : handlers) {
			// sendToTarget only queues the Message, so each observer handles it later on its
			// Handler's own thread.
			Message.obtain(handler, message, obj).sendToTarget();
		}
	}
}
