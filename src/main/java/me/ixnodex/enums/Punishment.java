package me.ixnodex.enums;

public enum Punishment {
    /**
     * Reordering these constants changes ordinal() and compareTo results.
     */
    BAN("Ban"), MUTE("Mute"), IPBAN("IP Ban"), KICK("Kick"), WARN("Warn"),
    TEMP_BAN("Temp Ban"), PERM_BAN("Perm Ban"), TEMP_IP_BAN("Temp IP Ban"), PERM_IP_BAN("Perm IP Ban"),
    TEMP_MUTE("Temp Mute"), PERM_MUTE("Perm Mute");

    private String label;

    Punishment(String label) {
        this.label = label;
    }

    /**
     * Returns the label the database stores as punishment_type, e.g. TEMP_BAN gives "Temp Ban".
     */
    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Reads back a stored punishment_type (a BanType or MuteType label, "Kick" or "Warn"); unknown
     * values give null.
     */
    public static Punishment fromString(String label) {
        for (Punishment type : values())
            if (type.label.equalsIgnoreCase(label)) return type;
        return null;
    }
}
