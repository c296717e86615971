/*
 * Base list activity that loads articles directly instead of through a loader.
 * bindListViewContents queries all articles by date, wraps the cursor in the row adapter, sets the
 * empty-list text and attaches a click listener that opens the details screen with the row id
 * under "ID". The cursor is kept in a field so onDestroy can close it.
 */
package com.dralatix.conference.articles.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.articles.QPArticlesComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Article;

public class ParentActivity extends QMListActivity {

    /**
     * Set by bindListViewContents and closed in onDestroy, so that bind has to run before the
     * activity is destroyed.
     */
    private Cursor mCursor;

    private ArticleRowCursorAdapter mArticleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               QPComponent qpArticleComponent = qpSnapEvent.getQPComponentsByName().get(QPArticlesComponent.getComponentName());
               // ParentActivity.this is used because a plain this here is the anonymous listener,
               // which is not a Context.
               Intent i = qpArticleComponent.getDetailIntent(ParentActivity.this, null);
               QL.with(this).i("Item clicked: " + id);
               Bundle b = new Bundle();
               b.putLong("ID", id);
               i.putExtras(b);
               startActivity(i);
            }

        };
    }

    @Override
    protected void bindListViewContents(int rowViewId) {
        // The query runs on the calling thread, unlike ArticlesListFragment, which gets its cursor
        // through a loader helper.
        mCursor = Article.getArticlesListOrderByDate();
        mArticleAdapter = new ArticleRowCursorAdapter(this, mCursor, rowViewId);
        // Uses the static L formatter where the fragment uses its localer instance; both take the
        // key, the bundled default and the component title.
        setListAdapter(mArticleAdapter, L.formatWithLocalizedKey(L.LABEL_EMPTY_ARTICLES, getResources().getString(R.string.LABEL_EMPTY_ARTICLES), qComponent.getTitle()));
        mListView.setOnItemClickListener(getItemClickListener());
    }

    @Override
    protected void bindContents() {

    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor that the adapter reads, after super.onDestroy has run.
        mCursor.close();
    }
}
