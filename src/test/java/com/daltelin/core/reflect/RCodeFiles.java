/*
 * Builds r-code and procedure library byte arrays for reader tests. Bytes writes little-endian
 * values. Text interns strings into one NUL-terminated area whose offsets the other structures
 * store. ClassFile gathers elements with their bodies, then typeBlock lays out the header, element
 * descriptors, base and interface entries, bodies and text, and bytes wraps the result in the
 * 68-byte r-code header. procedure assembles a signature, segment table, initial value segment,
 * action and debug segments, and library packs members into a .pl with a big-endian directory.
 */
package com.daltelin.core.reflect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds r-code (.r) and procedure library (.pl) bytes from the layouts the reader defines
 * (RCodeHeader, TypeBlockHeader(V11), ElementDescriptor, the element classes, SignatureBlock,
 * SegmentTable, IVSHeader, DebugBlock, LibraryHeader, DirectoryHeader, LibraryEntry).
 */
final class RCodeFiles {

    /** Little-endian byte writer. */
    static class Bytes {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * b keeps only the low 8 bits. s writes the low byte then the next one, so s(0x1234) gives
         * 34 12. l writes two shorts, low half first, so l(0x01020304) gives 04 03 02 01.
         */
        Bytes b(int v) { out.write(v); return this; }
        Bytes s(int v) { out.write(v); out.write(v >> 8); return this; }
        Bytes l(int v) { s(v); s(v >> 16); return this; }
        Bytes z(int n) { for (int i = 0; i < n; i++) out.write(0); return this; }
        Bytes raw(byte[] b) { out.write(b, 0, b.length); return this; }
        Bytes cstr(String s) { raw(s.getBytes(StandardCharsets.UTF_8)); return b(0); }
        /**
         * Fills with zeros up to an absolute size counted from the start of this writer. When the
         * writer is already at or past that size, nothing is written.
         */
        Bytes pad(int size) { return z(size - size()); }
        int size() { return out.size(); }
        byte[] bytes() { return out.toByteArray(); }
    }

    /** A text area: NUL-terminated strings; offset 0 holds no name. */
    static class Text {
        /**
         * The leading NUL makes offset 0 the empty entry, so a null name maps to 0 and every real
         * string lands at 1 or later.
         */
        final Bytes bytes = new Bytes().b(0);
        final Map<String, Integer> offsets = new HashMap<String, Integer>();

        /**
         * Each distinct string is stored once. Interning "Shape" first returns 1; a following
         * "Area" returns 7, after Shape's five bytes and its NUL; asking for "Shape" again returns
         * 1 without writing anything.
         */
        int of(String s) {
            if (s == null) return 0;
            Integer off = offsets.get(s);
            if (off == null) {
                off = bytes.size();
                bytes.cstr(s);
                offsets.put(s, off);
            }
            return off;
        }
    }

    // ---------------------------------------------------------------- type block

    static final int PUBLIC = 0x01, PROTECTED = 0x02, PRIVATE = 0x04, CONSTRUCTOR = 0x08, FINAL = 0x10, STATIC = 0x20;

    /** One element: descriptor fields and its body, written against the shared text area. */
    static class Element {
        /**
         * kind is the element code written into the descriptor. The body holds the element's own
         * bytes, with names already turned into text offsets.
         */
        final int privileges, kind;
        final String name;
        final Bytes body = new Bytes();

        Element(int privileges, int kind, String name) {
            this.privileges = privileges;
            this.kind = kind;
            this.name = name;
        }
    }

    /** Class r-code builder, V10 (TypeBlock) or V11 (TypeBlockV11). */
    static class ClassFile {
        final boolean v11;
        final Text text = new Text();
        final String name;
        /**
         * The base name is written into the type block and interned into the text area even when
         * it is left at this default.
         */
        String base = "Progress.Lang.Object";
        final List<String> interfaces = new ArrayList<String>();
        /**
         * Written into the type block header, as 4 bytes for V11 and as 2 bytes for V10.
         */
        int flags;
        final List<Element> publicElements = new ArrayList<Element>();
        final List<Element> privateElements = new ArrayList<Element>();

