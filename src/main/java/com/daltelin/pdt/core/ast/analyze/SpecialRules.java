/*
 * Holds fixed lookup tables of grammar rule and token names, plus static query methods over them.
 * The static initializers fill the tables once, when the class loads, and nothing changes them
 * afterwards, so every method is a plain read. The translate methods look the argument up in one
 * map and return the argument unchanged when no entry exists. The isMatchingRules overloads accept
 * an input when it is empty, when it equals the expected rule, or when it is listed under that
 * rule in compatibleRuleMap. Compatibility is looked up only under the expected rule and is never
 * followed through a second rule, so a pair matches both ways only where each side lists the
 * other.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field and method is static and there are no instance fields, so callers use the class only
 * through its constants and static methods.
 */
public class SpecialRules {
	/**
	 * Private rule names that are used only as entries in the tables below.
	 */
	private static final String RULE_SYSHANDLE = "syshandle";
	private static final String RULE_BOOLEAN__LITERAL = "boolean__literal";
	private static final String RULE_DIGITS = "DIGITS";
	private static final String RULE_DECIMAL__LITERAL = "decimal__literal";
	private static final String RULE_WIDNAME = "widname";
	private static final String RULE_RUNPNAME = "runpname";
	private static final String RULE_FILENAME = "filename";
	private static final String RULE_PROCNAME = "procname";
	private static final String RULE_DOSNAME = "dosname";
	private static final String RULE_UNIXNAME = "unixname";
	private static final String RULE_VMSFNAM = "vmsfnam";
	private static final String RULE_VMSNAM = "vmsnam";
	private static final String RULE_EXTNAME = "extname";
	private static final String RULE_BTOSNAME = "btosname";
	private static final String RULE_ARITHEXP = "arithexp";
	/**
	 * Data type names, used only as the compatible list for the "dtypename" key.
	 */
	private static final String DATATYPE_CLOB = "CLOB";
	private static final String DATATYPE_BLOB = "BLOB";
	private static final String DATATYPE_ROWID = "ROWID";
	private static final String DATATYPE_RECID = "RECID";
	private static final String DATATYPE_DATETIME__TZ = "DATETIME__TZ";
	private static final String DATATYPE_DATETIME = "DATETIME";
	private static final String DATATYPE_DATE = "DATE";
	private static final String DATATYPE_LOGICAL = "LOGICAL";
	private static final String DATATYPE_HANDLE = "HANDLE";
	private static final String DATATYPE_WIDGET__HANDLE = "WIDGET__HANDLE";
	private static final String DATATYPE_COM__HANDLE = "COM__HANDLE";
	private static final String DATATYPE_RAW = "RAW";
	private static final String DATATYPE_LONG__CHAR = "LONG__CHAR";
	private static final String DATATYPE_MEMPTR = "MEMPTR";
	private static final String DATATYPE_INT64 = "INT64";
	private static final String DATATYPE_DECIMAL = "DECIMAL";
	private static final String DATATYPE_INTEGER = "INTEGER";
	private static final String DATATYPE_INT = "INT";
	public static final String DATATYPE_CHAR = "CHAR";
	public static final String DATATYPE_CHARACTER = "CHARACTER";
	/**
	 * TOKEN_DIGITS and RULE_DIGITS hold the same string, so either constant finds the same table
	 * entries.
	 */
	private static final String TOKEN_EOF = "EOF";
	private static final String TOKEN_BTOS = "BTOS";
	public static final String TOKEN_EOS__DOT = "EOS__DOT";
	public static final String TOKEN_EOS__COLON = "EOS__COLON";
	public static final String TOKEN_QUOTED__STRING = "QUOTED__STRING";
	public static final String TOKEN_CASE = "CASE";
	public static final String TOKEN_IF = "IF";
	public static final String TOKEN_TRUE = "TRUE";
	public static final String TOKEN_FALSE = "FALSE";
	public static final String TOKEN_YES = "YES";
	public static final String TOKEN_NO = "NO";
	public static final String TOKEN_ATNAME = "ATNAME";
	public static final String TOKEN_DIGITS = "DIGITS";
	public static final String TOKEN_CHR__EQUAL = "CHR__EQUAL";
	public static final String TOKEN_CHR__DOT = "CHR__DOT";
	public static final String TOKEN_CHR__COLON = "CHR__COLON";
	public static final String TOKEN_CHR__AT = "CHR__AT";
	public static final String TOKEN_CHR__LBRACK = "CHR__LBRACK";
	public static final String TOKEN_CHR__RBRACK = "CHR__RBRACK";
	public static final String TOKEN_CHR__LPAREN = "CHR__LPAREN";
	public static final String TOKEN_CHR__RPAREN = "CHR__RPAREN";
	public static final String TOKEN_CHR__COMMA = "CHR__COMMA";
	public static final String TOKEN_CHR__LCURLY = "CHR__LCURLY";
	public static final String TOKEN_CHR__RCURLY = "CHR__RCURLY";

