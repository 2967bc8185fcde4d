package com.daltelin.core.reflect;

import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class defining read operations for procedures in a 4GL class 
 * rcode. Reads the data for a defined procedure and holds it in member
 * variables.
 *
 */
public final class IntProcedure implements IInternalFunction, IProcedure {
    
    private ProcedureHeader procedureHeader;
    private ReceiveParameterDescriptor[] parameterDescriptors;
    private MenuDescriptor[] menus;
    private QueryDescriptor[] queries;
    private BufferDescriptor[] buffers;
    private DatasourceDescriptor[] datasources;
    private FrameDescriptor[] frames;
    
    private final ActionCodeSegment segment;
    private String procedureName;
    private final long procedure_position; // position of this procedure in the segment
    private int extent;

    /**
     * Constructor. Sets the actionSegment for this object
     * which is the position and segment info and takes the offset of this procedure.
     * @param actionSegment
     * @param procedure_position offset of procedure
     */
    protected IntProcedure(ActionCodeSegment actionSegment, long procedure_position) {
        this.segment = actionSegment;
        this.procedure_position = procedure_position;
    }
    
    /**
     * Reads the header information and calls other methods to read all
     * information relevant to this procedure
     * @param rfile
     * @throws IOException
     * @throws RCodeReadException 
     */
    protected void read(BufferedRandomAccessFile rfile) throws IOException, RCodeReadException {
        // Read procedure header
        readProcedureHeader(rfile, procedure_position);
        
        // read name offset
        long nameOffset = this.segment.getLocation() + this.procedureHeader.procedure_name_offset;
        rfile.seek(nameOffset);
        this.procedureName = RCodeUtils.readString(rfile);
        
        // Read the receive parameter definitions from INPUT, OUTPUT or INPUT-OUTPUT parameters
        if (this.procedureHeader.receive_parameter_offset > 0) {
            readInputParameters(rfile, procedure_position);
        }
        
        int buffers_offset = this.procedureHeader.buffers_offset;
        
        // read Frames
        if (this.procedureHeader.frame_list_descriptor_offset > 0) {
            readFramesList(rfile);
        }
       
        // read Menus
        if (this.procedureHeader.menus_offset > 0) {
            readMenus(rfile);
        }
        
        // read Queries
        if (this.procedureHeader.querys_offset > 0) {
            readQuerys(rfile);
        }
        
        // read Datasources
        if (this.procedureHeader.datasources_offset > 0) {
            readDataSources(rfile);
        }
    }

    /**
     * Reads the <code>Datasource</code> definitions
     * @param rfile
     * @throws IOException
     */
    private void readDataSources(BufferedRandomAccessFile rfile) throws IOException {
        // Read the datasources
        long datasource_offset = this.segment.getPosition() + this.procedureHeader.datasources_offset;
        this.datasources = new DatasourceDescriptor[this.procedureHeader.datasources_count];
        for (int i = 0; i < this.datasources.length; i++) {
            this.datasources[i] = new DatasourceDescriptor(this, this.segment);
            this.datasources[i].read(rfile, datasource_offset);
            datasource_offset += this.datasources[i].size();
        }
        
    }

    /**
     * Reads the <code>BufferDescriptor</code> definitions
     * @param rfile
     * @throws IOException
     */
    @SuppressWarnings("unused")
    private void readBuffers(BufferedRandomAccessFile rfile) throws IOException {
        long buffer_position = this.segment.getPosition() + this.procedureHeader.buffers_offset;
        List<BufferDescriptor> buffersd = new ArrayList<BufferDescriptor>();
        
        BufferDescriptor buffer = new BufferDescriptor(this.segment);
        buffersd.add(buffer);
        buffer.read(rfile, buffer_position);
        // if there is a Next buffer, read that too
        while (buffer.next_buffer_offset > 0) {
            buffer_position = this.segment.getPosition() + buffer.next_buffer_offset;
            buffer = new BufferDescriptor(this.segment);
            buffersd.add(buffer);
            buffer.read(rfile, buffer_position);
        } 
        
        this.buffers = (BufferDescriptor[]) buffersd.toArray(new BufferDescriptor[buffersd.size()]);
    }

