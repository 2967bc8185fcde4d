/*
 * Represents one type library, such as a built-in, assembly, path entry or procedure library, and
 * lazily holds its types grouped by package name. The first call to getPackages or getTypes runs
 * loadTypes, which creates empty collections and asks the OTM singleton to load the library.
 * addType places each type into both the flat list and the per-package map. Sorted arrays of
 * packages and of all types are cached under the instance lock until clearCache or dispose resets
 * them. Equality and documentation ids depend on the library type, and for assemblies also on
 * availability and full name.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.ElementInfoComparator;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Handle information about a library of types and its packages.
 */
public class OBLibraryInfo implements Comparable, ILibraryInfo {
	/**
	 * Defaults to true; equals takes its first assembly branch only when both libraries report
	 * available.
	 */
	private boolean m_isAvailable = true;
	private final String m_name;
	private final String m_fullName;
	private final String m_fullPathName;
	private final Type m_libraryType;
	
	/**
	 * Null until initTypes runs from loadTypes or setIsAvailable; while it is null, addType drops
	 * every type it is given.
	 */
	private Map<String, List<ITypeInfo>> m_mapPackages = null;
	private List<ITypeInfo> m_lstTypes = null;
	/**
	 * Sorted snapshots built on first request; addType does not reset them, so types added later
	 * appear in them only after clearCache.
	 */
	private IPackageInfo[] m_packages = null;
	private ITypeInfo[] m_types = null;
	private boolean m_isExternalResource = false;
	private boolean m_isInternalResource = false;
	
	private String m_referenceName = null;
	
	protected OBLibraryInfo(Type resourceType, String name, String fullName, String fullPathName) {
		m_name = name;
		m_fullName = fullName;
		m_fullPathName = fullPathName;
		m_libraryType = resourceType;
	}

	@Override
    public Type getLibraryType() {
		return m_libraryType;
	}
	
	@Override
    public String getFullPathName() {
		return m_fullPathName;
	}
	
	@Override
    public String getFullName() {
		return m_fullName;
	}

	@Override
    public String getName() {
		return m_name;
	}

	@Override
    public boolean isAssembly() {
		if (m_libraryType == Type.ASSEMBLY) {
			return true;
		}
		
		return false;
	}
	
	@Override
    public boolean isPath() {
		if (m_libraryType == Type.PATH_ENTRY) {
			return true;
		}
		
		return false;		
	}
	
	@Override
    public boolean isProcedureLibrary() {
		if (m_libraryType == Type.PROCEDURE_LIBRARY) {
			return true;
		}
		
		return false;		
	}

	@Override
    public ILibraryInfo getLibraryInfo() {
		return this;
	}

	@Override
    public String getDocumentationId() {
        // Assemblies other than OTM's CLR API library use the bare name; built-ins and all other
        // libraries get the library: prefix.
        if (m_libraryType == Type.ASSEMBLY && !isProgressProvidedLibrary()) {
			return m_name;
        } else {
            return "library:" + m_name;
        }
	}
	
	@Override
    public int getElementType() {
		// Fixed element code for libraries; OBPackageInfo uses 4 for packages.
		return 0;
	}
	
	@Override
    public String getElementTypeName() {
		return "library";
	}
	
	@Override
    public boolean isBuiltIn() {
		if (m_libraryType == Type.BUILTIN) {
			return true;
		}
		
		return false;
	}
	/**
	 * Loads the types for this resource.
	 */
	private void loadTypes() {
		// Under the lock one thread creates the collections and runs the OTM load. m_lstTypes is
		// set before loading, so an addType during the load finds the collections in place and a
		// nested loadTypes does not start a second load.
		synchronized (this) {
		    if (m_lstTypes == null) {
		        initTypes();
		        OTM.getInstance().loadTypes(this);
		    }
		}
	}

	@Override
    public IPackageInfo[] getPackages() {
		loadTypes();
		
		// cache the packages
		synchronized (this) {
		    // The package array is built from the map keys alone, one OBPackageInfo per name,
		    // sorted with ElementInfoComparator.
		    if ((m_packages == null) && (m_mapPackages != null)) {
		        Set<String> set = m_mapPackages.keySet();
		        List<IPackageInfo> list = new ArrayList<IPackageInfo>();
		        
		        for (String element:set){
		            list.add(new OBPackageInfo(this, element));
		        }
		        
		        Collections.sort(list, new ElementInfoComparator());
		        m_packages = list.toArray(new IPackageInfo[list.size()]);
		    }
		}

		return m_packages;
	}

	@Override
    public ITypeInfo[] getTypes(String qualifiedName) {
		loadTypes();
		synchronized (this) {
		    if (m_mapPackages != null) {
		        List<ITypeInfo> list = m_mapPackages.get(qualifiedName);
		        if (list != null) {
		            // The package's list is sorted in place on each call and copied to a new
		            // array; an unknown package name gives an empty array.
		            Collections.sort(list, new ElementInfoComparator());
		            return list.toArray(new ITypeInfo[list.size()]);
		        }
		    }
		}
		
		return new ITypeInfo[0];
	}
	
	@Override
    public ITypeInfo[] getTypes() {
		loadTypes();
		
		// cache the types.
		synchronized (this) {
		    if (m_types != null) {
		        return m_types;
		    }
		    // m_types is reused until clearCache or dispose; the live list is sorted in place
		    // before it is copied.
		    if (m_lstTypes != null) {
		        Collections.sort(m_lstTypes, new ElementInfoComparator());
		        m_types = m_lstTypes.toArray(new ITypeInfo[m_lstTypes.size()]);
		        return m_types;
		    }
		}
		
		return new ITypeInfo[0];
	}
	
