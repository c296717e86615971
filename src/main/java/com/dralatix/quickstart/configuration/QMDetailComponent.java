package com.dralatix.quickstart.configuration;

/**
 * A screen that callers open by key (launchDetailsActivity), from a detail element of
 * Components.xml: the key and the activity class that serves it.
 */
public class QMDetailComponent {

	private String key;
	private String className;

	public QMDetailComponent(String key, String className) {
		this.key = key;
		this.className = className;
	}

	public String getKey() {
		return key;
	}

	public String getClassName() {
		return className;
	}
}
