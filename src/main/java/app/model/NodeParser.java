/*
 * Base for node-backed objects: the constructor passes a non-null node to the subclass's
 * parseNode, and a null node skips parsing.
 */
package app.model;

import org.w3c.dom.Node;

public abstract class NodeParser {
    protected NodeParser(Node node) {
        if (node == null)
            return;
        parseNode(node);
    }

    protected abstract void parseNode(Node node);
}
