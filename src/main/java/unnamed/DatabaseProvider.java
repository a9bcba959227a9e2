/*
 * Creates one object per call of compute, with the branch chosen by kind, so each instance stands
 * for one entry in a graph of app dependencies. Branches read what they need from the shared
 * ProviderScope, mostly by calling getValue on its fields, so building one object can first build
 * the ones it depends on; kind 5, for example, reads scope.database and scope.remoteSource. Most
 * branches just call a constructor. Kind 4 carries out a whole Room database build in place, and
 * the default branch asks the package manager which activities can handle a geo: link. Any
 * throwable raised along the way leaves compute unchanged through sneakyThrow, checked ones
 * included.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import de.mymiggi.tankblick.data.local.TankblickDatabase;
import io.ktor.client.HttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.JobKt;

public final class DatabaseProvider implements ValueFactory {
    /**
     * Selects the branch of compute; any value outside 0 to 8 takes the default branch.
     */
    public final int kind;
    /**
     * Supplies the Context and the dependencies that the branches read.
     */
    public final ProviderScope scope;

    public DatabaseProvider(ProviderScope scope, int kind) {
        this.kind = kind;
        this.scope = scope;
    }

    @Override
    public final Object compute() {
        try {
            switch (kind) {
                case 0: {
                    Context context = scope.context;
                    // The settings DataStore is taken from its delegate at index 0 of
                    // delegatedProperties, and kind 1 takes the token store from index 1.
                    DataStore<Preferences> store = DataStores.settingsStoreDelegate.getValue(context, DataStores.delegatedProperties[0]);
                    SettingsSerializer serializer = new SettingsSerializer();
                    String key = RoomUtils.normalizeId("00000000-0000-0000-0000-000000000000");
                    return new AppConfig(store, serializer, key);
                }
                case 1: {
                    Context context = scope.context;
                    DataStore<Preferences> store = DataStores.tokenStoreDelegate.getValue(context, DataStores.delegatedProperties[1]);
                    return new TokenSource(store);
                }
                case 2: {
                    // MODE_PRIVATE limits the file to this app.
                    Context context = scope.context;
                    // This one "rate_limits" file backs both limits built in case 3.
                    return context.getSharedPreferences("rate_limits", Context.MODE_PRIVATE);
                }
                case 3: {
                    // scope.httpClient is a Lazy, so the client is created on the first getValue
                    // and the same one is returned after that.
                    HttpClient httpClient = (HttpClient) scope.httpClient.getValue();
                    Lazy rateLimitPrefs = scope.rateLimitPrefs;
                    // refreshes at most once a minute, details at most every two seconds
                    SharedPreferences refreshPrefs = (SharedPreferences) rateLimitPrefs.getValue();
                    // Both timestamps read the same SharedPreferences and are told apart only by
                    // their keys, "refresh" and "detail".
                    PrefsTimestamp refreshStamp = new PrefsTimestamp(refreshPrefs, "refresh");
                    RateLimit refreshLimit = new RateLimit(60000L, refreshStamp);
                    SharedPreferences detailPrefs = (SharedPreferences) rateLimitPrefs.getValue();
                    PrefsTimestamp detailStamp = new PrefsTimestamp(detailPrefs, "detail");
                    RateLimit detailLimit = new RateLimit(2000L, detailStamp);
                    return new StationRemoteSource(httpClient, refreshLimit, detailLimit);
                }
                case 4: {
                    Context context = scope.context;
                    // The name is a fixed literal, so this check passes here; a blank name would
                    // skip the build and reach the failure at the end of this branch.
                    boolean blankName = StringsKt.isBlank("tankblick.db");
                    Object result = null;
                    if (!blankName) {
                        // Left empty, these give the configuration no callbacks, type converters,
                        // destructive-migration start versions or auto migration specs.
                        ArrayList callbacks = new ArrayList<>();
                        ArrayList typeConverters = new ArrayList<>();
                        MigrationRegistry migrations = new MigrationRegistry(2);
                        Set migrationNotRequiredFrom = new LinkedHashSet<>();
                        LinkedHashSet migrationVersions = new LinkedHashSet<>();
                        ArrayList autoMigrationSpecs = new ArrayList<>();
                        KClass databaseClass = JvmClassMappingKt.getKotlinClass(TankblickDatabase.class);
                        // migrationVersions stays empty, so this check is skipped; otherwise it
                        // would stop the build on any migration version that also appears in
                        // migrationNotRequiredFrom, returning null if Errors.warn comes back.
                        if (!migrationVersions.isEmpty()) {
                            Iterator iterator = migrationVersions.iterator();
                            while (iterator.hasNext()) {
                                int version = ((Number) iterator.next()).intValue();
                                if (migrationNotRequiredFrom.contains(version)) {
                                    Errors.warn(Texts.join("Inconsistency detected. A Migration was supplied to addMigration() that has a start or end version equal to a start version supplied to fallbackToDestructiveMigrationFrom(). Start version is: ",
                                            version));
                                    return result;
                                }
                            }
                        }
                        SupportFactory factory = new SupportFactory(19);
                        // getSystemService can return null or an object of another type, so the
                        // cast is guarded, and a missing ActivityManager is treated like a low-RAM
                        // device.
                        Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
                        ActivityManager manager;
                        if (systemService instanceof ActivityManager) {
                            manager = (ActivityManager) systemService;
                        } else {
                            manager = null;
                        }
                        // Write-ahead logging is used on normal devices, and TRUNCATE on low-RAM
                        // devices or when no ActivityManager is available.
                        JournalMode journalMode = manager != null && !manager.isLowRamDevice() ? JournalMode.WRITE_AHEAD_LOGGING
                                : JournalMode.TRUNCATE;
                        // One executor instance is passed as both the query executor and the
                        // transaction executor.
                        IoExecutor executor = ExecutorHolder.executor;
                        DbConfiguration config = new DbConfiguration(context, "tankblick.db", factory, migrations, callbacks, false,
                                journalMode, executor, executor, null, true, false, migrationNotRequiredFrom, null, null, null,
                                typeConverters, autoMigrationSpecs, false, null, null);
                        // the generated implementation is looked up by name next to the database class
                        Class javaClass = JvmClassMappingKt.getJavaClass(databaseClass);
                        Package pkg = javaClass.getPackage();
                        String packageName;
                        // A class with no Package information, or one in the default package, gets
                        // an empty prefix, so its canonical name is used whole and loaded without
                        // a package.
                        if (pkg == null || (packageName = pkg.getName()) == null) {
                            packageName = "";
                        }
                        // For a class a.b.Db in package a.b the stripped name is Db, and
                        // a.b.Db_Impl is loaded; a nested class a.b.Outer.Db gives Outer_Db_Impl.
                        String canonicalName = javaClass.getCanonicalName();
                        String simpleName = (packageName.length() != 0 ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                                .replace('.', '_');
                        String implName = simpleName.concat("_Impl");
                        Object instance;
                        try {
                            // The class is loaded and initialized through the database class's own
                            // loader, and only its no-argument constructor is called.
                            Class<?> implClass = Class.forName(packageName.length() == 0 ? implName : packageName + "." + implName, true,
                                    javaClass.getClassLoader());
                            instance = implClass.getDeclaredConstructor(null).newInstance(null);
                        } catch (ClassNotFoundException e) {
                            String message = "Cannot find implementation for " + javaClass.getCanonicalName() + ". " + implName
                                    + " does not exist. Is Room annotation processor correctly configured?";
                            throw new RuntimeException(message, e);
                        } catch (IllegalAccessException e) {
                            String message = "Cannot access the constructor " + javaClass.getCanonicalName();
                            throw new RuntimeException(message, e);
                        } catch (InstantiationException e) {
                            String message = "Failed to create an instance of " + javaClass.getCanonicalName();
                            throw new RuntimeException(message, e);
                        }
                        BaseRoomDatabase database = (BaseRoomDatabase) instance;
                        // Queries on this database run on the main thread only if the configuration allows it.
                        database.allowMainThreadQueries = config.allowMainThreadQueries;
                        OpenHelper openHelper;
                        // A NotImplementedFailure from createOpenHelper is treated as having no
                        // open helper.
                        try {
                            openHelper = database.createOpenHelper();
                        } catch (NotImplementedFailure e) {
                            openHelper = null;
                        }
                        if (openHelper == null) {
                            // With no open helper, the ConnectionManager is built from a driver
                            // factory bound to the database instead of a helper.
                            SharedLambda driverFactory = new SharedLambda(database);
                            FunctionRef transactionRef = new FunctionRef(2, database, RoomUtils.class, "compatTransactionCoroutineExecute",
                                    "compatTransactionCoroutineExecute(Landroidx/room/RoomDatabase;Lkotlin/jvm/functions/Function1;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                                    1, 2);
                            new ConnectionManager(config, driverFactory, transactionRef);
                            throw null;
                        }
                        // Binds RoomUtils.compatTransactionCoroutineExecute to this database as a
                        // two-argument function, which according to its JVM descriptor takes a
                        // Function1 block and a Continuation.
                        FunctionRef transactionRef = new FunctionRef(2, database, RoomUtils.class, "compatTransactionCoroutineExecute",
                                "compatTransactionCoroutineExecute(Landroidx/room/RoomDatabase;Lkotlin/jvm/functions/Function1;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                                1, 3);
                        // connectionManager is set here and read back further down, where a null
                        // value would throw UninitializedPropertyAccessException.
                        database.connectionManager = new ConnectionManager(config, openHelper, transactionRef);
                        database.tracker = database.createTracker();
                        // every required auto migration spec must be supplied, and nothing else
                        LinkedHashMap specs = new LinkedHashMap<>();
                        Set requiredSpecs = database.requiredAutoMigrationSpecs();
                        List providedSpecs = config.autoMigrationSpecs;
                        int size = providedSpecs.size();
                        boolean[] usedSpecs = new boolean[size];
                        Iterator iterator = requiredSpecs.iterator();
                        while (true) {
                            boolean hasNext = iterator.hasNext();
                            int found = -1;
                            if (!hasNext) {
                                break;
                            }
                            KClass specClass = (KClass) iterator.next();
                            // Provided specs are scanned from last to first, so when two specs
                            // match, the later one in the list is chosen and only that one is
                            // marked used.
                            int index = providedSpecs.size() - 1;
                            if (index >= 0) {
                                while (true) {
                                    int next = index - 1;
                                    if (specClass.isInstance(providedSpecs.get(index))) {
                                        usedSpecs[index] = true;
                                        found = index;
                                        break;
                                    }
                                    if (next < 0) {
                                        break;
                                    }
                                    index = next;
                                }
                            }
                            // A required spec with no match stops the build, and null is returned
                            // if failWithSpec comes back.
                            if (found < 0) {
                                Checks.failWithSpec("A required auto migration spec (", specClass.getQualifiedName(),
                                        ") is missing in the database configuration.");
                                return result;
                            }
                            specs.put(specClass, providedSpecs.get(found));
                        }
                        // In the second pass, every provided spec must have been matched by some
                        // required one; with specs [A, B] and only A required, index 1 stays
                        // unmarked and the build fails.
                        int index = providedSpecs.size() - 1;
                        if (index >= 0) {
                            while (true) {
                                int next = index - 1;
                                if (index >= size || !usedSpecs[index]) {
                                    Errors.fail("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
                                    return result;
                                }
                                if (next < 0) {
                                    break;
                                }
                                index = next;
                            }
                        }
                        // The build continues only when createAutoMigrations returns nothing for
                        // the collected specs; the first auto migration returned leads to
                        // failWithAutoMigration instead.
                        Iterator autoMigrations = database.createAutoMigrations(specs).iterator();
                        if (!autoMigrations.hasNext()) {
                            // every required type converter must be supplied, and nothing else
                            LinkedHashMap requiredConverters = database.requiredTypeConverters();
                            List providedConverters = config.typeConverters;
                            boolean[] usedConverters = new boolean[providedConverters.size()];
                            for (Map.Entry entry : (Set<Map.Entry>) requiredConverters.entrySet()) {
                                KClass owner = (KClass) entry.getKey();
                                // Each converter class that an owner requires is matched against
                                // the provided instances from last to first, as with the specs,
                                // and the match is stored in database.converters under that class.
                                for (KClass converterClass : (List<KClass>) entry.getValue()) {
                                    int converterIndex = providedConverters.size() - 1;
                                    findConverter: {
                                        if (converterIndex >= 0) {
                                            while (true) {
                                                int next = converterIndex - 1;
                                                if (converterClass.isInstance(providedConverters.get(converterIndex))) {
                                                    usedConverters[converterIndex] = true;
                                                    break findConverter;
                                                }
                                                if (next < 0) {
                                                    break;
                                                }
                                                converterIndex = next;
                                            }
                                        }
                                        // Set to -1 when the scan ends without breaking out of
                                        // findConverter, which marks the converter as not found.
                                        converterIndex = -1;
                                    }
                                    if (converterIndex >= 0) {
                                        Object converter = providedConverters.get(converterIndex);
                                        database.converters.put(converterClass, converter);
                                        continue;
                                    }
                                    Checks.failWithConverter("A required type converter (", converterClass.getQualifiedName(), ") for ", owner.getQualifiedName(),
                                            " is missing in the database configuration.");
                                    return result;
                                }
                            }
                            // Any provided converter that no required class matched raises an
                            // IllegalArgumentException naming that converter.
                            int converterIndex = providedConverters.size() - 1;
                            if (converterIndex >= 0) {
                                while (true) {
                                    int next = converterIndex - 1;
                                    if (!usedConverters[converterIndex]) {
                                        String message = "Unexpected type converter " + providedConverters.get(converterIndex)
                                                + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.";
                                        throw new IllegalArgumentException(message);
                                    }
                                    if (next < 0) {
                                        break;
                                    }
                                    converterIndex = next;
                                }
                            }
                            // Queries use the configured executor directly, while transactions go
                            // through a SerialExecutor wrapped around the transaction executor,
                            // which is the same instance here.
                            database.internalQueryExecutor = config.queryExecutor;
                            Executor transactionExecutor = config.transactionExecutor;
                            database.internalTransactionExecutor = new SerialExecutor(transactionExecutor);
                            Executor queryExecutor = database.internalQueryExecutor;
                            // These null checks behave like Kotlin lateinit reads: an unset field
                            // throws UninitializedPropertyAccessException, so the throw null after
                            // each one is never reached.
                            if (queryExecutor == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("internalQueryExecutor");
                                throw null;
                            }
                            // The coroutine scope runs on the query executor under a fresh Job;
                            // the transaction context is that same context with its dispatcher
                            // replaced by the serial executor, because plus replaces the element
                            // that has the same key.
                            CoroutineContext scopeContext = (database.coroutineScope = CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(queryExecutor).plus(JobKt.Job(null)))).getCoroutineContext();
                            SerialExecutor serialExecutor = database.internalTransactionExecutor;
                            if (serialExecutor == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("internalTransactionExecutor");
                                throw null;
                            }
                            database.transactionContext = scopeContext.plus(ExecutorsKt.from(serialExecutor));
                            ConnectionManager connectionManager = database.connectionManager;
                            if (connectionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("connectionManager");
                                throw null;
                            }
                            SqlConnection connection = connectionManager.connection;
                            // Peels off ConnectionWrapper layers until a ConnectionImpl turns up;
                            // reaching null or an object that is not a wrapper leaves connection
                            // as null.
                            findImpl: {
                                if (connection != null) {
                                    while (true) {
                                        if (connection instanceof ConnectionImpl) {
                                            break findImpl;
                                        }
                                        if (!(connection instanceof ConnectionWrapper)) {
                                            break;
                                        }
                                        connection = ((ConnectionWrapper) connection).unwrap();
                                    }
                                }
                                connection = null;
                            }
                            ConnectionManager reusableManager = database.connectionManager;
                            if (reusableManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("connectionManager");
                                throw null;
                            }
                            // The same unwrapping looks for a ReusableConnection and stores it in
                            // result, while the method still returns the database.
                            SqlConnection reusable = reusableManager.connection;
                            if (reusable != null) {
                                while (true) {
                                    if (reusable instanceof ReusableConnection) {
                                        result = reusable;
                                        break;
                                    }
                                    if (!(reusable instanceof ConnectionWrapper)) {
                                        break;
                                    }
                                    reusable = ((ConnectionWrapper) reusable).unwrap();
                                }
                            }
                            // The returned instance is the generated implementation class.
                            return database;
                        }
                        autoMigrations.next();
                        Checks.failWithAutoMigration();
                        return result;
                    }
                    // Reached only with a blank name; null is returned if Errors.fail comes back.
                    Errors.fail("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                    return result;
                }
                case 5: {
                    // The DAO comes from the database held in scope.database, and the remote
                    // source from scope.remoteSource.
                    FuelPriceDao dao = ((TankblickDatabase) scope.database.getValue()).fuelPriceDao();
                    StationRemoteSource remoteSource = (StationRemoteSource) scope.remoteSource.getValue();
                    return new FuelPriceRepository(dao, remoteSource);
                }
                case 6: {
                    FuelPriceRepository repository = (FuelPriceRepository) scope.repository.getValue();
                    return new PriceSync(repository);
                }
                case 7: {
                    Context context = scope.context;
                    return new LocationSource(context);
                }
                case 8: {
                    Context context = scope.context;
                    return new MapLauncher(context);
                }
                default: {
                    // collects the installed apps that can open a geo: link
                    MapLauncher launcher = (MapLauncher) scope.mapLauncher.getValue();
                    // This URI serves only as a sample geo: link for queryIntentActivities.
                    Uri uri = Uri.parse("geo:52.5,13.4?q=52.5,13.4");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    PackageManager packageManager = launcher.context.getPackageManager();
                    // With flags 0, the matching activities pass through a chain of steps in
                    // order: a mapping, a filter bound to the launcher, a keyed step, a mapping
                    // that uses the package manager, another filter and a final keyed step, which
                    // toList turns into the returned list.
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                    ListSequence activitySequence = new ListSequence(0, activities);
                    SelectorLambda selector = new SelectorLambda(9);
                    MappedSequence selected = new MappedSequence(activitySequence, selector, 1);
                    PackageLambda packageFilter = new PackageLambda(26, launcher);
                    FilteringSequence filtered = new FilteringSequence(selected, true, packageFilter);
                    SharedLambda keySelector = new SharedLambda(11);
                    DerivedSequence keyed = new DerivedSequence(1, filtered, keySelector);
                    PackageLambda packageMapper = new PackageLambda(launcher, packageManager);
                    MappedSequence mapped = new MappedSequence(keyed, packageMapper, 1);
                    PredicateLambda predicate = new PredicateLambda(23);
                    FilteringSequence kept = new FilteringSequence(mapped, false, predicate);
                    KeyLambda sortKey = new KeyLambda(11);
                    return SequenceUtils.toList(new DerivedSequence(3, kept, sortKey));
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so the throw keyword only tells the compiler that this
            // path ends; each throwable, including the RuntimeExceptions built in kind 4, passes
            // through as the same object.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions from the reflective calls unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails, and the throwable is thrown as it
        // is without needing a throws declaration at the call site.
        throw (T) thrown;
    }
}
