/*
 * Pulls station and fuel price data from a remote source and stores it through the DAO's database
 * helpers. Each fetch method calls the remote source first and returns any non-success result as
 * is. Every row written during one call carries a single clock reading. After the station rows are
 * written, per-fuel price rows built by buildPrices are inserted in a batch. The counts returned
 * in ApiSuccess are counts of stations, not of price rows.
 */
package unnamed

class FuelPriceRepository(
    val dao: FuelPriceDao,
    val stationSource: StationRemoteSource,
) {
    /**
     * Each method reads this once into now, so all rows written by one call share the same
     * timestamp.
     */
    val clock: () -> Long = { System.currentTimeMillis() }

    @Suppress("UNCHECKED_CAST")
    suspend fun fetchPrices(apiKey: String): ApiResult<Int> {
        val stationIds: List<String> = runDatabaseCall(StationListQuery(3), dao.database, true, false)
        // With no stored station ids, the remote source is never called and zero is reported.
        if (stationIds.isEmpty()) return ApiSuccess(0)

        val result = stationSource.fetchPrices(apiKey, stationIds)
        // A non-success result is returned as the same object, retyped to the Int type parameter.
        if (result !is ApiSuccess) return result as ApiResult<Int>

        val now = clock()
        val priceLists = ArrayList<FuelPrice>()
        var updated = 0
        // Each entry pairs a station id with that station's remote result, which may be null.
        for ((id, r) in result.data) {
            // Stations without an entry or reported "not found" are neither stored nor counted, and they get no price
            // entries.
            if (r == null || r.status == "not found") continue
            // Any status other than "open" marks the station closed.
            val isOpen = r.status == "open"
            runDatabaseCall(StationPriceUpdate(r.e5, r.e10, r.diesel, isOpen, now, id), dao.database, false, true)
            // The counter counts stations, not price rows: a station with all three prices adds
            // one here and three FuelPrice rows to the batch.
            updated++
            priceLists.addAll(buildPrices(id, r.e5, r.e10, r.diesel, now))
        }
        // Price rows go in as one batch after the loop, so every station update is done before any
        // price row is written.
        dao.insertPrices(priceLists)
        return ApiSuccess(updated)
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun fetchStations(apiKey: String, lat: Double, lon: Double, radiusKm: Int): ApiResult<Int> {
        val result = stationSource.fetchStations(apiKey, lat, lon, radiusKm)
        if (result !is ApiSuccess) return result as ApiResult<Int>

        val now = clock()
        val remoteStations = result.data
        val stations = remoteStations.map { r ->
            StationSummary(
                id = r.id, name = r.name, brand = r.brand,
                street = r.street, houseNumber = r.houseNumber,
                postCode = r.postCode, place = r.place,
                lat = r.lat, lng = r.lng,
                isOpen = r.isOpen, e5 = r.e5, e10 = r.e10, diesel = r.diesel,
                lastUpdated = now
            )
        }

        // sortOrder keeps the position in the remote list, and a missing linePrice is stored as
        // 0.0.
        val prices = remoteStations.mapIndexed { index, r ->
            PriceRecord(
                stationId = r.id,
                linePrice = r.linePrice ?: 0.0,
                cachedAt = now,
                sortOrder = index
            )
        }

        // Stations and their price records are passed together to runInTransaction before the
        // per-fuel rows are built from the same summaries.
        runInTransaction(dao.database, DaoTransaction(dao, stations, prices, null, 1))

        val rawPrices = stations.flatMap {
            buildPrices(it.id, it.e5, it.e10, it.diesel, now)
        }
        dao.insertPrices(rawPrices)
        runDatabaseCall(DaoStatement(29), dao.database, false, true)

        // The count is the number of remote stations received, including any that had no fuel
        // prices.
        return ApiSuccess(remoteStations.size)
    }

    suspend fun fetchStation(apiKey: String, stationId: String): ApiResult<StationDto> {
        val result = stationSource.fetchStationDetail(apiKey, stationId)
        if (result !is ApiSuccess) return result

        val now = clock()
        val station = result.data
        val summary = StationSummary(
            id = station.id, name = station.name, brand = station.brand,
            street = station.street, houseNumber = station.houseNumber,
            postCode = station.postCode, place = station.place,
            lat = station.lat, lng = station.lng,
            isOpen = station.isOpen, e5 = station.e5, e10 = station.e10, diesel = station.diesel,
            lastUpdated = now
        )

        // The summary is written before its per-fuel price rows are inserted.
        runDatabaseCall(DaoInsert(1, dao, summary), dao.database, false, true)
        val prices = buildPrices(station.id, station.e5, station.e10, station.diesel, now)
        dao.insertPrices(prices)

        // The original remote result is returned, not the summary that was stored.
        return result
    }

    // Stores a new entry when the station is absent and returns true; otherwise removes it and returns false.
    suspend fun toggleFavorite(stationId: String): Boolean {
        val found: Boolean = runDatabaseCall(StationIdQuery(stationId, 5), dao.database, true, false)
        if (!found) {
            val entry = StationEntry(stationId, clock())
            runDatabaseCall(DaoInsert(2, dao, entry), dao.database, false, true)
            return true
        }
        // A station already present takes this removal path, followed by one more statement on the
        // database.
        runDatabaseCall(StationIdQuery(stationId, 4), dao.database, false, true)
        runDatabaseCall(DaoStatement(29), dao.database, false, true)
        return false
    }

    companion object {
        /**
         * Adds one row for each non-null price, in E5, E10, DIESEL order. For example, e5=1.80,
         * e10=null and diesel=1.65 give two rows, and input with all three null gives an empty
         * list.
         */
        @JvmStatic
        fun buildPrices(id: String, e5: Double?, e10: Double?, diesel: Double?, ts: Long): List<FuelPrice> =
            buildList {
                if (e5 != null) add(FuelPrice(id, "E5", e5, ts))
                if (e10 != null) add(FuelPrice(id, "E10", e10, ts))
                if (diesel != null) add(FuelPrice(id, "DIESEL", diesel, ts))
            }
    }
}
