/*
 * Registers two templateInfo entries in the extension registry at run time and writes just one of
 * the named template files into a temp folder. It then points CorePreferences' template search
 * folder at that folder. The tests ask OETemplateFactory for templates by id. A registered id
 * whose file exists yields text with its tags replaced and its line ends set to the separator
 * passed in. An unknown id fails at getTemplate, while a registered id whose file is absent fails
 * only at generate.
 */
package com.daltelin.pdt.core.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltelin.pdt.core.EclipsePlatform;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.preference.CorePreferences;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Code templates: a .template file named by a templateInfo of the extension point com.daltelin.pdt.core.template,
 * found in the template search folder, with its tags replaced by the arguments.
 */
@Tag("platform")
class OETemplateFactoryTest {

    @TempDir
    static Path folder;

    @BeforeAll
    static void contribute() throws Exception {
        // the registry takes contributions made by code (as a plug-in's plugin.xml)
        System.setProperty("eclipse.registry.nulltoken", "true");
        EclipsePlatform.plugin();
        String xml = "<?xml version=\"1.0\"?><plugin><extension point=\"com.daltelin.pdt.core.template\">"
                + "<templateInfo templateId=\"test.class\" templateFile=\"templates/class.template\"/>"
                + "<templateInfo templateId=\"test.gone\" templateFile=\"templates/gone.template\"/>"
                + "</extension></plugin>";
        // The contribution is made under this plug-in's bundle and is not persisted. The template
        // file paths in it are relative, to be found under the search folder.
        Platform.getExtensionRegistry().addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                ContributorFactoryOSGi.createContributor(EclipsePlatform.bundle(OECommonServicesPlugin.PLUGIN_ID)),
                false, "test templates", null, null);
        Files.createDirectories(folder.resolve("templates"));
        // The file mixes \n and \r\n endings and ends with \n. The expected text shows every line
        // end becomes the \r\n passed to getTemplate.
        Files.writeString(folder.resolve("templates/class.template"),
                "/* {Author} */\nCLASS {ClassName}:\r\nEND CLASS. /* {ClassName} */\n");
        CorePreferences.setPreference(CorePreferences.TEMPLATE_SEARCH_FOLDER, folder.toString());
    }

    @Test
    void tagTemplateFromTheSearchFolder() throws Exception {
        TemplateArgsImpl args = new TemplateArgsImpl();
        args.set("{ClassName}", "demo.Shape");
        // The value for {Author} contains the tag itself, and the result keeps it unchanged, so
        // inserted text is not scanned for tags again.
        args.set("{Author}", "{Author} and co");
        String text = OETemplateFactory.getInstance().getTemplate("test.class", "\r\n").generate(args);
        // {ClassName} occurs twice in the file, and both occurrences are replaced.
        assertEquals("/* {Author} and co */\r\nCLASS demo.Shape:\r\nEND CLASS. /* demo.Shape */\r\n", text);
    }

    @Test
    void unknownOrMissingTemplate() {
        assertEquals("Default template information was not configured correctly for template: no.such",
                assertThrows(TemplateGenerationException.class,
                        () -> OETemplateFactory.getInstance().getTemplate("no.such", "\n")).getMessage());
        // gone.template is registered, but no such file was written to the search folder, so the
        // failure shows up only when generate runs.
        assertEquals("Template file \"templates/gone.template\" could not be found.",
                assertThrows(TemplateGenerationException.class, () -> OETemplateFactory.getInstance()
                        .getTemplate("test.gone", "\n").generate(new TemplateArgsImpl())).getMessage());
    }
}
