package com.daltelin.pdt.core.ast;

import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.preference.CorePreferences;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

/**
 * <code>OEParser</code> creates an AST for given input and delegates further
 * processing and validation to the generated parser. There are 2 flavors of
 * parser (Complex and Light), base on the need either a full-fledged parser or
 * a skeletal AST is created.
 *
 */
public class OEParser {
	
	/** Logging preference */
	private static final boolean PERF = OECommonLogPref.LOG_PREF;

	/** Flag to enable/disable caching of token stream (for include support) */
	private boolean CACHE_STREAMS;

	/**
	 * Level 1 selects the skeletal parser. Level 8 selects the full parser and also runs
	 * lexer.preprocess(). Any other level still gets the full parser, but without preprocessing.
	 */
	private int dlevel;

	private Reader reader;
	private ASTInfo info;

	OELexer lexer;

	/**
	 * Flexible OEParser that can be controlled via an external lexer
	 * 
	 * @param lexer
	 * @param dlevel
	 */
	public OEParser(OELexer lexer, int dlevel) {
		// This constructor never calls createLexer, so CACHE_STREAMS has no effect here. reader
		// stays null, so createAST needs a lexer that is already loaded.
		this.lexer = lexer;
		this.info = lexer.getInfo();
		this.dlevel = dlevel;
		this.CACHE_STREAMS = Boolean.parseBoolean(CorePreferences
				.getPreference("astInc"));
	}

	/**
	 * Create a parser from the specified input.
	 * 
	 * @param reader
	 * @param info
	 */
	public OEParser(Reader reader, ASTInfo info) {
		this(reader, info, 8);
	}

	/**
	 * Create a parser from the specified input.
	 */
	public OEParser(Reader reader, ASTInfo info, int dlevel) {
		// CACHE_STREAMS must be read before createLexer runs below, because it picks the lexer
		// class.
		this.CACHE_STREAMS = Boolean.parseBoolean(CorePreferences
				.getPreference("astInc"));
		this.reader = reader;
		this.info = info;
		this.dlevel = dlevel;

		// skeletal parsing: lexer is kept on the info for reuse
		if (dlevel == 1) {
			lexer = createLexer(info);
			info.lexer = lexer;
		} else {
			// A lexer cached on the info is reused only if it was built for the same modification
			// stamp. Otherwise its tokens would describe older input.
			if (info.lexer != null
					&& info.getModificationStamp() == info.lexer.modificationStamp) {
				lexer = info.lexer;
			} else {
				lexer = createLexer(info);
			}

			// Only skeletal parsing leaves a lexer on the info. A full parse takes the cached
			// lexer and clears it, so it is never reused twice.
			info.lexer = null;
		}
	}

	/**
	 * Create 1 of 2 {@link OELexer} types, depending on the stream caching
	 * preference
	 */
	private OELexer createLexer(ASTInfo info) {
		if (CACHE_STREAMS) {
			return new OELexer2(info);
		} else {
			return new OELexer(info);
		}
	}

	/**
	 * Creates {@link CompilationUnit} AST for given input
	 * 
	 * @return Fully initialized {@link CompilationUnit} object
	 * @throws CoreException
	 * @throws TokenStreamException
	 * @throws RecognitionException
	 */
	public CompilationUnit createAST() throws CoreException,
			TokenStreamException, RecognitionException {
		// There must be either a reader or a lexer that was preloaded, for example one passed in
		// through the lexer constructor.
		if (reader == null && !lexer.loaded) // no reader and nothing loaded by lexer
			throw new CoreException(getErrorStatus("Input has no contents",
					null));

		long startTime = 0;
		IDocument doc = null;

		if (PERF) {
			startTime = System.nanoTime();
			if (info.getInput() instanceof IDocument)
				doc = (IDocument) info.getInput();
		}

		// A lexer that was reused or supplied already holds its tokens, so it is loaded only once.
		if(!lexer.loaded)
		{
		 lexer.load(reader);
			if (PERF) { 
				long endTime = System.nanoTime();
				Stats.log(Stats.Activity.LEXING, endTime - startTime, endTime, doc);
			}
		}

		if (dlevel == 8)
			lexer.preprocess();

		CompilationUnit root = null;

		if (PERF) {
			startTime = System.nanoTime();
		}

		// Node class, monitor and info must all be set before getAST(), because postProcess reads
		// info.
		Wrapper parser = getWrapper(lexer,dlevel);
		parser.setASTNodeClass("com.daltelin.pdt.core.ast.SimpleToken");
		parser.setProgressMonitor(info.getMonitor());
		parser.setASTInfo(info);

		root = parser.getAST();

		if (PERF) {
			long endTime = System.nanoTime();
			Stats.Activity act = Stats.Activity.AST_FULL;

			if (dlevel == 1) {
				act = Stats.Activity.AST_SKEL;
			}

			Stats.log(act, (endTime - startTime), endTime, doc);
		}

		// Null here means the wrapper returned no root without throwing.
		if (root == null) {
			throw new CoreException(getErrorStatus("Could not create AST", null));
		}

		// dlevel and the preprocessor block are set on every root, including the empty-file
		// shortcut root.
		root.setDLevel(dlevel);
		root.setPPBlock(lexer.getPPBlock());
		return root;
	}