    /**
     * Reads the <code>QueryDescriptor</code> definitions
     * @param rfile
     * @throws IOException
     */
    private void readQuerys(BufferedRandomAccessFile rfile) throws IOException {
        // read the query offsets
        long query_position = this.segment.getPosition() + this.procedureHeader.querys_offset;
        this.queries = new QueryDescriptor[this.procedureHeader.query_count];
        for (int i = 0; i < this.queries.length; i++) {
            this.queries[i] = new QueryDescriptor(this.segment, query_position);
            this.queries[i].read(rfile);
            query_position += this.queries[i].size();
        }
    }

    /**
     * Reads the <code>MenuDescriptor</code> definitions
     * @param rfile
     * @throws IOException
     */
    private void readMenus(BufferedRandomAccessFile rfile) throws IOException {
        // Menus form a linked chain rather than a counted run. Each next_menu_offset is relative
        // to the segment position, and 0 ends the chain. At least one menu is always read once
        // this method runs.
        long menu_position = this.segment.getPosition() + this.procedureHeader.menus_offset;
        List<MenuDescriptor> menusd = new ArrayList<MenuDescriptor>();

        MenuDescriptor menu = new MenuDescriptor(getTextArea());
        menu.read(rfile, menu_position);
        menusd.add(menu);
        
        // if there is another menu, read that too
        while (menu.next_menu_offset > 0) {
            menu_position = this.segment.getPosition() + menu.next_menu_offset;
            menu = new MenuDescriptor(getTextArea());
            menu.read(rfile, menu_position);
            menusd.add(menu);
        }
        
        this.menus = (MenuDescriptor[]) menusd.toArray(new MenuDescriptor[menusd.size()]);
    }