	/**
	 * Returned by getDefaultStartRule as the rule a parse starts from.
	 */
	public static final String RULE_OPENEDGE_UNIT = "openedge__unit";
	public static final String RULE_NAME = "name";
	public static final String RULE_EXPRESSION = "exp1";
	public static final String RULE_IDENT = "IDENT";
	public static final String RULE_TOKEN = "token";
	public static final String RULE_FILP = "filp";
	public static final String RULE_SCHEMAREF = "schemaref";
	public static final String RULE_QSTRING = "qstring";
	public static final String RULE_PROG_NAME = "pname1";
	public static final String RULE_END_OF_FILE = "end__of__file";
	public static final String RULE_CONSTANT = "constant";
	public static final String RULE_NUMBER = "number";
	public static final String RULE_VALUE = "value";
	public static final String RULE_CLASS_NAME = "clsname";
	public static final String RULE_EASYNAME = "easyname";
	public static final String RULE_FILN = "filn";
	public static final String RULE_CASE_BLOCK = "case__block";
	public static final String RULE_IF_THEN_STMT = "ifte__stmt";

	/**
	 * Annotation names with the "$AN_" prefix; no table in this class refers to them.
	 */
	public static final String ANNOT_WIDGET = "$AN_WIDGET";
	public static final String ANNOT_HANDLE = "$AN_HANDLE";
	public static final String ANNOT_NEWNAME = "$AN_NEWNAME";
	public static final String ANNOT_USE_INDEX = "$AN_USE_INDEX";
	public static final String ANNOT_DATABASE = "$AN_DATABASE";
	public static final String ANNOT_FRAME = "$AN_FRAME";
	public static final String ANNOT_WIDGETPOOL = "$AN_WIDGETPOOL";
	public static final String ANNOT_BROWSE = "$AN_BROWSE";
	public static final String ANNOT_QUERY = "$AN_QUERY";
	public static final String ANNOT_BREAKBY = "$AN_BREAKBY";

	/**
	 * Queried by canIgnoreTerminal. ArrayList.contains compares with equals in a linear scan, and
	 * the lists here are small.
	 */
	private static ArrayList<String> IgnoredTerminals = new ArrayList<String>();

	private static ArrayList<String> InterpretedRules = new ArrayList<String>();
	/**
	 * Queried by expandableRule.
	 */
	private static ArrayList<String> expandableRules = new ArrayList<String>();

	// rule to one or more rules which are compatible with it.
	private static Map<String, List<String>> compatibleRuleMap = new HashMap<String, List<String>>();

	/**
	 * Text to token-name mapping and its reverse; both are read through the translate methods,
	 * which fall back to the argument itself.
	 */
	private static HashMap<String, String> TextToRule = new HashMap<String, String>();
	private static HashMap<String, String> RuleToText = new HashMap<String, String>();
	/**
	 * Keys appear in both the hyphen spelling ("EOS-DOT") and the double-underscore spelling
	 * ("EOS__DOT"), and each maps to the CHR form of the same punctuation.
	 */
	private static HashMap<String, String> RuleToKnownRule = new HashMap<String, String>();

