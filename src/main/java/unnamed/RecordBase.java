package unnamed;

/**
 * The base of the app's plain records, such as TimestampEntry.
 */
public abstract class RecordBase {
}
