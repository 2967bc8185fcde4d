/*
 * Lazily loads and caches, in static fields, a serialized GrammarData object read from a resource
 * beside the GrammarData class, and a list of break-by function names obtained from
 * FunctionReader. Each getter loads on its first call and returns the cached value afterwards. A
 * failed grammar load returns null, logs I/O or class errors through the plugin log, and leaves
 * the cache null, so the next call tries again.
 */
package com.daltelin.pdt.core.ast.analyze;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.List;

public class KeyReader
{
    static final String GRAMMAR_DATA_FILE = "openedge_ast.data";
    
    static GrammarData instance = null;
    static List<String> ablFunctions = null;
        
    public static GrammarData getGrammar()
    {
        if (instance == null)
            instance = readGrammar();
        
        return instance;
    }

    private static GrammarData readGrammar()
    {
        // Both the URL lookup and the stream open resolve the name relative to GrammarData's
        // package; a missing resource yields null and nothing is logged.
        URL resource = GrammarData.class.getResource(GRAMMAR_DATA_FILE);
        if (resource == null)
            return null;
        InputStream istream = GrammarData.class.getResourceAsStream(GRAMMAR_DATA_FILE);
        if (istream == null)
            return null;
        
        ObjectInputStream objectInStream = null;
        try
        {
            objectInStream = new ObjectInputStream(istream);

            // Only one object is read; anything that is not a GrammarData falls through to the
            // final null return without logging.
            Object obj = objectInStream.readObject();
            if (obj instanceof GrammarData){
                return (GrammarData) obj;
            }
        }
        catch(IOException io)
        {
            OECommonServicesPlugin.log(io, "com.daltelin.pdt.core", "Unable to read Grammar data file.",
                    20001);
        }
        catch(ClassNotFoundException cfn)
        {
            OECommonServicesPlugin.log(cfn, "com.daltelin.pdt.core", "Unable to deserialize Grammar data.",
                    20001);
        }
        finally{
            // Closing the object stream also closes the underlying resource stream; a failure
            // while closing is ignored.
            if (objectInStream != null){
                try {
                    objectInStream.close();
                } catch(IOException io) { }
            }
        }

        return null;
    }
    
    /**
     * Fetched from FunctionReader on the first call and shared afterwards; a null result is
     * fetched again on the next call.
     */
    public static List<String> getABLBreakByFunctions()
    {
        if (ablFunctions == null)
            ablFunctions = new FunctionReader().getBreakByFunctions();
        
        return ablFunctions;
    }
}
