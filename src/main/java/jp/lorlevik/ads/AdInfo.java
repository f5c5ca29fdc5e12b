/*
 * Plain serializable bean for one ad's URL, size, duration, title and priority. It is filled
 * through setters after the public no-argument constructor, and none of them validate their input.
 * It must be Serializable because an AdSetting holds it in its info field, and Java serialization
 * of that setting fails on a non-serializable member.
 */
package jp.lorlevik.ads;

import java.io.Serializable;

class AdInfo implements Serializable {

    private String adUrl;
    private int width;
    private int height;
    private int duration;
    private String title;
    private int priority;

    public AdInfo() {
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
