package unnamed;

import java.util.Vector;

/**
 * The games of one server list, in the order the server sent them.
 */
public final class GameList {
    private final Vector items = new Vector();

    public void add(Object item) {
        items.addElement(item);
    }

    public Object get(int index) {
        return items.elementAt(index);
    }

    public int size() {
        return items.size();
    }
}
