/*
 * Keeps one shared catalog of libraries and the types they contain, filled mostly by native
 * methods loaded through JNI, for lookup, search and member browsing. Class initialization copies
 * helper assemblies, loads the native libraries through isAvailable and builds the singleton,
 * whose constructor initializes the native side, registers the built-in library and, on Windows,
 * the core .NET assemblies. getLibraryInfo registers a library once and notifies listeners;
 * loadTypes gathers class and interface names from native code or r-code files, filters them and
 * records each type in both its library and a master list. findType resolves names through a
 * soft-referenced name index, then the master list, then libraries whose types were never loaded,
 * and remembers misses as a sentinel.
 */
package com.daltelin.core.otm;

import com.daltelin.core.OS.OSFile;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.ooabl.model.ElementInfoComparator;
import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.reflect.LibraryEntry;
import com.daltelin.core.reflect.LibraryReadException;
import com.daltelin.core.reflect.ProgressLibrary;
import com.daltelin.core.reflect.RCodeObject;
import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.core.util.DirectoryWalker;
import com.daltelin.core.util.FileVisitor;
import com.daltelin.pdt.core.NamePool;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.platform.Proversion;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.osgi.framework.Bundle;

public class OTM {
    
    /** Windows only .NET support for PDT **/
    public final static boolean ASSEMBLY_SUPPORT = PlatformUtil.isWindowsPlatform();
    
    /**
     * When set, the preload methods time their work with System.nanoTime and log the elapsed
     * nanoseconds through Stats.
     */
    protected final static boolean PERF = Stats.PERF;
    /**
     * Name prefixes skipped by loadTypes for the built-in library. The trailing dot makes the
     * match namespace-exact: "Progress.Database.Foo" is dropped, "Progress.DatabaseX" is kept.
     */
    private final static String[] m_BuiltIn_filtered_packages = new String[] {
        "Progress.Database.", "Progress.Reflect.", "Progress.Security.DB."
    };
    /**
     * Name prefixes skipped by loadTypes for the Progress.NetUI assembly, checked only after types
     * without any namespace have already been dropped.
     */
    private final static String[] m_NetUI_filtered_packages = new String[] {
        "Progress.ClrBridge.", "Progress.Performance."
    };
    
    // type flags reported by the native code
    private static final int IS_NOT_BROWSABLE = 4;
    /**
     * Bit masks ANDed with the Integer flags a native Object[4] entry carries. For flags 0x8005,
     * loadTypes sets final (bit 0x0001), abstract (bit 0x8000) and not browsable (bit 4).
     */
    private static final int OTMCS_ISFINAL      = 0x0001;
    private static final int OTMCS_ISDOTNET     = 0x0008;
    private static final int OTMCS_ISABSTRACT   = 0x8000;

    public static final String ASSEMBLY_MSCORLIB = "mscorlib";
    public static final String ASSEMBLY_SYSTEM = "System";
    public static final String ASSEMBLY_SYSTEM_DRAWING = "System.Drawing";
    public static final String ASSEMBLY_SYSTEM_WINDOWS_FORMS = "System.Windows.Forms";
    /**
     * Assemblies passed to loadAutomaticallyLoadedAssembly, each resolved as "<name>.dll" inside
     * the framework directory found through mscorlib.
     */
    public static final String []CORE_ASSEMBLIES = new String []{ ASSEMBLY_MSCORLIB, 
        ASSEMBLY_SYSTEM, ASSEMBLY_SYSTEM_DRAWING, ASSEMBLY_SYSTEM_WINDOWS_FORMS};
    
    public final static String ASSEMBLY_CLRAPI = "Progress.NetUI";  // Progress.NetUI.dll 
    public final static String ASSEMBLY_CLRBRIDGE = "Progress.clrbridge";  // Progress.clrbridge.dll
    public final static String ASSEMBLY_PROMSGS = "Progress.Messages";
    public final static String ASSEMBLY_BRIDGE_PROXIES = "OEProxyAssembly";
    /**
     * Type whose members initialize loads on a background thread once the core assemblies are
     * registered.
     */
    private final static String PROGRESS_WINDOWS_FORM = "Progress.Windows.Form";
    
    /**
     * Base name given to loadProgressLibrary, which either appends ".dll" or ".so" for an explicit
     * path or hands it to System.loadLibrary.
     */
    private final static String JNI_LIBRARY_NAME = ASSEMBLY_SUPPORT ? "oeacb" : "liboeacb";
    private final static String OEACB_BRIDGE = "oeacbBridge";  // Progress oeacbBridge.dll
    /**
     * Three states: null means loading has not been attempted, so isAvailable does the work once;
     * true or false is its cached result, which setIsAvailable can overwrite.
     */
    private static Boolean libLoadSuccessful = null;
    
    /**
     * The path to the .NET framework directory.
     */
    private IPath framework_directory = null;
    /**
     * The version of the .NET framework.
     */
    private String framework_version = null;
    /**
     * The key portion of the .NET framework key.
     */
    private String framework_key = null;
    
    static {
        // Runs during class initialization before m_instance is created, so the helper assemblies
        // are copied into the load directory before isAvailable checks for them. Failures are
        // swallowed so the class still loads.
        try
        {
            installOTMAssemblies();
        }
        catch (Exception e)
        {
            // do nothing
        }
    }
    
    /**
     * Singleton instance of OTM.
     */
    private static OTM m_instance = new OTM();
    
    /**
     * All libraries that have been loaded.
     */
    private List<ILibraryInfo> m_lstLibraries = new ArrayList<ILibraryInfo>();
    
    /**
     * All types that have been loaded.
     */
    private List<ITypeInfo> m_lstTypes = new ArrayList<ITypeInfo>();
    
    /**
     * Cached by getDLC. It stays null when no Proversion is found, in which case every getDLC call
     * queries the platform again.
     */
    private IPath m_dlc = null;
    
    /**
     * Name-to-type map built lazily by findType. Any code that adds or removes libraries or types
     * sets the field to null, and the garbage collector may also clear the referent; either way
     * the next findType rebuilds it from m_lstTypes.
     */
    private SoftReference<Map<String, ITypeInfo>> m_typeIndex = null;

    private static final ITypeInfo INVALID_TYPEINFO;
    static {
        // Sentinel placed in the name index for names known to be absent, so findType returns null
        // for them without scanning lists again. removeTypesFromOTM writes it for removed types as
        // well.
        INVALID_TYPEINFO = new OBTypeInfo(null, "<INVALID_TYPEINFO>");  // $NON-NLS-1$
    }
    /**
     * Static and shared: every later getRcodeTypes call hands it to its DirectoryWalker until it
     * is replaced.
     */
    private static IProgressMonitor progressMonitor = null;
    
    /**
     * The listener list must exist before initialize runs, because registering libraries there
     * calls sendOTMEvent, which reads m_listeners.
     */
    private OTM() {
        m_listeners = Collections.synchronizedList(new ArrayList<IOTMListener>());

        // When the native libraries could not be loaded no native method is called, and the
        // instance starts with empty library and type lists.
        if (isAvailable()) {
            initialize();
        }
    }
    
    /**
     * Order matters: the native side is initialized first, then built-in types are loaded, then
     * mscorlib is loaded to learn the framework directory, version and key, which the core
     * assembly loading and later assembly path mapping depend on.
     */
    private void initialize() {
        
        if (ASSEMBLY_SUPPORT) {
            
            IPath dlc = getDLC();
            if (dlc != null) {
                setDLCPath(dlc.toOSString());
            }
            
            initializeOTM();
            
            if (dlc != null) {
                setDLCPath(dlc.toOSString());
            }
        }
        else {
            // Platforms without assembly support use the other native initializer and get no DLC
            // path.
            initializeOTM1();
        }// close else block
        
        loadProgressBuiltIns();
        
        if(ASSEMBLY_SUPPORT){
            // loadAssembly returns the full assembly name in element 0 and the file path in
            // element 1; a null name means the load failed and the framework fields stay null.
            String []result = loadAssembly(ASSEMBLY_MSCORLIB);
            if(result[0] != null){
                IPath dllPath = new Path(result[1]);
                // The framework directory is the folder holding mscorlib.dll.
                this.framework_directory = dllPath.removeLastSegments(1);
                try{
                    String data [] = result[0].split(",");
                    this.framework_version = data[1].split("=")[1];
                    this.framework_key = data[3].split("=")[1];
                }
                catch (Exception e) {
                    // We did not get the desired string, clear what we got
                    this.framework_directory = null;
                    this.framework_version = null;
                    this.framework_key = null;
                }
            }
            // load the automatically loaded assemblies: mscorlib, system, etc.
            loadAutomaticallyLoadedAssembly(getCoreAssemblies());
            
            // Preload the members of Progress.Windows.Form in a background thread
            Thread t = new Thread(new Runnable() {
                public void run() {
                    
                    // preloadType is synchronized on the OTM instance, so while this thread loads
                    // members, other synchronized OTM calls, including the native ones, wait.
                    OTM.getInstance().preloadType(PROGRESS_WINDOWS_FORM);
                }
            });
            // Naming the thread makes the preload identifiable in thread dumps.
            t.setName("OTM preload thread"); //$NON-NLS-1$
            
            t.start();
        }
    }

