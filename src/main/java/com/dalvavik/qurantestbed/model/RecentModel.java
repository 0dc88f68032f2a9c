/*
 * Pairs a page number with a date string. The only constructor requires both, and the date is kept
 * as plain text with no parsing or format check.
 */
package com.dalvavik.qurantestbed.model;

public class RecentModel {

    public RecentModel(int page, String dateRead) {
        this.page = page;
        this.dateRead = dateRead;
    }
    private int page;
    private String dateRead;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getDateRead() {
        return dateRead;
    }

    public void setDateRead(String dateRead) {
        this.dateRead = dateRead;
    }
}
