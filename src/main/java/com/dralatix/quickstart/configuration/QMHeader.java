package com.dralatix.quickstart.configuration;

import org.w3c.dom.Element;

/**
 * An action-bar item of a component's screen, from a header element of Components.xml: key names
 * the item's id resource, label its string resource or text, icon its drawable.
 */
public class QMHeader {

	/**
	 * visible: shown in the bar when there is room; overflow: in the overflow menu; hidden: not
	 * shown.
	 */
	public enum HEADER_VIS {
		visible,
		overflow,
		hidden
	}

	public String key;
	public String label;
	public String icon;
	public HEADER_VIS visible = HEADER_VIS.visible;

	static QMHeader parse(Element ele) {
		QMHeader header = new QMHeader();
		header.key = ele.getAttribute("key");
		header.label = ele.getAttribute("label");
		header.icon = ele.getAttribute("icon");
		if (ele.hasAttribute("visible")) {
			header.visible = HEADER_VIS.valueOf(ele.getAttribute("visible"));
		}
		return header;
	}

	public boolean isVisible() {
		return visible != HEADER_VIS.hidden;
	}
}
