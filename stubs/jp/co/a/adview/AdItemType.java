/*
 * Stand-in for the vendor SDK's ad item types ("oat"); NONE marks an unknown code.
 */
package jp.co.a.adview;

enum AdItemType implements ValueProvider {
	NONE(-1),
	APP(1),
	WEB(2);

	private final Integer value;

	private AdItemType(Integer value) {
		this.value = value;
	}

	@Override
	public final Object getRawValue() {
		return value;
	}
}
