package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTListener;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Used to keep track of status and associated ASTs for a resource in the
 * system.
 * <p>
 * Takes in a reference to an untyped object that represents the resource or
 * document that can possibly be parsed.
 *
 */
public final class ASTInfo implements IASTInfo {

    /**
     * The list of internal document references for this AST.
     */
	private final List<BufferReference> bufferReferences = Collections
			.synchronizedList(new ArrayList<BufferReference>());
    /**
     * Location-to-reference index kept alongside bufferReferences and guarded by the same lock; it
     * is not synchronized on its own.
     */
    private final Map<IPath, BufferReference> bufferPathMap = new HashMap<IPath, BufferReference>();
    /**
     * The list of listeners for this AST.
     */
    private final List<IASTListener> listeners = Collections.synchronizedList(new ArrayList<IASTListener>());

    /**
     * The AST context.
     */
    private IASTContext astcontext = null;

    /**
     * List of hidden tokens.
     */
    private final List<Integer> hiddenTokens = new ArrayList<Integer>();

    /**
     * Usage counter.
     */
    private volatile int count;

    /**
     * The most recently set compilation unit, skeletal or full.
     */
    private volatile ICompilationUnit cu_skeletal;

    /**
     * Holds only skeletal ASTs.
     */
    private volatile ICompilationUnit cu_skeletal_only;

    /**
     * The full compilation unit which will be null until its created. 
     */
    private volatile ICompilationUnit cu;

    /**
     * The input object that represents the resource path.
     */
    private final Object doc;

    /**
     * The last modification stamp.
     */
    private volatile long stamp = -1;

    /**
     * The last progress monitor.
     */
    private IProgressMonitor monitor;

    /**
     * The state of this AST.
     */
    private int state = -1;

    /**
     * The internal mutex.
     */
    private final Object mutex = new Object();

    /**
     * The file offset for the compilation unit.
     */
	private int offset = 0;

	/**
	 * Flag to mark if the temp file has been initialized.
	 */
	private boolean tempFileInited;
	
	/**
	 * Document copy into a temp file to sync with the preprocessor.
	 */
	private File tempFile;

	/**
	 * The number of changes made since last sync.
	 */
	private int changes =0;


    /**
     * The text parser used for scanning this source file. No AST should be stored here
     * it will just cache config values for nested references 
     */
    OELexer lexer;

    /**
     * The expansion setting for back-referenced includes.
     * 
     */
    private int expand;
    
    /**
     * The complete path to the file (if it's located on disk).
     * 
     */

    private String location;

    protected final Object flock = new Object();
    protected final Object slock = new Object();
    protected final Object fmutex = new Object();
    protected final Object smutex = new Object();

    /**
     * Creates an ASTInfo for the given input.
     *
     * @param resource 
     *      an IFile, IDocument, File or String
     */
	public ASTInfo(Object resource) {
		super();
		this.doc = resource;
        
        // default value
        this.expand = ASTManager.fExpandDefault;
		// Location is resolved per input type. A String input, or a file without a local location,
		// leaves it null, which later disables the temp-file copy.
		if (resource instanceof IFile)
        {
            IFile file = (IFile) resource;
            if (file.getLocation() != null)
                location = file.getLocation().toOSString();
        }
		else if (resource instanceof IDocument)
        {
            ITextFileBuffer buffer = ITextFileBufferManager.DEFAULT.getTextFileBuffer((IDocument)resource);
            if (buffer != null)
            {
                if (buffer.getLocation() != null)
            	{
            		File file = buffer.getLocation().toFile();
            		if(file.isAbsolute())
            			location = buffer.getLocation().toString();
            		// relative paths are resolved against the workspace root
            		else
            		{
            			// A non-absolute buffer location is treated as workspace-relative; if the
            			// workspace cannot resolve it, the raw path is kept.
            			IFile wsFile = ResourcesPlugin.getWorkspace().getRoot().getFile(buffer.getLocation());
            			if(wsFile != null && wsFile.getLocation() != null)
            				location = wsFile.getLocation().toOSString();
            			else
            				location = buffer.getLocation().toString();
            		}
            	}
            }
        } 
        else if (resource instanceof File)
        {
            location = ((File)resource).getAbsolutePath();
        }
	}
	
	public Object getMutex()
	{
		return mutex;
	}

    public Object getInput() {
        return this.doc;
    }

    public List<Integer> getHiddenTokens() {
        return this.hiddenTokens;
    }
    
