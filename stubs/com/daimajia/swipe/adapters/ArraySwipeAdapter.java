// Stand-in for the daimajia swipe library: an ArrayAdapter whose rows are swipe layouts. There is no
// swiping here; each row's views (delete button included) are shown as they are and stay clickable.
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> {

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /** The id of the swipe layout in a row. */
    public abstract int getSwipeLayoutResourceId(int position);
}
