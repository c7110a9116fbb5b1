/*
 * Holds one line of a credit history as three strings: a record description, a time and an
 * integral amount. The constructor sets all three, replacing the empty-string defaults with
 * whatever is passed, null included.
 */
package com.selreno.hyt.wedate.bean;

public final class CreditRecordData {
    private String record = "";
    public final String getRecord() { return this.record; }
    public final void setRecord(String record) {
        this.record = record; }

    private String time = "";
    public final String getTime() { return this.time; }
    public final void setTime(String time) {
        this.time = time; }

    private String integral = "";
    public final String getIntegral() { return this.integral; }
    public final void setIntegral(String integral) {
        this.integral = integral; }

    /**
     * Values are kept as given text; no parsing or format check happens here.
     */
    public CreditRecordData(String record, String time, String integral) {
        this.record = record;
        this.time = time;
        this.integral = integral;
    }
}