	/**
	 * Consulted last by canShowToken, after the prefix and lowercase checks.
	 */
	private static ArrayList<String> nonVisibleRules = new ArrayList<String>();

	static {
		IgnoredTerminals.add("ZZZ");
		IgnoredTerminals.add(TOKEN_EOF);
		IgnoredTerminals.add(TOKEN_CHR__DOT);
		IgnoredTerminals.add(TOKEN_EOS__DOT);
		IgnoredTerminals.add(TOKEN_CHR__COLON);
		// end__of__file is also in InterpretedRules, so canIgnoreTerminal and isInterpretedRule
		// both return true for it.
		IgnoredTerminals.add(RULE_END_OF_FILE);
		IgnoredTerminals.add(TOKEN_EOS__COLON);
		IgnoredTerminals.add(TOKEN_BTOS);
		IgnoredTerminals.add(TOKEN_CHR__EQUAL);
		IgnoredTerminals.add(TOKEN_CHR__LBRACK);
		IgnoredTerminals.add(TOKEN_CHR__RBRACK);
		IgnoredTerminals.add(TOKEN_CHR__LPAREN);
		IgnoredTerminals.add(TOKEN_CHR__RPAREN);
		IgnoredTerminals.add(TOKEN_CHR__COMMA);
		// IDENT is likewise in both IgnoredTerminals and InterpretedRules.
		IgnoredTerminals.add(RULE_IDENT);
		IgnoredTerminals.add(TOKEN_ATNAME);
	}

	static {
		InterpretedRules.add(RULE_EXPRESSION);
		InterpretedRules.add(RULE_NAME);
		InterpretedRules.add(RULE_IDENT);
		InterpretedRules.add(RULE_CLASS_NAME);
		InterpretedRules.add(RULE_PROCNAME);
		InterpretedRules.add(RULE_VALUE);
		InterpretedRules.add(RULE_NUMBER);
		InterpretedRules.add(RULE_CONSTANT);
		InterpretedRules.add(RULE_PROG_NAME);
		InterpretedRules.add(RULE_END_OF_FILE);
		InterpretedRules.add(RULE_QSTRING);
		InterpretedRules.add(RULE_SCHEMAREF);
		// Added as a literal; no constant exists for this name.
		InterpretedRules.add("PSEUDO__FUNCTION");
		// interpreted rules whose children should be examined
		InterpretedRules.add(RULE_EASYNAME);
		// With easyname and token, this is one of the interpreted rules whose children are still
		// examined, as the comment above says.
		InterpretedRules.add(RULE_FILN);
		InterpretedRules.add(RULE_TOKEN);
	}

	static {// rules need to be expanded in parse tree
		// Queried by expandableRule; only these three names return true.
		expandableRules.add(RULE_BOOLEAN__LITERAL);
		expandableRules.add(RULE_EXTNAME);
		expandableRules.add(RULE_SYSHANDLE);
	}

