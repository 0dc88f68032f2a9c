/*
 * Pulls the text of one verse out of an XML asset whose root is a quran element holding sura
 * elements, each holding aya elements, with the matching done on their index attributes. parse
 * stores the wanted surah and verse numbers in fields. It then calls readTranslation, which calls
 * readSura, which calls readAya, each reading forward through the same pull parser and skipping
 * subtrees that do not match. Each method catches its own exceptions and logs them through
 * exceptionMethod with a portion number. It then returns the text found so far, which is an empty
 * string when nothing matched.
 */
package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * TafsirXMLParser will be used to parse a document containing the quran and extract the text of a single verse
 */
public class TafsirXMLParser {

    /**
     * Set on each parse call and read by readSura and readAya, which compare them as decimal
     * strings against the index attributes.
     */
    private int sIndex, aIndex;
    private static final String ns = null;

    /**
     * This method will parse the local xml asset and return the text of the requested verse
     * @param context
     * @param fileName
     * @param surahIndex
     * @param aIndex
     * @return
     */
    public String parse(Context context, String fileName, int surahIndex, int aIndex) {
        try {

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            sIndex = surahIndex;
            this.aIndex = aIndex;

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            AssetManager assetManager = context.getAssets();
            // A null encoding lets the parser work out the encoding from the stream itself;
            // nextTag then moves to the root start tag, which readTranslation requires to be
            // quran.
            parser.setInput(assetManager.open(fileName), null);

            parser.nextTag();
            return readTranslation(parser);

        } catch (XmlPullParserException | IOException e) {
            exceptionMethod(e, 0);
        }

        // An empty string is returned when the asset cannot be opened or the parser fails before
        // reading starts.
        return "";
    }


    private String readTranslation(XmlPullParser parser) {
        String quranText = "";

        try {

            parser.require(XmlPullParser.START_TAG, ns, "quran");

            while (parser.next() != XmlPullParser.END_TAG) {

                // Guards against looping past the end of the file when no END_TAG stops the loop
                // first.
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) // no such sura
                    break;
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                if (parser.getName().equals("sura")) {
                    // readSura is entered positioned on a sura start tag, which its require call
                    // depends on.
                    quranText = readSura(parser);
                } else {
                    skip(parser);
                }
            }

        } catch (XmlPullParserException | IOException e) {
            exceptionMethod(e, 1);
        }

        return quranText;
    }


    /**
     * When a sura does not match, skip leaves the parser on that sura's end tag and nextTag moves
     * it to the next sibling sura. If no sura matches, nextTag reaches the closing quran tag,
     * require throws, and the catch returns an empty string.
     */
    private String readSura(XmlPullParser parser) throws IOException, XmlPullParserException {
        String quranText = "";

        boolean isMet = false;

        while (!isMet) {  // flag

            try {

                parser.require(XmlPullParser.START_TAG, ns, "sura");
                String tag = parser.getName();
                String surahNo = parser.getAttributeValue(null, "index");

                if (tag.equals("sura")) {

                    // For example, sIndex 2 matches the attribute index="2"; a missing index
                    // attribute makes surahNo null.
                    if (surahNo.equals(String.valueOf(sIndex))) {
                        isMet = true;
                        // Steps from the matched sura start tag onto its first aya child, which
                        // readAya requires.
                        parser.nextTag(); // onto the first aya
                        quranText = readAya(parser);

                        System.out.println("surahNo: " + surahNo + "\nsIndex: " + sIndex);

                        Log.d("BOOL", "isMet(2): True");

                    } else {
                        isMet = false;
                        Log.d("BOOL", "isMet(2): False");
                        skip(parser);
                        parser.require(XmlPullParser.END_TAG, ns, "sura");
                        parser.nextTag();
                    }

                }

            } catch (IOException | XmlPullParserException e) {
                exceptionMethod(e, 2);
                return quranText;
            }
        }

        return quranText;
    }

    /**
     * Walks sibling aya elements the same way readSura walks suras. If the surah runs out before
     * the wanted index appears, require fails on the sura end tag and an empty string comes back.
     */
    private String readAya(XmlPullParser parser) {
        String aya = "";
        boolean isMet = false;

        while (!isMet) {

            try {

                parser.require(XmlPullParser.START_TAG, ns, "aya");
                String tag = parser.getName();
                Log.d("PARSE", "tag: " + tag);

                String foundIndex = parser.getAttributeValue(null, "index");
                Log.d("PARSE", "foundIndex: " + foundIndex);

                if (tag.equals("aya")) {

                    if (foundIndex.equals(String.valueOf(aIndex))) {
                        isMet = true;
                        // The verse text is read from the text attribute, not from element
                        // content, and is null if that attribute is absent.
                        aya = parser.getAttributeValue(null, "text");
                        Log.d("PARSE", "aya: " + aya);
                        System.out.println("surahNo: " + aya + "\nsIndex: " + aIndex);
                        Log.d("BOOL", "isMet(3): True");

                    } else {
                        isMet = false;
                        Log.d("BOOL", "isMet(3): False");
                        skip(parser);
                        parser.nextTag();
                    }

                }

            } catch (IOException | XmlPullParserException e) {
                exceptionMethod(e, 3);
                return aya;
            }
        }

        return aya;

    }

    /**
     * Consumes the current element and all its children by counting nesting depth, and stops on
     * its matching end tag. For <a><b/></a> starting on a, the steps are b start = 2, b end = 1, a
     * end = 0. It must start on a START_TAG, and it throws otherwise.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }


    private String processData(XmlResourceParser parser) {

        while (true) {
        }

    }

    /**
     * Portion numbers identify the catching method: 0 parse, 1 readTranslation, 2 readSura, 3
     * readAya.
     */
    private void exceptionMethod(Exception e, int portionNumber) {
        Log.d("ERROR", "Exception(" + portionNumber + "): " + e.getMessage());
    }

}
