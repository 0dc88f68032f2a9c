/*
 * Holds one search result: an id string, surah and ayat numbers, the ayat text, its tafsir and an
 * optional page. It can be passed through Java serialization, and because no serialVersionUID is
 * declared, changing its fields changes the derived one.
 */
package com.dalvavik.qurantestbed.model;

import java.io.Serializable;

public class SearchModel implements Serializable {

    /**
     * Leaves page at 0 and surahName null.
     */
    public SearchModel(String aID, int surah, int ayatNo, String ayat, String tafsir) {
        this.aID = aID;
        this.surah = surah;
        this.ayatNo = ayatNo;
        this.ayat = ayat;
        this.tafsir = tafsir;
    }
    /**
     * Same as the five-argument constructor plus page; surahName still stays null.
     */
    public SearchModel(String aID, int surah, int ayatNo, String ayat, String tafsir, int page) {
        this.aID = aID;
        this.surah = surah;
        this.ayatNo = ayatNo;
        this.ayat = ayat;
        this.tafsir = tafsir;
        this.page = page;
    }

    /**
     * No constructor sets surahName, so it stays null until setSurahName is called.
     */
    private String surahName,aID;
    private int surah,ayatNo,page;
    private String ayat,tafsir;

    public String getSurahName() {
        return surahName;
    }

    public void setSurahName(String surahName) {
        this.surahName = surahName;
    }

    public String getaID() {
        return aID;
    }

    public void setaID(String aID) {
        this.aID = aID;
    }

    public int getSurah() {
        return surah;
    }

    public void setSurah(int surah) {
        this.surah = surah;
    }

    public int getAyatNo() {
        return ayatNo;
    }

    public void setAyatNo(int ayatNo) {
        this.ayatNo = ayatNo;
    }

    public String getAyat() {
        return ayat;
    }

    public void setAyat(String ayat) {
        this.ayat = ayat;
    }

    public String getTafsir() {
        return tafsir;
    }

    public void setTafsir(String tafsir) {
        this.tafsir = tafsir;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
