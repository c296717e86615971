package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * What a WebService reports back: the records a module made from its response, a failure, or
 * (for a raw request) the HTTP response itself.
 */
public interface WebServiceCallback {

	void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data);

	void webServiceFail(String errorMessage, Bundle data);

	void webServiceResponse(HttpResponse response);
}
