/*
 * Off the main thread, marks as failed every stored MySnapEvent record that is neither available
 * nor already marked failed.
 */
package com.dralatix.conference.start;

import android.database.Cursor;
import android.os.AsyncTask;

import com.dralatix.quickstart.model.MySnapEvent;

import java.util.ArrayList;

class PurgeIncompleteQuickEventAsyncTask extends AsyncTask<Void, Void, Void> {

    public PurgeIncompleteQuickEventAsyncTask(){

    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor mCursor = MySnapEvent.getMySnapEvents();
        ArrayList<MySnapEvent> listOfMySnapEventsToDelete = new ArrayList<MySnapEvent>();
        // The matching records are collected first and marked as failed only after the scan, so no
        // record changes while the cursor is being read; the cursor is closed at the end.
        for (int i = 0; i < mCursor.getCount(); i++) {
            MySnapEvent qMySnapEvent = new MySnapEvent(mCursor, i);
            if (qMySnapEvent.isAvailable() == false && qMySnapEvent.failedToDownload() == false){
                listOfMySnapEventsToDelete.add(qMySnapEvent);
            }
        }

        for (MySnapEvent qMySnapEvent : listOfMySnapEventsToDelete){
            qMySnapEvent.markAsFailed();
        }
        mCursor.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
