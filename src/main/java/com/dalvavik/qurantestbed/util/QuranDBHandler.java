/*
 * Builds and queries the app's SQLite store of Quran page data. On first open it creates six
 * tables and fills four of them (line coordinates, tafsir text, juz list, surah list) from CSV
 * assets; a version bump reloads those four. The other methods run raw SQL against these tables
 * and read cursor columns by position, so every read depends on the column order fixed in
 * createDatabase. An AID string ties the tables together: the coordinate table holds several rows
 * per AID, one per line box of a verse, while the tafsir table holds the verse's surah number,
 * verse number and texts. Page arguments are zero-based in some methods and the stored page number
 * in others.
 */
package com.dalvavik.qurantestbed.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.JuzModel;
import com.dalvavik.qurantestbed.model.QuranModel;
import com.dalvavik.qurantestbed.model.RecentModel;
import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.model.SurahAndPageModel;
import com.dalvavik.qurantestbed.model.SurahModel;
import com.dalvavik.qurantestbed.model.TafsirModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade lazily, on the first getWritableDatabase or
 * getReadableDatabase call, so the CSV import happens at that first query rather than at
 * construction.
 */
public class QuranDBHandler extends SQLiteOpenHelper {
    /**
     * Kept so that onCreate and onUpgrade, which receive no Context, can open the CSV assets, and
     * so that getTranslation and getAllRecent can read shared preferences.
     */
    private Context mContext;

    // Database Info
    private static final String DATABASE_NAME = "quran.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, which drops and
     * reloads the four asset tables from the CSV files named below.
     */
    private static final int DATABASE_VERSION = 23;

    // Table Name
    private static final String TABLE_COORDINATE = "coordinate";
    private static final String TABLE_TAFSIR = "tafsir";
    private static final String TABLE_BOOKMARK = "bookmark";
    private static final String TABLE_JUZ = "juz";
    private static final String TABLE_RECENT = "recent";
    private static final String TABLE_SURAH = "surah";

    // COORDINATE Table Column
    private static final String COLUMN_AID = "AID";
    private static final String COLUMN_PAGE = "Page";
    private static final String COLUMN_X1 = "X1";
    private static final String COLUMN_X2 = "X2";
    private static final String COLUMN_Y1 = "Y1";
    private static final String COLUMN_Y2 = "Y2";
    private static final String COLUMN_SURAHID= "SurahID";
    /**
     * SurahID, AyatNo and JuzNo are created in that order, not in declaration order, so in a
     * coordinate cursor SurahID is index 6, AyatNo index 7 and JuzNo index 8.
     */
    private static final String COLUMN_JUZNO= "JuzNo";
    private static final String COLUMN_AYATNO= "AyatNo";

    //TAFSIR Table Column
    private static final String COLUMN_SURAH = "Surah";
    private static final String COLUMN_AYAT = "Ayat";
    /**
     * Created in the order TafsirMy, TafsirEn, TafsirCh, TafsirIn, so a tafsir cursor has them at
     * indexes 4, 5, 6 and 7; every language switch in this class maps BM, EN, CHI and HIN to
     * exactly those indexes.
     */
    private static final String COLUMN_TAFSIR_MY = "TafsirMy";
    private static final String COLUMN_TAFSIR_EN = "TafsirEn";
    private static final String COLUMN_TAFSIR_CH = "TafsirCh";
    private static final String COLUMN_TAFSIR_IN = "TafsirIn";

    // BOOKMARK Table Column
    private static final String COLUMN_BAID = "AID";
    /**
     * These hold the same column names as the coordinate table, so a bookmark row repeats a
     * coordinate row's first six columns and adds Description (index 6) and Date (index 7).
     */
    private static final String COLUMN_BPAGE = "Page";
    private static final String COLUMN_BX1 = "X1";
    private static final String COLUMN_BX2 = "X2";
    private static final String COLUMN_BY1 = "Y1";
    private static final String COLUMN_BY2 = "Y2";
    private static final String COLUMN_BDESC = "Description";
    private static final String COLUMN_BDATE = "Date";

    //JUZ Table Column
    private static final String COLUMN_JNO = "JuzNo";
    /**
     * Created fourth, at cursor index 3, and declared TEXT, yet getAllJuz and getJuzDetails read
     * it with getInt and use it as a surah number.
     */
    private static final String COLUMN_JSURAH = "SurahName";
    private static final String COLUMN_JHIZB = "HizbNo";
    private static final String COLUMN_JRUBU = "Rubu";
    private static final String COLUMN_JVERSE = "VerseNo";
    private static final String COLUMN_JPAGE = "PageNo";
    private static final String COLUMN_JTEXT = "QuranText";

    //Recent Table Column
    private static final String COLUMN_RPAGE = "Page";
    /**
     * A recent row is only a page number and a caller-supplied date string; the oldest row is
     * whichever comes first in an unordered SELECT.
     */
    private static final String COLUMN_RDATE = "Date";

    //Surah Table Column
    private static final String COLUMN_SID = "Id";
    private static final String COLUMN_SJUZ = "Juz";
    private static final String COLUMN_SPAGE = "Page";
    /**
     * Created at cursor index 3, between Page and VerseTotal, and passed to SurahModel as a
     * string.
     */
    private static final String COLUMN_SLOCAION = "Location";
    private static final String COLUMN_STOTAL = "VerseTotal";
    private static final String COLUMN_SNAME_EN = "NameEn";
    private static final String COLUMN_SNAME_MY = "NameMy";

    /*Name of csv asset imported into the coordinate table.
	 * Make sure there are no blank lines at the end of file*/
    private static final String COORDINATES_FILE_NAME = "coordinate_test16.csv";

    /**
     * Both assets are read in full by addTafsir and addSurah; changing a file name only affects
     * installs that run onCreate or onUpgrade afterwards.
     */
    private static final String TAFSIR_FILE_NAME = "tafsiran18.csv";
    private static final String SURAH_FILE_NAME = "surah7.csv";

