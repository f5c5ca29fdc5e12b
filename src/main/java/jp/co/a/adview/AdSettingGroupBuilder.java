/*
 * Mutable id and settings list that AdSettingGroup.parse fills before the constructor copies them.
 */
package jp.co.a.adview;

import java.util.List;

final class AdSettingGroupBuilder {
	int id;
	List settings;
}
