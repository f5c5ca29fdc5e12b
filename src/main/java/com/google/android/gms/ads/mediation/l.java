/*
 * An interface with one method returning an aoy from getVideoController.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.aoy;

public interface l
{
    public abstract aoy getVideoController();
}
