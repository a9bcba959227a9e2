/*
 * Carries the builder's choices to the connection and the database. SupportFactory reads context,
 * name and journalMode to open the file. The constructor takes the full option list in a fixed
 * order and stores nine of them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;

/**
 * What the database builder collected. The connection and the database read the fields kept here;
 * the other choices are taken and have no use in this app.
 */
public final class DbConfiguration {
    public final Context context;
    public final String name;
    /**
     * ConnectionManager calls this factory's create to open the database file.
     */
    public final SupportFactory factory;
    public final boolean allowMainThreadQueries;
    /**
     * SupportFactory turns write-ahead logging on only for WRITE_AHEAD_LOGGING; TRUNCATE or null
     * leaves it off.
     */
    public final JournalMode journalMode;
    public final Executor queryExecutor;
    public final Executor transactionExecutor;
    public final List typeConverters;
    public final List autoMigrationSpecs;

    /**
     * Several parameters share a type, such as the booleans, the Lists and the Executors, so
     * swapped arguments still compile. Arguments must follow this exact order. typeConverters and
     * autoMigrationSpecs are raw lists, so their element types are not checked.
     */
    public DbConfiguration(Context context, String name, SupportFactory factory, MigrationRegistry migrations, List callbacks,
            boolean allowMainThreadQueries, JournalMode journalMode, Executor queryExecutor, Executor transactionExecutor,
            Intent invalidationServiceIntent, boolean requireMigration, boolean allowDestructiveMigrationOnDowngrade,
            Set migrationNotRequiredFrom, String copyFromAssetPath, File copyFromFile, Callable copyFromInputStream,
            List typeConverters, List autoMigrationSpecs, boolean allowDestructiveMigrationForAllTables, Object driver,
            CoroutineContext queryCoroutineContext) {
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.allowMainThreadQueries = allowMainThreadQueries;
        this.journalMode = journalMode;
        this.queryExecutor = queryExecutor;
        this.transactionExecutor = transactionExecutor;
        this.typeConverters = typeConverters;
        this.autoMigrationSpecs = autoMigrationSpecs;
    }
}
