/*
 * Stand-in for the vendor SDK's checked load failure.
 */
package jp.co.a.adview;

final class AdException extends Exception {
	AdException(String message) {
		super(message);
	}
}