	/**
	 * Get an instance of requested parser
	 * 
	 * @param lexer
	 * @param dlevel
	 */
	private Wrapper getWrapper(OELexer lexer, int dlevel) {
		
		if (dlevel == 1) {
			return new SkeletalWrapper(lexer);
		} else {
			return new FullWrapper(lexer);
		}
	}

	/**
	 * Wrapper generified set of methods
	 *
	 */
	private static abstract class Wrapper {
		/**
		 * lexer is set by subclasses and is read by postProcess to attach includes.
		 */
		OELexer lexer;
		ASTNodeFactory nodeFactory;
		ASTInfo info;
		private Set<ProgressLexer> nestedLexers;

		abstract void setProgressMonitor(IProgressMonitor monitor);
		abstract void setASTNodeClass(String fASTNodeClass);
		abstract boolean isEmptyFile() throws TokenStreamException;
		abstract CompilationUnit getAST()
				throws RecognitionException, TokenStreamException, CoreException;

		ASTNodeFactory getASTFactory() {
			return nodeFactory;
		}

		void setASTInfo(ASTInfo info) {
			this.info = info;
		}

		/**
		 * The length is taken only from IDocument or String input. Other input types leave the
		 * root length unchanged.
		 */
		void postProcess(CompilationUnit root) {
			root.setASTContext(info.getASTContext());
			root.setSourceRange();
			
			Object input = info.getInput();
			if (input instanceof IDocument)
				root.setLength(((IDocument)input).getLength());
			else if (input instanceof String)
				root.setLength(((String)input).length());
			
			lexer.attachIncludes(nodeFactory, root);			
		}

	}

	/**
	 * Complex OEParser wrapper for {@link ProgressParser}
	 */
	private static class FullWrapper extends Wrapper {
		ProgressParser parser;

		/**
		 * The node factory must use the parser's own token-type-to-class map before it is
		 * installed on the parser.
		 */
		FullWrapper(OELexer lexer) {
			this.lexer = lexer;
			this.parser = new ProgressParser(lexer.getTokenStream());
			this.nodeFactory = new ASTNodeFactory(
					parser.getTokenTypeToASTClassMap());
			parser.setASTFactory(nodeFactory);
		}

		/**
		 * @param classname
		 */
		void setASTNodeClass(String classname) {
			parser.setASTNodeClass(classname);
		}

		void setProgressMonitor(IProgressMonitor monitor) {
			parser.setProgressMonitor(monitor);
		}

		boolean isEmptyFile() throws TokenStreamException {
			if (parser.LT(1).getType() == Token.EOF_TYPE)
				return true;

			return false;
		}

		CompilationUnit getAST()
				throws RecognitionException, TokenStreamException, CoreException {
			CompilationUnit root = null;

			// Empty input skips the grammar. It yields a bare root of type 105 with no errors, and
			// postProcess is not run, so context and length stay unset. Includes are still
			// attached.
			if (isEmptyFile()) // shortcut handling empty file
			{
				root = new CompilationUnit();
				root.initialize(105,
						"COMPILATION_UNIT");
				root.setAllErrors(new ArrayList<>());

				lexer.attachIncludes(nodeFactory, root);
			} else {
				parser.openedge__unit();
				root = (CompilationUnit) parser.getAST();

				if (root == null)
					throw new CoreException(getErrorStatus("Could not create AST", null));

				postProcess(root);
			}

			return root;
		}

	}

	/**
	 * Skeletal OEParser Wrapper for {@link ProgressLiteParser}
	 */
	private static class SkeletalWrapper extends Wrapper {
		ProgressLiteParser parser;

		/**
		 * The token-stream constructor leaves lexer null. That path is unusable with getAST or
		 * postProcess until a lexer is set.
		 */
		public SkeletalWrapper(OELexer lexer) {
			this(lexer.getTokenStream());
			this.lexer = lexer;
		}

		public SkeletalWrapper(TokenStream toks) {
			this.parser = new ProgressLiteParser(toks);
			this.nodeFactory = new ASTNodeFactory(
					parser.getTokenTypeToASTClassMap());
			parser.setASTFactory(nodeFactory);
		}

		/**
		 * @param classname
		 */
		void setASTNodeClass(String classname) {
			parser.setASTNodeClass(classname);
		}

		void setProgressMonitor(IProgressMonitor monitor) {
			parser.setProgressMonitor(monitor);
		}

		boolean isEmptyFile() throws TokenStreamException {
			if (parser.LT(1).getType() == Token.EOF_TYPE)
				return true;

			return false;
		}

		CompilationUnit getAST()
				throws RecognitionException, TokenStreamException, CoreException {
			CompilationUnit root = null;

			if (isEmptyFile()) // shortcut handling empty file
			{
				root = new CompilationUnit();
				root.initialize(
						105,
						"COMPILATION_UNIT");
				root.setAllErrors(new ArrayList<>());

				lexer.attachIncludes(nodeFactory, root);
			} else {
				parser.openedge__unit();
				root = (CompilationUnit) parser.getAST();

				if (root == null)
					throw new CoreException(getErrorStatus("Could not create AST", null));

				postProcess(root);
			}

			return root;
		}
	}

	/**
	 * The plugin's bundle symbolic name is used as the status plugin id, and IStatus.ERROR is used
	 * as both severity and code.
	 */
	private static IStatus getErrorStatus(String message, Throwable cause)
	{
		return new Status(IStatus.ERROR, OECommonServicesPlugin.getDefault().getBundle().getSymbolicName(),
				IStatus.ERROR, message, cause);
	}
}
