package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Links an exhibitor to a document (ExhibitorDocumentLinks table: exhibitorId, documentId).
 */
public class ExhibitorDocumentLink extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.ExhibitorDocumentLinks.toString();

	private ExhibitorDocumentLink() {
		super(TABLE_NAME);
	}
}
