package unnamed;

/**
 * The platform object that ServiceRegistry.getPlatform() hands out (the LogForm).
 */
public interface PawnBoard {
}
