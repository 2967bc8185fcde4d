package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

/**
 * Lazily parses one rcode image that starts at offset within rfile. Each section is read at most
 * once and cached in its field, and only getDebug ever drops and re-reads one. After a 68-byte
 * fixed header the sections follow back to back: signature, segment table, rcode block, type
 * block.
 */
public final class RCodeObject {

    private RCodeHeader header;

    private SegmentTable segmentTable;

    private SignatureBlock signature;

    private TypeBlock typeBlock;

    private DebugBlock debugBlock;

    private BufferedRandomAccessFile rfile;

    private RCodeBlock rcodeBlock;

    /**
     * Start of the rcode image in rfile: 0 for a standalone file, or the entry offset inside a
     * library.
     */
    private long offset;

    private boolean disposed;

    /**
     * True only when this object opened rfile itself, and dispose closes the file only in that
     * case.
     */
    private boolean ownsFile;

    private RCodeClassInfo classInfo;

    private RCodeProcedureInfo procedureInfo;

    private LibraryEntry entry;

    private ProcedureTable procedureTable;

    private FrameTable frameTable;

    private TextSegmentDescriptor textSegment;

    /**
     * Read when the debug block is built, so it must be set before the first debug read to take
     * effect.
     */
    private boolean useAbsolutePath = false;

    protected RCodeObject() {
    }

    /**
     * 
     * @param file
     *            File object pointing to location of RCode.
     * @throws RCodeReadException
     *             Thrown if there is an error associated with parsing the RCode.
     * @throws IOException
     *             Thrown if there is an error associated with IO operations on the file object.
     */
    public RCodeObject(File file) throws IOException, RCodeReadException {
        if(file == null)
            throw new IllegalArgumentException("file entry was null");

        // The header is read at once, so a file that is not rcode fails here rather than on first
        // use.
        openFile(file);
        // finalize() will close this obj
    }

    private void openFile(File file) throws IOException, RCodeReadException {
        try {
            rfile = new BufferedRandomAccessFile(file, "r");
            ownsFile = true;
            offset = 0;
            readHeader(rfile, offset);
        }
        catch(IOException e) {
            // Closes the file opened above before rethrowing, because a constructor that throws
            // leaves the caller no object to dispose.
            dispose();
            throw e;
        }
        catch(RCodeReadException e) {
            dispose();
            throw e;
        }
    }

    /**
     * 
     * @param path
     *            File path pointing to the location of RCode.
     * @throws RCodeReadException
     *             Thrown if there is an error associated with parsing the RCode.
     * @throws IOException
     *             Thrown if there is an error associated with IO operations on the file path.
     */
    public RCodeObject(IPath path) throws IOException, RCodeReadException {
        if(path == null)
            throw new IllegalArgumentException("file path was null");

        openFile(path.toFile());
    }

    /**
     * Provide an interface for reflecting on rcode that is nested in a source like a procedure library.
     * 
     * @param rfile
     *            File associated with the parent of the rcode
     * @param offset
     *            Offset to the start of the rcode
     * @throws RCodeReadException
     *             Thrown if there is an error associated with parsing the RCode.
     * @throws IOException
     *             Thrown if there is an error associated with IO operations on the file.
     */
    public RCodeObject(BufferedRandomAccessFile rfile, long offset) throws IOException,
            RCodeReadException {
        if(rfile == null || offset < 0)
            throw new IllegalArgumentException("file entry was null");
        // The caller keeps ownership of rfile. ownsFile stays false, so dispose never closes it.
        this.rfile = rfile;
        this.offset = offset;
        readHeader(rfile, offset);
    }

