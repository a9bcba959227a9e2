/*
 * Extends Kotlin's FunctionReferenceImpl so a bound function reference also carries a kind tag;
 * ConnectionManager keeps one in its transaction field.
 */
package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A Kotlin function reference bound to a receiver, such as the database's transaction function
 * that the builder hands to its ConnectionManager.
 */
public final class FunctionRef extends FunctionReferenceImpl {
    public final int kind;

    public FunctionRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }
}
