/*
 * Turns a source reader into token lists for the parser. load lexes the whole input and keeps both
 * the raw tokens and a copy with hidden token types filtered out; preprocess then replaces that
 * copy with the preprocessor's output built from the raw tokens, and getTokenStream wraps
 * whichever list is current in a new stream. Those three methods share state under lock, so they
 * must run in that order to see preprocessed tokens. attachIncludes adds a node per include
 * reference the lexer recorded, recursing once into each included file's lexer.
 */
package com.daltelin.pdt.core.ast;

import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamHiddenTokenFilter;

import com.daltelin.core.pp.PreprocessedSource;
import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.model.IASTNode;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

public class OELexer {
    
    protected static final boolean PERF = OECommonLogPref.LOG_PREF;
    
    /**
     * Guards buffer, unfilteredTokens, ppBlock and lexer in load, preprocess and getTokenStream;
     * attachIncludes does not take it.
     */
    protected final Object lock = new Object();
    
    ASTInfo info;
    
    long modificationStamp;
    
    boolean loaded =  false;
    
    /**
     * Starts as an empty list so getTokenStream works before load; load sets it to the filtered
     * tokens and preprocess may replace it.
     */
    protected List<Token> buffer = new ArrayList<>();
    
    /**
     * Null until load has run, and preprocess does nothing while it is null.
     */
    protected List<Token> unfilteredTokens;
    
    PreprocessorBlock ppBlock;
    
    ProgressLexer lexer;
    
    private Set<ProgressLexer> nestedLexers;
    
    public OELexer (ASTInfo info) {
        this.info = info;
        this.modificationStamp = info.getModificationStamp();
    }
    
    public void load(Reader reader) throws CoreException, TokenStreamException, RecognitionException {
        synchronized (lock) {
	        
            // A null reader fails before any state changes, so loaded stays false.
            if (reader == null) {
            	
	            Status status = new Status(IStatus.ERROR, OECommonServicesPlugin.getDefault().getBundle().getSymbolicName(),
	            		IStatus.ERROR, "Input has no contents", null);
	            throw new CoreException(status);
            }
	            
            loaded = true;
            
	        ITextFileBufferManager fileManager = null;
	        try {
	            // getWorkspace throws IllegalStateException when no workspace is running; the file
	            // manager then stays null and the lexer is given null.
	            ResourcesPlugin.getWorkspace();
	            fileManager = FileBuffers.getTextFileBufferManager();
	        } catch(IllegalStateException e) {
        		// ignore
        	}
	        
	        lexer = new ProgressLexer(reader);
	        lexer.setASTInfo(info);
	        lexer.setTabSize(1);
	        // Tokens are made as ProgressHiddenStreamToken, which internalAttachIncludes later
	        // casts them to.
	        lexer.setTokenObjectClass("com.daltelin.pdt.core.ast.ProgressHiddenStreamToken");
	        lexer.setFileManager(fileManager);
	        
			ProgressStreamSelector selector = new ProgressStreamSelector();
			// The main lexer is registered and selected under "main" so tokens come from it first;
			// the source location is added only when it is known.
			selector.addInputStream(lexer, "main"); // primary stream
			String sourceFile = info.getLocation();
			if (sourceFile != null)
			    selector.addFile(sourceFile);
			selector.select("main");
		 
			lexer.setStreamSelector( selector );
			
			List<Token> tempBuffer = new ArrayList<Token>();
			Token tok;
			// Tokens are collected until the selector returns null or yields EOF, and the EOF
			// token itself is kept.
			while ((tok = selector.nextToken()) != null) {
			    tempBuffer.add(tok);
			    if (tok.getType() == ProgressParserTokenTypes.EOF)
			        break;
			}
			unfilteredTokens = tempBuffer;
			
			List<Token> filteredTokens = new ArrayList<Token>();
			// Each token type info lists as hidden is dropped from the parser's stream by the
			// filter, while unfilteredTokens still holds every token for the preprocessor.
			TokenStreamHiddenTokenFilter filter = new TokenStreamHiddenTokenFilter(new BufferedTokenStream(tempBuffer));
			
			for (Integer ttype : info.getHiddenTokens()) {
				filter.hide(ttype);
			}
	
			while ((tok = filter.nextToken()) != null) {
			    filteredTokens.add(tok);
			    if (tok.getType() == ProgressParserTokenTypes.EOF)
			        break;
			}
			
			buffer = filteredTokens;
        }
		
    }
    

    
    public void preprocess ()      
        throws TokenStreamException     
    {   
    	synchronized (lock) {
    		
	        // With no loaded tokens or no file location the method returns early and buffer keeps
	        // the filtered list from load.
	        if (unfilteredTokens == null)
	            return;
	        
	        if (info.getLocation() == null)
	            return;
	        
	        long n = 0;
	        String location = null;
	        // Timing and location are gathered only when logging is on; location stays null unless
	        // the input is a document.
	        if (PERF) {
	            n = System.nanoTime();
				if (info.getInput() instanceof IDocument)
	                location = info.getLocation();
	        }
	
			PreprocessedSource ppsource = new PreprocessedSource(unfilteredTokens, info);
			ppsource.preprocess();
			// When the preprocessor yields no token list, buffer keeps the filtered tokens while
			// ppBlock is still replaced.
			if (ppsource.getTokens() != null)
			    buffer = ppsource.getTokens(); 
	        ppBlock = ppsource.getPPBlock();
	        if (PERF) {
	            long ts = System.nanoTime();
	            Stats.log(Stats.Activity.PP_COMPLETE, (ts - n), ts, location);
	        }
    	}
        
    }
    
