package com.daltelin.core.metadata;

/**
 * Represents a procedure, type, class, etc
 */
public interface ICodeContainerInfo extends ICodeElementInfo, Cloneable {

    /**
     * Both ITypeInfo and IProcedureInfo extend this interface, and isProcedure tells them apart.
     */
    String getName();

    String getFullName();
    
    /**
     * The full path of the class source file location.
     */
    String getFullPath();

    /**
     * True if the element is a procedure; False means the container represents a class type.
     */
    boolean isProcedure();
    
    /**
     * ITypeInfo adds overloads with an inherited flag for this and several other getters below.
     */
    IVariableInfo[] getVariables();
    
    IAnnotationInfo[] getAnnotations();
    
    /**
     * The Browse info of this container.
     */
    IBrowseInfo [] getBrowses();
    
    /**
     * The buffer info of this container (procedure, class).
     */
    IBufferInfo [] getBuffers();
    
    IStreamInfo[] getDataStreams();
    
	/**
	 * Returns the datasets defined in this container unit.
	 */
    IDatasetInfo [] getDatasets();
    
	/**
	 * Returns the datasources defined in this container unit.
	 */
    IDataSourceInfo [] getDataSources();
    
    IFrameInfo[] getFrames();
    
    IQueryInfo[] getQueries();
    
    ITempTableInfo[] getTempTables();
    
    IWorkTableInfo[] getWorkTables();
    
    IWidgetInfo[] getWidgets();
    
    IHandleInfo[] getHandles();

    public ITriggerInfo[] getTriggers();
    
    /**
     * Returns all members defined on this container including
     * inherited members.
     */
    IMemberInfo[] getAllMembers();

    /**
     * Results are typed as ICodeElementInfo, not IMemberInfo, so callers must check the kind
     * before casting.
     */
    ICodeElementInfo[] findMembers(String pattern);

    ICodeElementInfo[] findMembers(String pattern, int elementKind);
    
    /**
     * Returns the R-File location of the code associated with this file in the file system.
     */
    String getRfilePath();
    
    /**
     * Returns the Source file location of the code associated with this file in the file system.
     */
    String getSourceFilePath();
}
