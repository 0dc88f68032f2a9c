/*
 * Pairs a surah name with its starting page. The only constructor requires both values, and the
 * setters can replace them later.
 */
package com.dalvavik.qurantestbed.model;

public class SurahAndPageModel {

    /**
     * With no no-argument constructor, every instance must be created with both a name and a page.
     */
    public SurahAndPageModel(String surahName, int startingPage) {
        this.surahName = surahName;
        this.startingPage = startingPage;
    }

    private String surahName;
        private  int startingPage;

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
