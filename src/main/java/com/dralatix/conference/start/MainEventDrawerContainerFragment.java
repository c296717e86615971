package com.dralatix.conference.start;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer;

import java.util.ArrayList;

/**
 * The drawer of the home screen: the components of the home-screen container at its position
 * (application.xml's homeScreen). A componentsListing container lists every visible component, a
 * component container its one component.
 */
public class MainEventDrawerContainerFragment extends MainEventComponentListingFragment {

	public static MainEventDrawerContainerFragment newInstance(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE positionType) {
		MainEventDrawerContainerFragment fragment = new MainEventDrawerContainerFragment();
		Bundle args = new Bundle();
		args.putString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE, positionType.name());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected ArrayList<QMComponent> getComponents() {
		QMHomeScreenContainer container = QMHomeScreenContainer.getHomeScreenContainersByPositionType(
				QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.valueOf(getArguments().getString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE)));
		if (container != null && container.getContainerType() == QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.component
				&& container.getQMComponent() != null) {
			ArrayList<QMComponent> components = new ArrayList<QMComponent>();
			components.add(container.getQMComponent());
			return components;
		}
		return super.getComponents();
	}
}
