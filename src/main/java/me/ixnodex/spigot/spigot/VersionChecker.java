/*
 * Reads the running server's implementation package name once, at construction, and turns its last
 * segment into an integer from a fixed table. Callers can then compare server versions as plain
 * numbers, and the numbers rise in the table's order.
 */
package me.ixnodex.spigot.spigot;

import java.util.HashMap;

public class VersionChecker {
    
    private CBP p;
    private String version;
    private HashMap<String, Integer> versions;
    private int versionInt;

    public VersionChecker() {
        this.p = CBP.getInstance();
        this.versions = new HashMap<>();

        // The table must be filled before getInt runs below, or every name would map to -1.
        setVersions();

        version = p.p.getServer().getClass().getPackage().getName();
        // This keeps the text after the last dot, so a package ending in ".v1_8_R3" yields
        // "v1_8_R3" and then 3. A name with no dot is kept whole, because lastIndexOf gives -1.
        version = version.substring(version.lastIndexOf(".") + 1);
        p.p.getLogger().info(version);
        
        versionInt = getInt(version);
    }

    public int getVersionInt() { return versionInt; }

    public int getInt(String version) {
        // A null name or one missing from the table gives -1.
        return version == null || !versions.containsKey(version) ? -1 : versions.get(version);
    }

    private void setVersions() {
        versions.put("v1_8_R1", 1);
        versions.put("v1_8_R2", 2);
        versions.put("v1_8_R3", 3);
        versions.put("v1_9_R1", 4);
        versions.put("v1_9_R2", 5);
        versions.put("v1_10_R1", 6);
        versions.put("v1_11_R1", 7);
        versions.put("v1_12_R1", 8);
        versions.put("v1_13_R1", 9);
        versions.put("v1_13_R2", 10);
        versions.put("v1_14_R1", 11);
        versions.put("v1_15_R1", 12);
        versions.put("v1_16_R1", 13);
        versions.put("v1_16_R2", 14);
        versions.put("v1_16_R3", 15);
        versions.put("v1_17_R1", 16);
        versions.put("v1_18_R1", 17);
    }

}
