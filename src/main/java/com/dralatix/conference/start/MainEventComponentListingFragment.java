/*
 * Lists components as tappable rows and hands the tapped item to the host activity. onAttach casts
 * the activity to MainEventComponentListingListener. onActivityCreated finds the list in the
 * inflated view, sets the click listener, and then binds and styles. getComponents chooses which
 * components appear and can be overridden. bindContents wraps each component in a DrawerItem: the
 * item's toString gives ArrayAdapter the row text, and getView adds the icon and the navigation
 * text colour.
 */
package com.dralatix.conference.start;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.DrawableUtility;

import java.util.ArrayList;

/**
 * A list of the event's components, each with its icon and title; a tap hands the row's
 * DrawerItem to the host, which implements MainEventComponentListingListener.
 */
public class MainEventComponentListingFragment extends QMFragment {

	public interface MainEventComponentListingListener {
		void onComponentListingItemClicked(Object item, int position);
	}

	private MainEventComponentListingListener mListener;
	private ListView mListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement the listener fails here with a
		// ClassCastException.
		mListener = (MainEventComponentListingListener) activity;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (ListView) mView.findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item passed on is the DrawerItem at that position.
				mListener.onComponentListingItemClicked(parent.getItemAtPosition(position), position);
			}
		});
		bindContents();
		styleViews();
	}

	/**
	 * The components listed: every visible one.
	 */
	protected ArrayList<QMComponent> getComponents() {
		ArrayList<QMComponent> components = new ArrayList<QMComponent>();
		// Components keep their index order, and those marked invisible are skipped.
		for (int i = 0; i < QMComponent.getComponentSize(); i++) {
			QMComponent comp = QMComponent.getComponentWithIndex(i);
			if (!QMComponent.isComponentInvisible(comp)) {
				components.add(comp);
			}
		}
		return components;
	}

	@Override
	protected void bindContents() {
		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
		for (QMComponent comp : getComponents()) {
			items.add(new DrawerItem(comp));
		}
		// ArrayAdapter fills R.id.generic_text with each DrawerItem's toString, which is the
		// component title.
		mListView.setAdapter(new ArrayAdapter<DrawerItem>(getActivity(), R.layout.generic_row, R.id.generic_text, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The icon and colour are set on every call, because a recycled row may still hold
				// another component's icon.
				View row = super.getView(position, convertView, parent);
				QMComponent comp = getItem(position).getQMComponent();
				((ImageView) row.findViewById(R.id.generic_image)).setImageDrawable(DrawableUtility.getDrawable(getContext(), comp.getIcon(), R.drawable.icon));
				((TextView) row.findViewById(R.id.generic_text)).setTextColor(QMDefaultStyleSheet.getNavigationTextColor());
				return row;
			}
		});
	}

	@Override
	protected void styleViews() {
		// The navigation background colour is applied to the whole fragment view.
		mView.setBackgroundColor(QMDefaultStyleSheet.getNavigationBackgroundColor());
	}
}
