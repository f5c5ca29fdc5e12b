/*
 * Serializable holder pairing an ad's HTML markup with its background colour string; both fields
 * stay null until their setters run, and toString prints both.
 */
package jp.lorlevik.ads;

import java.io.Serializable;

class AdContent implements Serializable {

    private String adHtml;
    private String backColor;

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getAdHtml() {
        return adHtml;
    }

    public void setAdHtml(String adHtml) {
        this.adHtml = adHtml;
    }

    @Override
    public String toString() {
        return "LorlevikAd [adHtml=" + adHtml + ", backColor=" + backColor
                + "]";
    }

}
