/*
 * Groups day, week and hour strings; the empty constructor leaves all three null.
 */
package com.selreno.hyt.wedate.bean;

public class DayWeekHour {
    private String day;
    private String week;
    private String hour;

    public DayWeekHour(){}
    public DayWeekHour(String day, String week, String hour) {
        this.day = day;
        this.week = week;
        this.hour = hour;
    }

    public String getDay() {
        return day;
    }

    /**
     * Returns this, so setters chain, as in new DayWeekHour().setDay(d).setWeek(w).setHour(h).
     */
    public DayWeekHour setDay(String day) {
        this.day = day;
        return this;
    }

    public String getWeek() {
        return week;
    }

    public DayWeekHour setWeek(String week) {
        this.week = week;
        return this;
    }

    public String getHour() {
        return hour;
    }

    public DayWeekHour setHour(String hour) {
        this.hour = hour;
        return this;
    }
}
