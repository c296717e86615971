/*
 * Declares a public interface with no members, so implementing it requires nothing.
 */
package com.dralatix.conference.events.dao;

public interface EventDAO {
}
