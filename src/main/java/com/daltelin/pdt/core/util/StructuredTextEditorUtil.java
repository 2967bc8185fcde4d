/*
 * Builds a copy of a structured markup document in which only the embedded script code stays
 * readable and all other text is turned into spaces. Line breaks and tabs are kept, and blanked
 * text keeps its length, so positions line up with the original. Regions are walked in order.
 * Leading XML_CONTENT or UNDEFINED regions are copied unchanged. After that, a region that
 * isSupportedRegion accepts as a script start tag is blanked and the region after it is copied
 * verbatim; any other region is blanked except the text that directly follows a WS or WSS marker.
 */
package com.daltelin.pdt.core.util;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;

public class StructuredTextEditorUtil
{

    /**
     * Marker texts, compared case-insensitively against each sub-region, whose following
     * sub-region is kept instead of blanked.
     */
    public final static String SPEEDSCRIPT_WS = "<?WS>";

    public final static String SPEEDSCRIPT_WSS = "<!--WSS";

    /**
     * Returns a new document in which the HTML text is replaced by spaces and only
     * the SpeedScript code is kept. A document that is not structured is returned as is.
     * 
     * @param doc
     * @return
     */
    public static IDocument convertHtmlToProcedureDoc(IDocument doc)
            throws BadLocationException
    {
        // A null or non-structured document is returned as the same instance, not as a copy.
        if (doc != null
                && doc instanceof IStructuredDocument)
        {
            IStructuredDocument sdoc = (IStructuredDocument) doc;
            IStructuredDocumentRegion documentRegion = sdoc
                    .getFirstStructuredDocumentRegion();

            StringBuilder sb = new StringBuilder();

            // Stops at the first region of any other type; text before that point is copied
            // without blanking.
            while (documentRegion != null
                    && (documentRegion.getType().equals(
                            "XML_CONTENT") || documentRegion.getType().equals(
                            "UNDEFINED")))
            {
                sb.append(documentRegion.getFullText());
                documentRegion = documentRegion.getNext();
            }

            while (documentRegion != null)
            {
                // here we find the script that we support
                // <SCRIPT LANGUAGE='SPEEDSCRIPT'>
                // or
                // <SCRIPT LANGUAGE="SPEEDSCRIPT">
                ITextRegionList regions = documentRegion.getRegions();
                Iterator<ITextRegion> regionIterator = regions.iterator();

                String text = "";
                if (!isSupportedRegion(documentRegion))
                {
                    // blank out the regions, but keep the region following <?WS> or <!--WSS
                    while (regionIterator.hasNext())
                    {
                        ITextRegion region = regionIterator.next();
                        text = documentRegion.getText(region);
                        if (text.equalsIgnoreCase(StructuredTextEditorUtil.SPEEDSCRIPT_WS)
                                || text
                                        .equalsIgnoreCase(StructuredTextEditorUtil.SPEEDSCRIPT_WSS))
                        {
                            fillWithSpace(documentRegion.getFullText(region), sb);
                            // The sub-region after the marker is taken from the iterator here, so
                            // the loop does not blank it on its next pass.
                            if (regionIterator.hasNext())
                            {
                                text = documentRegion.getFullText(regionIterator.next());
                                sb.append(text);
                            }
                        }
                        else
                        {
                            fillWithSpace(documentRegion.getFullText(region), sb);
                        }
                    }
                }
                else
                {
                    // blank out the script tag and keep the script content
                    text = documentRegion.getFullText();
                    fillWithSpace(text, sb);
                    // The region after the start tag is treated as the script body and copied
                    // unchanged; together with the advance below, the walk resumes at the region
                    // after the body.
                    documentRegion = documentRegion.getNext();
                    if (documentRegion != null)
                    {
                        text = documentRegion.getFullText();
                        sb.append(text);
                    }
                }

                // The supported branch may already have run past the last region, so this guard
                // keeps the walk from dereferencing null.
                if (documentRegion != null)
                {
                    documentRegion = documentRegion.getNext();
                }
            }
            return new Document(sb.toString());
        }
        return doc;
    }

    /**
     * Appends the text with every character except line breaks and tabs replaced by a space.
     * 
     * @param text
     * @param sb
     */
    private static void fillWithSpace(String text, StringBuilder sb)
    {
        char chars[] = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            // Only carriage return, line feed and tab survive, so "a\tb\n" becomes " \t \n" and
            // the line structure is unchanged.
            if (chars[i] != 13 && chars[i] != 10 && chars[i] != 9)
            {
                chars[i] = ' ';
            }
        }
        sb.append(chars);
    }

    /**
     * Accepts a region only when its trimmed sub-region texts reach state 3 in order: SCRIPT moves
     * the state to 1, LANGUAGE moves 1 to 2, and a single- or double-quoted SPEEDSCRIPT value
     * moves 2 to 3, all case-insensitively.
     */
    private static boolean isSupportedRegion(IStructuredDocumentRegion documentRegion)
    {
        ITextRegionList list = documentRegion.getRegions();
        Iterator<ITextRegion> iter = list.iterator();

        ITextRegion region = null;
        String regionText = "";
        int state = 0;
        while (iter.hasNext())
        {
            region = iter.next();
            regionText = documentRegion.getFullText(region).trim();
            if (regionText.equalsIgnoreCase("SCRIPT"))
            {
                // Any SCRIPT text increments the state, so a region whose texts run SCRIPT,
                // LANGUAGE, the quoted value and then another SCRIPT ends at state 4 and is
                // rejected.
                state++;
            }
            if (regionText.equalsIgnoreCase("LANGUAGE") && state == 1)
            {
                state++;
            }

            if (state == 2
                    && (regionText.equalsIgnoreCase("'SPEEDSCRIPT'") || regionText
                            .equalsIgnoreCase("\"SPEEDSCRIPT\"")))
            {
                state++;
            }
        }

        // Only an exact count of 3 is accepted; a LANGUAGE attribute with any other value leaves
        // the state at 2.
        if (state == 3)
        {
            return true;
        }

        return false;
    }

}
