/*
 * Feeds a parser one token stream in which, when expansion is on, each include directive of type
 * 22 is replaced by the tokens of the included file. A stack of streams follows the include
 * nesting. An expanded include pushes its file's stream and makes it the selection, and that
 * stream's EOF pops back to the including stream, so only the outermost EOF reaches the caller.
 * Each included buffer's token list is lexed once and cached on its ASTInfo buffer reference, and
 * can be trimmed by IncludeTrimmer first.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.preference.CorePreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

public class IncludeStream implements TokenStream
{
	/**
	 * When true, a file is expanded only the first time this stream meets it. When false, it is
	 * expanded again anywhere it is not already on the current include chain. Counts in filePaths
	 * are never lowered.
	 */
	private boolean OPT_INCLUDES = Boolean.parseBoolean( CorePreferences.getPreference( "astOpt" ) );
	private boolean OPT_SKIP = Boolean.parseBoolean( CorePreferences.getPreference( "astSkp" ) );

	private String		loc;
	private ASTInfo		info;
	private final boolean		expandIncludes;

	private TokenStream selection;
	private Stack<TokenStream> streams = new Stack<TokenStream>();
	private Stack<String> files = new Stack<String>();
	private Map<String, Integer> filePaths = new HashMap<String, Integer>();//counts how often each file was included

	public IncludeStream( TokenStream input, String loc, ASTInfo info )
	{
		this.loc = loc;
		if (loc == null)
			loc = "";
		this.info = info;
		// Only expand() == 1 turns expansion on; with any other value, include tokens pass through
		// unchanged.
		this.expandIncludes = info.expand() == 1;
		this.selection = input;

		// The input sits at the bottom of both stacks and is never popped, because popping needs
		// more than one stream.
		streams.push( selection );
		files.push( loc );
		filePaths.put( loc, 1 );
	}

	public Token nextToken() throws TokenStreamException
	{
		Token tok = selection.nextToken();
		int type = tok.getType();
		if( type == 22 )
		{
			if( expandIncludes )
			{
				ProgressHiddenStreamToken hiddenTok = (ProgressHiddenStreamToken) tok;
				String path = hiddenTok.getFileName();
				boolean expand = true;
				Integer count = filePaths.get( path );
				if (count == null)
					count = 0;
				// Example: A includes B twice. With the flag set, B's count is 1 at the second
				// directive, so it is skipped. Without the flag, B has left files at its first
				// EOF, so it is expanded again. A including A is refused either way.
				if (OPT_INCLUDES)
					expand = count.intValue() == 0;
				else
					expand = !files.contains( path );
				if( expand )
				{
					TokenStream stream = getTokenStream( path, tok );
					if (stream != null)
					{
						files.push( path );
						filePaths.put( path, count = count + 1 );
						streams.push( stream );
						selection = stream;
					}
				}
			}
			else
			{
				return tok;
			}
			// With expansion on, the directive itself is never returned. The next token comes from
			// the newly pushed stream or, if nothing was pushed, from the same stream.
			return nextToken();
		}
		if( type == Token.EOF_TYPE )
		{
			// end of an included stream: continue with the including one
			if( streams.size() > 1 )
			{
				streams.pop();
				selection = streams.peek();
				files.pop();
				return nextToken();
			}
		}
		return tok;
	}

	/**
	 * Reuses the buffer's cached stream while it is synchronized with the document. Otherwise it
	 * lexes the document again and stores the result with a fresh modification stamp. A missing
	 * document or a CoreException gives null, and the include is then dropped.
	 */
	private TokenStream getTokenStream( String filePath, Token token )
	{
		Path path = new Path( filePath );
		try
		{
			IDocument doc = info.getDocument( path, info.getMonitor() );
			if (doc == null)
				return null;
			ASTInfo.BufferReference bufferRef = info.getBufferReference( path );
			if( bufferRef.streamCache != null && bufferRef.isSynchronized() )
			{
				return bufferRef.streamCache.getTokenStream();
			}
			bufferRef.streamCache = this.createStream( doc, token );
			bufferRef.updateModificationStamp();
			return ( bufferRef.streamCache == null ) ? null : bufferRef.streamCache.getTokenStream();
		}
		catch( CoreException e )
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Lexes the whole document through an IncludeSelector with lexer-side expansion off. It reads
	 * until a null token or the EOF token, which is kept. Every hidden-stream token is linked to
	 * the include token that caused this expansion, and type 22 tokens are collected for the
	 * cache. A lexing error ends the loop, and the tokens read so far are kept.
	 */
	private StreamCache createStream( IDocument doc, Token token )
	{
		List<Token> tempBuffer = new ArrayList<Token>( 128 );
		InputSource source = InputSource.create( doc );
		List<IncludeToken> includeTokens = new ArrayList<IncludeToken>();
		try
		{
			ProgressLexer lexer = new ProgressLexer( source.getReader() );
			lexer.setASTInfo( info );
			lexer.setTabSize( 1 );
			lexer.setTokenObjectClass( "com.daltelin.pdt.core.ast.ProgressHiddenStreamToken" );
			lexer.setFileManager( ASTManager.getFileManager() );
			lexer.fExpandIncludes = false;
			IncludeSelector selector = new IncludeSelector( lexer );
			lexer.abselector = selector;
			lexer.includeLexer = true;
			Token tok;
			while( ( tok = selector.nextToken() ) != null )
			{
				//collect the include tokens and hand them to the streamCache
				if (tok.getType() == 22)
				{
					includeTokens.add( (IncludeToken)tok );
				}
				//inject the token which expanded this include
				if (tok instanceof ProgressHiddenStreamToken)
				{
					((ProgressHiddenStreamToken)tok).setIncludeToken( (IASTToken)token );
				}
				tempBuffer.add( tok );
				if( tok.getType() == Token.EOF_TYPE )
				{
					break;
				}
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		catch( TokenStreamException e )
		{
			e.printStackTrace();
		}
		try
		{
			if (OPT_SKIP)
			{
				StreamCache streamCache = new StreamCache( new IncludeTrimmer( tempBuffer ).trim() );
				//trimming may drop include tokens, so keep the full list
				streamCache.includeTokens = includeTokens;
				return streamCache;
			}
			else
			{
				StreamCache streamCache = new StreamCache( tempBuffer );
				streamCache.includeTokens = includeTokens;
				return streamCache;
			}
		}
		catch (Exception e)// on error take full file
		{
			e.printStackTrace();
			// If trimming or building the cache throws, the untrimmed buffer is cached without the
			// include token list.
			return new StreamCache( tempBuffer );
		}
	}
	
}
