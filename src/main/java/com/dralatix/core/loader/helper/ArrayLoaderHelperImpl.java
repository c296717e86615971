package com.dralatix.core.loader.helper;

/**
 * Keeps a list's array adapter; the lists it shows need no closing.
 *
 * @param <A> the adapter
 * @param <D> the list the loader hands it
 */
public class ArrayLoaderHelperImpl<A, D> implements LoaderAdapterHelper<A, D> {

	private A mAdapter;

	@Override
	public A getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(A adapter) {
		mAdapter = adapter;
	}
}
