/*
 * Room database with the single DataModel1 table at schema version 1; its DAO is shared through
 * the companion's lateinit field, which throws if read before assignment.
 */
package alien.green.weerdman.internalstore

import alien.green.weerdman.DataModel1
import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [DataModel1::class], version = 1, exportSchema = false)
abstract class Falanga4 : RoomDatabase() {
    abstract fun dataModelDao(): DataModelDao

    companion object {
        /** Set once by WeerdmanApp when the program starts. */
        lateinit var dao: DataModelDao
    }
}
