/*
 * Stand-in for the Unity Ads SDK's com.unity3d.ads.metadata.MediationMetaData: it keeps the
 * mediation name and version it is given until commit.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MediationMetaData {
    private String name;
    private String version;

    public MediationMetaData(Context context) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Empty here, while Unity Ads stores the metadata.
     */
    public void commit() {
    }
}
