/*
 * Builds each navigation drawer row from its NavMenuItem, reusing a recycled row view when the
 * list supplies one. The superclass gets 0 as its layout resource because getView inflates
 * nav_list_item itself and never uses ArrayAdapter's default row view.
 */
package fi.tu.tufeed.Helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fi.tu.tufeed.R;

import java.util.List;

/**
 * Rows of the navigation drawer: icon, name and, when above 0, the badge count.
 */
public class NavListAdapter extends ArrayAdapter<NavMenuItem> {

    public NavListAdapter(Context context, List<NavMenuItem> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavMenuItem item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_list_item, parent, false);
        }

        ((ImageView) convertView.findViewById(R.id.navIcon)).setImageResource(item.iconAsset);
        ((TextView) convertView.findViewById(R.id.navTitle)).setText(item.name);

        TextView badge = (TextView) convertView.findViewById(R.id.navBadge);
        // The badge is hidden for counts of 0 or less. A recycled row may still show an earlier
        // item's badge, so both branches must set the visibility.
        if (item.badgeCnt > 0) {
            badge.setText(item.badgeCnt.toString());
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }

        return convertView;
    }
}
