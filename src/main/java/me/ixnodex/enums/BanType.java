package me.ixnodex.enums;

public enum BanType {

	TEMP_BAN("Temp Ban"),
	PERM_BAN("Perm Ban"),
	TEMP_IP_BAN("Temp IP Ban"),
	PERM_IP_BAN("Perm IP Ban");

	private String type;

	BanType(String banType) {
		this.type = banType;
	}

	/**
	 * Returns the display label, e.g. TEMP_BAN gives "Temp Ban". This label is what the database
	 * stores.
	 */
	@Override
	public String toString() {
		return this.type;
	}

	/**
	 * Reads back a stored label (or a constant name); unknown values give null.
	 */
	public static BanType fromString(String label) {
		for (BanType type : values())
			if (type.type.equalsIgnoreCase(label) || type.name().equalsIgnoreCase(label)) return type;
		return null;
	}
}
