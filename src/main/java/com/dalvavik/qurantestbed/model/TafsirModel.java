/*
 * Holds one verse entry: an id string, surah and ayat numbers, the ayat text and its tafsir. These
 * are the same fields as SearchModel without page or surahName, and Tafsir holds lists of these
 * entries.
 */
package com.dalvavik.qurantestbed.model;

public class TafsirModel {

    /**
     * Leaves both numbers at 0 and all strings null until the setters run.
     */
    public TafsirModel() {
    }

    /**
     * ayat comes before tafsir in the parameter list; both are Strings, so swapped arguments
     * compile silently.
     */
    public TafsirModel(String aID, int surah, int ayatNo, String ayat, String tafsir) {
        this.aID = aID;
        this.surah = surah;
        this.ayatNo = ayatNo;
        this.tafsir = tafsir;
        this.ayat = ayat;
    }

    private String aID;
        private int surah,ayatNo;
        private  String ayat;
        private String tafsir;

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

}
