package com.selreno.hyt.wedate.tools;

/**
 * A list row that is sorted and indexed by the pinyin of its Chinese text.
 */
public interface ItemData {
    /** The text the row is sorted and indexed by. */
    String chinese();
}