	/**
	 * insert the specified type.
	 * @param typeInfo
	 */
	public void addType(ITypeInfo typeInfo) {
		synchronized (this) {
		    // Without initialized collections the type is ignored; otherwise it goes into the list
		    // for its package name, created on first use, and into the flat list.
		    if (m_mapPackages != null) {
		        String packageName = typeInfo.getPackageName();
		        List<ITypeInfo> list = m_mapPackages.get(packageName);
		        if (list == null) {
		            list = new ArrayList<ITypeInfo>();
		            m_mapPackages.put(packageName, list);
		        }
		        list.add(typeInfo);
		        
		        m_lstTypes.add(typeInfo);
		    }
		}
	}
	
	
	/**
	 * init cache for types and packages.
	 */
	protected void initTypes() {
		// Both collections are synchronized wrappers and are replaced rather than cleared, so a
		// list handed out earlier through getListTypes keeps its old content.
		m_lstTypes = Collections.synchronizedList(new ArrayList<ITypeInfo>());
		m_mapPackages = Collections.synchronizedMap(new HashMap<String, List<ITypeInfo>>());
	}
	
	
	@Override
    public boolean isAvailable() {
		return m_isAvailable;
	}
	
	public void setIsAvailable(boolean isAvailable) {
		m_isAvailable = isAvailable;
		
		// Replacing the collections discards loaded types but leaves m_packages and m_types as
		// they were. Because m_lstTypes is then non-null, loadTypes no longer asks OTM to load, so
		// new types arrive only through addType.
		initTypes();
	}
	
	@Override
    public String toString() {
		return "Library " + m_libraryType + " " + getName();
	}
	
	@Override
    public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ILibraryInfo) {
			ILibraryInfo other = (ILibraryInfo)obj;
			// Libraries of different types never match. Built-ins compare by name and available
			// assemblies by full name ignoring case; otherwise equal file paths match. As a last
			// step, assemblies fall back to the case-insensitive full name even when unavailable.
			if (getLibraryType() != other.getLibraryType()) {
				return false;
			}
			
			if (isBuiltIn()) {
				return getName().equals(other.getName());
			} else if (isAssembly() && isAvailable() && other.isAvailable() && (getFullName() != null)) {
				return getFullName().equalsIgnoreCase(other.getFullName());
			} else if ((getFullPathName() != null) && (other.getFullPathName() != null)) {
				IPath thisPath = new Path(getFullPathName());
				IPath otherPath = new Path(other.getFullPathName());
				if (thisPath.equals(otherPath)) {
					return true;
				}
			}
			
			if (isAssembly() && (getFullName() != null)) {
				return getFullName().equalsIgnoreCase(other.getFullName());
			}
		}
		return false;
	}
	
	@Override
    public int hashCode() {
		return (getLibraryType() + ":" + getFullName()).hashCode();
	}

	@Override
    public int compareTo(Object obj) {
		if (obj instanceof ILibraryInfo) {
			// Orders by full name; any object that is not an ILibraryInfo makes this library sort
			// first.
			return getFullName().compareTo(((ILibraryInfo)obj).getFullName());
		}
		return -1;
	}

	public void setIsInternalResource(boolean isInternalResource) {
		m_isInternalResource = isInternalResource;
	}
	
	public boolean isInternalResource() {
		return m_isInternalResource;
	}

	public void setIsExternalResource(boolean isExternalResource) {
		m_isExternalResource = isExternalResource;
	}
	
	public boolean isExternalResource() {
		return m_isExternalResource;
	}
	
	public void setReferenceName(String referenceName) {
		m_referenceName = referenceName;
	}
	
	public String getReferenceName() {
		return m_referenceName;
	}
	
	public void clearCache(){
		synchronized (this) {
			m_packages = null;
			m_types = null;
		}
	}
	
	/**
	 * Returns the live list, which is null before the first load and after dispose.
	 */
	public List<ITypeInfo> getListTypes() {
		return m_lstTypes;
	}

	public void dispose(){
		synchronized (this) {
			// Each cached OBPackageInfo drops its type array; nulling m_lstTypes lets the next
			// getPackages or getTypes call load the library again.
			if (m_packages != null) {
				for (IPackageInfo packageInfo:m_packages) {
					if (packageInfo instanceof OBPackageInfo) {
						((OBPackageInfo)packageInfo).dispose();
					}
				}
			}
			m_packages = null;
			m_types = null;
			m_lstTypes = null;
			m_mapPackages = null;
		}
	}
	
	public IPackageInfo findPackageInfo(String packageName) {
		// Linear, case-sensitive search over getPackages, which may trigger the lazy load; returns
		// null when no package has that exact name.
		for (IPackageInfo packageInfo:getPackages()) {
			if (packageInfo.getName().equals(packageName)) {
				return packageInfo;
			}
		}
		
		return null;
	}

    @Override
    public boolean isProgressProvidedLibrary() {
        // Built-in libraries always count; an assembly counts only when it is the very instance
        // OTM returns as its CLR API library.
        if (getLibraryType() == ILibraryInfo.Type.BUILTIN) {
            return true;
        } else if (getLibraryType() == ILibraryInfo.Type.ASSEMBLY && this == OTM.getInstance().getProgressClrApi()) {
            return true;
        }
        return false;
    }

}
