package com.daltelin.pdt.core.convmap;

import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.platform.util.INIReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Progress convmap.cp file. The conversion map file is a binary file that 
 * contains information about the conversion maps a Progress process can use
 * when sending or receiving data from the database. It is documented in 
 * the "Progress Internationalization Guide".   
 */
public class ConversionMap {
   
   private ConversionMapHeader header;
   private List tocEntries;

   private static final String CODEPAGE_SECTION = "Codepage.JavaName";

   /**
    * Constructor. Reads the header and the table of contents entries.
    * @throws ConversionMapException if the stream is not a valid convmap file.
    */
   public ConversionMap(InputStream stream) throws IOException, ConversionMapException 
   {
      // The header must be read first because its entry count decides how many fixed-size TOC
      // entries follow it. The stream is read in order and is not closed here, so the caller stays
      // responsible for it.
      header = new ConversionMapHeader();
      header.read(stream);
      tocEntries = new ArrayList();
      int tocCount = header.getEntryCount();
      // Entries follow the 16-byte header back to back. A count of zero leaves an empty TOC, and a
      // truncated stream throws ConversionMapException.
      for(int i=0; i<tocCount; i++) {
         ConversionMapEntry tocEntry = new ConversionMapEntry();
         tocEntry.read(stream);
         tocEntries.add(tocEntry);
      }
   }

   /**
    * Print this conversion map to stdout.
    */
   protected void print() {
      header.print();
      for (Object element : tocEntries) {
          ConversionMapEntry entry = (ConversionMapEntry) element;
          entry.print();
      }
   }

   /**
    * Get all tables of content entries in this file.
    * @return all toc entries in this file, never null.
    */
   public ConversionMapEntry[] getTOC() {
      // Returns a new array each call, so changing it does not change the stored entries.
      return (ConversionMapEntry[]) tocEntries.toArray(
            new ConversionMapEntry[tocEntries.size()]);
   }

   /**
    * Get Java codepage name for the given OpenEdge codepage name.
    * 
    * @param progressCodePageName OpenEdge codepage name.
    * @return Java codepage name or progressCodePageName if no mapping
    * exists.
    */
   public static String getOSCodePageName(String progressCodePageName) {
       // If the file is missing or reading fails, the exception is dropped and the given name
       // comes back unchanged.
       IPath codePageMapPath = getCodePageMappingFile();
       File codePageMapFile = codePageMapPath.toFile();
       
       if (codePageMapFile.exists()) {
           INIReader reader = new INIReader();
           InputStream stream = null;

           try {
               stream = new FileInputStream(codePageMapFile);
               reader.load(stream);
               // The key is the OpenEdge codepage name, looked up under the "Codepage.JavaName"
               // section.
               String osCodePage = reader.getProperty(CODEPAGE_SECTION, progressCodePageName);
               if(osCodePage != null) {
                  return osCodePage;
               }
           }
           catch(Exception e) {
           }
           finally {
                // A close failure is ignored because the result has already been decided.
                if (stream != null) {
                    try {
                        stream.close();
                    } 
                    catch (IOException e) {
                    }
                }
           }
       }
       
       return progressCodePageName;
   }

   
   /**
    * Resolves to DLC/properties/international.properties of the default Progress version.
    */
   private static IPath getCodePageMappingFile() {
       String currentVersion = CorePdtUtil.getDefaultProgressVersion();
       
       Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(currentVersion);
       return proversion.getDLC().append("properties").append("international.properties");
   }
}
