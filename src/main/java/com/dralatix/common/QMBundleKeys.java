/*
 * Holds only string constants. A bundle stores and looks up the string value, not the constant
 * name, so the sender and the receiver must use the same constant. Changing a value breaks any
 * bundle written with the old one.
 */
package com.dralatix.common;

/**
 * Keys of the extras and arguments that screens, services and web service modules hand on.
 */
public class QMBundleKeys {
	/**
	 * Constants are in alphabetical order by name, so keys with a shared prefix sit together.
	 */
	public static final String APPLICATION_START_EVENT_CHOSEN = "applicationStartEventChosen";
	public static final String APPLICATION_START_REQUEST_FOR_LOGIN = "applicationStartRequestForLogin";
	public static final String DB_UPDATE_REQUEST_CANCEL = "dbUpdateRequestCancel";
	/**
	 * Every value in this class is distinct. A new key must not repeat an existing value, or two
	 * extras in one bundle would overwrite each other.
	 */
	public static final String DIALOG_EDIT_CONTENT_CHARACTER_LIMIT = "dialogEditContentCharacterLimit";
	public static final String DIALOG_EDIT_CONTENT_FIELD_ID = "dialogEditContentFieldId";
	public static final String DIALOG_EDIT_CONTENT_HINT = "dialogEditContentHint";
	public static final String DIALOG_EDIT_CONTENT_MAX_LINE_LIMIT = "dialogEditContentMaxLineLimit";
	public static final String DIALOG_EDIT_CONTENT_TEXT = "dialogEditContentText";
	public static final String DIALOG_TITLE = "dialogTitle";
	public static final String DOCUMENT_TRACKS_CATEGORY_TYPE = "documentTracksCategoryType";
	public static final String DOCUMENT_VIEWER_DOC_URL = "documentViewerDocUrl";
	public static final String EVENT_ID = "eventId";
	public static final String EVENT_TAB_INDEX = "eventTabIndex";
	public static final String EVENT_TAB_TITLE = "eventTabTitle";
	public static final String EVENT_TRACKS_TRACK_ID = "eventTracksTrackId";
	public static final String FRAGMENT_NAME_TAG = "fragmentNameTag";
	public static final String FRAGMENT_SHOW_SECTION_HEADER = "fragmentShowSectionHeader";
	public static final String MAIN_SCREEN_DRAWER_POSITION_TYPE = "mainScreenDrawerPositionType";
	public static final String MAIN_SCREEN_PAGE_POSITION = "mainScreenPagePosition";
	public static final String PHOTO_CAMERA = "photoCamera";
	/**
	 * Its value does not spell out the constant name as the others do. Code must therefore refer
	 * to the constant rather than rebuild the key from the name.
	 */
	public static final String PHOTO_CONTRIBUTE_URL = "photoContriUrl";
	public static final String PHOTO_IMAGE_PATH = "photoImagePath";
	/**
	 * The QM_WEBVIEW_ values all start with qmWebView. That keeps them apart from the other keys
	 * when many are put in one bundle.
	 */
	public static final String QM_WEBVIEW_CONTENT = "qmWebViewContent";
	public static final String QM_WEBVIEW_ENABLE_JAVASCRIPT = "qmWebViewEnableJavaScript";
	public static final String QM_WEBVIEW_ENABLE_ZOOMING = "qmWebViewEnableZooming";
	public static final String QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_ID = "qmWebViewFileDownloadComponentId";
	public static final String QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_TYPE = "qmWebViewFileDownloadComponentType";
	public static final String QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER = "qmWebViewLaunchInDefaultBrowser";
	public static final String QM_WEBVIEW_LOAD_FROM_WEB = "qmWebViewLoadFromWeb";
	public static final String QM_WEBVIEW_REPORT_ANALYTICS = "qmWebViewReportAnalytics";
	public static final String QM_WEBVIEW_SHOW_NAVIGATION = "qmWebViewShowNavigation";
	public static final String QM_WEBVIEW_URL = "qmWebViewUrl";
	public static final String SEARCH_INDEX = "searchIndex";
	public static final String SEARCH_MESSAGE_FOLDER = "searchMessageFolder";
	public static final String TABLE_ID = "tableId";
	public static final String TWITTER_REQUEST_RETURN_TO_PREVIOUS = "twitterRequestReturnToPrevious";
	public static final String VIDEOS_SHOW_CONTROLS = "videosShowControls";
	public static final String VIDEOS_URI = "videosUri";
	/**
	 * These values start with webService, with a capital S, while the constants read WEBSERVICE.
	 * Bundle lookups match the exact string, so case matters.
	 */
	public static final String WEBSERVICE_REQUEST_BUNDLE_METHOD = "webServiceRequestBundleMethod";
	public static final String WEBSERVICE_REQUEST_BUNDLE_METHOD_ID = "webServiceRequestBundleMethodId";
	public static final String WEBSERVICE_REQUEST_BUNDLE_PARAMS = "webServiceRequestBundleParams";
	public static final String WEBSERVICE_REQUEST_BUNDLE_REQUEST = "webServiceRequestBundleRequest";
	public static final String WEBSERVICE_REQUEST_BUNDLE_URL = "webServiceRequestBundleUrl";
}
