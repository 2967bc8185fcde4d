/*
 * Orders element infos alphabetically, ignoring case. Two libraries compare by name, two members
 * by short name, and any other pair compares by getName. A library or member paired with a
 * different kind of element therefore falls back to the plain name.
 */
package com.daltelin.core.ooabl.model;

import java.util.Comparator;

/**
 * Compares two IElementInfo objects.  This comparator handles special cases such as
 * libraries and members.
 */
public class ElementInfoComparator implements Comparator<IElementInfo>
{

    @Override
    public int compare(IElementInfo element1, IElementInfo element2)
    {
        if ((element1 instanceof ILibraryInfo) && (element2 instanceof ILibraryInfo))
        {
            ILibraryInfo libraryInfo1 = (ILibraryInfo) element1;
            ILibraryInfo libraryInfo2 = (ILibraryInfo) element2;
            return libraryInfo1.getName().compareToIgnoreCase(libraryInfo2.getName());
        }
        if (element1 instanceof IMemberInfo && element2 instanceof IMemberInfo)
        {
            IMemberInfo memberInfo1 = (IMemberInfo) element1;
            IMemberInfo memberInfo2 = (IMemberInfo) element2;
            return memberInfo1.getShortName().compareToIgnoreCase(memberInfo2.getShortName());
        }
        return element1.getName().compareToIgnoreCase(element2.getName());
    }

}
