/*
 * Shows a two-column grid of DataModel1 items loaded through the DAO, with two tab labels that
 * switch between all items and only those whose savedKey is true. activeTab holds that choice, and
 * each reload reads the list on the IO dispatcher, then filters it and hands it to the adapter on
 * the main thread. Tapping an item adds a SomeMoreFragment on the back stack, while the adapter's
 * second callback flips savedKey, passes the item to the DAO and reloads. An AnimationFragment is
 * added on a fresh start, and hideAnimations removes it after starting a reload.
 */
package alien.green.weerdman

import alien.green.weerdman.internalstore.DataModelDao
import alien.green.weerdman.internalstore.Falanga4
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EightiesBallyrag : AppCompatActivity() {
    /**
     * Resolved on first use, so the DAO is read from Falanga4 only when a reload or toggle first
     * needs it.
     */
    private val dataModelDao: DataModelDao by lazy {
        Falanga4.dao
    }
    private val animationFragment: AnimationFragment by lazy {
        // Reuses the fragment the manager restored in main_fraimy after recreation and otherwise
        // builds a new one, so hideAnimations removes the instance actually shown.
        supportFragmentManager.findFragmentById(R.id.main_fraimy) as? AnimationFragment ?: AnimationFragment()
    }

    private lateinit var dataAdapter: SkinDataAdapter
    /**
     * False shows every item and true shows only items with savedKey set; reloadList reads it when
     * its data arrives, not when the load starts.
     */
    var activeTab = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.single_activity)
        menu_adjustments()
        // Adds the animation only on a fresh start, because after recreation the fragment manager
        // restores it itself.
        if (savedInstanceState == null) showAnimations()
        // Must run before onResume, since reloadList assigns to dataAdapter, a lateinit property
        // that throws if read before it is set.
        setViewContentItems()
    }

    override fun onResume() {
        super.onResume()
        reloadList()
    }

    private fun setViewContentItems() {
        dataAdapter = SkinDataAdapter(
            { showSomeMoreFragment(it) },
            { changeSavedStatus(it) }
        )
        findViewById<RecyclerView>(R.id.datamodels_list).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.datamodels_list).adapter = dataAdapter
    }


    private fun menu_adjustments() {
        // First tab shows the full list, turning its own label white and dimming the other label.
        findViewById<TextView>(R.id.uuuu1).setOnClickListener {
            findViewById<TextView>(R.id.oooooo2).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.menu_color2
                )
            )
            activeTab = false
            reloadList()
            findViewById<TextView>(R.id.uuuu1).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
        }
        // Second tab shows saved items only and swaps the two label colours.
        findViewById<TextView>(R.id.oooooo2).setOnClickListener {
            activeTab = true
            findViewById<TextView>(R.id.oooooo2).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            reloadList()
            findViewById<TextView>(R.id.uuuu1).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.menu_color2
                )
            )
        }
    }


    fun showAnimations() {
        supportFragmentManager.beginTransaction()
            .add(R.id.main_fraimy, animationFragment)
            .commit()
    }


    fun hideAnimations() {
        reloadList()
        supportFragmentManager.beginTransaction()
            .remove(animationFragment).commit()
    }

    fun showSomeMoreFragment(dm1: DataModel1) {
        // Added over the existing content with a back-stack entry, so Back removes the detail
        // fragment again.
        supportFragmentManager.beginTransaction().addToBackStack(null)
            .add(R.id.main_fraimy, SomeMoreFragment(dm1)).commit()
    }

    fun changeSavedStatus(dm: DataModel1) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Flips the flag on the item object the adapter holds before the DAO call, so true
                // becomes false and false becomes true.
                dm.savedKey = !dm.savedKey
                dataModelDao.itemChanged(dm)
                reloadList()
            }
        }
    }


    internal fun reloadList() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                var dataList = dataModelDao.catchUp()
                withContext(Dispatchers.Main) {
                    // For example, with items A saved and B unsaved, the saved tab shows only A
                    // and the other tab shows both.
                    if (activeTab) {
                        dataAdapter.dataListItems = dataList.filter { it.savedKey }
                    }else{
                        dataAdapter.dataListItems = dataList
                    }
                    dataAdapter.notifyDataSetChanged()
                }
            }
        }
    }

}
