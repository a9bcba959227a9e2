/*
 * Declares the database type whose one accessor is the fuel price DAO; TankblickDatabase_Impl
 * supplies the DAO and the schema.
 */
package de.mymiggi.tankblick.data.local;

import unnamed.BaseRoomDatabase;
import unnamed.FuelPriceDao;

/**
 * The app's database: the stored stations, the last list, the fuel prices and the favourites.
 */
public abstract class TankblickDatabase extends BaseRoomDatabase {
    public abstract FuelPriceDao fuelPriceDao();
}
