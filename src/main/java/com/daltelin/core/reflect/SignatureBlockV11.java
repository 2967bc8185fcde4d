/*
 * Parses a procedure signature block whose header is read as UTF-8 and whose body is decoded with
 * the code page named in that header. read() first decodes the header fields (preamble size,
 * element count, code page with an optional version prefix, signature size), then decodes the body
 * into m_buffer. It then parses the MAIN entry followed by the PROC, FUNC, TTAB and DSET entries.
 * The private parse methods read tokens from m_buffer through the inherited getString and findChar
 * helpers, so they must run in stream order. signatureBlockVersion, set while reading the header,
 * selects which optional tokens each entry carries.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.MalformedInputException;

public class SignatureBlockV11 extends SignatureBlock 
{
	/**
	 * Count of bytes before the signature text; read() uses it as the offset where body decoding
	 * starts.
	 */
	protected int preambleSize;

	protected SignatureBlockV11(RCodeObject rcodeObject) 
	{
		super(rcodeObject);
	}

	@Override
	protected void read(BufferedRandomAccessFile rfile, long signature_position, int signature_size) throws IOException, RCodeReadException 
	{
		// sigBytes holds the whole block, so the header and the body are both decoded from this
		// one read.
		rfile.seek(signature_position);

		byte[] sigBytes = new byte[signature_size];
		rfile.read(sigBytes);
		InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(sigBytes), "UTF8");
		try
		{
			char[] hexLen = new char[4];

			// The header is a run of 4-character fields, and hexLen is reused for each one.
			reader.read(hexLen);
			preambleSize = RCodeUtils.asciiHexToInt(hexLen);

			reader.read(hexLen);

			signatureElements = RCodeUtils.asciiHexToInt(hexLen);
			
			if (signatureElements == 0)
				throw new RCodeReadException("rfile does not contain any procedure prototye information, (maybe min-size was used?)");

			// For example, a header count of 3 leaves 2 internal entries for getInternalSignatures
			// after the MAIN entry.
			signatureElements--; // signature_elements is really the count of
			// internal signatures following the main one

			// should NOT call getString... codePage is not set
			String fakeCodePage = RCodeUtils.getString(reader);

			// The first of these two reads is discarded; only the second 4-character field is used
			// as the signature size.
			reader.read(hexLen);
			reader.read(hexLen);

			this.signature_size = RCodeUtils.asciiHexToInt(hexLen);

			// The size stored in the header must equal the size the caller passed in, or the block
			// is rejected before any body is decoded.
			if (this.signature_size != signature_size)
				throw new RCodeReadException("Signature size does not match header signature size");

			reader.close();

			// A 4-digit prefix carries the block version. For example, "0002ISO8859-1" gives
			// version 2 and codePage "ISO8859-1". A string of length 4 or less, or one with any
			// other prefix, is used whole as the code page and leaves the version unchanged.
			if (fakeCodePage.length() > 4)
			{
				if (fakeCodePage.startsWith("0001"))
				{
					this.signatureBlockVersion = 1;
					this.codePage = fakeCodePage.substring(4);
				}
				else if (fakeCodePage.startsWith("0002"))
				{
					this.signatureBlockVersion = 2;
					this.codePage = fakeCodePage.substring(4);
				}
				else if (fakeCodePage.startsWith("0003"))
				{
					this.signatureBlockVersion = 3;
					this.codePage = fakeCodePage.substring(4);
				}
				else if (fakeCodePage.startsWith("0004"))
				{
					this.signatureBlockVersion = 4;
					this.codePage = fakeCodePage.substring(4);
				}
				else if (fakeCodePage.startsWith("0005"))
				{
					this.signatureBlockVersion = 5;
					this.codePage = fakeCodePage.substring(4);
				}
				else
					this.codePage = fakeCodePage;
			}
			else
				this.codePage = fakeCodePage;

			String jcodePage = lookupJavaCodePage(codePage);

			int signature_offset = 0;
			int signature_length = 0;

			signature_offset = preambleSize;
			// For example, a size of 200 with a preamble of 40 decodes 160 bytes starting at
			// offset 40.
			signature_length = this.signature_size - signature_offset;

			if (signature_length < 0)
				throw new RCodeReadException("Negative signature lenght");

			InputStream stream = new ByteArrayInputStream(sigBytes, signature_offset, signature_length);

			try
			{
				reader = new InputStreamReader(stream, jcodePage);
			}
			catch (UnsupportedEncodingException e)
			{
				// An unknown code page name falls back to the platform default charset instead of
				// failing the read.
				reader = new InputStreamReader(stream);
			}

			// The buffer is sized by the byte count, which is an upper bound on the number of
			// decoded chars.
			m_buffer = new char[signature_length];
			try
			{
				reader.read(m_buffer);
			}
			catch (MalformedInputException e)
			{
				// here is the tricky part where we do not care if the sig block contains proper UTF8 characters...
			}

		}
		catch (IOException e)
		{
			throw new RCodeReadException(e);
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}

		// Main is parsed first because the internal entries follow it in the buffer, and both must
		// finish before m_buffer is released below.
		mainProcedure = getMainSignature();

		if (this.signatureElements > 0)
			getInternalSignatures();

		// finished with the signature buffer since this block could be huge, empty the buffer here
		m_buffer = null;

	}

	/**
	 * Parse a temp-table from the signature buffer.
	 * 
	 * @param tempTable target
	 * @throws RCodeReadException 
	 */
	private void parseTempTable(ProcedureTempTable tempTable) throws RCodeReadException
	{

		// Tokens are read in a fixed order: name, then access code (version 5), namespace (version
		// 1 and up), XML node name (version 3 and up), flags, index info and fields.
		String name = getString(null);
		tempTable.setName(namePool.lookup(name));

		if (this.signatureBlockVersion == 5)
		{
			String accessType = getString(null);
			// The access codes are single bit values (1, 2, 4 … 64); any other token leaves the
			// access type unset.
			if ("1".equals(accessType))
				tempTable.setAccessType("PUBLIC");
			else if ("2".equals(accessType))
				tempTable.setAccessType("PRIVATE");
			else if ("4".equals(accessType))
				tempTable.setAccessType("PROTECTED");
			else if ("8".equals(accessType))
				tempTable.setAccessType("STATIC");
			else if ("16".equals(accessType))
				tempTable.setAccessType("ABSTRACT");
			else if ("32".equals(accessType))
				tempTable.setAccessType("FINAL");
			else if ("64".equals(accessType))
				tempTable.setAccessType("OVERRIDE");

		}

		if (this.signatureBlockVersion > 0)
		{
			String namespace = getString(null);
			// "0" maps to an empty namespace and "1" to null; any other token is treated as the
			// namespace name.
			if ("0".equals(namespace))
				tempTable.setNamespace("");
			else if ("1".equals(namespace))
				tempTable.setNamespace(null);
			else
				tempTable.setNamespace(namePool.lookup(namespace));
		}

		if (this.signatureBlockVersion >= 3)
		{
			String xmlNodeName = getString(null);

			// A node name of "1" means none is given.
			if (!"1".equals(xmlNodeName))
				tempTable.setXMLNodeName(xmlNodeName);
		}

		if (this.signatureBlockVersion == 5)
		{
			String flag = getString(null);

			// Version 5 packs both flags into one token, so "1" (reference-only) and "2"
			// (before-table YES) exclude each other. Earlier versions read two separate tokens.
			if ("1".equals(flag))
				tempTable.setReferenceOnly(true);
			else
				tempTable.setReferenceOnly(false);

			if ("2".equals(flag))
				tempTable.setBeforeTableName("YES");
			else
				tempTable.setBeforeTableName("NO");
		}
		else
		{
			String flags = getString(null);

			if (flags.equalsIgnoreCase("1"))
				tempTable.setReferenceOnly(true);
			else
				tempTable.setReferenceOnly(false);

			String beforeTable = getString(null);

			if ("1".equals(beforeTable))
				tempTable.setBeforeTableName("YES");
			else
				tempTable.setBeforeTableName("NO");
		}

		parseTempTableIndex(tempTable);

		while (parseTempTableField(tempTable));
	}

	/**
	 * Skip the temp-table index information.
	 * 
	 * The index info is not parsed, just moved past.
	 * 
	 * @param tempTable target
	 */
	private boolean parseTempTableIndex(ProcedureTempTable tempTable)
	{
		getString(" ");
		return false;
	}

	/**
	 * Parse a temp-table field and add it to the temp-table.
	 * 
	 * @return true if another field follows, false if not
	 * @throws RCodeReadException 
	 */
	private boolean parseTempTableField(ProcedureTempTable tempTable) throws RCodeReadException
	{
		// The field is added to the table before its extent, order and mapping are parsed, so an
		// exception there leaves a partly filled field in the table.
		ProcedureTempTableField field = new ProcedureTempTableField();

		String name = getString(null); // field name
		field.name = namePool.lookup(name);
		String type = getString(null); // field data type

		int typeId = 0;
		try
		{
			// A numeric type is mapped to its data type name. A non-numeric token, or an ID with
			// no known type, is kept as written.
			typeId = Integer.parseInt(type);
			IDataType dataTypeFromID = DataTypes.getDataTypeFromID(typeId);
			if (dataTypeFromID != null)
				type = dataTypeFromID.getDataTypeName();
		}
		catch (NumberFormatException e)
		{
			// ignore
		}

		field.dataType = type;
		tempTable.addField(field);

		// The separator check runs here, between the type and the extent, and its result becomes
		// the return value.
		boolean moreFields = findChar(','); // true if another field follows

		// The extent, user order and XML mapping tokens must all be integers; any other token
		// aborts the read with RCodeReadException.
		String ext = getString(null);
		// field extent
		try
		{
			int extent = Integer.parseInt(ext);
			field.extent = extent;
		}
		catch (NumberFormatException e)
		{
			throw new RCodeReadException(e);
		}

		String userOrder = getString(null); // user order
		try
		{
			int order = Integer.parseInt(userOrder);
			field.userOrder = order;
		}
		catch (NumberFormatException e)
		{
			throw new RCodeReadException(e);
		}

		String xmlmapping = getString(null); // xml mapping
		try
		{
			int mapping = Integer.parseInt(xmlmapping);
			field.xmlMapping = mapping;
		}
		catch (NumberFormatException e)
		{
			throw new RCodeReadException(e);
		}

		if (this.signatureBlockVersion >= 3)
		{
			String xmlNodeName = getString(null); // xml node name
			if ("1".equals(xmlNodeName))
			{
			}
			else
				field.setXMLNodeName(xmlNodeName);
		}

		if (this.signatureBlockVersion == 5)
		{
			String intialValue = getString(null); // init str
			// In version 5, an initial value of "0" is followed by text up to '~', which is
			// consumed and stepped past; the stored value stays "0". The display format below is
			// handled the same way.
			if ("0".equals(intialValue))
			{
				getString("~");
				m_bufPos++;
			}
			field.initialValue = intialValue;
		}
		else
		{
			String intialValue = getString(null); // init str
			field.initialValue = intialValue;
		}

		if (this.signatureBlockVersion == 5)
		{
			String displayFormat = getString(null); // format str
			if ("0".equals(displayFormat))
			{
				getString("~");
				m_bufPos++;
			}
			field.displayFormat = displayFormat;
		}

		return moreFields;
	}

	@Override
	protected void print()
	{
		super.print();

		System.out.println("preamble size : " + preambleSize + "\n\n");
	}

	private int getInternalSignatures() throws RCodeReadException
	{
		int i = 0;

		String kind = null;

		// Runs exactly signatureElements times and dispatches on the kind tag. A tag that is not
		// recognised consumes only that one token.
		for (; i < signatureElements; i++)
		{
			kind = getString(null);
			if ("PROC".equals(kind))
			{
				InternalProcedure procedure = new InternalProcedure();
				procedure.kind = InternalProcedure.PROCEDURE_KIND.PROCEDURE;
				parseProcedureSignature(procedure);
				procedures.add(procedure);
			}
			else if ("FUNC".equals(kind))
			{
				InternalProcedure function = new InternalProcedure();
				function.kind = InternalProcedure.PROCEDURE_KIND.FUNCTION;
				parseProcedureSignature(function);
				functions.add(function);
			}
			else if ("TTAB".equals(kind))
			{
				ProcedureTempTable tempTable = new ProcedureTempTable();
				parseTempTable(tempTable);
				tempTables.add(tempTable);
			}
			else if ("DSET".equals(kind))
			{
				DatasetParameter dsParam = new DatasetParameter();
				parseDatasetParameter(dsParam);
			}
		}
		return i;
	}

	private DatasetParameter parseDatasetParameter(DatasetParameter dsParam) throws RCodeReadException
	{
		String next = null;
		// Follows the same optional-token order as temp tables, then reads the buffer names, then
		// the data-relations.
		String name = getString(null);

		dsParam.name = name;

		if (signatureBlockVersion == 5)
		{
			String accessType = getString(null);
			if ("1".equals(accessType))
				dsParam.accessModifier = "PUBLIC";
			else if ("2".equals(accessType))
				dsParam.accessModifier = "PRIVATE";
			else if ("4".equals(accessType))
				dsParam.accessModifier = "PROTECTED";
			else if ("8".equals(accessType))
				dsParam.accessModifier = "STATIC";
			else if ("16".equals(accessType))
				dsParam.accessModifier = "ABSTRACT";
			else if ("32".equals(accessType))
				dsParam.accessModifier = "FINAL";
			else if ("64".equals(accessType))
				dsParam.accessModifier = "OVERRIDE";
		}

		if (signatureBlockVersion > 0)
		{
			next = getString(null);
			if ("0".equals(next))
				dsParam.namespaceURI = "";
			else if ("1".equals(next))
				dsParam.namespaceURI = null;
			else
				dsParam.namespaceURI = namePool.lookup(next);
		}

		if (signatureBlockVersion >= 3)
		{
			next = getString(null);

			if ("1".equals(next))
			{
			}
			else
			{
				dsParam.xmlNodeName = next;
			}
		}

		if (signatureBlockVersion == 5)
		{
			String flag = getString(null);
			if ("1".equals(flag))
				dsParam.flag = "REFERENCE-ONLY";
		}

		int numOfBuffers = 0;

		try
		{
			// A non-numeric buffer count is taken as zero buffers and parsing goes on. The link
			// count below, in contrast, must be numeric.
			numOfBuffers = Integer.parseInt(getString(null));
		}
		catch (NumberFormatException e)
		{
			// ignore
		}

		for (int i = 0; i < numOfBuffers; i++)
		{
			next = getString(null);
			DatasetParameterTable dsTable = new DatasetParameterTable();
			dsTable.name = next;
			dsParam.addTable(dsTable);
		}


		next = getString(null);

		isValidStringForDataSet(next);
		
		int linkCount = 0;
		
		try
		{
			linkCount = Integer.parseInt(next);

		}
		catch (NumberFormatException e)
		{
			throw new RCodeReadException(e);
		}

		// Each link is read as name, integer flag, parent buffer, child buffer, pair count, then
		// that many parent/child field pairs.
		for (int i = 0; i < linkCount; i++)
		{
			next = getString(null);
			isValidStringForDataSet(next);
			DatasetParameterLink link = new DatasetParameterLink();
			link.name = namePool.lookup(next);

			next = getString(null);
			isValidStringForDataSet(next);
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
			isValidStringForDataSet(next);
			link.parentName = namePool.lookup(next);

			next = getString(null);
			isValidStringForDataSet(next);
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
				isValidStringForDataSet(next);
				link.addParentField(next);
				next = getString(null);
				isValidStringForDataSet(next);
				link.addChildField(next);
			}

			dsParam.addLink(link);
		}

		return dsParam;
	}

	/**
	 * Throws when the token is null or ends with '*', which the message treats as the end of the
	 * dataset.
	 */
	private void isValidStringForDataSet(String next) throws RCodeReadException {
		if(null == next)
		{
			throw new RCodeReadException("Found end of dataset while reading dataset link.");

		}
		if(next.endsWith("*"))
		{
			throw new RCodeReadException("Found end of dataset while reading dataset link.");
		}
		
	}

	@Override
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


		// Mode codes 1–4 become their keyword; any other token is kept as is.
		if ("1".equals(mode))
			mode = "INPUT";
		else if ("2".equals(mode))
			mode = "OUTPUT";
		else if ("3".equals(mode))
			mode = "INPUT-OUTPUT";
		else if ("4".equals(mode))
			mode = "BUFFER";

		name = getString(null);

		// The result of the separator check is returned as the caller's loop condition, so it
		// decides whether another parameter is parsed.
		moreParams = findChar(',');

		type = getString(null);

		try
		{
			IDataType dataTypeFromID = DataTypes.getDataTypeFromID(Integer.parseInt(type));
			if (dataTypeFromID != null)
				type = dataTypeFromID.getDataTypeName();
		}
		catch (NumberFormatException e)
		{
			// ignore
		}

		option = getString(null);

		try
		{
			// The option token is parsed as the extent; any value above zero marks the parameter
			// as an extent.
			if (option != null)
				size = Integer.parseInt(option);
		}
		catch (NumberFormatException e)
		{
			throw new RCodeReadException(e);
		}

		param = new ProcedureParameter();

		param.name = namePool.lookup(name);
		param.extent = size;
		param.isExtent = (size > 0);
		param.type = namePool.lookup(type);
		param.mode = namePool.lookup(mode);
		param.option = namePool.lookup(option);

		// A type name that DataTypes does not resolve is flagged as a class type.
		if ( DataTypes.getDataType(param.type) == null )
			param.classDataType = true;

		procedure.addParameter(param);

		return moreParams;

	}

	@Override
	protected void parseProcedureSignature(InternalProcedure method) throws RCodeReadException
	{

		String name = null;
		String retType = null;

		int lastSpace;

		// The token holds the name and the access code, split at the last space. For example, "foo
		// 2" gives name "foo" with PRIVATE in version 5 but PROTECTED in earlier versions, since
		// the two code tables differ.
		name = getString(",");
		lastSpace = name.lastIndexOf(" ");

		String accessType = name.substring(lastSpace + 1);

		name = name.substring(0, lastSpace);

		if (this.signatureBlockVersion == 5)
		{
			if ("1".equals(accessType))
				method.accessModifier = "PUBLIC";
			else if ("2".equals(accessType))
				method.accessModifier = "PRIVATE";
			else if ("4".equals(accessType))
				method.accessModifier = "PROTECTED";
			else if ("8".equals(accessType))
				method.accessModifier = "STATIC";
			else if ("16".equals(accessType))
				method.accessModifier = "ABSTRACT";
			else if ("32".equals(accessType))
				method.accessModifier = "FINAL";
			else if ("64".equals(accessType))
				method.accessModifier = "OVERRIDE";
		}
		else
		{
			if ("0".equals(accessType))
				method.accessModifier = "PUBLIC";
			else if ("1".equals(accessType))
				method.accessModifier = "PRIVATE";
			else if ("2".equals(accessType))
				method.accessModifier = "PROTECTED";
		}

		retType = getString(null);

		int retTypeId = 0;

		try
		{
			// A non-numeric return type leaves the ID at 0, so a function falls through to
			// createDataType with the raw text.
			retTypeId = Integer.parseInt(retType);
		}
		catch (NumberFormatException e)
		{
			// ignore
		}

		if (InternalProcedure.PROCEDURE_KIND.FUNCTION.equals(method.kind))
		{

			IDataType methodDataType = DataTypes.getDataTypeFromID(retTypeId);
					
			if(methodDataType == null)
			{
				methodDataType = DataTypes.createDataType(retType);
			}
			
			method.returnType = methodDataType;

			// When a space rather than another delimiter ended the return type token, an extent
			// token follows it.
			if (' ' == m_buffer[m_bufPos - 1])
			{
				String extent = getString(null);

				try
				{
					if (extent != null)
						method.extent = Integer.parseInt(extent);
				}
				catch (NumberFormatException e)
				{
					throw new RCodeReadException(e);
				}
			}
		}
		else
		{
			// Only functions may carry a return type. The message differs for MAIN so that
			// getMainSignature's ismain flag shows up in the error.
			if (null != retType && retType.length() > 0)
			{
				if (method.ismain)
				{
					throw new RCodeReadException("Main block has a return type which is not legal.  This usually indicates a problem with the r-code signature block format or the name of the file contains unexpected characters.");
				}
				throw new RCodeReadException("Found a procedure with a return type which is not legal.  This usually indicates a problem with the r-code signature block format or the name of the file contains unexpected characters.");
			}

			method.returnType = null;
		}

		// Parameters are read one by one until getParameter reports no further separator.
		if (anyParams())
			while (getParameter(method));

		method.name = name;

	}

	@Override
	protected InternalProcedure getMainSignature() throws RCodeReadException
	{
		InternalProcedure main = new InternalProcedure();

		// The field and ismain are set before parsing, so parseProcedureSignature already sees
		// this as the main block.
		this.mainProcedure = main;
		main.ismain = true;

		String type = getString(null);

		if (!"MAIN".equals(type))
			throw new RCodeReadException("Main signature not found.");

		parseProcedureSignature(main);

		return main;
	}

}
