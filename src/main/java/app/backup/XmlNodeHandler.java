/*
 * Base class for a tree of SAX handlers in which each node handles one element and delegates named
 * child elements to registered sub-handlers. The parser drives only the root; startElement and
 * endElement pass each event to the active child, which repeats the routing downward through
 * forwardStart and forwardEnd. A parent passes context to a child in forwardStart before calling
 * super, which runs the child's begin. It reads the child's result in forwardEnd before calling
 * super, which runs the child's finish and may clear that result.
 */
package app.backup;

import android.content.Context;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.data.BillDatabase;

public abstract class XmlNodeHandler extends DefaultHandler {
    public BillDatabase database;
    public Context context;

    /**
     * Created by startDocument, which begin calls, and set to null by endDocument, which finish
     * calls.
     */
    public StringBuilder textBuffer = null;
    /**
     * The child whose element is currently open, or null between children; only one child is
     * active at a time.
     */
    public XmlNodeHandler activeChild = null;
    public HashMap<String, XmlNodeHandler> childHandlers = new HashMap<>();

    public XmlNodeHandler(Context ctx, BillDatabase db) {
        context = ctx;
        database =  db;
    }


    public void begin(String uri, String element, String attr, Attributes attributes) throws SAXException   {
        startDocument();
    }

    public void finish(String uri, String element, String attr) throws SAXException {
        endDocument();
    }


    public void forwardStart(String uri, String element, String attr, Attributes attributes) throws SAXException  {
        startElement(uri, element, attr, attributes);
    }

    public void forwardEnd(String uri, String element, String attr) throws SAXException {
        endElement(uri, element, attr);
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text inside a child's element is passed down, so each buffer holds only its handler's
        // direct text, including whitespace between children.
        if (activeChild != null)
            activeChild.characters(ch, start, length);
        else {
            // Text is kept only when a database was supplied; with a null database it is
            // discarded.
            if (database != null)
                textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        textBuffer = null;
    }

    @Override
    public void endElement(String uri, String element, String attr) throws SAXException {
        // An end is matched by name, not depth: any closing element named like a registered child
        // finishes that child, so a registered name must not recur inside that child's own
        // content.
        if (childHandlers.containsKey(element)) {
            XmlNodeHandler handler = childHandlers.get(element);
            handler.finish(uri, element, attr);
            activeChild = null;
        }
        else if (activeChild != null)
            activeChild.forwardEnd(uri, element, attr);
    }


    @Override
    public void startDocument() throws SAXException {
        textBuffer = new StringBuilder();
    }


    @Override
    public void startElement(String uri, String element, String attr, Attributes attributes) throws SAXException {
        if (activeChild != null) {
            activeChild.forwardStart(uri, element, attr, attributes);
        }
        else {
            // An element with no registered handler is skipped, but its content is still scanned
            // for registered names.
            activeChild = childHandlers.get(element);

            if (activeChild != null) {
                activeChild.begin(uri, element, attr, attributes);
            }
        }
    }

    /**
     * Returns null both after finish has dropped the buffer and when no text was collected, so
     * callers must read it before the child's finish runs.
     */
    public String getText() {
        if (textBuffer == null)
            return null;

        String ret = textBuffer.toString();
        return ret.isEmpty()?null:ret;
    }

}
