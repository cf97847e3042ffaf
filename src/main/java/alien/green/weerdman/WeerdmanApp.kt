/*
 * Builds the Room database at program start and stores its DAO in Falanga4.dao for every later
 * reader.
 */
package alien.green.weerdman

import alien.green.weerdman.internalstore.Falanga4
import android.app.Application
import androidx.room.Room

class WeerdmanApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Falanga4.dao = Room.databaseBuilder(this, Falanga4::class.java, "falanga4").build().dataModelDao()
    }
}
