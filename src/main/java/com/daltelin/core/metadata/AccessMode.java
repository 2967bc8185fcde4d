/*
 * Pairs each of the three visibility levels with a fixed integer code (0, 1, 2) and an upper-case
 * label, and tests a level by its code.
 */
package com.daltelin.core.metadata;

public enum AccessMode
{
    PRIVATE (0, "PRIVATE"),
    PROTECTED (1, "PROTECTED"),
    PUBLIC (2, "PUBLIC");
    
    private int mode;
    private String description;
    
    AccessMode(int mode, String description)
    {
        this.mode = mode;
        this.description = description;
    }
    
    public int getMode() { return this.mode; }
    public String getDescription() { return this.description; }
    
    /**
     * These checks compare the stored code, so only PRIVATE (code 0) answers true here.
     */
    boolean isPrivate() { return (this.mode == 0 ? true : false); }
    boolean isProtected() { return (this.mode == 1 ? true : false); }
    boolean isPublic()  { return (this.mode == 2 ? true : false); }
}