        ClassFile(String name, boolean v11) {
            this.name = name;
            this.v11 = v11;
        }

        Element add(int privileges, int kind, String name) {
            Element e = new Element(privileges, kind, name);
            ((privileges & PRIVATE) != 0 ? privateElements : publicElements).add(e);
            return e;
        }

        /** MethodElement body followed by its parameters (see param). */
        ClassFile method(int privileges, String name, int methodFlags, int dType, String typeName, Bytes... params) {
            return method(privileges, name, methodFlags, dType, 0, typeName, params);
        }

        /** The same, returning an array of the given extent. */
        ClassFile method(int privileges, String name, int methodFlags, int dType, int extent, String typeName, Bytes... params) {
            Element e = add(privileges, 1, name);
            e.body.s(methodFlags).s(dType).s(params.length).s(extent).z(4).l(text.of(name)).l(text.of(typeName)).z(4);
            for (Bytes p : params) e.body.raw(p.bytes());
            return this;
        }

        /** MethodParameter: type, mode, extent, dType, crc, flags, name length, 2 unused, argument (type) name, name. */
        Bytes param(int type, int mode, int extent, int dType, String typeName, String name) {
            // The name length field counts the name's characters, while the names themselves go
            // into the shared text area as offsets.
            return new Bytes().s(type).s(mode).s(extent).s(dType).s(0).s(0).s(name.length()).z(2)
                    .l(text.of(typeName)).l(text.of(name));
        }

        /**
         * Variables, properties and temp-table fields share this layout: data type, extent, 4 zero
         * bytes, then the name and type name offsets. A null type name is stored as offset 0.
         */
        Bytes variableBody(int dType, int extent, String name, String typeName) {
            return new Bytes().s(dType).s(extent).z(4).l(text.of(name)).l(text.of(typeName));
        }

        ClassFile variable(int privileges, String name, int dType, int extent, String typeName) {
            add(privileges, 2, name).body.raw(variableBody(dType, extent, name, typeName).bytes());
            return this;
        }

        ClassFile property(int privileges, String name, int dType, String typeName, int getter, int setter) {
            // The property kind differs by version: 8 for V11, 10 for V10. The extent is fixed at
            // 0, and the getter and setter shorts follow the variable body.
            add(privileges, v11 ? 8 : 10, name).body.raw(variableBody(dType, 0, name, typeName).bytes()).s(getter).s(setter).z(4);
            return this;
        }

        ClassFile event(int privileges, String name, String delegate, Bytes... params) {
            Element e = add(privileges, v11 ? 9 : 11, name);
            // The event kind is 9 for V11 and 11 for V10. Where a type name offset would be there
            // is a zero, and the delegate's offset comes after it.
            e.body.s(0).s(0).s(params.length).z(6).l(text.of(name)).l(0).l(text.of(delegate));
            for (Bytes p : params) e.body.raw(p.bytes());
            return this;
        }

        /** Temp-table: fields (name, dType pairs) and one unique primary index on the first field. */
        ClassFile tempTable(int privileges, String name, String indexName, Object... fields) {
            Element e = add(privileges, 3, name);
            int count = fields.length / 2;
            // the reader shows field_count - 1 fields: the last one written is not shown
            e.body.s(count + 1).s(1).s(0).s(0).s(0).s(1).z(4).l(text.of(name)).l(0);
            for (int i = 0; i < fields.length; i += 2)
                e.body.raw(variableBody((Integer) fields[i + 1], 0, (String) fields[i], null).bytes());
            e.body.raw(variableBody(7, 0, "rowid-field", null).bytes());
            e.body.b(1).b(2).s(1).z(4).l(text.of(indexName)).z(4);
            e.body.b(1).b(0).s(1).z(4);
            return this;
        }

