/*
 * Kinds of completion proposal a ProposalCategory can carry; OTHER is the kind of
 * ProposalCategory.NONE.
 */
package com.daltelin.pdt.core.ast.analyze;

public enum ProposalKind 
{
    EXPRESSION,
    SYMBOL_NAME,
    SCHEMA,
    TYPE,
    DATA_TYPE,
    PROGRAM_NAME,
    FILE_PATH,
    CONSTANT,
    NEW_NAME,
    PACKAGE,
    SMART_KEY,
    MEMBER,
    RUN,
    CREATE,
    LANG_KEY,
    LANG_KEY_MEMBER,
    TEMPLATE,
    PREPROCESSOR,
    INDEX,
    DATABASE,
    FRAME,
    WIDGETPOOL,
    BROWSE,
    QUERY,
    BREAKBYFIELD,
    WIDGET_NAME,
    OTHER
}
