/*
 * Base for elements of a class description that hold an offset to their name in a shared TextArea.
 * Subclasses set name_offset while reading and report their own record size and printout.
 */
package com.daltelin.core.reflect;

import java.io.IOException;

public abstract class OO4GLClassElement {

    protected TextArea textArea;
    protected int name_offset;
    protected static final int INDETERMINE_ARRAY_SIZE = 32769;

    protected OO4GLClassElement(TextArea textArea) {
        this.textArea = textArea;
    }

    protected abstract void print();

    public String getName() {
        // Returns "<missing name>" in three cases: the offset is not positive, there is no
        // TextArea, or the lookup fails.
        if (name_offset > 0 && this.textArea != null) {
            try {
                return this.textArea.getString(name_offset);
            }
            catch (IOException e) {
                return "<missing name>";
            }
        }
        else {
            return "<missing name>";
        }
    }

    protected abstract int size();

}
