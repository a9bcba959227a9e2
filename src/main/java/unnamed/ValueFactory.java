package unnamed;

/**
 * Computes one value on request; LazyRef keeps the first one.
 */
public interface ValueFactory {
    Object compute();
}
