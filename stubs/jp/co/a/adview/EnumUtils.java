/*
 * Stand-in for the vendor SDK's enum lookup by wire value.
 */
package jp.co.a.adview;

final class EnumUtils {
	static <T extends ValueProvider> T find(T[] values, int value, T defaultValue) {
		for (T item : values) {
			if (Integer.valueOf(value).equals(item.getRawValue())) {
				return item;
			}
		}
		return defaultValue;
	}
}