    protected RCodeObject(LibraryEntry entry) throws IOException, RCodeReadException {
        if(entry == null)
            throw new IllegalArgumentException("library entry was null");

        this.entry = entry;
        // The file belongs to the library, and this object only reads from it at the entry offset.
        this.rfile = entry.getLibrary().getRFile();
        this.offset = entry.getOffset();
        readHeader(rfile, offset);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    /**
     * Dispose of this rcode object while closing any file handles used to read the rcode. This action occurs automatically during java garbage
     * collection so it is not advised to call this dispose method directly unless you are handling application shutdown or special code that
     * needs to redefine rcode that it previously read.
     */
    public void dispose() {
        // Synchronized and idempotent, so finalize and an explicit call cannot close the file
        // twice.
        synchronized(this) {
            if(disposed) {
                return;
            }

            if(rfile != null) {
                try {
                    // A shared file, from a library or from the caller, stays open, and only the
                    // entry reference is dropped.
                    if(entry == null && ownsFile) {
                        rfile.close();
                        rfile = null;
                    }
                    else {
                        // the library owns the file, only drop the entry
                        this.entry = null;
                    }
                }
                catch(IOException e) {
                    // ignore can't do anything about this
                }
            }

            disposed = true;
        }
    }

    /**
     * Useful for tests to know if an rcode object is disposed.
     */
    public boolean isDisposed() {
        synchronized(this) {
            return disposed;
        }
    }

    /**
     * Every read helper calls this. The public getters skip reading when their field is already
     * set, so sections cached before dispose stay available.
     */
    private void checkDisposed() {
        synchronized(this) {
            if(disposed)
                throw new IllegalStateException("This rcode object has been disposed");
        }
    }

    /**
     * Order matters. The procedure table needs the segment table, the frame table follows the
     * procedure table, the text segments follow the frame table, and the rcode block needs the
     * text segments.
     */
    protected void readEverything(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        // Rule to read out everything in one pass no matter what
        readHeader(rfile, rcode_position); // the generic one
        readSignature(rfile, rcode_position);
        readSegmentTable(rfile, rcode_position);

        readProcedureTable(rfile, rcode_position);
        readFrameTable(rfile, rcode_position);
        readTextSegments(rfile, rcode_position);

        readRCodeBlock(rfile, rcode_position); // now we can do this
        readTypeBlock(rfile, rcode_position);
        readDebugBlock(true, rfile, rcode_position);
    }

    protected void readEverything() throws IOException, RCodeReadException {
        readEverything(rfile, offset);
    }

    protected void readDebugInfo(boolean readXrefTokens, BufferedRandomAccessFile rfile,
            long rcode_position) throws IOException, RCodeReadException {
        readHeader(rfile, rcode_position);
        readSegmentTable(rfile, rcode_position);
        readDebugBlock(readXrefTokens, rfile, rcode_position);
    }

    protected void readSignatureInfo(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        readHeader(rfile, rcode_position);
        readSignature(rfile, rcode_position);
    }

    /**
     * Unlike the other combined readers this does not read the header first, since readTypeBlock
     * does that itself.
     */
    protected void readTypeInfo(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        readTypeBlock(rfile, rcode_position);
    }

    protected void readTypeBlock() throws RCodeReadException, IOException {
        readTypeBlock(rfile, offset);
    }

    protected void readRCodeBlock() throws RCodeReadException, IOException {
        readRCodeBlock(rfile, offset);
    }

    private void readHeader() throws RCodeReadException, IOException {
        readHeader(rfile, offset);
    }

    protected void readDebugBlock(boolean readXrefTokens) throws RCodeReadException, IOException {
        readDebugBlock(readXrefTokens, rfile, offset);
    }

    protected void readSignature() throws RCodeReadException, IOException {
        readSignature(rfile, offset);
    }

    /**
     * Read the rcode block header from the rcode file. We might be reading rcode that starts at position 0 (standalone rcode file) or rcode
     * that starts at a non-zero position (rcode in a procedure library).
     * 
     * @param rfile
     * @param rcode_position
     * @throws IOException
     * @throws RCodeReadException
     */
    private void readHeader(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        if(rfile == null) {
            throw new IllegalArgumentException("file was null");
        }

        checkDisposed();

        // The header is cached on the first call, and later calls with another rcode_position keep
        // that first header.
        if(header == null) {
            // The version check seeks rfile, so every reader must position the file again
            // afterwards.
            if(RCodeUtils.isRCodeVersionLessThanV11(rfile, rcode_position)) {
                header = new RCodeHeader(rfile, rcode_position);
            }
            else {
                header = new RCodeHeaderV11(rfile, rcode_position);
            }
        }
    }

    private void readSignature(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        checkDisposed();

        // readHeader first to get signature size in header
        if(signature == null) {
            readHeader(rfile, rcode_position);

            if(RCodeUtils.isRCodeVersionLessThanV11(rfile, rcode_position)) {
                signature = new SignatureBlock(this);
            }
            else {
                signature = new SignatureBlockV11(this);
            }
            // The signature starts right after the 68-byte fixed header.
            long signature_position = rcode_position + 68L;
            signature.read(rfile, signature_position, header.signature_size);
        }
    }

    private void readSegmentTable(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        checkDisposed();

        if(segmentTable == null) {
            // readHeader first to get segment table size in header
            readHeader(rfile, rcode_position);

            segmentTable = new SegmentTable();
            // Example: offset 0 and a 100-byte signature put the segment table at 168.
            long segment_table_position = rcode_position + 68L
                    + header.signature_size;
            segmentTable.read(rfile, segment_table_position, header.segment_table_size,
                    header.compiler_version);
        }
    }

    private void readRCodeBlock(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        checkDisposed();

        if(rcodeBlock == null) {
            // the text segments have to be read first
            readTextSegments(rfile, rcode_position);
            // Same example with a 200-byte segment table puts the rcode block at 368.
            long ivs_position = getRCodeBlockLocation(rcode_position);
            rcodeBlock = new RCodeBlock(this);
            rcodeBlock.read(rfile, ivs_position);
        }
    }

    private long getRCodeBlockLocation(long rcode_position) {
        return rcode_position + 68L + header.signature_size
                + header.segment_table_size;
    }

    private void readTypeBlock(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        checkDisposed();

        if(typeBlock == null) {
            readHeader(rfile, rcode_position);
            long type_block_position = rcode_position + 68L
                    + header.signature_size + header.segment_table_size + header.rcode_size;
            // With a zero type_block_size typeBlock stays null, and getTypeBlock returns null.
            if(type_block_position > 0 && header.type_block_size > 0) {

                if(RCodeUtils.isRCodeVersionLessThanV11(rfile, rcode_position)) {
                    typeBlock = new TypeBlock(rfile, type_block_position);
                }
                else {
                    typeBlock = new TypeBlockV11(rfile, type_block_position);
                }
            }
        }
    }

    private void readDebugBlock(boolean readXrefTokens, BufferedRandomAccessFile rfile,
            long rcode_position) throws IOException, RCodeReadException {
        checkDisposed();

        if(debugBlock == null) {
            readSegmentTable(rfile, rcode_position);
            // When the segment table records no debug segment, debugBlock stays null and getDebug
            // returns null.
            if(segmentTable.getDebugSegSize() > 0 && segmentTable.getDebugSegLocation() > 0) {
                debugBlock = new DebugBlock(readXrefTokens);
                if(useAbsolutePath) {
                    debugBlock.setUseAbsolutePath();
                }
                long debug_segment_position = getDebugSegmentLocation(rcode_position);
                debugBlock.read(rfile, debug_segment_position, segmentTable.getDebugSegSize());
            }
        }
    }

    private long getDebugSegmentLocation(long rcode_position) {
        // The debug segment location is counted from the start of the rcode block.
        return rcode_position + 68L
                + header.segment_table_size + header.signature_size + segmentTable.getDebugSegLocation();
    }

    private void readTextSegments(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        checkDisposed();

        if(textSegment == null) {
            // we need the frame table read first
            readFrameTable(rfile, rcode_position);
            long text_segment_position = getTextSegmentLocation(rcode_position);
            this.textSegment = new TextSegmentDescriptor();

            textSegment.read(rfile, text_segment_position);
        }
    }

    private long getTextSegmentLocation(long rcode_position) {
        // Procedure and frame tables must already be read, because their sizes fix this position.
        return getFrameTablePosition(rcode_position) + frameTable.size();
    }

    private void readProcedureTable(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        checkDisposed();

        if(procedureTable == null) {
            // Need to read segment table first.
            readSegmentTable(rfile, rcode_position);

            long segment_position = getProcedureTableLocation(rcode_position);
            this.procedureTable = new ProcedureTable();
            procedureTable.read(rfile, segment_position, segmentTable.ipacs_table_size);
        }

    }

    private long getProcedureTableLocation(long rcode_position) {
        // Rounded up to a multiple of 4. Example: offset 0, a 100-byte signature and a 10-byte
        // segment table header give 178, which becomes 180.
        return RCodeUtils.round4(rcode_position + 68L
                + header.signature_size + segmentTable.segment_table_header_size);
    }

    private void readFrameTable(BufferedRandomAccessFile rfile, long rcode_position)
            throws IOException, RCodeReadException {
        checkDisposed();

        if(frameTable == null) {
            // we need procedure table read first
            readProcedureTable(rfile, rcode_position);

            long frame_table_position = getFrameTablePosition(rcode_position);
            this.frameTable = new FrameTable();
            frameTable.read(rfile, frame_table_position, segmentTable.frame_segment_table_size);
        }
    }

    private long getFrameTablePosition(long rcode_position) {
        // procedureTable must be read before this is called.
        return getProcedureTableLocation(rcode_position) + procedureTable.size();
    }

    protected void print() throws IOException, RCodeReadException {
        System.out.println("RCode File ===========");
        System.out.println();
        if(header != null)
            header.print();
        if(rcodeBlock != null)
            rcodeBlock.print();
        if(signature != null)
            signature.print();
        if(segmentTable != null)
            segmentTable.print();
        if(typeBlock != null)
            typeBlock.print();
        if(textSegment != null)
            textSegment.print();
        if(debugBlock != null)
            debugBlock.print();
    }

    public SignatureBlock getSignature() throws RCodeReadException, IOException {
        if(this.signature == null) {
            readSignature();
        }
        return this.signature;
    }

    public DebugBlock getDebug() throws RCodeReadException, IOException {
        return getDebug(true);
    }

    public DebugBlock getDebug(boolean readXREFTokens) throws RCodeReadException, IOException {
        // The debug block might have been read without the xref information.
        // If it was requested now, re-read the debug block.
        if(debugBlock == null) {
            readDebugBlock(readXREFTokens);
        } 
        else
        if(!debugBlock.xrefTokensLoaded() && readXREFTokens ) {
            // A block read without xref tokens is dropped and read again with them. A block that
            // has them is returned even when they were not asked for.
            debugBlock = null;
            readDebugBlock(readXREFTokens);
        }
        return this.debugBlock;
    }

    protected TypeBlock getTypeBlock() throws RCodeReadException, IOException {
        if(this.typeBlock == null) {
            readTypeBlock();
        }
        return this.typeBlock;
    }

    protected RCodeBlock getRCodeBlock() throws RCodeReadException, IOException {
        if(rcodeBlock == null)
            readRCodeBlock();
        return this.rcodeBlock;
    }

    public boolean isClass() throws RCodeReadException, IOException {
        return getHeader().isClass();
    }

    public boolean isInterface() throws RCodeReadException, IOException {
        // Procedure rcode is never an interface.
        if(isClass()) {
            return getClassInfo().isInterface();
        }
        return false;
    }

    /**
     * 
     * @return Integer representing the version of the RCode.
     * @throws IOException
     * @throws RCodeReadException
     */
    public int getVersion() throws RCodeReadException, IOException {
        return getHeader().getVersion();
    }

    public DatabaseDescriptor[] getDatabases() throws RCodeReadException, IOException {
        return getRCodeBlock().getIVSSegment().getDatabases();
    }

    protected RCodeHeader getHeader() throws RCodeReadException, IOException {
        if(header == null)
            readHeader();
        return this.header;
    }

    /**
     * 
     * @return The RCodeClassInfo object or null if the rcode represents a procedure
     * @throws RCodeReadException
     * @throws IOException
     */
    public RCodeClassInfo getClassInfo() throws RCodeReadException, IOException {
        // Stays null for procedure rcode, so each call for a procedure repeats the isClass check.
        if(classInfo == null) {
            if(isClass()) {
                classInfo = new RCodeClassInfo(getTypeBlock());
            }
        }

        return classInfo;
    }

    /**
     * 
     * @return The RCodeProcedureInfo object or null if the rcode represents a class
     * @throws RCodeReadException
     * @throws IOException
     */
    public RCodeProcedureInfo getProcedureInfo() throws RCodeReadException, IOException {
        if(procedureInfo == null) {
            if(!isClass()) {
                procedureInfo = new RCodeProcedureInfo(getRCodeBlock());
            }
        }

        return procedureInfo;
    }

    /**
     * Sets a flag so the debug block uses the absolute path of include files.
     */
    public void setUseAbsolutePath() {
        useAbsolutePath = true;
    }

    /**
     * textSegment is set only once the text segments are read, for example through getRCodeBlock.
     */
    protected TextArea getTextArea() {
        return textSegment.getTextArea();
    }

    /**
     * Null until some read has loaded the segment table.
     */
    protected SegmentTable getSegmentTable() {
        return this.segmentTable;
    }

    public TypeReferenceDescriptor[] getReferencedClasses() throws RCodeReadException, IOException {
        if(rcodeBlock == null)
            readRCodeBlock();
        return rcodeBlock.getTypeReferences();
    }
/**
 * Get the reference elements specified in the class definition.
 * @return
 * @throws RCodeReadException
 * @throws IOException
 */
    public ElementReferenceDescriptor[] getReferenceElements() throws RCodeReadException, IOException {
        if (rcodeBlock == null)
            readRCodeBlock();
        return rcodeBlock.getReferenceElements();
    }

}
