/*
 * Stand-in for the support library's shrunk RecyclerView (android.support.v7.widget.ao) and its
 * nested view holder v, which holds the row's view.
 */
package android.support.v7.widget;

import android.view.View;

public class ao {

    public abstract static class v {
        public final View itemView;

        public v(View itemView) {
            this.itemView = itemView;
        }
    }
}
