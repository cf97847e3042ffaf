package alien.green.weerdman

import alien.green.weerdman.internalstore.Falanga4
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class EightiesBallyragTest {
    private lateinit var catalogue: EightiesBallyrag
    private val list get() = catalogue.findViewById<RecyclerView>(R.id.datamodels_list)
    private val items get() = (list.adapter as SkinDataAdapter).dataListItems
    private val cover get() = catalogue.supportFragmentManager.findFragmentById(R.id.main_fraimy)

    private fun idleUntil(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Past the door: a purchase that Play acknowledges opens the catalogue with the door's intent. */
    private fun openCatalogue() = launchFromLauncher().let { door ->
        door.onAcknowledgePurchaseResponse(billingResult(OK))
        Robolectric.buildActivity(EightiesBallyrag::class.java, shadowOf(door).nextStartedActivity).create().start().also {
            catalogue = it.get()
            assertTrue(cover is AnimationFragment)
            it.postCreate(null).resume().visible()
            idleUntil { cover == null && items.isNotEmpty() && list.childCount == items.size }
        }
    }

    private fun tapSave(position: Int) = list.getChildAt(position).findViewById<View>(R.id.skindataitemcheckbttn).performClick()

    /** The drawables that show the item's state: its button's and its own background. */
    private fun shown(position: Int) = list.getChildAt(position).let {
        shadowOf(it.findViewById<View>(R.id.skindataitemcheckbttn).background).createdFromResId to
            shadowOf(it.background).createdFromResId
    }

    private fun assertTabColors(white: Int, grey: Int) {
        assertEquals(ContextCompat.getColor(catalogue, R.color.white), catalogue.findViewById<TextView>(white).currentTextColor)
        assertEquals(ContextCompat.getColor(catalogue, R.color.menu_color2), catalogue.findViewById<TextView>(grey).currentTextColor)
    }

    @Test
    fun catalogueLoadsUnderTheCoverInTwoColumns() {
        openCatalogue()
        assertEquals(catalogue.assets.list("skins")!!.size, items.size)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun tabsShowAllOrSavedOnly() {
        openCatalogue()
        val all = items.size
        tapSave(1)
        idleUntil { shown(1).first == R.drawable.ic_faved }
        catalogue.findViewById<View>(R.id.oooooo2).performClick()
        idleUntil { items.size == 1 }
        assertTabColors(R.id.oooooo2, R.id.uuuu1)
        catalogue.findViewById<View>(R.id.uuuu1).performClick()
        idleUntil { items.size == all }
        assertTabColors(R.id.uuuu1, R.id.oooooo2)
    }

    @Test
    fun savedStateIsShownAndLastsAcrossRestarts() {
        val saved = R.drawable.ic_faved to R.drawable.background_selected1
        openCatalogue()
        tapSave(0)
        idleUntil { shown(0) == saved }
        openCatalogue()
        assertEquals(saved, shown(0))
        tapSave(0)
        idleUntil { shown(0) == R.drawable.ic_gene to R.drawable.plain_background }
    }

    @Test
    fun tapOpensTheItemAndBackClosesIt() {
        openCatalogue()
        list.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cover is SomeMoreFragment)
        catalogue.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(cover)
    }

    @Test
    fun resumeReloadsFromTheDatabase() {
        val controller = openCatalogue()
        thread { Falanga4.dao.itemChanged(items[0].copy(savedKey = true)) }.join()
        controller.pause().resume()
        idleUntil { items[0].savedKey }
    }
}
