package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;

/**
 * 
 * Provides several utility methods for dealing with rcode or rcode libraries
 * 
 */
@SuppressWarnings("nls")
public final class RCodeUtils {

    private RCodeUtils() {
        // Prevent instantiation
    }

    // Mask to round values up to the next multiple of 8
    private static final int ROUND_8_MASK = 7;

    // Mask used by round16
    private static final int ROUND_16_MASK = 15;

    // Mask to round values up to the next multiple of 4
    private static final int ROUND_4_MASK = 3;

    private static final int A_VAL = 10;

    private static final int B_VAL = 11;

    private static final int C_VAL = 12;

    private static final int D_VAL = 13;

    private static final int E_VAL = 14;

    private static final int F_VAL = 15;

    private static final int HEX_BIT = 0xFF;

    /**
     * Place value of the first of four hex digits (16 cubed). TWO_BYTE and ONE_BYTE are the next
     * two.
     */
    private static final int THREE_BYTE = 4096;

    private static final int TWO_BYTE = 256;

    private static final int ONE_BYTE = 16;

    /**
     * 
     * @param b1
     *            byte
     * @param b2
     *            byte
     * @param b3
     *            byte
     * @param b4
     *            byte
     * @return integer
     */
    public static final int signedBytesToInt(byte b1, byte b2, byte b3, byte b4) {
        // b1 supplies the top 8 bits and the sign, and b4 is the least significant byte.
        return (b1 << 24) + ((b2 & HEX_BIT) << 16) + ((b3 & HEX_BIT) << 8) + (b4 & HEX_BIT);
    }

