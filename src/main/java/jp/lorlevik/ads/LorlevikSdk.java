/*
 * Holds the SDK's fixed version string and the current adapter info, which defaults to NATIVE with
 * a null app id and key.
 */
package jp.lorlevik.ads;

/**
 * LorlevikSDKの動作に関する定義を持つクラスです。
 *
 */
public class LorlevikSdk {
	private static volatile AdAdapterInfo current = new AdAdapterInfo(AdAdapterInfo.AdapterType.NATIVE, null, null);

	public static String getVersion() {
		return "4.4.0";
	}

    public static AdAdapterInfo getCurrent() {
        return current;
    }
}
