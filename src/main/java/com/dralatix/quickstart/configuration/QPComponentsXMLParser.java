/*
 * Turns the component elements of application.xml into QPComponent objects sorted by position. For
 * each element, parseIndividualComponent first maps the "name" attribute to a class by naming
 * convention and creates it through its (Context, QPSnapEvent, ObjectGraph) constructor, which
 * also runs the component's setup. It then applies the other attributes to setters or keeps them
 * as fields. Next it hands nested "listItem" elements to parseListItems, which calls
 * parseIndividualComponent again for each direct item. setComponentLayouts is a separate step that
 * copies a QMLayout's icon and order onto the component with the same id.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.model.MySchedule;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the component elements of application.xml into QPComponents. The
 * component class is resolved from the "name" attribute; the other attributes
 * are assigned to the component, unknown ones are kept as fields. Nested
 * "listItem" elements are parsed as list items of the component.
 */
public class QPComponentsXMLParser {

    private static final String TAG = QPComponentsXMLParser.class.getName();

    /**
     * Attribute names are matched exactly and case-sensitively; any attribute not handled in
     * parseIndividualComponent ends up in the component's fields map.
     */
    private static String ID = "id", ICON = "icon", TITLE = "title", ORDER = "order", NAME = "name", TITLE_STRING_KEY = "titleStringKey", URL = "url", VISIBLE = "visible",
            MYSCHEDULE_TYPE = "myScheduleType";

    /**
     * Elements whose class can't be resolved come back as null and are skipped. An exception from
     * any element, for example a node that is not an Element, ends the loop, but the components
     * parsed before it are still sorted and returned.
     */
    public ArrayList<QPComponent> parse(Context context, ObjectGraph appObjectGraph, QPSnapEvent qpSnapEvent, NodeList _components) {
        ArrayList<QPComponent> components = new ArrayList<QPComponent>();
        try {
            for (int i = 0; i < _components.getLength(); i++) {
                Element componentXMLElement = (Element) _components.item(i);
                QPComponent qpComponent = parseIndividualComponent(context, appObjectGraph, qpSnapEvent, componentXMLElement);
                if (qpComponent != null) {
                    components.add(qpComponent);
                }
            }
        } catch (Exception e) {
            QL.tag(TAG).e("Failed Parsing 'application.xml' in the methode 'parse' - Can't give the Component Detail", e);
            Globals.killAppInDebug();
        }
        // getPosition reads the layout order lazily when no position is set, defaulting to 0.
        // Collections.sort is stable, so equal positions keep document order: positions 3, 1, 1
        // become 1, 1, 3 with the two 1s in their XML order.
        Collections.sort(components, new Comparator<QPComponent>() {
            @Override
            public int compare(QPComponent lhs, QPComponent rhs) {
                return lhs.getPosition() > rhs.getPosition() ? 1 : lhs.getPosition() < rhs.getPosition() ? -1 : 0;
            }
        });
        return components;
    }

    private QPComponent parseIndividualComponent(Context context, ObjectGraph appObjectGraph, QPSnapEvent qpSnapEvent, Element componentXMLElement) {
        NamedNodeMap attributes = componentXMLElement.getAttributes();
        Map<String, String> extras = new HashMap<String, String>();
        // Only the first "name" attribute is looked at. Reflection needs a public constructor with
        // exactly these three parameter types. A missing constructor, or one that throws, is only
        // logged, and the element yields null.
        QPComponent qpComponent = null;

        // Grab the class name first and instantiate the right component
        for (int i = 0; i < attributes.getLength(); i++) {
            Node n = attributes.item(i);
            if (n.getNodeName().equals(NAME)) {
                String name = n.getNodeValue();
                Class cls = getQPComponentClassByComponentName(name);
                if (cls == null) {
                    QL.with(this).key(QL.LOG_KEY.XML).w("Couldn't find QPComponent mapping for name - " + name);
                } else {
                    try {
                        qpComponent = (QPComponent) cls.getConstructor(Context.class, QPSnapEvent.class, ObjectGraph.class)
                                .newInstance(context, qpSnapEvent, appObjectGraph);
                    } catch (Exception e) {
                        QL.with(this).key(QL.LOG_KEY.XML).w("Couldn't find newInstance() method for component " + name);
                    }
                }
                break;
            }
        }

        if (qpComponent == null) {
            // If we were unable to figure out the class name, just return
            // null as we can't do anything with the component
            qpComponent = null;
        } else {
            // assign the attributes
            for (int j = 0; j < attributes.getLength(); j++) {
                Node n = attributes.item(j);
                // The "name" attribute is read again here and stored as the component's name; the
                // first loop used it only to pick the class.
                if (n.getNodeName().equals(ICON)) {
                    qpComponent.setIcon(n.getNodeValue());

                } else if (n.getNodeName().equals(ID)) {
                    qpComponent.setComponentId(n.getNodeValue());

                } else if (n.getNodeName().equals(TITLE)) {
                    qpComponent.setTitle(n.getNodeValue());

                } else if (n.getNodeName().equals(NAME)) {
                    qpComponent.setName(n.getNodeValue());

                } else if (n.getNodeName().equals(TITLE_STRING_KEY)) {
                    qpComponent.setStringKey(n.getNodeValue());

                } else if (n.getNodeName().equals(URL)) {
                    qpComponent.setUrl(n.getNodeValue());

                } else if (n.getNodeName().equals(VISIBLE)) {
                    String val = n.getNodeValue();
                    // Only the exact string "true" makes the component visible; "True", "1" or
                    // "yes" all set it hidden.
                    qpComponent.setVisible(val.equals("true"));

                } else if (n.getNodeName().equals(MYSCHEDULE_TYPE)) {
                    // This writes a global setting instead of the component, so if several
                    // components carry it, the last one parsed wins. It is not added to fields.
                    Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION = MySchedule.parseType(n.getNodeValue());

                } else {
                    String nodeName = n.getNodeName();
                    String val = n.getNodeValue();
                    // Any attribute not matched above, for example "order", is stored in the
                    // fields map under its own name.
                    extras.put(nodeName, val);
                }
            }

            qpComponent.setFields(extras);
            // This runs after the attribute loop because the id is only known then. Without an
            // "id" attribute, the id passed is null.
            qpComponent.setRequireLogin(QMComponent.isLoginRequiredById(qpComponent.getComponentId()));

            //Parse ListItems
            ArrayList<QPComponent> listItemsParsed = parseListItems(context, appObjectGraph, qpSnapEvent, qpComponent, componentXMLElement, qpComponent.getName());
            // List items go through parseIndividualComponent too, so each needs a resolvable
            // "name" of its own and can have nested list items.
            qpComponent.setListItems(listItemsParsed);
        }

        return qpComponent;
    }

