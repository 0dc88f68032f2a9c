/*
 * Pairs a juz number with a list of JuzModel entries. The list reference is stored as given, so
 * later changes a caller makes through that same list show up here.
 */
package com.dalvavik.qurantestbed.model;

import java.util.List;

public class Juz {
    private int juzNo;
    private List<JuzModel> juzModel;

    /**
     * Leaves juzNo at 0 and the list null until the setters run.
     */
    public Juz() {
    }

    public Juz(int juzNo, List<JuzModel> juzModel) {
        this.juzNo = juzNo;
        this.juzModel = juzModel;
    }

    public int getJuzNo() {
        return juzNo;
    }

    public void setJuzNo(int juzNo) {
        this.juzNo = juzNo;
    }

    public List<JuzModel> getJuzModel() {
        return juzModel;
    }

    public void setJuzModel(List<JuzModel> juzModel) {
        this.juzModel = juzModel;
    }
}
