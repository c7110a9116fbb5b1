/*
 * Describes one credit task as an int icon, a task label and an int state.
 */
package com.selreno.hyt.wedate.bean;

public final class CreditTaskData {
    private int icon;
    public final int getIcon() { return this.icon; }
    public final void setIcon(int icon) { this.icon = icon; }

    private String task = "";
    public final String getTask() { return this.task; }
    public final void setTask(String task) {
        this.task = task; }

    /**
     * The constructor sets all three fields, so this initial 1 is always replaced by the state
     * argument.
     */
    private int state = 1;
    public final int getState() { return this.state; }
    public final void setState(int state) { this.state = state; }

    public CreditTaskData(int icon, String task, int state) {
        this.icon = icon;
        this.task = task;
        this.state = state;
    }
}
