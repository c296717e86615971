/*
 * Passes each DAO call straight to Article: the create overloads map to its constructors and the
 * two query methods to its static helpers. It holds no state of its own.
 */
package com.dralatix.conference.articles.dao;

import android.database.Cursor;

import com.dralatix.quickstart.model.Article;

import java.util.ArrayList;

public class ArticleDAOImpl implements ArticleDAO {
    @Override
    public Article create() {
        return new Article();
    }

    @Override
    public Article create(Cursor cursor) {
        return new Article(cursor);
    }

    @Override
    public Article create(Cursor cursor, int offset) {
        // The offset goes to Article unchanged; how it shifts the column reads is decided by that
        // constructor.
        return new Article(cursor,offset);
    }

    @Override
    public Article create(String id) {
        return new Article(id);
    }

    @Override
    public Article create(long id) {
        return new Article(id);
    }

    @Override
    public Cursor getArticlesListOrderByDate() {
        return Article.getArticlesListOrderByDate();
    }

    @Override
    public ArrayList<Article> getArticles(Cursor cursor) {
        return Article.getArticles(cursor);
    }
}
