/*
 * Reads the action code segment of an r-code file. read asks the owning block's IVS header and OO
 * info which tables are present, and reads each table from the segment start plus that table's
 * offset. Procedure, function and prototype tables are chains that follow next-offset fields until
 * they reach zero. Type and element references are arrays of a fixed count. Results stay in fields
 * that the getters and print expose.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActionCodeSegment extends Segment
{

	/**
	 * Owning block; supplies the IVS header, the OO info and the text area.
	 */
	private final RCodeBlock rcodeBlock;

	/**
	 * These four fields stay null until read fills them. A table whose header offset is zero is
	 * never read, so its field stays null.
	 */
	private IntProcedure[] internalProcedures;
	private IntProcedure[] internalFunctions;
	private ExternalFunctionDescriptor[] externalFunctions;
	private ProcedurePrototype[] procedurePrototypes;

	private TypeReferenceDescriptor[] referencedTypes;
	private ElementReferenceDescriptor[] referencedElements;

	/**
	 * Absolute file position of the segment start; every table offset is added to it, e.g.
	 * location 4096 and offset 64 seek to 4160.
	 */
	private final long action_segment_location;
	private final int action_segment_size;

	protected ActionCodeSegment(RCodeBlock rcodeBlock, long action_segment_location,
			int action_segment_size)
	{
		this.rcodeBlock = rcodeBlock;
		this.action_segment_location = action_segment_location;
		this.action_segment_size = action_segment_size;
	}

	@Override
	protected long getPosition()
	{
		// First position past the segment, e.g. location 4096 and size 512 give 4608.
		return action_segment_location + action_segment_size;
	}

	protected int size()
	{
		return action_segment_size;
	}

	protected long getLocation()
	{
		return action_segment_location;
	}

	protected void read(BufferedRandomAccessFile rfile) throws IOException, RCodeReadException
	{

		// Every table is optional and read only when its offset is positive. Type references must
		// be read before element references, because each element descriptor is given the
		// referencedTypes array.
		IVSHeader ivsHeader = rcodeBlock.getIVSSegment().getIVSHeader();

		if (ivsHeader.internal_procedures_offset > 0)
		{
			readInternalProcedures(rfile);
		}

		if (ivsHeader.exernal_functions_offset > 0)
		{
			readExternalFunctions(rfile);
		}

		if (ivsHeader.procedure_prototypes_offset > 0)
		{
			readProcedurePrototypes(rfile);
		}
		// Without OO info, neither reference table is read.
		if (rcodeBlock.getIVSSegment().getOOInfo() != null
				&& rcodeBlock.getIVSSegment().getOOInfo().referenced_types_offset > 0)
		{

			readTypeReferences(rfile);
		}

		if (rcodeBlock.getIVSSegment().getOOInfo() != null
				&& rcodeBlock.getIVSSegment().getOOInfo().attribute_element_offset > 0)
		{

			readElementReferences(rfile);
		}
	}

	private void readTypeReferences(BufferedRandomAccessFile rfile) throws IOException
	{

		IVSOO4GLInfo ooinfo = rcodeBlock.getIVSSegment().getOOInfo();
		// Count comes from type_table_size. Each next entry starts after the previous entry's size
		// passed through RCodeUtils.round8.
		referencedTypes = new TypeReferenceDescriptor[ooinfo.type_table_size];
		long type_reference_position = action_segment_location + ooinfo.referenced_types_offset;
		for (int i = 0; i < referencedTypes.length; i++)
		{
			referencedTypes[i] = new TypeReferenceDescriptor(getTextArea());
			referencedTypes[i].read(rfile, type_reference_position);
			type_reference_position += RCodeUtils.round8(referencedTypes[i].size());
		}
	}

	private void readElementReferences(BufferedRandomAccessFile rfile) throws IOException
	{

		IVSOO4GLInfo ooinfo = rcodeBlock.getIVSSegment().getOOInfo();
		referencedElements = new ElementReferenceDescriptor[ooinfo.attribute_element_count];
		long element_reference_position = action_segment_location
				+ ooinfo.attribute_element_offset;
		for (int i = 0; i < referencedElements.length; i++)
		{
			// Receives the type array read just before; it is null when no type references were
			// present.
			referencedElements[i] = new ElementReferenceDescriptor(getTextArea(), referencedTypes);
			referencedElements[i].read(rfile, element_reference_position);
			element_reference_position += RCodeUtils.round8(referencedElements[i].size());
		}
	}

	private void readProcedurePrototypes(BufferedRandomAccessFile rfile) throws IOException
	{

		IVSHeader ivsHeader = rcodeBlock.getIVSSegment().getIVSHeader();
		// The first prototype sits at the header offset. Each later one sits at the segment
		// location plus the previous next_procedure_offset, until that offset is not positive. The
		// list therefore always holds at least one prototype.
		long prototype_position = action_segment_location + ivsHeader.procedure_prototypes_offset;
		List<ProcedurePrototype> prototypes = new ArrayList<ProcedurePrototype>();

		ProcedurePrototype prototype = new ProcedurePrototype(action_segment_location);
		prototype.read(rfile, prototype_position);
		prototypes.add(prototype);

		while (prototype.next_procedure_offset > 0)
		{

			prototype_position = action_segment_location + prototype.next_procedure_offset;
			prototype = new ProcedurePrototype(action_segment_location);
			prototype.read(rfile, prototype_position);
			prototypes.add(prototype);
		}

		procedurePrototypes = prototypes.toArray(new ProcedurePrototype[prototypes.size()]);
	}

	private void readExternalFunctions(BufferedRandomAccessFile rfile) throws IOException,
			RCodeReadException
	{

		IVSHeader ivsHeader = rcodeBlock.getIVSSegment().getIVSHeader();
		// Same chain walk as the prototypes, following next_function_offset.
		long function_position = action_segment_location + ivsHeader.exernal_functions_offset;
		List<ExternalFunctionDescriptor> functions = new ArrayList<ExternalFunctionDescriptor>();

		ExternalFunctionDescriptor function = new ExternalFunctionDescriptor(getTextArea(),
				action_segment_location);
		function.read(rfile, function_position);
		functions.add(function);

		while (function.next_function_offset > 0)
		{

			function_position = action_segment_location + function.next_function_offset;
			function = new ExternalFunctionDescriptor(getTextArea(), action_segment_location);
			function.read(rfile, function_position);
			functions.add(function);
		}

		externalFunctions = functions.toArray(new ExternalFunctionDescriptor[functions.size()]);
	}

	/**
	 * Returns the field itself; null before read or when the table is absent.
	 */
	protected IntProcedure[] getInternalProcedures()
	{
		return internalProcedures;
	}

	protected IntProcedure[] getInternalFunctions()
	{
		return internalFunctions;
	}

	private void readInternalProcedures(BufferedRandomAccessFile rfile) throws IOException,
			RCodeReadException
	{

		// Header counts only pre-size the lists; the real counts come from walking the chain.
		List<IntProcedure> procedures = new ArrayList<IntProcedure>(rcodeBlock.getIVSSegment()
				.getIVSHeader().internal_procedure_count);
		List<IntProcedure> functions = new ArrayList<IntProcedure>(rcodeBlock.getIVSSegment()
				.getIVSHeader().function_count);

		// When the offset is not positive, both result arrays end up empty rather than null.
		if (rcodeBlock.getIVSSegment().getIVSHeader().internal_procedures_offset > 0)
		{

			long procedure_position = action_segment_location
					+ rcodeBlock.getIVSSegment().getIVSHeader().internal_procedures_offset;
			IntProcedure procedure = new IntProcedure(this, procedure_position);
			procedure.read(rfile);

			// procedure type 0 is an internal procedure, anything else a function
			if (procedure.getHeader().getProcedureType() == 0)
			{
				procedures.add(procedure);
			}
			else
			{
				functions.add(procedure);
			}

			while (procedure.getNextProcedureOffset() > 0)
			{

				procedure_position = action_segment_location + procedure.getNextProcedureOffset();
				procedure = new IntProcedure(this, procedure_position);
				procedure.read(rfile);

				// As with the first entry, type 0 goes to procedures and any other type goes to
				// functions.
				if (procedure.getHeader().getProcedureType() == 0)
				{
					procedures.add(procedure);
				}
				else
				{
					functions.add(procedure);
				}
			}
		}

		// Always set by this method, even when empty, unlike the other tables.
		internalProcedures = procedures.toArray(new IntProcedure[procedures.size()]);
		internalFunctions = functions.toArray(new IntProcedure[functions.size()]);
	}

	protected void print()
	{

		System.out.println("Action Code Segment ======");
		// Null or empty tables are skipped, so print works before read or when tables are absent.
		if (internalProcedures != null && internalProcedures.length > 0)
		{
			for (int i = 0; i < internalProcedures.length; i++)
			{
				internalProcedures[i].print();
			}
		}
		if (internalFunctions != null && internalFunctions.length > 0)
		{
			for (int i = 0; i < internalFunctions.length; i++)
			{
				internalFunctions[i].print();
			}
		}
		if (referencedTypes != null && referencedTypes.length > 0)
		{
			for (int i = 0; i < referencedTypes.length; i++)
			{
				referencedTypes[i].print();
			}
		}
		if (referencedElements != null && referencedElements.length > 0)
		{
			for (int i = 0; i < referencedElements.length; i++)
			{
				referencedElements[i].print();
			}
		}
		System.out.println();
	}

	@Override
	protected TextArea getTextArea()
	{
		// The descriptors created by this segment share this block-wide text area for string
		// lookups.
		return rcodeBlock.getTextArea();

	}

	protected ElementReferenceDescriptor[] getReferencedElements()
	{
		return referencedElements;
	}

	protected TypeReferenceDescriptor[] getTypeReferences()
	{
		return referencedTypes;
	}

	@Override
	protected RCodeBlock getRCodeBlock()
	{
		return rcodeBlock;
	}
}
