package com.daltelin.pdt.core.ast.analyze;

import antlr.ANTLRGrammarParseBehavior;
import antlr.ANTLRLexer;
import antlr.ANTLRParser;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.Tool;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.Keywords;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the {@link GrammarData} that {@link KeywordSearcher} walks from the ANTLR 2
 * parser grammar itself: each parser rule becomes a {@link Rule}, each subrule a
 * {@link Block}, each token reference a {@link Literal} carrying its token type and
 * name (ignored unless a user types it), each rule reference a {@link Reference} by the
 * name {@link SpecialRules} knows the rule by. Actions, predicates and syntactic
 * predicate blocks are left out; a wildcard, and a token or a set negated with ~, is an
 * ignored literal matching any word.
 * <p>
 * Run by the build: <code>GrammarBuilder grammar.g vocabulary.txt openedge_ast.data</code>,
 * where the vocabulary is the <code>ProgressParserTokenTypes.txt</code> ANTLR exported
 * for the grammar.
 */
public class GrammarBuilder implements ANTLRGrammarParseBehavior {

	/** The grammar's rules by the names SpecialRules and SearchState read ("rule>ref": a reference in that rule only) */
	private static final Map<String, String> KNOWN_RULES = Map.of("expression", SpecialRules.RULE_EXPRESSION,
			"id_token", SpecialRules.RULE_NAME, "name_word", SpecialRules.RULE_NAME,
			"type_name>id_token", SpecialRules.RULE_CLASS_NAME, "program_name", SpecialRules.RULE_PROG_NAME,
			"table_name", SpecialRules.RULE_FILN, "find_statement>record_name", SpecialRules.RULE_FILN,
			"block_statement>record_name", SpecialRules.RULE_FILN, "file_name", SpecialRules.RULE_FILP);
	/** The rules that give a new name */
	private static final List<String> NEW_NAME_RULES = List.of("declared_name", "procedure_name");

	private static final Pattern TOKDEF = Pattern.compile("^([A-Za-z_][A-Za-z0-9_]*)?(?:\\(.*\\))?(?:=?(\"[^\"]*\"))?=(\\d+)");

	private final Map<String, Integer> tokenTypes = new HashMap<String, Integer>();
	private final Map<String, Integer> literalTypes = new HashMap<String, Integer>();
	private final Map<String, Rule> rules = new LinkedHashMap<String, Rule>();
	private final Map<String, Integer> ruleIDs = new HashMap<String, Integer>();
	/** Each reference and the grammar rule it names */
	private final Map<Reference, String> references = new LinkedHashMap<Reference, String>();

	/** Alternatives of the open blocks (the rule's block at the bottom) */
	private final Stack<List<List<BaseNode>>> blocks = new Stack<List<List<BaseNode>>>();
	private final Stack<Boolean> negated = new Stack<Boolean>();
	private int subruleOpt;
	private boolean synPred;
	private boolean inParser;
	private String ruleName;

	/**
	 * @param vocabulary reader of an ANTLR 2 token vocabulary file
	 */
	public GrammarBuilder(Reader vocabulary) throws IOException {
		tokenTypes.put("EOF", Integer.valueOf(Token.EOF_TYPE));
		BufferedReader reader = new BufferedReader(vocabulary);
		String line;
		while ((line = reader.readLine()) != null) {
			Matcher m = TOKDEF.matcher(line.trim());
			if (m.find()) {
				Integer type = Integer.valueOf(m.group(3));
				if (m.group(1) != null)
					tokenTypes.put(m.group(1), type);
				if (m.group(2) != null)
					literalTypes.put(m.group(2), type);
			}
		}
	}

	/**
	 * Reads the parser grammar and builds its grammar data.
	 */
	public GrammarData build(Reader grammar, String fileName) throws Exception {
		Tool tool = new Tool();
		ANTLRLexer lexer = new ANTLRLexer(grammar);
		lexer.setFilename(fileName);
		ANTLRParser parser = new ANTLRParser(new TokenBuffer(lexer), this, tool);
		parser.setFilename(fileName);
		parser.grammar();
		if (tool.hasError())
			throw new IllegalArgumentException("errors in grammar " + fileName);

		for (Map.Entry<Reference, String> ref : references.entrySet()) {
			ref.getKey().rule = rules.get(ref.getValue());
			if (ref.getKey().rule == null)
				throw new IllegalArgumentException("undefined rule " + ref.getValue());
		}
		GrammarData data = new GrammarData(rules.values().toArray(new Rule[rules.size()]),
				rules.get(GrammarData.RULE_OE), new HashMap<String, Integer>(ruleIDs));
		data.setStartRules(rules.get(GrammarData.RULE_IF), rules.get(GrammarData.RULE_CASE));
		data.setStatementStartKeywords(statementStarts(rules.get(GrammarData.RULE_STMT)));
		data.setMissingTokens(new HashMap<String, Integer>(literalTypes));
		return data;
	}

