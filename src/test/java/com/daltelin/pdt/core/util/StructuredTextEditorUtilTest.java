/*
 * Checks that convertHtmlToProcedureDoc turns a structured HTML document into one where only the
 * SpeedScript between the script tags stays. Every other character except newline becomes a space,
 * so offsets and line numbers still match the original. A plain jface Document comes back as the
 * very same object.
 */
package com.daltelin.pdt.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.text.BasicStructuredDocument;
import org.eclipse.wst.xml.core.internal.parser.XMLSourceParser;
import org.junit.jupiter.api.Test;

/**
 * SpeedScript to ABL: in a structured (HTML) document the SpeedScript is kept and the HTML blanked; a document
 * that is not structured is the procedure itself.
 */
class StructuredTextEditorUtilTest {

    @Test
    void speedScriptKeptHtmlBlanked() throws Exception {
        String head = "<html>\n<SCRIPT LANGUAGE=\"SpeedScript\">";
        String script = "\nDISPLAY \"hello\".\n";
        String tail = "</SCRIPT>\n<p>text</p>\n</html>\n";
        BasicStructuredDocument doc = new BasicStructuredDocument(new XMLSourceParser());
        doc.set(head + script + tail);
        // The script text keeps its place; the head and tail, tags included, become blanks of the
        // same length.
        assertEquals(blank(head) + script + blank(tail), StructuredTextEditorUtil.convertHtmlToProcedureDoc(doc).get());
    }

    @Test
    void speedScriptTagEndingTheDocumentIsBlanked() throws Exception {
        BasicStructuredDocument doc = new BasicStructuredDocument(new XMLSourceParser());
        // Only a CDATA opener and an unclosed <?WS> tag are given, so nothing counts as script and
        // the whole text is blanked.
        doc.set("<p><![CDATA[<?WS>");
        assertEquals(blank(doc.get()), StructuredTextEditorUtil.convertHtmlToProcedureDoc(doc).get());
    }

    private static String blank(String html) {
        // Replaces every character except newline with a space, so "<p>\nx" becomes "   \n ".
        return html.replaceAll("[^\n]", " ");
    }

    @Test
    void plainDocumentComesBackAsItIs() throws Exception {
        IDocument doc = new Document("<html><?WS> DISPLAY \"hi\". </?WS></html>");
        assertSame(doc, StructuredTextEditorUtil.convertHtmlToProcedureDoc(doc));
    }
}
