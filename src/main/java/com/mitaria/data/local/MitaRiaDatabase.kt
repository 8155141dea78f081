/*
 * Declares the Room database for catch items, tags and lockers, applies Converters to
 * non-primitive columns, and hands out one shared instance through getInstance. When the database
 * file is first created, a callback seeds five default lockers. A schema version change with no
 * migration wipes and recreates the tables, so stored data is lost.
 */
package com.mitaria.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.mitaria.data.local.dao.CatchDao
import com.mitaria.data.local.dao.LockerDao
import com.mitaria.data.local.dao.TagDao
import com.mitaria.data.local.entity.CatchItemEntity
import com.mitaria.data.local.entity.LockerEntity
import com.mitaria.data.local.entity.TagEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(
    entities = [
        CatchItemEntity::class,
        TagEntity::class,
        LockerEntity::class
    ],
    version = 2,
    exportSchema = true,
    // Add type converters for complex fields (cookingSteps, ingredients, platform, contentType)
)
@TypeConverters(Converters::class)
abstract class MitaRiaDatabase : RoomDatabase() {

    abstract fun catchDao(): CatchDao

    abstract fun tagDao(): TagDao

    abstract fun lockerDao(): LockerDao

    companion object {
        @Volatile
        private var INSTANCE: MitaRiaDatabase? = null

        fun getInstance(context: Context): MitaRiaDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built the instance while this one waited
                INSTANCE?.let { return it }
                // The application context keeps the process-wide singleton from holding on to an
                // Activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    MitaRiaDatabase::class.java,
                    "mitaria.db"
                )
                    .addCallback(object : RoomDatabase.Callback() {
                            override fun onCreate(db: SupportSQLiteDatabase) {
                                super.onCreate(db)
                                // Pre-populate default lockers on first run
                                CoroutineScope(Dispatchers.IO).launch {
                                    val lockerDao = getInstance(context).lockerDao()
                                    lockerDao.insertLockers(
                                        listOf(
                                            LockerEntity(1, "Favorites", "star", "#00FF87", isPinned = true),
                                            LockerEntity(2, "Cookbook / Rezepte", "restaurant", "#F97316", isPinned = true),
                                            LockerEntity(3, "Articles / Read Later", "article", "#38BDF8", isPinned = false),
                                            LockerEntity(4, "Social & Reels", "play_circle", "#E1306C", isPinned = false),
                                            LockerEntity(5, "Tech & Tools", "code", "#A78BFA", isPinned = false)
                                        )
                                    )
                                }
                            }
                        })
                    .fallbackToDestructiveMigration()
                    .build()
                // The instance is assigned only after build() returns, so other threads never see
                // a half-configured database.
                INSTANCE = instance
                instance
            }
        }
    }
}
