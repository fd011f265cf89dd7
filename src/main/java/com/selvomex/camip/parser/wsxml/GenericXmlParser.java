package com.selvomex.camip.parser.wsxml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the camera XML parsers. parse walks the document element rootTag and hands every
 * entryTag child to readEntry; with rootTag or entryTag null, readEntry gets the document element
 * itself and the list holds that one result. Other elements are skipped.
 */
public abstract class GenericXmlParser<T, E> {

    // Namespaces are not processed, so no namespace is checked.
    protected static final String ns = null;

    protected String rootTag;
    protected String entryTag;

    public GenericXmlParser() {
    }

    public List<E> parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        parser.nextTag();

        List<E> entries = new ArrayList<E>();
        if (rootTag == null || entryTag == null) {
            entries.add(readEntry(parser));
            return entries;
        }

        parser.require(XmlPullParser.START_TAG, ns, rootTag);
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + rootTag);
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(entryTag)) {
                entries.add(readEntry(parser));
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    /**
     * Called on an entry's START_TAG; must return on its matching END_TAG.
     */
    protected abstract E readEntry(XmlPullParser parser) throws XmlPullParserException, IOException;

    /**
     * Called on a leaf element's START_TAG. Returns its text ("" when empty) and leaves the parser
     * on the element's END_TAG.
     */
    protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Called on a START_TAG. Consumes the element with all its children and leaves the parser on
     * its matching END_TAG.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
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
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("unexpected end of document in skip");
                default:
                    break;
            }
        }
    }
}
