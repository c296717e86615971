package com.dralatix.core.tools.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus (otto). Subscribers are screens, so every event is delivered on the
 * main thread: a post from another thread is handed to the main looper.
 */
public class QPEventBus extends Bus {

	private static QPEventBus sInstance;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private QPEventBus() {
		super(ThreadEnforcer.ANY);
	}

	public static synchronized QPEventBus getInstance() {
		if (sInstance == null) {
			sInstance = new QPEventBus();
		}
		return sInstance;
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					QPEventBus.super.post(event);
				}
			});
		}
	}
}
