/*
 * Parses an r-code signature block into the main block's signature, its internal procedures, its
 * user-defined functions and its temp-table definitions. read seeks to the block and checks the
 * size in the block's header against the size the caller expects. It then reads the element count
 * and a code-page string that may carry a version prefix, and decodes the rest into a char buffer
 * using that code page. A single cursor, m_bufPos, walks the buffer: getString pulls out tokens,
 * findChar looks ahead without moving, and callers inspect the character just before the cursor to
 * learn which separator ended a token. The main signature is parsed first, then each remaining
 * element by its kind token, and the buffer is dropped afterwards, so the parsing methods work
 * only while read is running.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.util.BufferedRandomAccessFile;
import com.daltelin.core.util.CodePageUtil;
import com.daltelin.pdt.core.NamePool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.nio.charset.MalformedInputException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignatureBlock
{

    /**
     * After read this count excludes the main block, so it is the number of internal elements that
     * getInternalSignatures loops over.
     */
    protected int signatureElements; // number of signature elements
    protected String codePage;
    /**
     * Size taken from the block's own header; read throws unless it equals the size the caller
     * passed in.
     */
    protected int signature_size;

    /**
     * Decoded signature text, held only while read runs and set to null afterwards. Slots the
     * decoder never filled keep the array default '\0', which the scanners treat as a terminator.
     */
    protected char m_buffer[];
    /**
     * Cursor shared by every parsing method, starting at the field default of 0. getString leaves
     * it one past the separator that ended the last token, so m_buffer[m_bufPos - 1] shows which
     * separator that was.
     */
    protected int m_bufPos;

    /**
     * Filled in block order by getInternalSignatures; procedures and functions share the
     * InternalProcedure type and differ only by kind.
     */
    protected List<InternalProcedure> procedures;
    protected List<InternalProcedure> functions;
    protected List<ProcedureTempTable> tempTables;

    protected InternalProcedure mainProcedure;

    // version 0 == signature doesn't have namespace/XML node name
    // version 1 and 2 == signature has namespace
    // version 3 == signature has namespace and XML node names
    protected int signatureBlockVersion;

    protected SoftReference<Map<String, String>> dataTypesReference;

    /**
     * Shared instance fetched once in the constructor; most parsed names, types and modes go
     * through its lookup before being stored.
     */
    protected NamePool namePool;

    private final RCodeObject rcodeObject;

    protected SignatureBlock(RCodeObject rcodeObject)
    {
        this.rcodeObject = rcodeObject;
        namePool = NamePool.getInstance();
        procedures = new ArrayList<InternalProcedure>();
        functions = new ArrayList<InternalProcedure>();
        tempTables = new ArrayList<ProcedureTempTable>();
    }

    /**
     * Loads signature_size bytes at signature_position, validates the header, decodes the body
     * with the block's code page, then parses the main and internal signatures from that text. Any
     * IOException raised while decoding is rethrown as RCodeReadException.
     */
    protected void read(BufferedRandomAccessFile rfile, long signature_position, int signature_size)
            throws IOException,
            RCodeReadException
    {
        rfile.seek(signature_position);
        byte signatureBytes[] = new byte[signature_size];
        rfile.read(signatureBytes);
        // read the header as utf-8; the signature itself is decoded with its own code page below
        InputStreamReader stream = new InputStreamReader(
                new ByteArrayInputStream(signatureBytes), "UTF8");
        try {
            char[] hexField = new char[4];
            stream.read(hexField);
            this.signature_size = RCodeUtils.asciiHexToInt(hexField);

            if (this.signature_size != signature_size)
            {
                throw new RCodeReadException("Signature size does not match header signature size");
            }

            stream.read(hexField); // number of signature elements (type defines)
            signatureElements = RCodeUtils.asciiHexToInt(hexField);

            // A zero count means not even the main block has a signature, so there is nothing to
            // parse.
            if (signatureElements == 0)
            {
                throw new RCodeReadException(
                        "rfile does not contain any procedure prototye information, (maybe min-size was used?)");
            }

            // the main code block is not counted as an internal element
            signatureElements--;

            // Reads the code-page string that follows the two four-character header fields; in
            // newer blocks a four-character version such as "0003" precedes the code-page name.
            String fakeCodePage = RCodeUtils.getString(stream);
            stream.close();

            // fix codepage value
            if (fakeCodePage.length() > 4)
            {
                // check for signature block elements header.
                if (fakeCodePage.startsWith("0001"))
                {
                    signatureBlockVersion = 1;
                    codePage = fakeCodePage.substring(4);
                }
                else if (fakeCodePage.startsWith("0002"))
                {
                    signatureBlockVersion = 2;
                    codePage = fakeCodePage.substring(4);
                }
                else if (fakeCodePage.startsWith("0003"))
                {
                    signatureBlockVersion = 3;
                    codePage = fakeCodePage.substring(4);
                }
                else
                {
                    codePage = fakeCodePage;
                }
            }
            else
            {
                codePage = fakeCodePage;
            }
            String jcodePage = lookupJavaCodePage(codePage);

            int signature_offset = 0;
            int signature_length = 0;
            // Measured on the full string, prefix included, because the version digits also take
            // up header bytes; getBytes uses the platform default charset.
            int codePageLength = fakeCodePage.getBytes().length;

            // Example: with a 13-character code-page string and a 200-byte block, the offset is 4
            // + 4 + 13 + 1 = 22 and the length is 200 - 22 = 178.
            signature_offset = // start position (type defines)
            hexField.length + // number elements is
                    hexField.length + // 4 bytes
                    codePageLength + // code page
                    1; // trailing nul
            signature_length = // signature only contains ... (type defines + code)
            signature_size - (signature_offset);
            // A block too short to hold its own header ends the read here, before any slice is
            // taken.
            if (signature_length < 0)
            {
                throw new RCodeReadException("Negative signature lenght");
            }

            InputStream input = new ByteArrayInputStream(signatureBytes, signature_offset, signature_length);

            // handle char encodings not recognized by java
            try
            {
                stream = new InputStreamReader(input, jcodePage);
            }
            catch (UnsupportedEncodingException e)
            {
                // When Java does not know the mapped name, the body is decoded with the platform
                // default charset instead of failing.
                stream = new InputStreamReader(input);
            }

            // Sized by the byte length of the body, which is at least the decoded character count
            // for single- and multi-byte encodings alike.
            m_buffer = new char[signature_length];
            try
            {
                stream.read(m_buffer);
            }
            catch (MalformedInputException e)
            {
                // keep whatever could be decoded
            }
        }
        catch (IOException e)
        {
            throw new RCodeReadException(e);
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }

        // The main signature is at the start of the decoded text, so it must be parsed first; the
        // internal elements continue from wherever it leaves m_bufPos.
        mainProcedure = getMainSignature();

        // get user-defined functions and procedures / temp-tables
        if (signatureElements > 0)
        {
            getInternalSignatures();
        }

        // release the signature buffer
        m_buffer = null;
    }

    /**
     * Lookup java codepage equivalent of Progress codepage
     * 
     * @param progressCodePage progress code page
     * @return java code page name
     */
    protected String lookupJavaCodePage(String progressCodePage)
    {
        // read calls this method rather than CodePageUtil directly, so a subclass can override the
        // mapping.
        return CodePageUtil.lookupJavaCodePage(progressCodePage);
    }

    /**
     * Reads, in order, the name, the namespace (version above 0), the XML node name (version 3 and
     * up), a space-delimited skip, the reference-only flag, the before-table name and then the
     * fields. The order must match the block, because every read advances the shared cursor.
     */
    private void parseTempTable(ProcedureTempTable tempTable) throws RCodeReadException
    {
        // get temp-table's name
        String name = getString(null);
        tempTable.setName(namePool.lookup(name));

        if (signatureBlockVersion > 0)
        {
            // get temp-table's namespace
            String namespace = getString(null);
            // "0" stands for an empty namespace and "1" for none; any other token is the namespace
            // itself.
            if ("0".equals(namespace))
            {
                tempTable.setNamespace("");
            }
            else if ("1".equals(namespace))
            {
                tempTable.setNamespace(null);
            }
            else
            {
                tempTable.setNamespace(namePool.lookup(namespace));
            }
        }

        if (signatureBlockVersion >= 3)
        {
            // get temp-table's XML node name
            String xmlNodeName = getString(null);
            // "1" means no node name, so the table's node name is left unset.
            if (!"1".equals(xmlNodeName))
            {
                tempTable.setXMLNodeName(xmlNodeName);
            }
        }

        // consume the trailing space if any
        getString(" ");

        // get temp table flag
        String flags = getString(null);

        // Only the token "1" marks the table as reference-only; any other value clears the flag.
        if (flags.equalsIgnoreCase("1"))
        {
            tempTable.setReferenceOnly(true);
        }
        else
        {
            tempTable.setReferenceOnly(false);
        }

        // consume the before table
        String beforeTable = getString(null);
        tempTable.setBeforeTableName(beforeTable);

        // parse the temp table fields
        while (parseTempTableField(tempTable))
        {
            /*
             * all actions are performed in parseTempTableField
             */
        }
    }

    /**
     * Reads a single field: name, type with an optional [n] extent, user order, XML mapping and,
     * from version 3, the node name. It returns whether a comma follows, and the caller keeps
     * looping while this is true.
     */
    private boolean parseTempTableField(ProcedureTempTable tempTable) throws RCodeReadException
    {
        boolean moreFields = false;

        ProcedureTempTableField field = new ProcedureTempTableField();

        String name = getString(null);
        field.name = namePool.lookup(name);
        String type = getString(null);
        field.dataType = namePool.lookup(type);

        // The field is added before its remaining values are parsed; later assignments still reach
        // it through the same reference.
        tempTable.addField(field);
        // Looks ahead from just after the type to the next comma or nul without moving the cursor,
        // so the remaining reads of this field are unaffected.
        moreFields = findChar(',');
        int leftBracket = type.indexOf("[");

        // Example: the type "CHARACTER[3]" gives extent 3 and a data type of "CHARACTER"; a type
        // without brackets keeps its full text and the default extent.
        if (leftBracket > -1)
        {
            int rightBracket = type.indexOf(']', leftBracket);
            String ext = type.substring(leftBracket + 1, rightBracket);
            try
            {
                int extent = Integer.parseInt(ext);
                field.extent = extent;
                field.dataType = namePool.lookup(type.substring(0, leftBracket));
            }
            catch (NumberFormatException e)
            {
                // this should never happen
                throw new RCodeReadException(e);
            }
        }

        // get the user order
        String userOrder = getString(null);
        // The user order and the XML mapping must be decimal integers; any other token, including
        // a missing one, becomes an RCodeReadException.
        try
        {
            int order = Integer.parseInt(userOrder);
            field.userOrder = order;
        }
        catch (NumberFormatException e)
        {
            throw new RCodeReadException(e);
        }

        // get the XML mapping
        String xmlmapping = getString(null);
        try
        {
            int mapping = Integer.parseInt(xmlmapping);
            field.xmlMapping = mapping;
        }
        catch (NumberFormatException e)
        {
            throw new RCodeReadException(e);
        }
        
        if (signatureBlockVersion >= 3)
        {
            // get the XML node name
            String xmlNodeName = getString(null);
            if (!"1".equals(xmlNodeName))
            {
                field.setXMLNodeName(xmlNodeName);
            }
        }

        return moreFields;
    }

    /**
     * Writes the parsed signatures to standard output; mainProcedure must already be set, so read
     * has to run first.
     */
    protected void print()
    {
        System.out.println("Signature =========");
        System.out.println("Code page: " + this.getCodePage());
        System.out.println("Signature Elements " + this.signatureElements);
        System.out.println();
        this.mainProcedure.print();
        System.out.println("\t\t------ signature block procedures --------");
        IInternalProcedure[] procedures = this.getInternalProcedures();
        for (int i = 0; i < procedures.length; i++)
        {
            ((InternalProcedure) procedures[i]).print();
        }
        System.out.println("\t\t------ signature block functions --------");
        IInternalProcedure[] functions = this.getInternalFunctions();
        for (int i = 0; i < functions.length; i++)
        {
            ((InternalProcedure) functions[i]).print();
        }
        System.out.println("\t\t--------- signature block temp tables --------");
        for (ProcedureTempTable tempTable : this.tempTables)
        {
            tempTable.print();
        }
        System.out.println();
    }

    // ------------------- public methods -------------------

    public String getCodePage()
    {
        return codePage;
    }

    public IInternalProcedure getMainMethod()
    {
        return mainProcedure;
    }

    public IInternalProcedure[] getInternalProcedures()
    {
        // Each getter copies its list into a new array, so changes a caller makes to the array do
        // not affect the lists.
        return procedures.toArray(new IInternalProcedure[procedures.size()]);
    }

    public IInternalProcedure[] getInternalFunctions()
    {
        return functions.toArray(new IInternalProcedure[functions.size()]);
    }

    public ProcedureTempTable[] getTempTables()
    {
        return tempTables.toArray(new ProcedureTempTable[tempTables.size()]);
    }

    // ------------------- parsing methods -------------------

    protected boolean findChar(char charVal)
    {
        // Peeks from the cursor for charVal, stopping at the first nul, and never moves m_bufPos.
        // It returns false when the cursor is already at or past the end of the buffer.
        int pos = m_bufPos;

        if (pos >= m_buffer.length)
        {
            return false;
        }

        // scan to the character or the end of the string
        while (m_buffer[pos] != 0x0 && m_buffer[pos] != charVal)
        {
            ++pos;
        }

        if (m_buffer[pos] == charVal)
        {
            return true;
        }

        return false;
    }

    /**
     * Parses the remaining signature elements: procedures, functions and temp-tables.
     * 
     * @return number of elements read
     */
    private int getInternalSignatures() throws RCodeReadException
    {
        // Reads one kind token per element and hands the element to the matching parser. A kind
        // other than PROCEDURE, FUNCTION or TEMP-TABLE consumes only that token. When the loop
        // finishes, the returned value equals signatureElements.
        int ix;
        for (ix = 0; ix < signatureElements; ix++)
        {
            String kind = getString(null);
            if ("PROCEDURE".equals(kind))
            {
                InternalProcedure procedure = new InternalProcedure();
                procedure.kind = InternalProcedure.PROCEDURE_KIND.PROCEDURE;
                parseProcedureSignature(procedure);

                procedures.add(procedure);
            }
            else if ("FUNCTION".equals(kind))
            {
                InternalProcedure function = new InternalProcedure();
                function.kind = InternalProcedure.PROCEDURE_KIND.FUNCTION;
                parseProcedureSignature(function);

                functions.add(function);
            }
            else if ("TEMP-TABLE".equals(kind))
            {
                ProcedureTempTable tempTable = new ProcedureTempTable();
                parseTempTable(tempTable);

                tempTables.add(tempTable);
            }
        }

        return ix;
    }

    /**
     * Reads the namespace and node name under the same "0"/"1" conventions as temp-tables, then
     * the table names up to "DATALINKS", then a link count and each link in turn.
     */
    private DatasetParameter parseDatasetParameter() throws RCodeReadException
    {
        DatasetParameter dsParam = new DatasetParameter();

        String next = null;

        if (signatureBlockVersion > 0)
        {
            // get dataset's namespace
            next = getString(null);
            if ("0".equals(next))
            {
                dsParam.namespaceURI = "";
            }
            else if ("1".equals(next))
            {
                dsParam.namespaceURI = null;
            }
            else
            {
                dsParam.namespaceURI = namePool.lookup(next);
            }
        }

        if (signatureBlockVersion >= 3)
        {
            // get dataset's XML node name
            next = getString(null);
            if (!"1".equals(next))
            {
                dsParam.xmlNodeName = next;
            }
        }

        // Each token up to "DATALINKS" is taken as a table name; a null token means the text ran
        // out first.
        while (true)
        {
            next = getString(null);

            if (next == null)
            {
                throw new RCodeReadException("Found end of signature before end of dataset");
            }

            if ("DATALINKS".equals(next))
            {
                break;
            }

            // A token ending in "*" marks the end of the dataset, so finding one before
            // "DATALINKS" or inside the link data is treated as malformed input.
            if (next.endsWith("*"))
            {
                throw new RCodeReadException("Found end of dataset before end of buffers.");
            }

            DatasetParameterTable dsTable = new DatasetParameterTable();
            dsTable.name = next;
            dsParam.addTable(dsTable);
        }

        next = getString(null);

        if (next == null)
        {
            throw new RCodeReadException("Found end of dataset before reading dataset links.");
        }

        if (next.endsWith("*"))
        {
            throw new RCodeReadException("Found end of dataset before reading dataset links.");
        }

        int linkCount = 0;
        try
        {
            linkCount = Integer.parseInt(next);
        }
        catch (NumberFormatException e)
        {
            throw new RCodeReadException(e);
        }

        // Each link is read as: name, integer flag, parent table, child table, pair count, then
        // that many parent/child field pairs. Example: the tokens "l", "0", "p", "c", "1", "pf",
        // "cf" give link l with flag 0 and one pair that maps parent field pf to child field cf.
        for (int i = 0; i < linkCount; i++)
        {
            next = getString(null);

            if (next == null)
            {
                throw new RCodeReadException("Found end of dataset while reading dataset links.");
            }

            if (next.endsWith("*"))
            {
                throw new RCodeReadException("Found end of dataset while reading dataset links.");
            }

            DatasetParameterLink link = new DatasetParameterLink();
            link.name = namePool.lookup(next);

            next = getString(null);

            if (next == null)
            {
                throw new RCodeReadException("Found end of dataset while reading dataset link.");
            }

            if (next.endsWith("*"))
            {
                throw new RCodeReadException("Found end of dataset while reading dataset link.");
            }

            int flag = 0;
            try
            {
                flag = Integer.parseInt(next);
            }
            catch (NumberFormatException e)
            {
                throw new RCodeReadException(e);
            }
            link.flag = flag;

            next = getString(null);

            if (next == null)
            {
                throw new RCodeReadException("Found end of dataset while reading dataset parent.");
            }

            if (next.endsWith("*"))
            {
                throw new RCodeReadException("Found end of dataset while reading dataset parent.");
            }

            link.parentName = namePool.lookup(next);

            next = getString(null);

            if (next == null)
            {
                throw new RCodeReadException("Found end of dataset while reading dataset child.");
            }

            if (next.endsWith("*"))
            {
                throw new RCodeReadException("Found end of dataset while reading dataset child.");
            }

            link.childName = namePool.lookup(next);

            next = getString(null);

            int fieldPairCount = 0;
            try
            {
                fieldPairCount = Integer.parseInt(next);
            }
            catch (NumberFormatException e)
            {
                throw new RCodeReadException(e);
            }

            for (int j = 0; j < fieldPairCount; j++)
            {
                next = getString(null);

                if (next == null)
                {
                    throw new RCodeReadException("Found end of dataset while reading dataset link pairs.");
                }

                if (next.endsWith("*"))
                {
                    throw new RCodeReadException("Found end of dataset while reading dataset link pairs.");
                }

                link.addParentField(next);

                next = getString(null);

                if (next == null)
                {
                    throw new RCodeReadException("Found end of dataset while reading dataset link pairs.");
                }

                if (next.endsWith("*"))
                {
                    throw new RCodeReadException("Found end of dataset while reading dataset link pairs.");
                }

                link.addChildField(next);
            }

            dsParam.addLink(link);
        }

        return dsParam;
    }

    /**
     * Reads a buffer name and the table it is defined for; the table name doubles as the parameter
     * type, and the extent is fixed at 0.
     */
    private BufferParameter parseBufferParameter() throws RCodeReadException
    {
        BufferParameter bufParam = new BufferParameter();

        String name = getString(null);
        bufParam.name = namePool.lookup(name);
        bufParam.extent = 0;

        String forTable = getString(null);
        bufParam.forTable = namePool.lookup(forTable);
        bufParam.type = namePool.lookup(forTable);
        bufParam.mode = "BUFFER";

        return bufParam;
    }

    /**
     * Parses one parameter and adds it to procedure, returning whether a comma follows so the
     * caller can loop. A BUFFER mode takes its own branch. Otherwise the parameter is read as a
     * name and a type, followed by either a dataset body or an optional option and extent.
     */
    protected boolean getParameter(InternalProcedure procedure) throws RCodeReadException
    {
        int size = 0;
        String mode = null;
        String name = null;
        String type = null;
        String option = null;
        boolean moreParams = false;

        mode = getString(null);

        ProcedureParameter param = null;
        if ("BUFFER".equals(mode))
        {
            // The comma look-ahead runs before the buffer's own tokens are read, so it checks the
            // rest of this element for another parameter.
            moreParams = findChar(',');
            param = parseBufferParameter();
        }
        else
        {
            name = getString(null);
            moreParams = findChar(',');
            type = getString(null);

            if ("DATASET".equals(type))
            {
                param = parseDatasetParameter();
            }
            else
            {
                // A type ended by a space carries more words. Example: with "OUTPUT a DECIMAL
                // EXTENT 4" ending in a nul, the option is "EXTENT", the size is 4 and isExtent is
                // true. If the nul came right after "EXTENT", the size would be -1.
                if (m_buffer[m_bufPos - 1] == ' ')
                {
                    option = getString(null);

                    if (m_buffer[m_bufPos - 1] == ' ')
                    {
                        String extentValue = getString(null);

                        try
                        {
                            size = Integer.parseInt(extentValue);
                        }
                        catch (NumberFormatException e)
                        {
                            throw new RCodeReadException(e);
                        }

                    }
                    else
                    {
                        size = -1;
                    }

                }

                param = new ProcedureParameter();
            }

            // Dataset parameters also pass through here, so they receive the name, type and mode
            // read above, with size left at 0.
            param.name = namePool.lookup(name);
            param.extent = size;
            param.isExtent = size > 0;
            param.type = namePool.lookup(type);
            param.mode = namePool.lookup(mode);
            param.option = namePool.lookup(option);

            // If a user defined type, set this
            if (DataTypes.getDataType(param.type) == null)
            {
                // Any type that DataTypes.getDataType does not recognise is flagged as a class
                // type.
                param.classDataType = true;
            }

        }

        procedure.addParameter(param);

        return moreParams;
    }

    /**
     * A nul at the cursor means the element has no parameters; the nul is consumed so that the
     * next element starts cleanly.
     */
    protected boolean anyParams()
    {
        if (m_buffer[m_bufPos] == '\0')
        {
            ++m_bufPos;
            return false;
        }
        return true;
    }

    /**
     * Reads the name up to a comma and then the return type. Functions resolve their return type
     * and an optional EXTENT size, where the size is -1 when no number follows. Procedures,
     * including the main block, must have no return type. Parameters are parsed only when
     * anyParams finds some.
     */
    protected void parseProcedureSignature(InternalProcedure method) throws RCodeReadException
    {
        String name = null;
        String retType = null;

        // Delimiting on the comma alone lets the name contain spaces, which the default separators
        // would split.
        name = getString(",");
        retType = getString(null);

        if (InternalProcedure.PROCEDURE_KIND.FUNCTION.equals(method.kind))
        {
            IDataType methodDataType = DataTypes.getDataType(retType);

            if (methodDataType == null)
            {
                // A return type that DataTypes does not know gets a data type created from its
                // text, so returnType is never left null for a function.
                methodDataType = DataTypes.createDataType(retType);
            }

            method.returnType = methodDataType;

            if (' ' == m_buffer[m_bufPos - 1])
            {
                String extent = getString(null);

                if ("EXTENT".equalsIgnoreCase(extent))
                {
                    if (' ' == m_buffer[m_bufPos - 1])
                    {
                        String size = getString(null);
                        try
                        {
                            method.extent = Integer.parseInt(size);
                        }
                        catch (NumberFormatException e)
                        {
                            throw new RCodeReadException(e);
                        }
                    }
                    else
                    {
                        method.extent = -1;
                    }
                }
            }
        }
        else
        {
            // An empty return type comes back from getString as null and passes; any text there
            // means the block was misread, and the error message depends on whether this is the
            // main block.
            if (retType != null && retType.length() > 0)
            {
                if (method.ismain)
                {
                    throw new RCodeReadException(
                            "Main block has a return type which is not legal.  This usually indicates a problem with the r-code signature block format or the name of the file contains unexpected characters.");
                }
                else
                {
                    throw new RCodeReadException(
                            "Found a procedure with a return type which is not legal.  This usually indicates a problem with the r-code signature block format or the name of the file contains unexpected characters.");
                }
            }
            method.returnType = null;
        }

        if (anyParams())
        {
            while (getParameter(method))
            {
            }
        }

        method.name = name;
    }

    /**
     * Returns the text from the cursor up to delim, or, when delim is null, up to a space, comma
     * or nul. The cursor is left one past that separator. Example: at "ab,cd", getString(null)
     * returns "ab" and leaves the cursor on 'c', with ',' just behind it.
     */
    protected String getString(String delim)
    {
        char chr;
        String strVal;
        int startPos = m_bufPos;

        // Only an exact end-of-buffer position returns null here; past that point the index check
        // fails.
        if (startPos == m_buffer.length)
        {
            return null;
        }

        if (delim != null)
        {
            chr = delim.charAt(0);
            while (m_buffer[m_bufPos] != chr)
            {
                m_bufPos++;
            }
        }
        else
        {

            // scan to the next separator or the end of the string
            while (m_buffer[m_bufPos] != ' ' && m_buffer[m_bufPos] != ','
                    && m_buffer[m_bufPos] != 0x0)
            {
                m_bufPos++;
            }
        }

        int len = m_bufPos - startPos;
        // Skipping the separator is what lets callers test m_buffer[m_bufPos - 1] afterwards.
        ++m_bufPos; // set to next char

        // at this point we have a value (could be empty string)

        if (len == 0)
        {
            // Two separators in a row produce an empty token, which is reported as null just as at
            // the end of the buffer.
            return null;
        }

        strVal = String.valueOf(m_buffer, startPos, len);

        return strVal;
    }

    /**
     * Marks the procedure as the main block before parsing so that a stray return type reports the
     * main-block error. mainProcedure is assigned first, so it refers to the object even if
     * parsing throws.
     */
    protected InternalProcedure getMainSignature() throws RCodeReadException
    {
        InternalProcedure main = new InternalProcedure();
        mainProcedure = main;
        main.ismain = true;
        parseProcedureSignature(main);
        return main;
    }

}
