/*
 * Supplies the concrete database for TankblickDatabase. It has schema version 1 with four tables,
 * and it needs no auto migrations, specs or type converters. It builds one FuelPriceDao on first
 * request and hands out the same one afterwards.
 */
package de.mymiggi.tankblick.data.local;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.reflect.KClass;

import unnamed.FuelPriceDao;
import unnamed.OpenHelper;

/**
 * The implementation that DatabaseProvider finds by name: the schema, one table an entity, and the DAO.
 */
public final class TankblickDatabase_Impl extends TankblickDatabase {
    /**
     * Set by fuelPriceDao on its first call; that method's lock guards it.
     */
    private FuelPriceDao dao;

    @Override
    public OpenHelper createOpenHelper() {
        // SupportFactory runs these four statements in order, and only when the file is first
        // created. Its onUpgrade is empty, so an existing file keeps its old tables after a change
        // here. FuelPrice's key is (stationId, fuelType, timestamp), so two E5 prices of one
        // station at different times are both kept.
        return new OpenHelper(1,
                "CREATE TABLE StationSummary (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, brand TEXT, street TEXT, houseNumber TEXT, postCode INTEGER, place TEXT, lat REAL NOT NULL, lng REAL NOT NULL, isOpen INTEGER NOT NULL, e5 REAL, e10 REAL, diesel REAL, lastUpdated INTEGER NOT NULL)",
                "CREATE TABLE PriceRecord (stationId TEXT NOT NULL PRIMARY KEY, linePrice REAL NOT NULL, cachedAt INTEGER NOT NULL, sortOrder INTEGER NOT NULL)",
                "CREATE TABLE FuelPrice (stationId TEXT NOT NULL, fuelType TEXT NOT NULL, price REAL NOT NULL, timestamp INTEGER NOT NULL, PRIMARY KEY (stationId, fuelType, timestamp))",
                "CREATE TABLE StationEntry (stationId TEXT NOT NULL PRIMARY KEY, addedAt INTEGER NOT NULL)");
    }

    // the tables whose changes a tracker would watch
    @Override
    public Object createTracker() {
        // These names must match the CREATE TABLE statements in createOpenHelper; a renamed table
        // has to change in both places.
        return Arrays.asList("StationSummary", "PriceRecord", "FuelPrice", "StationEntry");
    }

    /**
     * This is empty, as are createAutoMigrations and requiredTypeConverters, because the schema
     * declares no specs, migrations or converters.
     */
    @Override
    public Set<KClass<?>> requiredAutoMigrationSpecs() {
        return Collections.emptySet();
    }

    @Override
    public List<Object> createAutoMigrations(Map<KClass<?>, Object> specs) {
        return Collections.emptyList();
    }

    @Override
    public LinkedHashMap<KClass<?>, List<KClass<?>>> requiredTypeConverters() {
        return new LinkedHashMap<>();
    }

    @Override
    public synchronized FuelPriceDao fuelPriceDao() {
        // Because the method is synchronized, two threads calling at once both get the same
        // instance.
        if (dao == null) {
            dao = new FuelPriceDao(this);
        }
        return dao;
    }
}
