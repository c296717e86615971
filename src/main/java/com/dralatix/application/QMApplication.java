package com.dralatix.application;

import android.app.Application;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import dagger.ObjectGraph;

/**
 * The application: holds the context every part of the app reads through Globals, loads the
 * database library once, and keeps the dagger graph of QMApplicationModule.
 */
public class QMApplication extends Application {

	private ObjectGraph applicationGraph;

	@Override
	public void onCreate() {
		super.onCreate();
		Globals.context = getApplicationContext();
		Database.loadSQLCipherLibs(this);
		applicationGraph = ObjectGraph.create(new QMApplicationModule());
	}

	public ObjectGraph getApplicationGraph() {
		return applicationGraph;
	}
}
