package net.oblelio.piyokiller.model;

/**
 * An ended process: its name and the memory it held (PSS in kB).
 */
public class MemoryEntry {

	private final String name;
	private final int size;

	/**
	 * Immutable: name and size never change after construction.
	 */
	public MemoryEntry(String name, int size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}
}
