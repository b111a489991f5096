package app.core.database.table

/** The tables a per-user cache database is created with. */
interface CacheTable

object ConfigCacheTable : CacheTable

object UserCacheTable : CacheTable

object EventCacheTable : CacheTable

object LogCacheTable : CacheTable

object PushCacheTable : CacheTable

object ReportCacheTable : CacheTable

object DownloadCacheTable : CacheTable
