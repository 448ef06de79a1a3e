/*
 * Two mute kinds, each printing as its readable label, such as "Temp Mute".
 */
package me.ixnodex.enums;

public enum MuteType {
	
	PERM_MUTE("Perm Mute"),
    TEMP_MUTE("Temp Mute");
	
	private String type;

	MuteType(String muteType) {
		this.type = muteType;
	}

	@Override
	public String toString() {
		return this.type;
	}
}
