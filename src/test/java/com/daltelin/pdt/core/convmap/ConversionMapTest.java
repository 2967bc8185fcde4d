/*
 * Builds convmap.cp images in memory and hands them to ConversionMap. It checks the parsed table
 * of contents and the messages for a wrong magic number, a short table of contents and a short
 * header. It also checks the console output of TestConversionMap run in a separate JVM. convmap
 * writes the ASCII header, then one 64-byte entry for each string array of code page, target,
 * offset and struct type. The header's entry count is passed separately from the arrays, so a test
 * can claim more entries than it supplies.
 */
package com.daltelin.pdt.core.convmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading a convmap.cp file built from the layout in the ConversionMapHeader and ConversionMapEntry
 * comments: a 16-byte header, then 64-byte table of contents entries.
 */
class ConversionMapTest {

    /** Header: magic number, header length, version, TOC entry count, ModDlc flag, reserved. */
    static byte[] convmap(int entryCount, String[]... entries) {
        // The header is exactly 16 ASCII characters: "4242", then 16 as %2d, 1 as %2d, the entry
        // count as %3d, a '0' flag and four spaces. For 3 entries that gives "4242" "16" " 1" "
        // 3" "0" "    ".
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(String.format("4242%2d%2d%3d0    ", 16, 1, entryCount).getBytes(StandardCharsets.US_ASCII));
        for (String[] e : entries) {
            // The offset is parsed from its string, and only the first character of the type
            // string is kept.
            out.writeBytes(entry(e[0], e[1], Integer.parseInt(e[2]), e[3].charAt(0)));
        }
        return out.toByteArray();
    }

    /** Entry: code page (0), I/O code page (19), structure offset (39), inverse flag (47), bytes (48), type (49). */
    static byte[] entry(String codePage, String target, int offset, char structType) {
        byte[] toc = new byte[64];
        // Space-filling first gives every column the formatted text does not cover the same
        // padding the text fields use.
        Arrays.fill(toc, (byte) ' ');
        // The text is 46 characters long: the code page padded to 19, one space, the target padded
        // to 19, then the offset right-aligned in seven columns from 39. For example, 1024 becomes
        // three spaces then 1024.
        String fields = String.format("%-19s %-19s%7d", codePage, target, offset);
        // Only the formatted text's length is copied. A code page longer than 19 characters would
        // widen the text and push every later field to the right.
        System.arraycopy(fields.getBytes(StandardCharsets.US_ASCII), 0, toc, 0, fields.length());
        // The inverse flag and the byte count are set to zero bytes. The struct type character
        // goes at 49, where '4' in the third ENTRIES row is what readsEveryTocEntry compares with
        // COLLATION_TABLE_CHAR.
        toc[47] = 0;
        toc[48] = 0;
        toc[49] = (byte) structType;
        return toc;
    }

    /**
     * Three rows of code page, target, offset and struct type. The offsets are only numbers stored
     * in the entries; convmap writes no table data for them to point at.
     */
    static final String[][] ENTRIES = {
            { "ISO8859-1", "IBM850", "1024", "1" },
            { "IBM850", "ISO8859-1", "1280", "1" },
            { "ISO8859-1", "BASIC", "1536", "4" } };

    @Test
    void readsEveryTocEntry() throws Exception {
        ConversionMap map = new ConversionMap(new ByteArrayInputStream(convmap(3, ENTRIES)));
        ConversionMapEntry[] toc = map.getTOC();
        assertEquals(3, toc.length);
        assertEquals("IBM850", toc[1].getCodePage());
        assertEquals("ISO8859-1", toc[1].getCodePageTarget());
        assertEquals("BASIC", toc[2].getCodePageTarget());
        assertEquals(ConversionMapEntry.COLLATION_TABLE_CHAR, toc[2].getCodePageStructureType());
    }

    @Test
    void notAConversionMap() {
        byte[] wrongMagic = convmap(1, ENTRIES[0]);
        // Overwriting index 3 turns the magic "4242" into "4243".
        wrongMagic[3] = '3';
        assertEquals("This doesn't look like a convmap file.", assertThrows(ConversionMapException.class,
                () -> new ConversionMap(new ByteArrayInputStream(wrongMagic))).getMessage());
        // The header claims 3 entries but only two 64-byte entries follow, so reading the third
        // runs out of input.
        assertEquals("Failed to read TOC entry.", assertThrows(ConversionMapException.class,
                () -> new ConversionMap(new ByteArrayInputStream(convmap(3, ENTRIES[0], ENTRIES[1])))).getMessage());
        // Only four bytes are supplied, fewer than the 16-byte header.
        assertEquals("Failed to read all of header.", assertThrows(ConversionMapException.class,
                () -> new ConversionMap(new ByteArrayInputStream("4242".getBytes(StandardCharsets.US_ASCII)))).getMessage());
    }

    @Test
    void testConversionMapPrintsHeaderAndEntries(@TempDir Path dir) throws Exception {
        // TestConversionMap reads c://progress//OpenEdge102a/convmap.cp: a relative path here
        Path file = dir.resolve("c:/progress/OpenEdge102a/convmap.cp");
        Files.createDirectories(file.getParent());
        Files.write(file, convmap(3, ENTRIES));
        // Starts TestConversionMap's main in a fresh JVM from the current java.home, with the same
        // class path and with dir as the working directory. That lets the program's relative read
        // find the file written above. stderr is merged into stdout, so any exception text lands
        // in out and shows in the failure message.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), TestConversionMap.class.getName()).directory(dir.toFile())
                .redirectErrorStream(true).start();
        // All output is read until the stream closes before waitFor is called, so a child that
        // fills its pipe cannot stall.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(1, TimeUnit.MINUTES));
        assertTrue(out.contains("Magic number: 4242\nHeader length: 16\nVersion: 1\nTOC entry count: 3\n"), out);
        // This block is the third ENTRIES row as the program prints it.
        assertTrue(out.contains("From: ISO8859-1\nTo: BASIC\nOffset: 1536\nStruct type: 4\n"), out);
    }
}
