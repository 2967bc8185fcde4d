package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the Initial Value segment which contains information
 * about the resources the program consumes.
 */
public final class IVSSegment extends Segment implements IProcedure
{
	/** The IVS header. */
	private IVSHeader  ivsHeader;

	/** The new global variables. */
	private ProgramVariable[]   newGlobalVariables = new ProgramVariable[0];
	/** The new shared variables. */
	private ProgramVariable[]   newSharedVariables = new ProgramVariable[0];
	/** The stream descriptors. */
	private ProgramStream[]   streams = new ProgramStream[0];
	/** The shared buffers. */
	private SharedBuffer[]  sharedBuffers = new SharedBuffer[0];
	/** The shared frames. */
	private SharedFrame[]  sharedFrames = new SharedFrame[0];
	/** The database descriptors. */
	private DatabaseDescriptor[]  databases = new DatabaseDescriptor[0];
	/** The parameter descriptors. */
	private ReceiveParameterDescriptor[] parameterDescriptors = new ReceiveParameterDescriptor[0];
	/** The new PUBLIC SHARED memory pointers. */
	private MemPointerDescriptor[]	newGlobalSharedPointers = new MemPointerDescriptor[0];
	/** The new SHARED memory pointers. */
	private MemPointerDescriptor[]	newSharedPointers = new MemPointerDescriptor[0];
	/** The menus. */
	private MenuDescriptor[]   	menus = new MenuDescriptor[0];
	/** The queries. */
	private QueryDescriptor[]   queries = new QueryDescriptor[0];
	/** The datasets. */
	private DatasetDescriptor[]   datasets = new DatasetDescriptor[0];
	/** The datasources. */
	private DatasourceDescriptor[] datasources = new DatasourceDescriptor[0];
	/** The buffers. */
	private BufferDescriptor[]	buffers = new BufferDescriptor[0];
	/** The ABL complier information */
	private IVSOO4GLInfo ablInfo;
	/** The code page. */
	private String codepage;
    /** Events published by the client as subscriber events. */
    private String publishedEvents;
    
    /** The <code>RCodeBlock</code> containing this segment. */
    private final RCodeBlock rcodeBlock;
	
	/** The IVS segment position. */
	private final long ivs_segment_position;

	/**
	 * Creates the initial value segment.
	 * @param rcodeBlock The <code>RCodeBlock</code> containing this segment. 
	 * @param ivs_segment_position The IVS segment position
	 */
	protected IVSSegment(RCodeBlock rcodeBlock, long ivs_segment_position)
	{
		// The segment position anchors every offset taken from the header and from the element
		// chains.
		this.rcodeBlock = rcodeBlock;
		this.ivs_segment_position = ivs_segment_position;
	}

	@Override
	protected long getPosition() 
	{
		return this.ivs_segment_position;
	}

	/**
	 * Reads the initial value segment from the RandomAccessFile starting at the segment position.
	 * @param rfile RandomAccessFile to read from.
	 * @throws IOException  an I/O error occurs.
	 */
	public void read(BufferedRandomAccessFile rfile) throws IOException
	{
		// The header must be read first, because every section below is located and sized from its
		// offsets and counts. A section whose offset is zero is skipped. Its field then keeps the
		// empty array, or stays null for the code page, the published events and the ABL
		// information. Temp tables are the only section gated on a count instead of an offset.
		readHeader(rfile);
		if (ivsHeader.buffers_offset > 0)			// buffers
			readBuffers(rfile);
		if (ivsHeader.frame_list_offset > 0)		// frame list
			readFrameList(rfile);
		if (ivsHeader.new_globals_offset > 0)		// new global variables
			readNewGlobals(rfile);
		if (ivsHeader.new_shared_offset > 0)		// new shared variables
			readNewShared(rfile);
		if (ivsHeader.streams_offset > 0)			// streams
			readStreams(rfile);
		if (ivsHeader.shared_buffer_offset > 0)	// shared buffers
			readSharedBuffers(rfile);
		if (ivsHeader.shared_frames_offset > 0)	// shared frames
			readSharedFrames(rfile);
		if (ivsHeader.smdb_offset > 0)				// Database Description
			readDatabases(rfile);
		if (ivsHeader.new_global_mempointer_offset > 0)	// new global shared mem pointers
			readNewGlobalSharedMemPointers(rfile);
		if (ivsHeader.receive_parameter_offset > 0)	// parameters
			readReceiveParameters(rfile);
		if (ivsHeader.new_shared_mempointer_offset > 0)// new shared pointers	
			readNewSharedPointers(rfile);
		if (ivsHeader.menus_offset > 0)			// menus
			readMenus(rfile);
		if (ivsHeader.querys_offset > 0)			// queries
			readQuerys(rfile);
		if (ivsHeader.published_events_offset > 0)	// published events
			readPublishedEvents(rfile);
		if (ivsHeader.oo_info_offset > 0)			// ABL complier information
			readOOInfo(rfile);
		if (ivsHeader.dataset_offset > 0)			// datasets
			readDatasets(rfile);
		if (ivsHeader.data_sources_offset > 0)		// datasources
			readDataSources(rfile);
		if (ivsHeader.codepage_offset > 0)		// codepage
			readCodePage(rfile);
		if (ivsHeader.temp_table_count > 0)			// temptables
			readTempTables(rfile);
		
	}

