/*
 * Plain bean holding the morning and afternoon pick-up and drop-off times of one day, plus that
 * day's date. All values are kept as strings, with no parsing or checks.
 */
package com.miritix.k12.model;

/**
 * 接送实体
 */
public class SafetyBody {
    private String amInDate;//早晨接到的时间
    private String amOutDate;//早晨送离经幼儿园的时间
    private String pmInDate;//下午接到的时间
    private String pmOutDate;//下午离开的时间
    /**
     * Tells which day the four times above belong to.
     */
    private String date;//此类实体的日期

    public String getAmInDate() {
        return amInDate;
    }

    public void setAmInDate(String amInDate) {
        this.amInDate = amInDate;
    }

    public String getAmOutDate() {
        return amOutDate;
    }

    public void setAmOutDate(String amOutDate) {
        this.amOutDate = amOutDate;
    }

    public String getPmInDate() {
        return pmInDate;
    }

    public void setPmInDate(String pmInDate) {
        this.pmInDate = pmInDate;
    }

    public String getPmOutDate() {
        return pmOutDate;
    }

    public void setPmOutDate(String pmOutDate) {
        this.pmOutDate = pmOutDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
