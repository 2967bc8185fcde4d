package com.daltelin.pdt.core.multiver;

import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Builds the map of lower-case feature id to MultipleVersionData from multipleversions.xml.
 */
public class MultipleVersionInfoProvider
{
	/** Default file which is used for multiple version support  */
	private static final String DEFAULT_MULTI_VERSION_FILE = "multipleversions.xml";
	
	/**
	 * Constructor
	 */
	public MultipleVersionInfoProvider()
	{		
	}		

	/**
	 * Read multiple version data from xml file
	 * @return map of feature id to multiple version data
	 */
	public Map getMultipleVersionSupportData(){
		
	    // The packaged resource is read first and the plugin-directory file second. A failure in
	    // either step is logged, and the other step still runs.
	    Map versionData = new HashMap();
	    InputStream in = null;
	    try {
	        ///////////////////////////////////////////////////////////
	    	// 1. Read from multipleversions.xml in classes directory
	    	///////////////////////////////////////////////////////////
	        in = MultipleVersionInfoProvider.class.getResourceAsStream(DEFAULT_MULTI_VERSION_FILE);
			// getResourceAsStream returns null when the resource is absent, and the helper then
			// parses nothing.
			getVersionDataFromStream(in, versionData);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			e.printStackTrace();
		}
		finally
		{
		    if(in != null)
		    {
		        try {in.close();} catch (IOException e) {}
		    }
		}
		
    	try {
            ///////////////////////////////////////////////////////////
    	    // 2. Read multipleversions.xml from the plugin directory,
    	    //    if present; its entries override the defaults.
    	    ///////////////////////////////////////////////////////////
            File customVersionFile = CoreUtil.getPluginFile("com.daltelin.pdt.core",DEFAULT_MULTI_VERSION_FILE);
            // The file is optional. When it is missing, the map keeps only the packaged entries.
            if(customVersionFile != null && customVersionFile.exists())
            {
                in = new FileInputStream(customVersionFile);
                getVersionDataFromStream(in, versionData);
            }                      
    	} catch (Exception e) {
    		OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
    		e.printStackTrace();
    	}
    	finally
    	{
    	    if(in != null)
            {
                try {in.close();} catch (IOException e) {}
            }
    	}
		
	    return versionData;
	}

	/**
	 * Parse the stream and add its entries to the given map.
	 * @param in xml stream, may be null
	 * @param versionData map to fill
	 */
	private void getVersionDataFromStream(InputStream in, Map versionData){
	    MultipleVersionDataReader handler = new MultipleVersionDataReader();
	    
	    if (in != null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			
			try {
				// Do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser saxParser = factory.newSAXParser();
				// Parse errors are logged, not thrown. Whatever the handler holds afterwards is
				// still merged below.
				saxParser.parse(in, handler);
			} 
			catch (ParserConfigurationException pe) {
				OECommonServicesPlugin.log(pe, "com.daltelin.pdt.core", "Error reading multiple version support info file");
			} catch (SAXException se) {
				OECommonServicesPlugin.log(se, "com.daltelin.pdt.core", "Error reading multiple version support info file");
			} catch (IOException ie) {
				OECommonServicesPlugin.log(ie, "com.daltelin.pdt.core", "Error reading multiple version support info file");
			}finally {
			    if (in != null) {
				    try {in.close();}
				    catch (IOException e) {}
		    	}
		   }
	    }
		
		// putAll replaces entries with equal keys, which is how the plugin-directory file
		// overrides the packaged one.
		versionData.putAll(handler.getMultipleVersionInfoData());
		
	}
	
}
