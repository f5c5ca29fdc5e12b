/*
 * Runs under Robolectric and checks the measured size and child placement expected of view b
 * holding one 40 by 20 child. Each test gets a fresh view and child from the instance fields,
 * because JUnit creates a new test instance for every test method.
 */
package com.google.android.gms.ads.d;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    private final b view = new b(RuntimeEnvironment.getApplication());
    private final View child = new View(view.getContext());

    @Test
    public void centersItsChild() {
        view.addView(child, new ViewGroup.LayoutParams(40, 20));
        view.measure(exactly(101), exactly(60));
        view.layout(0, 0, 101, 60);

        // the odd leftover pixel goes to the right
        assertEquals(30, child.getLeft());
        // Vertically, (60 - 20) / 2 = 20 gives a top of 20 and a bottom of 40. Horizontally, 101 -
        // 40 = 61 leaves 30 on the left, so the right edge is 30 + 40 = 70.
        assertEquals(20, child.getTop());
        assertEquals(70, child.getRight());
        assertEquals(40, child.getBottom());
    }

    @Test
    public void measuresItsChildElseItsAdSizeOrNothing() {
        view.addView(child, new ViewGroup.LayoutParams(40, 20));
        view.measure(atMost(300), atMost(300));
        // An AT_MOST limit of 300 with a visible 40 by 20 child is expected to yield exactly the
        // child's size.
        assertEquals(40, view.getMeasuredWidth());
        assertEquals(20, view.getMeasuredHeight());

        // a gone child leaves the view to its ad size, and there is none
        child.setVisibility(View.GONE);
        view.measure(atMost(300), atMost(300));
        assertEquals(0, view.getMeasuredWidth());
        assertEquals(0, view.getMeasuredHeight());

        view.setAdSize(new AdSize(320, 50));
        view.measure(atMost(300), atMost(300));
        // The 320 width is expected to be capped at the 300 limit, while the 50 height fits within
        // it.
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(50, view.getMeasuredHeight());
    }
}
