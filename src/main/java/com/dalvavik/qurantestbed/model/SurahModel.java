/*
 * Describes one surah by name, juz, starting page, location text and total verse count, each with
 * its own getter and setter. Instances come either fully filled from the five-argument constructor
 * or empty from the no-argument one.
 */
package com.dalvavik.qurantestbed.model;

public class SurahModel {

    private String surahName;
    private int surahJuz;

    public int getVerseTotal() {
        return verseTotal;
    }

    public void setVerseTotal(int verseTotal) {
        this.verseTotal = verseTotal;
    }

    private int startingPage;
    private String location;
    private int verseTotal;

    /**
     * Takes juz before startingPage; both are ints, so swapped arguments compile without any
     * error.
     */
    public SurahModel(String surahName, int surahJuz, int startingPage, String location, int verseTotal) {
        this.surahName = surahName;
        this.surahJuz = surahJuz;
        this.startingPage = startingPage;
        this.location = location;
        this.verseTotal = verseTotal;
    }

    /**
     * Leaves both strings null and surahJuz, startingPage and verseTotal at 0 until the setters
     * run.
     */
    public SurahModel() {
    }

    public int getSurahJuz() {
        return surahJuz;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSurahJuz(int surahJuz) {
        this.surahJuz = surahJuz;
    }

    public String getSurahName() {
        return surahName;
    }

    public void setSurahName(String surahName) {
        this.surahName = surahName;
    }

    public int getStartingPage() {
        return startingPage;
    }

    public void setStartingPage(int startingPage) {
        this.startingPage = startingPage;
    }
}
