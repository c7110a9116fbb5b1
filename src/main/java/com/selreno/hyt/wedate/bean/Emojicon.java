package com.selreno.hyt.wedate.bean;

/**
 * One emoji of the emoji panel; BIG_EXPRESSION groups are laid out in the bigger grid.
 */
public class Emojicon {
    public enum Type {
        NORMAL, BIG_EXPRESSION
    }
}
