/*
 * Searches stored expenses as the user types and lists the matches. bindSearchInput turns text
 * changes from the search field into database queries and hands each result list, with its query,
 * to updateResults on the main thread. updateResults builds a fresh SearchAdapter and then reads
 * SearchAdapter's shared filteredItems to decide on the empty message. The clear icon is shown or
 * hidden by the subscription, the clear click and focus changes.
 */
package jalrevik.com.cabtracker.search

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import jalrevik.com.cabtracker.BaseActivity
import jalrevik.com.cabtracker.CabDatabase
import jalrevik.com.cabtracker.R
import jalrevik.com.cabtracker.ViewIds
import jalrevik.com.cabtracker.settings2.AppSetup
import java.util.concurrent.TimeUnit

class SearchActivity : BaseActivity() {

    private var resultList: ListView? = null
    private var adapter: SearchAdapter? = null

    /**
     * Holds the latest database result. It is written from the query step of the search chain and
     * reset to an empty list in onCreate.
     */
    var lastResults: ArrayList<Any>? = null
    private fun bindSearchInput(searchView: EditText) {
        // Waits for 300 ms without typing and drops repeats of the same text. switchMap discards a
        // pending query when newer text arrives. Blank or whitespace-only input skips the database
        // and yields an empty list, but the untrimmed text is what gets passed on and used for the
        // query.
        SearchObservable.observeSearch(searchView)
            .debounce(300, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .switchMap { rawQuery ->
                val term = rawQuery.trim()
                if (term.isEmpty()) {
                    Observable.just(Pair<String, ArrayList<Any>?>(rawQuery, arrayListOf<Any>()))
                } else {
                    // A database connection is opened and closed for each query.
                    val db = CabDatabase(this).apply { open() }
                    lastResults = db.searchExpenses(rawQuery)
                    db.close()
                    Observable.just(Pair(rawQuery, lastResults))
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { pair ->
                findViewById<ImageView>(ViewIds.clearSearch).visibility =
                    if (pair.first!!.isEmpty()) View.INVISIBLE else View.VISIBLE

                updateResults(pair.second, pair.first!!)
            }
    }

    /**
     * Replaces the adapter on every result. The empty message shows when no rows remain. With an
     * empty query it prompts the user to type; otherwise it reports no matches.
     */
    fun updateResults(results: ArrayList<Any>?, query: String) {
        adapter = SearchAdapter(this, results, query)
        resultList!!.adapter = adapter
        adapter!!.applyFilter()
        adapter!!.notifyDataSetChanged()
        findViewById<TextView>(ViewIds.emptyMessage).apply {
            visibility = if (SearchAdapter.filteredItems!!.isEmpty()) View.VISIBLE else View.GONE
            text = getString(if(query.isEmpty() && SearchAdapter.filteredItems!!.isEmpty()) R.string.type_to_search_something else R.string.no_matches_found)
        }

    }

    /**
     * Reapplies the filter on the current adapter. Until updateResults has created one, adapter is
     * null and nothing happens, as in onCreate.
     */
    fun refreshAdapter() {
        adapter?.apply {
            applyFilter()
            notifyDataSetChanged()
        }
    }

    companion object {
        private fun clearSearchText(searchView: EditText,activity: SearchActivity,v: View){
            searchView.setText("")
            activity.findViewById<ImageView>(ViewIds.clearSearch).visibility =
                View.INVISIBLE
        }

        /**
         * Only shows the icon on gaining focus; losing focus leaves it as it was.
         */
        private fun onSearchFocusChange(activity: SearchActivity,v : View,hadFocus:Boolean){
            if(hadFocus) {
                activity.findViewById<ImageView>(ViewIds.clearSearch)
                    .visibility = View.VISIBLE
            }
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the views inflated below use it.
        AppSetup().applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val searchView = findViewById<EditText>(R.id.searchView)
        // Binding before resultList is assigned works because each result first passes the 300 ms
        // debounce and is then delivered on the main thread, after onCreate has returned.
        bindSearchInput(searchView)
        searchView.requestFocus()
        findViewById<ImageView>(ViewIds.clearSearch).setOnClickListener { v ->
            clearSearchText(searchView,this,v)
        }
        searchView.setOnFocusChangeListener { v, hasFocus ->
            onSearchFocusChange(this,v,hasFocus)
        }
        resultList = findViewById(R.id.searchList)

        lastResults = ArrayList()
        refreshAdapter()
    }


    override fun onResume() {
        super.onResume()
        refreshAdapter()
    }

}