	/** The keywords that begin the alternatives of the statement rule */
	private static String[] statementStarts(Rule stmt) {
		List<String> keys = new ArrayList<String>();
		if (stmt != null) {
			BaseNode[] alts = stmt.mainBlock.alt ? stmt.mainBlock.children : new BaseNode[] { stmt.mainBlock };
			for (BaseNode alt : alts) {
				BaseNode first = alt instanceof Block && alt.children.length > 0 ? alt.children[0] : alt;
				if (first instanceof Literal && !first.ignored && !keys.contains(first.dbgval))
					keys.add(first.dbgval.replaceAll("__", "-"));
			}
		}
		return keys.toArray(new String[keys.size()]);
	}

	private void add(BaseNode node) {
		if (!blocks.isEmpty())
			blocks.peek().get(blocks.peek().size() - 1).add(node);
	}

	/** A block of alternatives: one alternative of one element is that element */
	private static BaseNode makeBlock(List<List<BaseNode>> alts, int opt) {
		if (alts.size() == 1)
			return new Block(opt, false, false, alts.get(0).toArray(new BaseNode[0]));
		BaseNode[] children = new BaseNode[alts.size()];
		for (int i = 0; i < children.length; i++) {
			List<BaseNode> alt = alts.get(i);
			children[i] = alt.size() == 1 ? alt.get(0) : new Block(Opts.DEFAULT, false, false, alt.toArray(new BaseNode[0]));
		}
		return new Block(opt, true, false, children);
	}

	private void refTokenName(String name) {
		Integer type = tokenTypes.get(name);
		if (type == null)
			throw new IllegalArgumentException("token " + name + " is not in the vocabulary");
		Literal literal = new Literal(name, type.intValue());
		// a word a user types: a keyword, or a token that SpecialRules shows by its text
		literal.ignored = !Keywords.isKeyword(name.replaceAll("__", "-")) && SpecialRules.translateToText(name).equals(name);
		add(literal);
	}

	public void startParser(String file, Token name, String superClass, String doc) {
		inParser = true;
	}

	public void startLexer(String file, Token name, String superClass, String doc) {
		inParser = false;
	}

	public void startTreeWalker(String file, Token name, String superClass, String doc) {
		inParser = false;
	}

	public void defineRuleName(Token r, String access, boolean ruleAutoGen, String docComment) {
		if (!inParser)
			return;
		ruleName = r.getText();
		ruleIDs.put(ruleName, Integer.valueOf(GrammarData.OFF + ruleIDs.size()));
		blocks.push(new ArrayList<List<BaseNode>>());
	}

	public void endRule(String r) {
		if (!inParser)
			return;
		List<List<BaseNode>> alts = blocks.pop();
		BaseNode main = makeBlock(alts, Opts.DEFAULT);
		if (NEW_NAME_RULES.contains(ruleName))
			main.annotation = new GrammarAnnotation(GrammarAnnotation.AN_NEW_NAME);
		rules.put(ruleName, new Rule(ruleName, ruleIDs.get(ruleName).intValue(), (Block) main));
	}

	public void beginAlt(boolean doAST) {
		if (!blocks.isEmpty())
			blocks.peek().add(new ArrayList<BaseNode>());
	}

	public void beginSubRule(Token label, Token start, boolean not) {
		if (!inParser)
			return;
		blocks.push(new ArrayList<List<BaseNode>>());
		negated.push(Boolean.valueOf(not));
		subruleOpt = Opts.DEFAULT;
		synPred = false;
	}

	public void optionalSubRule() {
		subruleOpt = Opts.OPTIONAL;
	}

	public void zeroOrMoreSubRule() {
		subruleOpt = Opts.CLOSURE;
	}

	public void oneOrMoreSubRule() {
		subruleOpt = Opts.POSITIVE;
	}

	public void synPred() {
		synPred = true;
	}

