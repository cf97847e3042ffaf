/*
 * Displays one skin's picture, loaded by Glide from the path kept in the fragment's arguments.
 */
package alien.green.weerdman

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/** Shows one item over the list, its picture large. */
class SomeMoreFragment() : Fragment(R.layout.some_more_fragment) {
    /**
     * The path goes into arguments rather than a field, so it survives the fragment being
     * recreated through the empty constructor.
     */
    constructor(dm1: DataModel1) : this() {
        arguments = Bundle().apply { putString("titleImagePath", dm1.titleImagePath) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Glide.with(this).load(requireArguments().getString("titleImagePath")).into(view.findViewById(R.id.some_more_image))
    }
}
