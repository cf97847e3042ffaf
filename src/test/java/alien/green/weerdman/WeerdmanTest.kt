/*
 * Robolectric tests of the subscription offer that the launcher opens and of the skin catalogue it
 * leads to. No Play billing service runs, so the offer is driven by calling its billing callbacks
 * directly with built results. The catalogue is reached the same way, by acknowledging a purchase
 * and starting it from the intent the offer sent. Catalogue checks poll the main looper while Room
 * work finishes on background threads.
 */
package alien.green.weerdman

import alien.green.weerdman.internalstore.DataModelDao
import alien.green.weerdman.internalstore.Falanga4
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.concurrent.thread

/** Starts the activity that the manifest names as launcher, through the launch intent. */
fun launchFromLauncher(): FulminateCome {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    // setup() runs create, start and resume, so layout and click listeners exist before a test
    // touches them; the cast fails unless the launcher is FulminateCome.
    return Robolectric.buildActivity(launcher, intent).setup().get() as FulminateCome
}

fun billingResult(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

@RunWith(RobolectricTestRunner::class)
class FulminateComeTest {
    // JUnit makes a new instance for each test, so each test gets its own freshly launched offer
    // screen.
    private val door = launchFromLauncher()

    private fun text(id: Int) = door.findViewById<TextView>(id).text.toString()

    // SkuDetails parses this JSON; its price string is what the price texts must show, as in
    // price_short formatted with €2.49.
    private fun sku(id: String) = SkuDetails("""{"productId":"$id","type":"subs","price":"€2.49"}""")

    @Test
    fun launcherStartsTheOfferWhileBillingIsUnavailable() {
        assertEquals(door.getString(R.string.default_short), text(R.id.descriptionShort))
        assertEquals(door.getString(R.string.default_full), text(R.id.fullDescription))
        assertTrue(shadowOf(door.findViewById<VideoView>(R.id.vidView)).videoPath.endsWith("/${R.raw.videplayhor}"))
        // Google Play's billing service is not here: the door stays shut.
        assertNull(shadowOf(door).nextStartedActivity)
    }

    @Test
    fun privacyAndTermsOpenTheBrowser() {
        for ((view, address) in listOf(R.id.userPrivacy to R.string.firstSSil, R.id.userTerms to R.string.secondSSil)) {
            door.findViewById<View>(view).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val browser = shadowOf(door).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals(door.getString(address), browser.dataString)
        }
    }

    @Test
    fun subscribeWithoutSkuAsksForOne() {
        door.findViewById<View>(R.id.clicText).performClick()
        assertEquals("INSERT SKU VALUE", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun priceComesOnlyFromTheAskedSku() {
        // Neither a wrong product id with OK nor the right id with ERROR may change the texts;
        // only OK with sk_skin_thebest fills both.
        door.onSkuDetailsResponse(billingResult(OK), mutableListOf(sku("another_sku")))
        door.onSkuDetailsResponse(billingResult(ERROR), mutableListOf(sku("sk_skin_thebest")))
        assertEquals(door.getString(R.string.default_short), text(R.id.descriptionShort))
        door.onSkuDetailsResponse(billingResult(OK), mutableListOf(sku("sk_skin_thebest")))
        assertEquals(door.getString(R.string.price_short, "€2.49"), text(R.id.descriptionShort))
        assertEquals(door.getString(R.string.price_full, "€2.49"), text(R.id.fullDescription))
    }

    @Test
    fun acknowledgedPurchaseOpensTheCatalogue() {
        // A failed acknowledgement keeps the offer open; a successful one starts EightiesBallyrag
        // and finishes the offer.
        door.onAcknowledgePurchaseResponse(billingResult(ERROR))
        assertFalse(door.isFinishing)
        door.onAcknowledgePurchaseResponse(billingResult(OK))
        assertEquals(EightiesBallyrag::class.java.name, shadowOf(door).nextStartedActivity.component!!.className)
        assertTrue(door.isFinishing)
    }
}

@RunWith(RobolectricTestRunner::class)
class EightiesBallyragTest {
    private lateinit var catalogue: EightiesBallyrag
    /**
     * Getters rather than stored values: each read looks up the current catalogue, which
     * openCatalogue and recreate replace.
     */
    private val list get() = catalogue.findViewById<RecyclerView>(R.id.datamodels_list)
    private val items get() = (list.adapter as SkinDataAdapter).dataListItems
    private val cover get() = catalogue.supportFragmentManager.findFragmentById(R.id.main_fraimy)

    private fun idleUntil(done: () -> Boolean) {
        // Each round advances the main looper's clock 20 ms, checks, then sleeps 20 ms of real
        // time so IO work can finish; after 250 rounds the test fails.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Past the door: a purchase that Play acknowledges opens the catalogue with the door's intent. */
    private fun openCatalogue(beforeStart: (FragmentManager) -> Unit = {}) = launchFromLauncher().let { door ->
        door.onAcknowledgePurchaseResponse(billingResult(OK))
        // The catalogue is built from the intent the offer started, and set up only after
        // beforeStart, so callbacks registered there see its first fragments.
        Robolectric.buildActivity(EightiesBallyrag::class.java, shadowOf(door).nextStartedActivity).also {
            catalogue = it.get()
            beforeStart(catalogue.supportFragmentManager)
            it.setup()
            // Loaded means the cover fragment is gone, items arrived, and the list has laid out
            // one child per item.
            idleUntil { cover == null && items.isNotEmpty() && list.childCount == items.size }
        }
    }

    private fun tapSave(position: Int) = list.getChildAt(position).findViewById<View>(R.id.skindataitemcheckbttn).performClick()

    private fun shown(position: Int) = list.getChildAt(position).let {
        shadowOf(it.findViewById<View>(R.id.skindataitemcheckbttn).background).createdFromResId to
            shadowOf(it.background).createdFromResId
    }

    private fun assertTabColors(white: Int, grey: Int) {
        assertEquals(catalogue.getColor(R.color.white), catalogue.findViewById<TextView>(white).currentTextColor)
        assertEquals(catalogue.getColor(R.color.menu_color2), catalogue.findViewById<TextView>(grey).currentTextColor)
    }

    @Test
    fun catalogueLoadsUnderTheCoverInTwoColumns() {
        val covered = mutableListOf<Int>()
        openCatalogue {
            it.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                    // Records the id of the container each AnimationFragment view is placed in;
                    // exactly one, main_fraimy, is expected.
                    if (f is AnimationFragment) covered += (v.parent as View).id
                }
            }, false)
        }
        assertEquals(listOf(R.id.main_fraimy), covered)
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
        // The second tab must list just the one saved item, so no row may be saved beforehand.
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
        // A second offer and catalogue read the same database, so the saved look must return
        // without another tap.
        openCatalogue()
        assertEquals(saved, shown(0))
        tapSave(0)
        idleUntil { shown(0) == R.drawable.ic_gene to R.drawable.plain_background }
    }

    @Test
    fun tapOpensTheItemAndBackClosesIt() {
        val controller = openCatalogue()
        val dao = Falanga4.dao
        // Delegation with by forwards every call to the real DAO; only catchUp changes, pausing
        // 300 ms so loads outlast recreation.
        Falanga4.dao = object : DataModelDao by dao { override fun catchUp() = dao.catchUp().also { Thread.sleep(300) } }
        // Two quick recreations leave slow loads finishing after their activity is gone; the final
        // instance must still fill its list.
        catalogue = controller.recreate().recreate().get()
        idleUntil { list.childCount > 2 }
        list.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After another recreation the opened item must be back in the cover container, and Back
        // must then remove it.
        catalogue = controller.recreate().get()
        assertTrue(cover is SomeMoreFragment)
        catalogue.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(cover)
    }

    @Test
    fun resumeReloadsFromTheDatabase() {
        val controller = openCatalogue()
        // Room refuses queries on the main thread by default, hence the separate thread; join
        // waits for the write.
        thread { Falanga4.dao.itemChanged(items[0].copy(savedKey = true)) }.join()
        controller.pause().resume()
        // Pause then resume must read the table again, so item 0 shows the new saved flag.
        idleUntil { items[0].savedKey }
    }
}
