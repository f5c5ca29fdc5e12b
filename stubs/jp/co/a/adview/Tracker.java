/*
 * Stand-in for the vendor SDK's tracker carried on requests; nothing of it is called here.
 */
package jp.co.a.adview;

final class Tracker {
}
