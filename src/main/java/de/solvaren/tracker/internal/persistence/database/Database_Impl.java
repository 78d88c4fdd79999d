/*
 * Room database for one `event` table of type, tracked time, payload and an auto-increment id,
 * indexed on tracked_at_ms. createOpenHelper installs a delegate that creates, drops, validates
 * and opens this schema and forwards lifecycle events to the registered callbacks; on open it also
 * stores the database and starts invalidation tracking for `event`. Each DAO getter creates its
 * DAO on first use and returns that same instance afterwards. clearAllTables empties the table in
 * a transaction, then checkpoints the write-ahead log and vacuums.
 */
package de.solvaren.tracker.internal.persistence.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.EventDao;
import app.dao.RawQueryDao;
import app.dao.RoomEventDao;
import app.dao.RoomRawQueryDao;
import androidx.room.migration.Migration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Database_Impl extends Database {
   /**
    * Volatile so that a thread reading the field outside the lock sees a fully built DAO.
    */
   private volatile EventDao eventDao;
   private volatile RawQueryDao eventQueryDao;

   @Override
   public EventDao getEventBatchDao() {
      // Double-checked locking: the check repeated under the lock ensures that two racing threads
      // create only one RoomEventDao.
      if (this.eventDao != null) {
         return this.eventDao;
      } else {
         synchronized(this) {
            if (this.eventDao == null) {
               this.eventDao = new RoomEventDao(this);
            }

            return this.eventDao;
         }
      }
   }

   @Override
   public void clearAllTables() {
      // Room rejects this call on the main thread; the delete runs inside a transaction so it is
      // either fully applied or rolled back.
      super.assertNotMainThread();
      SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();

      try {
         super.beginTransaction();
         writableDatabase.execSQL("DELETE FROM `event`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // Runs in finally, so it happens even if the delete fails; SQLite cannot VACUUM inside an
         // open transaction, which is why it is skipped in that case.
         writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
         if (!writableDatabase.inTransaction()) {
            writableDatabase.execSQL("VACUUM");
         }

      }

   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      HashMap shadowTables = new HashMap(0);
      HashMap viewTables = new HashMap(0);
      // No shadow or view tables, so only changes to `event` are reported to observers.
      return new InvalidationTracker(this, shadowTables, viewTables, new String[]{"event"});
   }

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
      // The argument 1 is the schema version RoomOpenHelper compares with the stored database
      // version.
      RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
         public void createAllTables(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `event` (`type` TEXT NOT NULL, `tracked_at_ms` INTEGER NOT NULL, `payload` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_tracked_at_ms` ON `event` (`tracked_at_ms`)");
            // The identity hash stored here matches the first hash passed to RoomOpenHelper, which
            // compares the two when the database is opened.
            database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '70972a275a45fde789d99443363e258c')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS `event`");
            // Callbacks are told about the destructive migration only after the table has been
            // dropped.
            if (Database_Impl.this.mCallbacks != null) {
               int size = Database_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ((RoomDatabase.Callback)Database_Impl.this.mCallbacks.get(i)).onDestructiveMigration(database);
               }
            }

         }

         protected void onCreate(SupportSQLiteDatabase database) {
            if (Database_Impl.this.mCallbacks != null) {
               int size = Database_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ((RoomDatabase.Callback)Database_Impl.this.mCallbacks.get(i)).onCreate(database);
               }
            }

         }

         public void onOpen(SupportSQLiteDatabase database) {
            // The database must be stored and invalidation tracking started before callbacks run,
            // so that queries issued from onOpen work.
            Database_Impl.this.mDatabase = database;
            Database_Impl.this.internalInitInvalidationTracker(database);
            if (Database_Impl.this.mCallbacks != null) {
               int size = Database_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ((RoomDatabase.Callback)Database_Impl.this.mCallbacks.get(i)).onOpen(database);
               }
            }

         }

         public void onPostMigrate(SupportSQLiteDatabase database) {
         }

         public void onPreMigrate(SupportSQLiteDatabase database) {
            DBUtil.dropFtsSyncTriggers(database);
         }

         protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
            HashMap columns = new HashMap(4);
            // Every column is declared NOT NULL; only id has primary-key position 1, and position
            // 0 marks the others as not part of the key.
            columns.put("type", new TableInfo.Column("type", "TEXT", true, 0, (String)null, 1));
            columns.put("tracked_at_ms", new TableInfo.Column("tracked_at_ms", "INTEGER", true, 0, (String)null, 1));
            columns.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, (String)null, 1));
            columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
            HashSet foreignKeys = new HashSet(0);
            HashSet indices = new HashSet(1);
            indices.add(new TableInfo.Index("index_tracked_at_ms", false, Arrays.asList("tracked_at_ms"), Arrays.asList("ASC")));
            TableInfo expected = new TableInfo("event", columns, foreignKeys, indices);
            TableInfo found = TableInfo.read(database, "event");
            // A false result with the expected and found table descriptions tells RoomOpenHelper
            // that the schema check failed.
            if (!expected.equals(found)) {
               return new RoomOpenHelper.ValidationResult(false, "event(de.solvaren.tracker.internal.persistence.entities.EventEntity).\n Expected:\n" + expected + "\n" + " Found:\n" + found);
            } else {
               return new RoomOpenHelper.ValidationResult(true, (String)null);
            }
         }
      }, "70972a275a45fde789d99443363e258c", "536b78afbdbf6f6d998875ec769878c6");
      // Wraps the Room helper as the callback of a SQLite open helper that uses the configured
      // name and context, then builds it with the configured factory.
      SupportSQLiteOpenHelper.Configuration openHelperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
      return configuration.sqliteOpenHelperFactory.create(openHelperConfiguration);
   }

   @Override
   public RawQueryDao getTrackingDao() {
      if (this.eventQueryDao != null) {
         return this.eventQueryDao;
      } else {
         synchronized(this) {
            if (this.eventQueryDao == null) {
               this.eventQueryDao = new RoomRawQueryDao(this);
            }

            return this.eventQueryDao;
         }
      }
   }

   @Override
   public List getAutoMigrations(Map autoMigrationSpecs) {
      return Arrays.asList(new Migration[0]);
   }

   @Override
   public Set getRequiredAutoMigrationSpecs() {
      return new HashSet();
   }

   @Override
   protected Map getRequiredTypeConverters() {
      // Maps each DAO interface to the converter classes its generated Room implementation
      // declares it needs.
      HashMap converters = new HashMap();
      converters.put(RawQueryDao.class, RoomRawQueryDao.getRequiredConverters());
      converters.put(EventDao.class, RoomEventDao.getRequiredConverters());
      return converters;
   }
}
