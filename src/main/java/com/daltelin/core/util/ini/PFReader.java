/*
 * Reads parameter-file text into typed settings: each line loses everything from its first '#',
 * the rest is split by QuotedStringTokenizer, and each token is matched against a fixed set of
 * flags that either set a boolean, pick a client-type code, or consume the next token as a string
 * (sometimes quote-stripped) or as an int. All parsing runs inside the constructor, so the getters
 * only report what the stream held. A -pf token resolves another file through the propath and
 * parses it mid-line into the same fields, so whichever occurrence comes last wins. Bad parameters
 * are either thrown out of the constructor or, when ignoreErrors is set, collected in a list the
 * caller reads back.
 */
package com.daltelin.core.util.ini;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.runtime.Propath;
import com.daltelin.core.util.QuotedStringTokenizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IPath;

/**
 * Every field is set during construction and no shown method changes any of them afterwards, so an
 * instance either exists fully populated or construction failed with an exception.
 */
public class PFReader {
    
    
    /**
     * Used only by readPF to resolve -pf names; the constructor rejects null, so this is never
     * null.
     */
    private IPropath propath;
    /**
     * Read in parseLine's handler to decide whether an IllegalPFException is rethrown or appended
     * to exceptions.
     */
    private boolean ignoreErrors; 
    private String cpInternal;
    private String baseADE;
    private String cpStream;
    private String cpCollation;
    private String cpCase;
    private String dateFormat;
    /**
     * Int settings start at -1 to mean the flag never appeared; a file that writes "-numsep -1"
     * ends up with the same value, so the two cases cannot be told apart.
     */
    private int thousandsSeparator = -1;
    private int fractionalSeparator = -1;
    private boolean use4DigitYear = false;
    private String cpRCodeIn;
    private String cpRCodeOut;
    private String cpPrint;
    private String cpLog;
    private String cpTerm;
    private int centuryYearOffset = -1;
    private String language;
    private String conversionMapFile;
    private boolean useDebugAlert;
    private boolean useBatch;
    private String tempDirectory;
    private boolean saveTempFiles;
    private String clientLogFile;
    private int logThreshold = -1;
    private boolean clearLog;
    private boolean useEuropean;
    private boolean appendLog;
    private boolean hardLimit;
    private boolean rereadnolock;
    private boolean useWidgetIds;
    private String sessionParam;
    private int maxDatabases = -1;
    private boolean filterOCXEvents;
    private int statementTokens = -1;
    private int statementChars = -1;
    private int nestedBlocks = -1;
    /**
     * Only the -IOEverywhere branch writes this, and it only ever writes true.
     */
    private boolean iOEverywhere = false;
    private boolean expandBrowse;
    private String keywordForgetFile;
    private boolean useDictionaryExpressions;
    private boolean useNoLock;
    private int asyncQueueSize = -1;
    private int ttBufferSize = -1;
    private int directorySize = -1;
    private int fieldCacheSize = -1;
    private int localBufferSize = -1;
    private int maximumMemory = -1;
    private int recordBufferSize = -1;
    private boolean useNoAutoResList;
    private boolean useProlibMemory;
    private boolean useProlibSwap;
    private int stackSize = -1;
    private int stashAreaSize = -1;
    private int speedSort = -1;
    private int mergeNumber = -1;
    /**
     * Stays -1 unless one of -rz, -rq, -rr or -rx appears; each sets a code from 0 to 3, and the
     * last one seen wins.
     */
    private int clientType = -1;
    private boolean allowSpecialNames;
    private int loggingLevel = -1;
    private String iniFile;
    /**
     * Receives both the parse errors that ignoreErrors lets through and every -pf file that could
     * not be found, the latter even when ignoreErrors is false.
     */
    private List<Exception> exceptions;
    private int loggingFileCount = -1; 
    private boolean usePreloadCLR;
    private String assembliesPath;
    private boolean useOSLocale;
    private boolean useErrorStack;
    private String baseKey;