	/**
	 * Temp tables are not read.
	 * @param rfile
	 */
	private void readTempTables(BufferedRandomAccessFile rfile) throws IOException 
	{
	}

	/**
	 * @param rfile
	 */
	private void readBuffers(BufferedRandomAccessFile rfile) throws IOException 
	{
		// Every offset in this segment is relative to the segment start, not to the previous
		// element. This holds for the header fields and for each element's next-offset field. For
		// example, a segment at 1000 with buffers_offset 64 reads the first buffer at 1064. A
		// next_buffer_offset of 120 then reads the second buffer at 1120, not at 1184.
		long buffer_position = this.ivs_segment_position + ivsHeader.buffers_offset; 
		List<BufferDescriptor> buffersd = new ArrayList<BufferDescriptor>();
		BufferDescriptor buffer = new BufferDescriptor (this);
		// The first buffer is always read, because read only calls this method when the offset is
		// positive. The chain ends at the first element whose next offset is zero or negative.
		buffersd.add(buffer);
		buffer.read(rfile, buffer_position);
		while (buffer.next_buffer_offset > 0 )
		{
			buffer_position = this.ivs_segment_position + buffer.next_buffer_offset;
			buffer = new BufferDescriptor (this);
			buffersd.add(buffer);
			buffer.read(rfile, buffer_position);
		}
		this.buffers = buffersd.toArray(new BufferDescriptor[buffersd.size()]);
	}

	/**
	 * @param rfile
	 */
	private void readDataSources(BufferedRandomAccessFile rfile) throws IOException 
	{
		long datasource_offset = this.ivs_segment_position + ivsHeader.data_sources_offset;
		this.datasources = new DatasourceDescriptor[ivsHeader.data_sources_count];
		
		// Datasources lie back to back, so each starts where the previous one ends. Starting at
		// 1200 with two elements of size 40, the second starts at 1240.
		for (int i=0; i < this.datasources.length; i++)
		{
			this.datasources[i] = new DatasourceDescriptor(this, this);
			this.datasources[i].read(rfile, datasource_offset);
			datasource_offset += this.datasources[i].size();
		}
	}
	
	/**
	 * This method read the codepage used.
	 * @param rfile
	 * @throws IOException
	 */
	private void readCodePage(BufferedRandomAccessFile rfile) throws IOException
	{
		// The code page is read from its own absolute position, so its place in the read order
		// does not depend on the previous section.
		rfile.seek(this.ivs_segment_position + ivsHeader.codepage_offset);
		this.codepage = RCodeUtils.readString(rfile);
	}

	/**
	 * @param rfile
	 */
	private void readDatasets(BufferedRandomAccessFile rfile) throws IOException 
	{
		long dataset_offset = this.ivs_segment_position + ivsHeader.dataset_offset;
		this.datasets = new DatasetDescriptor[ivsHeader.dataset_count];
		
		for (int i=0; i < this.datasets.length; i++)
		{
			this.datasets[i] = new DatasetDescriptor(this.getTextArea());
			this.datasets[i].read(rfile, dataset_offset);
			dataset_offset += this.datasets[i].size();
		}
		
	}

