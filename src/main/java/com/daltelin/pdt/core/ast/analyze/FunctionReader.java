/*
 * Loads the XML resource ABLFunctions.xml from the class's own package when constructed and
 * collects the names of functions that take a BREAK-GROUP parameter. The SAX callbacks share
 * functionName: startElement sets it on entering a function codesection and reads it for each
 * param, and endElement clears it when the codesection closes. Parse failures are logged, leaving
 * whatever names were collected so far.
 */
package com.daltelin.pdt.core.ast.analyze;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used to parse the function data and
 * arrive at the list of break by field functions.
 *
 */
public class FunctionReader extends DefaultHandler {
	
	private String fileName = "ABLFunctions.xml";
	private List<String> breakByFunctions = null;
	/**
	 * Name of the function codesection currently open, or null outside one, so param elements
	 * elsewhere are ignored.
	 */
	private String functionName = null;
	
	public FunctionReader() {
		this.breakByFunctions = new ArrayList<String>();
		readFunctions();
	}
	
	public List<String> getBreakByFunctions() {
		return breakByFunctions;
	}
	
	private void readFunctions() {
		InputStream stream = getClass().getResourceAsStream(fileName);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		try {
			// Disabling external entities keeps the parse from loading anything beyond the
			// resource stream itself.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			 saxParser.parse(stream, this);
		}
		catch (ParserConfigurationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "Unable to fetch ABL functions", 20040);
		}
		catch(SAXException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "Unable to fetch ABL functions", 20040);
		}
		catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "Unable to fetch ABL functions", 20040);
		}
		finally { 
			if(stream != null)  {
				try {
					stream.close();
				} 
				catch (IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "IO exception in closing stream", 20040);
				}
			}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Elements are matched by qualified name; a codesection whose type is not function leaves
		// functionName as it was.
		if(name.equals("codesection")) {
			String type = attributes.getValue("type");
			if("function".equals(type)) {
				functionName = attributes.getValue("name");
			}
		} 
		else if(functionName != null &&  name.equals("param")) {
			String type = attributes.getValue("type");
			if("BREAK-GROUP".equals(type)) {
				// One entry per matching param, so a function with two BREAK-GROUP params is
				// listed twice.
				breakByFunctions.add(functionName);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(name.equals("codesection")) {
			functionName = null;
		}
	}
	
	public static void main(String[] args) {
		FunctionReader reader = new FunctionReader();
		List<String> functions = reader.getBreakByFunctions();
		for(String function : functions) {
			System.out.println(function);
		}		
	}
}
