/*
 * Plugs the Events feature into the component framework by building the intents and fragments that
 * open its screens. The main list opens as a view pager, either as EventsViewPagerActivity or as a
 * fragment, details open in EventDetailsTabFragmentActivity, and search opens EventSearchActivity.
 * Every launch carries "component_id" and "snapEventAppId" so the target screen can find this
 * component and its app. The lifecycle hooks do nothing, both refresh methods only log a warning,
 * and getDetailFragment returns null. The enum describes each detail tab; here only the info tab's
 * default title resource is read, as the fallback title for the detail screen.
 */
package com.dralatix.conference.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.events.view.EventsViewPagerActivity;
import com.dralatix.conference.events.view.EventsViewPagerFragment;
import com.dralatix.conference.events.view.details.EventDetailsDocumentsFragment;
import com.dralatix.conference.events.view.details.EventDetailsInfoFragment;
import com.dralatix.conference.events.view.details.EventDetailsSpeakersFragment;
import com.dralatix.conference.events.view.details.EventDetailsSurveysFragment;
import com.dralatix.conference.events.view.details.EventDetailsTabFragmentActivity;
import com.dralatix.conference.search.EventSearchActivity;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.QPObject;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.SurveySession;

import dagger.ObjectGraph;

public class QPEventsComponent extends QPComponent {

    /**
     * Each constant ties a tab to a localization key, a default string resource, the fragment
     * class that renders it and the model class whose data it shows.
     */
    @Deprecated
    public enum EVENT_DETAILS_TAB {

        info(L.LABEL_DETAILS, R.string.LABEL_DETAILS, EventDetailsInfoFragment.class, Event.class),
        speakers(L.componentSpeakersTitle, R.string.LABEL_SPEAKERS, EventDetailsSpeakersFragment.class, Speaker.class),
        surveys(L.componentSurveysTitle, R.string.LABEL_SURVEYS, EventDetailsSurveysFragment.class, SurveySession.class),
        documents(L.componentDocumentsTitle, R.string.LABEL_DOCUMENTS, EventDetailsDocumentsFragment.class, Document.class)
        ;

        private L titleStringKey;

        private int titleDefaultResId;

        private Class fragmentClass;

        private Class daoObjectClass;

        /**
         * Enum constructors are implicitly private, and this one only stores the four values given
         * in each constant's declaration.
         */
        private EVENT_DETAILS_TAB(L titleStringKey, int titleDefaultResId, Class fragmentClass, Class daoObjectClass){
            this.titleStringKey = titleStringKey;
            this.titleDefaultResId = titleDefaultResId;
            this.fragmentClass = fragmentClass;
            this.daoObjectClass = daoObjectClass;
        }

        public L getTitleStringKey() {
            return titleStringKey;
        }

        public int getTitleDefaultResId() {
            return titleDefaultResId;
        }

        public Class getFragmentClass() {
            return fragmentClass;
        }

        public Class getDaoObjectClass() {
            return daoObjectClass;
        }

    }

    public QPEventsComponent(Context context, QPSnapEvent qpSnapEvent, ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);
    }

    /**
     * Static, so the name can be read without constructing the component.
     */
    public static String getComponentName() {
        return "Events";
    }

    /**
     * Setup, post-setup and teardown are empty, so this component holds no state that needs
     * building or releasing.
     */
    @Override
    public void setup(Context context) {
    }

    @Override
    public void onPostSetup(Context context) {
    }

    @Override
    public void tearDown() {
    }

    /**
     * Neither refresh overload reloads data, and the callback overload never invokes the callback
     * it receives.
     */
    @Override
    public void refresh() {
        QL.with(this).w("refresh is currently unsupported for the Events Component");
    }

    @Override
    public void refresh(QMCallback qmCallback) {
        QL.with(this).w("refresh is currently unsupported for the Events Component");
    }

    @Override
    public Intent getDetailIntent(Context context,  QPObject QPObject) {
        Intent intent = new Intent(context, EventDetailsTabFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title is looked up by the LABEL_DETAILS key, and the info tab's default string
        // resource is passed as the second argument.
        intent.putExtra("activity_title",
                localer.getString(L.LABEL_DETAILS, context.getString(EVENT_DETAILS_TAB.info.getTitleDefaultResId())));
        intent.putExtra("snapEventAppId", getQPSnapEvent().getAppKey());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context,  QPObject QPObject) {
        // Always returns null, so callers must check for null or use getDetailIntent instead.
        QL.with(this).w("Detail fragment for Event is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, EventsViewPagerActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPSnapEvent().getAppKey());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle args) {

        //Null Check
        if (args == null){
            args = new Bundle();
        }

        //Adding required extras
        args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQPSnapEvent().getAppKey());

        QMFragment fragment = EventsViewPagerFragment.newInstance(args);
        return fragment;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        Intent intent = new Intent(context, EventSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPSnapEvent().getAppKey());
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NO_ANIMATION tells Android to skip the transition animation when the
        // search screen starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }
}