	/**
	 * This method reads the optional ABl complier information
	 * @param rfile
	 * @throws IOException
	 */
	private void readOOInfo(BufferedRandomAccessFile rfile) throws IOException	
	{
		long oo_info_position = this.ivs_segment_position + ivsHeader.oo_info_offset;
		ablInfo = new IVSOO4GLInfo();
		this.ablInfo.read(rfile, oo_info_position);
		
	}

	/**
	 * This method reads published events managed by the client.
	 * @param rfile
	 * @throws IOException
	 */
	private void readPublishedEvents(BufferedRandomAccessFile rfile) throws IOException
	{
		rfile.seek(this.ivs_segment_position + ivsHeader.published_events_offset);
		this.publishedEvents = RCodeUtils.readString(rfile);
	}

	/**
	 * This method reads the queries.
	 * @param rfile
	 * @throws IOException
	 */
	private void readQuerys(BufferedRandomAccessFile rfile) throws IOException
	{
		long query_position = this.ivs_segment_position + ivsHeader.querys_offset;
		this.queries = new QueryDescriptor[ivsHeader.query_count];
		
		for (int i=0; i<this.queries.length; i++)
		{
			// Unlike the other descriptors, a query receives its position in the constructor and
			// then reads from it in read(rfile).
			this.queries[i] = new QueryDescriptor(this, query_position);
			this.queries[i].read(rfile);
			query_position += this.queries[i].size();
		}
		
	}

	/**
	 * This method reads the menus. 
	 * @param rfile
	 * @throws IOException
	 */
	private void readMenus(BufferedRandomAccessFile rfile) throws IOException
	{
		long menu_position = this.ivs_segment_position + ivsHeader.menus_offset;
		this.menus = new MenuDescriptor[ivsHeader.menu_count];
		
		// The menu count bounds the loop, while the next-menu offset supplies each following
		// position. The next offset of the last menu is computed but never used.
		for (int i=0; i<this.menus.length; i++)
		{
			this.menus[i] = new MenuDescriptor(this.getTextArea());
			this.menus[i].read(rfile, menu_position);
			menu_position = this.ivs_segment_position + this.menus[i].next_menu_offset;
		}
	}

	/**
	 * This method reads the new shared mem pointer objects
	 * @param rfile
	 * @throws IOException
	 */
	private void readNewSharedPointers(BufferedRandomAccessFile rfile) throws IOException
	{
		long mem_pointer_position = this.ivs_segment_position + ivsHeader.new_shared_mempointer_offset;
		List<MemPointerDescriptor> mempointers = new ArrayList<MemPointerDescriptor>(); 
		MemPointerDescriptor pointer = new MemPointerDescriptor(this.getTextArea());
		pointer.read(rfile, mem_pointer_position);
		mempointers.add(pointer);
		// The chain ends at the first pointer whose next offset is zero or negative, and each next
		// offset is segment-relative.
		while ( pointer.next_mem_pointer > 0 )
		{
			mem_pointer_position = this.ivs_segment_position + pointer.next_mem_pointer; 
			pointer = new MemPointerDescriptor(this.getTextArea());
			pointer.read(rfile, mem_pointer_position);
			mempointers.add(pointer);
		}
		this.newSharedPointers = mempointers.toArray(new MemPointerDescriptor[mempointers.size()]);
	}

	/**
	 * This method reads the new global mem pointer objects
	 * @param rfile
	 * @throws IOException
	 */
	private void readNewGlobalSharedMemPointers(BufferedRandomAccessFile rfile) throws IOException
	{
		long mem_pointer_position = this.ivs_segment_position + ivsHeader.new_global_mempointer_offset;
		List<MemPointerDescriptor> mempointers = new ArrayList<MemPointerDescriptor>(); 
		MemPointerDescriptor pointer = new MemPointerDescriptor(this.getTextArea());
		pointer.read(rfile, mem_pointer_position);
		mempointers.add(pointer);
		// Same chain walk as the new shared pointers, but it is anchored at
		// new_global_mempointer_offset.
		while ( pointer.next_mem_pointer > 0 )
		{
			mem_pointer_position = this.ivs_segment_position + pointer.next_mem_pointer; 
			pointer = new MemPointerDescriptor(this.getTextArea());
			pointer.read(rfile, mem_pointer_position);
			mempointers.add(pointer);
		}
		this.newGlobalSharedPointers = mempointers.toArray(new MemPointerDescriptor[mempointers.size()]);
	}