    /**
     * Index example: a component holds listItem A, which contains listItem B, then listItem C. The
     * loop sees A, B and C. B is skipped because its walk meets A, and B is parsed later as A's
     * item. The index also advances when an item resolves to null, so if A fails, C still gets
     * index 1. Each item's id is overwritten with the parent's, so id-based layout lookups find
     * the parent's layout. Its login flag was already computed from its own id.
     */
    private ArrayList<QPComponent> parseListItems(Context context, ObjectGraph appObjectGraph, QPSnapEvent qpSnapEvent, QPComponent qpComponent, Element _component, String componentName) {
        ArrayList<QPComponent> items = new ArrayList<QPComponent>();
        // getElementsByTagName returns every descendant "listItem" in document order. Only those
        // with no "listItem" between them and this component are parsed here; nested ones belong
        // to their own parent list item, and the index counts the parsed ones.
        NodeList _listItems = _component.getElementsByTagName("listItem");

        try {
            int index = 0;
            for (int i = 0; i < _listItems.getLength(); i++) {
                Element listItemXMLElement = (Element) _listItems.item(i);
                Node parent = listItemXMLElement.getParentNode();
                // The walk starts at the element's parent, so it stops at the component itself or
                // at the nearest enclosing "listItem".
                while (parent != _component && !"listItem".equals(parent.getNodeName())) {
                    parent = parent.getParentNode();
                }
                if (parent != _component) {
                    continue;
                }
                QPComponent qpComponentListItem = parseIndividualComponent(context, appObjectGraph, qpSnapEvent, listItemXMLElement);
                if (qpComponentListItem != null) {
                    qpComponentListItem.setListItemIndex(index);
                    qpComponentListItem.setComponentId(qpComponent.getComponentId());
                    items.add(qpComponentListItem);
                }
                index++;
            }
        } catch (Exception e) {
            // The error is logged and the items parsed before the failure are still returned.
            throwExceptionXmlParsing("parseListItems", componentName, e);
        }
        return items;
    }

    /**
     * Layouts whose id matches no component are ignored. setLayout overwrites icon and position,
     * so a later getPosition uses this order instead of looking it up, unless the order is -1.
     */
    public void setComponentLayouts(Context context, Map<String, QPComponent> components, ArrayList<QMLayout> layouts) {
        QPComponent component;
        String componentId;
        for (QMLayout layout : layouts) {
            componentId = layout.getId();
            component = components.get(componentId);
            if (component != null) {
                component.setLayout(layout);
            }
        }
    }

    private void throwExceptionXmlParsing(String method, String componentType, Exception e) {
        String message = "Failed Parsing 'application.xml' in the method '" + method + "' - ERROR in the Component with Type : '" + componentType;
        QL.tag(TAG).e(message, e);
    }

    /**
     * Spaces are removed and the class is found by convention. For example, "My Schedule" maps to
     * com.dralatix.conference.myschedule.QPMyScheduleComponent. Any name starting with
     * "weblink", in any case, maps to the web view component. Returns null when no such class
     * exists.
     */
    protected Class getQPComponentClassByComponentName(String componentName) {
        // Only space characters are removed. The package segment is lower-cased, but the class
        // segment keeps the given casing, so "my schedule" looks for
        // com.dralatix.conference.myschedule.QPmyscheduleComponent. A name such as "WebLink 2" is
        // replaced entirely by the web view component's name.
        String s = componentName.replaceAll(" ", "");
        if (s.toLowerCase().startsWith("weblink")) {
            s = QPWebViewComponent.getComponentName();
        }
        String className = "com.dralatix.conference." + s.toLowerCase() + ".QP" + s + "Component";
        Class componentClass = null;
        try {
            componentClass = Class.forName(className);
        } catch (Exception e) {
            QL.with(TAG).key("Parsing").w("Could not find " + className);
        }
        return componentClass;
    }
}
