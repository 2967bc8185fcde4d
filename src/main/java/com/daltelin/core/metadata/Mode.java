package com.daltelin.core.metadata;

/**
 * Contains constants that enumerate the accessor modes for members. Also contains an Array named <code>ACESSORS</code>, which has the mutually exclusive constants
 * as string labels.
 * 
 *
 */
public interface Mode
{
    /**
     * Values run from 0 to 2 without gaps; the OOABLProperty mode setters reject anything outside
     * that range.
     */
    public static final int PRIVATE = 0;
	public static final int PROTECTED = 1;
	public static final int PUBLIC = 2;
	
    public static final String PRIVATE_DESC = "PRIVATE";
    public static final String PUBLIC_DESC = "PUBLIC";
    public static final String PROTECTED_DESC = "PROTECTED";
    
    /**
     * Ordered to match the constant values, so ACESSORS[mode] gives the label, e.g.
     * ACESSORS[PUBLIC] is "PUBLIC".
     */
    public static final String[] ACESSORS = {PRIVATE_DESC, PROTECTED_DESC, PUBLIC_DESC};
}
