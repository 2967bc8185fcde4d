/*
 * Runs the start script twice in a separate process and checks its combined output. With DLC
 * pointing at target/dlc, the licence check is expected to refuse. With no DLC, the installation
 * lookup fails. In both runs a message box title is printed and the bundle is reported not active.
 * The test is skipped until the activator class has been built.
 */
package com.daltelin.pdt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Starts the built bundle in Equinox with the start command (src/launch/start.sh): the activator's
 * licence check refuses, its message box is shown on the display, and the bundle does not become active.
 */
class PluginStartIT {

    @Test
    void startRefusesWithoutLicenceOrInstallation() throws Exception {
        // assumeTrue marks the test as skipped, not failed, when the class file is absent.
        assumeTrue(new File("target/classes/com/daltelin/pdt/core/OECommonServicesPlugin.class").exists(),
                "the activator does not compile yet");

        // The installation is passed to the script as a DLC system property, and start removes the
        // environment variable, so the second run has no installation at all.
        String out = start("-DDLC=" + new File("target/dlc").getAbsolutePath());
        assertTrue(out.contains("Not licensed to run Progress Developer Studio for OpenEdge for version: 11.7"), out);
        assertTrue(out.contains("message box: OpenEdge License\n"), out);
        assertTrue(out.contains("com.daltelin.pdt.core: not active"), out);

        out = start();
        assertTrue(out.contains("Unable to locate installation information for OpenEdge version: 11.7"), out);
        assertTrue(out.contains("message box: OpenEdge Installation\n"), out);
        assertTrue(out.contains("com.daltelin.pdt.core: not active"), out);
    }

    private static String start(String... javaArgs) throws Exception {
        List<String> command = new ArrayList<>();
        // Without an X display the script runs under xvfb-run, whose -a option picks a free
        // display number, so the message box can still be created.
        if (System.getenv("DISPLAY") == null) {
            command.add("xvfb-run");
            command.add("-a");
        }
        command.add("bash");
        command.add("src/launch/start.sh");
        command.addAll(List.of(javaArgs));
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        // Removes any DLC inherited from the test's environment, so only the -D argument can
        // choose the installation.
        pb.environment().remove("DLC");
        Process process = pb.start();
        // The output is read to the end before waiting, so a full pipe cannot block the child.
        byte[] output = process.getInputStream().readAllBytes();
        // The child must end within five minutes, and it is expected to exit with 1 in both runs.
        assertTrue(process.waitFor(5, TimeUnit.MINUTES));
        assertEquals(1, process.exitValue());
        return new String(output, StandardCharsets.UTF_8);
    }
}
