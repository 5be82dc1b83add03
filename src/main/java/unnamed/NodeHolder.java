package unnamed;

/**
 * Wraps a Pawn; the position and state arguments are accepted but not stored.
 */
public final class NodeHolder { 

    private Pawn node;

    public NodeHolder(Pawn node,
                      int position, int state) {
        this.node = node;
    }


    public final Pawn getNode() {
        return node;
    }

}
