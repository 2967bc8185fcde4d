/*
 * Lexer variant that leaves includes unexpanded while lexing. load records each include reference
 * and, unless info.expand() is 1, puts a preprocessor reference token in its place, then caches
 * the hidden-filtered tokens with that include list in a StreamCache. preprocess runs the raw
 * tokens through an IncludeStream and the preprocessor and keeps the result as ppStream, which
 * getTokenStream returns in preference to an include stream over the cache. attachIncludes follows
 * each included file's own StreamCache. None of these methods take the inherited lock.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamHiddenTokenFilter;

import com.daltelin.core.pp.PreprocessedSource;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.model.IASTNode;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

public class OELexer2 extends OELexer {
    
    /**
     * Filtered tokens and include list from load; while it is null and ppStream is unset,
     * getTokenStream returns null.
     */
    private StreamCache bstream;
    /**
     * Caches already visited during one attachIncludes call, seeded with bstream so the main file
     * is never re-entered.
     */
    private List<StreamCache> nestedStreams;
    /**
     * Stays null until preprocess obtains a token list from the preprocessor.
     */
    private TokenStream ppStream;
    
    public OELexer2(ASTInfo info) {
        super(info);
    }
    

    @Override
    public void load(Reader reader) throws TokenStreamException {


		ProgressLexer lexer = new ProgressLexer(reader);
        lexer.setASTInfo(info);
        lexer.setTabSize(1);
        lexer.setTokenObjectClass("com.daltelin.pdt.core.ast.ProgressHiddenStreamToken");
        // The file manager comes from ASTManager instead of the workspace lookup the base class
        // does.
        lexer.setFileManager(ASTManager.getFileManager());
        // Include expansion is switched off on the lexer, and an IncludeSelector built around it
        // becomes both the token source here and its abselector.
        lexer.fExpandIncludes=false;
		IncludeSelector selector = new IncludeSelector(lexer);
		
		lexer.abselector=selector;
		List<IncludeToken> includeTokens = new ArrayList<>();
		List<Token> tempBuffer = new ArrayList<Token>(1024);
		Token tok;
		while ((tok = selector.nextToken()) != null) {
			// Every include reference is recorded for attachIncludes; when expand() is not 1 a
			// PREPROCESSOR_REFERENCE token copying only column, text and file name goes into the
			// list instead, and continue skips the EOF check for it.
			if (tok.getType()==ProgressParserTokenTypes.INCLUDE_REFERENCE) {
				includeTokens.add((IncludeToken)tok);
				if (info.expand()!=1) {
					// keep the include reference as a preprocessor include token
					ProgressHiddenStreamToken ntok=new ProgressHiddenStreamToken();
					ntok.setType(ProgressParserTokenTypes.PREPROCESSOR_REFERENCE);
					ntok.setColumn(tok.getColumn());
					ntok.setText(tok.getText());
					ntok.setFilename(tok.getFilename());
					tempBuffer.add(ntok);
					continue;
				}
			}
		    
		    tempBuffer.add(tok);
		    if (tok.getType() == ProgressParserTokenTypes.EOF)
		        break;
		}
		// The inherited buffer is left as it was; the filtered tokens go only into bstream.
		unfilteredTokens = tempBuffer;
    	
        List<Token> filteredTokens = new ArrayList<Token>();
        TokenStreamHiddenTokenFilter filter = new TokenStreamHiddenTokenFilter(new BufferedTokenStream(tempBuffer));
        for (Integer ttype : info.getHiddenTokens()) {
            filter.hide(ttype);
        }

        while ((tok = filter.nextToken()) != null) {
            filteredTokens.add(tok);
            if (tok.getType() == ProgressParserTokenTypes.EOF)
                break;
        }
        bstream = new StreamCache(filteredTokens);
        // The include list holds every reference met, including those replaced in the token list.
        bstream.includeTokens = includeTokens;
    }
    
    @Override
    public void preprocess()      
            throws TokenStreamException     
    {   
        // Returns early before load or for input without a location, leaving ppStream and ppBlock
        // as they were.
        if (unfilteredTokens == null)
            return;
        
        if (info.getLocation() == null)
            return;
        
        long n = 0;
        String location = null;
        if (PERF) {
            n = System.nanoTime();
			if (info.getInput() instanceof IDocument)
                location = info.getLocation();
        }
        
        List<Token> sourceTokens = new ArrayList<Token>();
        IncludeStream incStream = new IncludeStream(new BufferedTokenStream(unfilteredTokens), location, info);
        Token tok = null;
        while ((tok = incStream.nextToken()) != null) {
            sourceTokens.add(tok);
            if (tok.getType() == ProgressParserTokenTypes.EOF)
                break;
        }

		// The preprocessor works on the include stream's output, collected up to and including
		// EOF.
		PreprocessedSource ppsource = new PreprocessedSource(sourceTokens, info);
		ppsource.preprocess();
		// Without preprocessed tokens ppStream is left as it was, so getTokenStream can fall back
		// to an include stream over bstream.
		if (ppsource.getTokens() != null)
		    ppStream = new StreamCache(ppsource.getTokens()).getTokenStream();
        ppBlock = ppsource.getPPBlock();
        if (PERF) {
            long ts = System.nanoTime();
            Stats.log(Stats.Activity.PP_COMPLETE, (ts - n), ts, location);
        }
        
    }
    
    @Override
    public void attachIncludes(ASTNodeFactory factory, IASTNode parent) {
        nestedStreams = new ArrayList<StreamCache>();
        nestedStreams.add(bstream);
        attachIncludes(factory, parent, bstream);
    }
    
    public void attachIncludes(ASTNodeFactory factory, IASTNode parent, StreamCache cache) {
        // Nodes are placed in front of the parent's existing children exactly as in the base
        // class; recursion uses each included file's StreamCache and enters only caches that have
        // an include list and were not visited yet.
        ASTNode first = (ASTNode) parent.getFirstChild1();
        ASTNode prev = first;
        if (cache.includeTokens!=null) {
	        for (IncludeToken token : cache.includeTokens) {
	            ASTNode node = (ASTNode) factory.create(token);
	            node.setParent(parent);
	            node.setPPInactive(token.isPPInactive());
	            if (prev == null || (prev == first && prev.getType() != ProgressParserTokenTypes.INCLUDE_REFERENCE)) {
	                parent.setFirstChild(node);
	                node.setPrevSibling(null);
	            } else {
	                prev.setNextSibling(node);
	                node.setPrevSibling(prev);
	            }
	            prev = node;
	            
	            StreamCache childStream = getStream(token.getFileName());
	            if (childStream != null && childStream.includeTokens != null && !nestedStreams.contains(childStream)) {
	                nestedStreams.add(childStream);
	                attachIncludes(factory, node, childStream);
	            }
	        }
        }
        if (first != null && prev != first) {
            prev.setNextSibling(first);
            first.setPrevSibling(prev);
        }        
    }
    
    
    
    /**
     * Maps a file path to the StreamCache in info's buffer reference; it gives null when the
     * document or buffer reference is missing, or when getting the document throws CoreException,
     * whose trace is printed.
     */
    private StreamCache getStream(String filePath) {
        Path path = new Path(filePath);
        try {
            IDocument doc = info.getDocument(path, info.getMonitor());
            if (doc == null)
                return null;
            ASTInfo.BufferReference bufferRef = info.getBufferReference(path);
            if (bufferRef == null)
                return null;
            return bufferRef.streamCache;
            
        } catch (CoreException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    public TokenStream getTokenStream() {
        // Preprocessed tokens come first, and the same ppStream object is returned on every call
        // rather than a new stream each time.
        if (ppStream != null)
            return ppStream;
        if (bstream == null)
            return null;
        // Otherwise each call builds a new IncludeStream over a fresh stream from the cached
        // filtered tokens, using the file's location.
        return new IncludeStream( bstream.getTokenStream(), info.getLocation(), info); 
    }

}
