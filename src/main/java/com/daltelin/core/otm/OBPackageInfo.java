/*
 * Wraps one package name within a library and fetches that package's types from the library on
 * first use, recording whether any of them is not browsable. The library and the name fix the
 * documentation id, full name and equality, while dispose drops only the fetched type array.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

/**
 * Handle information about a package.
 */
public class OBPackageInfo implements IPackageInfo {
    private final ILibraryInfo m_libraryInfo;
    private final String m_packageName;
    private String m_documentationId;
    private ITypeInfo[] m_types = null;
    private Boolean m_hasHidden = null;
    
    protected OBPackageInfo(ILibraryInfo libraryInfo, String packageName) {
        if (libraryInfo == null) {
            throw new IllegalArgumentException("library info is null");
        }
        if (packageName == null) {
            throw new IllegalArgumentException("Package name is null");
        }
        m_libraryInfo = libraryInfo;
        m_packageName = packageName;
        // External assemblies get the N: prefix; built-in libraries, the CLR API library and all
        // other library types use package:.
        if (libraryInfo.isAssembly() && !libraryInfo.isProgressProvidedLibrary()) {
            m_documentationId = "N:" + packageName;
        } else {
            m_documentationId = "package:" + packageName;
        }
    }

    @Override
    public String getName() {
        return m_packageName;
    }

    @Override
    public String getDocumentationId() {
        return m_documentationId;
    }

    @Override
    public ILibraryInfo getLibraryInfo() {
        return m_libraryInfo;
    }

    @Override
    public int getElementType() {
        return 4;
    }

    @Override
    public String getElementTypeName() {
        return "package";
    }

    @Override
    public String getFullName() {
    	// For package a.b in library lib this gives "a.b, lib", which hashCode also uses.
    	return m_packageName + ", " + m_libraryInfo.getName();
    }
    
    @Override
    public ITypeInfo[] getTypes() {
    	// Fetched once from the library; the hidden flag is reset first and then set true on the
    	// first type that is not browsable.
    	if (m_types == null) {
    		m_hasHidden = false;
    		m_types = m_libraryInfo.getTypes(getName());
    		for (ITypeInfo typeInfo:m_types) {
    			if (!typeInfo.isBrowsable()){
    				m_hasHidden = true;
    				break;
    			}
    		}
    	}

    	return m_types;
    }
    
    /**
     * Returns true if this package has types that are not browsable.
     */
    public boolean hasHidden(){
		// Null only before the first getTypes, so this call fills it; dispose leaves the flag as
		// it was.
		if (m_hasHidden == null) {
			getTypes();
		}
		return m_hasHidden;
    }
    
    
    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof OBPackageInfo) {
			OBPackageInfo other = (OBPackageInfo)obj;
			if (!getLibraryInfo().equals(other.getLibraryInfo())) {
				return false;
			}
			return getName().equals(other.getName());
		}
		return false;
	}
    
    @Override
	public int hashCode() {
		return getFullName().hashCode();
	}

	public void dispose(){
    	// Only the type array is cleared, so the next getTypes fetches again from the library and
    	// recomputes the hidden flag.
    	m_types = null;
    }
}