    /**
     * 
     * @param b1
     *            byte
     * @param b2
     *            byte
     * @param b3
     *            byte
     * @param b4
     *            byte
     * @return integer
     */
    public static final int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        // Arguments are taken most significant first. Example: 0x00, 0x00, 0x01, 0x02 gives 258.
        return ((b1 & HEX_BIT) << 24) + ((b2 & HEX_BIT) << 16) + ((b3 & HEX_BIT) << 8)
                + (b4 & HEX_BIT);
    }

    /**
     * 
     * @param b1
     *            high order byte
     * @param b2
     *            low order byte
     * @return char
     */
    public static final char bytesToChar(byte b1, byte b2) {
        // ByteBuffer defaults to big-endian, so b1 is the high byte.
        ByteBuffer bb = ByteBuffer.wrap(new byte[] { b1, b2 });
        return bb.getChar();
    }

    /**
     * 
     * @param b1
     *            high order byte
     * @param b2
     *            byte
     * @param b3
     *            byte
     * @param b4
     *            byte
     * @param b5
     *            byte
     * @param b6
     *            byte
     * @param b7
     *            byte
     * @param b8
     *            low order byte
     * @return long
     */
    public static final long bytesToLong(byte b1, byte b2, byte b3, byte b4, byte b5, byte b6,
            byte b7, byte b8) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[] { b1, b2, b3, b4, b5, b6, b7, b8 });
        return bb.getLong();
    }

    /**
     * 
     * @param b1
     *            high order byte
     * @param b2
     *            low order byte
     * @return short
     */
    public static final int bytesToShort(byte b1, byte b2) {
        // The result is unsigned, from 0 to 65535.
        return ((b1 & HEX_BIT) << 8) | (b2 & HEX_BIT);
    }

    /**
     * 
     * @param b
     *            low order byte
     * @return unsigned byte
     */
    public static final int byteToInt(byte b) {
        return b & HEX_BIT;
    }

    /**
     * 
     * @param rfile
     *            random access file to read
     * @return next 4 bytes as an int relative to current position
     * @throws IOException
     */
    public static final int readLong(BufferedRandomAccessFile rfile) throws IOException {
        // The result is a 4-byte int. If the read returns fewer bytes, the rest stay zero because
        // a new array is zero filled.
        byte b[] = new byte[4];
        rfile.read(b);
        // The file stores these bytes little-endian, so they are passed reversed. Bytes 01 00 00
        // 00 give 1.
        return bytesToInt(b[3], b[2], b[1], b[0]);
    }

    /**
     * 
     * @param rfile
     *            random access file to read
     * @return next 2 bytes as an int
     * @throws IOException
     */
    public static final int readShort(BufferedRandomAccessFile rfile) throws IOException {
        byte b[] = new byte[2];
        rfile.read(b);
        return bytesToShort(b[1], b[0]);
    }

    /**
     * 
     * @param rfile
     *            random access file to read
     * @return next byte as an int
     * @throws IOException
     */
    public static final int readByte(BufferedRandomAccessFile rfile) throws IOException {
        byte b[] = new byte[1];
        rfile.read(b);
        return byteToInt(b[0]);
    }

    public static final String readString(BufferedRandomAccessFile rfile) {
        try {
            byte[] b = new byte[1];
            byte[] bb = new byte[0];
            byte[] bc = null;

            do {
                // End of file counts as a terminator, so the loop always ends.
                if(rfile.read(b) < 0)
                    b[0] = 0;
                // The buffer grows by one byte per pass and keeps the zero terminator as its last
                // byte, where getString stops.
                bc = bb;
                bb = new byte[bc.length + 1];
                System.arraycopy(bc, 0, bb, 0, bc.length);
                System.arraycopy(b, 0, bb, bb.length - 1, b.length);
            }
            while(b[0] != 0);

            InputStreamReader r = null;
            try {
                // Decoded with the platform default charset.
                r = new InputStreamReader(new ByteArrayInputStream(bb));
                return getString(r);
            }
            finally {
                if(r != null)
                    r.close();
            }
        }
        catch(IOException e) {
            // An IO failure yields null rather than an exception.
            return null;
        }
    }

    /**
     * 
     * @param hex
     *            4 character hex value (i.e. "00FF")
     * @return int Decimal value
     * @throws RCodeReadException
     *             if invalid character passed in
     */
    public static final int asciiHexToInt(char[] hex) throws RCodeReadException {
        int num = 0;
        // Example: "00FF" gives 0*4096 + 0*256 + 15*16 + 15 = 255. At least four characters are
        // needed, and only uppercase A to F are accepted.
        num = hexCharToInt(hex[0]) * THREE_BYTE;
        num = num + (hexCharToInt(hex[1]) * TWO_BYTE);

        num = num + (hexCharToInt(hex[2]) * ONE_BYTE);
        num = num + (hexCharToInt(hex[3]));
        return num;
    }

    /**
     * 
     * @param hex
     *            Hex character (0-9, A-F)
     * @return int decimal value
     * @throws RCodeReadException
     *             if invalid character passed in
     */
    public static final int hexCharToInt(char hex) throws RCodeReadException {
        switch(hex) {
        case 'A': // NON-NLS-1
            return A_VAL;
        case 'B': // NON-NLS-1
            return B_VAL;
        case 'C': // NON-NLS-1
            return C_VAL;
        case 'D': // NON-NLS-1
            return D_VAL;
        case 'E': // NON-NLS-1
            return E_VAL;
        case 'F': // NON-NLS-1
            return F_VAL;
        default:
            try {
                // Lowercase letters and other non-digits end up here and become
                // RCodeReadException.
                return Integer.parseInt(String.valueOf(hex));
            }
            catch(NumberFormatException e) {
                throw new RCodeReadException("Invalid prototype information");
            }
        }
    }

    /**
     * 
     * @param reader
     *            character stream
     * @return string
     * @throws IOException
     *             if there is an IO problem
     */
    public static final String getString(Reader reader) throws IOException {
        StringBuilder buf = new StringBuilder(128);

        int chr;
        do {
            chr = reader.read();
            // Stops at the first NUL character or at end of stream (read returns -1). The
            // terminator is not appended.
            if(chr > 0)
                buf.append((char)chr);
        }
        while(chr > 0);

        return buf.toString();
    }

    /**
     * 
     * @param b
     *            byte array containing text
     * @throws IOException
     *             if there is an IO problem
     */
    public static final String getString(byte[] b, int offset, String codePage) throws IOException {
        Reader reader = null;
        String s = null;
        try {
            // An unknown codePage raises UnsupportedEncodingException, which is an IOException.
            reader = new InputStreamReader(new ByteArrayInputStream(b, offset, b.length - offset),
                    codePage);

            s = getString(reader);
        }
        catch(IOException e) {
            throw e;
        }
        finally {
            if(reader != null)
                reader.close();
        }

        return s;
    }

    public static final String getNullTerminatedString(byte[] b, int offset) throws IOException {
        int l = 0;
        int c = b[offset];
        // l counts the bytes scanned, terminator included. For "ab" then 0 at offset 0, l ends at
        // 3 and length is 2.
        while(c != 0 && l < b.length) {
            c = b[offset + l++];
        }
        // an empty string leaves l at 0
        int length = Math.max(l - 1, 0);
        byte[] s = new byte[length];
        System.arraycopy(b, offset, s, 0, length);
        // Decoded with the platform default charset.
        return new String(s);
    }

    /**
     * 
     * @param b
     *            byte array containing text
     * @throws IOException
     *             if there is an IO problem
     */
    public static final String getString(byte[] b, int offset) throws IOException {
        Reader reader = null;
        String s = null;
        try {
            reader = new InputStreamReader(new ByteArrayInputStream(b, offset, b.length - offset));

            s = getString(reader);
        }
        catch(IOException e) {
            throw e;
        }
        finally {
            if(reader != null)
                reader.close();
        }

        return s;
    }

    /**
     * 
     * @param bytes
     *            array of bytes
     * @param offset
     *            into byte array
     * @return short
     */
    public static final int readShort(byte[] bytes, int offset) {
        // Little-endian: the byte at offset is the low byte.
        return bytesToShort(bytes[offset + 1], bytes[offset + 0]);
    }

    /**
     * 
     * @param bytes
     *            array of bytes
     * @param offset
     *            into byte array
     * @return integer
     */
    public static final int readInt(byte[] bytes, int offset) {
        return bytesToInt(bytes[offset + 3], bytes[offset + 2], bytes[offset + 1], bytes[offset + 0]);
    }

    public static final int readShort(InputStream stream) throws IOException {
        byte shortb[] = new byte[2];
        // Bytes the stream does not deliver stay zero.
        stream.read(shortb);
        return bytesToShort(shortb[1], shortb[0]);
    }

    public static final int readInt(InputStream stream) throws IOException {
        byte intb[] = new byte[4];
        stream.read(intb);
        return bytesToInt(intb[3], intb[2], intb[1], intb[0]);
    }

    public static final long round8(long i) {
        // Example: 13 rounds to 16, and 16 stays 16.
        return (i + ROUND_8_MASK) & ~ROUND_8_MASK;
    }

    public static final long round4(long i) {
        // Example: 178 rounds to 180.
        return (i + ROUND_4_MASK) & ~ROUND_4_MASK;
    }

    public static final long round16(long i) {
        return (i + ROUND_16_MASK) & ~ROUND_16_MASK;
    }

    public static boolean isRCodeVersionLessThanV11(BufferedRandomAccessFile rfile, long rcode_position) throws IOException {
        if(rfile != null) {
            int version;
            // check if version is atleast 11 i.e. is rcode format for 11.0 versions
            rfile.seek(rcode_position + 14L);
            version = readShort(rfile);
            // Versions from 1100 up use the 11 formats.
            if(version < 1100) {
                return true;
            }
            return false;
        }
        // With no file, the pre-11 layout is assumed.
        return true;
    }

}
