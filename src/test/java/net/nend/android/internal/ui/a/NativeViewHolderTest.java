/*
 * Builds a FrameLayout with one child per id and checks which children e picks up for a binder.
 * With matching view types, fields b to i are expected to be the children with ids 1 to 8 and j
 * the PR text. A binder whose title id names an ImageView is expected to leave every field but a
 * null.
 */
package net.nend.android.internal.ui.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.nend.android.NendAdNativeViewBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeViewHolderTest {

    /**
     * Every child() call adds to this one row, so each test fills it with ids 1 to 8 before
     * constructing e.
     */
    private final FrameLayout row = new FrameLayout(RuntimeEnvironment.getApplication());

    /** Ids 1 and 2 are ImageViews, 3 to 8 TextViews. */
    private View child(int id) {
        // The type split matters: the second test relies on id 2 being an ImageView.
        View view = id <= 2 ? new ImageView(row.getContext()) : new TextView(row.getContext());
        view.setId(id);
        row.addView(view);
        return view;
    }

    /**
     * Only the title id varies. Ids 1 and 2 go to image views and 4 to 8 to text, and 7 also
     * carries the text "PR".
     */
    private static NendAdNativeViewBinder binder(int titleId) {
        return new NendAdNativeViewBinder.Builder().adImageId(1).logoImageId(2).titleId(titleId).contentId(4)
                .promotionNameId(5).promotionUrlId(6).prId(7, "PR").actionId(8).build();
    }

    @Test
    public void bindsTheBindersViews() {
        // Sized 9 so that the index equals the view id; slot 0 stays unused.
        View[] views = new View[9];
        for (int id = 1; id <= 8; id++) {
            views[id] = child(id);
        }
        e holder = new e(row, binder(3));

        assertSame(row, holder.a);
        assertSame(views[1], holder.b);
        assertSame(views[2], holder.c);
        assertSame(views[3], holder.d);
        assertSame(views[4], holder.e);
        assertSame(views[5], holder.f);
        assertSame(views[6], holder.g);
        assertSame(views[7], holder.h);
        assertSame(views[8], holder.i);
        // j is expected to carry the text given with prId(7, "PR"), not a view.
        assertEquals("PR", holder.j);

        // without a binder nothing is bound
        e empty = new e(row, null);
        assertNull(empty.a);
        assertNull(empty.b);
        assertNull(empty.i);
    }

    @Test
    public void aViewOfTheWrongTypeClearsTheViews() {
        for (int id = 1; id <= 8; id++) {
            child(id);
        }
        // the title id names an ImageView
        e holder = new e(row, binder(2));

        // Only a is kept. One wrong-typed view clears every bound field and the PR text, not just
        // the title.
        assertSame(row, holder.a);
        assertNull(holder.b);
        assertNull(holder.c);
        assertNull(holder.d);
        assertNull(holder.e);
        assertNull(holder.f);
        assertNull(holder.g);
        assertNull(holder.h);
        assertNull(holder.i);
        assertNull(holder.j);
    }
}
