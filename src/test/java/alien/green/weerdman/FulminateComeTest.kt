package alien.green.weerdman

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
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

/** Starts the activity that the manifest names as launcher, through the launch intent. */
fun launchFromLauncher(): FulminateCome {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(launcher, intent).setup().get() as FulminateCome
}

fun billingResult(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

@RunWith(RobolectricTestRunner::class)
class FulminateComeTest {
    private val door = launchFromLauncher()

    private fun text(id: Int) = door.findViewById<TextView>(id).text.toString()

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
        door.onSkuDetailsResponse(billingResult(OK), mutableListOf(sku("another_sku")))
        door.onSkuDetailsResponse(billingResult(ERROR), mutableListOf(sku("sk_skin_thebest")))
        assertEquals(door.getString(R.string.default_short), text(R.id.descriptionShort))
        door.onSkuDetailsResponse(billingResult(OK), mutableListOf(sku("sk_skin_thebest")))
        assertEquals(door.getString(R.string.price_short, "€2.49"), text(R.id.descriptionShort))
        assertEquals(door.getString(R.string.price_full, "€2.49"), text(R.id.fullDescription))
    }

    @Test
    fun acknowledgedPurchaseOpensTheCatalogue() {
        door.onAcknowledgePurchaseResponse(billingResult(ERROR))
        assertFalse(door.isFinishing)
        door.onAcknowledgePurchaseResponse(billingResult(OK))
        assertEquals(EightiesBallyrag::class.java.name, shadowOf(door).nextStartedActivity.component!!.className)
        assertTrue(door.isFinishing)
    }
}
