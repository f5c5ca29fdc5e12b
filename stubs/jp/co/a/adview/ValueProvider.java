/*
 * Stand-in for the vendor SDK's interface of enums that carry a wire value.
 */
package jp.co.a.adview;

interface ValueProvider {
	Object getRawValue();
}
