/*
 * Checks that KeywordSearcher, given the words typed so far, walks a parser grammar and returns
 * the keywords and proposal categories that may come next. Most tests use the grammar the searcher
 * ships with. One test builds a small grammar from the inline vocabulary and grammar text through
 * GrammarBuilder, and another makes sure GrammarBuilder refuses unknown names. The last test
 * compares KeyReader's break-by function list with what FunctionReader.main prints.
 */
package com.daltelin.pdt.core.ast.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.daltelin.pdt.core.ast.Keywords;

class KeywordSearcherTest {

	/**
	 * Token vocabulary as name=number lines after the parser's name; GrammarBuilder refuses a
	 * grammar token missing from it, as FORMAT is refused below.
	 */
	private static final String VOCABULARY = "ProgressParser\nIDENT=4\nDIGITS=5\nEOS__DOT=40\nQUOTED__STRING=49\n"
			+ "CHR__EQUAL=75\nCHR__AT=56\nINTEGER=11\nCHARACTER=502\nAS=505\nDEFINE=507\nVARIABLE=509\nDISPLAY=427\n"
			+ "ASSIGN=184\n";

	/**
	 * Small grammar with a syntactic predicate and an action in the ASSIGN branch, an optional
	 * CHR__AT, and a clsname that takes any token but EOS__DOT, so the searcher's handling of each
	 * of these can be checked.
	 */
	private static final String GRAMMAR = "class ProgressParser extends Parser;\n"
			+ "options { importVocab = ProgressLexer; }\n"
			+ "openedge__unit : (stmt)* EOF ;\n"
			+ "stmt : DEFINE VARIABLE name AS dtypename EOS__DOT\n"
			+ "  | DISPLAY (CHR__AT)? exp1 EOS__DOT\n"
			+ "  | ASSIGN (name CHR__EQUAL)=> name CHR__EQUAL { int action; } exp1 EOS__DOT ;\n"
			+ "exp1 : name | constant ;\n"
			+ "constant : QUOTED__STRING | DIGITS ;\n"
			+ "name : IDENT ;\n"
			+ "dtypename : CHARACTER | INTEGER | clsname ;\n"
			+ "clsname : ~(EOS__DOT) ;\n";

	private static GrammarData grammar(String text) throws Exception {
		return new GrammarBuilder(new StringReader(VOCABULARY)).build(new StringReader(text), "test.g");
	}

	/**
	 * Each argument is a word followed by slash-separated forms: "x/name" gives a SearchWord with
	 * text x and the added form name, so x can match the name rule; a word with no slash adds no
	 * forms.
	 */
	private static SearchResult search(KeywordSearcher searcher, String... words) {
		SearchWord[] input = new SearchWord[words.length];
		for (int i = 0; i < words.length; i++) {
			String[] forms = words[i].split("/");
			input[i] = new SearchWord(forms[0]);
			for (int j = 1; j < forms.length; j++)
				input[i].add(forms[j]);
		}
		return searcher.search(new SearchArg(input));
	}

	private static List<ProposalKind> kinds(SearchResult result) {
		List<ProposalKind> kinds = new ArrayList<ProposalKind>();
		for (ProposalCategory category : result.getProposals())
			kinds.add(category.kind);
		return kinds;
	}

	@Test
	void proposesTheKeywordsThatMayFollowInTheParserGrammar() {
		KeywordSearcher searcher = new KeywordSearcher();
		// The default constructor uses the shipped grammar; the abbreviation DEF must give exactly
		// the list that DEFINE gives.
		List<String> afterDefine = searcher.search(new String[] { "DEFINE" }).getKeywords();
		assertTrue(afterDefine.containsAll(List.of("VARIABLE", "TEMP-TABLE", "BUFFER", "PARAMETER")), afterDefine.toString());
		assertEquals(afterDefine, searcher.search(new String[] { "DEF" }).getKeywords());
		assertTrue(searcher.search(new String[0]).getKeywords().containsAll(List.of("DEFINE", "PROCEDURE", "IF")));

		SearchResult wrong = searcher.search(new String[] { "DEFINE", "ZZZ" });
		assertTrue(wrong.getKeywords().isEmpty() && wrong.getProposals().isEmpty());

		// Naming a start rule searches from that rule; after IF in ifte__stmt or CASE in
		// case__block only an expression can follow, giving one EXPRESSION category and no
		// keyword.
		SearchResult afterIf = searcher.search(new SearchArg(new SearchWord[] { new SearchWord("IF") }), "ifte__stmt");
		assertEquals("[EXPRESSION] []", kinds(afterIf) + " " + afterIf.getKeywords());
		SearchResult afterCase = searcher.search(new SearchArg(new SearchWord[] { new SearchWord("CASE") }), "case__block");
		assertEquals("[EXPRESSION] []", kinds(afterCase) + " " + afterCase.getKeywords());
	}