    public ASTInfo getInfo () { return info; }
    
    public PreprocessorBlock getPPBlock() {
        return ppBlock;
    }
      
    public TokenStream getTokenStream() {
    	synchronized (lock) {
	        // Each call gives a new stream over the current list, so a call made after preprocess
	        // sees the preprocessed tokens.
	        return new BufferedTokenStream(buffer);
    	}
    }
      
    public void attachIncludes(ASTNodeFactory factory, IASTNode parent) {
        // The set is rebuilt per call and seeded with the main lexer, so an include chain leading
        // back to the main file is not walked again.
        nestedLexers = new HashSet<ProgressLexer>();
        nestedLexers.add(lexer);
        internalAttachIncludes(factory, parent, lexer);
    }

    private void internalAttachIncludes(ASTNodeFactory factory, IASTNode parent, ProgressLexer lexer) {
        List<Token> includes = lexer.getIncludeFiles();
        // For a parent with children A and B, where A is not an include reference, includes i1 and
        // i2 end up as i1, i2, A, B: the first new node replaces the first child, later ones
        // follow it, and the loop's end links A after the last one.
        ASTNode first = (ASTNode) parent.getFirstChild1();
        ASTNode prev = first;
        for (Token token : includes) {
            ASTNode node = (ASTNode) factory.create(token);
            node.setParent(parent);
            node.setPPInactive(((ProgressHiddenStreamToken) token).isPPInactive());
            if (prev == null || (prev == first && prev.getType() != ProgressParserTokenTypes.INCLUDE_REFERENCE)) {
                parent.setFirstChild(node);
                node.setPrevSibling(null);
            } else {
                prev.setNextSibling(node);
                node.setPrevSibling(prev);
            }
            prev = node;
            // do recursive attach only for lexers not visited yet
            
            
            ProgressLexer inclLexer = ((ProgressLexer) lexer.selector.getTokenStream(token.getFilename()));
            
            if (inclLexer != null && !nestedLexers.contains(inclLexer)) {
                nestedLexers.add(inclLexer);
                internalAttachIncludes(factory, node, inclLexer);
            }
            
        }
        // This relinking happens only when nodes were added in front of an existing first child;
        // with no original children the new nodes alone form the list.
        if (first != null && prev != first) {
            prev.setNextSibling(first);
            first.setPrevSibling(prev);
        }
    }
    
}
