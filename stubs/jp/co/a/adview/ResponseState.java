/*
 * Stand-in for the vendor SDK's state of the last response.
 */
package jp.co.a.adview;

enum ResponseState {
	SUCCESS,
	FAILURE
}