	static {
		// to use translation first check for text to rule and later rule to text

		TextToRule.put("(", TOKEN_CHR__LPAREN);
		// Each symbol is put into both maps so that text to rule to text gives back the original,
		// e.g. "(" to CHR__LPAREN to "(".
		RuleToText.put(TOKEN_CHR__LPAREN, "(");

		TextToRule.put(")", TOKEN_CHR__RPAREN);
		RuleToText.put(TOKEN_CHR__RPAREN, ")");

		TextToRule.put(".", TOKEN_CHR__DOT);
		RuleToText.put(TOKEN_CHR__DOT, ".");

		TextToRule.put(":", TOKEN_CHR__COLON);
		RuleToText.put(TOKEN_CHR__COLON, ":");

		TextToRule.put("@", TOKEN_CHR__AT);
		RuleToText.put(TOKEN_CHR__AT, "@");

		TextToRule.put("[", TOKEN_CHR__LBRACK);
		RuleToText.put(TOKEN_CHR__LBRACK, "[");

		TextToRule.put("]", TOKEN_CHR__RBRACK);
		RuleToText.put(TOKEN_CHR__RBRACK, "]");

		// The key is two double-quote characters, so that exact text translates to QUOTED__STRING
		// and back.
		TextToRule.put("\"\"", TOKEN_QUOTED__STRING);
		RuleToText.put(TOKEN_QUOTED__STRING, "\"\"");

		TextToRule.put("=", TOKEN_CHR__EQUAL);
		RuleToText.put(TOKEN_CHR__EQUAL, "=");

		TextToRule.put(",", TOKEN_CHR__COMMA);
		RuleToText.put(TOKEN_CHR__COMMA, ",");

		// The EOS tokens exist only in RuleToText: EOS__COLON becomes ":", but translating ":"
		// back yields CHR__COLON, not EOS__COLON.
		RuleToText.put(TOKEN_EOS__COLON, ":");

		RuleToText.put(TOKEN_EOS__DOT, ".");

		// A literal pattern text paired with TIME__VALUE in both directions.
		TextToRule.put("hh:mm:ss", "TIME__VALUE");
		RuleToText.put("TIME__VALUE", "hh:mm:ss");

		RuleToKnownRule.put("EOS-DOT", "CHR-DOT");
		RuleToKnownRule.put("EOS-COLON", "CHR-COLON");
		RuleToKnownRule.put(TOKEN_EOS__DOT, "CHR__DOT");
		RuleToKnownRule.put(TOKEN_EOS__COLON, "CHR__COLON");
		// Lets "value" be treated as exp1 by callers that translate first.
		RuleToKnownRule.put("value", RULE_EXPRESSION);

		nonVisibleRules.add("IDENT");
		nonVisibleRules.add("CHR-EQUAL");
		nonVisibleRules.add("CHR-LBRACK");
		nonVisibleRules.add("CHR-DOT");
		nonVisibleRules.add("EOS-DOT");
		nonVisibleRules.add("CHR-COLON");
		nonVisibleRules.add("CHR-LPAREN");
		nonVisibleRules.add("end-of-file");
		nonVisibleRules.add("EOS_COLON");
		nonVisibleRules.add(RULE_QSTRING);
		nonVisibleRules.add(RULE_NAME);
		nonVisibleRules.add(RULE_VALUE);
		nonVisibleRules.add(RULE_FILP);
		nonVisibleRules.add(RULE_FILN);
		nonVisibleRules.add(RULE_PROG_NAME);
		nonVisibleRules.add(RULE_PROCNAME);
		nonVisibleRules.add(RULE_CONSTANT);
		nonVisibleRules.add(RULE_NUMBER);

		nonVisibleRules.add(RULE_SCHEMAREF);
		nonVisibleRules.add(RULE_EXPRESSION);
	}

	/**
	 * Returns the fixed openedge__unit rule name.
	 */
	public static String getDefaultStartRule() {
		return RULE_OPENEDGE_UNIT;
	}

	/**
	 * Example: "CHR__LPAREN" gives "("; "exp1" has no entry and comes back as "exp1".
	 */
	public static String translateToText(String rule) {
		String text = RuleToText.get(rule);
		return (text == null) ? rule : text;
	}

	/**
	 * Example: "," gives CHR__COMMA; any text without an entry, such as "FOR", comes back
	 * unchanged.
	 */
	public static String translateToRule(String text) {
		String rule = TextToRule.get(text);
		return (rule == null) ? text : rule;
	}

	/**
	 * True only for the exact names added to IgnoredTerminals; the check is case-sensitive.
	 */
	public static boolean canIgnoreTerminal(String rule) {
		return IgnoredTerminals.contains(rule);
	}

	/**
	 * Does a single lookup with no chaining: EOS__DOT gives CHR__DOT, "value" gives exp1, and an
	 * unknown rule is returned as is.
	 */
	public static String translateToKnownRule(String rule) {
		String knownRule = RuleToKnownRule.get(rule);
		return (knownRule == null) ? rule : knownRule;
	}

	/**
	 * Exact, case-sensitive membership in InterpretedRules.
	 */
	public static boolean isInterpretedRule(String rule) {
		return InterpretedRules.contains(rule);
	}

	public static boolean expandableRule(String rule) {
		return expandableRules.contains(rule);
	}

