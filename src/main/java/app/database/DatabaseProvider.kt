package app.database

import app.storage.DatabaseNameProvider
import android.app.Application
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import app.dao.EventDao
import app.dao.RawQueryDao
import de.solvaren.tracker.internal.persistence.database.Database
import factories.SecureSessionStore
import net.sqlcipher.database.SupportFactory

/**
 * Creates, configures, and manages the Room database, optionally encrypted
 * with SQLCipher.
 *
 * The instance is built when the provider is constructed, attaching a
 * [SupportFactory] with the stored passphrase and registering a cleanup
 * callback. If no passphrase is stored, the secrets are reset, the stale
 * database is deleted and the passphrase is read again.
 *
 * @param application
 * The application context, needed for database path resolution.
 * @param encrypted
 * Whether the database should be encrypted with SQLCipher.
 */
internal class DatabaseProvider(
    private val application: Application,
    private val builder: RoomDatabase.Builder<Database>,
    private val secretsManager : SecureSessionStore,
    private val encrypted: Boolean,
) {
  private val databaseName = DatabaseNameProvider.getName(application)
  private val databaseLazy =
    lazy<Database> {
      // The factory is built even when unencrypted; loadPassphrase then returns null and the
      // factory goes unused.
      val factory = SupportFactory(loadPassphrase())
      val callbackBuilder = builder.addCallback(
          object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
              // This runs only when Room creates the schema, and deletes every file listed in
              // DATABASE_NAMES.
              deleteDatabases()
            }
          },
      )

      // Without this open helper the passphrase is ignored and the file is plain SQLite.
      if (encrypted) {
        callbackBuilder.openHelperFactory(factory)
      }

      // A schema version mismatch drops and recreates the tables instead of failing, which loses
      // all stored events.
      callbackBuilder
          .fallbackToDestructiveMigration()
          .build()
    }

  /** The configured database instance. */
  private val database: Database
    get() = databaseLazy.value

  /** DAO for executing raw queries against the database. */
  private val queryRunner: RawQueryDao = database.trackingDao

  /** DAO for the stored events. */
  val cleaner: EventDao = database.eventBatchDao

  /** Whether this provider was created with encryption enabled. */
  val isEncrypted: Boolean
    get() = encrypted

  private fun deleteDatabases() {
    DATABASE_NAMES.forEach { name -> application.deleteDatabase(name) }
  }

  private fun isOversized(): Boolean {
    val path = application.getDatabasePath(databaseName)
    // The limit is 100 * 1024 * 1024 = 104,857,600 bytes. A missing file never counts as
    // oversized.
    return path.exists() && path.length() >= MAX_DATABASE_SIZE_BYTES
  }

  private fun loadPassphrase(): ByteArray? {
    if (!encrypted) return null

    var token = secretsManager.getToken()
    // An encrypted file can't be opened without its passphrase, so the file is deleted before the
    // token is read again after clear(). The result may still be null.
    if (token == null) {
      secretsManager.clear()
      application.deleteDatabase(databaseName)
      token = secretsManager.getToken()
    }

    return token
  }

  /** Clears all locally stored event data. */
  suspend fun clearDatabase() {
    database.eventBatchDao.deleteAllEvents()
  }

  /** Reclaims free pages when the database file exceeds the size threshold. */
  suspend fun vacuum() {
    // VACUUM rewrites the whole file, so it runs only once the size threshold is reached.
    if (!isOversized()) return
    database.trackingDao.executeQuery(SimpleSQLiteQuery("VACUUM"))
  }

  companion object {
    private val DATABASE_NAMES = listOf("solvaren_tracker.db")
    private const val MAX_DATABASE_SIZE_BYTES = 100L * 1024 * 1024
  }
}
