/*
 * Attribute element names; matches compares a DOM node's name to the constant's name, ignoring
 * case.
 */
package app.model;

import org.w3c.dom.Node;

public enum AttributeTag {
    name, format, size, attr, time;

    public boolean matches(Node node) {
        return node.getNodeName().equalsIgnoreCase(name());
    }
}