    /**
     * Gets the propath used for parsing this compilation unit.
     * @return
     */
    public IPropath getPropath() {
    	if(astcontext == null)
    		return Propath.EMPTY_PROPATH;
		return astcontext.getPropath();
	}

    /** {@inheritDoc} */
    public IASTContext getASTContext() {
    	return astcontext;
	}
    
    /**
     * The complete path to the file as a string (if it's located on disk).
     * @return
     */
    public String getLocation()
    {
        return location;
    }
    
    /** {@inheritDoc} */
    public synchronized void setASTContext(IASTContext astcontext) {
        this.astcontext = astcontext;
    }

    /**
     * Clear buffers.
     * <p>
     * Disconnects each buffer from the file buffer manager.
     */
	public void clearBuffers() {
        synchronized (bufferReferences)
        {
    		// Iterates over a copy because removeBufferReference removes from the same list. The
    		// clear() calls after it also drop entries whose disconnect failed.
    		for (IBufferReference reference : this.bufferReferences.toArray(new BufferReference[this.bufferReferences.size()]))
    			removeBufferReference(reference);
    		this.bufferReferences.clear();
            this.bufferPathMap.clear();
        }
	}

	/**
	 * Add an internal buffer reference to this Info object.
	 *
	 * @param buffer
	 *            to be added
	 */
	public void addBuffer(ITextFileBuffer buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("text file buffer may not be null");
        }
        synchronized (bufferReferences)
        {
    		final BufferReference bufferRef = new BufferReference(buffer);
    		this.bufferReferences.add(bufferRef);
            // A second buffer with the same location replaces the map entry, while the list keeps
            // both references.
            this.bufferPathMap.put(buffer.getLocation(), bufferRef);
        }
	}

	/**
	 * Remove a given internal buffer reference from this Info object.
	 *
	 * @param bufferReference
	 */
	public void removeBufferReference(IBufferReference bufferReference) {
        synchronized (bufferReferences)
        {
    		try {
    			final ITextFileBuffer buffer = bufferReference.getBuffer();
    			ResourcesPlugin.getWorkspace();
                // Disconnect runs before the removals. If it throws, the reference stays in both
                // the list and the map, except when cleared by clearBuffers.
                FileBuffers.getTextFileBufferManager().disconnect(buffer.getLocation(), null); 
    			this.bufferReferences.remove(bufferReference);
                this.bufferPathMap.remove(buffer.getLocation());
    		} catch (CoreException e) {
    			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
    		} catch (IllegalStateException ise) {
    			/*
    			 * ignore - thrown if ITextFileBuffer is already disconnected
    			 */
    		}
        }
	}


    /**
     * Get a list of internal buffer references.
     *
     * @return the bufferReferences
     */
    public List<IBufferReference> getBufferReferences() {
    	List<IBufferReference> fileBuffers = new ArrayList<IBufferReference>();
        synchronized (bufferReferences)
        {
            fileBuffers.addAll(bufferReferences);
        }
		// Returns a snapshot; buffers added or removed later are not reflected in it.
		return Collections.unmodifiableList(fileBuffers);
	}

    /**
     * Get the expanded back-reference setting.
     *
     * @return the expand setting
     */
    public int expand() {
        return expand;
    }

    /**
     * Sets the expanded back-reference setting.
     *
     * @param expand
     */
	public synchronized void setExpand(int expand) {
        this.expand = expand;
	}

	public void increment() {
		count++;
	}

	public void decrement() {
		count--;
	}

	public int getCount() {
		return count;
	}


    /** {@inheritDoc} */
    public synchronized void setCompilationUnit(ICompilationUnit cu) {
        if (cu == null) {
            throw new IllegalArgumentException("compilation unit may not be null");
        }
        // 8 is the full AST level
        if(cu.getDLevel() == 8)
        {
            this.cu = cu;
            this.cu_skeletal = cu;
        }
        else
        {
            this.cu_skeletal = cu;
            this.cu_skeletal_only = cu;
        }
    }

	/**
	 * {@inheritDoc}
	 * @return CU with the highest AST level.
	 */
    public ICompilationUnit getCompilationUnit() {
        return getCompilationUnit(8);
    }

	/** {@inheritDoc} */
    public ICompilationUnit getCompilationUnit(int dlevel) {
        // Level 8 gives the full unit and level 2 the skeletal-only one; any other level gives
        // whichever unit was set most recently.
        if (dlevel == 8)
        {
            return this.cu;
        }
        // 2 is the skeletal-only AST level
        else if (dlevel == 2)
        {
            return cu_skeletal_only;
        }

        return cu_skeletal;
    }

    /** {@inheritDoc} */
    public long getModificationStamp() {
        return stamp;
    }

	/** {@inheritDoc} */
	public boolean addASTListener(IASTListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("ast listener may not be null");
        }
        synchronized (listeners)
        {
    		if (!listeners.contains(listener)) {
    			listeners.add(listener);
    			return true;
    		} else {
    			return false;
    		}
        }
	}

	/** {@inheritDoc} */
	public void removeASTListener(IASTListener listener) {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

	/**
	 * Fire off the possible new AST to the listeners.
	 */
	public void fireNewAST(IASTNode root) {
        // Listeners are called on a copy, so one may add or remove listeners during the callback.
        IASTListener[] array = listeners.toArray(new IASTListener[listeners.size()]);
        for (IASTListener listener : array)
        {
            listener.astCreated(root);
        }
    }

	/**
	 * Let this Info object know it is about to be disposed.
	 */
	public void fireAboutToDispose() {
        IASTListener[] array = listeners.toArray(new IASTListener[listeners.size()]);
        for (IASTListener listener : array)
        {
            listener.aboutToDispose();
        }
    }

	/** {@inheritDoc} */
	public boolean isSynchronized() {
        return isSynchronized(8);
	}

	/** {@inheritDoc} */
    public boolean isSynchronized(int dlevel) {
        // -1 means never stamped or invalidated; the AST then counts as stale at every level.
        if (stamp == -1L) {
            return false;
        }
        ICompilationUnit cu = getCompilationUnit(dlevel);
        boolean syncCU = cu != null && cu.isSynchronized();
        if (syncCU) {
            synchronized (bufferReferences)
            {
                // A synchronizedList must be locked by hand while iterating.
                for (IBufferReference bufferReference : bufferReferences)
                    if (!bufferReference.isSynchronized())
                        return false;
            }
            // For a File input, the stored stamp must equal the file's lastModified. An unreadable
            // file, a String or any other input counts as synchronized once the unit and buffers
            // are.
            if(doc instanceof File)
            {
                File f = (File)doc;
                if (f.canRead())
                {
                    if(getModificationStamp() == f.lastModified())
                        return true;
                    else
                        return false;
                }
            }
            else
                if(doc instanceof String)
                    return true;

            return true;
        }
        return false;
    }

	/** {@inheritDoc} */
	public synchronized void updateModificationStamp(long modificationStamp) {
        // Stores the AST stamp, then has each buffer reference record its buffer's current stamp.
        // Buffers then count as synchronized until they change again.
        this.stamp = modificationStamp;
        synchronized (bufferReferences)
        {
    		for (IBufferReference bufferReference : bufferReferences)
    			bufferReference.updateModificationStamp();
        }
	}

	/** {@inheritDoc} */
	public IProgressMonitor getMonitor()
	{
		return monitor;
	}

	/** {@inheritDoc} */
	public synchronized void setMonitor(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	public void dispose()
	{
		// Detaches the document listener and deletes the temp file first, while doc is still
		// referenced.
		stopCopy();
		astcontext = null;
		cu = null;
		clearBuffers();
		listeners.clear();
		monitor = null;
	}

	public void invalidate()
	{
		// Forces isSynchronized to return false until the next updateModificationStamp.
		this.stamp = -1;
	}

    public synchronized void setState(int state)
	{
		this.state = state;
	}

	public int getState()
	{
		return state;
	}

	public final class BufferReference implements IBufferReference {

		private final ITextFileBuffer buffer;

		private long stamp;
		
		StreamCache streamCache;

		public BufferReference(ITextFileBuffer buffer) {
			this.buffer = buffer;
			updateModificationStamp();
		}

		public long getModificationStamp() {
			return stamp;
		}

		public ITextFileBuffer getBuffer() {
			return buffer;
		}

        public synchronized void updateModificationStamp() {
			stamp = buffer.getModificationStamp();
		}

		public boolean isSynchronized() {
			// True while the buffer's stamp still equals the one captured at the last update.
			return (getModificationStamp() == getBuffer()
					.getModificationStamp());
		}
	}

	/**
	 * Return the file offset for where the compilation unit starts.
	 *
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Set the file offset for where the compilation unit starts.
	 *
	 * @param offset the offset to set
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public IDocument getDocument(IPath path, IProgressMonitor monitor) 
			throws CoreException {
		IDocument doc = null;
        ITextFileBuffer buffer = null;
        synchronized (bufferReferences)
        {
            // Lookup and connect run under one lock, so concurrent callers for the same path get
            // one recorded reference. Each recorded connect is balanced by the disconnect in
            // removeBufferReference.
            BufferReference bufferRef = getBufferReference(path);
            if (bufferRef == null) {
                ITextFileBufferManager fileManager = FileBuffers.getTextFileBufferManager();
                fileManager.connect(path, monitor);
			    buffer = fileManager.getTextFileBuffer(path);
                if (buffer != null) {
                    addBuffer(buffer);
                }
            }
            else
            {
    			buffer = bufferRef.getBuffer();
            }
        }
		if (buffer != null) {
			doc = buffer.getDocument();
		}
		return doc;
	}

    /**
     * Get the buffer reference for a path
     * @param path
     * @return BufferReference
     */
    public BufferReference getBufferReference(IPath path)
    {
        // Normalized before lookup, so callers may pass unnormalized paths. Keys are stored as
        // buffer.getLocation() returns them.
        path = FileBuffers.normalizeLocation(path);
        BufferReference bufferRef = null;
        synchronized (bufferReferences) {
            bufferRef = bufferPathMap.get(path);
        }
        return bufferRef;
    }

    /**
     * Remove ANY buffer connected for path
     * @param path
     */
    public void removeBufferReference(IPath path)
    {
        // The nested locking in getBufferReference and removeBufferReference is reentrant on the
        // same monitor.
        synchronized (bufferReferences)
        {
            BufferReference buf = getBufferReference(path);

            if (buf != null)
                removeBufferReference(buf);
        }
    }
    
    /**
     * Document listener that will keep track of changes...
     */
	IDocumentListener docListener = new IDocumentListener()
	{
		public void documentAboutToBeChanged(DocumentEvent event)
		{
		}

		public void documentChanged(DocumentEvent event)
		{
			// Counts edits since the last sync; syncTempFile rewrites the file only when this is
			// above zero.
			++changes;
		}
	};

	/**
	 * Connects the document with a temp-buffer...
	 */ 
	private void startCopy()
    {
    	IDocument document = null;
    	// The temp copy exists only for IDocument input with a resolved location; otherwise
    	// tempFile stays null and syncing does nothing.
    	if(location == null || !(doc instanceof IDocument))
    	{
    		return;
    	}
   		document = (IDocument)doc;
    	
        // DestPath: Workspace/state/pp-temp/P#hashcode.p
        IPath stateloc = OECommonServicesPlugin.getDefault().getStateLocation();
        IPath ppfolder = stateloc.append("pp-temp");
        // The file name depends only on the location string, so the same location always maps to
        // the same temp file.
        IPath docpath = ppfolder.append("P" + location.hashCode() + ".p");
        tempFile = new File(docpath.toOSString());

        try 
    	{
    		if(!tempFile.getParentFile().exists()){
    			tempFile.getParentFile().mkdirs();
    		}
    		
    		tempFile.createNewFile();
    		// Removed at JVM exit in case dispose never runs.
    		tempFile.deleteOnExit();
    		
    		document.addDocumentListener(docListener);
    		// initialize...
    		changes = 1;
		}
    	catch (IOException e) {}
    }
	
	/**
	 * Stop syncing document to temp-buffer.
	 */
	private void stopCopy()
	{
		if(tempFile!=null)
		{
			// The cast is valid here because tempFile is only set for IDocument input.
			IDocument document = (IDocument)doc;
			document.removeDocumentListener(docListener);
			tempFile.delete();
			changes = 0;
		}	
	}
	
	public String getTempFile()
	{
		if(tempFile != null)
		{
			return tempFile.getPath();
		}
		return null;
	}
	
	public void syncTempFile()
	{
		if(!tempFileInited)
		{
			// The flag is set before startCopy, so setup is tried only once even if it returns
			// early or fails.
			tempFileInited = true;
			startCopy();
		}
		// this will check if it has been disposed...
		if(tempFile != null && changes > 0)
		{
			try
			{
				// Rewrites the whole document text each time. FileWriter uses the platform default
				// encoding.
				Writer f = new BufferedWriter(new FileWriter(tempFile));
				f.write(((IDocument)doc).get());
				f.flush();
				f.close();
			}
			catch (Exception e)
			{
				// Discard
				e.printStackTrace();
			}
		}
		// Reset even when the write fails, so a failed write is not retried until the next edit.
		changes = 0;
	}
}
