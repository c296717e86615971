/*
 * Turns the component elements under classMappings into name and class-name pairs, returned in a
 * table keyed by name that QMSnapEvent.parse keeps in CLASSMAPPINGS.classMappings; a mapping only
 * has getters once parse has built it.
 */
package com.dralatix.quickstart.configuration;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A component name mapped to the class that serves it, from
 * &lt;classMappings&gt;&lt;component name="..." className="..."/&gt; in application.xml.
 */
public class QMClassMapping {

	private String name;
	private String className;

	public static Hashtable<String, QMClassMapping> parse(NodeList components) {
		Hashtable<String, QMClassMapping> mappings = new Hashtable<String, QMClassMapping>();
		for (int i = 0; i < components.getLength(); i++) {
			Element ele = (Element) components.item(i);
			QMClassMapping mapping = new QMClassMapping();
			mapping.name = ele.getAttribute("name");
			mapping.className = ele.getAttribute("className");
			// Keyed by name, so a later element with the same name replaces the earlier one.
			mappings.put(mapping.name, mapping);
		}
		return mappings;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}
}
