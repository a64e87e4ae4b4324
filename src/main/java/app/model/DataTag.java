/*
 * Data element names, each matched against a DOM node's name with case ignored.
 */
package app.model;

import org.w3c.dom.Node;

public enum DataTag {
    file, amount;

    public boolean matches(Node node) {
        return node.getNodeName().equalsIgnoreCase(name());
    }
}
