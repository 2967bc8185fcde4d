/*
 * Exercises the MultipleVersionInfoManager singleton: whether a feature is enabled for an OpenEdge
 * version string, and which data and return types a version offers. The first two tests use the
 * instance loaded from the test class path, where the first expects features to be enabled. The
 * third loads a separate copy of the class in its own class loader, whose path starts with a temp
 * folder holding a multipleversions.xml. That copy's getInstance reads the file without touching
 * the singleton the other tests share.
 */
package com.daltelin.pdt.core.multiver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Version gating of features: the minimum OpenEdge version of each feature, from multipleversions.xml.
 */
class MultipleVersionInfoManagerTest {

    @Test
    void withoutVersionFileEveryFeatureIsEnabled() {
        MultipleVersionInfoManager manager = MultipleVersionInfoManager.getInstance();
        assertTrue(manager.isActionEnabled("9.1E", IMultipleVersionConstants.ENABLE_PROJECT_SELECTION));
        assertTrue(manager.isActionEnabled("10.0A", IMultipleVersionConstants.QUERY_APPSERVER_SESSION_STATE));
    }

    @Test
    void int64FromVersion10_1B() {
        MultipleVersionInfoManager manager = MultipleVersionInfoManager.getInstance();
        // INT64 is offered from 10.1B on: 10.1A lacks it and 10.1B has it. A null version yields
        // the same list as 11.7.
        assertFalse(Arrays.asList(manager.getDataTypes("10.1A")).contains("INT64"));
        assertTrue(Arrays.asList(manager.getDataTypes("10.1B")).contains("INT64"));
        assertArrayEquals(manager.getDataTypes(null), manager.getDataTypes("11.7"));
        assertEquals("VOID", manager.getReturnTypes("10.1A")[0]);
        assertFalse(Arrays.asList(manager.getReturnTypes("10.1A")).contains("INT64"));
        // Return types are the data types plus one entry, the VOID that heads the return list.
        assertEquals(manager.getDataTypes("11.7").length + 1, manager.getReturnTypes("11.7").length);
    }

    @Test
    void minimumVersionsFromTheVersionFile(@TempDir Path dir) throws Exception {
        // multipleversions.xml beside the class, as the plug-in would ship it
        Path xml = dir.resolve("com/daltelin/pdt/core/multiver/multipleversions.xml");
        Files.createDirectories(xml.getParent());
        Files.writeString(xml, "<features>\n"
                + "  <feature id=\"" + IMultipleVersionConstants.ENABLE_PROJECT_SELECTION + "\" minVersion=\"10.1C\"/>\n"
                + "</features>\n");
        // The temp folder comes first, so its XML is found ahead of any copy elsewhere. Every
        // normal class path entry follows, so the manager's own dependencies still load.
        List<URL> path = new ArrayList<URL>();
        path.add(dir.toUri().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            path.add(new File(entry).toURI().toURL());
        // With the platform loader as parent, the application class loader is outside the chain.
        // The manager class is therefore defined anew by this loader rather than handed back from
        // the test's loader. Because of that, calls must go through reflection: this class is not
        // the one the test was compiled against.
        try (URLClassLoader loader = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Class<?> type = loader.loadClass(MultipleVersionInfoManager.class.getName());
            Object manager = type.getMethod("getInstance").invoke(null);
            Method enabled = type.getMethod("isActionEnabled", String.class, String.class);
            // Upper-casing the feature id, and writing 10.2a in lower case below, check that ids
            // and version letters match regardless of case.
            String feature = IMultipleVersionConstants.ENABLE_PROJECT_SELECTION.toUpperCase();
            // 10.1B is below the file's minimum of 10.1C, so the feature is disabled; 10.1C and
            // 10.2a meet the minimum. A feature the file does not list stays enabled even at
            // 10.1B.
            assertEquals(false, enabled.invoke(manager, "10.1B", feature));
            assertEquals(true, enabled.invoke(manager, "10.1C", feature));
            assertEquals(true, enabled.invoke(manager, "10.2a", feature));
            assertEquals(true, enabled.invoke(manager, "10.1B", IMultipleVersionConstants.QUERY_APPSERVER_SESSION_STATE));
        }
    }
}
