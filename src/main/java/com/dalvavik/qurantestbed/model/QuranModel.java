/*
 * Carries one record keyed by the _AID string, with a page number, four double values _X1 to _Y2,
 * surah, ayat and juz numbers, a description, a date string and a selection flag. Which of these
 * are filled depends on the constructor used, and unset fields stay 0, null or false. Instances
 * can be written and read through Java serialization.
 */
package com.dalvavik.qurantestbed.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding or
 * renaming a field changes it; instances serialized before such a change will not deserialize
 * after it.
 */
public class QuranModel implements Serializable {

    public QuranModel() {
    }

    private String _AID;
    private int _page;
    /**
     * These four are kept as double here, while CoordinateModel stores its four values as float.
     */
    private double _X1;
    private double _X2;
    private double _Y1;
    private double _Y2;
    private int _surahId;
    private int _ayatNo;
    private String _desc;
    private int _juzNo;
    /**
     * No constructor sets this flag, so every new instance starts false until setSelected runs.
     */
    private boolean isSelected;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Only the eight-argument constructor sets date; every other constructor leaves it null.
     */
    private String date;

    /**
     * Leaves _desc and date null and _surahId, _ayatNo and _juzNo at 0.
     */
    public QuranModel(String _AID, int _page, double _X1, double _X2, double _Y1, double _Y2) {
        this._AID = _AID;
        this._page = _page;
        this._X1 = _X1;
        this._X2 = _X2;
        this._Y1 = _Y1;
        this._Y2 = _Y2;
    }

    /**
     * Same as the six-argument constructor plus _desc; date stays null and the three ints stay 0.
     */
    public QuranModel(String _AID, int _page, double _X1, double _X2, double _Y1, double _Y2, String _desc) {
        this._AID = _AID;
        this._page = _page;
        this._X1 = _X1;
        this._X2 = _X2;
        this._Y1 = _Y1;
        this._Y2 = _Y2;
        this._desc = _desc;
    }

    public QuranModel(String _AID, int _page, double _X1, double _X2, double _Y1, double _Y2, String _desc, String date) {
        this._AID = _AID;
        this._page = _page;
        this._X1 = _X1;
        this._X2 = _X2;
        this._Y1 = _Y1;
        this._Y2 = _Y2;
        this._desc = _desc;
        this.date = date;
    }

    /**
     * The only constructor that sets _surahId, _ayatNo and _juzNo; it leaves _desc and date null.
     */
    public QuranModel(String _AID, int _page, double _X1, double _X2, double _Y1, double _Y2, int _surahId, int _ayatNo, int _juzNo) {
        this._AID = _AID;
        this._page = _page;
        this._X1 = _X1;
        this._X2 = _X2;
        this._Y1 = _Y1;
        this._Y2 = _Y2;
        this._surahId = _surahId;
        this._ayatNo = _ayatNo;
        this._juzNo = _juzNo;
    }

    public String get_AID() {
        return _AID;
    }

    public void set_AID(String _AID) {
        this._AID = _AID;
    }

    public int get_page() {
        return _page;
    }

    public void set_page(int _page) {
        this._page = _page;
    }

    public double get_X1() {
        return _X1;
    }

    public void set_X1(double _X1) {
        this._X1 = _X1;
    }

    public double get_X2() {
        return _X2;
    }

    public void set_X2(double _X2) {
        this._X2 = _X2;
    }

    public double get_Y1() {
        return _Y1;
    }

    public void set_Y1(double _Y1) {
        this._Y1 = _Y1;
    }

    public double get_Y2() {
        return _Y2;
    }

    public void set_Y2(double _Y2) {
        this._Y2 = _Y2;
    }

    public int get_surahId() {
        return _surahId;
    }

    public void set_surahId(int _surahId) {
        this._surahId = _surahId;
    }

    public int get_ayatNo() {
        return _ayatNo;
    }

    public void set_ayatNo(int _ayatNo) {
        this._ayatNo = _ayatNo;
    }

    public String get_desc() {
        return _desc;
    }

    public void set_desc(String _desc) {
        this._desc = _desc;
    }

    public int get_juzNo() {
        return _juzNo;
    }

    public void set_juzNo(int _juzNo) {
        this._juzNo = _juzNo;
    }

    /**
     * Named in JavaBeans boolean style, so tools that read bean properties see this flag as
     * "selected".
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
