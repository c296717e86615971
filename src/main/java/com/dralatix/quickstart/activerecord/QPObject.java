package com.dralatix.quickstart.activerecord;

/**
 * An object a component can render details for (see QPComponentInterface.getDetailIntent).
 */
public interface QPObject {
}
