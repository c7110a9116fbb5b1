/*
 * Reports an outcome as an ok flag, an int reason and a DBWYAide record.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.dao.DBWYAide;

public class AideDlRes {
    /**
     * Reason codes for the reason field: None, Timeout, Full and Dismiss map to 0 through 3. The
     * field is a plain int, so any other value is also accepted.
     */
    public static final int None = 0;
    public static final int Timeout = 1;
    public static final int Full = 2;
    public static final int Dismiss = 3;


    private boolean ok;
    private int reason;
    // aid房间
    private DBWYAide aide;

    public AideDlRes(boolean ok, int reason, DBWYAide aide) {
        this.ok = ok;
        this.reason = reason;
        this.aide = aide;
    }

    /**
     * Yields ok false, reason 0 (None) and a null aide.
     */
    public AideDlRes() {
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public DBWYAide getAide() {
        return aide;
    }

    public void setAide(DBWYAide aide) {
        this.aide = aide;
    }
}
