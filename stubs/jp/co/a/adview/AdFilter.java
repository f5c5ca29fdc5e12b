/*
 * Stand-in for the vendor SDK's ad filter.
 */
package jp.co.a.adview;

interface AdFilter {
	boolean accept(Object obj);
}
