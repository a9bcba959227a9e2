/*
 * Holds the state that a database shares with the code that runs its queries. The builder fills
 * the public fields, and runDatabaseCall reads connectionManager, coroutineScope and
 * transactionContext from them. Subclasses supply the schema, the table list, and the migration
 * and converter requirements.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.reflect.KClass;
import kotlinx.coroutines.CoroutineScope;

/**
 * The base of a generated database. The builder in DatabaseProvider sets its fields; a generated
 * subclass gives the schema and what it requires.
 */
public abstract class BaseRoomDatabase {
    public boolean allowMainThreadQueries;
    public ConnectionManager connectionManager;
    public Object tracker;
    /**
     * The field is final, so the map instance never changes, although entries can still be added
     * to it.
     */
    public final Map<KClass<?>, Object> converters = new LinkedHashMap<>();
    public Executor internalQueryExecutor;
    public SerialExecutor internalTransactionExecutor;
    public CoroutineScope coroutineScope;
    public CoroutineContext transactionContext;

    /** The schema's helper; a database without one leaves this default. */
    public OpenHelper createOpenHelper() {
        // A database without a schema fails only when its helper is first requested, for example
        // through SharedLambda.
        throw new NotImplementedFailure();
    }

    public abstract Object createTracker();

    public abstract Set<KClass<?>> requiredAutoMigrationSpecs();

    public abstract List<Object> createAutoMigrations(Map<KClass<?>, Object> specs);

    public abstract LinkedHashMap<KClass<?>, List<KClass<?>>> requiredTypeConverters();
}
