package com.dralatix.core.loader.helper;

/**
 * Keeps the adapter that a loader list shows.
 *
 * @param <A> the adapter
 * @param <D> the contents the loader hands the adapter
 */
public interface LoaderAdapterHelper<A, D> {

	A getAdapter();

	void setAdapter(A adapter);
}