    /**
     * This method can be used to preload a type.
     * Returns once preload completed.
     * 
     * @param typeName
     */
    public synchronized void preloadType(String typeName) {
        
        // Any failure during the preload is logged rather than thrown, so the background thread
        // ends quietly.
        try {
            long n = 0;
            if (PERF) n = System.nanoTime();
                
            // The type is resolved by name only; when it is unknown nothing is preloaded.
            ITypeInfo typeInfo = findType(typeName);
            if (typeInfo != null) {
                // Locking the type object serializes this member load with other code that
                // synchronizes on the same type.
                synchronized(typeInfo) {
                    typeInfo.getMembers(true);
                }
            }
            
            if (PERF) {
                long ts = System.nanoTime();
                // Logs the duration ts - n together with the end timestamp and the type name.
                Stats.log(Stats.Activity.OTM_PRELD, ts - n, ts, typeName);
            }
        } catch(Exception e) {
            
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        }
    }
    
    /**
     * This method can be used to preload a list of types.
     * 
     * @param list
     */
    
    public synchronized void preloadType(List<String> list) {

        // Unlike the single-type overload, failures here are not caught and reach the caller.
        long n = 0;
        if (PERF) {
            n = System.nanoTime();
        }
            
        // Names that do not resolve are skipped without notice.
        Iterator<String> iter = list.iterator();
        while(iter.hasNext()) {
            ITypeInfo typeInfo = findType(iter.next());
            if (typeInfo != null) {
                synchronized(typeInfo) {
                    typeInfo.getMembers(true);
                }
            }
        }
        
        if (PERF) {
            long ts = System.nanoTime();
            Stats.log(Stats.Activity.OTM_PRELD, ts - n, ts, list.size() + " types "); //$NON-NLS-1$
        }
    }
    
    /**
     * @return the m_dlc
     */
    public synchronized IPath getDLC() {
        // Resolution depends on the default version reported by CorePdtUtil, so the first
        // successful lookup fixes the DLC for the lifetime of the instance.
        if (m_dlc == null) {
            PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
            
            String version = CorePdtUtil.getDefaultProgressVersion();
            Proversion ver = platformSupport.getProversion(version);
            m_dlc = ((ver != null) ? ver.getDLC() : null);
        }
        return m_dlc;
    }
    
    /**
     * preloadTypes ignores a null library, so a missing DLC simply skips the Progress.NetUI step.
     */
    private void loadProgressBuiltIns() {
        ILibraryInfo lib = null;
        lib = getProgressLibrary_OpenEdge();
        preloadTypes(lib);
        
        if(ASSEMBLY_SUPPORT){
            lib = getProgressLibrary_ProgressNetUI();
            preloadTypes(lib);
        }
    }
    
    /**
     * getLibraryInfo returns the already registered equal library on repeat calls, so the field
     * keeps pointing at one object and ADD_LIBRARY fires only on the first call.
     */
    public ILibraryInfo getProgressLibrary_OpenEdge(){
        m_ProgressBuiltIn = getLibraryInfo(ILibraryInfo.Type.BUILTIN, "OpenEdge", null);
        return m_ProgressBuiltIn;
    }
    
    /**
     * Returns null without registering anything when no DLC is known.
     */
    public ILibraryInfo getProgressLibrary_ProgressNetUI(){
        IPath dlc = getDLC();
        if (dlc == null) {
            return null;
        }
        // Registers the assembly under the resource name Progress.NetUI, located at
        // <DLC>/bin/Progress.NetUI.dll.
        m_ProgressClrApi = getLibraryInfo(ILibraryInfo.Type.ASSEMBLY, ASSEMBLY_CLRAPI, dlc.append("bin").append( "Progress.NetUI.dll").toOSString(), null);
        return m_ProgressClrApi;
    }

