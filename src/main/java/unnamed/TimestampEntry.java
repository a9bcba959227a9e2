/*
 * Holds a single mutable long value on top of RecordBase.
 */
package unnamed;

public final class TimestampEntry extends RecordBase {
    public long value;
}
