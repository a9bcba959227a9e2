package unnamed;

/**
 * Computes one value on request; the scope's lazy references keep the first one.
 */
public interface ValueFactory {
    Object compute();
}
