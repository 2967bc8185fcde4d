package com.daltelin.pdt.core.util;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Test;

/**
 * SpeedScript to ABL: a document that is not a structured (HTML) document is the procedure itself.
 */
class StructuredTextEditorUtilTest {

    @Test
    void plainDocumentComesBackAsItIs() throws Exception {
        IDocument doc = new Document("<html><?WS> DISPLAY \"hi\". </?WS></html>");
        assertSame(doc, StructuredTextEditorUtil.convertHtmlToProcedureDoc(doc));
    }
}
