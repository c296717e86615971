package com.dralatix.core.pattern.observer;

import android.os.Handler;

/**
 * A host that fragments register with, by a key, to receive its messages on their Handler.
 */
public interface ObservableSubject {

	void registerObserver(Object key, Handler handler);

	void unRegisterObserver(Object key);

	/**
	 * Asks every observer to refresh.
	 */
	void notifyObservers();

	void notifyObservers(int message, Object obj);
}
