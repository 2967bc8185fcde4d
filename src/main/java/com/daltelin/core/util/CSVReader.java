/*
 * Loads a set of comma-separated words from a path, a File or a reader, storing each word trimmed
 * and lowercased, and answers case-insensitive membership checks against that set. Each
 * constructor creates the set and then reads the whole source at once, closing it afterwards.
 */
package com.daltelin.core.util;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;

public class CSVReader {
	private Collection keyWords;
	
	
	/**
	 * A null path throws IOException instead of reading; a null File passed to the other
	 * constructor leaves the set empty.
	 */
	public CSVReader(String csvFile) throws FileNotFoundException, IOException {
		keyWords = new HashSet();
		if( null != csvFile )
			read(new File(csvFile));
		else 
			throw new IOException();
	}
	
	public CSVReader(File csvFile) throws FileNotFoundException, IOException {
		this.keyWords = new HashSet();
		read(csvFile);
	}
	
	public CSVReader(InputStreamReader csvFile) throws IOException 
	{
		this.keyWords = new HashSet();
		read(csvFile);
	}
	
	/**
	 * Blank keys return false. The key is lowercased but not trimmed, so it must equal a stored
	 * word exactly apart from case.
	 */
	public boolean isAvailable(String key) 
	{
		if(null == key || key.trim().equals(""))
			return false;
		else 
			return keyWords.contains(key.toLowerCase());
	}
	
	private void read(InputStreamReader csvFile) throws IOException{
		BufferedReader in = null;
		try {
			if (null != csvFile) {
				in = new BufferedReader(csvFile);
				readContent(in);
			}
		} finally{
			if (null != in) {
				try {
					// A failure while closing is logged, not thrown, so words already read are
					// kept.
					in.close();
				} catch (IOException ex) {
					OECommonServicesPlugin.log(ex, "com.daltelin.core.util.CSVReader");
				}
			}
		}
	}
	
	private void readContent(BufferedReader in) throws IOException{
		String strLine = "";
		StringTokenizer strTokens = null;
		while ((strLine = in.readLine()) != null) {
			// StringTokenizer skips empty fields, so "a,,b" yields a and b; a field of only
			// spaces, as in "a, ,b", is stored as the empty string.
			strTokens = new StringTokenizer(strLine, ",");
			while (strTokens.hasMoreTokens()) {
				this.keyWords.add(strTokens.nextToken().trim().toLowerCase());
			}
		}
	}
	
	private void read(File csvFile) throws FileNotFoundException, IOException{
		BufferedReader in = null;
		try {
			if (null != csvFile) {
				in = new BufferedReader(new FileReader(csvFile));
				readContent(in);
			}
		} finally{
			if (null != in) {
				try {
					in.close();
				} catch (IOException ex) {
					OECommonServicesPlugin.log(ex, "com.daltelin.core.util.CSVReader");
				}
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		CSVReader csvReader = new CSVReader("c:/unreservedkeywords.csv");
		System.out.println(csvReader.isAvailable(args[0]));
	}
}