	@Test
	void theShippedGrammarGivesEachCategoryWhereItsConstructStands() {
		KeywordSearcher searcher = new KeywordSearcher();
		SearchResult as = search(searcher, "DEF", "VAR", "n/name", "AS");
		assertEquals("[DATA_TYPE] [CLASS, CHARACTER, LONGCHAR, INTEGER, INT64, DECIMAL, LOGICAL, DATE, DATETIME, DATETIME-TZ, "
				+ "HANDLE, WIDGET-HANDLE, COM-HANDLE, RAW, MEMPTR, RECID, ROWID, BLOB, CLOB, VOID, LONG, SHORT, FLOAT, DOUBLE, BYTE, UNSIGNED-SHORT, UNSIGNED-BYTE, UNSIGNED-INTEGER, \"\"]",
				kinds(as) + " " + as.getKeywords());
		// Each input is paired by position with the expected answer below; for example DEFINE
		// BUFFER b FOR gives the SCHEMA category plus the keyword TEMP-TABLE.
		String[][] inputs = { { "IF" }, { "x/name", "=/CHR__EQUAL" }, { "RUN" }, { "DEFINE", "VARIABLE" },
				{ "DEFINE", "VARIABLE", "n/name", "LIKE" }, { "DEFINE", "BUFFER", "b/name", "FOR" }, { "FIND", "FIRST" }, { "FOR", "EACH" } };
		List<String> answers = new ArrayList<String>();
		for (String[] input : inputs) {
			SearchResult result = search(searcher, input);
			answers.add(kinds(result) + " " + result.getKeywords());
		}
		assertEquals(List.of("[EXPRESSION] []", "[EXPRESSION] []", "[PROGRAM_NAME] []", "[NEW_NAME] []", "[SYMBOL_NAME] []",
				"[SCHEMA] [TEMP-TABLE]", "[SCHEMA] []", "[SCHEMA] []"), answers);
	}

	@Test
	void theShippedGrammarProposesOnlyWordsAUserTypes() {
		// from the empty input, every keyword proposed and a name where one is, up to three words
		KeywordSearcher searcher = new KeywordSearcher();
		// Each round searches every input of the current length, records any proposed key that is
		// neither a keyword nor changed by SpecialRules.translateToRule, and extends the input by
		// each proposal; the four rounds search inputs of zero to three words.
		List<String> notWords = new ArrayList<String>();
		List<List<String>> inputs = List.of(List.of());
		for (int words = 0; words <= 3; words++) {
			List<List<String>> longer = new ArrayList<List<String>>();
			for (List<String> input : inputs) {
				SearchResult result = search(searcher, input.toArray(new String[0]));
				List<String> next = new ArrayList<String>();
				for (String key : result.getKeywords()) {
					if (!Keywords.isKeyword(key) && SpecialRules.translateToRule(key).equals(key))
						notWords.add(input + " " + key);
					// The next word's text is the key translated to a rule, and its form is the
					// key with hyphens as double underscores, so TEMP-TABLE gets the form
					// TEMP__TABLE, like the vocabulary's token names.
					next.add(SpecialRules.translateToRule(key) + "/" + key.replaceAll("-", "__"));
				}
				// Where a name may follow, a typed name n is tried too, so the walk also passes
				// through identifiers.
				if (kinds(result).contains(ProposalKind.SYMBOL_NAME) || kinds(result).contains(ProposalKind.NEW_NAME))
					next.add("n/name");
				for (String word : next) {
					List<String> more = new ArrayList<String>(input);
					more.add(word);
					longer.add(more);
				}
			}
			inputs = longer;
		}
		assertEquals(List.of(), notWords);
	}

	@Test
	void specialRulesDecideWhatIsProposedAndHow() throws Exception {
		KeywordSearcher searcher = new KeywordSearcher(grammar(GRAMMAR));

		// an unknown start rule gives nothing
		assertTrue(searcher.search(new SearchArg(new SearchWord[] { new SearchWord("DISPLAY") }), "nosuchrule")
				.getKeywords().isEmpty());

		// interpreted rules are categories; "@" is shown as its text
		SearchResult display = search(searcher, "DISPLAY");
		// The optional CHR__AT is proposed by its text, and exp1 gives the EXPRESSION category
		// rather than the alternatives inside it.
		assertEquals(List.of("@"), display.getKeywords());
		assertEquals(List.of(ProposalKind.EXPRESSION), kinds(display));

		// data types: keywords of dtypename and the class name category
		SearchResult as = search(searcher, "DEF", "VAR", "x/name", "AS");
		// CHARACTER and INTEGER come from dtypename's keyword alternatives; the clsname
		// alternative adds the DATA_TYPE category instead of listing tokens.
		assertEquals(List.of("CHARACTER", "INTEGER"), as.getKeywords());
		assertEquals(List.of(ProposalKind.DATA_TYPE), kinds(as));

		// a word matches an interpreted rule through the compatible rules: a constant is an expression
		SearchResult end = search(searcher, "DISPLAY", "5/constant");
		// After the constant only EOS__DOT is left, and the empty result shows that the statement
		// end is not proposed.
		assertTrue(end.getKeywords().isEmpty() && end.getProposals().isEmpty());

		// hidden tokens: "=" after the name is not proposed, the value is; the action and the
		// syntactic predicate are not part of the grammar data
		SearchResult assign = search(searcher, "ASSIGN", "x/name");
		assertTrue(assign.getKeywords().isEmpty() && assign.getProposals().isEmpty());
		assertEquals(List.of(ProposalKind.EXPRESSION), kinds(search(searcher, "ASSIGN", "x/name", "=/CHR__EQUAL")));
	}

	@Test
	void grammarBuilderRefusesTokensOutsideTheVocabulary() {
		assertThrows(IllegalArgumentException.class,
				() -> grammar("class P extends Parser;\nopenedge__unit : FORMAT EOF ;\n"));
		// stmt is referenced, but this grammar text does not define it, and that is refused too.
		assertThrows(IllegalArgumentException.class,
				() -> grammar("class P extends Parser;\nopenedge__unit : stmt EOF ;\n"));
	}

	@Test
	void breakGroupFunctionsComeFromTheFunctionList() {
		assertEquals(List.of("FIRST", "FIRST-OF", "LAST", "LAST-OF"), KeyReader.getABLBreakByFunctions());
		// System.out is swapped for a buffer while FunctionReader.main runs and is restored in
		// finally, so a failure cannot leave later output going into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			FunctionReader.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(List.of("FIRST", "FIRST-OF", "LAST", "LAST-OF"), printed.toString().lines().toList());
	}
}