	public void endSubRule() {
		if (!inParser)
			return;
		List<List<BaseNode>> alts = blocks.pop();
		boolean not = negated.pop().booleanValue();
		if (not)
			refWildcard(null, null, 0);
		else if (!synPred)
			add(makeBlock(alts, subruleOpt));
		synPred = false;
		subruleOpt = Opts.DEFAULT;
	}

	public void refRule(Token idAssign, Token r, Token label, Token arg, int autoGenType) {
		if (!inParser)
			return;
		String name = r.getText();
		String known = KNOWN_RULES.getOrDefault(ruleName + ">" + name, KNOWN_RULES.getOrDefault(name, name));
		Integer id = ruleIDs.get(name);
		Reference ref = new Reference(known, id == null ? -1 : id.intValue(), null);
		ref.interpreted = SpecialRules.isInterpretedRule(known);
		references.put(ref, name);
		add(ref);
	}

	public void refToken(Token assignId, Token t, Token label, Token args, boolean inverted, int autoGenType, boolean lastInRule) {
		if (!inParser)
			return;
		if (inverted)
			refWildcard(t, label, autoGenType);
		else
			refTokenName(t.getText());
	}

	public void refStringLiteral(Token lit, Token label, int autoGenType, boolean lastInRule) {
		if (!inParser)
			return;
		Integer type = literalTypes.get(lit.getText());
		if (type == null)
			throw new IllegalArgumentException("literal " + lit.getText() + " is not in the vocabulary");
		String text = lit.getText();
		add(new Literal(text.substring(1, text.length() - 1).toUpperCase().replaceAll("-", "__"), type.intValue()));
	}

	public void refWildcard(Token t, Token label, int autoGenType) {
		if (!inParser)
			return;
		Literal any = new Literal(SpecialRules.RULE_TOKEN, 0);
		any.ignored = true;
		add(any);
	}

	public void endGrammar() {
		// rule IDs of rules referenced before their definition
		for (Map.Entry<Reference, String> ref : references.entrySet())
			ref.getKey().uid = ruleIDs.containsKey(ref.getValue()) ? ruleIDs.get(ref.getValue()).intValue() : -1;
	}

	public void abortGrammar() {
	}

	public void beginChildList() {
	}

	public void beginExceptionGroup() {
	}

	public void beginExceptionSpec(Token label) {
	}

	public void beginTree(Token tok) {
	}

	public void defineToken(Token tokname, Token tokliteral) {
	}

	public void endAlt() {
	}

	public void endChildList() {
	}

	public void endExceptionGroup() {
	}

	public void endExceptionSpec() {
	}

	public void endOptions() {
	}

	public void endTree() {
	}

	public void hasError() {
	}

	public void noASTSubRule() {
	}

	public void refAction(Token action) {
	}

	public void refArgAction(Token action) {
	}

	public void setUserExceptions(String thr) {
	}

	public void refCharLiteral(Token lit, Token label, boolean inverted, int autoGenType, boolean lastInRule) {
	}

	public void refCharRange(Token t1, Token t2, Token label, int autoGenType, boolean lastInRule) {
	}

	public void refElementOption(Token option, Token value) {
	}

	public void refTokensSpecElementOption(Token tok, Token option, Token value) {
	}

	public void refExceptionHandler(Token exTypeAndName, Token action) {
	}

	public void refHeaderAction(Token name, Token act) {
	}

	public void refInitAction(Token action) {
	}

	public void refMemberAction(Token act) {
	}

	public void refPreambleAction(Token act) {
	}

	public void refReturnAction(Token returnAction) {
	}

	public void refSemPred(Token pred) {
	}

	public void refTokenRange(Token t1, Token t2, Token label, int autoGenType, boolean lastInRule) {
	}

	public void refTreeSpecifier(Token treeSpec) {
	}

	public void setArgOfRuleRef(Token argaction) {
	}

	public void setCharVocabulary(BitSet b) {
	}

	public void setFileOption(Token key, Token value, String filename) {
	}

	public void setGrammarOption(Token key, Token value) {
	}

	public void setRuleOption(Token key, Token value) {
	}

	public void setSubruleOption(Token key, Token value) {
	}

	/**
	 * Writes the serialized grammar data of a parser grammar.
	 * 
	 * @param args grammar file, token vocabulary file, output file
	 */
	public static void main(String[] args) throws Exception {
		GrammarData data;
		try (Reader vocabulary = new FileReader(args[1]); Reader grammar = new FileReader(args[0])) {
			data = new GrammarBuilder(vocabulary).build(grammar, args[0]);
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(args[2]))) {
			out.writeObject(data);
		}
	}
}
