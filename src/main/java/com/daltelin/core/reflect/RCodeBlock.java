/*
 * Loads the code block of an Rcode object from a block start position: first its IVS segment, then
 * each action code segment, placed at the block start plus the offset given in the owning object's
 * segment table. Each part is read only once; later read calls leave the loaded parts as they are.
 * The reference getters depend on that read having filled the first action segment.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public final class RCodeBlock
{
	private IVSSegment ivsSegment;
	private ActionCodeSegment[] actionSegments;

	private final RCodeObject rcodeObject;

	/**
	 * Protected constructor
	 * @param rcodeObject
	 */

	protected RCodeBlock(RCodeObject rcodeObject)
	{
		this.rcodeObject = rcodeObject;
	}

	public RCodeObject getRCodeObject()
	{
		return rcodeObject;
	}

	/**
	 * @param rfile
	 * @param rcode_block_position
	 * @throws IOException
	 * @throws RCodeReadException
	 */

	protected void read(BufferedRandomAccessFile rfile, long rcode_block_position) throws IOException, RCodeReadException
	{
        this.readIVSSegment(rfile, rcode_block_position);
        this.readActionCodeSegments(rfile, rcode_block_position);
    }

	/**
	 * @param rfile
	 * @param ivs_segment_location
	 * @throws IOException
	 */

	private void readIVSSegment(BufferedRandomAccessFile rfile, long ivs_segment_location) throws IOException
	{
		// A segment already loaded is kept, so repeated read calls do not reread it from the file.
		if(ivsSegment == null) {
			ivsSegment = new IVSSegment(this, ivs_segment_location);
			ivsSegment.read(rfile);
		}
	}

	protected IVSSegment getIVSSegment()
	{
		return ivsSegment;
	}

	protected ActionCodeSegment[] getActionCodeSegments()
	{
		return actionSegments;
	}

	/**
	 * @param rfile
	 * @param rcode_block_location
	 * @throws IOException
	 * @throws RCodeReadException
	 */

	private void readActionCodeSegments(
			BufferedRandomAccessFile rfile,
			long rcode_block_location) throws IOException, RCodeReadException
	{
		SegmentTable segmentTable = rcodeObject.getSegmentTable();

		if(actionSegments == null) {
			// The array has one slot per size entry in the segment table, but only slots with a
			// positive size get a segment; zero-sized slots stay null, and print skips them.
			actionSegments = new ActionCodeSegment[segmentTable.getActionSegmentSizes().length];
			for(int i=0; i < actionSegments.length; i++) {
				if(segmentTable.getActionSegmentSizes()[i] > 0) {
					// The position is relative: a block at 1000 with a table location of 200 reads
					// that segment at 1200.
					actionSegments[i] = new ActionCodeSegment(
							this,
							rcode_block_location + segmentTable.action_segment_location[i],
							segmentTable.action_segment_size[i]);
					actionSegments[i].read(rfile);
				}
			}
		}
	}

	protected void print()
	{
		if(ivsSegment != null) ivsSegment.print();
		if(actionSegments != null && actionSegments.length > 0) {
			for(int i=0; i < actionSegments.length; i++) {
				if(actionSegments[i] != null)
					actionSegments[i].print();
			}
		}
	}

	protected TypeReferenceDescriptor[] getTypeReferences()
	{
		// read must have run first, and the first action segment must have had a positive size;
		// otherwise the array or its first slot is null.
		return actionSegments[0].getTypeReferences();
	}
	
	protected ElementReferenceDescriptor[] getReferenceElements()
	{
		return actionSegments[0].getReferencedElements();
	}
	
	protected TextArea getTextArea()
	{
		return rcodeObject.getTextArea();
	}
}
