/*
 * Holds a state string plus two Boolean flags, multiple and select, that start false.
 */
package com.selreno.hyt.wedate.bean;

public class WyStateData {
    private String state;
    /**
     * Boxed Boolean values: the setters accept null, after which the getters return null and
     * unboxing that result throws NullPointerException.
     */
    private Boolean isMultiple = false;
    private Boolean isSelect = false;


    public WyStateData(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Boolean getMultiple() {
        return isMultiple;
    }

    public void setMultiple(Boolean multiple) {
        isMultiple = multiple;
    }

    public Boolean getSelect() {
        return isSelect;
    }

    public void setSelect(Boolean select) {
        isSelect = select;
    }
}
