package alien.green.weerdman

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/** Shows one item over the list, its picture large. */
class SomeMoreFragment(private val dm1: DataModel1) : Fragment(R.layout.some_more_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Glide.with(this).load(dm1.titleImagePath).into(view.findViewById(R.id.some_more_image))
    }
}