	/**
	 * This method reads the receive parameter section
	 * @param rfile
	 * @throws IOException
	 */
	private void readReceiveParameters(BufferedRandomAccessFile rfile) throws IOException
	{
		long param_position = this.ivs_segment_position + ivsHeader.receive_parameter_offset;
		List<ReceiveParameterDescriptor> parameters = new ArrayList<ReceiveParameterDescriptor>(); 
		ReceiveParameterDescriptor param = new ReceiveParameterDescriptor(this.rcodeBlock);
		param.read(rfile, param_position);
		parameters.add(param);
		while ( param.next_parameter_offset > 0 )
		{
			param_position = this.ivs_segment_position + param.next_parameter_offset; 
			param = new ReceiveParameterDescriptor(this.rcodeBlock);
			param.read(rfile, param_position);
			parameters.add(param);
		}
		// The linked list must be complete before readParameterDescriptors runs. That pass
		// iterates over this array and attaches one ParameterDescriptor to each entry.
		this.parameterDescriptors = parameters.toArray(new ReceiveParameterDescriptor[parameters.size()]);
		readParameterDescriptors(rfile);
	}

	/**
	 * This method reads the actual parameter informtaion
	 * @param rfile
	 * @throws IOException
	 */
	private void readParameterDescriptors(BufferedRandomAccessFile rfile) throws IOException	
	{
		for (int i=0; i<this.parameterDescriptors.length; i++)
		{
			ParameterDescriptor parameter = new ParameterDescriptor(this.getTextArea());
			// descriptor_offset is segment-relative, like the chain offsets.
			parameter.read(rfile, this.ivs_segment_position + this.parameterDescriptors[i].descriptor_offset);	
			this.parameterDescriptors[i].setParameter(parameter);
		}
	}
	
	/**
     * Returns the parameter descriptors.
     * @return the parameter descriptors.
     */
    protected ReceiveParameterDescriptor[] getParameters() 
	{
		// Returns the internal array itself, so changes made by callers are visible to this
		// segment.
		return this.parameterDescriptors;
	}


	/**
	 * @param rfile
	 */
	private void readDatabases(BufferedRandomAccessFile rfile) throws IOException 
	{
		this.databases = new DatabaseDescriptor[ this.ivsHeader.smdb_count ];
		long database_position = this.ivs_segment_position + this.ivsHeader.smdb_offset;
		// As with menus, the count bounds the walk and next_database_offset only positions the
		// following entry.
		for( int i =0; i < this.databases.length; i++ )
		{
			this.databases[i] = new DatabaseDescriptor();
			this.databases[i].read(rfile, database_position );
			database_position = this.ivs_segment_position + this.databases[i].next_database_offset;
		}
	}

	/**
	 * @param rfile
	 */
	private void readSharedFrames(BufferedRandomAccessFile rfile) throws IOException 
	{
		long shared_frame_position = this.ivs_segment_position + ivsHeader.shared_frames_offset;
		this.sharedFrames = new SharedFrame[ivsHeader.shared_frames_count];
		// The count bounds the walk, and next_shared_frame_offset only positions the following
		// frame.
		for (int i=0; i<this.sharedFrames.length; i++)
		{
			this.sharedFrames[i] = new SharedFrame(this.getTextArea());
			this.sharedFrames[i].read(rfile, shared_frame_position);
			shared_frame_position = this.ivs_segment_position + this.sharedFrames[i].next_shared_frame_offset;
		}		
	}

	/**
	 * Reads the shared buffers
	 * @param rfile
	 * @throws IOException
	 */
	private void readSharedBuffers(BufferedRandomAccessFile rfile) throws IOException 
	{
		List<SharedBuffer> buffers = new ArrayList<SharedBuffer>(); 
		long buffer_position = this.ivs_segment_position + ivsHeader.shared_buffer_offset;
		SharedBuffer buffer = new SharedBuffer(this.getTextArea());
		buffer.read(rfile, buffer_position);
		buffers.add(buffer);
		while ( buffer.next_shared_buffer_offset > 0 )
		{
			buffer_position = this.ivs_segment_position + buffer.next_shared_buffer_offset; 
			buffer = new SharedBuffer(this.getTextArea());
			buffer.read(rfile, buffer_position);
			buffers.add(buffer);
		}
		this.sharedBuffers = buffers.toArray(new SharedBuffer[buffers.size()]);
	}