        ClassFile buffer(int privileges, String name, String table) {
            // A buffer is kind 4, with the buffer name's offset followed by its table's.
            add(privileges, 4, name).body.l(text.of(name)).l(text.of(table)).l(0).s(4).s(0).s(0).z(6);
            return this;
        }

        byte[] bytes() {
            byte[] tb = typeBlock();
            // The type block is the only payload, so the signature, segment table and r-code sizes
            // are all 0. Only the version value changes with v11.
            return header(v11 ? 1100 : 1009, 0, 0, tb.length, 0).raw(tb).bytes();
        }

        byte[] typeBlock() {
            int headerSize = v11 ? 80 : 72;
            // Every name is interned before the text bytes are taken, so no offset can point past
            // the text area written below.
            text.of(name);
            text.of(base);
            for (String i : interfaces) text.of(i);

            // Each descriptor is 16 bytes, and each base or interface entry is 24. V11 lists
            // private elements right after the public ones. V10 writes private descriptors and
            // bodies only after the public bodies. privates counts every private element, whether
            // or not it is a constructor.
            List<Element> first = new ArrayList<Element>(publicElements);
            if (v11) first.addAll(privateElements);
            Bytes middle = new Bytes();
            int constructors = 0, publics = 0, protecteds = 0, privates = privateElements.size();
            for (Element e : first) {
                middle.s(0).s(e.privileges).s(e.kind).z(6).l(text.of(e.name));
                if ((e.privileges & CONSTRUCTOR) != 0) constructors++;
                else if ((e.privileges & PUBLIC) != 0) publics++;
                else if ((e.privileges & PROTECTED) != 0) protecteds++;
            }
            middle.l(text.of(base)).z(4).z(16);
            for (String i : interfaces) middle.l(text.of(i)).z(4).z(16);
            for (Element e : first) middle.raw(e.body.bytes());
            if (!v11) {
                for (Element e : privateElements) middle.s(0).s(e.privileges).s(e.kind).z(6).l(text.of(e.name));
                for (Element e : privateElements) middle.raw(e.body.bytes());
            }
            byte[] textBytes = text.bytes.bytes();
            // Text offsets are relative to the text area, which starts right after the fixed
            // header and the middle part. size is the whole type block, header included.
            int textOffset = headerSize + middle.size();
            int size = textOffset + textBytes.length;

            Bytes tb = new Bytes();
            if (v11) {
                // Field by field this header adds up to the 80 bytes assumed in headerSize; the
                // text length is a 4-byte value.
                tb.s(TypeBlockHeader.TYPE_VERSION).z(2).l(size).s(publics).s(protecteds).s(privates).s(constructors)
                        .s(interfaces.size()).z(2).l(flags).l(textBytes.length).l(0).l(text.of(name)).l(0).l(textOffset)
                        .z(4).z(16).z(16);
            } else {
                // This header adds up to 72 bytes. The text length and the flags are written as
                // shorts, so only their low 16 bits are kept.
                tb.s(TypeBlockHeader.TYPE_VERSION).s(0).l(size).s(publics).s(protecteds).s(interfaces.size())
                        .s(constructors).s(textBytes.length).s(privates).s(flags).s(0).z(4).l(text.of(name))
                        .l(textOffset).l(0).z(16).z(16);
            }
            return tb.raw(middle.bytes()).raw(textBytes).bytes();
        }
    }

    /** The 68-byte r-code header (RCodeHeader / RCodeHeaderV11). */
    static Bytes header(int version, int signatureSize, int segmentTableSize, int typeBlockSize, int rcodeSize) {
        // Version 1100 or higher puts the signature size into a 4-byte field near the end and
        // writes 0 in the early 2-byte slot; lower versions do the opposite. Either way the header
        // adds up to 68 bytes.
        Bytes h = new Bytes().l((int) RCodeHeader.OBJECT_MAGIC_NUMBER).l(0)
                .s(version >= 1100 ? 0 : signatureSize).s(0).s(0).s(version).z(13).b(0).s(segmentTableSize).l(0).l(0);
        if (version >= 1100) h.z(16).l(signatureSize);
        else h.z(20);
        return h.l(typeBlockSize).l(rcodeSize);
    }

