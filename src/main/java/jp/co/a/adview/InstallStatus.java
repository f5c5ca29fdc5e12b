/*
 * Install states with numeric values 0 and 1, which AdResultItem writes to JSON under st.
 */
package jp.co.a.adview;

enum InstallStatus
	implements ValueProvider
{
	NOT_INSTALLED(0),
	INSTALLED(1);

	private final Integer value;

	private InstallStatus(Integer value) {
		this.value = value;
	}

	public final Integer getValue() {
		return this.value;
	}

	@Override
	public final Object getRawValue() {
		return this.value;
	}
}
