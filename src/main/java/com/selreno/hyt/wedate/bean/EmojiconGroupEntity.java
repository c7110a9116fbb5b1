package com.selreno.hyt.wedate.bean;

import java.util.List;

/**
 * One tab of the emoji panel: its emojis and their type.
 */
public class EmojiconGroupEntity {
    private List<Emojicon> emojiconList;
    private Emojicon.Type type;

    public List<Emojicon> getEmojiconList() {
        return emojiconList;
    }

    public Emojicon.Type getType() {
        return type;
    }
}
