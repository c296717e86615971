/*
 * Contract for building Article models from nothing, from a cursor row or from an id, and for
 * querying all articles ordered by date.
 */
package com.dralatix.conference.articles.dao;

import android.database.Cursor;

import com.dralatix.quickstart.model.Article;

import java.util.ArrayList;

public interface ArticleDAO {
    Article create();
    Article create(Cursor cursor);
    Article create(Cursor cursor,int offset);
    Article create(String id);
    Article create(long id);

    Cursor getArticlesListOrderByDate();
    ArrayList<Article> getArticles(Cursor cursor);


}
