/*
 * Shows a subscription screen. On creation it connects a BillingClient. When setup succeeds, an
 * owned subscription jumps straight to EightiesBallyrag; otherwise it requests details for skuId.
 * The returned SkuDetails is stored and its price is written into the two description views, and
 * tapping clicText launches the purchase flow with it. A completed purchase is acknowledged, and
 * only a successful acknowledgement opens the next screen and finishes this one. The activity
 * implements every billing callback itself, so bublik, skuDetails and TRFLS are the state those
 * callbacks share.
 */
package alien.green.weerdman

import alien.green.weerdman.tripak.CommonExtensions
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.coroutines.launch

class FulminateCome : AppCompatActivity(), PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * Built in onCreate before startConnection; every billing call and every reconnection goes
     * through this one client.
     */
    private lateinit var bublik: BillingClient
    var skuDetails: SkuDetails? = null
    /**
     * Set when setup finds an owned subscription; limon then skips both the view change and the
     * details query.
     */
    private var TRFLS = false
    private var responsGood = BillingClient.BillingResponseCode.OK
    /**
     * Type string passed to both queryPurchases and the details request, the same value as
     * BillingClient.SkuType.SUBS.
     */
    private val subscriptionType = "subs"
    /**
     * The only product id requested; onSkuDetailsResponse keeps only the entry whose sku equals
     * it.
     */
    var skuId = "sk_skin_thebest"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.billing_fragment)
        findViewById<TextView>(R.id.userTerms).setOnClickListener {
            intentToTerms()

        }
        findViewById<TextView>(R.id.userPrivacy).setOnClickListener {
            intentToPrivacy()
        }


        bublik = BillingClient
            .newBuilder(applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // Asynchronous: the result arrives later in onBillingSetupFinished, so skuDetails is still
        // null right after this call.
        bublik.startConnection(this)


        findViewById<TextView>(R.id.clicText).setOnClickListener {

            // Only onSkuDetailsResponse fills skuDetails. A tap before that response arrives, or
            // after a response with no matching sku, shows a toast instead of starting a flow.
            if (skuDetails != null) {


                bublik.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build())

            } else Toast.makeText(applicationContext, "INSERT SKU VALUE", Toast.LENGTH_LONG).show()
        }


            // Runs during onCreate, before the connection has reported, so skuDetails is normally
            // still null here and the default texts are shown. onSkuDetailsResponse later
            // overwrites them with the price.
            if (isPriceKnown()) {

                CommonExtensions.makeSkuPriceTextShort(findViewById(R.id.descriptionShort), skuDetails!!)
                CommonExtensions.makeSkuPriceTextFull(findViewById(R.id.fullDescription), skuDetails!!)
            }
            else {
               CommonExtensions.makeDefaultShort(findViewById(R.id.descriptionShort))
               CommonExtensions.makeDefaultFull(findViewById(R.id.fullDescription))
            }






    }

    override fun onResume() {
        super.onResume()
        onResumeStart()
    }

    /**
     * Runs on every resume, so the background video is set up and started again each time the
     * activity returns to the foreground.
     */
    private fun onResumeStart() {
        lifecycleScope.launch {
            findViewById<VideoView>(R.id.vidView).apply {
                setVideoPath(pathToVideo())
                // Looping is set in this callback because the player is only handed over once it
                // is prepared.
                setOnPreparedListener {
                    it?.isLooping = true
                }
                start()
            }
        }
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id, which
     * VideoView opens as a local resource.
     */
    private fun pathToVideo(): String = "android.resource://$packageName/${R.raw.videplayhor}"

    /**
     * Opens the URL stored in firstSSil with whatever app handles ACTION_VIEW.
     */
    fun intentToPrivacy() {
        lifecycleScope.launch {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(getString(R.string.firstSSil))
            startActivity(i)
        }
    }

    fun intentToTerms() {
        lifecycleScope.launch {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(getString(R.string.secondSSil))
            startActivity(i)
        }
    }


    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // A null list or any non-OK code, such as a cancelled flow, leaves the screen unchanged.
        if (billingResult.responseCode == responsGood && purchases != null) {
            for (purchase in purchases) {
                // Pending purchases are skipped here, so only a completed purchase for this
                // package is acknowledged; each acknowledgement reports back to
                // onAcknowledgePurchaseResponse.
                if (purchase.packageName == packageName && purchase.purchaseState == Purchase.PurchaseState.PURCHASED)
                    bublik.acknowledgePurchase(acknowledgePurchaseParams(purchase), this)
            }
        }
    }


    private fun acknowledgePurchaseParams(purchase: Purchase): AcknowledgePurchaseParams
            = AcknowledgePurchaseParams
        .newBuilder()
        .setPurchaseToken(purchase.purchaseToken)
        .build()

    /**
     * Navigation happens only after an acknowledgement succeeds; a failed one leaves the user on
     * this screen.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == responsGood) {
            startAct()
        }
    }

    /**
     * finish removes this screen from the back stack, so pressing back from the next screen does
     * not return here.
     */
    private fun startAct()  {
        startActivity(Intent(this, EightiesBallyrag::class.java))
        finish()
    }

    /**
     * A non-OK setup result skips both the purchase check and the details query, so the price
     * loads only after a later successful setup.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == responsGood) {
            // Synchronous query of the subscriptions the client already has on record for this
            // user.
            val purchasesResult = bublik.queryPurchases(subscriptionType)
            val purchasesList = purchasesResult.purchasesList

            for (purchase in purchasesList!!) {
                if (purchase.packageName == packageName && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    TRFLS = true
                    startAct()
                }
            }
            // Called even after startAct; TRFLS turns it into a no-op when an owned purchase was
            // found.
            limon()
        }
    }

    private fun skuDetailsParam(): SkuDetailsParams
            = SkuDetailsParams.newBuilder()
        .setType(subscriptionType)
        .setSkusList(arrayListOf(skuId))
        .build()

    private fun limon() {
        if (!TRFLS) {
            findViewById<ImageView>(R.id.ergjoje).visibility = View.GONE
           bublik.querySkuDetailsAsync(skuDetailsParam(), this)
        }
    }
    /**
     * Reconnects at once; the next successful setup reruns the purchase check and the details
     * query.
     */
    override fun onBillingServiceDisconnected() {
        bublik.startConnection(this)
    }

    /**
     * Stores the matching SkuDetails so the purchase button can start a flow, and replaces the
     * default texts with the price. For example, with skuId sk_skin_thebest, a list holding only
     * other skus leaves skuDetails null.
     */
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        if (billingResult.responseCode == responsGood) {
            if (skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    if (skuDetails.sku == skuId) {
                        this.skuDetails = skuDetails
                        CommonExtensions.makeSkuPriceTextShort(findViewById(R.id.descriptionShort), skuDetails)
                        CommonExtensions.makeSkuPriceTextFull(findViewById(R.id.fullDescription), skuDetails)
                    }
                }
            }
        }
    }


    /**
     * True once a SkuDetails with a price has been stored, which happens only in
     * onSkuDetailsResponse.
     */
    private fun isPriceKnown(): Boolean = skuDetails?.price != null



}
