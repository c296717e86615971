/*
 * Builds a batch of log entries, where each begin() appends a fresh Entry and makes it current.
 * The setters and getters act on that current entry, and a setter called with none current begins
 * one first. log() swaps the list out under the lock, then sends it outside the lock through
 * QPRPCLogModule. An Entry can also be logged alone, which sends just that one entry through the
 * same path.
 */
package com.dralatix.core.tools.qplog;

import android.content.Context;

import com.dralatix.core.tools.log.QL;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.QPRPCLogModule;

import java.util.ArrayList;

/**
 * Gathers log entries: each begin() starts a new one, which the setters and getters then work
 * on. log() sends every entry gathered since the last log() in one request, and starts over.
 */
public class QPRPCBatchLog implements QPRPCLogBuilder {

	private final Context mContext;
	/**
	 * Not final, because log() replaces it with an empty list after taking the gathered entries.
	 */
	private ArrayList<QPRPCLogBuilder> mEntries = new ArrayList<QPRPCLogBuilder>();
	/**
	 * The entry most recently begun, which is also the last one in mEntries; null before any
	 * begin() and after each log().
	 */
	private Entry mCurrent;

	public QPRPCBatchLog(Context context) {
		mContext = context;
	}

	@Override
	public synchronized QPRPCLogBuilder begin() {
		mCurrent = new Entry();
		mEntries.add(mCurrent);
		// Returns the batch rather than the entry, so chained setters go through current() and
		// land on this new entry.
		return this;
	}

	@Override
	public synchronized QPRPCLogBuilder systemCode(RPC_LOG_SYSTEM_KEYS systemCode) {
		// A null code is stored as "", while the other setters store null as given.
		current().mSystemCode = systemCode == null ? "" : systemCode.name();
		return this;
	}

	@Override
	public synchronized QPRPCLogBuilder messageNumber(String messageNumber) {
		current().mMessageNumber = messageNumber;
		return this;
	}

	@Override
	public synchronized QPRPCLogBuilder logMessage(String logMessage) {
		current().mLogMessage = logMessage;
		return this;
	}

	@Override
	public synchronized QPRPCLogBuilder logDetails(String logDetails) {
		current().mLogDetails = logDetails;
		return this;
	}

	/**
	 * Does nothing when no entry was begun since the last call.
	 */
	@Override
	public void log() {
		ArrayList<QPRPCLogBuilder> entries;
		synchronized (this) {
			if (mEntries.isEmpty()) {
				return;
			}
			// Anything begun after the swap goes into the new list, and mCurrent is cleared so
			// setters cannot reach the entries being sent.
			entries = mEntries;
			mEntries = new ArrayList<QPRPCLogBuilder>();
			mCurrent = null;
		}
		// Sending happens outside the lock, so begin() and the setters are not blocked while the
		// log module runs.
		send(entries);
	}

	private void send(ArrayList<QPRPCLogBuilder> entries) {
		// For example, three begin() calls followed by log() write "Sending 3 log entries."
		QL.with(this).i("Sending " + entries.size() + " log entries.");
		QPRPCLogModule.sendLogMessages(new JSONRPCWebService(new WebServiceCallbackAdapter()), mContext, entries);
	}

	@Override
	public synchronized String getSystemCode() {
		// The getters read only the current entry and give "" when none is current.
		return mCurrent == null ? "" : mCurrent.mSystemCode;
	}

	@Override
	public synchronized String getMessageNumber() {
		return mCurrent == null ? "" : mCurrent.mMessageNumber;
	}

	@Override
	public synchronized String getLogMessage() {
		return mCurrent == null ? "" : mCurrent.mLogMessage;
	}

	@Override
	public synchronized String getLogDetails() {
		return mCurrent == null ? "" : mCurrent.mLogDetails;
	}

	/**
	 * A setter called before any begin() starts the entry itself.
	 */
	private Entry current() {
		if (mCurrent == null) {
			// begin() is synchronized too, but the caller already holds this lock and Java
			// monitors are reentrant, so no deadlock occurs.
			begin();
		}
		return mCurrent;
	}

	/**
	 * One entry of the batch, as QPRPCLogModule reads it; logged on its own, it sends itself.
	 */
	private class Entry implements QPRPCLogBuilder {
		/**
		 * The fields start as "", so an entry with no setters called is sent with empty strings.
		 */
		private String mSystemCode = "";
		private String mMessageNumber = "";
		private String mLogMessage = "";
		private String mLogDetails = "";

		@Override
		public QPRPCLogBuilder begin() {
			// Clears this entry in place; it does not create a new entry or add one to the batch.
			mSystemCode = "";
			mMessageNumber = "";
			mLogMessage = "";
			mLogDetails = "";
			return this;
		}

		@Override
		public QPRPCLogBuilder systemCode(RPC_LOG_SYSTEM_KEYS systemCode) {
			mSystemCode = systemCode == null ? "" : systemCode.name();
			return this;
		}

		@Override
		public QPRPCLogBuilder messageNumber(String messageNumber) {
			mMessageNumber = messageNumber;
			return this;
		}

		@Override
		public QPRPCLogBuilder logMessage(String logMessage) {
			mLogMessage = logMessage;
			return this;
		}

		@Override
		public QPRPCLogBuilder logDetails(String logDetails) {
			mLogDetails = logDetails;
			return this;
		}

		@Override
		public void log() {
			// Sends only this entry and leaves the batch list as it is.
			ArrayList<QPRPCLogBuilder> single = new ArrayList<QPRPCLogBuilder>();
			single.add(this);
			// send belongs to the enclosing batch, since Entry is an inner class, so it uses the
			// batch's mContext.
			send(single);
		}

		@Override
		public String getSystemCode() {
			return mSystemCode;
		}

		@Override
		public String getMessageNumber() {
			return mMessageNumber;
		}

		@Override
		public String getLogMessage() {
			return mLogMessage;
		}

		@Override
		public String getLogDetails() {
			return mLogDetails;
		}
	}
}