	/**
	 * Hides a token when it has a CHR- or CHR__ prefix, starts with a lowercase letter, or is in
	 * nonVisibleRules, checked in that order. So "CHR__LPAREN" is hidden, "filp" is hidden,
	 * "IDENT" is hidden through the list, and "CASE" is shown. An empty string passes every check
	 * and returns true, and a null token throws NullPointerException at startsWith.
	 */
	public static boolean canShowToken(String token) {
		if (token.startsWith("CHR-") || token.startsWith("CHR__"))
			return false;
		if (token.length() > 0 && Character.isLowerCase(token.charAt(0)))
			return false;
		return !nonVisibleRules.contains(token);
	}

	/**
	 * Decides whether input can stand where rule is expected. Example: ("exp1", "number") is true
	 * through exp1's list, but ("number", "exp1") is false because number lists only
	 * decimal__literal and DIGITS. Compatibility is not transitive either: name lists dosname, yet
	 * ("exp1", "dosname") is false.
	 */
	public static boolean isMatchingRules(String rule, String input) {

		if (rule == null) {
			throw new IllegalArgumentException("rule cannot be null");
		}

		if (input == null) {
			throw new IllegalArgumentException("rule to test compatability cannot be null");
		}

		// An empty input matches every rule; this check comes before the equality and map lookups.
		if (input.length() == 0) {
			return true;
		}

		if (rule.equals(input)) {
			return true;
		}

		// Only the list stored under rule is searched; a rule with no entry matches nothing beyond
		// itself.
		List<String> compatibleRules = compatibleRuleMap.get(rule);
		if (compatibleRules != null) {
			return compatibleRules.contains(input);
		}

		return false;
	}

