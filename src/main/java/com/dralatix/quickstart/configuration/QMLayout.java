package com.dralatix.quickstart.configuration;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Where a component sits on the home screen of one size, from
 * &lt;layouts&gt;&lt;layout size="small"&gt;&lt;component id="1" icon="icon_schedule" order="0"/&gt; in
 * application.xml. A component's order is its index in Components.xml, so the position of a QP
 * component and the index of the QM component with its id agree.
 */
public class QMLayout {

	private String id;
	private String icon;
	private int order;

	/**
	 * Keyed by component id. The splash and background elements are not used.
	 */
	public static Hashtable<String, QMLayout> parse(NodeList components, NodeList splash, NodeList background) {
		Hashtable<String, QMLayout> layouts = new Hashtable<String, QMLayout>();
		for (int i = 0; i < components.getLength(); i++) {
			Element ele = (Element) components.item(i);
			QMLayout layout = new QMLayout();
			layout.id = ele.getAttribute("id");
			layout.icon = ele.getAttribute("icon");
			layout.order = Integer.parseInt(ele.getAttribute("order"));
			layouts.put(layout.id, layout);
		}
		return layouts;
	}

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public int getOrder() {
		return order;
	}
}
