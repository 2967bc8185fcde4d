/*
 * Keeps the library list of one Eclipse project and hands out filtered, sorted or partial views of
 * it. Libraries enter through addResource. The remove methods take libraries out by kind
 * (assemblies, path libraries, procedure libraries) and return what they removed. getResources and
 * getResourcesByType cache arrays built from the list. Only finalizeResources resets those caches,
 * so it must run after the list changes before the arrays reflect the change.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.ElementInfoComparator;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.runtime.IAssemblyReference;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * ProjectInfo contains OTM specific version of type information about ABL
 * projects.
 */
public class OBProjectInfo {


    /**
     * Identity of this info: equals, hashCode, getName and getLocation all go through it, and
     * there is no setter, so it stays the one given to the constructor.
     */
    private IProject project = null;


    /**
     * Holds every added library in insertion order until getResources sorts it in place; the
     * synchronized wrapper makes single add, contains and remove calls atomic.
     */
    private List<ILibraryInfo> m_resources = Collections.synchronizedList(new ArrayList<ILibraryInfo>());

    /**
     * Sorted snapshot built by getResources; null means not built yet, and finalizeResources sets
     * it back to null.
     */
    private ILibraryInfo[] m_resourcesArray = null;

    /**
     * Last result of getResourcesByType, held softly so the garbage collector may drop it under
     * memory pressure.
     */
    private SoftReference<ILibraryInfo[]> m_softResources = new SoftReference<ILibraryInfo[]>(null);

    /**
     * Flag combination the soft cache was built for; -1 never equals a real key, because keys run
     * from 0 to 3.
     */
    private int m_softResourcesKey = -1;
    /** Assemblies location */
    private IPath assembliesPath = null;

    /**
     * Create a new ProjectInfo
     * 
     * @param project Project pointing to this projectinfo
     */
    public OBProjectInfo(IProject project) {
        this.project = project;
    }

    /**
     * Return project connected to this projects info
     * 
     * @return Project
     */
    public IProject getProject() {
        return project;
    }

    /**
     * Return project name
     * 
     * @return Name
     */
    public String getName() {
        return project.getName();
    }

    /**
     * Gives the OS file path when the project has a local location, otherwise the string form of
     * its location URI.
     */
    public String getLocation() {
        if(project.getLocation() == null) {
            return project.getLocationURI().toString();
        }
        return project.getLocation().toOSString();
    }

    /**
     * Returns project resources based on their type
     * 
     * @param includeBuiltIns Include ABL builtin libraries
     * @param includeAssemblies Include .NET assemblies
     * @return Array of ProjectResources
     */
    public synchronized ILibraryInfo[] getResourcesByType(boolean includeBuiltIns, boolean includeAssemblies) {
        // Packs the two flags into one key: built-ins are bit 1 and assemblies bit 2, so (true,
        // false) gives 1 and (true, true) gives 3.
        int key = (includeBuiltIns ? 1 : 0) | (includeAssemblies ? 2 : 0);
        ILibraryInfo[] resources = m_softResources.get();
        // The cached array is reused only when it hasn't been collected and was built for the same
        // flags; any other key rebuilds it and replaces the single cache slot.
        if(resources != null && m_softResourcesKey == key) {
            return resources;
        }

        List<ILibraryInfo> list;
        synchronized(this) {
            list = new ArrayList<ILibraryInfo>();
            for(ILibraryInfo element : m_resources) {
                // Assemblies are tested first, so a library that is both an assembly and built-in
                // depends only on includeAssemblies; libraries that are neither are never
                // returned.
                if(element.isAssembly()) {
                    if(includeAssemblies) {
                        list.add(element);
                    }
                }
                else if(element.isBuiltIn()) {
                    if(includeBuiltIns) {
                        list.add(element);
                    }
                }
            }
        }
        resources = list.toArray(new ILibraryInfo[list.size()]);
        m_softResources = new SoftReference<ILibraryInfo[]>(resources);
        m_softResourcesKey = key;
        return resources;
    }

    /**
     * Returns project resources. Resources will be sorted and resources which
     * have no classes will be removed when first called
     * 
     * @return Array of resources
     */
    public ILibraryInfo[] getResources() {
        // Double-checked under the object lock: the first call prunes and sorts m_resources, and
        // later calls return the same array until finalizeResources clears it.
        if(m_resourcesArray == null) {
            synchronized(this) {
                if(m_resourcesArray == null) { // first cleanup
                    Iterator<ILibraryInfo> iter = m_resources.iterator();
                    while(iter.hasNext()) {
                        ILibraryInfo element = iter.next();
                        // Non-assembly libraries with no types are dropped from the stored list
                        // itself, not just from the returned array; assemblies stay even when
                        // empty.
                        if(!element.isAssembly() && element.getTypes().length == 0) {
                            iter.remove();
                        }
                    }
                    Collections.sort(m_resources, new ElementInfoComparator());

                    m_resourcesArray = m_resources.toArray(new ILibraryInfo[m_resources.size()]);
                }
            }

        }

        return m_resourcesArray;
    }

