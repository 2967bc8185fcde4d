/*
 * Constants only: header sizes 6 and 5, five distinct negative marker bytes from -2 down to -6,
 * shift counts, and three masks all equal to 0xFF.
 */
package com.daltelin.core.runtime;

public interface IAVMMessageConstants
{
    // Message size
    public final static byte MSG_HEADER_SIZE = 6;

    // Packet header size
    public final static byte PACKET_HEADER_SIZE = 5;

    // Marker byte definitions
    public final static byte MSG_HEADER_BEGIN = -2;
    public final static byte MSG_HEADER_END = -3;
    public final static byte PACKET_BEGIN = -4;
    public final static byte PACKET_END = -5;
    public final static byte MSG_END = -6;

    // Shift definitions
    public final static int SHIFT_24 = 24;
    /**
     * Shifting an int right by 24, 16 or 8 and then masking with 0xFF isolates one byte.
     */
    public final static int SHIFT_16 = 16;
    public final static int SHIFT_8 = 8;

    // Mask definitions
    public final static int BYTE_MASK = 0xFF;
    public final static int INT_MASK = 0xFF;
    public final static int LONG_MASK = 0xFF;
}