    // ---------------------------------------------------------------- procedure r-code

    /**
     * A V10 procedure: signature block, segment table (1 action segment, a debug segment; no procedures, no
     * frames), text segment, initial value segment with a database and the OO info naming one referenced class,
     * the action segment with that type reference, and the debug segment.
     */
    static byte[] procedure(String signatureBody, String database, String referencedClass, byte[] typeBlock,
            String... includeFiles) {
        // signature: "SSSS" "NNNN" code page NUL body
        String codePage = "UTF-8";
        // The element count is the number of NULs in the body, and the -1 limit keeps trailing
        // empties: "a\0b\0" splits into three parts, so the count is 2. With that 4-byte body,
        // sigSize is 8 + 5 + 1 + 4 = 18, and the prefix is 00120002.
        byte[] body = signatureBody.getBytes(StandardCharsets.UTF_8);
        int elements = signatureBody.split("\0", -1).length - 1;
        int sigSize = 8 + codePage.length() + 1 + body.length;
        Bytes sig = new Bytes().raw(String.format("%04X%04X", sigSize, elements).getBytes(StandardCharsets.US_ASCII))
                .cstr(codePage).raw(body);

        Text text = new Text();
        // The text area holds only the referenced class, so its offset is 1.
        int classOffset = text.of(referencedClass);
        byte[] textBytes = text.bytes.bytes();

        // rcode block: IVS (offsets relative to it), action segment, debug segment
        Bytes ivs = new Bytes();
        int ivsSize = 160, dbOffset = 160, ooOffset = 160 + 80;
        // Each pad call fixes a sub-block's end at an absolute offset inside the initial value
        // segment. The header area ends at 160, the database entry at 240 and the OO info at 288,
        // where the action segment begins.
        ivs.z(52).l(dbOffset).z(20).b(1).z(71).l(ooOffset).z(8).pad(ivsSize);
        ivs.l(0).b(0).z(3).l(4711).z(2).raw(fixed(database, 33)).raw(fixed("PROGRESS", 33)).pad(dbOffset + 80);
        ivs.l(0).s(0).z(2).l(8).s(1).z(4).z(4).z(4).z(2).z(4).z(2).b(0).z(1).l(0).pad(ooOffset + 48);
        int actionLocation = ivs.size();
        // The action segment is 48 bytes, with the class's text offset at byte 40. The debug
        // segment therefore starts at 336.
        Bytes action = new Bytes().z(8).z(16).z(16).l(classOffset).b(0).z(3);
        int debugLocation = actionLocation + action.size();
        Bytes debug = new Bytes().z(4).l(16).z(4).l(0);
        // Each include entry takes 11 bytes plus its NUL-terminated name and stores the offset of
        // the next entry, or 0 for the last. After the 16-byte head, a first file named a.i points
        // to 16 + 11 + 4 = 31.
        for (int i = 0; i < includeFiles.length; i++) {
            int next = i + 1 < includeFiles.length ? debug.size() + 11 + includeFiles[i].length() + 1 : 0;
            debug.l(next).z(2).s(0).b(i).z(2).cstr(includeFiles[i]);
        }
        Bytes rcode = new Bytes().raw(ivs.bytes()).raw(action.bytes()).raw(debug.bytes());

        // segment table (V10: 4 action and 4 ecode segments), then the text segment descriptor and text
        Bytes seg = new Bytes().l(0).l(actionLocation).z(12).z(16).l(debugLocation)
                .l(ivsSize).l(action.size()).z(12).z(16).l(debug.size()).s(0).s(0).s(0);
        int segHeader = seg.size();
        // Pads the segment table so that the 68-byte header, the signature and the table together
        // reach RCodeUtils.round4 of their combined length, counted from the start of the file.
        seg.pad((int) RCodeUtils.round4(68 + sigSize + segHeader) - 68 - sigSize);
        // text segment descriptor: languages NUL, location (relative to the descriptor end), size, 32-byte code page
        seg.cstr("").l(0).l(textBytes.length).raw(fixed("UTF-8", 32)).b(0).raw(textBytes);

        int segSize = seg.size();
        byte[] segBytes = seg.bytes();
        // A null type block is written as nothing, and its size in the header is 0.
        byte[] tb = typeBlock == null ? new byte[0] : typeBlock;
        return header(1009, sigSize, segSize, tb.length, rcode.size()).raw(sig.bytes()).raw(segBytes).raw(rcode.bytes())
                .raw(tb).bytes();
    }

