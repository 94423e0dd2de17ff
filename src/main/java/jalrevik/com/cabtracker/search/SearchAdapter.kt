/*
 * Shows searched expense rows, with the query highlighted in each row's route text and the stored
 * date reformatted. The constructor puts its list into the companion's filteredItems, which every
 * adapter instance shares and the activity reads back. The constructor also sets the shared
 * highlight color from the theme's accent. getCount, getItem and getView all read filteredItems,
 * so the adapter built or filtered most recently decides what every instance shows.
 */
package jalrevik.com.cabtracker.search

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlin.math.min
import jalrevik.com.cabtracker.Expense
import jalrevik.com.cabtracker.R
import jalrevik.com.cabtracker.settings2.DateFormatter

class SearchAdapter(context: Context,list: ArrayList<Any>?,private var searchText:String) : BaseAdapter() {

    private var items: ArrayList<Any>? = list
    private val inflater: LayoutInflater
    companion object {
        /**
         * Shared across instances. It must be non-null before the list asks for a count.
         */
        var filteredItems : ArrayList<Any>? = null
        /**
         * Light gray only until the first adapter is built, which replaces it with the resolved
         * accent color.
         */
        var highlightColor = Color.LTGRAY
        /**
         * Returns the text unchanged when the query is null, empty or has no match. Otherwise it
         * returns a SpannableString with every match bold and colored. For query "o" in "Oslo to
         * Bergen", the spans start at offsets 0, 3 and 6, one character each.
         */
        fun highlightMatches(searchText: String?, originalText: String): CharSequence {

            var result: CharSequence = originalText
            var textToEvaluate = originalText
            if(!(searchText == null || searchText.equals("",ignoreCase = true)))
            {
                textToEvaluate = textToEvaluate.toLowerCase()
                val searchString: String = searchText.toLowerCase()

                // Every match is found case-insensitively, so e.g. "ab" in "Ab ab AB" marks all
                // three.
                var start = textToEvaluate.indexOf(searchString)
                if (start >= 0) {
                    val spannable: Spannable = SpannableString(originalText)
                    while (start >=0 ) {
                        // Ends are clamped to the original text's length because the first index
                        // was found in the lowercased copy.
                        val startPos: Int = min(start, originalText.length)
                        val endPos: Int = min(start + searchText.length, originalText.length)
                        spannable.setSpan(ForegroundColorSpan(highlightColor), startPos,endPos,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannable.setSpan(StyleSpan(Typeface.BOLD), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Later matches are searched in the original text, ignoring case, starting
                        // at the end of the previous match, so spans never overlap.
                        start = originalText.indexOf(searchText, endPos, ignoreCase = true)
                    }
                    result = spannable
                }
            }

            return result
        }
    }

    init {
        filteredItems=items
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val typedValue = TypedValue()
        val theme: Resources.Theme = context.getTheme()
        // Resolves the theme's accent attribute; data then holds the color value used for
        // highlights.
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        highlightColor =typedValue.data

    }

    /**
     * Resets the shared list to this adapter's whole list. The query only affects highlighting,
     * not which rows appear.
     */
    fun applyFilter() {
        filteredItems=items
        notifyDataSetChanged() // Notify the ListView of the data change
    }

    override fun getCount(): Int {
        return filteredItems!!.size
    }

    override fun getItem(i: Int): Any {
        return filteredItems!![i]
    }

    /**
     * Row ids are positions, so they change whenever the list does.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 4
    }


    /**
     * getItemViewType is not overridden, so BaseAdapter's 0 applies to every row and all rows are
     * enabled.
     */
    override fun isEnabled(position: Int): Boolean {
        return (getItemViewType(position) == 0 || getItemViewType(position) == 2) || getItemViewType(position) == 3
    }


    /**
     * Reuses a recycled row and takes its holder from the tag when one is available. Otherwise it
     * inflates item_search_data and caches its two text views. Every item is cast to Expense, so
     * the list may only hold Expense objects.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val viewHolder: RecordViewHolder
        if (convertView == null) {
            viewHolder = RecordViewHolder()
            convertView = inflater.inflate(R.layout.item_search_data, parent, false)
            viewHolder.nameView = convertView.findViewById(R.id.name)
            viewHolder.dateView = convertView.findViewById(R.id.dt)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as RecordViewHolder
        }

        //bind data from selected element to view through view holder
        val data = getItem(position) as Expense
        // The route text reads "source to destination", with the query highlighted.
        viewHolder.nameView!!.text = highlightMatches(searchText, "${data.source} to ${data.destination}")
        val dateString = data.date
        // Stored dates are expected as yyyy-MM-dd and are reformatted to the user's chosen
        // pattern; on a parse failure the date view shows the stored text.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            val date = sdf.parse(dateString)
            val formattedDate =  SimpleDateFormat(DateFormatter.getDatePattern()).format(date)
            viewHolder.dateView!!.text = formattedDate
        } catch (e: ParseException) {
            e.printStackTrace()
            viewHolder.dateView!!.text = dateString
        }

        return convertView
    }

    // Holds the views of one row so they can be reused
    private class RecordViewHolder {
        var nameView: TextView? = null
        var dateView: TextView? = null
    }
}
