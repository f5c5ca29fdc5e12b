/*
 * Stand-in for the vendor SDK's answer to a load or readiness check.
 */
package jp.co.a.adview;

enum LoadResult {
	ALL_READY,
	SUCCEED,
	SETTING_ERROR
}
