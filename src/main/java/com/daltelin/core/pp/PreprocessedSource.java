package com.daltelin.core.pp;

import antlr.Token;
import antlr.TokenStreamException;

import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.ASTInfo;
import com.daltelin.pdt.core.ast.ProgressHiddenStreamToken;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTToken;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * The purpose of this class is to encapsulate everything required for doing 
 * preprocessor analysis of the source - finding macros, finding inactive code, and
 * doing macro substitution.
 *
 */
public class PreprocessedSource 
  {

  /**
   * Read once when the class loads, so changing the log preference later does not switch stage
   * timing on or off.
   */
  private static boolean PERF = OECommonLogPref.LOG_PREF;
  
  private List<Token> lexerTokens;
  private ASTInfo astInfo;
  
  private String mainFilePath;
  private List<Token> preprocessedTokens;
  private IProgressMonitor monitor;
  private PPToken[] data;
  private boolean isPPError;
  private IncludeScopes scopes;
  private List<PPToken> sourceTokens;
  private List<IRegion> inactiveRegions;
  
  //whether defines collected from the source may resolve references the preprocessor data doesn't
  private boolean useSourceDefs = false;
  
  /**
   * Constructor.
   * @param tokens - must not be null
   * @param astInfo - must not be null
   */
  public PreprocessedSource(final List<Token> tokens, final ASTInfo astInfo)
    {
    Assert.isNotNull(tokens);
    Assert.isNotNull(astInfo);
    
    this.lexerTokens = tokens;
    this.astInfo = astInfo;

    // Falls back to a no-op monitor so checkCancelled never needs a null check.
    monitor = astInfo.getMonitor();
    if (monitor == null)
      monitor = new NullProgressMonitor();

    }
  

  /**
   * Return the set of (possibly) preprocessed tokens.  The context is assumed to
   * be in "preprocess on" mode.
   * @return list of tokens, or null if preprocessing has not been done
   */
  public List<Token> getTokens()
    {
    return preprocessedTokens;
    }


  /**
   * Fetch the preprocess block object that provides support for preprocessor
   * syntax coloring, folding, and tokens for structure outline.  This method 
   * will return null if preprocessor support is not available.
   * @return block instance, or null
   */
  public PreprocessorBlock getPPBlock()
    {
    boolean contextEnabled = false;
    IASTContext astContext = astInfo.getASTContext();
    if (astContext != null)
      contextEnabled = astContext.isPreprocessEnabled();

    // Same gate as preprocess(). scopes stays null until preprocessInternal reaches the
    // IncludeScopes step, so before that this returns null even when preprocessing is enabled.
    if (PPManager.available() && (PPManager.enabled() || contextEnabled))
      if (scopes != null)
        {
        PreprocessorBlock block = new PreprocessorBlock(scopes, isPPError); 
        block.setInactiveRegions(inactiveRegions);        
        return block;
        }
    return null;
    }


  /**
   * Preprocess the code.  Won't do anything if preprocessor facility is not available.
   */
  public void preprocess() throws TokenStreamException 
    {
    boolean contextEnabled = false;
    IASTContext astContext = astInfo.getASTContext();
    if (astContext != null)
      contextEnabled = astContext.isPreprocessEnabled();

    if (PPManager.available() && (PPManager.enabled() || contextEnabled))
      preprocessInternal();
    }


  /**
   * Do all the work of organizing the tokens and facilitating the utility functions
   * by preprocessing and relating to source the parts.
   * <ul>
   * <li>synchronize disk copy to original file 
   * <li>submit for preprocessing -> list of PPTokens (which might be incomplete or erroneous)
   * <li>relate PPTokens to source tokens
   * <li>mark tokens inactive where appropriate (track gaps between regions)
   * <li>do ampersand substitution
   * <li>substitute fully expanded tokens for source when possible
   * </ul>
   * <p>
   * Finish with preprocessedTokens set (0 or more tokens).
   */
  private void preprocessInternal() throws TokenStreamException
    {
    long time = 0;
    String location = null;
    if (PERF)
      {
      // Each stage below logs the time elapsed since the previous mark, then moves the mark
      // forward.
      time = System.nanoTime();
      location = astInfo.getLocation();
      }

    /*
     * Take an inventory of what's going on in the source, for use in relating
     * detail (as much as possible) and providing supplementary ampersand refs
     */
    sourceTokens = collectSourceTokens();
    // The source fallback scans every collected directive for each unresolved reference, so it is
    // on only for small sources: 1999 directives enables it, 2000 does not.
    useSourceDefs = sourceTokens.size() < 2000;
    
    sourceTokens.isEmpty();

    if (PERF)
      {
      long ts = System.nanoTime();
      Stats.log(Stats.Activity.PP_SRCANAL, ts - time, ts, location);
      time = ts;
      }

    checkCancelled();
    
    // preprocessing requires a possibly different filepath
    astInfo.syncTempFile();
    if (astInfo.getTempFile() == null)
      mainFilePath = astInfo.getLocation();
    else
      mainFilePath = astInfo.getTempFile();
   
    if (PERF)
      {
      long ts = System.nanoTime();
      Stats.log(Stats.Activity.PP_FILESYNC, ts - time, ts, location);
      time = ts;
      }

    checkCancelled();

    IPreprocessorInput ppInput = new PreprocessorInput(mainFilePath,
        astInfo.getPropath());
    
    PPResult ppResult = null;
    
    try
      {
      ppResult = PPManager.preprocess(ppInput);
      }
    catch (PreprocessingException pe)
      {
      throw new TokenStreamException(pe);
      }

    checkCancelled();

    // record properties that appear standard for all members
    mainFilePath = PPUtil.normalize(mainFilePath);
    // Any nonzero error code only flags the block; the data is still used as far as it goes.
    isPPError = ppResult.getError() != 0;
    
    // relate PP tokens to lexer tokens
    List<PPToken> ppData = ppResult.getData();
    ppData.isEmpty();

    if (PERF)
      {
      long ts = System.nanoTime();
      Stats.log(Stats.Activity.PP_COREAPI, ts - time, ts, location);
      time = ts;
      }


    // Order matters: relate() needs data and scopes, and markInactiveRegions and expandTokens
    // depend on the definingToken links and scope contents that relate() fills in.
    data = filterData(ppData);    
    checkCancelled();
    scopes = new IncludeScopes(lexerTokens);
    checkCancelled();
    relate();
    checkCancelled();
    markInactiveRegions(lexerTokens);

    if (PERF)
      {
      long ts = System.nanoTime();
      Stats.log(Stats.Activity.PP_DATAANAL, ts - time, ts, location);
      time = ts;
      }

    List<Token> expandedTokens = expandTokens(lexerTokens);

    // strip out all inactive tokens except for include references
    preprocessedTokens = PPUtil.filterPPTokens(expandedTokens, astInfo);

    if (PERF)
      {
      long ts = System.nanoTime();
      Stats.log(Stats.Activity.PP_SUBST, ts - time, ts, location);
      time = ts;
      }

    }

  
  /**
   * Throw exception if cancelled.
   * @throws TokenStreamException
   */
  private void checkCancelled() throws TokenStreamException
    {
    // Checked between stages, so a cancel leaves the fields of earlier stages set and later ones
    // unchanged.
    if (monitor.isCanceled())
      throw new TokenStreamException("Preprocessing cancelled.");
    }


  /**
   * Filter the tokens we want to work with.
   * @param tokens
   * @return
   */
  private PPToken[] filterData(List<PPToken> tokens)
    {
    // Keeps input order, which the forward-only cursors in relate() and markInactiveRegions rely
    // on. Tokens are changed in place, not copied.
    ArrayList<PPToken> filteredTokens = new ArrayList<PPToken>();

    for (PPToken token : tokens)
      {
      PPType ttype = token.type;
      //not interested in pseudo-tokens or zero-length conditional
      if (!PPUtil.isPseudo(token.fileName) && 
          !(((ttype == PPType.CONDITIONAL_ACTIVE) || 
             (ttype == PPType.CONDITIONAL_IGNORE)) && 
              (token.getLength() == 0))) 
        {
        if (token.fileName != null)
          {
          token.fileName = PPUtil.normalize(token.fileName);
          if (token.fileName.equals(mainFilePath))
            token.fileName = null;
          }
        filteredTokens.add(token);
        }
      }

    PPToken[] result = new PPToken[filteredTokens.size()];
    result = filteredTokens.toArray(result);
    return result;
    }
  
  
  /**
   * Mark tokens that are inactive based on regions derived from conditional
   * preprocessor tokens.
   * @param tokens - list of source lexer tokens
   */
  private void markInactiveRegions(List<Token> tokens)
    {
    inactiveRegions = new ArrayList<IRegion>();
    
    int p = 0, cond=0;
    // Indexed by &IF nesting depth, with 1 for the outermost; index 0 stays false so tokens after
    // the last &ENDIF are active.
    boolean[] states = new boolean[64];
    boolean state = false;
    
    for (int t=0; t<tokens.size(); t++)
      {
      ProgressHiddenStreamToken tok = (ProgressHiddenStreamToken) tokens.get(t);
      int ttype = tok.getType();
      
      if (ttype == 24) //&IF
        {
        cond++;
        state = false;
        //short search forward
        PPToken pptoken = null;
        // p only moves forward, so a match is found only if data lists conditionals in source
        // order. If no data token points at this directive, the branch is treated as active.
        for (int q = p; q<data.length; q++)
          {
          pptoken = data[q];
          if ((pptoken.getType() == PPType.CONDITIONAL_ACTIVE) || 
              (pptoken.getType() == PPType.CONDITIONAL_IGNORE)) 
            {
            if (pptoken.definingToken == tok) 
              {
              p = q + 1;
              break;
              }
            pptoken = null;
            }
          else
            pptoken = null;
          }
        if (pptoken != null)
          {
          state = pptoken.getType() == PPType.CONDITIONAL_IGNORE; 
          states[cond] = state;
          }
        }
      else if (ttype == 25) //&ELSEIF
        {    
        state = false;//not necessarily true
        //short search forward
        PPToken pptoken = null;
        for (int q = p; q<data.length; q++)
          {
          pptoken = data[q];
          if ((pptoken.getType() == PPType.CONDITIONAL_ACTIVE) || 
              (pptoken.getType() == PPType.CONDITIONAL_IGNORE)) 
            {
            if (pptoken.definingToken == tok) 
              {
              p = q + 1;
              break;
              }
            pptoken = null;
            }
          else
            pptoken = null;
          }
        if (pptoken != null)
          {
          state = pptoken.getType() == PPType.CONDITIONAL_IGNORE; 
          states[cond] = state;
          }
        }
      else if (ttype == 26) //&ELSE
        {    
        state = false;//not necessarily true
        //short search forward
        PPToken pptoken = null;
        for (int q = p; q<data.length; q++)
          {
          pptoken = data[q];
          if ((pptoken.getType() == PPType.CONDITIONAL_ACTIVE) || 
              (pptoken.getType() == PPType.CONDITIONAL_IGNORE)) 
            {
            if (pptoken.definingToken == tok) 
              {
              p = q + 1;
              break;
              }
            pptoken = null;
            }
          else
            pptoken = null;
          }
        if (pptoken != null)
          {
          state = pptoken.getType() == PPType.CONDITIONAL_IGNORE; 
          states[cond] = state;
          }
        }
      else if (ttype == 27) //&ENDIF
        {
        // Clears the closing level, steps out one level (never below 0 for an unmatched &ENDIF)
        // and resumes the enclosing branch's state.
        states[cond] = false;
        cond = cond > 0 ? --cond : 0;
        state = states[cond];
        }
              
      // The include reference that produced this token takes the state of the latest of its tokens
      // seen.
      if (state)
        {
        tok.setPPInactive(true);
        if (tok.getIncludeToken() != null)
          ((ProgressHiddenStreamToken)tok.getIncludeToken()).setPPInactive(true);
        }
      else
        {
        if (tok.getIncludeToken() != null)
          ((ProgressHiddenStreamToken)tok.getIncludeToken()).setPPInactive(false);
        }

      //if inactive, mark the following tokens of other include files inactive as well
      if (state && ((t+1) < tokens.size()))
        {
        ProgressHiddenStreamToken tok1 = (ProgressHiddenStreamToken)tokens.get(t+1);
        if (tok1.getIncludeToken() != tok.getIncludeToken()) 
          {
          while ((t+1) < tokens.size()) 
            {
            tok1 = (ProgressHiddenStreamToken)tokens.get(t+1);
            if (tok1.getIncludeToken() == tok.getIncludeToken())
              break;
            tok1.setPPInactive(state);
            if (tok1.getIncludeToken() != null)
              ((ProgressHiddenStreamToken)tok1.getIncludeToken()).setPPInactive(state);
            t++;
            }
          }
        }
      }

    //translate to regions, folding out include tokens along the way
    boolean lastState = false;
    // -1: no open run; -2: run started on an include token and has no offset yet; otherwise the
    // offset just past the run's first main-file token.
    int startOff = -1;
    int len;
    ProgressHiddenStreamToken mtoken = null;
    
    for (int i=0; i<tokens.size(); i++)
      {
      ProgressHiddenStreamToken token = (ProgressHiddenStreamToken)tokens.get(i);
      boolean inactive = token.isPPInactive();
      if (inactive)
        {
        if (lastState)
          {
          if (startOff == -2)
            if (token.getIncludeToken() == null)
              startOff = token.getColumn() - 1 + token.getTokenLength();
          if (token.getIncludeToken() == null)
            mtoken = token;
          }
        else
          {
          lastState = true;
          if (token.getIncludeToken() == null)
            {
            // Column is used as a 1-based offset: a token at column 11 with length 5 gives
            // startOff 15.
            startOff = token.getColumn() - 1 + token.getTokenLength();
            mtoken = token;
            }
          else
            startOff = -2;//mark as "while" triggered but don't assign
          }
        }
      else //!inactive
        {
        // A run still open at the end of the list adds no region, and neither does one whose
        // startOff stayed negative.
        if (lastState) 
          if (startOff > 0)
            {
            len = 0;
            if (token.getIncludeToken() == null)
              len = token.getColumn()-1 - startOff;
            else if (mtoken != null)
              len = mtoken.getColumn()-1 - startOff;
            inactiveRegions.add(new Region(startOff, len));
            }
        startOff = -1;
        lastState = false;
        }
      }
    }
  
  
  /**
   * Replace a 'normal' token with expanded ones in the event it has ampersand refs
   * that can be fully resolved to preprocessor definitions.
   * @param tokens
   * @return an new list of tokens
   * @throws TokenStreamException
   */
  private List<Token> expandTokens(List<Token> tokens) throws TokenStreamException
    {
    List<Token> expandedTokens = new ArrayList<Token>();
    
    int size = tokens.size();
    for (int i=0; i<size; i++)
      {
      ProgressHiddenStreamToken token = (ProgressHiddenStreamToken)tokens.get(i);
      // Null keeps the original token; an empty expansion drops it; anything else is re-lexed into
      // tokens that replace it.
      if (token.getType() == 44) //preprocessor reference
        {
        String substitution = getExpandedText(token);
        if(substitution != null)
          {
          if (substitution.length() == 0)
            continue;
          Token[] ntokens = PPUtil.createTokens(substitution, token, astInfo);
          for (Token ntok : ntokens)
            expandedTokens.add(ntok);
          }
        else
          {
          expandedTokens.add(token);
          }
        }
      else
        {
        expandedTokens.add(token);
        }
      }
    return expandedTokens;
    }

  
  
  /**
   * Get the fully resolved text for the specified ABL token. This method will return the 
   * fully resolved ABL expression if all preprocessor tokens so far have been resolved, 
   * otherwise it will return null.
   *  
   * @param token - any ABL token
   * @return the fully resolved ABL expression if all tokens can be resolved,
   *         otherwise null 
   */
  private String getExpandedText(IASTToken token)
    {
    String text = token.getText();
    int offset = token.getColumn();
    IASTToken include = token.getIncludeToken();
    // Three characters is the shortest possible reference, a name in braces.
    if (text == null || text.length() < 3)
      return null;
        
    int end = text.indexOf("}"); //$NON-NLS-1$
    if (end < 0)
      return null;
    int start = text.lastIndexOf("{", end); //$NON-NLS-1$
    if (start < 0)
      return null;

    int rcount = 0;//recursion counter
    StringBuilder buffer = new StringBuilder(text);
    while (buffer.length() > 0) 
      {
      int e = buffer.indexOf("}"); //$NON-NLS-1$
      // The first "}" and the last "{" before it form the innermost reference: in "{&a{&b}}" this
      // is "{&b}" at 3..6, which is resolved first and its value inserted at 3 before the outer
      // one is read.
      int s = buffer.lastIndexOf("{", e); //$NON-NLS-1$
      if (s < 0 || e < 0)
        break;
      String refName = buffer.substring(s + 1, e).trim();
      if (refName.startsWith("&")) //$NON-NLS-1$
        refName = refName.substring(1);
      
      buffer.delete(s, e + 1); //Get rid of the macro reference
      // Measured after removing the reference and before inserting its value.
      boolean hasMore = buffer.indexOf("{") > -1; //$NON-NLS-1$ //Check if there are more macro references

      // Built-in names take precedence over any definition.
      String builtinPPValue = getBuiltinPreprocValue(refName);
      if (builtinPPValue != null) 
        {
        buffer.insert(s, builtinPPValue);
        continue;
        }     
      
      //postulate a token
      PPToken ptoken = scopes.findToken(offset, include, refName);
      // A found definition with an empty value just removes the reference.
      if (ptoken != null && ptoken.value != null && ptoken.value.length() != 0)
        buffer.insert(s, ptoken.value);
      
      //if no postulated token go ahead
      //look for a supplementary token in the source
      if (useSourceDefs && ptoken == null)
        for (PPToken tok : sourceTokens) 
          if (tok.getType() == PPType.SCOPED_DEFINE || tok.getType() == PPType.GLOBAL_DEFINE) 
            if (tok.getName().equalsIgnoreCase(refName) && tok.getValue() != null) 
              {
              ptoken = tok;
              String val = tok.getValue();
              if (val != null)
                {
                // Allows seven fallback substitutions per token; the eighth returns null.
                if (rcount > 6)//give up on deeply nested substitutions
                  return null;
                if (val.contains("{&"+refName+"}"))//$NON-NLS-1$ //$NON-NLS-2$
                  val = val.replace("{&"+refName+"}", "");//drop self-references //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                buffer.insert(s, val.replace("~", ""));//$NON-NLS-1$ //$NON-NLS-2$
                rcount++;
                }
              break;
              }
      
      if (ptoken == null) 
        {
        // An unresolved reference is dropped and the rest returned only when no other reference
        // remains.
        if (buffer.length() > 0 && !hasMore)
          return buffer.toString();
        else
          return null;
        }
      }

    //buffer may still contain unprocessed references
    return buffer.toString();
    }
  
  
  /**
   * Return a hardcoded preprocessor value for those builtin tokens that
   * are fetched dynamically.
   * @param name
   * @return approximation of an "actual" value, or null if not a known builtin
   */
  private String getBuiltinPreprocValue(String name)
    {
    // Names match case-insensitively; values are fixed approximations, not runtime values.
    name = name.toUpperCase();
    if ("BATCH-MODE".equals(name)) //$NON-NLS-1$
      return "true"; //$NON-NLS-1$
    if ("FILE-NAME".equals(name)) //$NON-NLS-1$
      return "temp"; //$NON-NLS-1$
    if ("LINE-NUMBER".equals(name)) //$NON-NLS-1$
      return "1"; //$NON-NLS-1$
    if ("OPSYS".equals(name)) //$NON-NLS-1$
      return "win"; //$NON-NLS-1$
    if ("SEQUENCE".equals(name)) //$NON-NLS-1$
      return "1"; //$NON-NLS-1$
    if ("WINDOW-SYSTEM".equals(name)) //$NON-NLS-1$
      return "gui"; //$NON-NLS-1$
    if ("OUT".equals(name)) //$NON-NLS-1$
      return "PUT STREAM WebStream UNFORMATTED"; //$NON-NLS-1$
    return null;
    }

  
  
  /**
   * Collect all preprocessor defines that appear in the source (in same order as in source).
   * @return list of 0 or more tokens
   */
  private ArrayList<PPToken> collectSourceTokens()
    {
    ArrayList<PPToken> sourceTokens = new ArrayList<PPToken>();
    
    int size = lexerTokens.size();
    IASTToken lexerToken = null;
    IASTToken includeToken = null;
    PPToken ppToken = null;
    String[] vals = null ;
    
    for (int index = 0; index < size; index++)
      {
      lexerToken = (IASTToken) lexerTokens.get(index);
      includeToken = lexerToken.getIncludeToken();
      ppToken = null;
      
      switch (lexerToken.getType()) 
        {
        case 24: //&IF
            ppToken = new PPToken();
            ppToken.type = PPType.INTERNAL_IF;
            ppToken.name = null;
            ppToken.value = lexerToken.getText();
            break;
        case 25: //&ELSEIF
            ppToken = new PPToken();
            ppToken.type = PPType.INTERNAL_ELSEIF;
            ppToken.name = null;
            ppToken.value = lexerToken.getText();
            break;
        case 26: //&ELSE
            ppToken = new PPToken();
            ppToken.type = PPType.INTERNAL_ELSE;
            ppToken.name = null;
            ppToken.value = lexerToken.getText();
            break;
        case 27: //&ENDIF
            ppToken = new PPToken();
            ppToken.type = PPType.INTERNAL_ENDIF;
            ppToken.name = null;
            ppToken.value = lexerToken.getText();
            break;
        case 29: //&SCOPED-DEFINE
            ppToken = new PPToken();
            ppToken.type = PPType.SCOPED_DEFINE;
            // A definition that does not split into exactly a name and value keeps a null name and
            // value.
            vals = PPUtil.splitPPValue(lexerToken.getText());
            if (vals.length == 2)
              {
              ppToken.name = vals[0];
              ppToken.value = vals[1];
              }
            break;
        case 30: //&GLOBAL-DEFINE
            ppToken = new PPToken();
            ppToken.type = PPType.GLOBAL_DEFINE;
            vals = PPUtil.splitPPValue(lexerToken.getText());
            if (vals.length == 2)
              {
              ppToken.name = vals[0];
              ppToken.value = vals[1];
              }
            break;
        case 32: //&UNDEFINE
            ppToken = new PPToken();
            // Every &UNDEFINE is recorded as GLOBAL_UNDEF.
            ppToken.type = PPType.GLOBAL_UNDEF;
            vals = PPUtil.splitPPValue(lexerToken.getText());
            if (vals.length == 2)
              ppToken.name = vals[0];
            break;
        default:  
      }

      if (ppToken != null)
        {
        // relate() matches on this start offset and on start plus text length as the end.
        ppToken.startOffset = lexerToken.getColumn();
        ppToken.length = lexerToken.getText().length();
        ppToken.definingToken = lexerToken;
        if (includeToken != null)
          {
          ppToken.includeToken = includeToken;
          // Normalized the same way as data file names so sameFile can compare them; main-file
          // tokens keep null.
          ppToken.fileName = PPUtil.normalize(includeToken.getFileName());
          }
        
        sourceTokens.add(ppToken);
        }
      }//end for tokens
    
    return sourceTokens;
    }
  
  
  /**
   * Relate data tokens with source tokens, populating the include scopes.
   */
  private void relate()
    {
    // Counts of matched and unmatched data tokens.
    int fc=0;
    int nc=0;
    //assume lists are in proper order (or close to it) for a linear search process
    int p=0, p1=0;
    
    for (PPToken ptok : data)
      {
      int i = p;
      boolean found = false;

      if (ptok.getType() == PPType.GLOBAL_DEFINE) 
        {
        while (i < sourceTokens.size()) 
          {
          PPToken stok = sourceTokens.get(i);
          if ((stok.type == PPType.GLOBAL_DEFINE) && 
              (stok.startOffset == ptok.startOffset) && 
              (sameFile(ptok.fileName, stok.fileName)))
            {
            ptok.includeToken = stok.includeToken;
            ptok.definingToken = stok.definingToken;
            scopes.getScope(stok.includeToken).add(ptok);
            p = ++i;
            found = true;
            break;
            }
          i++;
          }
        if (found)
          fc++;
        else
          nc++;
        }
      else if (ptok.type == PPType.SCOPED_DEFINE) 
        {
        while (i < sourceTokens.size()) 
          {
          PPToken stok = sourceTokens.get(i);
          if ((stok.type == PPType.SCOPED_DEFINE) && 
              (stok.startOffset == ptok.startOffset) && 
              (sameFile(ptok.fileName, stok.fileName)))
            {
            ptok.includeToken = stok.includeToken;
            ptok.definingToken = stok.definingToken;
            scopes.getScope(stok.includeToken).add(ptok);
            p = ++i;
            found = true;
            break;
            }
          i++;
          }
        if (found)
          fc++;
        else
          nc++;
        }
      else if (ptok.type == PPType.GLOBAL_UNDEF || ptok.type == PPType.SCOPED_UNDEF) 
        {
        while (i < sourceTokens.size()) 
          {
          PPToken stok = sourceTokens.get(i);
          // Matches the next undefine or define in the same file without checking offsets.
          if (((stok.type == PPType.GLOBAL_UNDEF) || 
               (stok.type == PPType.GLOBAL_DEFINE) || 
               (stok.type == PPType.SCOPED_DEFINE)) &&
              (sameFile(ptok.fileName, stok.fileName)))
            {
            ptok.includeToken = stok.includeToken;
            ptok.definingToken = stok.definingToken;
            scopes.getScope(stok.includeToken).add(ptok);
            if (stok.type == PPType.GLOBAL_UNDEF)
              p=++i;
            else
              p=i;
            found = true;
            break;
            }
          i++;
          }
        if (found)
          fc++;
        else
          nc++;
        }
      else if ((ptok.type == PPType.NAMED_PARAM) || (ptok.type == PPType.NUMBERED_PARAM)) 
        {
        if (ptok.targetName != null)
          {
          // Parameters attach to the scope of their target include; ones with no target or no
          // known scope are ignored.
          IncludeScopes.Scope scope = scopes.getScope(ptok.getTargetName());
          if (scope != null)
            scope.add(ptok);
          }
        }
      else if (((ptok.type == PPType.CONDITIONAL_ACTIVE) || (ptok.type == PPType.CONDITIONAL_IGNORE))) 
        {
        found = false;
        i = p1;
        while (i < sourceTokens.size()) 
          {
          PPToken stok = sourceTokens.get(i);
          if (((stok.type == PPType.INTERNAL_IF) || 
               (stok.type == PPType.INTERNAL_ELSEIF) ||
               (stok.type == PPType.INTERNAL_ELSE)) &&
              (sameFile(ptok.fileName, stok.fileName)))
            {
            // Matches on the same start, or on the data end equal to the directive's end.
            if ((stok.startOffset == ptok.startOffset) || 
                (ptok.endOffset == stok.startOffset + stok.length)) 
              {
              ptok.includeToken = stok.includeToken;
              ptok.definingToken = stok.definingToken;
              p1 = ++i;
              found = true;
              break;
              }
            }
          i++;
          }
        if (found)
          fc++;
        else
          nc++;
        }
      }
    }

  /**
   * Null stands for the main file, so two nulls are the same file.
   */
  private boolean sameFile(String pfile, String sfile)
    {
    if (sfile == null) 
      {
      if (pfile == null)
        return true;
      else
        return false;
      }
    else
      return sfile.equals(pfile);
    }
  }
