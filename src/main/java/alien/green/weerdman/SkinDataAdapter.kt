/*
 * Binds a list of DataModel1 items to rows that show the item's title image and a favourite
 * button. The button icon and the row background are chosen from savedKey. Row taps and button
 * taps are passed back through the two constructor lambdas, so the owner decides what opening an
 * item or changing its favourite status does. dataListItems is assigned from outside the adapter.
 */
package alien.green.weerdman

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class SkinDataAdapter(private val openClick: (DataModel1) -> Unit, private val changeFaveStatus: (DataModel1) -> Unit) : RecyclerView.Adapter<SkinDataAdapter.SkinDataVH>() {

    var dataListItems = listOf<DataModel1>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinDataVH {
        return SkinDataVH(LayoutInflater.from(parent.context).inflate(R.layout.skindataitem, parent, false))
    }

    override fun onBindViewHolder(holder: SkinDataVH, position: Int) {
        // The row click reads the list again at position when tapped, so it opens whichever item
        // holds that index at that moment.
        holder.setSkinData(dataListItems[position])
        holder.itemView.setOnClickListener {
            openClick.invoke(dataListItems[position])
        }
    }

    override fun getItemCount(): Int = dataListItems.size

    inner class SkinDataVH(private val pView: View) : RecyclerView.ViewHolder(pView) {

        /**
         * Holders are reused, so the favourite listener is set again on every bind and always acts
         * on the item currently shown.
         */
        fun setSkinData(dm: DataModel1) {
            pView.findViewById<ImageButton>(R.id.skindataitemcheckbttn).setOnClickListener {
                changeFaveStatus.invoke(dm)
            }
            Glide.with(pView.context)
                .load(dm.titleImagePath)
                .into(pView.findViewById<ImageView>(R.id.skindataitem_image))
            // When savedKey is true the row gets ic_faved and background_selected1; when it is
            // false it gets ic_gene and plain_background.
            pView.findViewById<ImageButton>(R.id.skindataitemcheckbttn).background = ContextCompat.getDrawable(pView.context,
                if (dm.savedKey) R.drawable.ic_faved
                else R.drawable.ic_gene
            )
            pView.background = ContextCompat.getDrawable(pView.context,
                if (dm.savedKey) R.drawable.background_selected1
                else R.drawable.plain_background
            )


        }
    }
}
