/*
 * A ViewGroup that shows at most one child, its first, centered within its own bounds. onMeasure
 * sizes the view from that child when it is present and not GONE; otherwise it uses the ad size
 * held by the helper field a. The ad listener, size and unit id getters and setters all forward to
 * that helper, which is created once in the constructor.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.api;
import com.google.android.gms.internal.bdh;
import com.google.android.gms.internal.jm;

@bdh
public final class b extends ViewGroup
{
    /**
     * Created in the constructor and never reassigned here; every getter and setter in this class
     * reads from or writes to it.
     */
    private api a;

    public final AdListener getAdListener()
    {
        return a.b();
    }

    public final AdSize getAdSize()
    {
        return a.c();
    }

    public final String getAdUnitId()
    {
        return a.e();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        View view = getChildAt(0);
        // Only the first child is laid out; a GONE child is skipped and keeps
        // its old bounds.
        if (view != null && view.getVisibility() != View.GONE)
        {
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            // Center the child inside this view
            int childLeft = (right - left - measuredWidth) / 2;
            // left, right, top and bottom are this view's edges in its parent, so their
            // differences are its own size. With left 0, right 320 and a 300-wide child, childLeft
            // = (320 - 0 - 300) / 2 = 10. Integer division drops an odd leftover pixel.
            int childTop = (bottom - top - measuredHeight) / 2;
            view.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Starts at 0 so that when no ad size is available the height stays 0 and only the
        // suggested minimum applies.
        int measuredHeight = 0;
        View view = getChildAt(0);
        int measuredWidth;
        if (view != null && view.getVisibility() != View.GONE)
        {
            // The child is measured with this view's own specs passed through, so its measured
            // size already respects the parent's limits.
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            measuredWidth = view.getMeasuredWidth();
            measuredHeight = view.getMeasuredHeight();
        }
        else
        {
            AdSize adSize;
            // getAdSize can throw a NullPointerException from the helper. That case is caught,
            // logged and treated as having no size, which measures as 0 by 0 before the minimums
            // are applied.
            try
            {
                adSize = getAdSize();
            }
            catch (NullPointerException nullpointerexception)
            {
                jm.b("Unable to retrieve ad size.", nullpointerexception);
                adSize = null;
            }
            if (adSize != null)
            {
                Context context = getContext();
                measuredWidth = adSize.getWidthInPixels(context);
                measuredHeight = adSize.getHeightInPixels(context);
            }
            else
            {
                measuredWidth = 0;
            }
        }
        // The suggested minimums set a floor. resolveSize then fits the result to the spec:
        // EXACTLY gives the spec size, AT_MOST caps at it, and UNSPECIFIED keeps the value. For
        // example, a 320-pixel ad under AT_MOST 300 resolves to 300.
        int width = Math.max(measuredWidth, getSuggestedMinimumWidth());
        int height = Math.max(measuredHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    public final void setAdListener(AdListener adListener)
    {
        a.a(adListener);
    }

    public final void setAdSize(AdSize adSize)
    {
        // The single size is wrapped in a one-element array because the helper's setter takes an
        // array of sizes.
        a.a(new AdSize[] {
            adSize
        });
    }

    public final void setAdUnitId(String adUnitId)
    {
        a.a(adUnitId);
    }

    /**
     * This constructor is protected, so instances come from subclasses or from this package.
     */
    protected b(Context context)
    {
        super(context);
        a = new api();
    }
}
