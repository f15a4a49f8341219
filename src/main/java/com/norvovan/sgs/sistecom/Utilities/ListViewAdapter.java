/*
 * Turns a list of string maps into list rows. Each row view is inflated only when no recycled one
 * is offered, then its three text views are filled from the map's entries under the three column
 * keys. The adapter reads the same list object on every count, item and bind call, so edits to
 * that list appear on the next redraw.
 */
package com.norvovan.sgs.sistecom.Utilities;

import static com.norvovan.sgs.sistecom.Utilities.Constrants.FIRST_COLUMN;
import static com.norvovan.sgs.sistecom.Utilities.Constrants.SECOND_COLUMN;
import static com.norvovan.sgs.sistecom.Utilities.Constrants.THIRD_COLUMN;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Three-column table rows (code, description, amount). getItem gives the row map itself, which
 * the screens read back through its text form.
 */
public class ListViewAdapter extends BaseAdapter {

    /**
     * Held by reference and public, so the owner and the adapter share one list; rows added or
     * removed there change getCount and getView on their next call.
     */
    public ArrayList<HashMap<String, String>> list;
    Activity activity;

    public ListViewAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids shift when rows are inserted or removed before a
        // given row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list hands back an earlier row view for reuse; inflating only when there is none
        // avoids building a layout per scroll step. Passing parent with attachToRoot false gives
        // the row its layout params without attaching it, which the list does itself.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_view_row, parent, false);
        }
        // All three columns are set on every bind, so a reused view never keeps text from the
        // position it showed before.
        HashMap<String, String> map = list.get(position);
        ((TextView) convertView.findViewById(R.id.txt_columna1)).setText(map.get(FIRST_COLUMN));
        ((TextView) convertView.findViewById(R.id.txt_columna2)).setText(map.get(SECOND_COLUMN));
        ((TextView) convertView.findViewById(R.id.txt_columna3)).setText(map.get(THIRD_COLUMN));
        return convertView;
    }
}
