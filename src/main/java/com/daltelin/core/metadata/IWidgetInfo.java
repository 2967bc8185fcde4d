package com.daltelin.core.metadata;

/**
 * Implementers of this interface represents UI elements(widgets) in the DataDictionary.
 * 
 */
public interface IWidgetInfo extends IMemberInfo
{
    /**
     * BROWSE
     */
    public static final int BROWSE = 1;

    /**
     * BUTTON
     */
    public static final int BUTTON = 2;

    /**
     * COMBO_BOX
     */
    public static final int COMBO_BOX = 3;

    /**
     * CONTROL_FRAME
     */
    public static final int CONTROL_FRAME = 4;

    /**
     * DIALOG_BOX
     */
    public static final int DIALOG_BOX = 5;

    /**
     * EDITOR
     */
    public static final int EDITOR = 6;

    /**
     * FIELD_GROUP
     */
    public static final int FIELD_GROUP = 7;

    /**
     * FILL_IN
     */
    public static final int FILL_IN = 8;

    /**
     * FRAME
     */
    public static final int FRAME = 9;

    /**
     * IMAGE
     */
    public static final int IMAGE = 10;

    /**
     * LITERAL
     */
    public static final int LITERAL = 11;

    /**
     * MENU
     */
    public static final int MENU = 12;

    /**
     * MENU_ITEM
     */
    public static final int MENU_ITEM = 13;

    /**
     * RADIO_SET
     */
    public static final int RADIO_SET = 14;

    /**
     * RECTANGLE
     */
    public static final int RECTANGLE = 15;

    /**
     * SELECTION_LIST
     */
    public static final int SELECTION_LIST = 16;

    /**
     * SLIDER
     */
    public static final int SLIDER = 17;

    /**
     * SUB_MENU
     */
    public static final int SUB_MENU = 18;

    /**
     * TEXT
     */
    public static final int TEXT = 19;

    /**
     * TOGGLE_BOX
     */
    public static final int TOGGLE_BOX = 20;

    /**
     * WINDOW
     */
    public static final int WINDOW = 21;
    
    /**
     * Returns a constant representing the type of UI element, e.g. FRAME, FILL_IN, etc.
     * 
     * @return int
     */
    int getWidgetType();

    /**
     * Returns the attributes defined on the UI element.
     * 
     * @return IAttributeInfo[]
     */
    IAttributeInfo[] getAttributes();

    /**
     * Returns the methods defined on the UI element.
     * 
     * @return IMethodInfo[]
     */
    IMethodInfo[] getMethods();

    /**
     * Returns the events defined on the UI element.
     * 
     * @return IEventInfo[]
     */
    IEventInfo[] getEvents();
}
