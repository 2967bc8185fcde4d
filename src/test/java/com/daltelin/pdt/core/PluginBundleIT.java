/*
 * Swaps the plug-in bundle that the platform connects from the class path for the packaged jar in
 * target. It then loads classes through the new bundle and calls two static methods by reflection.
 * Reflection is needed because direct references in the test would resolve through the class path,
 * not the bundle.
 */
package com.daltelin.pdt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The built bundle (target/com.daltelin.pdt.core-*.jar) installed as usual in the running platform, in place of
 * the class path one EclipsePlatform connects: the AST code loads through the bundle's own class loader.
 */
@Tag("platform")
class PluginBundleIT {

    @Test
    void astCodeLoadsThroughTheBundle() throws Exception {
        FrameworkWiring wiring = EclipsePlatform.framework().adapt(FrameworkWiring.class);
        Bundle connected = EclipsePlatform.bundle(OECommonServicesPlugin.PLUGIN_ID);
        // Uninstalling leaves the old wiring in place until a refresh. refreshBundles runs
        // asynchronously, so the latch waits for its completion event.
        connected.uninstall();
        CountDownLatch refreshed = new CountDownLatch(1);
        wiring.refreshBundles(List.of(connected), event -> refreshed.countDown());
        refreshed.await();
        // The pattern matches the artifact name with any version, and the first match is used.
        File jar = new File("target").listFiles((dir, name) -> name.matches("com\\.daltelin\\.pdt\\.core-.*\\.jar"))[0];
        // The reference: prefix makes the framework use the jar where it lies instead of copying
        // it.
        Bundle bundle = EclipsePlatform.framework().getBundleContext().installBundle("reference:" + jar.toURI());
        wiring.resolveBundles(List.of(bundle));
        assertEquals(Bundle.RESOLVED, bundle.getState());

        Class<?> astManager = bundle.loadClass("com.daltelin.pdt.core.ast.ASTManager");
        // The singleton's class must be the one loaded by the bundle, which shows getASTManager
        // ran with the bundle's own classes.
        assertSame(astManager, astManager.getMethod("getASTManager").invoke(null).getClass());

        IDocument doc = new Document("DISPLAY \"<p>\".\n");
        Class<?> util = bundle.loadClass("com.daltelin.pdt.core.util.StructuredTextEditorUtil");
        // The same Document instance is expected back, so this HTML-looking text is not rewritten.
        assertSame(doc, util.getMethod("convertHtmlToProcedureDoc", IDocument.class).invoke(null, doc));
    }
}
