/*
 * Groups the TafsirModel entries under one surah number and records how many entries the list held
 * when the object was built.
 */
package com.dalvavik.qurantestbed.model;

import java.io.Serializable;
import java.util.List;

public class Tafsir implements Serializable {

    private int SurahNo,verseTotalInPage;

    private List<TafsirModel> tafsirModels;

    public Tafsir() {
    }

    /**
     * tafsirModels must not be null because size() is called on it. The count taken here, for
     * example 7 for a seven-entry list, is kept as verseTotalInPage, which has no setter.
     */
    public Tafsir(int surahNo, List<TafsirModel> tafsirModels) {
        SurahNo = surahNo;
        this.tafsirModels = tafsirModels;
        this.verseTotalInPage = tafsirModels.size();
    }

    public int getSurahNo() {
        return SurahNo;
    }

    public void setSurahNo(int surahNo) {
        SurahNo = surahNo;
    }

    public List<TafsirModel> getTafsirModels() {
        return tafsirModels;
    }

    public void setTafsirModels(List<TafsirModel> tafsirModels) {
        this.tafsirModels = tafsirModels;
    }

    public int getVerseTotalInPage() {
        return verseTotalInPage;
    }
}
