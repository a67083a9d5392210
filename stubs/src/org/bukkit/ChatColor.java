// Stand-in for the Bukkit API's org.bukkit.ChatColor (see README: stubs/)
package org.bukkit;

/**
 * The colours the plug-in uses; toString gives the § code, e.g. "§c" for RED.
 */
public enum ChatColor {
    DARK_RED('4'),
    BLUE('9'),
    GREEN('a'),
    RED('c'),
    YELLOW('e'),
    GOLD('6');

    private static final char COLOR_CHAR = '§';
    private final String code;

    ChatColor(char code) {
        this.code = new String(new char[] {COLOR_CHAR, code});
    }

    @Override
    public String toString() {
        return code;
    }

    /**
     * Replaces altColorChar followed by a colour or format code with § and that code in lower
     * case, e.g. "&6Bank" with '&' gives "§6Bank".
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
