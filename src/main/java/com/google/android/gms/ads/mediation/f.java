/*
 * Holds mediation state as protected flags a and b, a view d and a Bundle c, together with private
 * fields of which the i value f has a setter. The view-taking methods a, b and c and the
 * no-argument e do nothing here, so subclasses may override them.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.bdh;

@bdh
public class f
{

    protected boolean a;
    protected boolean b;
    protected View d;
    private View e;
    private com.google.android.gms.ads.i f;
    private boolean g;
    /**
     * Created empty in the constructor, so c() returns a non-null Bundle unless a subclass
     * replaces it.
     */
    protected Bundle c;

    public f()
    {
        c = new Bundle();
    }

    public void a(View view)
    {
    }

    public final void a(com.google.android.gms.ads.i value)
    {
        f = value;
    }

    public final void a(boolean flag)
    {
        a = flag;
    }

    public final boolean a()
    {
        return a;
    }

    public void b(View view)
    {
    }

    public final void b(boolean flag)
    {
        b = flag;
    }

    public final boolean b()
    {
        return b;
    }

    public final Bundle c()
    {
        return c;
    }

    public void c(View view)
    {
    }

    public View d()
    {
        return d;
    }

    public void e()
    {
    }

    public final View f()
    {
        return e;
    }

    public final com.google.android.gms.ads.i g()
    {
        return f;
    }

    public boolean h()
    {
        return g;
    }
}
