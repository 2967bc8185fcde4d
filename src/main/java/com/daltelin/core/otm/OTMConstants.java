package com.daltelin.core.otm;

/**
 * Constant values for OTM.
 */
public interface OTMConstants {

    /** Procedure, function or method */
    public static int CLS_METHOD = 1;

    /** Variable */
    public static int CLS_VAR = 2;

    /** Temp table */
    public static int CLS_TTAB = 3;

    /** Buffer */
    public static int CLS_BUF = 4;

    /** Query */
    public static int CLS_QRY = 5;

    /** DataSet */
    public static int CLS_DSET = 6;

    /** DataSource */
    public static int CLS_DSRC = 7;

    /** Frame */
    public static int CLS_FRM = 8;

    /** Browse */
    public static int CLS_BROWSE = 9;

    /** Property */
    public static int CLS_PROP = 10;

    /** Event */
    public static int CLS_EVENT = 11;

    /** Public access */
    public static int MEMBER_PUBLIC = 0;

    /** Protected access */
    public static int MEMBER_PROTECTED = 1;

    /** Private access */
    public static int MEMBER_PRIVATE = 2;

}