    /**
     * Add a new resource to this project. If the resource already exists, it is
     * not added to the list
     * 
     * @param resource Resource to add
     */
    public void addResource(ILibraryInfo resource) {
        // Duplicates are detected with the library's own equals.
        if(!m_resources.contains(resource)) {
            m_resources.add(resource);
        }
    }

    public synchronized void finalizeResources() {
        // Drops both cached arrays so the next getResources or getResourcesByType call rebuilds
        // from the current list.
        m_resourcesArray = null;
        m_softResources = new SoftReference<ILibraryInfo[]>(null);        
    }

    /**
     * Two infos are equal when they wrap equal projects; hashCode uses the same project, so equal
     * infos hash alike.
     */
    public boolean equals(Object obj) {
        if(obj instanceof OBProjectInfo) {
            OBProjectInfo info = (OBProjectInfo)obj;
            return getProject().equals(info.getProject());
        }
        return false;
    }

    public int hashCode() {
        return getProject().hashCode();
    }

    /**
     * Moves every assembly out of the list and returns the removed libraries; everything else
     * stays.
     */
    public List<ILibraryInfo> removeAssemblies() {
        List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();
        synchronized (this) {
            Iterator<ILibraryInfo> iter = m_resources.iterator();
            while(iter.hasNext()) {
                ILibraryInfo element = iter.next();
                if(element.isAssembly()) {
                    list.add(element);
                    iter.remove();
                }
            }            
        }

        return list;
    }

    public List<ILibraryInfo> removeAssemblies(IAssemblyReference[] removals) {
        System.currentTimeMillis();
        List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();
        synchronized(this) {
            Iterator<ILibraryInfo> iter = m_resources.iterator();
            while(iter.hasNext()) {
                ILibraryInfo element = iter.next();
                if(element.isAssembly()) {
                    // An assembly is removed when any reference's full name matches its full name
                    // ignoring case, e.g. "System.Xml" against "system.xml". References with a
                    // null full name never match. The break stops the scan at the first match, so
                    // each element is added and removed only once.
                    for(IAssemblyReference assembly : removals) {
                        if(assembly.getFullName() != null && assembly.getFullName().equalsIgnoreCase(element.getFullName())) {
                            list.add(element);
                            iter.remove();
                            break;
                        }
                    }
                }
            }            
        }
        return list;
    }

    /**
     * Same move-out pattern as removeAssemblies, selecting the libraries for which isPath is true.
     */
    public List<ILibraryInfo> removePathResources() {
        List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();

        synchronized(this) {
            Iterator<ILibraryInfo> iter = m_resources.iterator();
            while(iter.hasNext()) {
                ILibraryInfo element = iter.next();
                if(element.isPath()) {
                    list.add(element);
                    iter.remove();
                }
            }            
        }

        return list;
    }

    public boolean hasResource(ILibraryInfo libraryInfo) {
        return m_resources.contains(libraryInfo);
    }

    /**
     * Returns a fresh copy, so changes made by the caller do not reach m_resources.
     */
    public List<ILibraryInfo> getResourceList() {
        List<ILibraryInfo> list = new ArrayList<ILibraryInfo>(m_resources.size());
        for(ILibraryInfo libraryInfo : m_resources) {
            list.add(libraryInfo);
        }
        return list;
    }

    /**
     * Same move-out pattern, selecting the libraries for which isProcedureLibrary is true.
     */
    public List<ILibraryInfo> removeProcedureLibrariesResources() {
        List<ILibraryInfo> list = new ArrayList<ILibraryInfo>();
        synchronized (this) {
            Iterator<ILibraryInfo> iter = m_resources.iterator();
            while(iter.hasNext()) {
                ILibraryInfo element = iter.next();
                if(element.isProcedureLibrary()) {
                    list.add(element);
                    iter.remove();
                }
            }            
        }

        return list;
    }

    /**
     * Only stored and handed back by getAssembliesPath; no other code here reads it.
     */
    public void setAssembliesPath(IPath path) {
        this.assembliesPath  = path;
    }

    public IPath getAssembliesPath() {
        return assembliesPath;
    }
}