    /**
     * Uses Propath.EMPTY_PROPATH with strict errors, so the first bad parameter makes the
     * constructor throw.
     */
    public PFReader(InputStream stream) throws IOException, IllegalPFException {
        this(stream, Propath.EMPTY_PROPATH);
    }
    
    /**
     * Same empty propath as above, but the caller chooses whether errors are thrown or collected.
     */
    public PFReader(InputStream stream, boolean ignoreErrors) throws IOException, IllegalPFException {
        this(stream, Propath.EMPTY_PROPATH, ignoreErrors);
    }
    
    /**
     * Uses the caller's propath for -pf lookups, with strict error handling.
     */
    public PFReader(InputStream stream, IPropath propath) throws IOException, IllegalPFException {
        this(stream, propath, false);
    }
    
    public PFReader(InputStream stream, IPropath propath, boolean ignoreErrors) throws IOException, IllegalPFException {
        // readPF calls propath.search without a null check, so a null propath is refused here with
        // IllegalArgumentException before any input is read.
        if (propath == null) {
            throw new IllegalArgumentException("Propath may not be null, use PROPATH.EMPTY_PROPATH instead");
        }
        
        this.propath = propath;
        this.ignoreErrors = ignoreErrors;
        // The list must exist before parsing starts, because readPF adds to it in strict mode too,
        // and parseLine adds to it when errors are ignored.
        exceptions = new ArrayList<Exception>();
        
        // The whole stream is consumed here; this class never closes the caller's stream, so the
        // caller keeps ownership of it.
        readPFStream(stream);
    }

    
    /**
     * Decodes the stream with the platform default charset and parses it line by line; the same
     * method also reads nested -pf files, so the fields and the exceptions list are shared across
     * all levels.
     */
    private void readPFStream(InputStream stream) throws IOException, IllegalPFException{
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream));

        String line = reader.readLine();
        while (line != null) {
            // Everything from the first '#' onward is dropped, so "-b # batch" becomes "-b ". The
            // cut happens before tokenizing, so a '#' inside a quoted value also ends the line.
            int end = line.indexOf("#");
            if (end > -1) {
                line = line.substring(0, end);
            }

            // Only lines that are completely empty after the cut are skipped; whitespace-only
            // lines still reach parseLine, where the blank-token check near the end keeps them
            // from raising errors.
            if (line.length() > 0) {
                parseLine(line);
            }

            line = reader.readLine();
        }
    }
    
    /**
     * Each line gets its own tokenizer, so a flag and its value must sit on the same line. With
     * "-T" ending one line and the path on the next, -T fails to read a value, and the path is
     * then reported as an unknown parameter.
     */
    private void parseLine(String line) throws IOException, IllegalPFException{
        QuotedStringTokenizer tokenizer = new QuotedStringTokenizer(line);
        
        // Each pass consumes one flag and, for flags that take a value, one more token. That way a
        // value is never mistaken for a flag on the next pass.
        while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextToken();
 
            // One try wraps every branch, so any IllegalPFException, including one rethrown from a
            // nested -pf file, passes through the single handler at the bottom of the loop.
            try {
                //assembly path
                if (token.equals("-assemblies")) {
                    // The value goes through stripQuotes, so surrounding double or single quotes
                    // are not kept in the stored path.
                    try {
                        assembliesPath = tokenizer.nextToken();
                        assembliesPath = stripQuotes(assembliesPath);
                    } catch (NoSuchElementException e) {
                        throw new IllegalPFException("Error reading -assemblies", e);
                    } 
                    
                } else {
                    // Flags are matched by exact, case-sensitive equals, so "-T" and "-t", and
                    // "-D" and "-d", are separate flags. The first matching branch in this chain
                    // handles the token.
                    if (token.equals("-cpinternal")) {
                        try {
                            // Kept exactly as the tokenizer returns it, without stripQuotes, as
                            // are the other plain string settings such as -d, -cpstream and -lng.
                            cpInternal = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -cpinternal", e);
                        } 
                        
                    } else if (token.equals("-d")) {
                        try {
                            dateFormat = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading date -d", e);
                        } 
                        
                    } else if (token.equals("-cpstream")) {
                        try {
                            cpStream = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -cpstream", e);
                        } 
                        
                    } else if (token.equals("-cpcoll")) {
                        try {
                            cpCollation = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -cpcoll", e);
                        } 
                        
                    } else if (token.equals("-numsep")) {
                        try {
                            // The value token is consumed before parseInt runs, so "-numsep 44"
                            // stores 44. With "-numsep abc", or a number outside int range such as
                            // 3000000000, a NumberFormatException is wrapped, and in ignore mode
                            // parsing resumes with the token after the bad value.
                            thousandsSeparator = Integer.parseInt(tokenizer.nextToken());
                        } catch ( NumberFormatException e) {
                            throw new IllegalPFException("Error reading -numsep", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -numsep", e);
                        } 
                        
                    } else if (token.equals("-numdec")) {
                        try {
                            fractionalSeparator = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -numdec", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -numdec", e);
                        } 
                        
                    } else if (token.equals("-cpcase")) {
                        try {
                            cpCase = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -cpcase", e);
                        } 
                        
                    } else if (token.equals("-cplog")) {
                        try {
                            cpLog = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -cplog", e);
                        } 
                        
                    } else if (token.equals("-lng")) {
                        try {
                            language = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -lng", e);
                        }
                        
                    } else if (token.equals("-cpterm")) {
                        try {
                            cpTerm = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -cpterm", e);
                        } 
                        
                    } else if (token.equals("-cprcodein")) {
                        try {
                            cpRCodeIn = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -cprcodein", e);
                        } 
                        
                    } else if (token.equals("-cprcodeout")) {
                        try {
                            cpRCodeOut = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -cprcodeout", e);
                        } 
                        
                    } else if (token.equals("-yy")) {
                        try {
                            // Stored as the signed integer written, with no range check, so "-yy
                            // 1950" stores 1950 and "-yy -5" stores -5.
                            centuryYearOffset = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -yy", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -yy", e);
                        } 
                        
                    } else if (token.equals("-yr4def")) {
                        // Value-less flags such as this one only ever set their field to true and
                        // nothing here resets them, so repeating one changes nothing.
                        use4DigitYear = true;
                        
                    } else if (token.equals("-cpprint")) {
                        try {
                            cpPrint = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -cpPrint", e);
                        } 
                        
                    } else if (token.equals("-convmap")) {
                        try {
                            conversionMapFile = tokenizer.nextToken();
                            // Quote-stripped like the other file and directory values (-T,
                            // -clientlog, -k, -param, -ini*, -baseADE, -assemblies).
                            conversionMapFile = stripQuotes(conversionMapFile);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -convmap", e);
                        }
                        
                    } else if (token.equals("-debugalert")) {
                        useDebugAlert = true;
                        
                    } else if (token.equals("-b")) {
                        useBatch = true;
                        
                    } else if (token.equals("-t")) {
                        saveTempFiles = true;
                        
                    } else if (token.equals("-hardlimit")){
                        hardLimit = true;
                        
                    } else if (token.equals("-rereadnolock")){
                        rereadnolock = true;
                        
                    } else if (token.equals("-errorstack")){
                        useErrorStack = true;
                        
                    } else if (token.equals("-pf")) {
                        try {
                            // The named file is parsed immediately, in the middle of this line, so
                            // its settings apply before the remaining tokens here, and those
                            // tokens can overwrite them. In strict mode an error inside that file
                            // propagates out through here; IOExceptions from opening or reading it
                            // are not caught anywhere in this class.
                            readPF(tokenizer.nextToken());
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -pf", e);
                        }
                        
                    } else if (token.equals("-usewidgetid")) {
                        useWidgetIds = true;
                        
                    } else if (token.equals("-noautoreslist")) {
                        useNoAutoResList = true;
                        
                    } else if (token.equals("-plm")) {
                        useProlibMemory = true;
                        
                    } else if (token.equals("-pls")) {
                        useProlibSwap = true;
                        
                    } else if (token.equals("-T")) {
                        try {
                            tempDirectory = tokenizer.nextToken();
                            // Distinct from the value-less "-t" flag above because matching is
                            // case-sensitive.
                            tempDirectory = stripQuotes(tempDirectory);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -T", e);
                        } 
                        
                    } else if (token.equals("-clientlog")) {
                        try {
                            clientLogFile = tokenizer.nextToken();
                            clientLogFile = stripQuotes(clientLogFile);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -clientlog", e);
                        } 
                        
                    } else if (token.equals("-k")) {
                        try {
                            keywordForgetFile = tokenizer.nextToken();
                            keywordForgetFile = stripQuotes(keywordForgetFile);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -k", e);
                        } 
                        
                    } else if (token.equals("-param")) {
                        try {
                            sessionParam = tokenizer.nextToken();
                            sessionParam = stripQuotes(sessionParam);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -param", e);
                        } 
                        
                    } else if (token.equals("-h")) {
                        try {
                            // Parsed like the other integer flags; the result is returned by
                            // getMaxDatabaseConnections.
                            maxDatabases = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -h", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -h", e);
                        } 
                        
                    } else if (token.equals("-inp")) {
                        try {
                            // -inp fills statementChars while -tok just below fills
                            // statementTokens; the names differ from the flags, so check the
                            // getters when changing either one.
                            statementChars = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -inp", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -inp", e);
                        } 
                        
                    } else if (token.equals("-tok")) {
                        try {
                            statementTokens = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -tok", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -tok", e);
                        } 
                        
                    } else if (token.equals("-filterocxevents")) {
                        filterOCXEvents = true;
                        
                    } else if (token.equals("-dictexps")) {
                        useDictionaryExpressions = true;
                        
                    } else if (token.equals("-expandbrowse")) {
                        expandBrowse = true;
                        
                    } else if (token.equals("-nb")) {
                        try {
                            nestedBlocks = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -nb", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -nb", e);
                        } 
                        
                    } else if (token.equals("-NL")) {
                        useNoLock = true;
                        
                    } else if (token.equals("-asyncqueuesize")) {
                        try {
                            asyncQueueSize = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -asyncqueuesize", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -asyncqueuesize", e);
                        } 
                        
                    } else if (token.equals("-Bt")) {
                        try {
                            ttBufferSize = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -Bt", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -Bt", e);
                        } 
                        
                    } else if (token.equals("-D")) {
                        try {
                            directorySize = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -D", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -D", e);
                        } 
                        
                    } else if (token.equals("-fc")) {
                        try {
                            fieldCacheSize = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -fc", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -fc", e);
                        } 
                        
                    } else if (token.equals("-l")) {
                        try {
                            localBufferSize = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -l", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -l", e);
                        } 
                        
                    } else if (token.equals("-mmax")) {
                        try {
                            maximumMemory = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -mmax", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -mmax", e);
                        } 
                        
                    } else if (token.equals("-Mr")) {
                        try {
                            recordBufferSize = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -Mr", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -Mr", e);
                        } 
                        
                    } else if (token.equals("-stsh")) {
                        try {
                            stashAreaSize = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -stsh", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -stsh", e);
                        } 
                        
                    } else if (token.equals("-s")) {
                        try {
                            stackSize = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -s", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -s", e);
                        } 
                        
                    } else if (token.equals("-TB")) {
                        try {
                            speedSort = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -TB", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -TB", e);
                        } 
                        
                    } else if (token.equals("-TM")) {
                        try {
                            mergeNumber = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -TM", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -TM", e);
                        } 
                        
                    } else if (token.equals("-zn")) {
                        allowSpecialNames = true;
                        
                    } else if (token.equals("-rz")) {
                        // Client-type flags overwrite one another: "-rq -rx" leaves clientType at
                        // 3.
                        clientType = 0;
                        
                    } else if (token.equals("-rq")) {
                        clientType = 1;
                        
                    } else if (token.equals("-rr")) {
                        clientType = 2;
                        
                    } else if (token.equals("-rx")) {
                        clientType = 3;
                        
                    } else if (token.equals("-useOsLocale")) {
                        useOSLocale = true;
                        
                    } else if (token.equals("-clearlog")) {
                        clearLog = true;
                        
                    } else if (token.equals("-appendlog")) {
                        try {
                            // Only 1 turns appending on; any other integer, such as 0 or 2, sets
                            // it to false, so a later "-appendlog 0" undoes an earlier "-appendlog
                            // 1".
                            int value = Integer.parseInt(tokenizer.nextToken());
                            if (value == 1) {
                                appendLog = true;
                            } else {
                                appendLog = false;
                            }
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -appendlog", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -appendlog", e);
                        } 
                        
                    } else if (token.equals("-logthreshold")) {
                        try {
                            logThreshold = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -logthreshold", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -logthreshold", e);
                        } 
                        
                    } else if (token.equals("-logginglevel")) {
                        try {
                            loggingLevel = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -logginglevel", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -logginglevel", e);
                        } 
                        
                    } else if (token.equals("-numlogfiles")) {
                        try {
                            loggingFileCount = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -numlogfiles", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -numlogfiles", e);
                        }
                    } else if (token.equals("-preloadCLR")) {     
                    	usePreloadCLR = true;
                    } else if (token.equals("-E")) {
                        useEuropean = true;
                        
                    } else if (token.startsWith("-ini")) {
                        try {
                            iniFile = tokenizer.nextToken();
                            iniFile = stripQuotes(iniFile);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -ininame", e);
                        } 
                        
                    } else if (token.equals("-baseADE")) {
                        try {
                            baseADE = tokenizer.nextToken();
                            baseADE = stripQuotes(baseADE);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -baseADE", e);
                        } 
                        
                    } else if (token.equals("-basekey")) {
                        try {
                            // Unlike -baseADE, this value is not passed through stripQuotes.
                            baseKey = tokenizer.nextToken();
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -basekey", e);
                        } 
                        
                    } else if (token.equals("-IOEverywhere")) {
                        try {
                            // Only the value 1 sets the flag; any other integer leaves it as it
                            // was, so unlike -appendlog, a later "-IOEverywhere 0" does not clear
                            // an earlier 1.
                            int everywhere = Integer.parseInt(tokenizer.nextToken());
                            if (everywhere == 1) {
                                iOEverywhere = true;
                            }
                        } catch (NumberFormatException e) {
                            throw new IllegalPFException("Error reading -IOEverywhere", e);
                        } catch (NoSuchElementException e) {
                            throw new IllegalPFException("Error reading -IOEverywhere", e);
                        } 
                        
                    } else {
                        // Tokens made only of whitespace are ignored. Any other unmatched token is
                        // an error, including a stray value after a value-less flag: in "-b yes",
                        // the "yes" is reported.
                        if (token.trim().length() > 0) {
                            throw new IllegalPFException("Not able to understand parameter: " + token);
                        }
                    }
                }
            } catch (IllegalPFException e) {
                // In ignore mode the error is recorded and the loop moves on to the next token of
                // the same line. In strict mode the rethrow abandons this line and all later ones,
                // and the constructor fails.
                if (ignoreErrors) {
                    //Collect the error and keep parsing
                    exceptions.add(e);
                } else {
                    //throw error and stop parsing
                    throw e;
                }
            }
        }
    }
    
    /**
     * Removes at most one pair of double quotes and then at most one pair of single quotes.
     * "\"'a'\"" becomes a, but "'\"a\"'" only loses the single quotes and keeps "a" with its
     * double quotes.
     */
    private String stripQuotes(String quotedString) {
        String s = quotedString;
        // The length check matters because a lone quote character both starts and ends with
        // itself, and substring(1, 0) on it would throw; with the check, a single quote character
        // is returned unchanged.
        if (s.startsWith("\"") && s.endsWith("\"") && s.length() > 1) {
            s = quotedString.substring(1, s.length() - 1);
        }
        // This test runs on the result of the first strip, which is why double-outside-single
        // nesting is fully removed while single-outside-double is not.
        if (s.startsWith("'") && s.endsWith("'") && s.length() > 1) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }
    
    /**
     * Resolves the name through the propath and parses the file only if the result is non-null,
     * exists and is readable. Otherwise an IllegalPFException is only recorded, never thrown, even
     * in strict mode, so callers must check getSuppressedExceptions to notice a missing file.
     */
    private void readPF(String pfFile) throws IOException, IllegalPFException {
        
        IPath pfPath = propath.search(pfFile, false);
        
        if (pfPath != null && pfPath.toFile().exists() && pfPath.toFile().canRead()) {
            // The stream is opened here and closed in the finally block, so it is released even
            // when parsing the nested file throws.
            InputStream stream = new FileInputStream(pfPath.toFile());
            try {
                // Parsing reuses readPFStream, sharing the same fields and exceptions list, so
                // nested files can nest further and their values mix with the outer file's in
                // reading order.
                readPFStream(stream);
            }
            finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } else {
            exceptions.add(new IllegalPFException("Failed to find .pf file " + pfFile));
        }
    }

    
    /**
     * Returns null if -cpinternal never appeared; otherwise the last value seen, as the tokenizer
     * returned it.
     */
    public String getCPInternal() {
        return cpInternal;
    }

    public String getCPStream() {
        return cpStream;
    }

    public String getCPCollation() {
        return cpCollation;
    }

    public String getCPCase() {
        return cpCase;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Returns -1 when -numsep was absent, otherwise the parsed integer, e.g. 44 for "-numsep 44";
     * -numdec behaves the same way in the next getter.
     */
    public int getThousandsSeparator() {
        return thousandsSeparator;
    }

    public int getFractionalSeparator() {
        return fractionalSeparator;
    }

    /**
     * Returns -1 when -yy was absent.
     */
    public int getCenturyYearOffset() {
        return centuryYearOffset;
    }
  
    public String getCpLog() {
        return cpLog;
    }

    public String getCpPrint() {
        return cpPrint;
    }

    public String getCpRCodeIn() {
        return cpRCodeIn;
    }

    public String getCpRCodeOut() {
        return cpRCodeOut;
    }

    public String getCpTerm() {
        return cpTerm;
    }

    public String getLanguage(){
        return language;
    }
    
    /**
     * True only if -yr4def appeared somewhere in the stream or in a nested file.
     */
    public boolean isUse4DigitYear() {
        return use4DigitYear;
    }
    
    public String getConversionMapFile(){
        return conversionMapFile;
    }

    public boolean isUseDebugAlert() {
        return useDebugAlert;
    }

    public boolean isUseBatch() {
        return useBatch;
    }

    /**
     * Set by "-T" (uppercase) and quote-stripped; "-t" controls isSaveTempFiles instead.
     */
    public String getTempDirectory() {
        return tempDirectory;
    }

    public boolean isSaveTempFiles() {
        return saveTempFiles;
    }

    public String getClientLogFile() {
        return clientLogFile;
    }
    
    /**
     * Reflects the -hardlimit flag.
     */
    public boolean isUseHardLimit(){
        return hardLimit;
    }
    
    /**
     * Reflects the -rereadnolock flag.
     */
    public boolean isUseReadReadNoLock(){
        return rereadnolock;
    }

    public boolean isUseWidgetIds() {
        return useWidgetIds;
    }

    public String getSessionParam() {
        return sessionParam;
    }

    /**
     * Returns the reader's own list, not a copy, so changes the caller makes to it are seen by
     * this object too. In strict mode it can still hold entries, namely -pf files that could not
     * be found.
     */
    public List<Exception> getSuppressedExceptions(){
        return exceptions;
    }

    public String getKeywordForgetFile() {
        return keywordForgetFile;
    }

    /**
     * Filled by -h; -1 when absent.
     */
    public int getMaxDatabaseConnections() {
        return maxDatabases;
    }

    /**
     * Filled by -tok, while getStatementChars below is filled by -inp.
     */
    public int getStatementTokens() {
        return statementTokens;
    }

    public int getStatementChars() {
        return statementChars;
    }

    public boolean isFilterOCXEvents() {
        return filterOCXEvents;
    }

    public boolean isUseDictionaryExpressions() {
        return useDictionaryExpressions;
    }

    public int getNestedBlocks() {
        return nestedBlocks;
    }
    
    /**
     * Reflects the -expandbrowse flag.
     */
    public boolean isUseExpandBrowse(){
        return expandBrowse;
    }

    /**
     * Reflects "-NL" exactly; other spellings are rejected as unknown parameters.
     */
    public boolean isUseNoLock() {
        return useNoLock;
    }

    public int getAsyncQueueSize() {
        return asyncQueueSize;
    }

    /**
     * Filled by -Bt.
     */
    public int getTtBufferSize() {
        return ttBufferSize;
    }

    /**
     * Filled by uppercase "-D", not the "-d" date-format flag.
     */
    public int getDirectorySize() {
        return directorySize;
    }

    public int getFieldCacheSize() {
        return fieldCacheSize;
    }

    public int getLocalBufferSize() {
        return localBufferSize;
    }

    public int getMaximumMemory() {
        return maximumMemory;
    }

    public int getRecordBufferSize() {
        return recordBufferSize;
    }

    public boolean isUseNoAutoResList() {
        return useNoAutoResList;
    }

    public boolean isUseProlibMemory() {
        return useProlibMemory;
    }

    public boolean isUseProlibSwap() {
        return useProlibSwap;
    }

    public int getStackSize() {
        return stackSize;
    }

    public int getStashAreaSize() {
        return stashAreaSize;
    }

    /**
     * Filled by -TB, and getMergeNumber below by -TM.
     */
    public int getSpeedSort() {
        return speedSort;
    }

    public int getMergeNumber() {
        return mergeNumber;
    }

    public boolean isAllowSpecialNames() {
        return allowSpecialNames;
    }

    /**
     * Returns -1 when no client-type flag appeared, otherwise 0, 1, 2 or 3 for -rz, -rq, -rr or
     * -rx.
     */
    public int getClientType() {
       return clientType;
    }

    public boolean isClearLog() {
       return clearLog;
    }

    /**
     * False both when -appendlog never appeared and when its last value was anything other than 1.
     */
    public boolean isAppendLog() {
        return appendLog;
    }
    
    public int getLogThreshold(){
        return logThreshold;
    }
    
    public int getLoggingLevel(){
        return loggingLevel;
    }
    
    /**
     * Filled by -numlogfiles; -1 when absent.
     */
    public int getLogFileCount() {
       return loggingFileCount;
    }
    
    public boolean isUsePreloadCLR() {
    	return usePreloadCLR;
    }
    
    public boolean isUseEuropean() {
        return useEuropean;
    }
    
    /**
     * Holds the quote-stripped value of whichever "-ini"-prefixed flag came last.
     */
    public String getIniFile(){
        return iniFile;
    }

    public String getBaseADE() {
        return baseADE;
    }
    
    public String getAssembliesPath() {
        return assembliesPath;
    }
    
    /**
     * Reflects "-useOsLocale", matched with exactly that capitalisation.
     */
    public boolean getUseOSLocale() {
        return useOSLocale;
    }
    
    public boolean isUseErrorStack() {
        return useErrorStack;
    }
    
    public String getBaseKey() {
        return baseKey;
    }

    /**
     * True only after an "-IOEverywhere 1"; no later value turns it back to false.
     */
    public boolean isIOEverywhere() {
        return iOEverywhere;
    }
}
