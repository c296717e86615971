/*
 * Registers the articles feature with the app framework by handing out the intents and the
 * fragment that open the article list and the article details screen. Each intent or bundle it
 * builds carries this component's id under "component_id" and the event's app key under
 * "snapEventAppId". The refresh, teardown and post-setup hooks do nothing, and no search intent or
 * detail fragment is offered.
 */
package com.dralatix.conference.articles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.articles.dao.ArticleDAO;
import com.dralatix.conference.articles.dao.ArticleDAOImpl;
import com.dralatix.conference.articles.view.ArticlesFragmentActivity;
import com.dralatix.conference.articles.view.ArticlesListFragment;
import com.dralatix.conference.articles.view.details.ArticleDetailsActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.QPObject;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

public class QPArticlesComponent extends QPComponent {


    /**
     * DAO for article records; setup assigns a new ArticleDAOImpl here, so a value passed to
     * setArticleDAO only lasts when the call comes after setup.
     */
    private ArticleDAO articleDAO;

    public QPArticlesComponent(Context context, QPSnapEvent qpSnapEvent, ObjectGraph objectGraph) {
        super(context, qpSnapEvent, objectGraph);
    }

    public void setArticleDAO(ArticleDAO articleDAO) {
        this.articleDAO = articleDAO;
    }

    @Override
    public void setup(Context context) {
        articleDAO = new ArticleDAOImpl();
    }

    @Override
    public void onPostSetup(Context context) {
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refresh(QMCallback callback) {
    }

    @Override
    public Intent getDetailIntent(Context context, QPObject data) {
        Intent intent = new Intent(context, ArticleDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title is looked up in the localer under LABEL_DETAILS, with the bundled
        // LABEL_DETAILS resource string passed as the default.
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", this.getQPSnapEvent().getAppKey());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject data) {
        // Returns null, so details can be opened only through getDetailIntent.
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, ArticlesFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", this.getQPSnapEvent().getAppKey());
        return intent;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }

    @Override
    public QMFragment getMainFragment(Bundle b){
        // A null bundle is replaced so both keys can be written; a bundle that is passed in is
        // changed in place and then becomes the fragment's arguments.
        if(b == null){
            b = new Bundle();
        }
        b.putString("component_id", getComponentId());
        b.putString("snapEventAppId", this.getQPSnapEvent().getAppKey());
        QMFragment frag = ArticlesListFragment.newInstance(b);
        return frag;
    }

    /**
     * Key under which this component is found in the event's components-by-name map, which is how
     * the list click handlers reach getDetailIntent.
     */
    public static String getComponentName(){
        return "Articles";
    }
}