	/**
	 * Reads the stream descriptors.
	 * @param rfile
	 * @throws IOException
	 */
	private void readStreams(final BufferedRandomAccessFile rfile) throws IOException 
	{
		// get streams
		this.streams = new ProgramStream[ivsHeader.streams_count];
		long stream_position = this.ivs_segment_position + ivsHeader.streams_offset;
		
		for (int i = 0; i < streams.length; i++) 
		{
			this.streams[i] = new ProgramStream(this.getTextArea());
			this.streams[i].read(rfile, stream_position);
			// Streams are contiguous: the position advances by each stream's size, and the header
			// count decides how many are read.
			stream_position += this.streams[i].size();
		}
	}

	/**
	 * Reads the new shared variables.
	 * @param rfile
	 * @throws IOException
	 */
	private void readNewShared(final BufferedRandomAccessFile rfile) throws IOException 
	{
		// get new shared variables
		long variable_position = this.ivs_segment_position + ivsHeader.new_shared_offset;
		// Shared and global variables use the same chain layout, ending at the first variable
		// whose next offset is not positive.
		List<ProgramVariable> shareds = new ArrayList<ProgramVariable>();
		ProgramVariable variable = new ProgramVariable(this.getTextArea());
		variable.read(rfile, variable_position);
		shareds.add(variable);
		while (variable.next_variable_offset > 0) 
		{
			variable_position = this.ivs_segment_position + variable.next_variable_offset;
			variable = new ProgramVariable(this.getTextArea());
			variable.read(rfile, variable_position);
			shareds.add(variable);
		}
		this.newSharedVariables = shareds.toArray(new ProgramVariable[shareds.size()]);
	}

	/**
	 * Reads the new global variables.
	 * @param rfile
	 * @throws IOException
	 */
	private void readNewGlobals(final BufferedRandomAccessFile rfile) throws IOException 
	{
		// get new globals
		long variable_position = this.ivs_segment_position + this.ivsHeader.new_globals_offset;
		List<ProgramVariable> globals = new ArrayList<ProgramVariable>();
		ProgramVariable variable = new ProgramVariable(this.getTextArea());
		variable.read(rfile, variable_position);
		globals.add(variable);
		while (variable.next_variable_offset > 0) 
		{
			variable_position = this.ivs_segment_position + variable.next_variable_offset;
			variable = new ProgramVariable(this.getTextArea());
			variable.read(rfile, variable_position);
			globals.add(variable);
		}
		this.newGlobalVariables = globals.toArray(new ProgramVariable[globals.size()]);
	}

	/**
	 * The frame list is not read.
	 * @param rfile
	 */
	private void readFrameList(final BufferedRandomAccessFile rfile) 
	{
	}

