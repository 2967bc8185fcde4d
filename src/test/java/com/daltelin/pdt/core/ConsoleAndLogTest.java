/*
 * Runs against the plug-in started in the shared platform. One test listens on the plug-in's log
 * and checks which of two log calls reach it. The other sends messages to the ABL console through
 * CorePdtUtil under different console preferences and reads the console's document. The console
 * test needs the workbench display to be running.
 */
package com.daltelin.pdt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltelin.pdt.core.preference.CorePreferences;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The running plug-in's log (at its log level, errors by default) and the ABL console, whose messages are
 * filtered by the console preferences.
 */
@Tag("platform")
class ConsoleAndLogTest {

    /**
     * The running plug-in, whose log the listener is attached to.
     */
    private static OECommonServicesPlugin plugin;

    @BeforeAll
    static void plugin() throws Exception {
        plugin = EclipsePlatform.plugin();
    }

    @Test
    void logKeepsErrorsAtTheDefaultLevel() {
        List<IStatus> logged = new ArrayList<IStatus>();
        // Collects every status the plug-in's log reports while the listener is attached.
        ILogListener listener = (status, id) -> logged.add(status);
        plugin.getLog().addLogListener(listener);
        // The listener is removed in finally, so a failed call does not leave it attached for
        // later tests in the JVM.
        try {
            // At the default level the warning is expected to be dropped. The exception call gives
            // the one ERROR status, with the message given here and the INTERNAL_ERROR code.
            OECommonServicesPlugin.log("only a warning", OEStatusConstants.WARNING);
            OECommonServicesPlugin.log(new IOException("disk full"), OECommonServicesPlugin.PLUGIN_ID, "Could not save");
        } finally {
            plugin.getLog().removeLogListener(listener);
        }
        assertEquals(1, logged.size());
        assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
        assertEquals("Could not save", logged.get(0).getMessage());
        assertEquals(OEStatusConstants.INTERNAL_ERROR, logged.get(0).getCode());
    }

    @Test
    void ablConsoleShowsTheMessagesItsPreferencesLetThrough() throws Exception {
        // Starts the workbench if it is not running yet, since the console is shown through its
        // display.
        EclipseWorkbench.display();
        // Debug messages are off by default, so this call must not create an ABL console yet.
        CorePdtUtil.console("debug message", CorePreferences.P_CONSOLE_DEBUG);
        assertEquals(0, ablConsoles().size());
        CorePdtUtil.console("critical message", CorePreferences.P_CONSOLE_CRITICAL);
        // Turning debug on lets the second debug message through. Turning compile off drops
        // "compiled". That leaves two lines in one console.
        CorePreferences.setPreference(CorePreferences.P_CONSOLE_DEBUG, "true");
        CorePdtUtil.console("debug message", CorePreferences.P_CONSOLE_DEBUG);
        CorePreferences.setPreference(CorePreferences.P_CONSOLE_COMPILE, "false");
        CorePdtUtil.console("compiled", CorePreferences.P_CONSOLE_COMPILE);

        List<IConsole> consoles = ablConsoles();
        assertEquals(1, consoles.size());
        IDocument doc = ((MessageConsole) consoles.get(0)).getDocument();
        String expected = "critical message\ndebug message\n";
        // The console document may be filled after the call returns, so this polls up to 500 times
        // 10 ms, about five seconds, before the final check.
        for (int i = 0; i < 500 && !doc.get().equals(expected); i++)
            Thread.sleep(10);
        assertEquals(expected, doc.get());
    }

    private static List<IConsole> ablConsoles() {
        // The console manager holds every console of the workbench, so ABL consoles are picked out
        // by their display name.
        IConsole[] consoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
        return Arrays.stream(consoles).filter(c -> "ABL Console".equals(c.getName())).toList();
    }
}