	/**
	 * The same idea applied to a SearchWord, which can answer contains for several rule names. The
	 * expected rule is accepted when the word contains it or any rule in its compatible list.
	 */
	public static boolean isMatchingRules(String rule, SearchWord input) {

		if (rule == null) {
			throw new IllegalArgumentException("rule cannot be null");
		}

		// The token rule returns true before the null check, so ("token", null) returns true
		// instead of throwing.
		if (rule.equals(RULE_TOKEN)) {
			return true;
		}

		if (input == null) {
			throw new IllegalArgumentException("SearchWord cannot be null");
		}

		// A word reporting zero length matches every rule, as an empty string does in the other
		// overload.
		if (input.getLength() == 0) {
			return true;
		}

		// A value rule also accepts any word whose isValue() returns true, even if it does not
		// contain "value".
		if (rule.equals(RULE_VALUE) && input.isValue()) {
			return true;
		}

		if (input.contains(rule)) {
			return true;
		}

		List<String> compatibleRules = compatibleRuleMap.get(rule);

		if (compatibleRules != null) {
			// Stops at the first compatible rule the word contains; the order of the list affects
			// only how soon the loop returns.
			for (String compatibleRule : compatibleRules) {
				if (input.contains(compatibleRule))
					return true;
			}
		}

		return false;
	}
	static {
		// contains rule to list of rules map which are compatible to each other
		List<String> compatibleRules = new ArrayList<String>();

		// exp1 accepts names, constants, numeric and date literals, quoted strings and the four
		// boolean words.
		compatibleRules.add(RULE_NAME);// exp1 is compatible with name
		compatibleRules.add(RULE_CONSTANT);
		compatibleRules.add(RULE_NUMBER); // exp1 is compatible with number
		compatibleRules.add("cons__date");// exp1 is compatible with cons__date
		compatibleRules.add(RULE_DECIMAL__LITERAL);
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRules.add(RULE_DIGITS);
		compatibleRules.add(RULE_QSTRING);
		compatibleRules.add(TOKEN_TRUE);
		compatibleRules.add(TOKEN_FALSE);
		compatibleRules.add(TOKEN_YES);
		compatibleRules.add(TOKEN_NO);
		compatibleRuleMap.put(RULE_EXPRESSION, compatibleRules);

		// name accepts the operating-system name forms, widname, procname, schemaref and easyname.
		// It does not list exp1, so a name slot does not accept exp1.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_WIDNAME);
		compatibleRules.add(RULE_PROCNAME);
		compatibleRules.add(RULE_DOSNAME); // name is compatible with dosname,unixname,extname.
		compatibleRules.add(RULE_UNIXNAME);
		compatibleRules.add(RULE_EXTNAME);
		compatibleRules.add("vmsname");
		compatibleRules.add(RULE_BTOSNAME);
		compatibleRules.add(RULE_SCHEMAREF);
		compatibleRules.add(RULE_EASYNAME);
		compatibleRuleMap.put(RULE_NAME, compatibleRules);

		// easyname and name list each other, so they match in both directions.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_EASYNAME, compatibleRules);

		// constant has the same list as exp1, without name and constant.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NUMBER);
		compatibleRules.add("cons__date");
		compatibleRules.add(RULE_DECIMAL__LITERAL);
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRules.add(RULE_QSTRING);
		compatibleRules.add(RULE_DIGITS);
		compatibleRules.add(TOKEN_TRUE);
		compatibleRules.add(TOKEN_FALSE);
		compatibleRules.add(TOKEN_YES);
		compatibleRules.add(TOKEN_NO);
		compatibleRuleMap.put(RULE_CONSTANT, compatibleRules);

		// number and decimal__literal list each other, and both accept DIGITS.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_DECIMAL__LITERAL);
		compatibleRules.add(RULE_DIGITS);

		compatibleRuleMap.put(RULE_NUMBER, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NUMBER);
		compatibleRules.add(RULE_DIGITS);
		compatibleRuleMap.put(RULE_DECIMAL__LITERAL, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_WIDNAME, compatibleRules);

		// pname1 accepts a name, exp1 or either kind of quoted string.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRules.add(RULE_EXPRESSION);
		compatibleRules.add(RULE_QSTRING);
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRuleMap.put(RULE_PROG_NAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_RUNPNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRuleMap.put(RULE_FILENAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_FILN, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_FILP, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_PROCNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_DOSNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_UNIXNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_VMSFNAM, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_VMSNAM, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_EXTNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_BTOSNAME, compatibleRules);

		// arithexp accepts exp1 only; because lookups are not chained, it does not accept what
		// exp1 accepts, such as name.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_EXPRESSION);
		compatibleRuleMap.put(RULE_ARITHEXP, compatibleRules);

		// qstring lists constant, and constant lists qstring, so these two also match both ways.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_CONSTANT);
		compatibleRuleMap.put(RULE_QSTRING, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_SCHEMAREF, compatibleRules);

		// clsname accepts a quoted string.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRuleMap.put(RULE_CLASS_NAME, compatibleRules);

		// The dtypename key accepts clsname and every listed data type name.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_CLASS_NAME);
		compatibleRules.add(DATATYPE_CHAR);
		compatibleRules.add(DATATYPE_CHARACTER);
		compatibleRules.add(DATATYPE_INT);
		compatibleRules.add(DATATYPE_INTEGER);
		compatibleRules.add(DATATYPE_DECIMAL);
		compatibleRules.add(DATATYPE_INT64);
		compatibleRules.add(DATATYPE_MEMPTR);
		compatibleRules.add(DATATYPE_LONG__CHAR);
		compatibleRules.add(DATATYPE_RAW);
		compatibleRules.add(DATATYPE_COM__HANDLE);
		compatibleRules.add(DATATYPE_WIDGET__HANDLE);
		compatibleRules.add(DATATYPE_HANDLE);
		compatibleRules.add(DATATYPE_LOGICAL);
		compatibleRules.add(DATATYPE_DATE);
		compatibleRules.add(DATATYPE_DATETIME);
		compatibleRules.add(DATATYPE_DATETIME__TZ);
		compatibleRules.add(DATATYPE_RECID);
		compatibleRules.add(DATATYPE_ROWID);
		compatibleRules.add(DATATYPE_BLOB);
		compatibleRules.add(DATATYPE_CLOB);
		compatibleRuleMap.put("dtypename", compatibleRules);

	}

}
