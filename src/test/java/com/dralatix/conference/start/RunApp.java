package com.dralatix.conference.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * main of the README's start command (mvn -q test-compile exec:java): runs AppSession under
 * Robolectric. It exits itself, since Robolectric leaves its main thread running.
 */
public class RunApp {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppSession.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
