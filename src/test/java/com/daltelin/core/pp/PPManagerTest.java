/*
 * Tests PPManager's preprocessing of ABL source files. Sources are written into a temporary
 * folder, and the result's PPToken list is filtered by type to check names, values, offsets, lines
 * and file names. The error cases check only the error code and message. The last test loads a
 * second copy of PPManager in an isolated class loader, pointed at an empty installation, and
 * expects it to report itself unavailable.
 */
package com.daltelin.core.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Preprocessing files through PPManager with the stand-in installation's preprocessor.
 */
class PPManagerTest {

	static {
		// Runs when the test class loads, so Install.Dir is set before any test touches PPManager.
		// A value already given on the command line is left alone.
		if (System.getProperty("Install.Dir") == null)
			System.setProperty("Install.Dir", Paths.get("target", "dlc").toAbsolutePath().toString());
	}

	@TempDir
	Path dir;

	/**
	 * Creates parent folders as needed and returns the file's full path, the same string the
	 * tokens report as their file name.
	 */
	private String write(String name, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
		return file.toString();
	}

	/**
	 * Keeps the tokens in result order, so get(0) is the first token of that type in the data.
	 */
	private static List<PPToken> ofType(PPResult result, PPType type) {
		return result.getData().stream().filter(t -> t.getType() == type).collect(Collectors.toList());
	}

	@Test
	void preprocessGivesDefinesConditionalsAndIncludeArguments() throws Exception {
		String inc = write("inc/show.i", "&GLOBAL-DEFINE shown {1}{&mode}\n");
		String source = "&GLOBAL-DEFINE limit 10\n"
				+ "&SCOPED-DEFINE greeting hello {&limit}\n"
				+ "&IF DEFINED(greeting) = 3 AND {&limit} > 5 &THEN\n"
				+ "MESSAGE \"big\".\n"
				+ "&ELSEIF TRUE &THEN\n"
				+ "&IF TRUE &THEN MESSAGE \"never\". &ENDIF\n"
				+ "&ELSE\n"
				+ "MESSAGE \"small\".\n"
				+ "&ENDIF\n"
				+ "{show.i first \"second arg\"}\n"
				+ "{show.i &mode=\"fast\"}\n";
		String main = write("main.p", source);

		assertTrue(PPManager.available());
		assertTrue(PPManager.enabled());
		// The include path is the inc folder plus a trailing comma, which is where show.i is
		// found.
		PPResult result = PPManager.preprocess(new PreprocessorInput(main, dir.resolve("inc").toString() + ","));
		assertTrue(result.isValid());
		assertEquals(0, result.getError());

		List<PPToken> defines = ofType(result, PPType.GLOBAL_DEFINE);
		assertEquals("limit", defines.get(0).getName());
		assertEquals("10", defines.get(0).getValue());
		assertEquals(1, defines.get(0).getStartOffset());
		assertEquals(main, defines.get(0).getFileName());
		PPToken scoped = ofType(result, PPType.SCOPED_DEFINE).get(0);
		assertEquals("hello 10", scoped.getValue());
		assertEquals(source.indexOf("&SCOPED") + 1, scoped.getStartOffset());
		assertEquals(2, scoped.getStartLine());

		List<PPToken> conditionals = result.getData().stream()
				.filter(t -> t.getType() == PPType.CONDITIONAL_ACTIVE || t.getType() == PPType.CONDITIONAL_IGNORE)
				.collect(Collectors.toList());
		assertEquals(List.of(PPType.CONDITIONAL_ACTIVE, PPType.CONDITIONAL_IGNORE, PPType.CONDITIONAL_IGNORE,
				PPType.CONDITIONAL_IGNORE), conditionals.stream().map(PPToken::getType).collect(Collectors.toList()));
		assertEquals(source.indexOf("&IF") + 1, conditionals.get(0).getStartOffset());
		assertEquals(source.indexOf("\nMESSAGE \"big\"") + 1, conditionals.get(0).getEndOffset());
		assertEquals(3, conditionals.get(0).getStartLine());
		// conditionals.get(3) is the &ELSE token; its offset is that of "&ELSE\n" plus one.
		assertEquals(source.indexOf("&ELSE\n") + 1, conditionals.get(3).getStartOffset());

		List<PPToken> numbered = ofType(result, PPType.NUMBERED_PARAM);
		assertEquals(List.of("1=first", "2=second arg"),
				numbered.stream().map(t -> t.getName() + "=" + t.getValue()).collect(Collectors.toList()));
		assertEquals(inc, numbered.get(0).getTargetName());
		assertEquals(main, numbered.get(0).getFileName());
		assertEquals(10, numbered.get(0).getStartLine());
		PPToken named = ofType(result, PPType.NAMED_PARAM).get(0);
		assertEquals("mode", named.getName());
		assertEquals("fast", named.getValue());

		assertEquals(List.of("first", "fast"), defines.stream().filter(t -> t.getFileName().equals(inc))
				.map(PPToken::getValue).collect(Collectors.toList()));
	}

	@Test
	void brokenDirectiveOrMissingIncludeGivesErrorCode() throws Exception {
		PPResult result = PPManager.preprocess(write("else.p", "MESSAGE 1.\n&ELSE\n"), "");
		assertFalse(result.isValid());
		assertEquals(PPResult.ERR_PREPROCESSOR_ERROR, result.getError());
		assertEquals("Preprocessor error", result.getErrorMessage());

		result = PPManager.preprocess(write("missing.p", "&GLOBAL-DEFINE x 1\n{nothere.i}\n"), dir.toString());
		assertEquals(PPResult.ERR_CANT_OPEN_INCLUDE_FILE, result.getError());
		assertEquals("x", result.getData().get(0).getName());

		result = PPManager.preprocess(write("open.p", "&IF TRUE &THEN\nMESSAGE 1.\n"), "");
		assertEquals(PPResult.ERR_BAD_EOF, result.getError());
	}

	@Test
	void libraryThatCannotLoadLeavesPreprocessorUnavailable(@TempDir File emptyDlc) throws Exception {
		assertTrue(PPManager.available());
		String installDir = System.getProperty("Install.Dir");
		System.setProperty("Install.Dir", emptyDlc.getPath());
		URL classes = PPManager.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader isolated = new URLClassLoader(new URL[] { classes }, PPManager.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(PPManager.class.getName()))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		}) {
			Class<?> fresh = Class.forName(PPManager.class.getName(), true, isolated);
			assertEquals(Boolean.FALSE, fresh.getMethod("available").invoke(null));
		} finally {
			System.setProperty("Install.Dir", installDir);
		}
	}
}
