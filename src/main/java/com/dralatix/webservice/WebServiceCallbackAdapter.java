/*
 * Gives empty bodies to all three callback methods, so a subclass overrides only the report it
 * needs, as the tests do to collect login records.
 */
package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * A WebServiceCallback that ignores everything; callers override what they need.
 */
public class WebServiceCallbackAdapter implements WebServiceCallback {

	/**
	 * Records and failures are dropped unless overridden.
	 */
	@Override
	public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
	}

	@Override
	public void webServiceFail(String errorMessage, Bundle data) {
	}

	@Override
	public void webServiceResponse(HttpResponse response) {
	}
}