    /**
     * Reads the <code>FrameDescriptor</code> definitions
     * @param rfile
     * @throws IOException
     */
    private void readFramesList(BufferedRandomAccessFile rfile) throws IOException {
        // Frames are counted and contiguous. The position advances by each frame's own size().
        long frame_position = this.segment.getPosition() + this.procedureHeader.frame_list_descriptor_offset;
        this.frames = new FrameDescriptor[this.procedureHeader.frame_count];
        // for each FrameDescriptor
        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = new FrameDescriptor();
            this.frames[i].read(rfile, frame_position);
            frame_position += this.frames[i].size();
        }
    }

    /**
     * Reads all the receive parameters for method, which are OUTPUT or INPUT-OUTPUT
     * parameters
     * @param rfile
     * @param procedure_position where the procedure starts in segment
     * @throws IOException
     */
    private void readInputParameters(BufferedRandomAccessFile rfile, long procedure_position) throws IOException {
        // read the parameters
        long param_position = this.segment.getPosition() + this.procedureHeader.receive_parameter_offset;
        
        List<ReceiveParameterDescriptor> parameters = new ArrayList<ReceiveParameterDescriptor>();
        ReceiveParameterDescriptor param = new ReceiveParameterDescriptor(segment.getRCodeBlock());
        param.read(rfile, param_position);
        parameters.add(param);
        // while there is another parameter, read that one too
        while (param.next_parameter_offset > 0) { // parameter termination is 0x00
            param_position = this.segment.getPosition() + param.next_parameter_offset;
            param = new ReceiveParameterDescriptor(segment.getRCodeBlock());
            param.read(rfile, param_position);
            parameters.add(param);
        }
        this.parameterDescriptors = (ReceiveParameterDescriptor[]) parameters
                .toArray(new ReceiveParameterDescriptor[parameters.size()]);

        // Must run after the chain is complete, since it iterates parameterDescriptors.
        readParameterDescriptors(rfile);
    }
    
    /**
     * Reads the full ParameterDescriptor for each receive parameter and
     * attaches it to the ReceiveParameterDescriptor 
     * @param rfile
     * @throws IOException
     */
    private void readParameterDescriptors(BufferedRandomAccessFile rfile)
            throws IOException {
        // Each receive parameter holds only an offset to its full descriptor. The descriptor is
        // read from that offset and attached to the receive parameter.
        for (int i = 0; i < this.parameterDescriptors.length; i++) {
            ParameterDescriptor parameter = new ParameterDescriptor(getTextArea());
            long parameter_position = this.segment.getPosition()
                    + this.parameterDescriptors[i].descriptor_offset;
            parameter.read(rfile, parameter_position);
            this.parameterDescriptors[i].setParameter(parameter);
        }
    }

    /**
     * Reads the header information for this procedure
     * @param rfile
     * @param procedure_position where this procedure starts in the segment
     * @throws IOException
     */
    private void readProcedureHeader(BufferedRandomAccessFile rfile, long procedure_position) throws IOException {
        this.procedureHeader = new ProcedureHeader();
        this.procedureHeader.read(rfile, procedure_position);                        
    }
    
    /**
     * @return the TextArea object of the attached segment
     */
    private TextArea getTextArea() {
        return this.segment.getTextArea();
    }

    /**
     * @return the offset of the next procedure. 
     */
    protected int getNextProcedureOffset() {
        return this.procedureHeader.next_procedure_offset;
    }
    
    /**
     * Prints the procedure information to StandardOut. Invokes other
     * printing methods 
     */
    protected void print() {
        // Type 1 prints as a function. Every other type value prints as a procedure.
        if (getHeader().getProcedureType() == 1) {
            System.out.println("Internal Function ========");
        } else {
            System.out.println("Internal Procedure ========");    
        }   
        System.out.println("Name: " + getName());
        if (this.procedureHeader != null) {
            this.procedureHeader.print();
        }
        if (this.parameterDescriptors != null && this.parameterDescriptors.length > 0) {
            for (ReceiveParameterDescriptor element : this.parameterDescriptors) {
                element.print();
            }
        }
        if (this.buffers != null && this.buffers.length > 0) {
            for (BufferDescriptor buffer : this.buffers) {
                buffer.print();
            }
        }
        if (this.queries != null && this.queries.length > 0) {
            for (QueryDescriptor query : this.queries) {
                query.print();
            }
        }
        if (this.datasources != null && this.datasources.length > 0) {
            for (DatasourceDescriptor datasource : this.datasources) {
                datasource.print();
            }
        }     
        System.out.println();
    }
    
// ACCESSORS
    /**
     * 
     * @return the procedure header
     */
    protected ProcedureHeader getHeader() {
        return this.procedureHeader;
    }    

    @Override
    public String getName() {
        return this.procedureName;
    }

    @Override
    public boolean isPrivate() {
        return this.procedureHeader.isPrivate();
    }

    @Override
    public IParameter[] getParameters() {
        // Null when the header had no receive parameter offset.
        return this.parameterDescriptors;
    }

    @Override
    public boolean isFunction() {
        // procedure type 1 is a function
        if (getHeader().getProcedureType() == 1) {
            return true;
        }   
        return false;      
    }

    @Override
    public boolean isMain() {
        return false;
    }

    @Override
    public boolean isProcedure() {
        // procedure type 0 is a procedure
        if (getHeader().getProcedureType() == 0) {
            return true;
        }   
        return false;
    }

    @Override
    public IDataType getReturnType() {
        // Procedures have no return type, so this is null unless the type is 1.
        if (isFunction()) {
            return getHeader().getReturnType();
        }
        return null;
    }

    @Override
    public int getExtent() {
        return this.extent;
    }

    @Override
    public QueryDescriptor[] getQueries() {
        // Null when the header had no query offset, rather than an empty array.
        return this.queries;
    }

    @Override
    public DatasetDescriptor[] getDataSets() {
        // Always empty. Datasets are never read for this procedure.
        return new DatasetDescriptor[0];
    }

    @Override
    public DatasourceDescriptor[] getDataSources() {
        return this.datasources;
    }

}
