package com.dralatix.quickstart.configuration.componentUtility;

import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Attendee;

/**
 * Which attendee fields the attendee lists show, set by the Attendees component of
 * Components.xml: an argument named after the field with the value "false" hides it.
 */
public class AttendeeComponentUtility {

	public static boolean isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP field) {
		QMComponent attendees = QMComponent.getComponentByName("Attendees");
		return attendees == null || !"false".equals(attendees.getArgument(field.name()));
	}
}
