package me.ixnodex.enums;

public enum Punishment {
    /**
     * Reordering these constants changes ordinal() and compareTo results.
     */
    BAN, MUTE, IPBAN, KICK, WARN;
}
