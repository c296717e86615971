package com.dralatix.quickstart.activerecord;

/**
 * Names the queries a loader can run through a model's getLoaderContent.
 */
public class ActiveRecordQueryType {

	public enum QUERY_TYPES {
		EVENTS_GET_EVENTS_BY_DATE
	}
}
