// Bukkit API stand-in.
package org.bukkit;

public enum ChatColor {
    /**
     * Only three colours here; Bukkit's enum has many more.
     */
    RED('c'), GREEN('a'), AQUA('b');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(altColorChar + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }
}
