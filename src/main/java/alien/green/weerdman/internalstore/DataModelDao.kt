/*
 * Room access to the DataModel1 table: catchUp reads every row, itemChanged rewrites the row with
 * the same titleImagePath, insertAll adds rows.
 */
package alien.green.weerdman.internalstore

import alien.green.weerdman.DataModel1
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface DataModelDao {
    @Query("SELECT * FROM DataModel1")
    fun catchUp(): List<DataModel1>

    @Update
    fun itemChanged(dm: DataModel1)

    @Insert
    fun insertAll(items: List<DataModel1>)
}
