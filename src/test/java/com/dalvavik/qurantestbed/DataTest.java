/*
 * Checks the SQLite data that QuranDBHandler builds from CSV assets, through its public queries:
 * counts, first and last items, page lookups and keyword search. Every query reads from the same
 * handler, so the tests also show that surah, juz, page and search data agree with each other.
 */
package com.dalvavik.qurantestbed;

import com.dalvavik.qurantestbed.model.JuzModel;
import com.dalvavik.qurantestbed.model.QuranModel;
import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.model.SurahModel;
import com.dalvavik.qurantestbed.util.QuranDBHandler;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The database that QuranDBHandler builds from the CSV assets on first open.
 */
public class DataTest extends AppTest {

    private final QuranDBHandler db = new QuranDBHandler(context(), null, null, 1);

    @Test
    public void surahsAndJuzAreCompleteAndAgree() {
        List<SurahModel> surahs = db.retrieveAllSurah(context());
        assertEquals(114, surahs.size());
        assertEquals("Al-Fatihah", surahs.get(0).getSurahName());
        assertEquals(1, surahs.get(0).getStartingPage());
        assertEquals(604, surahs.get(113).getStartingPage());
        for (int juz = 1; juz <= 30; juz++) {
            List<JuzModel> rows = db.getJuzDetails(context(), juz);
            assertFalse("juz " + juz, rows.isEmpty());
            for (JuzModel row : rows) {
                // Each juz row's starting page must be the page that the page lookup gives for its
                // surah and verse, so the two tables cannot drift apart.
                assertEquals(row.getStartingPage(), db.retrievePageNo(row.getSurahIndex(), row.getVerse()));
                assertTrue(row.getRubu() >= 1 && row.getRubu() <= 4);
            }
        }
    }

    @Test
    public void everyPageHasVersesInOrder() {
        // showRecordsPerPage takes a zero-based page, so 0 to 603 covers pages 1 to 604.
        for (int page = 0; page < 604; page++) {
            assertFalse("page " + (page + 1), db.showRecordsPerPage(page).isEmpty());
        }
        QuranModel first = db.getFirstItemInPage(0);
        assertEquals("q_1", first.get_AID());
        assertEquals(1, first.get_surahId());
        assertEquals(114, db.getFirstItemInPage(603).get_surahId());
        // Surah 50 verse 3 is q_300 on page 266, the same page that the zamzam search below
        // returns.
        assertEquals(266, db.retrievePageNo(50, 3));
        assertEquals("q_300", db.retrieveAID(50, 3));
    }

    @Test
    public void keywordSearchCountsInEachLanguage() {
        assertEquals(45, db.retrieveBySearchKeyword(context(), "rahmat").size());
        prefs().edit().putString("key_language", "EN").commit();
        // Switching key_language to EN makes the same search run over the English column; the
        // default language gives the same count for its own word.
        assertEquals(45, db.retrieveBySearchKeyword(context(), "mercy").size());
        List<SearchModel> one = db.retrieveBySearchKeyword(context(), "zamzam");
        assertEquals(1, one.size());
        assertEquals(266, one.get(0).getPage());
        assertTrue(db.retrieveBySearchKeyword(context(), "zebra").isEmpty());
        // The Chinese column holds the English text in this data, the Malay column does not
        assertEquals("The farmer writes about the small garden after the rain.", db.retrieveSurah(context(), 1, "CHI").get(0).getTafsir());
    }
}
