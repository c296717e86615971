package com.dralatix.webservice.module;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.webservice.WebService;

/**
 * Game points: type 336 submits an action (such as a check-in) with its details, such as the
 * code that was scanned or typed.
 */
public class GameModule extends WebServiceModule {

	public enum GAME_ACTIVITY_ACTION_CODE {
		checkin
	}

	private String mActionCode;
	private String mDetails;

	public static void submitGamePoint(WebService ws, String actionCode, String details) {
		ws.requestAsynchronously(336, new GameModule(actionCode, details), true);
	}

	private GameModule(String actionCode, String details) {
		mActionCode = actionCode;
		mDetails = details;
	}

	@Override
	protected RequestBundle getWebServiceRequestParams(int methodType) {
		if (methodType != 336) {
			QL.with(this).e("No matching Method types found in getRequestParams");
			return null;
		}
		Object[] params = new Object[] { QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), mActionCode, mDetails };
		return new RequestBundle("gameSubmit", methodType, "", params);
	}
}
