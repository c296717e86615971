package com.dralatix.core.tools.qplog;

/**
 * Builds a client log entry that is sent to the server's "logError" method: begin() starts an
 * entry, the chained setters fill it, log() sends what was built.
 */
public interface QPRPCLogBuilder {

	/**
	 * The part of the app that an entry comes from.
	 */
	enum RPC_LOG_SYSTEM_KEYS {
		JSONUpdate,
		DatabaseUpdate
	}

	QPRPCLogBuilder begin();

	QPRPCLogBuilder systemCode(RPC_LOG_SYSTEM_KEYS systemCode);

	QPRPCLogBuilder messageNumber(String messageNumber);

	QPRPCLogBuilder logMessage(String logMessage);

	QPRPCLogBuilder logDetails(String logDetails);

	void log();

	String getSystemCode();

	String getMessageNumber();

	String getLogMessage();

	String getLogDetails();
}
