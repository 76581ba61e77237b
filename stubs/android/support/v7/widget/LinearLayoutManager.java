package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager: the RecyclerView stand-in always lists
 * its rows in one vertical column, which is this manager's layout.
 */
public class LinearLayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
