/*
 * ArrayAdapter that binds each OppiMessageItem to a two-line row, inflating the row layout only
 * when the list has no view to recycle. The entry's type decides which fields fill the primary and
 * secondary lines.
 */
package fi.tu.tufeed.Helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fi.tu.tufeed.R;

import java.util.List;

public class OppiTitleListAdapter extends ArrayAdapter<OppiMessageItem> {

    public OppiTitleListAdapter(Context context, List<OppiMessageItem> objects) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // default one.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        OppiMessageItem item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.oppi_message_item, parent, false);
        }

        TextView primary = (TextView) convertView.findViewById(R.id.primaryField);
        TextView secondary = (TextView) convertView.findViewById(R.id.secondaryField);

        // Both branches set the typeface because a recycled row may still carry bold text from an
        // unread entry.
        if(item.type == 1) {
            primary.setText(item.title);
            secondary.setText(item.date);
            if(item.hasBeenRead == false)
                primary.setTypeface(null, Typeface.BOLD);
            else
                primary.setTypeface(null, Typeface.NORMAL);
        }

        if(item.type == 2) {
            primary.setText(item.title);
            secondary.setText(item.date + " | " + item.sender);
        }

        // Types 3 and 4 share one layout: title above, date below. Types outside 1 to 5 set no
        // text at all.
        if(item.type == 3 || item.type == 4) {
            primary.setText(item.title);
            secondary.setText(item.date);
        }

        if(item.type == 5) {
            primary.setText(item.date + " | " + item.sender);
            // The system line separator puts the content on its own line below the title.
            secondary.setText(item.title + System.getProperty("line.separator") + item.content);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
