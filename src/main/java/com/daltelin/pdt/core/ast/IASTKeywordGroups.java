package com.daltelin.pdt.core.ast;

/**
 * Groups of AST node and token types (the numbers of ProgressParserTokenTypes).
 * ASTNode sorts the groups once, so they can be binary searched, and fills
 * NON_KEYWORDS with the types that are not keywords.
 */
public interface IASTKeywordGroups {

	/** Imaginary nodes the parser builds. */
	int[] VIRTUAL_NODES = {51, 83, 87, 88, 89, 90, 91, 92, 93, 94, 99, 100, 102, 105, 106, 107, 108, 115, 121, 122,
			125, 127, 129, 130, 131, 140, 141, 143, 145, 146, 148, 149, 150, 151, 152, 154, 158, 159, 160, 161, 163,
			170, 172, 175, 177, 179, 180, 185, 186, 187, 191, 235, 236, 237, 238, 395, 672, 1183, 1184, 1185, 1186,
			1187, 1188, 1189, 1190, 1191, 1192, 1193, 1194, 1195, 1196, 1197, 1198, 1199, 1200, 1201, 1202};

	/** Punctuation: the CHR__ tokens, the statement ends, and the angle brackets of generic type names. */
	int[] PUNCTUATION = {8, 9, 18, 39, 40, 48, 50, 56, 57, 66, 70, 71, 72, 73, 75, 77, 78, 79, 81, 82, 84, 85, 86, 95,
			96, 97, 98, 118, 119, 120};

	/** Preprocessor directives, include and {&name} references. */
	int[] PREPROCESSOR_TOKENS = {20, 22, 24, 25, 26, 27, 28, 29, 30, 31, 32, 44};

	/** Nodes that fold in an editor: blocks and the declarations with a body. */
	int[] FOLDING_BLOCK_TYPES = {148, 161, 180, 185, 1183, 1184, 1185, 1186, 1199, 1200};

	/** Nodes shown in the outline: the declarations, triggers, includes and USING. */
	int[] OUTLINE_NODE_TYPES = {22, 127, 148, 161, 180, 185, 187, 1183, 1184, 1185, 1186, 1187, 1188, 1189, 1190,
			1191, 1192, 1193, 1194, 1195, 1196, 1197};

	/** Keywords that only occur inside a statement. */
	int[] PHRASE_KEYWORDS = {110, 135, 174, 189, 199, 216, 242, 246, 265, 328, 483, 496, 481, 549, 554, 833, 1004,
			1096, 1152, 1153, 1169};

	/** Built-in functions. */
	int[] FUNCTION_KEYWORDS = {144, 208, 281, 286, 441, 470, 714, 735, 828, 930, 1041, 1049, 1050, 1098, 1101, 1134,
			1135};

	/** Functions without arguments that return a value. */
	int[] SYSTEM_FUNCTION_CONSTANTS = {392, 478, 709, 823, 840, 894, 895, 946, 1077, 1087};

	/** Operators. */
	int[] OPERATORS = {55, 75, 77, 78, 79, 81, 82, 84, 85, 164, 223, 343, 345, 471, 575, 616, 710, 736, 741, 757, 770,
			842, 1203};

	/** Operators that take two operands; 1203 is the binary minus (55, the unary minus, stays here:
	 * BaseABLCodeDom tells it by its one operand). */
	int[] BINARY__OPERATORS = {55, 75, 77, 78, 79, 164, 223, 343, 471, 575, 616, 710, 736, 741, 757, 770, 842, 1203};

	/** System handles. */
	int[] SYSTEM_HANDLES = {136, 301, 339, 379, 411, 475, 498, 538, 705, 732, 888, 920, 989, 995, 1024, 1030, 1060,
			1070, 1131, 1149};

	/** Names of user interface events. */
	int[] EVENT_NAMES = {292, 303, 467, 470, 472, 606, 650, 711, 1140, 1163};

	/** Declarations that name an identifier. */
	int[] IDENTIFIER_DECLARATIONS = {93, 128, 144, 148, 161, 185, 187, 1183, 1184, 1185, 1186, 1187, 1188, 1189, 1190,
			1191, 1192, 1193, 1194, 1195, 1196};

	/** Statement nodes. */
	int[] STATEMENT_NODES = {83, 122, 130, 148, 180, 185, 187, 1183, 1184, 1185, 1186, 1187, 1188, 1189, 1190, 1191,
			1192, 1193, 1194, 1195, 1196, 1197, 1198, 1199, 1200};

	/** The built-in scalar data types. */
	int[] BUILT_IN_SCALER_DATATYPES = {11, 12, 13, 14, 302, 502, 664, 665, 667, 677, 685, 766, 768, 769, 787, 980,
			1083, 1113};

	/** Modifiers of a method. */
	int[] METHOD_MODIFIERS = {221, 294, 295, 296, 331, 360, 361, 499, 1124};

	/** Identifiers and names. */
	int[] IDENTIFIERS = {4, 6, 500};

	/** Literal constants. */
	int[] CONSTANTS_TOKENS = {5, 7, 49, 65};

	/** Modifiers of a declaration: access, sharing, static and inheritance modifiers. */
	int[] DECLARATION_MODIFIERS = {213, 221, 293, 294, 295, 296, 331, 360, 361, 499, 508, 1048, 1123, 1124};

	/** The types that are not keywords; ASTNode fills it. */
	int[] NON_KEYWORDS = new int[VIRTUAL_NODES.length + PUNCTUATION.length + IDENTIFIERS.length
			+ CONSTANTS_TOKENS.length + PREPROCESSOR_TOKENS.length];
}
