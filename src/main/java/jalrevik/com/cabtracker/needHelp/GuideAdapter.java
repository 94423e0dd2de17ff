/*
 * Binds each GuideItem to a guide_item row by setting its icon, title and text from the item's
 * resource ids. It inflates a new row only when no recycled view is handed in.
 */
package jalrevik.com.cabtracker.needHelp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jalrevik.com.cabtracker.R;

/**
 * Shows each GuideItem in a guide_item row.
 */
public final class GuideAdapter extends ArrayAdapter<GuideItem> {

    public GuideAdapter(Context context, ArrayList<GuideItem> items) {
        // The layout id 0 is never used for inflation, because getView inflates guide_item itself.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. All three of its views are overwritten below, so
        // nothing from the previous entry remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.guide_item, parent, false);
        }
        GuideItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.guideIcon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.guideTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.guideText)).setText(item.getText());
        return convertView;
    }
}
