/*
 * Configures a web view component named "WebView". Every main or detail view it builds, whether an
 * Intent for QMWebActivity or a QMWebFragment, carries only the component id and the snap event's
 * app key, under "component_id" and "snapEventAppId". Setup, post-setup and teardown do nothing,
 * both refresh methods only log a warning, and search returns no intent.
 */
package com.dralatix.conference.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.activerecord.QPObject;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;

import dagger.ObjectGraph;

public class QPWebViewComponent extends QPComponent{

    public QPWebViewComponent(Context appContext, QPSnapEvent qMSnapEvent,
                              ObjectGraph appObjectGraph) {
        super(appContext, qMSnapEvent, appObjectGraph);
    }

    /**
     * Static, so the name can be read without an instance.
     */
    public static String getComponentName() {
        return "WebView";
    }

    @Override
    public void setup(Context context) {

    }


    @Override
    public void onPostSetup(Context context) {

    }

    @Override
    public void tearDown() {

    }

    @Override
    public void refresh() {
        QL.with(this).w("refresh is currently unsupported for the WebView Component");
    }

    @Override
    public void refresh(QMCallback callback) {
        QL.with(this).w("refresh is currently unsupported for the WebView Component");
    }

    @Override
    public Intent getDetailIntent(Context context, QPObject QPObject) {
        Intent intent = new Intent(context, QMWebActivity.class);

        intent.putExtra("component_id", this.getComponentId());
        intent.putExtra("snapEventAppId", getQPSnapEvent().getAppKey());

        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject QPObject) {
        Bundle bundle = new Bundle();

        bundle.putString("component_id", this.getComponentId());
        bundle.putString("snapEventAppId", getQPSnapEvent().getAppKey());

        QMFragment frag = QMWebFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, QMWebActivity.class);

        intent.putExtra("component_id", this.getComponentId());
        intent.putExtra("snapEventAppId", getQPSnapEvent().getAppKey());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced by a new one. A caller's bundle is reused, keeping its other
        // entries, and any values already under these two keys are overwritten.
        if(bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", this.getComponentId());
        bundle.putString("snapEventAppId", getQPSnapEvent().getAppKey());

        QMFragment frag = QMWebFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(this).w("search is unsupported for the WebView Component");
        // Callers get null and must check for it before starting an activity.
        return null;
    }
}