    /**
     * Returns a zero-filled array of the given length holding at most length - 1 bytes of the
     * string, so the last byte is always NUL. Longer strings are cut: fixed("UTF-8", 32) gives
     * five bytes and then 27 zeros.
     */
    static byte[] fixed(String s, int length) {
        byte[] b = new byte[length];
        byte[] src = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(src, 0, b, 0, Math.min(src.length, length - 1));
        return b;
    }

    // ---------------------------------------------------------------- procedure library

    /** A .pl: 22-byte header, directory header, the members, then one 512-byte directory block at the end. */
    static byte[] library(String codePage, Map<String, byte[]> members) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Members begin after the 22-byte header and the 16 bytes of count, zero and directory
        // offset. Their offsets count from the file start: a first member is at 38, and if it is
        // 100 bytes long the next is at 138.
        int start = 22 + 16;
        Map<String, Integer> offsets = new HashMap<String, Integer>();
        for (Map.Entry<String, byte[]> m : members.entrySet()) {
            offsets.put(m.getKey(), start + data.size());
            data.write(m.getValue(), 0, m.getValue().length);
        }
        int dirStart = start + data.size();
        ByteArrayOutputStream dir = new ByteArrayOutputStream();
        // This walk goes over the same unchanged map as the one that placed the data, so entries
        // come in the same order as the member bytes. Each entry has the 0xFF marker, a one-byte
        // name length, the name, two zero bytes, the 8-byte offset, a byte 10, the 4-byte size and
        // 40 zero bytes.
        for (Map.Entry<String, byte[]> m : members.entrySet()) {
            byte[] name = m.getKey().getBytes(StandardCharsets.US_ASCII);
            dir.write(0xFF);
            dir.write(name.length);
            dir.write(name, 0, name.length);
            dir.write(0);
            dir.write(0);
            writeBigEndian(dir, offsets.get(m.getKey()), 8);
            dir.write(10);
            writeBigEndian(dir, m.getValue().length, 4);
            writeBigEndian(dir, 0, 4 + 4 + 16 + 8);
        }
        // 0xFE ends the directory, and zeros fill it out to 512 bytes. Entries already longer than
        // 512 bytes get no fill.
        dir.write(0xFE);
        while (dir.size() < 512) dir.write(0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(215);
        out.write(7);
        out.write(fixed(codePage, 20), 0, 20);
        writeBigEndian(out, members.size(), 4);
        writeBigEndian(out, 0, 4);
        writeBigEndian(out, dirStart, 8);
        out.write(data.toByteArray(), 0, data.size());
        out.write(dir.toByteArray(), 0, dir.size());
        return out.toByteArray();
    }

    /**
     * Writes the most significant byte first, so writeBigEndian(out, 0x0102, 4) gives 00 01 02
     * read as 00 00 01 02. When length is over 8 the extra leading bytes are zeros, so length 40
     * with value 0 gives 40 zero bytes.
     */
    private static void writeBigEndian(ByteArrayOutputStream out, long value, int length) {
        for (int i = length - 1; i >= 0; i--)
            out.write(i >= 8 ? 0 : (int) (value >> (8 * i)));
    }

    /**
     * Creates missing parent folders before writing, and returns the file so callers can pass its
     * path on.
     */
    static File write(File dir, String name, byte[] bytes) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * No instances; every builder here is static or a nested class.
     */
    private RCodeFiles() {
    }
}
