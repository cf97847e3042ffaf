/*
 * Writes the short and full offer texts into text views: the price versions format the SKU's
 * display price into a string resource, and the default versions set fixed texts used until a
 * price arrives.
 */
package alien.green.weerdman.tripak

import alien.green.weerdman.R
import android.widget.TextView
import com.android.billingclient.api.SkuDetails

/** Offer texts of the subscription screen: with the SKU's price once it is known, defaults before. */
object CommonExtensions {
    fun makeSkuPriceTextShort(view: TextView, skuDetails: SkuDetails) {
        view.text = view.context.getString(R.string.price_short, skuDetails.price)
    }

    fun makeSkuPriceTextFull(view: TextView, skuDetails: SkuDetails) {
        view.text = view.context.getString(R.string.price_full, skuDetails.price)
    }

    fun makeDefaultShort(view: TextView) {
        view.setText(R.string.default_short)
    }

    fun makeDefaultFull(view: TextView) {
        view.setText(R.string.default_full)
    }
}