    /**
     * The open helper is always given DATABASE_NAME and DATABASE_VERSION, so the database file and
     * the upgrade trigger come from those constants rather than from the name and version
     * arguments.
     */
    public QuranDBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        mContext = context;
        Log.d("DATABASE", "Database created");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables must exist before the four loaders insert into them, so createDatabase runs
        // first; the loaders are independent of each other, each in its own transaction.
        createDatabase(db);
        addQuran(mContext, db);
        addTafsir(mContext, db);
        addJuz(mContext, db);
        addSurah(mContext, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuild the asset-backed tables; bookmark and recent tables are kept
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COORDINATE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAFSIR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JUZ);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SURAH);
        // CREATE TABLE IF NOT EXISTS re-creates only the four dropped tables here, which leaves
        // the existing bookmark and recent rows untouched.
        createDatabase(db);
        addQuran(mContext, db);
        addTafsir(mContext, db);
        addJuz(mContext, db);
        addSurah(mContext, db);
    }

    /**
     * Builds each CREATE statement with String.format so the column order in the SQL, and
     * therefore every cursor index used later, comes from these format argument lists.
     */
    private void createDatabase(SQLiteDatabase db) {
        //Create Table coordinate
        String createTableCoordinate = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT, %s INT, "
                        + "%s DOUBLE, %s DOUBLE, %s DOUBLE, %s DOUBLE, %s INT, %s INT,%s INT);",
                TABLE_COORDINATE, COLUMN_AID, COLUMN_PAGE, COLUMN_X1, COLUMN_X2, COLUMN_Y1, COLUMN_Y2,
                COLUMN_SURAHID, COLUMN_AYATNO,COLUMN_JUZNO);

        Log.d("QUERY", createTableCoordinate);
        db.execSQL(createTableCoordinate);
        Log.d("DATABASE", " Coordinate Table created");

        //Create Table tafsir
        String createTableTafsir = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT, %s INT, %s INT, "
                        + "%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT);",
                TABLE_TAFSIR, COLUMN_AID, COLUMN_SURAH, COLUMN_AYATNO, COLUMN_AYAT,
                COLUMN_TAFSIR_MY, COLUMN_TAFSIR_EN, COLUMN_TAFSIR_CH, COLUMN_TAFSIR_IN);

        Log.d("QUERY", createTableTafsir);
        db.execSQL(createTableTafsir);
        Log.d("DATABASE", " Tafsir Table created");

        //Create Table Bookmark
        String createTableBookmark = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT, %s INT, "
                        + "%s DOUBLE, %s DOUBLE, %s DOUBLE, %s DOUBLE, %s TEXT,%s TEXT);",
                TABLE_BOOKMARK, COLUMN_BAID, COLUMN_BPAGE, COLUMN_BX1, COLUMN_BX2, COLUMN_BY1,
                COLUMN_BY2, COLUMN_BDESC, COLUMN_BDATE);
        Log.d("QUERY", createTableBookmark);
        db.execSQL(createTableBookmark);
        Log.d("DATABASE", " Bookmark Table created");

        //Create Table Juz
        String createTableJuz = String.format("CREATE TABLE IF NOT EXISTS %s(%s INT, %s INT, %s INT, "
                        + "%s TEXT, %s INT, %s INT, %s TEXT);",
                TABLE_JUZ, COLUMN_JNO, COLUMN_JHIZB, COLUMN_JRUBU, COLUMN_JSURAH, COLUMN_JVERSE, COLUMN_JPAGE, COLUMN_JTEXT);
        Log.d("QUERY", createTableJuz);
        db.execSQL(createTableJuz);
        Log.d("DATABASE", " Juz Table created");

        //Create Table Recent
        String createReTableRecent = String.format("CREATE TABLE IF NOT EXISTS %s(%s INT, %s TEXT);",
                TABLE_RECENT, COLUMN_RPAGE, COLUMN_RDATE);
        Log.d("QUERY", createReTableRecent);
        db.execSQL(createReTableRecent);
        Log.d("DATABASE", " Recent Table created");

        //Create Table Surah
        String createSurahTable = String.format("CREATE TABLE IF NOT EXISTS %s(%s INT, %s INT, %s INT, "
                        + "%s TEXT, %s INT, %s TEXT, %s TEXT);",
                TABLE_SURAH, COLUMN_SID, COLUMN_SJUZ, COLUMN_SPAGE, COLUMN_SLOCAION, COLUMN_STOTAL,
                COLUMN_SNAME_EN, COLUMN_SNAME_MY);
        Log.d("QUERY", createSurahTable);
        db.execSQL(createSurahTable);
        Log.d("DATABASE", "Surah Table created");
    }

    /**
     * Reads every line of juzlist4.csv into memory, then inserts one juz row per line. If the
     * asset cannot be opened or read, the IOException is only printed, and whatever rows were read
     * before it (possibly none) are still inserted.
     */
    private void addJuz(Context context, SQLiteDatabase db) {
        CSVReader reader = null;
        List<String[]> rows = new ArrayList<String[]>();
        try {
            reader = new CSVReader(new InputStreamReader(context.getAssets().open("juzlist4.csv")));
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                rows.add(nextLine); // adds csv row to the list
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // One transaction around all inserts turns many small writes into a single commit, and a
        // failure before setTransactionSuccessful rolls back the partly loaded table.
        db.beginTransaction();
        int total = rows.size();
        for (int i = 0; i < total; i++) {
            ContentValues values = new ContentValues();
            // Each CSV line needs at least seven fields. Values go in as strings; SQLite's column
            // affinity stores numeric text in INT columns as integers. Every line, including a
            // first line, is inserted as data.
            values.put(COLUMN_JNO, rows.get(i)[0]); //Column 0 : JuzNo
            values.put(COLUMN_JHIZB, rows.get(i)[1]); //Column 1 : HizbNo
            values.put(COLUMN_JRUBU, rows.get(i)[2]); //Column 2 : Rubu
            values.put(COLUMN_JSURAH, rows.get(i)[3]); //Column 3 : SurahName
            values.put(COLUMN_JVERSE, rows.get(i)[4]); //Column 4 : VerseNo
            values.put(COLUMN_JPAGE, rows.get(i)[5]); //Column 5 : PageNo
            values.put(COLUMN_JTEXT, rows.get(i)[6]); //Column 6 : QuranText
            db.insert(TABLE_JUZ, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        Log.d("DATABASE", "Add row from juzlist.csv successful");
    }

    /**
     * Loads the coordinate table from COORDINATES_FILE_NAME in the same read-all-then-insert
     * pattern as addJuz; each line needs at least nine fields.
     */
    private void addQuran(Context context, SQLiteDatabase db) {
        CSVReader reader = null;
        List<String[]> rows = new ArrayList<String[]>();
        try {
            reader = new CSVReader(new InputStreamReader(context.getAssets().open(COORDINATES_FILE_NAME)));
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                rows.add(nextLine); // adds csv row to the list
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        db.beginTransaction();
        int total = rows.size();
        // The CSV order becomes the table's row order, which later methods rely on:
        // retrieveBookmark, getAllSurahNames and retrieveIDsPerPage compare each row only with the
        // previous one.
        for (int i = 0; i < total; i++) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_AID, rows.get(i)[0]); //Column 0 : AID
            values.put(COLUMN_PAGE, rows.get(i)[1]); //Column 1 : Page
            values.put(COLUMN_X1, rows.get(i)[2]); //Column 2 : x1
            values.put(COLUMN_X2, rows.get(i)[3]); //Column 3 : x2
            values.put(COLUMN_Y1, rows.get(i)[4]); //Column 4 : y1
            values.put(COLUMN_Y2, rows.get(i)[5]); //Column 5 : y2
            values.put(COLUMN_SURAHID, rows.get(i)[6]); //Column 6 : SurahID
            values.put(COLUMN_AYATNO, rows.get(i)[7]); //Column 7 : AyatNo
            values.put(COLUMN_JUZNO, rows.get(i)[8]); //Column 8 : JuzNo
            db.insert(TABLE_COORDINATE, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        Log.d("DATABASE", "Add row from csv successful");
    }

    /**
     * Loads the surah table from SURAH_FILE_NAME; each line needs seven fields. retrieveAllSurah
     * later returns these rows in cursor order, and the juz methods index that list by surah
     * number.
     */
    private void addSurah(Context context, SQLiteDatabase db) {
        CSVReader reader = null;
        List<String[]> rows = new ArrayList<String[]>();
        try {
            reader = new CSVReader(new InputStreamReader(context.getAssets().open(SURAH_FILE_NAME)));
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                rows.add(nextLine); // adds csv row to the list
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        db.beginTransaction();
        int total = rows.size();
        for (int i = 0; i < total; i++) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_SID, rows.get(i)[0]); //Column 0 : Id
            values.put(COLUMN_SJUZ, rows.get(i)[1]); //Column 1 : Juz
            values.put(COLUMN_SPAGE, rows.get(i)[2]); //Column 2 : Page
            values.put(COLUMN_SLOCAION, rows.get(i)[3]); //Column 3 : Location
            values.put(COLUMN_STOTAL, rows.get(i)[4]); //Column 4 : VerseTotal
            values.put(COLUMN_SNAME_EN, rows.get(i)[5]); //Column 5 : NameEn
            values.put(COLUMN_SNAME_MY, rows.get(i)[6]); //Column 6 : NameMy
            db.insert(TABLE_SURAH, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        Log.d("DATABASE", "Add row from surah.csv successful");
    }

    /**
     * Loads the tafsir table from TAFSIR_FILE_NAME; each line needs eight fields.
     */
    private void addTafsir(Context context, SQLiteDatabase db) {
        CSVReader reader = null;
        List<String[]> rows = new ArrayList<String[]>();
        try {
            reader = new CSVReader(new InputStreamReader(context.getAssets().open(TAFSIR_FILE_NAME)));
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                rows.add(nextLine); // adds csv row to the list
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        db.beginTransaction();
        int total = rows.size();
        for (int i = 0; i < total; i++) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_AID, rows.get(i)[0]); //Column 0 : AID
            values.put(COLUMN_SURAH, rows.get(i)[1]); //Column 1 : Surah
            values.put(COLUMN_AYATNO, rows.get(i)[2]); //Column 2 : AyatNo
            values.put(COLUMN_AYAT, rows.get(i)[3]); //Column 3 : Ayat
            // CSV field 4 goes to TafsirEn and field 5 to TafsirMy, the reverse of the table's
            // column order, so cursor index 4 (TafsirMy) holds CSV field 5.
            values.put(COLUMN_TAFSIR_EN, rows.get(i)[4]); //Column 4 : TafsirEn
            values.put(COLUMN_TAFSIR_MY, rows.get(i)[5]); //Column 5 : TafsirMy
            values.put(COLUMN_TAFSIR_CH, rows.get(i)[6]); //Column 6 : Chinese
            values.put(COLUMN_TAFSIR_IN, rows.get(i)[7]); //Column 7 : Hindi
            db.insert(TABLE_TAFSIR, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        Log.d("DATABASE", "Add row from tafsir.csv successful");
    }

    /**
     * Finds the tafsir row for the AID, takes the surah number the resulting model carries, then
     * reads that surah row's name. Returns null when either lookup finds no row, because the
     * CursorIndexOutOfBoundsException from either cursor is caught.
     */
    public String retrieveSurahName(Context context, String aid) { //Generate surah name using ID
        String surahName;
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL;
        String strSQL2;

        // The AID is quoted into the SQL text; an AID such as "1_1" becomes WHERE AID='1_1'.
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE " + COLUMN_AID + "='" + aid + "'";
        Log.d("QUERY", "retrieveSurahName Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();
        TafsirModel tafsirModel;
        try {
            //Throws CursorIndexOutOfBoundsException when no row matches
            tafsirModel =
                    new TafsirModel(c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4));

            strSQL2 = "SELECT * FROM " + TABLE_SURAH + " WHERE " + COLUMN_SID + "="
                    + tafsirModel.getSurah();
            Log.d("QUERY", "retrieveSurahName secondQuery: " + strSQL2);
            Cursor c2 = db.rawQuery(strSQL2, null);
            c2.moveToFirst();
            Log.d("CURSOR", "retrieveSurahName c2.getCount: " + c2.getCount());


            // The language preference defaults to "BM" and is compared ignoring case, so "bm" also
            // selects the Malay name; any other value, such as "EN" or "CHI", falls to the English
            // name.
            String strLanguage =
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("key_language", "BM");
            if (strLanguage.equalsIgnoreCase("BM")) { //Surah Name in Bahasa Melayu
                // Surah cursor index 6 is NameMy and index 5 is NameEn, following the CREATE order
                // Id, Juz, Page, Location, VerseTotal, NameEn, NameMy.
                surahName = c2.getString(6);
            } else { //Surah Name in English
                surahName = c2.getString(5);
            }
            c.close();
            c2.close();
            return surahName;
        } catch (CursorIndexOutOfBoundsException e) {
            c.close();
            return null;
        }
    }

    /**
     * Same lookup as the AID version, but it selects tafsir rows by surah number and uses only the
     * first row, so it returns the name for surahNo, or null when the tafsir table has no rows for
     * it.
     */
    public String retrieveSurahName(Context context, int surahNo) {
        String surahName;
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL;
        String strSQL2;

        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE " + COLUMN_SURAH + "=" + surahNo;
        Log.d("QUERY", "retrieveSurahName Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();
        TafsirModel tafsirModel;
        try {
            //Throws CursorIndexOutOfBoundsException when no row matches
            tafsirModel =
                    new TafsirModel(c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4));

            strSQL2 = "SELECT * FROM " + TABLE_SURAH + " WHERE " + COLUMN_SID + "="
                    + tafsirModel.getSurah();
            Log.d("QUERY", "retrieveSurahName secondQuery: " + strSQL2);
            Cursor c2 = db.rawQuery(strSQL2, null);
            c2.moveToFirst();
            Log.d("CURSOR", "retrieveSurahName c2.getCount: " + c2.getCount());


            String strLanguage =
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("key_language", "BM");
            if (strLanguage.equalsIgnoreCase("BM")) { //Surah Name in Bahasa Melayu
                surahName = c2.getString(6);
            } else { //Surah Name in English
                surahName = c2.getString(5);
            }
            c.close();
            c2.close();
            return surahName;
        } catch (CursorIndexOutOfBoundsException e) {
            c.close();
            return null;
        }
    }

    /**
     * Returns one SurahModel per surah row in cursor order, with the name column chosen by the
     * language preference. An empty table yields an empty list.
     */
    public List<SurahModel> retrieveAllSurah(Context context) {
        List<SurahModel> surahModels = new ArrayList<SurahModel>();

        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL;
        int total;

        String strLanguage =
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("key_language", "BM");

        strSQL = "SELECT * FROM " + TABLE_SURAH;
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();
        total = c.getCount();

        String surahName;
        for (int j = 0; j < total; j++) {
            c.moveToPosition(j);

            if (strLanguage.equalsIgnoreCase("BM"))
                surahName = c.getString(6);
            else
                surahName = c.getString(5);

            // Passes Juz (1), Page (2), Location (3) and VerseTotal (4) from the cursor; the Id
            // column (0) is not carried into the model.
            surahModels.add(new SurahModel(surahName, c.getInt(1), c.getInt(2), c.getString(3), c.getInt(4)));
        }
        c.close();
        return surahModels;
    }

    /**
     * Copies every coordinate row of the verse's AID into the bookmark table, so each line box of
     * the verse becomes a bookmark row. Returns true only when rows were inserted; an AID already
     * present in the bookmark table leaves the table unchanged and returns false.
     */
    public boolean addBookmark(Context context, QuranModel quranModel) {
        boolean isBookmarkSuccessful = false;

        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL1;
        String strSQL2;

        ContentValues values;
        // Three cursors are opened up front: the verse's line rows, any existing bookmark rows for
        // the same AID, and the surah row for the description text.
        strSQL1 = "SELECT * FROM " + TABLE_COORDINATE + " WHERE " + COLUMN_AID + "='"
                + quranModel.get_AID() + "'";

        Cursor c = db.rawQuery(strSQL1, null);

        strSQL1 = "SELECT * FROM " + TABLE_BOOKMARK + " WHERE " + COLUMN_BAID + "='"
                + quranModel.get_AID() + "'";

        Cursor c1 = db.rawQuery(strSQL1, null);

        strSQL2 = "SELECT * FROM " + TABLE_SURAH + " WHERE " + COLUMN_SID + "="
                + quranModel.get_surahId();

        Cursor c2 = db.rawQuery(strSQL2, null);
        c2.moveToFirst();
        // Always takes index 6 (NameMy), whatever the language preference. If the model's surah id
        // has no surah row, this read throws CursorIndexOutOfBoundsException before any insert.
        String surahName = c2.getString(6);
        c2.close();

        // count is the number of line rows to copy; count2 greater than zero means the verse is
        // already bookmarked.
        int count = c.getCount();
        int count2 = c1.getCount();
        c1.close();
        Log.d("CURSOR", "AddingCursorCount:" + c.getCount());
        // copy every line of the verse into the bookmark table
        if (count2 == 0) { //Check if the AID is not already in the bookmark table
            // All line rows are inserted in one transaction and in the cursor's order, so the rows
            // of one AID stay adjacent, which is what retrieveBookmark's row-to-previous-row
            // comparison depends on.
            c.moveToFirst();
            db.beginTransaction();
            for (int j = 0; j < count; j++) {
                c.moveToPosition(j);
                values = new ContentValues();
                values.put(COLUMN_BAID, c.getString(0)); //Column 0 : AID
                values.put(COLUMN_BPAGE, c.getInt(1)); //Column 1 : Page
                values.put(COLUMN_BX1, c.getDouble(2)); //Column 2 : x1
                values.put(COLUMN_BX2, c.getDouble(3)); //Column 3 : x2
                values.put(COLUMN_BY1, c.getDouble(4)); //Column 4 : y1
                values.put(COLUMN_BY2, c.getDouble(5)); //Column 5 : y2
                // The description is the surah name, " : ", and the AyatNo from coordinate index
                // 7; for verse 7 it ends in " : 7".
                values.put(COLUMN_BDESC, surahName + " : " + c.getInt(7)); //Column 7 = Ayah

                long timeStamp = System.currentTimeMillis();
                // The timestamp is formatted as abbreviated month, day, year, then 12-hour time
                // with AM or PM. The UK locale fixes the month names and the AM/PM markers, so
                // they do not follow the device language.
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.UK);
                String currentTime = dateFormat.format(timeStamp);

                values.put(COLUMN_BDATE, currentTime);
                db.insert(TABLE_BOOKMARK, null, values);

            }
            c.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d("DATABASE", "Add bookmark successful");
            String strBookmark = MultiText.getString(context, R.string.bookmark_added);
            MultiText.showToast(context, strBookmark);
            // The flag lets the caller update its own state, such as a bookmark icon, only when
            // rows were actually added.
            isBookmarkSuccessful = true;
        } else {
            c.close();
            Toast.makeText(context, "Already bookmarked", Toast.LENGTH_SHORT).show();
        }
        return isBookmarkSuccessful;
    }

    /**
     * Same copy as the model-based overload, but only the AID is known, so the surah id comes from
     * the first coordinate row (index 6) via the extra cursor c3. An AID with no coordinate row
     * makes c3.getInt(6) throw before anything is written.
     */
    public void addBookmark(Context context, String aid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL1;
        String strSQL2;

        ContentValues values;
        strSQL1 = "SELECT * FROM " + TABLE_COORDINATE + " WHERE " + COLUMN_AID + "='"
                + aid + "'";

        Cursor c = db.rawQuery(strSQL1, null);

        strSQL1 = "SELECT * FROM " + TABLE_BOOKMARK + " WHERE " + COLUMN_BAID + "='"
                + aid + "'";

        Cursor c1 = db.rawQuery(strSQL1, null);

        // This repeats the query of the first cursor; c3 is read once for the surah id and closed,
        // while c is kept for the copy loop.
        strSQL1 = "SELECT * FROM " + TABLE_COORDINATE + " WHERE " + COLUMN_AID + "='"
                + aid + "'";

        Cursor c3 = db.rawQuery(strSQL1, null);
        c3.moveToFirst();
        int ssId = c3.getInt(6);
        c3.close();
        strSQL2 = "SELECT * FROM " + TABLE_SURAH + " WHERE " + COLUMN_SID + "="
                + ssId;

        Cursor c2 = db.rawQuery(strSQL2, null);
        c2.moveToFirst();
        String surahName = c2.getString(6);
        c2.close();

        int count = c.getCount();
        int count2 = c1.getCount();
        c1.close();
        Log.d("CURSOR", "AddingCursorCount:" + c.getCount());
        // copy every line of the verse into the bookmark table
        if (count2 == 0) { //Check if the AID is not already in the bookmark table
            c.moveToFirst();
            db.beginTransaction();
            for (int j = 0; j < count; j++) {
                c.moveToPosition(j);
                values = new ContentValues();
                values.put(COLUMN_BAID, c.getString(0)); //Column 0 : AID
                values.put(COLUMN_BPAGE, c.getInt(1)); //Column 1 : Page
                values.put(COLUMN_BX1, c.getDouble(2)); //Column 2 : x1
                values.put(COLUMN_BX2, c.getDouble(3)); //Column 3 : x2
                values.put(COLUMN_BY1, c.getDouble(4)); //Column 4 : y1
                values.put(COLUMN_BY2, c.getDouble(5)); //Column 5 : y2
                values.put(COLUMN_BDESC, surahName + " : " + c.getInt(7)); //Column 7 = Ayah

                long timeStamp = System.currentTimeMillis();
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.UK);
                String currentTime = dateFormat.format(timeStamp);

                values.put(COLUMN_BDATE, currentTime);
                db.insert(TABLE_BOOKMARK, null, values);

            }
            c.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d("DATABASE", "Add bookmark successful");
            Toast.makeText(context, "Added to Bookmark", Toast.LENGTH_SHORT).show();
        } else {
            c.close();
            Toast.makeText(context, "Already bookmarked", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes every bookmark row with the model's AID, that is, all line boxes of the verse. The
     * selection argument is bound, so the AID is not placed in the SQL text.
     */
    public void deleteBookmarkRow(Context context, QuranModel quranModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BOOKMARK, COLUMN_BAID + "=?",
                new String[]{quranModel.get_AID()});
    }

    /**
     * Same as the model overload, taking the AID directly; an AID with no bookmark rows deletes
     * nothing.
     */
    public void deleteBookmarkRow(Context context, String aid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BOOKMARK, COLUMN_BAID + "=?",
                new String[]{aid});
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every bookmark row.
     */
    public void deleteBookmarkAll(Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BOOKMARK, null,
                null);
    }

    /**
     * True when at least one bookmark row carries the AID. Because addBookmark stores one row per
     * line box, a verse with three line boxes counts as three, but any count above zero gives the
     * same answer.
     */
    public boolean isBookmarked(Context context, String aid) {
        String strSQL;
        SQLiteDatabase db = this.getWritableDatabase();
        strSQL = "SELECT * FROM " + TABLE_BOOKMARK + " WHERE " + COLUMN_BAID + "='"
                + aid + "'";
        Cursor c = db.rawQuery(strSQL, null);
        int valueCount = c.getCount();
        c.close();

        return valueCount > 0;
    }

    /**
     * Returns one QuranModel per bookmarked verse, although the table holds one row per line box.
     * It walks the rows in order and skips a row whose AID equals the previous row's.
     */
    public List<QuranModel> retrieveBookmark() {
        List<QuranModel> quranModels = new ArrayList<QuranModel>();
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL;
        int total;

        strSQL = "SELECT * FROM " + TABLE_BOOKMARK;
        Log.d("QUERY", "retrieveBookmark Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        // c2 is the row being examined and c is moved to the row before it, so the two cursors
        // over the same query allow a previous-row comparison.
        Cursor c2 = db.rawQuery(strSQL, null);
        c.moveToFirst();
        c2.moveToFirst();
        total = c2.getCount();
        for (int j = 0; j < total; j++) {
            c2.moveToPosition(j);
            if (j >= 0) {
                if (j == 0) {
                    quranModels.add(new QuranModel(c2.getString(0), c2.getInt(1), c2.getDouble(2),
                            c2.getDouble(3), c2.getDouble(4), c2.getDouble(5), c2.getString(6),
                            c2.getString(7)));
                } else {
                    c.moveToPosition(j - 1);
                    // Only adjacent rows are compared. Stored rows A, A, B give entries A and B;
                    // rows A, B, A would give three entries. addBookmark inserts a verse's rows
                    // together, which keeps equal AIDs adjacent.
                    if (!c2.getString(0).equals(c.getString(0))) { //Compare two cursor AID
                        quranModels.add(new QuranModel(c2.getString(0), c2.getInt(1), c2.getDouble(2),
                                c2.getDouble(3), c2.getDouble(4), c2.getDouble(5), c2.getString(6),
                                c2.getString(7)));
                    }
                }
            }
            Log.d("CURSOR", "c Count:" + c2.getCount());
        }
        c.close();
        c2.close();
        return quranModels;
    }

    /**
     * Unlike the coordinate page methods, pageNo is matched against the stored Page value without
     * adding 1. Every bookmarked line box on that page is returned, so a verse spanning two lines
     * gives two models, each carrying its box coordinates.
     */
    public List<QuranModel> retrieveBookmarkPerPage(int pageNo) {
        List<QuranModel> quranModels = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String strQuery;

        strQuery = "SELECT * FROM " + TABLE_BOOKMARK + " WHERE PAGE=" + pageNo;
        Log.d("QUERY", "retrieveBookmarkPerPage Query: " + strQuery);
        Cursor c = db.rawQuery(strQuery, null);

        c.moveToFirst();
        Log.d("CURSOR", "retrieveBookmarkPerPage CursorCount:" + c.getCount());

        // looping through all rows and adding to list
        int count = c.getCount();
        for (int j = 0; j < count; j++) {
            c.moveToPosition(j);
            quranModels.add(new QuranModel(c.getString(0), c.getInt(1), c.getDouble(2), c.getDouble(3),
                    c.getDouble(4), c.getDouble(5)));
        }


        c.close();
        return quranModels;
    }

    /**
     * pageNo is zero-based: the query matches Page = pageNo + 1, so page index 0 reads stored page
     * 1. Returns every line box on the page with its surah, verse and juz numbers.
     */
    public List<QuranModel> showRecordsPerPage(int pageNo) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL;

        strSQL = "SELECT * FROM " + TABLE_COORDINATE + " WHERE PAGE=" + (pageNo + 1);

        Cursor c = db.rawQuery(strSQL, null);

        c.moveToFirst();
        // These reads happen before the count is checked, so a page with no coordinate rows throws
        // CursorIndexOutOfBoundsException here instead of returning an empty list.
        Log.d("AID", String.valueOf(c.getString(0)));
        Log.d("PAGE", String.valueOf(c.getInt(1)));
        Log.d("X1", String.valueOf(c.getDouble(2)));
        Log.d("X2", String.valueOf(c.getDouble(3)));
        Log.d("Y1", String.valueOf(c.getDouble(4)));
        Log.d("Y2", String.valueOf(c.getDouble(5)));
        // looping through all rows and adding to list
        List<QuranModel> quranModels = new ArrayList<QuranModel>();
        Log.d("COUNT", String.valueOf(c.getCount()));
        int count = c.getCount();
        for (int j = 0; j < count; j++) {
            Log.d("INDEX", String.valueOf(j));
            c.moveToPosition(j);
            quranModels.add(new QuranModel(c.getString(0), c.getInt(1),
                    c.getDouble(2), c.getDouble(3),
                    c.getDouble(4), c.getDouble(5),
                    c.getInt(6), c.getInt(7), c.getInt(8)));
        }

        c.close();
        return quranModels;
    }

    /**
     * Returns the first non-header row of the zero-based page as a model holding AID, surah id,
     * juz number and page. An empty page, or one with only header rows, returns the model from the
     * no-argument constructor with no fields set.
     */
    public QuranModel getFirstItemInPage(int pageNo) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL;
        QuranModel quranModel = new QuranModel();
        strSQL = "SELECT * FROM " + TABLE_COORDINATE + " WHERE PAGE=" + (pageNo + 1);//pageNo Start From 0
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();
        // skip surah header rows (AID starting with "s") and take the first verse
        int count = c.getCount();
        if (count > 0) {
            for (int j = 0; j < count; j++) {
                // The check reads whatever row the cursor is on; the cursor starts at row 0 from
                // moveToFirst, and each skipped header row advances it by one, so position and j
                // stay equal.
                if (!(c.getString(0).startsWith("s") || c.getString(0).startsWith("S"))) {
                    quranModel.set_AID(c.getString(0));
                    quranModel.set_surahId(c.getInt(6));
                    quranModel.set_juzNo(c.getInt(8));
                    quranModel.set_page(c.getInt(1));
                    break;
                } else {
                    // After the last header row this moves to position count. The loop ends at the
                    // same time, so no read happens past the end.
                    c.moveToPosition(j + 1);
                }
            }
        }
        c.close();
        return quranModel;
    }

    /**
     * Fills only the surah id (index 6) and juz number (index 8) from the first coordinate row of
     * the AID. When the AID has no coordinate rows, the returned model has neither field set.
     */
    public QuranModel retrieveVerseInfoFromSurah(String strAID, int surahId) {
        String strSQL;
        SQLiteDatabase db = this.getWritableDatabase();

        QuranModel quranModel;
        strSQL = "SELECT * FROM " + TABLE_COORDINATE + " WHERE " + COLUMN_AID + "='" + strAID + "'";
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();


        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE " + COLUMN_AID + "='" + strAID + "'";

        Cursor c2 = db.rawQuery(strSQL, null);
        c2.moveToFirst();

        quranModel = new QuranModel();

        if (c.getCount() > 0) {
            quranModel.set_surahId(c.getInt(6));
            quranModel.set_juzNo(c.getInt(8));
        }
        c2.close();
        c.close();
        return quranModel;
    }

    //Look for all the lines of a verse
    public List<QuranModel> retrieveLines(String strAID) {
        String strSQL;
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every coordinate row with this AID, one model per line box, in cursor order; an
        // unknown AID gives an empty list.
        strSQL = "SELECT * FROM " + TABLE_COORDINATE + " WHERE AID='" + strAID + "'";
        Log.d("QUERY", "retrieveLines Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();

        // looping through all rows and adding to list
        List<QuranModel> quranModels = new ArrayList<QuranModel>();
        int total = c.getCount();
        for (int j = 0; j < total; j++) {
            c.moveToPosition(j);

            Log.d("CURSOR", "c Count:" + c.getCount());
            quranModels.add(new QuranModel(c.getString(0), c.getInt(1), c.getDouble(2),
                    c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getInt(6), c.getInt(7),
                    c.getInt(8)));
        }

        c.close();
        return quranModels;
    }

    //For retrieving the AIDs of all verses in a surah
    public List<String> retrieveAyatFromSurah(int surahId) {
        String strSQL;
        List<String> verses = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The list holds the AID of each tafsir row whose Surah equals surahId, in cursor order; a
        // surah number with no rows gives an empty list.
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE Surah= " + surahId;
        Log.d("QUERY", "retrieveAyatFromSurah Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();

        // looping through all rows and adding to list

        int total = c.getCount();
        for (int j = 0; j < total; j++) {
            c.moveToPosition(j);

            Log.d("CURSOR", "c Count:" + c.getCount());
            verses.add(c.getString(0));
        }

        c.close();
        return verses;
    }

    //For retrieving the AID of the verse
    public String retrieveAID(int surah, int verse) {
        String strSQL;

        SQLiteDatabase db = this.getWritableDatabase();
        // Maps a surah and verse number pair to its AID. If no tafsir row matches, the getString
        // below throws CursorIndexOutOfBoundsException.
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE Surah=" + surah + " AND AyatNo=" + verse;
        Log.d("QUERY", "retrieveAID Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();

        String aid = c.getString(0);
        c.close();
        return aid;
    }

    //For retrieving the page number of the verse
    public int retrievePageNo(String aid) {
        String strSQL;

        SQLiteDatabase db = this.getWritableDatabase();
        strSQL = "SELECT * FROM " + TABLE_COORDINATE + " WHERE AID= '" + aid + "'";
        Log.d("QUERY", "retrievePageNo Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();

        // With several line rows for the AID, this is the Page of the first row the cursor
        // returns. An AID with no coordinate row throws CursorIndexOutOfBoundsException.
        int pageNo = c.getInt(1);
        c.close();
        return pageNo;
    }

    //For retrieving the page number of the verse
    public int retrievePageNo(int surah, int ayat) {
        String strSQL;

        SQLiteDatabase db = this.getWritableDatabase();
        // Two steps: surah and verse number to AID through the tafsir table, then AID to page
        // through the coordinate table. Either lookup finding nothing throws
        // CursorIndexOutOfBoundsException.
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE Surah=" + surah + " AND AyatNo=" + ayat;
        Log.d("QUERY", "retrievePageNo Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();
        String aid = c.getString(0);

        strSQL = "SELECT * FROM " + TABLE_COORDINATE + " WHERE AID= '" + aid + "'";
        Log.d("QUERY", "retrievePageNo Query2: " + strSQL);
        Cursor c2 = db.rawQuery(strSQL, null);
        c2.moveToFirst();
        int pageNo = c2.getInt(1);
        c.close();
        c2.close();
        return pageNo;
    }

    /**
     * Finds the surah of the given AID, then returns every tafsir row of that whole surah with the
     * Malay text (index 4). Returns null when the AID has no tafsir row.
     */
    public List<TafsirModel> retrieveSurah(String strAID) {
        String strSQL;
        SQLiteDatabase db = this.getWritableDatabase();
        TafsirModel tafsirModel;
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE AID='" + strAID + "'";
        Log.d("QUERY", "retrieveLines Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();

        // looping through all rows and adding to list
        List<TafsirModel> tafsirModels = new ArrayList<TafsirModel>();

        String strSQL2;

        try {
            //Throws CursorIndexOutOfBoundsException when no row matches
            tafsirModel =
                    new TafsirModel(c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4));

            strSQL2 = "SELECT * FROM " + TABLE_TAFSIR + " WHERE Surah="
                    + tafsirModel.getSurah();
            // No moveToFirst is needed on c2 because the loop positions it explicitly with
            // moveToPosition.
            Cursor c2 = db.rawQuery(strSQL2, null);
            int total = c2.getCount();
            for (int j = 0; j < total; j++) {
                c2.moveToPosition(j);

                Log.d("CURSOR", "c2 Count:" + c2.getCount());
                tafsirModels.add(new TafsirModel(
                        c2.getString(0), c2.getInt(1), c2.getInt(2), c2.getString(3), c2.getString(4)));
            }

            c.close();
            c2.close();
            return tafsirModels;
        } catch (CursorIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Returns the tafsir rows of one surah, with the fifth field taken from the column chosen by
     * strLanguage. An empty surah gives an empty list.
     */
    public List<TafsirModel> retrieveSurah(Context context, int surahId, String strLanguage) {
        List<TafsirModel> verses = new ArrayList<>();
        int column;
        // The match is case-sensitive, so "en" falls to the default Malay column 4. A null
        // strLanguage throws NullPointerException, as any Java switch on a null String does.
        switch (strLanguage) {
            case "BM":
                column = 4;
                break;
            case "EN":
                column = 5;
                break;
            case "CHI":
                column = 6;
                break;
            case "HIN":
                column = 7;
                break;
            default:
                column = 4;
                break;
        }

        String strSQL;
        SQLiteDatabase db = this.getWritableDatabase();
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE Surah= " + surahId;
        Log.d("QUERY", "retrieveLines Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();

        int total;

        try {
            total = c.getCount();
            for (int j = 0; j < total; j++) {
                c.moveToPosition(j);
                Log.d("CURSOR", "c Count:" + c.getCount());
                Log.d("VALUE", c.getString(4));
                verses.add(new TafsirModel(
                        c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(column)));
            }
            c.close();
            return verses;
        } catch (CursorIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Fetches one tafsir row per AID in the order of aids, with text from the chosen language
     * column. Unlike retrieveSurah, the language code is upper-cased first, so "en" selects column
     * 5.
     */
    public List<TafsirModel> retrieveTafsirVerses(Context context, String strLanguage, List<String> aids) {
        List<TafsirModel> verses = new ArrayList<>();
        int column;
        switch (strLanguage.toUpperCase()) {
            case "BM":
                column = 4;
                break;
            case "EN":
                column = 5;
                break;
            case "CHI":
                column = 6;
                break;
            case "HIN":
                column = 7;
                break;
            default:
                column = 4;
                break;
        }

        String strSQL;
        SQLiteDatabase db = this.getWritableDatabase();

        int total;

        total = aids.size();
        for (int j = 0; j < total; j++) {
            // One query per AID; a list of 20 AIDs runs 20 queries, each with its own cursor
            // closed at the end of the iteration.
            strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE AID ='" + aids.get(j) + "'";
            Log.d("QUERY", "retrieveLines Query: " + strSQL);
            Cursor c = db.rawQuery(strSQL, null);
            c.moveToFirst();
            try {
                //Throws CursorIndexOutOfBoundsException when no row matches
                verses.add(new TafsirModel(
                        c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(column)));
            } catch (CursorIndexOutOfBoundsException e) {
                // An AID with no tafsir row is logged and skipped, so the result can be shorter
                // than aids; a repeated AID yields a repeated entry.
                Log.d("ERROR", e.getMessage());
            }
            c.close();
        }

        // Never null: with an empty aids list, or with no AID found, the list is empty.
        return verses;
    }

    /**
     * Like the language-code overload, but the text for each verse comes from the parser for
     * "translation_my.xml", with the surah id and the verse's AyatNo (index 2), instead of from a
     * table column.
     */
    public List<TafsirModel> retrieveSurah(Context context, int surahId, TafsirXMLParser tafsirXMLParser) {
        String strSQL;
        SQLiteDatabase db = this.getWritableDatabase();
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE Surah= " + surahId;
        Log.d("QUERY", "retrieveLines Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();

        // looping through all rows and adding to list
        List<TafsirModel> verses = new ArrayList<>();
        int total;

        try {
            total = c.getCount();
            for (int j = 0; j < total; j++) {
                c.moveToPosition(j);
                Log.d("CURSOR", "c Count:" + c.getCount());
                int ayahValue = c.getInt(2);
                Log.d("VALUE", c.getString(4));
                // The parser runs once per verse row, so a surah with 286 rows makes 286 parse
                // calls.
                String strTranslation = tafsirXMLParser.parse(context, "translation_my.xml", surahId, ayahValue);

                Log.d("VERSE", "translation:" + strTranslation);
                verses.add(new TafsirModel(
                        c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), strTranslation));
            }

            c.close();
            return verses;
        } catch (CursorIndexOutOfBoundsException e) {
            return null;
        }


    }

    /**
     * Counts the surah's tafsir rows, which is its verse total as stored in that table; a surah
     * number with no rows returns 0.
     */
    public int retrieveVersesCountFromSurah(int surahId) {
        String strSQL;
        int totalVerses;

        SQLiteDatabase db = this.getWritableDatabase();
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE " + COLUMN_SURAH + "=" + surahId;
        Log.d("QUERY", "retrieveVersesCountFromSurah Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();
        totalVerses = c.getCount(); //Get total number of cursor in a surah
        c.close();
        return totalVerses;
    }

    /**
     * Returns the Surah column (index 1) of the AID's tafsir row, or -1 when no row matches, so
     * callers can test for a missing AID without catching exceptions.
     */
    public int retrieveSurahIndex(String strAID) {
        String strSQL;
        int surahNo;
        SQLiteDatabase db = this.getWritableDatabase();
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE AID='" + strAID + "'";
        Log.d("QUERY", "retrieveLines Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();
        try {
            surahNo = c.getInt(1);
            c.close();
        } catch (CursorIndexOutOfBoundsException e) {
            c.close();
            surahNo = -1;
        }

        return surahNo;
    }

    /**
     * Returns AyatNo (index 2) of the AID's tafsir row. Unlike retrieveSurahIndex there is no
     * fallback, so an unknown AID throws CursorIndexOutOfBoundsException.
     */
    public int retrieveVerseNo(String strAID) {
        String strSQL;
        int verseNo;
        SQLiteDatabase db = this.getWritableDatabase();
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE AID='" + strAID + "'";
        Log.d("QUERY", "retrieveVerseNo Query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();
        verseNo = c.getInt(2);
        c.close();

        return verseNo;
    }

    public void tafsirRecords(Context context) {
        String strQuery;
        SQLiteDatabase db = this.getWritableDatabase();
        strQuery = "SELECT * FROM " + TABLE_TAFSIR;

        Log.d("TAFSIR", "Query :" + strQuery);
        Cursor c = db.rawQuery(strQuery, null);
        c.moveToPosition(1);
        c.close();
    }

    /**
     * Counts coordinate rows, which is the number of line boxes rather than verses; 0 means the
     * coordinate CSV import inserted nothing.
     */
    public int recordsInCoordinate() {
        String strQuery;
        SQLiteDatabase db = this.getWritableDatabase();
        strQuery = "SELECT * FROM " + TABLE_COORDINATE;
        Log.d("QUERY", "retrieveLines Query: " + strQuery);
        Cursor c = db.rawQuery(strQuery, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns the AID's text in the language from the "key_language" preference, read through the
     * stored mContext. An AID with no tafsir row yields the literal "No translation" rather than
     * null.
     */
    public String getTranslation(String strAID) {
        String strQuery;
        SQLiteDatabase db = this.getReadableDatabase();
        strQuery = "SELECT * FROM " + TABLE_TAFSIR + " WHERE AID='" + strAID + "'";

        // A readable database suffices here because nothing is written.
        Cursor c = db.rawQuery(strQuery, null);
        String strTranslation;
        if (c.getCount() > 0) {
            int columnValue;
            c.moveToFirst();
            String strLanguage =
                    PreferenceManager.getDefaultSharedPreferences(mContext)
                            .getString("key_language", "BM");
            switch (strLanguage) {
                case "BM":
                    columnValue = 4;
                    break;
                case "EN":
                    columnValue = 5;
                    break;
                case "CHI":
                    columnValue = 6;
                    break;
                case "HIN":
                    columnValue = 7;
                    break;
                default:
                    columnValue = 4;
                    break;
            }
            strTranslation = c.getString(columnValue);
        } else {
            strTranslation = "No translation";
        }
        c.close();
        return strTranslation;
    }

    /**
     * Walks all coordinate rows and records the SurahID (index 6, read as text) and the page of
     * the first row of each run of one surah. Rows for surahs 1, 1, 2 on pages 1, 1, 2 give (1, 1)
     * and (2, 2). Only the last added entry is compared, so this relies on the table's rows being
     * grouped by surah.
     */
    public List<SurahAndPageModel> getAllSurahNames() {
        List<SurahAndPageModel> surahPages = new ArrayList<>();
        String strQuery;
        SQLiteDatabase db = this.getWritableDatabase();
        strQuery = "SELECT * FROM " + TABLE_COORDINATE;
        Cursor c = db.rawQuery(strQuery, null);
        c.moveToFirst();
        int total = c.getCount();

        for (int j = 0; j < total; j++) {
            c.moveToPosition(j);
            try {
                if (j == 0) { //First Item
                    surahPages.add(new SurahAndPageModel(c.getString(6), c.getInt(1)));
                } else {
                    if (!c.getString(6).equals(surahPages.get(surahPages.size() - 1).getSurahName())) { //Ignore the same surah name
                        surahPages.add(new SurahAndPageModel(c.getString(6), c.getInt(1)));
                    }
                }
            } catch (CursorIndexOutOfBoundsException e) {

            }
        }
        c.close();
        Log.d("DATABASE", "SurahName surahPages.size = " + surahPages.size());
        return surahPages;
    }

    /**
     * Builds one JuzModel per juz table row and attaches a surah name from retrieveAllSurah, which
     * follows the language preference.
     */
    public List<JuzModel> getAllJuz(Context context) {
        List<JuzModel> juzModels = new ArrayList<>();

        List<SurahModel> surahModels = retrieveAllSurah(context);
        String strQuery;
        SQLiteDatabase db = this.getWritableDatabase();
        strQuery = "SELECT * FROM " + TABLE_JUZ;
        Cursor c = db.rawQuery(strQuery, null);
        c.moveToFirst();
        int total = c.getCount();

        for (int j = 0; j < total; j++) {
            c.moveToPosition(j);
            try {
                JuzModel juzModel = new JuzModel(c.getInt(0), c.getInt(1), c.getInt(2),
                        c.getInt(3), c.getInt(4), c.getInt(5), c.getString(6));
                // The surah number stored in the juz row, minus one, indexes the surah list, so 1
                // picks the first entry. The right name comes out only while the surah rows come
                // back in Id order starting from 1.
                juzModel.setSurahName(surahModels.get(juzModel.getSurahIndex() - 1).getSurahName());

                juzModels.add(juzModel);
            } catch (CursorIndexOutOfBoundsException e) {

            }
        }
        c.close();
        Log.d("DATABASE", "juzModels.size = " + juzModels.size());
        return juzModels;
    }

    /**
     * Same as getAllJuz but limited to rows whose JuzNo equals juzNo, which is matched as stored,
     * without the +1 applied to page numbers; an unknown juz gives an empty list.
     */
    public List<JuzModel> getJuzDetails(Context context, int juzNo) {
        List<JuzModel> juzModels = new ArrayList<>();

        List<SurahModel> surahModels = retrieveAllSurah(context);
        String strQuery;
        SQLiteDatabase db = this.getWritableDatabase();
        strQuery = "SELECT * FROM " + TABLE_JUZ + " WHERE JuzNo=" + juzNo;
        Cursor c = db.rawQuery(strQuery, null);
        c.moveToFirst();
        int total = c.getCount();

        for (int j = 0; j < total; j++) {
            c.moveToPosition(j);
            try {
                JuzModel juzModel = new JuzModel(c.getInt(0), c.getInt(1), c.getInt(2),
                        c.getInt(3), c.getInt(4), c.getInt(5), c.getString(6));

                juzModel.setSurahName(surahModels.get(juzModel.getSurahIndex() - 1).getSurahName());

                juzModels.add(juzModel);
            } catch (CursorIndexOutOfBoundsException e) {

            }
        }
        c.close();
        Log.d("DATABASE", "juzModels.size = " + juzModels.size());
        return juzModels;
    }

    /**
     * Returns the AIDs found on the zero-based page (Page = pageNo + 1), with consecutive repeats
     * removed so each verse's run of line rows adds its AID once.
     */
    public List<String> retrieveIDsPerPage(int pageNo) {
        List<String> strings = new ArrayList<>();
        String strQuery;
        SQLiteDatabase db = this.getWritableDatabase();

        strQuery = "SELECT * FROM " + TABLE_COORDINATE + " WHERE PAGE=" + (pageNo + 1);

        Cursor c = db.rawQuery(strQuery, null);

        c.moveToFirst();
        Log.d("COUNT", "retrieveIDsPerPage c.getCount: " + c.getCount());

        // looping through all rows and adding to list
        int total = c.getCount();
        for (int j = 0; j < total; j++) {
            Log.d("INDEX", String.valueOf(j));
            c.moveToPosition(j);
            if (j == 0) {
                strings.add(c.getString(0));
            } else {
                int lastIndex = strings.size() - 1;
                // The comparison is case-insensitive and only against the last added AID, so rows
                // a, a, b, a give [a, b, a].
                if (!c.getString(0).equalsIgnoreCase(strings.get(lastIndex))) {
                    strings.add(c.getString(0));
                }
            }
        }

        c.close();
        return strings;
    }

    /**
     * Searches the tafsir text column of the current language for the keyword and returns one
     * SearchModel per matching verse, with the page and surah name filled in. A null or empty
     * keyword returns null rather than an empty list.
     */
    public List<SearchModel> retrieveBySearchKeyword(Context context, String strKeyword) {
        if (strKeyword == null) {
            Log.d("KEY", "keyword is NULL");
            return null;
        } else {
            Log.d("KEY", "keyword is NOT NULL");
        }

        if (strKeyword.isEmpty()) {
            Log.d("KEY", "keyword is empty");
            return null;
        } else {
            Log.d("KEY", "keyword is NOT empty");
        }


        List<SearchModel> searchModels = new ArrayList<SearchModel>();

        SQLiteDatabase db = this.getReadableDatabase();

        SearchModel searchModel;
        String strSQL1;
        String strSQL2;
        String strLanguage =
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("key_language", "BM");
        // Only "BM" reads column 4. Every other language shows the column the search ran on,
        // table_column.
        boolean defaultLanguage = strLanguage.equalsIgnoreCase("BM");
        String table_column;

        switch (strLanguage) {
            case "BM":
                table_column = "TafsirMy";
                break;
            case "EN":
                table_column = "TafsirEn";
                break;
            case "CHI":
                table_column = "TafsirCh";
                break;
            case "HIN":
                table_column = "TafsirIn";
                break;
            default:
                table_column = "TafsirMy";
                break;
        }


        strSQL1 =
                "SELECT * FROM " + TABLE_TAFSIR + " WHERE " + table_column + " LIKE ? ";

        Log.d("QUERY", "searchQuery: " + strSQL1);
        // The keyword is bound as a parameter and wrapped in %, so "light" matches any text
        // containing it. A % or _ inside the keyword still acts as a LIKE wildcard, and SQLite's
        // LIKE ignores case only for ASCII letters.
        Cursor c = db.rawQuery(strSQL1, new String[]{"%" + strKeyword + "%"});
        c.moveToFirst();
        int total = c.getCount();
        for (int j = 0; j < total; j++) {
            c.moveToPosition(j);
            if (defaultLanguage) {
                searchModel =
                        new SearchModel(
                                c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4));
            } else {
                searchModel =
                        new SearchModel(
                                c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(c.getColumnIndex(table_column)));
            }

            //Look up the page of the verse
            strSQL2 = "SELECT * FROM " + TABLE_COORDINATE + " WHERE AID='" + searchModel.getaID() + "'";
            // The page comes from the verse's first coordinate row; when there is none, setPage is
            // skipped and the model keeps whatever page its constructor set.
            Log.d("QUERY", "pageQuery: " + strSQL2);

            Cursor c2 = db.rawQuery(strSQL2, null);
            c2.moveToFirst();
            if (c2.getCount() > 0) {
                Log.d("PAGE", "c2.getInt(1): " + c2.getInt(1));
                searchModel.setPage(c2.getInt(1));
            }

            // retrieveSurahName runs two more queries per match, so each hit costs three queries
            // besides the search itself, and a verse whose surah lookup fails gets a null name.
            searchModel.setSurahName(retrieveSurahName(context, searchModel.getaID()));

            searchModels.add(searchModel);
            c2.close();
        }
        c.close();


        return searchModels;
    }

    /**
     * Records a page visit as the newest recent row. An existing row for the same page is removed
     * first, so revisiting a page moves it to the end instead of duplicating it.
     */
    public void addToRecent(int pageNo, String strDate) {
        boolean available = false;
        String strSQL1;
        SQLiteDatabase db = this.getWritableDatabase();


        strSQL1 = "SELECT * FROM " + TABLE_RECENT;

        Cursor cursor = db.rawQuery(strSQL1, null);
        cursor.moveToFirst();
        int cursorCount = cursor.getCount();

        for (int j = 0; j < cursorCount; j++) {
            cursor.moveToPosition(j);
            // Column 0 is Page; the loop only tests whether the page is already present.
            if (cursor.getInt(0) == pageNo) {
                available = true;
                break;
            }
        }

        // Deleting the duplicate before the count check matters: revisiting one of 9 stored pages
        // drops the count to 8, so no other page is evicted.
        if (available)
            deleteSimilarRecord(pageNo);

        cursor.close();
        cursor = db.rawQuery(strSQL1, null);


        // Trimming happens only when exactly 9 rows remain. From 9 rows, a new page removes the
        // oldest (8 left) and the insert below brings the count back to 9.
        if (cursor.getCount() == 9) //Allow up to 9 recent records
            deleteOldestRecent();

        cursor.close();


        // The insert adds the row at the end, which is what getAllRecent and deleteOldestRecent
        // treat as newest and oldest.
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(COLUMN_RPAGE, pageNo);
        values.put(COLUMN_RDATE, strDate);
        db.insert(TABLE_RECENT, null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes the first row returned by an unordered SELECT, treated as the oldest. It is called
     * only when 9 rows exist, so the first-row read always has data.
     */
    private void deleteOldestRecent() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery;

        selectQuery = "SELECT * FROM " + TABLE_RECENT;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        int firstRowPageNo = cursor.getInt(0);
        cursor.close();
        db.beginTransaction();
        // Deletion is by page value, so every row with that page goes; addToRecent keeps at most
        // one row per page, so this removes one row.
        db.delete(TABLE_RECENT, COLUMN_RPAGE + "=?",
                new String[]{String.valueOf(firstRowPageNo)});
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes every recent row for pageNo; a page that is not present deletes nothing.
     */
    private void deleteSimilarRecord(int pageNo) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        db.delete(TABLE_RECENT, COLUMN_RPAGE + "=?",
                new String[]{String.valueOf(pageNo)});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns up to "key_recent" entries (default "3"), newest first. The preference is parsed
     * with Integer.parseInt, so a non-numeric value throws NumberFormatException.
     */
    public List<RecentModel> getAllRecent() {
        List<RecentModel> recentModels = new ArrayList<RecentModel>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery;


        //List the recent records according to user's settings
        int numberOfRecent =
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getString("key_recent", "3"));
        selectQuery = "SELECT * FROM " + TABLE_RECENT;
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        int startPos;
        // With 9 rows and a setting of 3, startPos is 6, so positions 8, 7 and 6 are read. With
        // fewer rows than the setting, every row is returned, and a setting of 0 or less returns
        // an empty list.
        if (count > numberOfRecent) {
            startPos = count - numberOfRecent;
        } else {
            startPos = 0;
        }
        // looping through all rows and adding to list
        int j = count - 1;
        // Counting down from the last position puts the most recently inserted row first in the
        // list.
        while (j >= startPos) {//Show the latest first
            cursor.moveToPosition(j);
            recentModels.add(new RecentModel(cursor.getInt(0), cursor.getString(1)));
            j--;
        }
        cursor.close();
        return recentModels;
    }


    /**
     * Returns a random verse of surah 18 with text from the column for strLanguage, using the same
     * case-sensitive code mapping as retrieveSurah.
     */
    TafsirModel getRandomKahfiVerse(String strLanguage) {
        String strSQL;
        int column;
        switch (strLanguage) {
            case "BM":
                column = 4;
                break;
            case "EN":
                column = 5;
                break;
            case "CHI":
                column = 6;
                break;
            case "HIN":
                column = 7;
                break;
            default:
                column = 4;
                break;
        }

        Random rand = new Random();
        SQLiteDatabase db = this.getWritableDatabase();

        // Surah 18 is fixed in the SQL; the random position below assumes that surah's row count.
        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE Surah=" + 18;
        Log.d("QUERY", "getRandomKahfiVerse query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();
        // Picks positions 0 to 109, one per verse. This needs at least 110 tafsir rows for surah
        // 18, or the reads throw.
        c.moveToPosition(rand.nextInt(110));

        TafsirModel tafsirModel =
                new TafsirModel(c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(column));
        c.close();
        return tafsirModel;
    }

    /**
     * Picks a random surah number, then a random verse row within it, and returns that verse with
     * text in the requested language column.
     */
    TafsirModel getRandromVerse(String strLanguage) {
        String strSQL;
        Random rand = new Random();
        Random rand2 = new Random();
        SQLiteDatabase db = this.getWritableDatabase();

        int column;
        switch (strLanguage) {
            case "BM":
                column = 4;
                break;
            case "EN":
                column = 5;
                break;
            case "CHI":
                column = 6;
                break;
            case "HIN":
                column = 7;
                break;
            default:
                column = 4;
                break;
        }

        // nextInt(114) returns 0 to 113, so adding 1 gives surah numbers 1 to 114, each equally
        // likely.
        int surahNo = rand.nextInt(114) + 1;

        strSQL = "SELECT * FROM " + TABLE_TAFSIR + " WHERE Surah=" + surahNo;
        Log.d("QUERY", "getRandromVerse query: " + strSQL);
        Cursor c = db.rawQuery(strSQL, null);
        c.moveToFirst();


        // Positions run from 0 to count-1. A surah with no rows makes nextInt(0) throw
        // IllegalArgumentException.
        c.moveToPosition(rand2.nextInt(c.getCount()));

        TafsirModel tafsirModel =
                new TafsirModel(c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(column));
        c.close();
        return tafsirModel;
    }
}
