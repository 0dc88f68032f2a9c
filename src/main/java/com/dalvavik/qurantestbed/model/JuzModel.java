/*
 * Holds one record of position data: juz, hizb, rubu, surah index or name, verse, starting page
 * and text, each with its own getter and setter. The four constructors each fill a different
 * subset, and any field a constructor skips keeps its default of 0 or null. Callers must therefore
 * know which constructor built an instance before relying on a field.
 */
package com.dalvavik.qurantestbed.model;

public class JuzModel {
    private int juzNo;
    private int startingPage;

    public int getRubu() {
        return rubu;
    }

    public void setRubu(int rubu) {
        this.rubu = rubu;
    }

    private int hizb,rubu;
    private int surahIndex;
    private int verse;
    private String quranText;

    public String getQuranText() {
        return quranText;
    }

    public void setQuranText(String quranText) {
        this.quranText = quranText;
    }
    private String surahName;

    /**
     * Leaves every int at 0 and both strings null.
     */
    public JuzModel() {
    }

    /**
     * Fills every field except surahName, which stays null.
     */
    public JuzModel(int juzNo, int hizb, int rubu, int surahIndex, int verse, int startingPage, String quranText) {
        this.juzNo = juzNo;
        this.hizb = hizb;
        this.rubu = rubu;
        this.surahIndex = surahIndex;
        this.verse = verse;
        this.startingPage = startingPage;
        this.quranText = quranText;
    }

    /**
     * Sets only juzNo and startingPage; hizb, rubu, surahIndex and verse stay 0 and both strings
     * stay null.
     */
    public JuzModel(int juzNo, int startingPage) {
        this.juzNo = juzNo;
        this.startingPage = startingPage;
    }

    public int getSurahIndex() {
        return surahIndex;
    }

    public void setSurahIndex(int surahIndex) {
        this.surahIndex = surahIndex;
    }

    /**
     * Differs from the next constructor only in taking the surah as a String rather than an int,
     * so Java picks between them by the type of the third argument. This one leaves surahIndex and
     * rubu at 0.
     */
    public JuzModel(int juzNo, int hizb, String surahName, int verse, int startingPage, String quranText) {
        this.juzNo = juzNo;
        this.hizb = hizb;
        this.surahName = surahName;
        this.verse = verse;
        this.startingPage = startingPage;
        this.quranText = quranText;
    }

    /**
     * Leaves rubu at 0 and surahName null.
     */
    public JuzModel(int juzNo, int hizb, int surahIndex, int verse, int startingPage, String quranText) {
        this.juzNo = juzNo;
        this.hizb = hizb;
        this.surahIndex = surahIndex;
        this.verse = verse;
        this.startingPage = startingPage;
        this.quranText = quranText;
    }

    public int getJuzNo() {
        return juzNo;
    }

    public void setJuzNo(int juzNo) {
        this.juzNo = juzNo;
    }

    public int getStartingPage() {
        return startingPage;
    }

    public void setStartingPage(int startingPage) {
        this.startingPage = startingPage;
    }

    public int getHizb() {
        return hizb;
    }

    public void setHizb(int hizb) {
        this.hizb = hizb;
    }

    public String getSurahName() {
        return surahName;
    }

    public void setSurahName(String surahName) {
        this.surahName = surahName;
    }

    public int getVerse() {
        return verse;
    }

    public void setVerse(int verse) {
        this.verse = verse;
    }
}
