/*
 * Holds the fixed, ordered list of emoji offered by EmojiMenu, stored as escaped text rather than
 * as characters.
 */
package com.selreno.hyt.wedate.view.custom.emoji;

public class EmojiCodes {

    /**
     * Each literal doubles its backslash, so the string holds backslash-u text, which the adapter
     * passes through TextCodec.decodeUnicode before showing or sending it. There are 80 entries,
     * 16 rows of five. EmojiMenu slices them in this order into pages of 31, so inserting one
     * shifts every later entry's page and cell.
     */
    public static String[] emojiCodes = new String[]{
        "\\ud83d\\ude03", "\\ud83d\\ude0d", "\\ud83d\\ude12", "\\ud83d\\ude33", "\\ud83d\\ude01",
                "\\ud83d\\ude18", "\\ud83d\\ude09", "\\ud83d\\ude20", "\\ud83d\\ude1e", "\\ud83d\\ude25",
                "\\ud83d\\ude2d", "\\ud83d\\ude1d", "\\ud83d\\ude21", "\\ud83d\\ude23", "\\ud83d\\ude14",
                "\\ud83d\\ude04", "\\ud83d\\ude37", "\\ud83d\\ude1a", "\\ud83d\\ude13", "\\ud83d\\ude02",
                "\\ud83d\\ude0a", "\\ud83d\\ude22", "\\ud83d\\ude1c", "\\ud83d\\ude28", "\\ud83d\\ude30",
                "\\ud83d\\ude32", "\\ud83d\\ude0f", "\\ud83d\\ude31", "\\ud83d\\ude2a", "\\ud83d\\ude16",
                "\\ud83d\\ude0c", "\\ud83d\\udc7f", "\\ud83d\\udc7b", "\\ud83c\\udf85", "\\ud83d\\udc67",
                "\\ud83d\\udc66", "\\ud83d\\udc69", "\\ud83d\\udc68", "\\ud83d\\udc36", "\\ud83d\\udc31",
                "\\ud83d\\udc4d", "\\ud83d\\udc4e", "\\ud83d\\udc4a", "\\u270a", "\\u270c",
                "\\ud83d\\udcaa", "\\ud83d\\udc4f", "\\ud83d\\udc48", "\\ud83d\\udc46", "\\ud83d\\udc49",
                "\\ud83d\\udc47", "\\ud83d\\udc4c", "\\u2764", "\\ud83d\\udc94", "\\ud83d\\ude4f",
                "\\u2600", "\\ud83c\\udf19", "\\ud83c\\udf1f", "\\u26a1", "\\u2601",
                "\\u2614", "\\ud83c\\udf41", "\\ud83c\\udf3b", "\\ud83c\\udf43", "\\ud83d\\udc57",
                "\\ud83c\\udf80", "\\ud83d\\udc44", "\\ud83c\\udf39", "\\u2615", "\\ud83c\\udf82",
                "\\ud83d\\udd59", "\\ud83c\\udf7a", "\\ud83d\\udd0d", "\\ud83d\\udcf1", "\\ud83d\\ude97",
                "\\ud83c\\udf81", "\\ud83c\\udfe0", "\\u26bd", "\\ud83d\\udca3", "\\ud83d\\udc8e"
    };
}