	public void print() 
	{
		System.out.println("Initial Value Segment =======");
		// Prints "null" when no code page section was present.
		System.out.println("Code Page: " + getCodePage());
		if(ivsHeader != null)
			this.ivsHeader.print();
		
		if(ablInfo != null)
			this.ablInfo.print();
		
		// Fields start as empty arrays, so the length check keeps headings for absent sections
		// from printing.
		if(this.sharedBuffers != null && this.sharedBuffers.length > 0)
		{
			System.out.println("Shared Buffers ========");
			for(SharedBuffer element : sharedBuffers)
			{
				element.print();
			}
		}
		if(this.buffers != null && this.buffers.length > 0)
		{
			System.out.println("Buffers =======");
			for(BufferDescriptor element : buffers)
			{
				element.print();
			}
		}
		if(this.newGlobalVariables != null && this.newGlobalVariables.length > 0)
		{
			System.out.println("New Global Variables =======");
			for(ProgramVariable element : newGlobalVariables)
			{
				element.print();
			}
		}
		if(this.newSharedVariables != null && this.newSharedVariables.length > 0)
		{
			System.out.println("New Shared Variables =======");
			for(ProgramVariable element : newSharedVariables)
			{
				element.print();
			}
		}
		if(this.streams != null && this.streams.length > 0)
		{
			System.out.println("Streams =======");
			for(ProgramStream element : streams)
			{
				element.print();
			}
		}
		if(this.sharedFrames != null && this.sharedFrames.length > 0)
		{
			System.out.println("Shared Frames =======");
			for(SharedFrame element : sharedFrames)
			{
				element.print();
			}
		}
		if(this.databases != null && this.databases.length > 0)
		{
			System.out.println("Database References =======");
			for(DatabaseDescriptor element : databases)
			{
				element.print();
			}
		}
		if(this.parameterDescriptors != null && this.parameterDescriptors.length > 0)
		{
			System.out.println("Input Parameters =======");
			for(ReceiveParameterDescriptor element : parameterDescriptors)
			{
				element.print();
			}
		}
		if(this.menus != null && this.menus.length > 0)
		{
			System.out.println("Menus =======");
			for(MenuDescriptor element : menus)
			{
				element.print();
			}
		}
		if(this.queries != null && this.queries.length > 0)
		{
			System.out.println("Queries =======");
			for(QueryDescriptor element : queries)
			{
				element.print();
			}
		}
				
		if(this.datasets != null && this.datasets.length > 0)
		{
			System.out.println("Datasets =======");
			for(DatasetDescriptor element : datasets)
			{
				element.print();
			}
		}
		if(this.datasources != null && this.datasources.length > 0)
		{
			System.out.println("Datasources =======");
			for(DatasourceDescriptor element : datasources)
			{
				element.print();
			}
		}
		if(this.newGlobalSharedPointers != null && this.newGlobalSharedPointers.length > 0)
		{
			System.out.println("New Global Shared Mempointers =======");
			for(MemPointerDescriptor element : newGlobalSharedPointers)
			{
				element.print();
			}
		}
		if(this.newSharedPointers != null && this.newSharedPointers.length > 0)
		{
			System.out.println("New Shared Mempointers =======");
			for(MemPointerDescriptor element : newSharedPointers)
			{
				element.print();
			}
		}
		System.out.println();
	}

	/**
	 * Reads the IVS segment header from the file.
	 * @param rfile the <code>BufferedRandomAccessFile</code>
	 * @throws IOException
	 */
	private void readHeader(BufferedRandomAccessFile rfile) throws IOException	
	{
		// The header is read only once. Calling read again reuses it, while every present section
		// is read again and its field replaced.
		if(ivsHeader == null)
		{
			ivsHeader = new IVSHeader();
			this.ivsHeader.read(rfile, this.ivs_segment_position);
		}
	}

	/**
	 * Returns the IVS header.
	 * @return the IVS header.
	 */
	protected IVSHeader getIVSHeader() 
	{
		return this.ivsHeader;

	}
	
	/**
     * Returns the databases.
     * @return the databases.
     */
    protected DatabaseDescriptor[] getDatabases() 
	{
		return this.databases;
	}

    /**
     * Returns the ABL complier information
     * @return the ABL complier information
     */
	protected IVSOO4GLInfo getOOInfo() 
	{
		return this.ablInfo;
	}

	/**
	 * Returns the code page used
	 * @return the code page
	 */
	public String getCodePage() 
	{
		return this.codepage;
	}
	
	@Override
	protected TextArea getTextArea() 
	{
    	// Descriptors built by this segment all share the text area of the containing block.
    	return this.rcodeBlock.getTextArea();
    }
	
	@Override
	protected RCodeBlock getRCodeBlock()
	{
		return this.rcodeBlock;
	}

	/**
	 * Returns the Queries defined in the program.
	 * @return the Queries defined in the program.
	 */
	@Override
	public  QueryDescriptor[] getQueries() 
	{
		return this.queries;
	}

	/**
	 * Returns the Datasets defined in the program.
	 * @return the Datasets defined in the program.
	 */
	@Override
	public  DatasetDescriptor[] getDataSets() 
	{
		return this.datasets;
	}

	/**
	 * Returns the Datasources defined in the program.
	 * @return the Datasources defined in the program.
	 */
	@Override
	public DatasourceDescriptor[] getDataSources() 
	{
		return this.datasources;
	}

}
