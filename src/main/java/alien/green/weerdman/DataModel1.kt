package alien.green.weerdman

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One skin of the catalogue: its picture, which is also its key, and whether it is saved. */
@Entity
data class DataModel1(
    @PrimaryKey val titleImagePath: String,
    var savedKey: Boolean = false
)
