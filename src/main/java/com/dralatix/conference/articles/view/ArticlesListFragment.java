/*
 * Loader-backed list of articles. getLoaderHelper supplies a cursor loader helper,
 * getLoaderContents queries all articles by date, createListAdapter wraps a cursor in the row
 * adapter, and onLoaderFinish installs the helper's adapter along with the click listener. Tapping
 * a row finds the articles component by name, asks it for the detail intent and adds the row id as
 * the "ID" long extra before starting the details activity.
 */
package com.dralatix.conference.articles.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.articles.QPArticlesComponent;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Article;

public class ArticlesListFragment extends QMListLoaderFragment<QMCursorAdapter,Cursor> {

    /**
     * With null args, setArguments is never called, so the fragment gets no bundle at all rather
     * than an empty one.
     */
    public static ArticlesListFragment newInstance(Bundle args){
        ArticlesListFragment frag = new ArticlesListFragment();
        if( args != null ){
            frag.setArguments(args);
        }
        return frag;
    }

    @Override
    public boolean shouldReportAnalytics(){
        return true;
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    /**
     * Left empty because the list is attached in onLoaderFinish.
     */
    @Override
    protected void bindListViewContents(int loaderId) {
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The component comes from the event's name map, keyed by getComponentName, rather
                // than from this fragment's own qpComponent.
                QPComponent qpArticleComponent = qpSnapEvent.getQPComponentsByName().get(QPArticlesComponent.getComponentName());
                // The intent selects no article yet; the row id added below under "ID" does that.
                Intent i = qpArticleComponent.getDetailIntent(mContext, null);
                QL.with(this).i("Item clicked: " + id);
                Bundle b = new Bundle();
                b.putLong("ID", id);
                i.putExtras(b);
                startActivity(i);
            }

        };
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected int getRowLayout() {
        return R.layout.list_subtitle_row;
    }

    @Override
    protected QMCursorAdapter createListAdapter(final Cursor contents) {
        return new ArticleRowCursorAdapter(mContext, contents, getRowLayout());
    }

    @Override
    protected void onLoaderFinish(Cursor c) {
        // The empty-list text is LABEL_EMPTY_ARTICLES, looked up with the bundled string as its
        // default and formatted with the component's title.
        setListAdapter(mLoaderHelper.getAdapter(), localer.formatWithLocalizedKey(L.LABEL_EMPTY_ARTICLES, mContext.getResources().getString(R.string.LABEL_EMPTY_ARTICLES), qpComponent.getTitle()));
        // A new listener object is made and attached each time a load finishes.
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    public Cursor getLoaderContents() {
        // Returns a cursor over all articles ordered by date; it is not closed here.
        Cursor c = Article.getArticlesListOrderByDate();
        return c;
    }

}
