/*
 * Seeds the skin table from the files under assets/skins on the IO dispatcher, then, back on the
 * main thread, asks the hosting EightiesBallyrag to hide the cover.
 */
package alien.green.weerdman

import alien.green.weerdman.internalstore.Falanga4
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Covers the list while the bundled catalogue (assets/skins) is put into an empty table. */
class AnimationFragment : Fragment(R.layout.animation_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Only an empty table is filled, so rows and their saved flags from earlier starts
                // are kept.
                if (Falanga4.dao.catchUp().isEmpty()) {
                    Falanga4.dao.insertAll(requireContext().assets.list("skins")!!.map {
                        DataModel1("file:///android_asset/skins/$it")
                    })
                }
            }
            (activity as EightiesBallyrag).hideAnimations()
        }
    }
}
