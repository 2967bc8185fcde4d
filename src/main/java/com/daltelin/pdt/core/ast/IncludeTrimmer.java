/*
 * Shrinks an included file's token list by working on whole lines of tokens. A first pass cuts the
 * tokens into Line objects after type 39 and 40 tokens and around closing sequences that start
 * with type 325, discarding most statements ended by 40 on the way. A second pass matches each
 * line ending in 39 with the line starting with 325 that closes it. It then keeps the opener, its
 * inner lines starting with 507 and the closer, or drops the whole block. Kept lines are copied in
 * order into result.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class IncludeTrimmer 
{
	/**
	 * Used as the lookahead token when the list ends before that position, so the type tests need
	 * no null check.
	 */
	public static final Token NIL = new Token();
	public static final Token[] EMPTY = new Token[0];
	private final List<Token> tokens;
	private final int len;
	private final List<Token> result;
	
	public IncludeTrimmer( List<Token> tokens )
	{
		this.tokens = tokens;
		this.len = tokens.size();
		result = new ArrayList<Token>();
	}
	
	/**
	 * Any exception from process is printed and result is returned as it stands. Lines are copied
	 * into result only at the very end, so a failure before that copy yields an empty list.
	 */
	public List<Token> trim()
	{
		try
		{
			process();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Cursor for both passes: an index into tokens in the first pass and into lines in the second,
	 * reset to 0 between them.
	 */
	int pos = 0;
	private void printDebug()
	{
		int initial = tokens.size();
		int skipped = result.size();
		
		System.out.println( "Initial:" + initial + " Skipped:" + skipped + "   ratio:" + skipped * 1.0 / initial );
	}
	
	@SuppressWarnings("unchecked")
	private List<Token> process()
	{
		// ls is the token index just after the last break made by a 39, a 40 or a closing 325
		// sequence. While it is still 0, a statement ending in 40 is always kept.
		int nest = 0, ls = 0;
		Stack<Integer> nestPos = new Stack<Integer>();
		List<Line> lines = new ArrayList<Line>();
		Line line = new Line();
		
		parseIncludes:
		while( pos < len )
		{
			Token tok = tokens.get( pos );
			int type = tok.getType();
			if( includeTypes.member( type ) && line.isEmpty() )
			{
				//directives on an empty line get a line of their own
				Line iline = new Line();
				iline.append( tok );
				lines.add( iline );
				pos++;
				continue;
			}
			switch( type )
			{
				case Token.EOF_TYPE:
					line.append( tok );
					break parseIncludes;
				case 39:
					Token next = NIL;
					if( pos + 1 < len )
					{
						next = tokens.get( pos + 1 );
					}
					// When a 39 is followed by a dotTypes token and the line ends in type 44, both
					// the 44 and the 39 are removed and the line stays open, so no block opener is
					// made.
					if( dotTypes.member( next.getType() ) && line.getEndType() == 44 )
					{
						line.removeLast(); // drop the preceding token
						pos++;
						continue parseIncludes;
					}
					line.append( tok );
					int npos = lines.size();
					nestPos.push( npos );
					lines.add( line );
					line = new Line();
					nest++;
					pos++;
					ls = pos;
					continue parseIncludes;
				case 40:
					line.append( tok );
					// After the first break, a statement ending in 40 survives only if it starts
					// with a procedureTypes token or holds an includeTypes token. Otherwise its
					// tokens are discarded and the same Line object is reused.
					if( ls != 0 )
					{
						int startType = line.getStartType();
						if( procedureTypes.member( startType ) )
						{
							lines.add( line );
							line = new Line();
						}
						else if( line.hasMember( includeTypes ) )
						{
							lines.add( line );
							line = new Line();
						}
						else
						{
							line.clear();
						}
					}
					else
					{
						lines.add( line );
						line = new Line();
					}
					pos++;
					ls = pos;
					continue parseIncludes;
				case 325:
					// A closing sequence is 325, then an afterEndTypes token, then a 39 or 40, or
					// else 325 followed directly by a 39 or 40. It replaces whatever the current
					// line held and becomes a line of its own. For example, 325, 571, 40 gives a
					// three-token line and pos advances by 3. A 325 not followed this way is an
					// ordinary token.
					Token t1 = NIL, t2 = NIL;
					if( pos + 1 < len )
					{
						t1 = tokens.get( pos + 1 );
					}
					if( pos + 2 < len )
					{
						t2 = tokens.get( pos + 2 );
					}
					if( afterEndTypes.member( t1.getType() ) )
					{
						if( endTailTypes.member( t2.getType() ) )
						{
							line.clear();
							line.append( tok );
							line.append( t1 );
							line.append( t2 );
							lines.add( line );
							line = new Line();
							nest--;
							pos += 3;
							ls = pos;
							continue parseIncludes;
						}
						else
						{
							line.append( tok );
							pos++;
							continue parseIncludes;
						}
					}
					else if ( endTailTypes.member( t1.getType() ) )
					{
						line.clear();
						line.append( tok );
						line.append( t1 );
						lines.add( line );
						line = new Line();
						nest--;
						pos += 2;
						ls = pos;
						continue parseIncludes;
					}
					else
					{
						line.append( tok );
						pos++;
						continue parseIncludes;
					}
				case 22:
					if( line.isEmpty() )
					{
						Line iline = new Line();
						iline.append( tok );
						lines.add( iline );
					}
					else
					{
						line.append( tok );
					}
					pos++;
					continue parseIncludes;
				default:
					line.append( tok );
					pos++;
				break;
			}
		}
		// Keeps the last, unterminated line, which holds the EOF token if one was seen.
		lines.add( line );
		pos = 0;
		
		List<Line> lines2 = new ArrayList<Line>();
		//keep the first line unless it opens a block
		if (!lines.isEmpty())
		{
			Line l = lines.get( 0 );
			if (l.getEndType() != 39)
			{
				lines2.add( l );
				pos++;
			}
		}
		// Lines not ending in 39 are kept as they are. For a block opener, the count goes up for
		// each further opener and down for each line starting with 325 until it reaches 0, which
		// leaves j one past the closing line.
		for (; pos < lines.size(); ) {
			Line l = lines.get( pos );
			if (l.getEndType() != 39)
			{
				lines2.add( l );
				pos++;
				continue;
			}
			int n = 1;
			int j = pos + 1;
			for (; n > 0 && j < lines.size(); j++) {
				Line lj = lines.get( j );
				if (lj.getEndType() == 39)
				{
					n++;//block to close
				}
				else if (lj.getStartType() == 325)
				{
					n--;//1 block ends
				}
			}
			// Example: L0 ends in 40, L1 starts with 507 and ends in 39, L2 ends in 40, L3 starts
			// with 325 and L4 holds EOF. Matching L1 leaves j = 4. Since 507 is in blockOpenTypes,
			// L1 is kept, L2 dropped and L3 kept, and the scan resumes at L4. A closer found only
			// in the last line gives j equal to the size and is handled as unclosed.
			if (j < lines.size())
			{
				// An opener whose first token is outside blockOpenTypes is dropped together with
				// everything up to and including its closer.
				if (blockOpenTypes.member( l.getStartType() ))
				{
					lines2.add( l );
					pos++;
					// Between the opener and the closer, only lines starting with 507 survive, at
					// any nesting depth.
					for (; pos < j - 1; )
					{
						//keep nested lines that start with 507
						Line nline = lines.get( pos );
						if (nline.getStartType() == 507)
						{
							lines2.add( nline );
						}
						pos++;
					}
					if (pos <= j)
					{
						lines2.add( lines.get( j - 1 ) );
					}
					pos = j;
					continue;
				}
				else
				{
					pos = j;
					continue;
				}
			}
			else
			{
				//block is not closed
				lines2.add( l );
				// An unclosed opener is kept, and the lines after it are scanned one by one as if
				// they were outside a block.
				pos++;
			}
		}
		for( Line l : lines2 )
		{
			l.insertInto( result );
		}
		return result;
	}
	
	private static final BitSet statementTypes = makeStatementTypes();
	private static final BitSet nameTypes = makeNameTypes(); 
	private static final BitSet lineTypes = makeLineTypes(); 
	/**
	 * Only a block opener that starts with one of these types keeps its frame in the second pass.
	 */
	private static final BitSet blockOpenTypes = makeBlockOpenTypes();
	private static final BitSet stringTypes = makeStringTypes();
	private static final BitSet operandTypes = makeOperandTypes();
	private static final BitSet valueTypes = makeValueTypes();
	private static final BitSet keywordTypes = makeKeywordTypes();
	/**
	 * These two sets define the closing sequences recognized in the first pass.
	 */
	private static final BitSet afterEndTypes = makeAfterEndTypes();
	private static final BitSet endTailTypes = makeEndTailTypes();
	private static final BitSet procedureTypes = makeProcedureTypes();
	/**
	 * Tokens that, following a 39 on a line ending in 44, cancel both.
	 */
	private static final BitSet dotTypes = makeDotTypes();
	private static final BitSet declarationTypes = makeDeclarationTypes();
	/**
	 * An includeTypes token at the start of a line gets a line of its own, and any such token
	 * keeps a statement ending in 40.
	 */
	private static final BitSet includeTypes = makeIncludeTypes();
	
	private static BitSet makeStatementTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 507 );
		bits.add( 571 );
		bits.add( 464 );
		bits.add( 356 );
		bits.add( 573 );
		bits.add( 449 );
		bits.add( 523 );
		bits.add( 572 );
		bits.add( 574 );
		bits.add( 489 );
		bits.add( 228 );
		bits.add( 981 );
		bits.add( 539 );
		bits.add( 568 );
		bits.add( 347 );
		bits.add( 322 );
		bits.add( 528 );
		bits.add( 348 );
		bits.add( 349 );
		
		return bits;
	}
	private static BitSet makeNameTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 228 );
		bits.add( 981 );
		bits.add( 539 );
		bits.add( 568 );
		return bits;
	}
	private static BitSet makeLineTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 571 );
		bits.add( 464 );
		bits.add( 356 );
		bits.add( 573 );
		bits.add( 449 );
		bits.add( 523 );
		bits.add( 572 );
		bits.add( 574 );
		bits.add( 489 );
		bits.add( 228 );
		bits.add( 981 );
		bits.add( 539 );
		bits.add( 568 );
		bits.add( 347 );
		bits.add( 322 );
		bits.add( 528 );
		bits.add( 348 );
		bits.add( 349 );
	
		return bits;
	}
	private static BitSet makeBlockOpenTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 507 );
		bits.add( 571 );
		bits.add( 464 );
		bits.add( 356 );
		bits.add( 573 );
		bits.add( 449 );
		bits.add( 523 );
		bits.add( 572 );
		bits.add( 574 );
		bits.add( 489 );
		
		return bits;
	}
	private static BitSet makeStringTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 295 );
		bits.add( 294 );
		bits.add( 296 );
		return bits;
	}
	private static BitSet makeOperandTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 295 );
		bits.add( 294 );
		bits.add( 296 );
		bits.add( 331 );
		bits.add( 361 );
		bits.add( 499 );
		return bits;
	}
	private static BitSet makeValueTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 295 );
		bits.add( 294 );
		bits.add( 296 );
		bits.add( 331 );
		bits.add( 361 );
		bits.add( 499 );
		bits.add( 213 );
		bits.add( 293 );
		bits.add( 508 );
		return bits;
	}
	private static BitSet makeKeywordTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 245 );
		bits.add( 233 );
		bits.add( 517 );
		return bits;
	}
	private static BitSet makeAfterEndTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 571 );
		bits.add( 464 );
		bits.add( 356 );
		bits.add( 573 );
		bits.add( 449 );
		bits.add( 523 );
		bits.add( 572 );
		bits.add( 574 );
		bits.add( 489 );
		bits.add( 347 );
		bits.add( 322 );
		bits.add( 528 );
		bits.add( 348 );
		bits.add( 349 );
	
		return bits;
	}
	private static BitSet makeEndTailTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 39 );
		bits.add( 40 );
		return bits;
	}
	private static BitSet makeProcedureTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 507 );
		return bits;
	}
	private static BitSet makeDotTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 228 );
		bits.add( 981 );
		bits.add( 539 );
		return bits;
	}
	private static BitSet makeDeclarationTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 209 );
		bits.add( 226 );
		bits.add( 463 );
		bits.add( 1048 );
		bits.add( 1123 );
		bits.add( 1124 );
		bits.add( 587 );
		bits.add( 522 );
		bits.add( 532 );
		bits.add( 466 );
		bits.add( 473 );
		bits.add( 366 );
		bits.add( 477 );
		bits.add( 239 );
		bits.add( 474 );
		bits.add( 240 );
		bits.add( 661 );
		bits.add( 221 );
		bits.add( 250 );
		
		return bits;
	}
	private static BitSet makeIncludeTypes() {
		final BitSet bits = new BitSet ();
		bits.add( 22 );
		bits.add( 30 );
		bits.add( 29 );
		bits.add( 24 );
		bits.add( 26 );
		bits.add( 25 );
		bits.add( 27 );
		bits.add( 32 );
		bits.add( 20 );
		
		return bits;
	}

	/**
	 * An ordered run of tokens. An empty line reports 0 as its start and end type, so it neither
	 * opens nor closes a block in the second pass.
	 */
	class Line 
	{
		private List<Token> data = new ArrayList<Token>();
		
		public int getStartType()
		{
			if( !data.isEmpty() )
			{
				return data.get( 0 ).getType();
			}
			return 0;
		}
		
		public int getEndType()
		{
			if( !data.isEmpty() )
			{
				return data.get( data.size() - 1 ).getType();
			}
			return 0;
		}
		
		public void append( Token t )
		{
			data.add( t );
		}
	
		public void removeLast()
		{
			if( !data.isEmpty() )
			{
				data.remove( data.size() - 1 );
			}
		}
		
		/**
		 * Appends this line's tokens to toks in order; result is filled only through this call.
		 */
		public void insertInto( List<Token> toks )
		{
			toks.addAll( data );
		}
		
		public boolean isEmpty()
		{
			return data.isEmpty();
		}
		
		public void clear()
		{
			data.clear();
		}
		
		public String toString()
		{
			return data.toString().replace( "\r", "\\r" ).replace( "\n", "\\n" );
		}
		
		public boolean contains( int type )
		{
			for( Token tok : data )
			{
				if( type == tok.getType() )
					return true;
			}
			return false;
		}
		
		public boolean hasMember( BitSet set )
		{
			for( Token tok : data )
			{
				if( set.member( tok.getType() ) )
					return true;
			}
			return false;
		}
		
		/**
		 * Returns the live list, so changes made through it change the line.
		 */
		public List<Token> getTokens()
		{
			return data;
		}
	}
}
