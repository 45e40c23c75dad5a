/* Stand-in for the Bukkit API's ChatColor: the colours that Main names, each printing as § and its code. */
package org.bukkit;

public enum ChatColor {
    AQUA('b'), BLUE('9'), DARK_RED('4'), GOLD('6'), GREEN('a'), RED('c'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * Keeps case; Bukkit lowercases codes.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }
}
