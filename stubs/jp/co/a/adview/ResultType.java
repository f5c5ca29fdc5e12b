/*
 * Stand-in for the vendor SDK's kind of delivered result.
 */
package jp.co.a.adview;

enum ResultType {
	SUCCEED_DELIVER,
	SUCCEED_HOUSE_AD
}
