/*
 * Holds the member model of one source unit as one array per member kind, plus a name, a source
 * path and an rfilePath. The unit counts as a procedure unless isClass is set. Each setter rejects
 * null and stores its array through CorePdtUtil.cloneArray. Each getter hands its array out the
 * same way, or returns a CodeInfoUtil constant when that kind was never set. getAllMembers,
 * findMembers and accept read these arrays directly, and accept walks a visitor over the flattened
 * list. For a clone, copyMembers must run before updateParenets so that the reparented members are
 * the clone's own.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.IBrowseInfo;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IDataSourceInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IFrameInfo;
import com.daltelin.core.metadata.IHandleInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.core.metadata.IStreamInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ITriggerInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.metadata.IWidgetInfo;
import com.daltelin.core.metadata.IWorkTableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public abstract class CodeContainerInfo implements ICodeContainerInfo {

    private static final long serialVersionUID = 1L;

    // The RFile path
    private String rfilePath = null;

    /**
     * Each member array stays null until its setter runs. Setters assert non-null, so once a kind
     * has been set it cannot go back to null through them, and null here means never set.
     */
    private IAnnotationInfo[] annotations = null;
    private IBrowseInfo[] browses = null;
    private IBufferInfo[] buffers = null;
    private IDataSourceInfo[] dataSources = null;
    private IStreamInfo[] streams = null;
    private IDatasetInfo[] datasets = null;
    private IFrameInfo[] frames = null;
    private IHandleInfo[] handles = null;
    private ITempTableInfo[] tempTables = null;
    private IQueryInfo[] querys = null;
    private IWidgetInfo[] widgets = null;
    private IWorkTableInfo[] workTables = null;
    private ITriggerInfo[] triggers = null;
    private IVariableInfo[] variables = null;
    /**
     * Preferred over rfilePath by getFullPath.
     */
    protected String filePath = null;
    protected String name = "";
    /**
     * Has no setter in this class, so it stays false unless a subclass assigns it; isProcedure
     * reports its negation.
     */
    protected boolean isClass = false;
    protected ICodeElementInfo parentCodeElementInfo = null;

    public CodeContainerInfo() {
        // nop.
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getAnnotations()
     */
    public IAnnotationInfo[] getAnnotations() {
        // Every member getter below follows this pattern: a never-set kind yields the CodeInfoUtil
        // constant, and otherwise the stored array goes through CorePdtUtil.cloneArray before it
        // is returned.
        return annotations == null ? CodeInfoUtil.EMPTY_ANNOTATIONINFOS : CorePdtUtil.cloneArray(annotations);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getBrowses()
     */
    public IBrowseInfo[] getBrowses() {
        return browses == null ? CodeInfoUtil.EMPTY_BROWSEINFOS : CorePdtUtil.cloneArray(browses);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getBuffers()
     */
    public IBufferInfo[] getBuffers() {
        return buffers == null ? CodeInfoUtil.EMPTY_BUFFERINFOS : CorePdtUtil.cloneArray(buffers);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getDataSources()
     */
    public IDataSourceInfo[] getDataSources() {
        return dataSources == null ? CodeInfoUtil.EMPTY_DATASOURCEINFOS : CorePdtUtil.cloneArray(dataSources);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getDataStreams()
     */
    public IStreamInfo[] getDataStreams() {
        return streams == null ? CodeInfoUtil.EMPTY_STREAMINFOS : CorePdtUtil.cloneArray(streams);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getDatasets()
     */
    public IDatasetInfo[] getDatasets() {
        return datasets == null ? CodeInfoUtil.EMPTY_DATASETINFOS : CorePdtUtil.cloneArray(datasets);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo #getFrames()
     */
    public IFrameInfo[] getFrames() {
        return frames == null ? CodeInfoUtil.EMPTY_FRAMEINFOS : CorePdtUtil.cloneArray(frames);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getFullName()
     */
    public String getFullName() {
        // getFullName and getName give the same value; a null name, which setName accepts, comes
        // back as an empty string.
        return name == null ? "" : name;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getFullPath()
     */
    public String getFullPath() {
        // The source file path wins over rfilePath, and an empty string is returned only when both
        // are null. For example, filePath null and rfilePath "lib/x.r" gives "lib/x.r".
        String fullPath = filePath == null ? rfilePath : filePath;

        return fullPath == null ? "" : fullPath;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getHandles()
     */
    public IHandleInfo[] getHandles() {
        return handles == null ? CodeInfoUtil.EMPTY_HANDLEINFOS : CorePdtUtil.cloneArray(handles);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getName()
     */
    public String getName() {
        return name == null ? "" : name;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getQueries()
     */
    public IQueryInfo[] getQueries() {
        return querys == null ? CodeInfoUtil.EMPTY_QUERYINFOS : CorePdtUtil.cloneArray(querys);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getTempTables ()
     */
    public ITempTableInfo[] getTempTables() {
        return tempTables == null ? CodeInfoUtil.EMPTY_TEMPTABLEINFOS : CorePdtUtil.cloneArray(tempTables);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getTriggers ()
     */
    public ITriggerInfo[] getTriggers() {
        return triggers == null ? CodeInfoUtil.EMPTY_TRIGGERINFOS : CorePdtUtil.cloneArray(triggers);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getWidgets()
     */
    public IWidgetInfo[] getWidgets() {
        return widgets == null ? CodeInfoUtil.EMPTY_WIDGETINFOS : CorePdtUtil.cloneArray(widgets);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getWorkTables()
     */
    public IWorkTableInfo[] getWorkTables() {
        return workTables == null ? CodeInfoUtil.EMPTY_WORKTABLEINFOS : CorePdtUtil.cloneArray(workTables);
    }

    public boolean isProcedure() {
        return !isClass;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getAllMembers ()
     */
    public IMemberInfo[] getAllMembers() {
        // Flattens twelve kinds in a fixed order, browses first and streams last, skipping null
        // arrays; annotations and work tables are not included. accept visits members in this same
        // order. A new list is built on each call, so the result is empty when no kind was set.
        List<IMemberInfo> memberInfoList = new ArrayList<IMemberInfo>();

        if (browses != null)
            Collections.addAll(memberInfoList, browses);
        if (buffers != null)
            Collections.addAll(memberInfoList, buffers);
        if (datasets != null)
            Collections.addAll(memberInfoList, datasets);
        if (dataSources != null)
            Collections.addAll(memberInfoList, dataSources);
        if (frames != null)
            Collections.addAll(memberInfoList, frames);
        if (handles != null)
            Collections.addAll(memberInfoList, handles);
        if (querys != null)
            Collections.addAll(memberInfoList, querys);
        if (tempTables != null)
            Collections.addAll(memberInfoList, tempTables);
        if (triggers != null)
            Collections.addAll(memberInfoList, triggers);
        if (variables != null)
            Collections.addAll(memberInfoList, variables);
        if (widgets != null)
            Collections.addAll(memberInfoList, widgets);
        if (streams != null)
            Collections.addAll(memberInfoList, streams);

        return memberInfoList.toArray(new IMemberInfo[memberInfoList.size()]);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#findMembers(java. lang.String)
     */
    public ICodeElementInfo[] findMembers(String name) {
        return findMembers(name, ANY_ELEMENT);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#findMembers(java. lang.String, int)
     */
    public ICodeElementInfo[] findMembers(String name, int type) {
        // A null name finds nothing instead of reaching equalsIgnoreCase.
        if (name == null)
            return new ICodeElementInfo[0];

        // Results come in the category order below. ANY_ELEMENT searches all eleven listed kinds,
        // while a type that matches none of the constants leaves the list empty. Streams,
        // annotations and work tables are never searched here. For example, "custName" with
        // ANY_ELEMENT, a buffer "CUSTNAME" and a variable "custname" returns both, buffer first.
        List<ICodeElementInfo> result = new ArrayList<ICodeElementInfo>();
        if (type == ANY_ELEMENT || type == BROWSE)
            internalFind(name, browses, result);
        if (type == ANY_ELEMENT || type == BUFFER)
            internalFind(name, buffers, result);
        if (type == ANY_ELEMENT || type == DATASET)
            internalFind(name, datasets, result);
        if (type == ANY_ELEMENT || type == DATA_SOURCE)
            internalFind(name, dataSources, result);
        if (type == ANY_ELEMENT || type == FRAME)
            internalFind(name, frames, result);
        if (type == ANY_ELEMENT || type == HANDLE)
            internalFind(name, handles, result);
        if (type == ANY_ELEMENT || type == QUERY)
            internalFind(name, querys, result);
        if (type == ANY_ELEMENT || type == TEMP_TABLE)
            internalFind(name, tempTables, result);
        if (type == ANY_ELEMENT || type == TRIGGER)
            internalFind(name, triggers, result);
        if (type == ANY_ELEMENT || type == VARIABLE)
            internalFind(name, variables, result);
        if (type == ANY_ELEMENT || type == WIDGET)
            internalFind(name, widgets, result);
        return result.toArray(new ICodeElementInfo[result.size()]);
    }

    /**
     * Appends every member whose name equals the given one ignoring case, so duplicates within or
     * across kinds are all kept. A member with a null name never matches, since equalsIgnoreCase
     * returns false for null. A null array adds nothing.
     */
    private void internalFind(String name, IMemberInfo[] members, List<ICodeElementInfo> result) {
        if (members == null)
            return;
        for (IMemberInfo member : members) {
            if (name.equalsIgnoreCase(member.getName()))
                result.add(member);
        }
    }

    /*
     * The variables in code model.
     */
    public IVariableInfo[] getVariables() {
        return variables == null ? CodeInfoUtil.EMPTY_VARIABALEINFOS : CorePdtUtil.cloneArray(variables);
    }

    /**
     * set annotationInfos to the model. If annotationInfos is null, throw assert exception.
     * 
     * @param annotationInfos
     */
    public void setAnnotationInfos(IAnnotationInfo[] annotationInfos) {
        // Every setter asserts its argument first, so a null array throws AssertionFailedException
        // and leaves the old value in place. An empty array is accepted and stored. Setting a kind
        // does not change the parents of its members.
        Assert.isNotNull(annotationInfos);
        this.annotations = CorePdtUtil.cloneArray(annotationInfos);
    }

    /**
     * set browseInfos to the model.
     * 
     * @param browseInfos
     */
    public void setBrowseInfos(IBrowseInfo[] browseInfos) {
        Assert.isNotNull(browseInfos);
        this.browses = CorePdtUtil.cloneArray(browseInfos);
    }

    /**
     * set bufferInfos to the model.
     * 
     * @param bufferInfos
     */
    public void setBufferInfos(IBufferInfo[] bufferInfos) {
        Assert.isNotNull(bufferInfos);
        this.buffers = CorePdtUtil.cloneArray(bufferInfos);
    }

    /**
     * set datasetInfos to the model.
     * 
     * @param datasetInfos
     */
    public void setDatasetInfos(IDatasetInfo[] datasetInfos) {
        Assert.isNotNull(datasetInfos);
        this.datasets = CorePdtUtil.cloneArray(datasetInfos);
    }

    /**
     * set DataSourceInfos to the model.
     * 
     * @param dataSourceInfos
     */
    public void setDataSourceInfos(IDataSourceInfo[] dataSourceInfos) {
        Assert.isNotNull(dataSourceInfos);
        this.dataSources = CorePdtUtil.cloneArray(dataSourceInfos);
    }

    /**
     * There is no null check here: a null source path makes getFullPath fall back to rfilePath,
     * while getSourceFilePath returns the null as is.
     */
    public void setSourceFilePath(String filePath) {
        this.filePath = filePath;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeContainerInfo#getSourceFilePath ()
     */
    public String getSourceFilePath() {
        return filePath;
    }

    /**
     * Set frameInfos to the model.
     * 
     * @param frameInfos
     */
    public void setFrameInfos(IFrameInfo[] frameInfos) {
        Assert.isNotNull(frameInfos);
        this.frames = CorePdtUtil.cloneArray(frameInfos);
    }

    /**
     * set handleInfos to the model.
     * 
     * @param handleInfos
     */
    public void setHandleInfos(IHandleInfo[] handleInfos) {
        Assert.isNotNull(handleInfos);
        this.handles = CorePdtUtil.cloneArray(handleInfos);
    }

    /**
     * set queryInfos to the model.
     * 
     * @param queryInfos
     */
    public void setQueryInfos(IQueryInfo[] queryInfos) {
        Assert.isNotNull(queryInfos);
        this.querys = CorePdtUtil.cloneArray(queryInfos);
    }

    /**
     * set class streams to the model.
     * 
     * @param streamInfos
     */
    public void setStreamInfos(IStreamInfo[] streamInfos) {
        Assert.isNotNull(streamInfos);
        this.streams = CorePdtUtil.cloneArray(streamInfos);
    }

    /**
     * Set tempTableInfos to the model.
     * 
     * @param tempTableInfos
     */
    public void setTempTableInfos(ITempTableInfo[] tempTableInfos) {
        Assert.isNotNull(tempTableInfos);
        this.tempTables = CorePdtUtil.cloneArray(tempTableInfos);
    }

    /**
     * set triggerInfos to the model.
     * 
     * @param triggerInfos
     */
    public void setTriggerInfos(ITriggerInfo[] triggerInfos) {
        Assert.isNotNull(triggerInfos);
        this.triggers = CorePdtUtil.cloneArray(triggerInfos);
    }

    /**
     * Set variableInfos to the model.
     * 
     * @param variableInfos
     */
    public void setVariableInfos(IVariableInfo[] variableInfos) {
        Assert.isNotNull(variableInfos);
        this.variables = CorePdtUtil.cloneArray(variableInfos);
    }

    /**
     * Set widgetInfos to the model.
     * 
     * @param widgetInfos
     */
    public void setWidgetInfos(IWidgetInfo[] widgetInfos) {
        Assert.isNotNull(widgetInfos);
        this.widgets = CorePdtUtil.cloneArray(widgetInfos);
    }

    /**
     * @param workTableInfos
     */
    public void setWorkTableInfo(IWorkTableInfo[] workTableInfos) {
        Assert.isNotNull(workTableInfos);
        this.workTables = CorePdtUtil.cloneArray(workTableInfos);
    }

    /**
     * Get the original path of the R file.
     * 
     * @return The original path of R file.
     */
    public String getRfilePath() {
        return rfilePath;
    }

    /**
     * Set the original path of code object.
     * 
     * @param rfilePath Original path of code object.
     */
    public void setRfilePath(String rfilePath) {
        this.rfilePath = rfilePath;
    }

    public void accept(IOpenEdgeElementVisitor visitor) {
        // isDone is checked before visiting this container, again after visit, and before each
        // member, so a visitor that reports done stops the walk at once.
        if (visitor.isDone())
            return;
        // A false result from visit skips all members of this container.
        boolean visitChildren = visitor.visit(this);
        if (!visitChildren || visitor.isDone())
            return;

        // accept all members
        IMemberInfo[] memberInfos = getAllMembers();
        // Each member receives the visitor in getAllMembers order, so annotations and work tables
        // are not visited.
        for (IMemberInfo info : memberInfos) {
            if (visitor.isDone())
                return;
            info.accept(visitor);
        }
    }

    public void setParentCodeElementInfo(ICodeElementInfo parentCodeElementInfo) {
        this.parentCodeElementInfo = parentCodeElementInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getAncestor(int)
     */
    public ICodeElementInfo getAncestor(int type) {
        // Starts from the parent, so this container itself is never returned even when its own
        // type matches. It climbs until an element of the requested type is found or the chain
        // ends in null.
        ICodeElementInfo elementInfo = getParent();
        while (elementInfo != null && elementInfo.getType() != type)
            elementInfo = elementInfo.getParent();
        return elementInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getCodeContainer()
     */
    public ICodeContainerInfo getCodeContainer() {
        return null;
    }

    public ICodeModel getCodeModel() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getCodeFolder()
     */
    public ICodeFolderInfo getCodeFolder() {
        // Only the direct parent is checked; a folder further up is not found here.
        ICodeElementInfo parent = getParent();
        if (parent instanceof ICodeFolderInfo)
            return (ICodeFolderInfo) parent;
        return null;
    }

    /**
     * Gives a clone its own copies of the members it shares with its original, so that updateParenets moves the
     * copies and the original keeps its members.
     */
    protected void copyMembers() throws CloneNotSupportedException {
        // Annotations and work tables are left untouched here. A CloneNotSupportedException from
        // any member stops the sequence partway, leaving the earlier kinds already replaced.
        this.browses = copies(this.browses);
        this.buffers = copies(this.buffers);
        this.datasets = copies(this.datasets);
        this.dataSources = copies(this.dataSources);
        this.frames = copies(this.frames);
        this.handles = copies(this.handles);
        this.querys = copies(this.querys);
        this.tempTables = copies(this.tempTables);
        this.triggers = copies(this.triggers);
        this.variables = copies(this.variables);
        this.widgets = copies(this.widgets);
        this.streams = copies(this.streams);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T[] copies(T[] members) throws CloneNotSupportedException {
        // Null stays null, so never-set kinds remain unset in the clone.
        if (members == null)
            return null;
        // Array clone copies only the slots, so each slot is then replaced by a clone of its
        // member. The array keeps its runtime component type, which makes the T[] result valid.
        // Every element must be a MemberInfo, otherwise the cast throws ClassCastException.
        T[] copies = members.clone();
        for (int i = 0; i < copies.length; i++)
            copies[i] = (T) ((MemberInfo) copies[i]).clone();
        return copies;
    }

    protected void updateParenets() {
        // Points every member of the same twelve kinds that copyMembers handles at this container,
        // calling setParent through a MemberInfo cast. It must follow copyMembers; run earlier, it
        // would reparent members that the original still holds. Each kind is guarded by
        // CorePdtUtil.isNotEmptyOrNull.
        if (CorePdtUtil.isNotEmptyOrNull(this.browses))
            for (IBrowseInfo browseInfo : this.browses)
                ((MemberInfo)browseInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.buffers))
            for (IBufferInfo bufferInfo : this.buffers)
                ((MemberInfo)bufferInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.datasets))
            for (IDatasetInfo datasetInfo : this.datasets)
                ((MemberInfo)datasetInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.dataSources))
            for (IDataSourceInfo dataSourceInfo : this.dataSources)
                ((MemberInfo)dataSourceInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.frames))
            for (IFrameInfo frameInfo : this.frames)
                ((MemberInfo)frameInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.handles))
            for (IHandleInfo handleInfo : this.handles)
                ((MemberInfo)handleInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.querys))
            for (IQueryInfo queryInfo : this.querys)
                ((MemberInfo)queryInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.tempTables))
            for (ITempTableInfo tempTableInfo : this.tempTables)
                ((MemberInfo)tempTableInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.triggers))
            for (ITriggerInfo triggerInfo : this.triggers)
                ((MemberInfo)triggerInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.variables))
            for (IVariableInfo variableInfo : this.variables)
                ((MemberInfo)variableInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.widgets))
            for (IWidgetInfo widgetInfo : this.widgets)
                ((MemberInfo)widgetInfo).setParent(this);

        if (CorePdtUtil.isNotEmptyOrNull(this.streams))
            for (IStreamInfo streamInfo : this.streams)
                ((MemberInfo)streamInfo).setParent(this);
    }
}