    /**
     * Load the assemblies automatically loaded by the CLR: for example mscorlib.
     * 
     */
    private void loadAutomaticallyLoadedAssembly(String []assemblies) {
        // Without a framework directory, which only mscorlib's load result can supply, none of the
        // assemblies is loaded.
        if(framework_directory != null){
            for(int i = 0, len = assemblies.length; i < len; i++){
                final String assembly = assemblies[i];
                // Each assembly is registered by its absolute path with no resource name, for
                // example <framework>/System.Drawing.dll; getLibraryInfo then derives the resource
                // name from the full name the native loader returns.
                preloadTypes(getLibraryInfo(ILibraryInfo.Type.ASSEMBLY, framework_directory.append(assembly + ".dll").toOSString(), null)); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * @param libraryInfo
     */
    private void preloadTypes(ILibraryInfo libraryInfo){
        
        // Only OBLibraryInfo instances are loaded; null and other implementations are ignored.
        // initTypes runs before loadTypes so the library holds a fresh type list to fill.
        if (libraryInfo instanceof OBLibraryInfo) {
            
            OBLibraryInfo library = (OBLibraryInfo) libraryInfo;
            library.initTypes();
            loadTypes(library);
        }
    }
    
    public static OTM getInstance() {
        return m_instance;
    }
    
    /**
     * Creates a new package object for each call; nothing is registered or cached.
     */
    public IPackageInfo getPackageInfo(ILibraryInfo libraryInfo, String packageName) {
        
        return new OBPackageInfo(libraryInfo, packageName);
    }

    /**
     * Shorthand with no resource name, so getLibraryInfo derives one from the name.
     */
    public ILibraryInfo getLibraryInfo(ILibraryInfo.Type resourceType, String name, IPath assembliesPath) {
        return getLibraryInfo(resourceType, null, name, assembliesPath);
    }
    
    /**
     * An assembly is valid when the native loader returns a full name for it; the current
     * assemblies path is used unchanged.
     */
    public boolean validateAssembly(String resourceName){
        String [] assemblyName = loadAssembly(resourceName);
        if(assemblyName[0] == null){
            return false;
        }
        return true;
    }
    
    /**
     * Switches the native assemblies path first when it differs from the cached one, so the load
     * searches the requested location.
     */
    public synchronized boolean validateAssembly(String resourceName, IPath assembliesPath){
        if(assembliesPath != null && !assembliesPath.toOSString().equals(this.mAssembliesPath)){
            // set the assembly path...
            otmSetAssembliesPath(assembliesPath.toOSString()); 
        }
        String [] assemblyName = loadAssembly(resourceName);
        if(assemblyName[0] == null){
            return false;
        }
        return true;
    }
    
    /**
     * Returns the full assembly name the native loader reports, or null when the load fails.
     */
    public String getAssemblyName(String pathname){
        String[] assemblyInfo = loadAssembly(pathname);
        return assemblyInfo != null ? assemblyInfo[0] : null;
    }

    
    /**
     * Registers or reuses the library without an assemblies path and, when preload is true, loads
     * its types at once.
     */
    public ILibraryInfo getLibraryInfo(ILibraryInfo.Type resourceType, String resourceName, String name, boolean preload) {
        ILibraryInfo libraryInfo = getLibraryInfo(resourceType, resourceName, name, null);
        if (preload) {
            preloadTypes(libraryInfo);
        }
        return libraryInfo;
    }
    
    /**
     * Either:
     *   - name is the full name and the pathname is the ABSOLUTE pathname, or
     *   - name is the resource name and the pathname is null
     * 
     * The assembliesPath is the path where assemblies are to be loaded from.
     * Returns the already registered library if an equal one exists.
     */
    public ILibraryInfo getLibraryInfo(ILibraryInfo.Type resourceType, String resourceName, String name, IPath assembliesPath) {
        
        // fname becomes the library's full name and fpathname its absolute path; isAvail records
        // whether the resource could be found.
        String fname = null, fpathname = null;
        
        boolean isAvail = true;
        
        // derive a resource name from the path when none is given
        Path path = new Path(name);
        // Assemblies get their resource name from the loader result instead. For a procedure
        // library "/work/lib/app.pl" this yields "app"; for a path entry "/work/src" it yields
        // "src"; a root path with no last segment falls back to the whole path string.
        if(resourceName == null && resourceType != ILibraryInfo.Type.ASSEMBLY){
            if (resourceType == ILibraryInfo.Type.PROCEDURE_LIBRARY) {
                resourceName = path.removeFileExtension().lastSegment();
            } else {
                resourceName = path.lastSegment();
            }
            if (resourceName == null) {
                resourceName = path.toString();
            }
        }
        
        // Only absolute names become the path, so a relative procedure library or path entry is
        // never checked on disk and counts as available.
        if (path.isAbsolute()) {
        	fpathname = path.toOSString();
        }
        
        switch (resourceType) {
            case ASSEMBLY:
            {
                String[] results;
                // always try to load the assembly
                synchronized (this) {
                    // The path switch and the load happen under the same lock, so another thread
                    // cannot change the native assemblies path between them.
                    if(assembliesPath != null && !assembliesPath.toOSString().equals(this.mAssembliesPath)){
                        // set the assembly path...
                        otmSetAssembliesPath(assembliesPath.toOSString()); 
                    }
                    results = loadAssembly(name);
                }
                // The resource name defaults to the simple assembly name before the first comma,
                // for example "System" from "System, Version=...".
                fname = results[0];
                if (fname != null) {
                    if (resourceName == null) resourceName = fname.split(",")[0]; //$NON-NLS-1$
                    if (fpathname == null) {
                        
                        // The path comes from the loader, unless the caller already passed an
                        // absolute path.
                        fpathname = results[1];
                        // a path inside the framework's "Version__Key" directory is mapped to the framework directory
                        if(framework_directory != null && framework_version != null && framework_key != null){
                            IPath _name = new Path(fpathname);
                            if(_name.segmentCount() >= 2 && _name.segment(_name.segmentCount()-2).equalsIgnoreCase(framework_version + "__" + framework_key)){

                                fpathname = framework_directory.append(_name.lastSegment()).toOSString();
                            }
                        }
                    }
                }
                else {
                    // callers do not handle an exception...
                    isAvail = false;
                    
                    // we do not have the path, just go with it
                    if (name.indexOf(",") != -1) { //$NON-NLS-1$
                        // A name containing a comma is taken as a full assembly name; it doubles
                        // as the path because no file location is known.
                        fname = name;
                        if (resourceName == null) resourceName = fname.split(",")[0]; //$NON-NLS-1$
                        fpathname = name;
                    }
                    else {
                        // A plain name or file name is kept as given, and the resource name is its
                        // last segment without extension.
                        fname = name;
                        if (resourceName == null) resourceName = path.removeFileExtension().lastSegment();
                        if (fpathname == null) {
                            fpathname = name;
                        }
                    }
                }
                break;
            }
            case PROCEDURE_LIBRARY:
                
                // A procedure library is available only when its absolute path names an existing
                // file; a path entry, below, only when it names an existing directory. Built-in
                // and dynamic libraries skip these checks.
                if (fpathname != null) {
                    File file = new File(fpathname);
                    isAvail = file.isFile();
                }
                break;
            case PATH_ENTRY:
                if (fpathname != null) {
                    File file = new File(fpathname);
                    isAvail = file.isDirectory();
                }
                break;
        }
        
        // fall back to the resource name as the full name
        if (fname == null) {
            // For non-assembly libraries the full name is simply the resource name.
            fname = resourceName;
        }
        
        OBLibraryInfo libraryInfo = new OBLibraryInfo(resourceType, resourceName, fname, fpathname);
        // Availability is set only when it is false, leaving the library's default otherwise.
        if (!isAvail) {
            libraryInfo.setIsAvailable(isAvail);
        }
            
        ILibraryInfo resource = null;
        boolean add = false;
        
        // Lookup and insertion share one lock, so two threads registering equal libraries end up
        // with a single entry and both get that entry back.
        synchronized (m_lstLibraries) {
            
            resource = findLibrary(libraryInfo);
            if (resource == null) {
                add = true;
                addLibrary(libraryInfo);
                
                resource = libraryInfo;
            }
        }

        // The event is sent outside the lock and only for a newly added library.
        if (add) {
            
            sendOTMEvent(OTMEvent.Type.ADD_LIBRARY, resource.getLibraryType(), resource.getName(), resource.getFullPathName(), resource);
        }

        // The name index is dropped even when an existing library is returned.
        m_typeIndex = null;
        
        return resource;
    }
    
    /**
     * Members are filled in by the native side directly on the given type object.
     */
    public void loadMembers(OBTypeInfo typeInfo) {
        
        getMembers(typeInfo);
    }
    
    /**
     * Names containing a backtick denote generic types and go through getConstructedType, which
     * may create and cache a dynamic type; other names are only looked up.
     */
    private ITypeInfo getType(String typeName) {
        ITypeInfo typeInfo;
        if (typeName.indexOf('`') != -1) {
            typeInfo = getConstructedType(typeName);
        } else {
            typeInfo = findType(typeName);
        }
        return typeInfo;
    }
    
    /**
     * The base type is stored even when the name does not resolve, so it may be null afterwards.
     */
    public void getBaseType(OBTypeInfo typeInfo) {
        
        String baseTypeName = typeInfo.getBaseTypeName();
        ITypeInfo baseTypeInfo = getType(baseTypeName);
        typeInfo.setBaseType(baseTypeInfo);
    }
    
    /**
     * Interface names that do not resolve are skipped, so the type may end up with fewer
     * interfaces than names.
     */
    public void getInterfaces(OBTypeInfo typeInfo) {
        
        String[] s = typeInfo.getInterfaceNames();
        for (int i = 0, length = s.length; i < length; i++) {

            String typeName = s[i];
            ITypeInfo interfaceTypeInfo = getType(typeName);
            if (interfaceTypeInfo != null) {
                typeInfo.addInterface(interfaceTypeInfo);
            }
        }
    }
    
    /**
     * Matches by equals and returns the registered instance; callers hold the lock on
     * m_lstLibraries.
     */
    private ILibraryInfo findLibrary(ILibraryInfo libraryInfo) {
        
        Iterator iter = m_lstLibraries.iterator();
        while (iter.hasNext()) {
            ILibraryInfo element = (ILibraryInfo) iter.next();
            if (element.equals(libraryInfo))
                return element;
        }
        return null;
    }
    
    /**
     * Callers must hold the lock on m_lstLibraries.
     */
    private void addLibrary(ILibraryInfo libraryInfo) {
        
        m_lstLibraries.add(libraryInfo);
    }
    
    /**
     * Does not clear the name index; callers such as loadTypes do that after adding types.
     */
    public void addType(ITypeInfo typeInfo) {
        
        synchronized (m_lstTypes) {
            m_lstTypes.add(typeInfo);
        }
    }
    
    /**
     * Builds a fresh index from the master list. When two types share a name, the later one in the
     * list wins because put overwrites. Keys are held weakly, so an entry can vanish once its name
     * string is otherwise unreachable, and findType then falls back to scanning.
     */
    private Map<String, ITypeInfo> getTypeIndex() {
        
        Map<String, ITypeInfo> typeIndex = new WeakHashMap<String, ITypeInfo>(1000);
        
        synchronized (m_lstTypes) {
            
            Iterator iter = m_lstTypes.iterator();
            while(iter.hasNext()) {
                ITypeInfo typeInfo = (ITypeInfo) iter.next();
                typeIndex.put(typeInfo.getName(), typeInfo);
            }
            
            return typeIndex;
        }
    }
    
    /**
     * A zero identity hash means any type with the name is accepted.
     */
    public ITypeInfo findType(String name) {
        
        return findType(name, 0);
    }
    
    /**
     * With a non-zero identityHashCode only the object whose System.identityHashCode equals it is
     * accepted, which tells apart several types that share a name.
     */
    public ITypeInfo findType(String name, int identityHashCode) {
        
        Map<String, ITypeInfo> typeIndex = null;
        
        if (m_typeIndex != null)
            typeIndex = (Map<String, ITypeInfo>) m_typeIndex.get();
        
        // Rebuilds the index when none was built yet or its soft reference was cleared.
        if (typeIndex == null) {
            
            typeIndex = getTypeIndex();
            m_typeIndex = new SoftReference<Map<String, ITypeInfo>>(typeIndex);
        }
        
        ITypeInfo typeInfo = (ITypeInfo) typeIndex.get(name);
        if (typeInfo != null) {
            
            // A name marked absent returns null before the identity check, so identity lookups
            // stop here too.
            if (typeInfo == INVALID_TYPEINFO)
                return null;
            
            // An index hit for a different object is not final; the code falls through to scan the
            // master list.
            if (identityHashCode == 0)
                return typeInfo;
            
            else if (System.identityHashCode(typeInfo) == identityHashCode)
                return typeInfo;
        }

        // The index can be stale or missing names, so the master list is scanned in order.
        synchronized (m_lstTypes) {
            
            int cnt = 0;
            Iterator iter = m_lstTypes.iterator();
            while (iter.hasNext()) {
                typeInfo = (ITypeInfo) iter.next();
                if (typeInfo.getName().equals(name)) {
                
                    cnt++;
                    if (identityHashCode == 0) {
                        
                        // A hit the index did not give means the index is out of date, so it is
                        // dropped and rebuilt on the next lookup.
                        m_typeIndex = null;
                        return typeInfo;
                    }
                    
                    else if (System.identityHashCode(typeInfo) == identityHashCode) {
                        
                        // The index is dropped only when the first type with this name is the one
                        // wanted, since the index keeps just one object per name.
                        if (cnt == 1)
                            
                            m_typeIndex = null;
                        
                        return typeInfo;
                    }
                }
            }
        }
        
        // Last resort: libraries whose type list is still null have never been loaded, so they are
        // loaded now and searched; libraries already loaded were covered by the master list scan.
        synchronized (m_lstLibraries) {
            
            Iterator iter = m_lstLibraries.iterator();
            while (iter.hasNext()) {
                
                ILibraryInfo element = (ILibraryInfo) iter.next();
                if (element instanceof OBLibraryInfo) {
                    
                    OBLibraryInfo libraryInfo = (OBLibraryInfo) element;
                    
                    List<ITypeInfo> types = (List<ITypeInfo>) libraryInfo.getListTypes();
                    if (types == null) {
                        // Loading fills the library and, through addType, the master list, and it
                        // also clears m_typeIndex.
                        preloadTypes(libraryInfo);
                        types = libraryInfo.getListTypes();
                        
                        synchronized (types) {
                            
                            int cnt = 0;
                            Iterator iter2 = types.iterator();
                            while (iter2.hasNext()) {
                                typeInfo = (ITypeInfo) iter2.next();
                                if (typeInfo.getName().equals(name)) {
                                    
                                    cnt++;
                                    if (identityHashCode == 0) {
                                        
                                        m_typeIndex = null;
                                        return typeInfo;
                                    }
                                    
                                    else if (System.identityHashCode(element) == identityHashCode) {
                                        
                                        if (cnt == 1)
                                            
                                            m_typeIndex = null;
                                        
                                        return typeInfo;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // A miss for a plain lookup is remembered as the sentinel so repeats stop at the index;
        // identity lookups leave no mark.
        if (identityHashCode == 0)
            typeIndex.put(name, INVALID_TYPEINFO);
        return null;
    }
    
/**
 * Turns raw entries into type objects. An entry is a String (name only), a ClassFileReference
 * (name, r-code file and flags) or an Object[4] from native code holding name, Integer flags, base
 * type name and generic arguments. An Object[] of another length yields no name and is skipped.
 */
private void loadTypes(OBLibraryInfo libraryInfo, int type, List list)
{
    
    // Only the Progress.NetUI assembly gets the namespace and prefix filtering below.
    boolean isNetUI = libraryInfo.isAssembly() && libraryInfo.getName().equals(ASSEMBLY_CLRAPI);
    
    Iterator iter = list.iterator();
    while(iter.hasNext()) {

        Object element = iter.next();

        // Null means the value was not reported, and the type keeps its default.
        Boolean isFinal = null, isAbstract = null;
        Boolean isBrowsable = null;

        String className = null;
        String rCodeFileName = null;
        String baseType = null;
        String genericArgs = null;
        
        if (element instanceof String) {
            className = (String) element;
        } else if (element instanceof ClassFileReference) {
            ClassFileReference classFileReference = (ClassFileReference) element;
            
            className = classFileReference.m_className;
            isFinal = classFileReference.m_isFinal;
            rCodeFileName = classFileReference.m_rCodeFileName;
            isAbstract = classFileReference.m_isAbstract;
        }
        else {
            
            Object[] obj = (Object[]) element;
            if (obj.length == 4) {
                className = (String) obj[0];
                // Non-Integer flags are read as neither final nor abstract, while browsability
                // keeps its default.
                if (obj[1] instanceof Integer) {
                    int flags = ((Integer)obj[1]).intValue();
                    isFinal = ((flags & OTMCS_ISFINAL) != 0);
                    isAbstract = ((flags & OTMCS_ISABSTRACT) != 0);
                    if ((flags & IS_NOT_BROWSABLE) != 0) {
                        isBrowsable = false;
                    }
                } else {
                    isFinal = false;
                    isAbstract = false;
                }

                if (obj[2] instanceof String) {
                    baseType = (String) obj[2];
                    
                    if(baseType.indexOf(96) != -1){ // Do not set a constructed type as the baseTypeName
                        baseType = null;
                    }else{
                        // For "System.Object, mscorlib" this keeps "System.Object".
                        int idx = baseType.indexOf(',');
                        if (idx != -1) // may be a full name, but should not be
                            baseType = baseType.substring(0, idx);
                    }
                }
                if (obj[3] instanceof String) {
                    genericArgs = (String) obj[3];
                }
            }
        }
        if (className == null) {
            continue;
        }

        boolean filterType;
        boolean isGeneric = false;
        
        if (libraryInfo.isAssembly()) {
            
            // Assembly type names lose any ",assembly" suffix; for "Foo.Bar`1, Asm" this gives
            // "Foo.Bar`1", which the backtick marks as generic.
            int idx = className.indexOf(',');
            if (idx != -1) {
                className = className.substring(0, idx);
            }
            idx = className.indexOf('`');
            if (idx != -1) {
                isGeneric = true;
            }

            // Filter out types without a namespace and the internal Progress.NetUI packages
            
            if (isNetUI) {

                filterType = false;
                // Progress.NetUI types without a namespace are dropped.
                if (!className.contains(".")) { //$NON-NLS-1$
                    continue;
                }
                
                final String [] filters = m_NetUI_filtered_packages;
                for (String prefix : filters) {
                    
                    if (className.startsWith(prefix)) {
                        
                        filterType = true;
                        break;
                    }
                }
                
                if (filterType) {
                    continue;
                }
            }
            
        }
        else if (libraryInfo.isBuiltIn()) {
            
            // Built-in types under the filtered prefixes are dropped.
            filterType = false;
            final String [] filters = m_BuiltIn_filtered_packages;
            for (String prefix : filters) {
                
                if (className.startsWith(prefix)) {
                    
                    filterType = true;
                    break;
                }
            }
            
            if (filterType) {
                continue;
            }
        }
        
        // The pooled string is shared with other names from NamePool.
        className = getOTMTypeNameString(className);
        OBTypeInfo typeInfo;
        if (isGeneric) {
            // Generic types keep the generic argument string, which is null unless a native
            // Object[4] entry supplied it.
            typeInfo = new OBTypeInfo(libraryInfo, className, genericArgs);
        } else {
            typeInfo = new OBTypeInfo(libraryInfo, className);
        }
        // Callers pass 1 for classes and 2 for interfaces.
        typeInfo.setType(type);
        if (isFinal != null) {
            typeInfo.setIsFinal(isFinal);
        }
        if (isAbstract != null) {
            typeInfo.setIsAbstract(isAbstract);
        }
        if (isBrowsable != null) {
            // Browsability is only ever set to false; types without the flag keep the default.
            typeInfo.setIsBrowsable(false);
        }
        // Types from r-code files start as not yet read, with their file name kept for the later
        // read.
        if (rCodeFileName != null) {
            typeInfo.setIsRcodeLoaded(false);
            typeInfo.setRCodeFileName(rCodeFileName);
        }
        if (baseType != null) {
            typeInfo.setBaseTypeName(baseType);
        }
        
        // Each type goes into both the master list used for lookup and search and its library's
        // own list.
        addType(typeInfo);
        libraryInfo.addType(typeInfo);
    }

    // Clear the name lookup cache since a type was added
    m_typeIndex = null;
    
}

/**
 * Assembly types must first be loaded by the native side; the result is false only when that
 * fails, in which case getTypeInfo is skipped. The other listed library types always return true.
 */
protected boolean loadTypeInfo(OBTypeInfo typeInfo)
{
    boolean isTypeInfoLoaded = true;
    
    // get properties of the type
    ILibraryInfo libraryInfo = typeInfo.getLibraryInfo();
    switch (libraryInfo.getLibraryType()) {

        case BUILTIN :
            getTypeInfo(typeInfo);
            break;

        case ASSEMBLY :
            isTypeInfoLoaded = loadAssemblyType(typeInfo.getName());
            if (isTypeInfoLoaded)
                getTypeInfo(typeInfo);
            break;

        case PROCEDURE_LIBRARY :
            getTypeInfo(typeInfo);
            break;

        case PATH_ENTRY :
            getTypeInfo(typeInfo);
            break;
    }

    return isTypeInfoLoaded;
}
    
    /**
     * Carries a class name and its r-code file into loadTypes, which reads these private fields
     * directly as the enclosing class. Both flags default to false until the setters change them.
     */
    public static class ClassFileReference {
        
        public ClassFileReference(String className, String rCodeFileName) {
            m_className = className;
            m_rCodeFileName = rCodeFileName;
        }
        
        private String m_className;
        private String m_rCodeFileName;
        private boolean m_isFinal = false;
        private boolean m_isAbstract = false;
        
        public void setIsFinal(boolean isFinal) {
            m_isFinal = isFinal;
        }
        public void setIsAbstract(boolean isAbstract) {
            m_isAbstract = isAbstract;
        }   
    }
    
    /**
     * Fills the two lists from one procedure library: each r-code entry that is a class is read
     * natively by offset and length, giving its kind in element 0 and its name in element 1. A
     * missing file leaves the lists untouched; read errors are logged, and the library is closed
     * in every case.
     */
    private void getRcodeTypesFromProcedureLibrary(String pathname, List<String> classes, List<String> interfaces) {
    	File f = new File(pathname);
    	if(!(f.isFile() && f.exists()))
    		return;
    	ProgressLibrary pl = null;
    	try {
    		pl = new ProgressLibrary(f);
    		pl.open();

    		List fileList = pl.list();
    		if (fileList != null && fileList.size() > 0) {
	    		for (@SuppressWarnings("rawtypes") Iterator i = fileList.iterator(); i.hasNext(); ) {
	    			Object elem = i.next();
	    			if (elem instanceof LibraryEntry) {
	    				LibraryEntry entry = (LibraryEntry)elem;
	    				if(entry.getFileType()==10) { // r-code
	    					RCodeObject rco = entry.getRCodeObject();
	    					if(rco!=null && rco.isClass()) {
	    						String ls[] = loadRcodeTypeFromPL(pathname, entry.getName(), entry.getOffset(), entry.getLength());
	    						if(ls!=null && ls[0]!=null && ls[1]!=null) {
	    							// Kind strings starting with 'I' are filed as interfaces;
	    							// everything else is treated as a class.
	    							if(ls[0].charAt(0) == 'I') { // interface
	    								interfaces.add(ls[1]);
	    							} else {
	    								classes.add(ls[1]);
	    							}
	    						}
	    					}
	    				}
	    			}
	    		}    			
    		}
		} catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} catch (LibraryReadException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} catch (RCodeReadException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} finally {
			if(pl!=null) {
				pl.close();
			}
		}

    }


    /**
     * Replaces the static monitor that later directory walks report to.
     */
    public static void setProgressMonitor(IProgressMonitor progressMonitor) {
        OTM.progressMonitor = progressMonitor;
    }    
    /**
     * Walks the directory tree for files matching the "R,r" filter and sorts each readable r-code
     * type into interfaces or classes by the first character of its kind string, as the procedure
     * library variant does.
     */
    private void getRcodeTypes(String pathname, final List<String> classes, final List<String> interfaces) {
        
        FileVisitor visitor = new FileVisitor() {
            
            public boolean visit(String file) {
                
                String[] typeName = loadRcodeType(file);
                if (typeName != null && typeName[0] != null && typeName[1] != null) {
                    
                    if (typeName[0].charAt(0) == 'I') {
                        
                        interfaces.add(typeName[1]);
                    }
                    else {
                        
                        classes.add(typeName[1]);
                    }
                }
                return true;
            }
            
        };
        
        DirectoryWalker walker = new DirectoryWalker(pathname);
        walker.setProgressMonitor(progressMonitor);
        walker.setFilter("R,r"); //$NON-NLS-1$
        walker.accept(visitor);
    }
    
    /**
     * Replaces a library's types with the given references: old types leave the master list first,
     * so lookups cannot return them, then the list is reset and refilled, and the library cache is
     * cleared. Listeners hear LOADTYPES after the lock is released.
     */
    public void loadRcodeTypes(OBLibraryInfo libraryInfo, List<ClassFileReference> classes, List<ClassFileReference> interfaces) {
        
        synchronized(libraryInfo) {
            
            List<ITypeInfo> list = libraryInfo.getListTypes();
            if (list != null && list.size() > 0) {
                
                removeTypesFromOTM(list);
                m_typeIndex = null;
            }

            libraryInfo.initTypes();
            loadTypes(libraryInfo, 1, classes); // classes
            loadTypes(libraryInfo, 2, interfaces); // interfaces
            libraryInfo.clearCache();
        }
        
        sendOTMEvent(OTMEvent.Type.LOADTYPES, libraryInfo.getLibraryType(), libraryInfo.getName(), libraryInfo.getFullPathName(), libraryInfo);
    }
    
    
    /**
     * This method is used to load all types of a library.
     * 
     * @param libraryInfo
     */
    public void loadTypes(OBLibraryInfo libraryInfo) {
        
        // Dispatches on the library type to collect names; a type with no case, such as dynamic,
        // collects nothing. The library's list must already be initialized, as preloadTypes does
        // first.
        synchronized(libraryInfo) {
            
            List <String> classes = new ArrayList<String>();
            List <String> interfaces = new ArrayList<String>();
            
            switch (libraryInfo.getLibraryType()) {
                
                case BUILTIN :
                    
                    getBuiltInTypes(classes, interfaces);
                    break;
                
                case ASSEMBLY :
                    
                    getAssemblyTypes(libraryInfo.getFullName(), classes, interfaces);
                    break;
                case PROCEDURE_LIBRARY :
                	getRcodeTypesFromProcedureLibrary(libraryInfo.getFullPathName(), classes, interfaces);
                	break;
                case PATH_ENTRY :
                    
                    getRcodeTypes(libraryInfo.getFullPathName(), classes, interfaces);
                    break;
            }

            // Classes are added before interfaces, and the numbers tag each type's kind.
            loadTypes(libraryInfo, 1, classes); // classes
            loadTypes(libraryInfo, 2, interfaces); // interfaces
        }        

        sendOTMEvent(OTMEvent.Type.LOADTYPES, libraryInfo.getLibraryType(), libraryInfo.getName(), libraryInfo.getFullPathName(), libraryInfo);
    }

    /**
     * Search the Otm data structure for packages and types whose
     * name contains the specifed text string.
     * 
     * @param text A non-null string
     * @return The results of the search
     */
    public SearchResult search(String text) {
        
        // Matching is a case-insensitive substring test. Text with a dot is compared with full
        // type names, otherwise with short names; text with a backtick uses raw names, otherwise
        // display names. Packages come first, sorted; types follow in list order. Names equal to
        // the text are collected separately as exact matches.
        boolean hasBackTick;
        boolean hasDot;
        SearchResult result = new SearchResult();
        
        hasBackTick = text.indexOf('`') != -1;
        hasDot = text.indexOf('.') != -1;
        
        // Search the packages of all libraries
        List<IElementInfo> list1 = new ArrayList<IElementInfo>();
        // Upper-casing happens after the dot and backtick tests, which it does not affect. For
        // "form", a type whose short display name is "Form" lands in both the matches and the
        // exact matches.
        text = text.toUpperCase();

        List<IElementInfo> excatMatches = new ArrayList<IElementInfo>();
        synchronized(m_lstLibraries) {
            
            Iterator iter = m_lstLibraries.iterator();
            while(iter.hasNext()) {
                ILibraryInfo libraryInfo = (ILibraryInfo) iter.next();
                
                IPackageInfo[] packages = libraryInfo.getPackages();
                for (int i = 0; i < packages.length; i++) {
                    
                    String str = packages[i].getName().toUpperCase();
                    if (str.indexOf(text) != -1)
                        
                        list1.add(packages[i]);
                    
                    if (text.equalsIgnoreCase(packages[i].getName())) {
                    
                        excatMatches.add(packages[i]);
                    }
                }
            }
        }
        // Only package matches are sorted.
        Collections.sort(list1, new ElementInfoComparator());
        
        // Search the Type List
        List<IElementInfo> list2 = new ArrayList<IElementInfo>();
        
        synchronized(m_lstTypes) {
            
            if (hasDot) {
                
                Iterator iter = m_lstTypes.iterator();
                while (iter.hasNext()) {
                    
                    ITypeInfo typeInfo = (ITypeInfo) iter.next();
                    
                    String str = null;
                    if (hasBackTick)
                        str = typeInfo.getName().toUpperCase();
                    else
                        str =  typeInfo.getDisplayName().toUpperCase();
                    
                    if (str.indexOf(text) != -1) {
                        
                        list2.add(typeInfo);
                        
                        if (text.equalsIgnoreCase(str)) {
                        
                            excatMatches.add(typeInfo);
                        }
                    }
                }
            }
            else {
                
                Iterator iter = m_lstTypes.iterator();
                while(iter.hasNext()) {
                    
                    ITypeInfo typeInfo = (ITypeInfo) iter.next();
                    
                    String str = null;
                    if (hasBackTick)
                        str = typeInfo.getShortName().toUpperCase();
                    else
                        str =  typeInfo.getShortDisplayName().toUpperCase();
                    
                    if (str.indexOf(text) != -1) {
                        
                        list2.add(typeInfo);
                        
                        if (text.equalsIgnoreCase(str)) {
                            
                            excatMatches.add(typeInfo);
                        }
                    }
                }
            }
        }  // close synchronized
        
        // concat the two lists (packages first, then types)
        list1.addAll(list2);
        
        result.setMatchedResults(list1);
        
        result.setExcatMatch(excatMatches);
        
        return result;
    }
    
    /**
     * Library holding types built on demand by getConstructedType; created lazily by
     * getDynamicLibrary.
     */
    private OBLibraryInfo dynamicTypes = null;
    
    /**
     * Synchronized so that concurrent first calls create the library once.
     */
    public synchronized ILibraryInfo getDynamicLibrary() {
        
        if (dynamicTypes == null) {
            
            dynamicTypes = new OBLibraryInfo(ILibraryInfo.Type.DYNAMIC, "Constructed Types", "Constructed Types", null);
            dynamicTypes.initTypes();
        }
        
        return dynamicTypes;
    }
    
    /**
     * Add the specified constructed type display name to the Otm cache.
     * 
     */
    public ITypeInfo getConstructedType(String typeName) {
        
        // A cached constructed type with the same display name is returned at once.
        if (dynamicTypes != null) {

            ITypeInfo[] types = dynamicTypes.getTypes();
            for (int i = 0, length = types.length; i < length; i++) {

                ITypeInfo typeInfo = types[i];
                if (typeInfo.getDisplayName().equals(typeName)) {

                    return typeInfo;
                }
            }
        }
        else {

            // Creates the dynamic library, so it exists before types are added to it below.
            getDynamicLibrary();
        }
        
        boolean isTypeInfoLoaded;
        
        String displayName = null;
        boolean isConstructedType = false;
        
        // An ABL name such as "Foo<Bar>" is parsed into its .NET form for the native loader, while
        // the ABL text stays the display name; a name that does not parse gives null.
        if (typeName.indexOf('<') != -1) {
            
            IDataType typeNameInfo = OTMUtil.parseABLTypeName(typeName);
            if (typeNameInfo == null) {
                return null;
            }
            String dotNetName = typeNameInfo.getDotNetName();
            
            int result = loadGenericType(dotNetName);
            
            isTypeInfoLoaded = result == 0;
            
            isConstructedType = true;
            displayName = typeName;

            typeName = dotNetName;
        }
        else if (typeName.indexOf("[[") != -1) { //$NON-NLS-1$
            
            // .NET constructed type name: derive the ABL name for display
            
            int result = loadGenericType(typeName);
            
            // A .NET name containing "[[" is loaded as given, and its ABL form, when it parses,
            // becomes the display name.
            isTypeInfoLoaded = result == 0;
            isConstructedType = true;
            
            IDataType typeNameInfo = OTMUtil.parseDotNetTypeName(typeName);
            if (typeNameInfo != null)
                
                displayName = typeNameInfo.getABLName(false);
        }
        else {
            
            // Check for the existence of the typeName in the cache already
            ITypeInfo typeInfo = findType(typeName);
            // A plain name already known is returned without creating a dynamic entry; an unknown
            // one is loaded as an assembly type.
            if (typeInfo != null)
                return typeInfo;
            
            isTypeInfoLoaded = loadAssemblyType(typeName);
        }
        
        if (isTypeInfoLoaded) {

            // The type belongs to the dynamic library and is named by its .NET name.
            OBTypeInfo typeInfo = new OBTypeInfo(dynamicTypes, typeName);
            
            if (isConstructedType) {
                
                    // no members while the generic type definition has some: reject
                    if (typeInfo.getMembers().length == 0) {
                        
                        ITypeInfo superType = findType(typeName.substring(0, typeName.indexOf('[')));
                        if (superType != null && superType.getMembers().length > 0) {
                            
                            return null;
                        }
                    }
                    typeInfo.setIsConstructedType(true);
            }
            
            if (displayName != null)
                typeInfo.setDisplayName(displayName);
            
            // The type is added before getTypeInfo fills it, and the cache is cleared afterwards
            // so the library's children are rebuilt.
            dynamicTypes.addType(typeInfo);
            
            getTypeInfo(typeInfo);
            dynamicTypes.clearCache(); // ensure that children are not cached
            
            return typeInfo;
        }
        else
            return null;
    }
    
    /**
     * Remove all OTM data. 
     */
    public void reset() {
        
        // New lists replace the old ones, the index is dropped, native entries are released and
        // listeners get a RESET event whose other fields are all null.
        m_lstLibraries = new ArrayList<ILibraryInfo>();
        m_lstTypes = new ArrayList<ITypeInfo>();
        m_typeIndex = null;

        releaseOTMEntries();
        
        sendOTMEvent(OTMEvent.Type.RESET, null, null, null, null);
    }

    /**
     * Removed the specified types from OTM's master list.
     * 
     * @param list A non-null type list to remove
     */
    private void removeTypesFromOTM(List<ITypeInfo> list) {
        
        // Removes each given type by identity. A library's types were appended together, so each
        // search first looks within ten slots either side of the previous hit and scans the whole
        // list only on a miss. After removing index 50 the next type usually sits at 50, inside
        // the window 40..59.
        int start, end;
        int index = 0;
        
        synchronized(m_lstTypes) {
            
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                
                boolean found = false;
                ITypeInfo templateType = (ITypeInfo) iter.next();
                
                start = Math.max(0, index - 10);
                end = Math.min(m_lstTypes.size(), index + 10);
                for (index = start; index < end; index++) {
                    
                    ITypeInfo typeInfo = (ITypeInfo) m_lstTypes.get(index);
                    if (typeInfo == templateType) {
                        
                        found = true;
                        break;
                    }
                }
                
                if (!found) {
                    
                    // Search everything
                    for (index = 0; index < m_lstTypes.size(); index++) {
                        
                        ITypeInfo typeInfo = (ITypeInfo) m_lstTypes.get(index);
                        if (typeInfo == templateType) {
                            
                            found = true;
                            break;
                        }
                    }
                }
                
                if (found) {
                
                    // The index left by the loop points at the match, since the loop broke there.
                    ITypeInfo object = (ITypeInfo) m_lstTypes.remove(index);
                    
                    // mark the removed type as invalid in the name index
                    Map <String, ITypeInfo> typeIndex = null;
                    if (m_typeIndex != null) {
                        typeIndex = m_typeIndex.get();
                    }
                    if (typeIndex != null) {

                        // Marks the name absent in the current index so lookups through it stop
                        // returning the removed type until the index is rebuilt.
                        typeIndex.put(object.getName(), INVALID_TYPEINFO);
                    }
                }
            }  // close while
        }  // close synchronized
    }
    
    /**
     * Name and path are read first because the event goes out after the library is gone, and it
     * carries no library object. A library whose types were never loaded is only unlisted, not
     * disposed.
     */
    public void removeLibrary(ILibraryInfo resource) {

        ILibraryInfo.Type type = resource.getLibraryType();
        String name = resource.getName();
        String fullPathName = resource.getFullPathName();

        synchronized(m_lstLibraries) {
            
            m_lstLibraries.remove(resource);
            if (resource instanceof OBLibraryInfo) {
                
                OBLibraryInfo libraryInfo = (OBLibraryInfo) resource;
                List<ITypeInfo> list = libraryInfo.getListTypes();
                if (list != null) {
                    removeTypesFromOTM(list);
                    libraryInfo.dispose();
                }
            }
            
            m_typeIndex = null;
        }
        
        sendOTMEvent(OTMEvent.Type.REMOVE_LIBRARY, type, name, fullPathName, null);
    }
    
    /**
     * Every native method is synchronized on the OTM instance, so native calls run one at a time
     * and also wait for other synchronized OTM methods.
     */
    protected synchronized native void initializeOTM();
    protected synchronized native void initializeOTM1();
    
protected synchronized native void getBuiltInTypes(List<String> classes, List<String> interfaces); 
/**
 * Returns the full assembly name in element 0 and its file path in element 1, with a null name on
 * failure.
 */
protected synchronized native String [] loadAssembly(String pathName1); 
protected synchronized native void getAssemblyTypes(String pathName, List<String> classes, List<String> interfaces); 
protected synchronized native boolean loadAssemblyType(String typeName); 

    protected synchronized native int loadGenericType(String typeName); 
    protected synchronized native void getTypeInfo(OBTypeInfo typeInfo);
    protected synchronized native void getMembers(OBTypeInfo typeInfo);
    protected synchronized native void releaseOTMEntries();
    protected synchronized native void setDLCPath(String dlcPath);
    protected synchronized native void setAssembliesPath(String assembliesPath);
    /**
     * Returns the type kind in element 0 and the type name in element 1 for an r-code file; the
     * procedure library variant reads the entry at offset for len bytes.
     */
    protected synchronized native String []loadRcodeType(String pathName);
    protected synchronized native String []loadRcodeTypeFromPL(String pathName, String fileName, long offset, long len);
    
/**
 * Loads native libraries once and caches the outcome. On Windows the helper assemblies must be
 * found, the CLR bridge loaded from the assembly load directory and the bridge library loaded
 * before the JNI library; elsewhere only the JNI library is loaded. Each failure stops the later
 * steps.
 */
public static boolean isAvailable()
{

    if(libLoadSuccessful == null){
        // Starts optimistic; any failed step below turns it false and skips the rest.
        libLoadSuccessful = true;
        
        // Load the OEACB.DLL and CLRBRIDGE assemblies
        if(ASSEMBLY_SUPPORT){
            String eclipseVersion = CoreUtil.getEclipseVersion();
            boolean result;
            // With these two Eclipse versions, which installOTMAssemblies also skips, the bridge
            // must sit on the library path instead of the load directory.
            if (eclipseVersion != null && (eclipseVersion.startsWith("3.2.0") || eclipseVersion.startsWith("3.2.1"))) { //$NON-NLS-1$ //$NON-NLS-2$
                result = checkClrBridgeOnLibraryPath();
            } else {
                result = checkAssembliesInLoadDirectory();
            }
            
            if (result == false) {
                libLoadSuccessful = false;
            }
            else {
                // Load the CLRBRIDGE assembly from the assembly load directory
                String dir = getAssemblyLoadDirectory();
                // When no load directory is known the bridge is not loaded here, yet the flag
                // stays true.
                if (dir != null) {
                    IPath path = new Path(dir);
                    try {
                        System.load(path.append(ASSEMBLY_CLRBRIDGE).addFileExtension("dll").toOSString()); //$NON-NLS-1$
                    }
                    catch(UnsatisfiedLinkError ex){
                        libLoadSuccessful = false;
                    }
                }
            }
            if (libLoadSuccessful){
                libLoadSuccessful = loadProgressLibrary(OEACB_BRIDGE);
                if(!libLoadSuccessful) {
                    System.err.println("Cannot load the " + OEACB_BRIDGE + " library."); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        if(libLoadSuccessful){
            libLoadSuccessful = loadProgressLibrary(JNI_LIBRARY_NAME);                        
            if(!libLoadSuccessful) {
                System.err.println("Cannot load the " + JNI_LIBRARY_NAME + " library."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    return libLoadSuccessful;
}

    /**
     * @return true if the CLR bridge dll is in the first java.library.path directory
     */ 
    private static boolean checkClrBridgeOnLibraryPath() {
        // Only the first entry of java.library.path, split on ';', is checked. For "C:\a;C:\b" the
        // file must be C:\a\Progress.clrbridge.dll.
        String property = System.getProperty("java.library.path");
        String[] data = property.split(";");
        String dir = null;
        File file = null;
        if (data.length > 0) {
            dir = data[0];
            file = new File(dir);
        }
        
        if (dir == null || file == null || file.exists() == false || file.isDirectory() == false) {
            return false;
        }
        else {
            IPath path = new Path(dir);
            file = new File(path.append(OTM.ASSEMBLY_CLRBRIDGE).addFileExtension("dll").toOSString()); //$NON-NLS-1$
            if (file.exists() == false || file.isFile() == false) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    /**
     * True only when the bridge, messages and Progress.NetUI dlls all exist as files in the load
     * directory.
     */
    private static boolean checkAssembliesInLoadDirectory() {
        boolean result = false;
        String dir = getAssemblyLoadDirectory();
        if (dir != null) {
            IPath path = new Path(dir);
            File file = new File(path.append(OTM.ASSEMBLY_CLRBRIDGE).addFileExtension("dll").toOSString()); //$NON-NLS-1$
            if (file.isFile()) {
                file = new File(path.append(OTM.ASSEMBLY_PROMSGS).addFileExtension("dll").toOSString()); //$NON-NLS-1$
                if (file.isFile()) {
                    file = new File(path.append(OTM.ASSEMBLY_CLRAPI).addFileExtension("dll").toOSString()); //$NON-NLS-1$
                    if (file.isFile())
                        result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * Derived from osgi.configuration.area: "file:/C:/ws/config" becomes
     * "C:/ws/config/org.eclipse.osgi/bundles/<bundle id>/1/.cp". Returns null when the property or
     * the SWT win32 x86 bundle is missing.
     */
    public static String getAssemblyLoadDirectory() {
        String dir = null;
        /**
         * Use Eclipse's osgi.configuration.area system property in order to
         * determine where the .cp is located.
         */
        String configArea = System.getProperty("osgi.configuration.area");
        if (configArea != null) {
            if (configArea.startsWith("file:/"))
            {
                configArea = configArea.substring(6);
            }
            Bundle bundle = Platform.getBundle("org.eclipse.swt.win32.win32.x86");
            if (bundle != null) {
                dir = configArea + "/org.eclipse.osgi/bundles/" + Long.toString(bundle.getBundleId()) + "/1/.cp"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return dir;
    }
    
    /**
     * Overrides the cached load result, so later isAvailable calls skip loading and return this
     * value.
     */
    public static void setIsAvailable(boolean flag) {
        OTM.libLoadSuccessful = flag;
    }
    
    /**
     * Get the path name to the JNI dll file. Note the path is for run-time (not SDK).
     * 
     * @return the pathname to the jni library (e.g. liboeacb.so / oeacb.dll), or null
     *          if no suitable OpenEdge installation was found
     */
    public static String getJNILibraryPathName() {
        // Returns null when no default installation passes the version test in getDllPathName or
        // getSoPathName.
        if (PlatformUtil.isWindowsPlatform()) {
            return getDllPathName(JNI_LIBRARY_NAME);
        }
        return getSoPathName(JNI_LIBRARY_NAME);
    }
    
    /**
     * load specified library... 
     * 
     * @param libraryName
     * @return true if the library was loaded
     */
    private static boolean loadProgressLibrary(String libraryName)
    {
        // Chooses a load strategy by os.name; any UnsatisfiedLinkError lands in the catch below.
        boolean libLoadSuccessful = false;
        String _osName = System.getProperty("os.name");
        try {
            // on Solaris, HP-UX and AIX load the library by name
            if (_osName.startsWith("Sun") || _osName.startsWith("HP") || _osName.startsWith("AIX")){
                try {
                    /* try simple load first, allowing JVM to find the library on OS load path
                    */
                    System.loadLibrary(libraryName);
                }
                catch (UnsatisfiedLinkError e) {
                    // attempt simple load again
                    System.loadLibrary(libraryName);
                }
            }
            // if Windows, load the dll from the DLC bin directory
            else if(_osName.startsWith("Windows")){
            	PlatformSupport _pl = PlatformPlugin.getDefault().getPlatformSupport();
                String _version = CorePdtUtil.getDefaultProgressVersion();
                Proversion _proversion = _pl.getProversion(_version);
                String _dlc = _proversion != null ? _proversion.getDLC().toString() : null;
                
                // if the DLC was found and the version is later than 10.0 then load from the DLC
                if(_dlc != null && !_dlc.equals("") && (((_proversion.getMajorVersion() > 10)) || (_proversion.getMajorVersion() == 10 && _proversion.getMinorVersion() != 0))) { //$NON-NLS-1$
                    String _osfilename = _proversion.getExePath(libraryName + ".dll").toOSString(); //$NON-NLS-1$
                    System.load(_osfilename);
                } else { // otherwise attempt to resolve by name (this will include PATH resolution
                    System.loadLibrary(libraryName);
                }
            }
            else {
                PlatformSupport _pl = PlatformPlugin.getDefault().getPlatformSupport();
                String _version = CorePdtUtil.getDefaultProgressVersion();
                Proversion _proversion = _pl.getProversion(_version);
                String _dlc = _proversion != null ? _proversion.getDLC().toString() : null;
                
                // if the DLC was found and the version is later than 10.0 then load from the DLC
                if(_dlc != null && !_dlc.equals("") && (((_proversion.getMajorVersion() > 10)) || (_proversion.getMajorVersion() == 10 && _proversion.getMinorVersion() != 0))) { //$NON-NLS-1$
                    // Other systems take the shared object from the install's library path under
                    // the same version test.
                    String _osfilename = _proversion.getLibPath(libraryName + ".so").toOSString(); //$NON-NLS-1$
                    System.load(_osfilename);
                } else { // otherwise attempt to resolve by name (this will include PATH resolution
                    System.loadLibrary(libraryName);
                }
            }
            libLoadSuccessful = true;
        }
        catch (UnsatisfiedLinkError e) {
            // Only OS names containing "nux" or "nix" get a second try from <DLC>/lib32; all
            // others print the error and return false.
            if (_osName.toLowerCase().indexOf("nux") < 0 && _osName.toLowerCase().indexOf("nix") < 0) { // only Linux/Unix retry from the DLC lib32 directory //$NON-NLS-1$ //$NON-NLS-2$
            	e.printStackTrace();
            }
            else {
                try {
                    PlatformSupport _pl = PlatformPlugin.getDefault().getPlatformSupport();
                    String _version = CorePdtUtil.getDefaultProgressVersion();
                    Proversion _proversion = _pl.getProversion(_version);
                    String _dlc = _proversion != null ? _proversion.getDLC().toString() : null;
                    
                    // if the DLC was found and the version is later than 10.0 then load from the DLC lib32 directory
                    if(_dlc != null && !_dlc.equals("") && (((_proversion.getMajorVersion() > 10)) || (_proversion.getMajorVersion() == 10 && _proversion.getMinorVersion() != 0))) { //$NON-NLS-1$
                        String _osfilename = _proversion.getDLC().append("lib32").append(libraryName + ".so").toOSString(); //$NON-NLS-1$  //$NON-NLS-2$
                        System.load(_osfilename);
                    } else { // otherwise attempt to resolve by name (this will include PATH resolution
                        System.loadLibrary(libraryName);
                    }
                    libLoadSuccessful = true;
                }
                catch (UnsatisfiedLinkError ie) {
                    ie.printStackTrace();       
                }               
            }
        }
        return libLoadSuccessful;
    }
    
    /**
     * Null until mscorlib loads with a parsable full name.
     */
    public IPath getDotNetFrameworkDirectory() {
        return framework_directory;
    }
    
/**
 * Copies the bridge, messages and Progress.NetUI dlls from the install into the assembly load
 * directory, creating it when needed, so isAvailable can find and load them. The messages dll is
 * taken from a "dotnetmsgs" subfolder.
 */
private static void installOTMAssemblies()
{
    if(ASSEMBLY_SUPPORT){
        // do not install on 3.2.0 / 3.2.1
        String eclipseVersion = CoreUtil.getEclipseVersion();
        if (eclipseVersion != null && (eclipseVersion.startsWith("3.2.0") || eclipseVersion.startsWith("3.2.1"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        String dir = getAssemblyLoadDirectory();
        if (dir != null){
            File test = new File(dir);
            if(!test.exists()) {
                // make the directory...
                test.mkdirs();
            }
            
                IPath path = new Path(dir);
                path = path.append(ASSEMBLY_CLRBRIDGE).addFileExtension("dll"); //$NON-NLS-1$
                installAssembly(ASSEMBLY_CLRBRIDGE, path.toOSString());
                
                // Dropping the last segment swaps the previous file name for the next one in the
                // same folder.
                path = path.removeLastSegments(1).append(ASSEMBLY_PROMSGS).addFileExtension("dll"); //$NON-NLS-1$
                installAssembly("dotnetmsgs/" + ASSEMBLY_PROMSGS, path.toOSString());
        
                path = path.removeLastSegments(1).append(ASSEMBLY_CLRAPI).addFileExtension("dll"); //$NON-NLS-1$
                installAssembly(ASSEMBLY_CLRAPI, path.toOSString());

        }        
    }
}
/**
 * Copies only when timestamps differ, then gives the copy the source timestamp so the next start
 * skips it. A missing destination reports 0 and is copied; a missing source or unsuitable install
 * copies nothing.
 */
private static void installAssembly(String name, String pathname)
{
    String srcFilename = getDllPathName(name);
    File src = (srcFilename != null ? new File(srcFilename) : null);
    File dest = new File(pathname);

    if (src != null && src.exists()) {
        if (dest.lastModified() != src.lastModified()) {

            OSFile.fileCopy(srcFilename, pathname);
            dest.setLastModified(src.lastModified());
        }
    }
}
/**
 * Resolves "<name>.dll" in the install's executable path, or null for an empty DLC or a version
 * not above 10.0.
 */
public static String getDllPathName(String name )
{
    String retval = null;
    PlatformSupport _pl = PlatformPlugin.getDefault().getPlatformSupport();
    String _version = CorePdtUtil.getDefaultProgressVersion();
    Proversion _proversion = _pl.getProversion(_version);
    String _dlc = _proversion != null ? _proversion.getDLC().toString() : null;
    if(_dlc != null && !_dlc.equals("") && (((_proversion.getMajorVersion() > 10)) || (_proversion.getMajorVersion() == 10 && _proversion.getMinorVersion() != 0))) { //$NON-NLS-1$
        retval = _proversion.getExePath(name + ".dll").toOSString(); //$NON-NLS-1$
    }
    return retval;
}

/**
 * Same version test as getDllPathName, resolving "<name>.so".
 */
public static String getSoPathName(String name )
{
    String retval = null;
    PlatformSupport _pl = PlatformPlugin.getDefault().getPlatformSupport();
    String _version = CorePdtUtil.getDefaultProgressVersion();
    Proversion _proversion = _pl.getProversion(_version);
    String _dlc = _proversion != null ? _proversion.getDLC().toString() : null;
    if(_dlc != null && !_dlc.equals("") && (((_proversion.getMajorVersion() > 10)) || (_proversion.getMajorVersion() == 10 && _proversion.getMinorVersion() != 0))) { //$NON-NLS-1$
            retval = _proversion.getExePath(name + ".so").toOSString(); //$NON-NLS-1$
    }
    return retval;
}

public static String[] getCoreAssemblies(){
    return CORE_ASSEMBLIES;
}

/**
 * Dispatches on the element type codes noted below; any other code returns null.
 */
public IElementInfo findElement(int elementType, String name, int identityHashCode) {
    switch (elementType) {

        case 0 : // library
            return findLibrary(name, identityHashCode);

        case 4 : // package
            return findPackage(name, identityHashCode);

        case 6 : // type
            return findType(name, identityHashCode);
    }

    return null;
}

/**
 * Returns the first library with the name, or with a non-zero identity hash the first whose
 * System.identityHashCode also matches.
 */
public ILibraryInfo findLibrary(String name, int identityHashCode) {
    
    ILibraryInfo libraryInfo;
    
    synchronized(m_lstLibraries) {
        
        Iterator iter = m_lstLibraries.iterator();
        while(iter.hasNext()) {
            
            libraryInfo = (ILibraryInfo) iter.next();
            if (libraryInfo.getName().equals(name)) {
            
                if (identityHashCode == 0)
                    
                    return libraryInfo;
                
                if (System.identityHashCode(libraryInfo) == identityHashCode)
                    
                    return libraryInfo;
            }
        }
        
        return null;
    }
}

/**
 * Searches the packages of every registered library in list order, matching by name and optionally
 * by identity hash as findLibrary does.
 */
public IPackageInfo findPackage(String name, int identityHashCode) {
    
    synchronized(m_lstLibraries) {
        
        Iterator iter = m_lstLibraries.iterator();
        while(iter.hasNext()) {
            
            ILibraryInfo libraryInfo = (ILibraryInfo) iter.next();
            IPackageInfo[] packages = libraryInfo.getPackages();
            for (int i = 0, length = packages.length; i < length; i++) {
                
                IPackageInfo packageInfo = packages[i];
                if (packageInfo.getName().equals(name)) {
                    
                    if (identityHashCode == 0)
                        
                        return packageInfo;
                    
                    if (System.identityHashCode(packageInfo) == identityHashCode)
                        
                        return packageInfo;
                }
            }
        }
        
        return null;
    }
}
    
    /**
     * Returns the shared pooled copy of the name; null passes through.
     */
    public static String getOTMTypeNameString(String typeNameString) {
        if (typeNameString == null) {
            return null;
        }
        return NamePool.getCachedValue(typeNameString);
    }
    
    public static String getOTMParameterNameString(String parameterNameString) {
        if (parameterNameString == null) {
            return null;
        }
        return NamePool.getCachedValue(parameterNameString);
    }
    
    /**
     * Returns the shared pooled copy of a library name, as is done for
     * type and parameter names.
     * 
     * @param libraryNameString
     * @return the pooled string, or null
     */
    public static String getOTMLibraryNameString(String libraryNameString) {
        if (libraryNameString == null) {
            return null;
        }
        return NamePool.getCachedValue(libraryNameString);
    }

    
    /**
     * Synchronized list created in the constructor; sendOTMEvent copies it to an array before
     * notifying.
     */
    private List<IOTMListener> m_listeners; 
    /**
     * Set while listeners are notified; an event raised from a listener during that time is logged
     * and dropped, not queued.
     */
    private boolean m_inSendOTMEvent = false;
    
    public interface IOTMListener {
        
        void handleEvent(OTMEvent event);
    }

    /**
     * Describes one change: which kind, and the library's type, name, path and object when one
     * applies.
     */
    public static class OTMEvent {
        
        enum Type {RESET, ADD_LIBRARY, REMOVE_LIBRARY, LOADTYPES};
        
        private Type m_type;
        private ILibraryInfo.Type m_libraryType;
        private String m_libraryName;
        private String m_fullPathName;
        ILibraryInfo m_libraryInfo;
        
        public OTMEvent(Type type, ILibraryInfo.Type libraryType, String libraryName, String fullPathName, ILibraryInfo libraryInfo) {
            m_type = type;
            m_libraryType = libraryType;
            m_libraryName = libraryName;
            m_fullPathName = fullPathName;
            m_libraryInfo = libraryInfo;
        }
        
        public Type getType() {
            return m_type;
        }
        
        public ILibraryInfo.Type getLibraryType() {
            return m_libraryType;
        }

        public String getLibraryName() {
            return m_libraryName;
        }
        
        public String getFullPathName() {
            return m_fullPathName;
        }
        
        public ILibraryInfo getLibraryInfo() {
            return m_libraryInfo;
        }
    }
    
    /**
     * Null listeners and ones already present are ignored, so each is notified at most once per
     * event.
     */
    public void addOTMListener(IOTMListener listener) {
        
        if (listener == null || m_listeners.contains(listener))
            return;

        m_listeners.add(listener);
    }
    
    public void removeOTMListener(IOTMListener listener) {
        
        m_listeners.remove(listener);
    }
    
    /**
     * Listeners are copied first so they may add or remove listeners while being notified.
     * SafeRunner keeps a failing listener from stopping the others, and the flag is cleared after
     * the loop.
     */
    private void sendOTMEvent(OTMEvent.Type type, ILibraryInfo.Type libraryType, String name, String fullPathName, ILibraryInfo libraryInfo) {
        
        if (m_inSendOTMEvent) {
            
            OECommonServicesPlugin.log(new Exception("OTM: re-entrant call to sendOTMEvent prevented"), "com.daltelin.pdt.core"); //$NON-NLS-1$
            return;
        }
        
        m_inSendOTMEvent = true;
        OTMEvent event = new OTMEvent(type, libraryType, name, fullPathName, libraryInfo);

        IOTMListener [] listeners = (IOTMListener []) m_listeners.toArray(new IOTMListener[m_listeners.size()]);
        for (int i = 0; i < listeners.length; i++) {
            
            final IOTMListener listener = listeners[i];
            
            SafeRunner.run(new SafeRunnable() {
                
                public void run() {
                    listener.handleEvent(event);
                }
            });
        }
        
        m_inSendOTMEvent = false;
    }
    
    public boolean isDynamicBrowsingEnabled() {
        return enableDynamicBrowsing;
    }
    
    /**
     * Last path handed to otmSetAssembliesPath, compared before calling the native setter again.
     */
    private String mAssembliesPath = null;
    /**
     * Set by getProgressLibrary_OpenEdge and getProgressLibrary_ProgressNetUI; null until they
     * run.
     */
    private ILibraryInfo m_ProgressBuiltIn = null;
    private ILibraryInfo m_ProgressClrApi = null;
    
    private boolean enableDynamicBrowsing = false;
    
    /**
     * Calls the native setter only when the path changes; a null path clears the cache, and
     * reaches the native side only when a path was set before. Without assembly support nothing
     * happens, not even caching.
     */
    public synchronized void otmSetAssembliesPath(String path){
        if(ASSEMBLY_SUPPORT){
            if(mAssembliesPath != null){
                if(mAssembliesPath.equals(path) == false){
                    OTM.this.setAssembliesPath(path);
                }
            }
            else if(path != null){
                OTM.this.setAssembliesPath(path);
            }
            mAssembliesPath = path;
        }
    }
    
    public ILibraryInfo getProgressBuiltIn() {
        return m_ProgressBuiltIn;
    }
    
    public ILibraryInfo getProgressClrApi() {
        return m_ProgressClrApi;
    }
}
