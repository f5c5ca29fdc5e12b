/*
 * Stand-in for the nend SDK's video ad base class net.nend.android.NendAdVideo.
 */
package net.nend.android;

public abstract class NendAdVideo {
}
