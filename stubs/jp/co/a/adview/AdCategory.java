/*
 * Stand-in for the vendor SDK's ad categories ("ct"); NONE marks an unknown code.
 */
package jp.co.a.adview;

enum AdCategory implements ValueProvider {
	NONE(-1),
	GAME(1),
	TOOL(2);

	private final Integer value;

	private AdCategory(Integer value) {
		this.value = value;
	}

	public final Integer getValue() {
		return value;
	}

	@Override
	public final Object getRawValue() {
		return value;
	}
}
