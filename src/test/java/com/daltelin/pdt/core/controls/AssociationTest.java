/*
 * Builds an Association control in a throwaway SWT shell. It then checks that calling
 * setAvailableList after setSelectedList leaves the selected items unchanged. The shell is
 * disposed in finally, so its native widgets are released even when the assertion fails.
 */
package com.daltelin.pdt.core.controls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The dual-list chooser: setting the available items keeps the user's selection.
 */
class AssociationTest {

    @Test
    void availableListDoesNotDropTheSelection() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Association association = new Association(shell, SWT.NONE);
            association.setSelectedList(new String[] { "B" });
            association.setAvailableList(new String[] { "A", "B", "C" });
            assertArrayEquals(new String[] { "B" }, association.getSelectedItems());
        } finally {
            shell.dispose();
        }
    }
}
