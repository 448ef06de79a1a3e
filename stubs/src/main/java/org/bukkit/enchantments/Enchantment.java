// Stand-in of the Bukkit API: enchantments by key, with their level range.
package org.bukkit.enchantments;

/**
 * Gives the bare key string, unlike Bukkit, whose getKey returns a NamespacedKey.
 */
public class Enchantment {
    public static final Enchantment MENDING = new Enchantment("mending", 1);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);
    public static final Enchantment LUCK_OF_THE_SEA = new Enchantment("luck_of_the_sea", 3);

    private final String key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    public String getKey() { return key; }
    public int getStartLevel() { return 1; }
    public int getMaxLevel() { return maxLevel; }

    @Override
    public String toString() { return "Enchantment[minecraft:" + key + "]"; }
}
