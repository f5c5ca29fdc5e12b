/*
 * Stand-in for the vendor SDK's delivery kind of a slot.
 */
package jp.co.a.adview;

enum DeliveryType {
	HOUSE,
	RANDOM,
	NORMAL
}
