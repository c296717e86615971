/*
 * Article list screen built on ParentActivity: it sets the sticky list layout, runs setup, then
 * sets list_subtitle_row as the row layout.
 */
package com.dralatix.conference.articles.view;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;

public class ArticlesActivity extends ParentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view_sticky);

        setupActivity();

        setRowContentView(R.layout.list_subtitle_row);
    }

}
