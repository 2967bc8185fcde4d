package com.daltelin.core.reflect;

/**
 * An accessor object representing a dataset variable.
 * 
 */
public class DatasetElementV11 extends DatasetElement {

    protected DatasetElementV11(TextArea textArea, IAccessorInformation accessor) {
        super(textArea, accessor);
    }

    // size is padded up to the next 8-byte boundary
    @Override
    protected long getBuffersSize() {
        int bufferSize = super.buffer_count * 4;
        bufferSize += (8 - (bufferSize % 8)) % 8;
        return bufferSize;
    }
}
