/*
 * Mutable holder that AdItemSetting.parse fills before the private constructor copies its fields.
 */
package jp.co.a.adview;

final class AdItemSettingBuilder {
	String name;
	AdItemType type;
	AdCategory category;
}
