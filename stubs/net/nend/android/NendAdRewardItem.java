/*
 * Stand-in for the nend SDK's reward net.nend.android.NendAdRewardItem.
 */
package net.nend.android;

public class NendAdRewardItem {
}
