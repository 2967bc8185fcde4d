package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Keywords {
    
    private static final int TOKEN_COUNT = 4000;
    private static final String KEYWORD_FILE = "kwlist.txt";
    
    private static final Map<String, Integer> tokenTypesMap = new HashMap<String, Integer>(TOKEN_COUNT);
    private static String[] tokensByType;    
    
    private static final Map<String, String> abbrToFull = new TreeMap<String, String>();
    
    static {
        // Order matters: the first call fills abbrToFull and the second fills tokenTypesMap, and
        // the third reads both maps, so it must run last.
        loadKeywords();
        loadTokenTypes();
        loadAbbrKeywordTokenTypes();
    }
    
    /**
     * Return keyword (or grammar rule) identified by token type
     * @param tokenType token type
     * @return keyword or null if not found
     */
    public static String getKeyword(int tokenType) {
        // Types skipped by loadTokenTypes leave null slots, so an in-range type can still return
        // null.
        if (tokenType >= 0 && tokenType <= tokensByType.length - 1)
            return tokensByType[tokenType];
        return null;
    }

    /**
     * Get token type for keyword (or grammar rule)
     * 
     * @param token
     *            keyword
     * @return token type or null if not found
     */
    public static Integer getTokenType(String token) {
        Integer type = null;
        if (token != null) {
            // The argument is upper-cased before lookup, so only upper-case map keys can ever
            // match.
            type = tokenTypesMap.get(token.toUpperCase());
            // the lowest token types are not reported as keywords
            if (type != null && type < 4)
                return null;
        }
        return type;
    }    
    
    /**
     * Check if word is keyword (also abbreviated keyword)
     * @param token word
     * @return true if word is keyword, otherwise false
     */
    public static boolean isKeyword(String token) {
        if (token != null)
            return abbrToFull.containsKey(token.toUpperCase());
        
        return false;
    }
    
    /**
     * Return expanded token (e.g. PUT for PU).
     * If token is not keyword, original token is returned
     * @param key token
     * @return expanded token or original
     */
    public static String getExpandedKeyword(String key) {
        if (key != null) {
            String keyword = abbrToFull.get(key.toUpperCase());
            if (keyword != null)
                return keyword;
        }
        
        return key;        
    }
    
    /**
     * Return expanded keyword or null if keyword does not exist
     * 
     * @param key
     *            token
     * @return expanded keyword or null
     */    
    public static String getExpandedKeywordIfExists(String key) {        
        if (key != null) {
            String keyword = abbrToFull.get(key.toUpperCase());
            if (keyword != null)
                return keyword;
        }
        return null;  
    }    

    /**
     * Load keywords and their abbreviations from the keyword file
     */
    private static void loadKeywords() {
        BufferedReader reader = null;

        try {
            InputStream is = ASTManager.class.getResourceAsStream(KEYWORD_FILE);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();

            while (line != null) {
                String[] keywords = line.split("=");

                if (keywords.length < 2) {
                    line = reader.readLine();
                    continue;
                }

                // Only the text between the first and second '=' is used; lines without '=' are
                // skipped. A '(' marks where the shortest abbreviation ends: "DEF(INE" stores DEF,
                // DEFI, DEFIN and DEFINE, all mapped to DEFINE.
                String[] kw = keywords[1].split(" ");

                for (int i = 0; i < kw.length; i++) {
                    int brp = kw[i].indexOf("(");

                    // A '(' at position 0 is not treated as an abbreviation mark, so such a word
                    // is stored unchanged.
                    if (brp > 0) {
                        String t = kw[i].replaceAll("\\(", "");
                        String arr[] = kw[i].split("\\(");

                        abbrToFull.put(arr[0], t);

                        for (int j = 1; j <= arr[1].length(); j++) {
                            abbrToFull.put(arr[0] + arr[1].substring(0, j), t);
                        }
                    } else {
                        abbrToFull.put(kw[i], kw[i]);
                    }
                }
                line = reader.readLine();
            }

            // keywords added in addition to the keyword file
            abbrToFull.put("ACCUM", "ACCUM");
            abbrToFull.put("BUTTON", "BUTTON");
            abbrToFull.put("COMPARE", "COMPARE");
            abbrToFull.put("FORM", "FORM");        
            abbrToFull.put("FORWARD", "FORWARD");
            abbrToFull.put("FIELD", "FIELD");
            abbrToFull.put("COLUMN", "COLUMN");
            abbrToFull.put("FILE-INFO", "FILE-INFO");
            abbrToFull.put("ASC", "ASC");
            // Unlike the entries above, COM-HANDLE maps to a different full keyword.
            abbrToFull.put("COM-HANDLE", "COMPONENT-HANDLE");
        } catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
            }
        }
    }
    
    /**
     * Load token types from the generated token types interface
     */
    private static void loadTokenTypes() {
        try {
            Class<?> cls = Class.forName("com.daltelin.pdt.core.ast.ProgressParserTokenTypes");
            Field[] fields = cls.getDeclaredFields();
            // Sized as the last declared field's value plus one, so the array can be indexed
            // directly by token type.
            tokensByType = new String[((Integer) fields[fields.length - 1].get(cls)).intValue() + 1];
            
            for (int i = 0; i < fields.length; i++) {
                String token = fields[i].getName();
                Integer type = (Integer) fields[i].get(cls);
                
                // filter out undefined, deprecated and missing tokens
                if (type > 1 && type != 38 && type != 41) {
                    // A double underscore in a field name becomes a hyphen, so FILE__INFO is
                    // stored as FILE-INFO in both the map and the array.
                    tokenTypesMap.put(token.replaceAll("__", "-"), type);
                    String keyword;
                    if (token.indexOf("__") == -1) {
                        keyword = token;
                    } else {
                        keyword = token.replaceAll("__", "-");
                    }
                    tokensByType[type] = keyword;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }         
    }
    
    /**
     * Create token type for each abbr. keyword and vice versa
     */
    private static void loadAbbrKeywordTokenTypes() {
        Set<String> keywordSet = abbrToFull.keySet();

        for (String abbrKeyword : keywordSet) {
            //Check if abbr keyword has type
            String fullKeyword = abbrToFull.get(abbrKeyword);

            // If only one of the abbreviated and full forms has a type, the other inherits it.
            // Pairs where both or neither have a type are left unchanged.
            Integer abbrType = tokenTypesMap.get(abbrKeyword);
            Integer fullType = tokenTypesMap.get(fullKeyword);

            if ((abbrType == null) && (fullType != null)) {
                tokenTypesMap.put(abbrKeyword, fullType);
            } else if ((abbrType != null) && (fullType == null)) {
                tokenTypesMap.put(fullKeyword, abbrType);
            }
        }

        // These run after the loop, so they override it; if the source key has no type, a null
        // value is stored and getTokenType returns null.
        tokenTypesMap.put("ACCUM", tokenTypesMap.get("ACCUMULATE"));
        
        tokenTypesMap.put("FORM", tokenTypesMap.get("FORMAT"));
        
        tokenTypesMap.put("FILE-INFO", tokenTypesMap.get("FILE-INFORMATION"));
        
        // The direction is reversed here: the full keyword takes the type of its abbreviation.
        tokenTypesMap.put("COMPONENT-HANDLE", tokenTypesMap.get("COM-HANDLE"));
    }
}
