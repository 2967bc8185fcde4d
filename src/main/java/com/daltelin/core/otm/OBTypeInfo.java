/*
 * Describes one class or interface found in a library and fills in its details lazily through the
 * OTM singleton. Package, short and display names come from the full name given at construction.
 * Flags, base type, interfaces, members and constructors are fetched on first use. getInterfaces
 * and loadMemberInfo create empty collecting lists and call OTM; only the add methods fill those
 * lists, which are then frozen into cached arrays. getMembers(true) merges in inherited members,
 * dropping those a local member of the same kind matches. Most accessors are synchronized on the
 * instance, which guards these caches.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.ElementInfoComparator;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.IMethodInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TypeInfo contains OTM specific implementation of ITypeInfo interface which is
 * only accessible through ILibraryInfo. It contains information about specific
 * ABL class data.
 */
public class OBTypeInfo implements ITypeInfo {
    /**
     * Owning library; equality, hashCode, the full name and the documentation id all depend on it.
     */
    private ILibraryInfo m_libraryInfo;

    /**
     * Position of the dot that separates package from short name in m_name, or -1 when there is
     * none; computed once in the constructor.
     */
    private int m_dotIndex;

    private String m_name;

    /**
     * Null unless the generic constructor or setDisplayName supplies one; the display getters then
     * fall back to m_name.
     */
    private String m_displayName = null; // use only when necessary

    /**
     * Raw comma-separated argument list, split on demand by getGenericArguments.
     */
    private String m_genericArgs = null; 
    
    /**
     * Path of the r-code file, read only by loadTypeInfo and getRfilePath.
     */
    private String m_rCodeFileName = null;

    /* 1 = Class, 2 = Interface */
    private int m_type = 1;

    /**
     * Boxed so that null means not yet known; loadTypeInfo replaces a remaining null with false.
     */
    private Boolean m_isFinal = null, m_isAbstract = null;
    private boolean m_isBrowsable=true;
    private boolean m_isConstructedType=false;
    private boolean m_isGeneric=false;
    private String m_baseTypeName = null;

    /**
     * Names already converted by setInterfaceNames; if loading leaves it unset, an empty array is
     * stored so later calls stop retrying.
     */
    private String[] m_interfaceNames = null;

    /**
     * Set once the OTM load succeeds or the r-code step gives up; an OTM failure leaves it false,
     * so only that case is retried.
     */
    private boolean m_isTypeInfoLoaded = false;

    /**
     * Defaults to true, so the r-code step in loadTypeInfo runs only after setIsRcodeLoaded(false)
     * and a file name have been supplied.
     */
    private boolean m_isRcodeLoaded = true;
    
    /**
     * Set to 0 after a good r-code load, 1 when the r-code file isn't a regular file, and 2 when
     * loadRcodeType returned null.
     */
    private int m_errorCode=0;
    
    /**
     * True once this type is known to have no base, letting getBaseType and getBaseTypeName skip
     * loading.
     */
    private boolean m_isRootType=false;

    /* collection for wrappings; only used for loading */
    private List<IMethodInfo> m_lstConstructors = null;

    /**
     * These collecting lists are null until loadMemberInfo or getInterfaces creates them, so
     * addMember, addConstructor and addInterface only work during those calls.
     */
    private List<IMemberInfo> m_lstMembers = null;

    private List<ITypeInfo> m_lstInterfaces = null;

    /* storage for final wrappings, may be a superset of the collections above */
    private ITypeInfo m_baseType = null;

    private ITypeInfo[] m_interfaces = null;

    private IMethodInfo[] m_constructors = null;

    /**
     * m_members and m_allMembers are also overwritten with sorted arrays by getSortedMembers.
     */
    private IMemberInfo[] m_members = null;

    private IMemberInfo[] m_allMembers = null;

    /**
     * Create a new OBTypeInfo
     * 
     * @param resource ABLResourceInfo pointing into this object
     * @param name Full type name
     */
    protected OBTypeInfo(ILibraryInfo resource, String name) {
        // For generic names the dot is searched only before the backtick, so dots inside the
        // argument part are ignored: for "Sys.Coll.List`1[Sys.Str]" the index is 8, which gives
        // package "Sys.Coll" and short name "List`1[Sys.Str]".
        if(name.indexOf('`')==-1)
            m_dotIndex = name.lastIndexOf(".");
        else
            m_dotIndex = name.substring(0, name.indexOf('`')).lastIndexOf(".");
        m_name = name;
        m_libraryInfo = resource;
        // CLS_METHOD has value 1, which isClass treats as a class; setType can change this, with
        // CLS_VAR (2) meaning an interface.
        m_type = OTMConstants.CLS_METHOD;
    }
    
    protected OBTypeInfo(ILibraryInfo resource, String name,String genericsArgs) {
        this(resource,name);
        // Marked generic even when genericsArgs is null; only a non-null list stores the arguments
        // and builds a display name from the name and the comma-split arguments.
        m_isGeneric=true;
        if(genericsArgs!=null)
        {
            m_genericArgs = genericsArgs;
            m_displayName=OTMUtil.calculateDisplayName(name, genericsArgs.split(","));
        }
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeInfo#getDocumentationId()
     */
    public String getDocumentationId() {
        // For assembly libraries that the library does not flag through isProgressProvidedLibrary,
        // the id is "T:" plus the name with each '+' turned into '.', e.g. "Outer+Inner" gives
        // "T:Outer.Inner"; other types get an interface: or class: prefix chosen by m_type.
        if(m_libraryInfo.isAssembly() && !m_libraryInfo.isProgressProvidedLibrary()) {
            return "T:"+m_name.replaceAll("\\+", ".");            
        }
        else {
            if(m_type==2) {
                return "interface:" + m_name;                
            }
            else {
                return "class:" + m_name;
            }
        }
    }

    public int getElementType() {
        return 6;
    }

    public String getElementTypeName() {
        return "type";
    }

    public ILibraryInfo getLibraryInfo() {
        return m_libraryInfo;
    }

    /**
     * @return {@inheritDoc}
     */
    public String getFullName() {
        // Only assembly types have a full name: the display name, a comma and space, then the
        // library's full name; all other types return null.
        if(getLibraryInfo().isAssembly()) {
            return getDisplayName()+", "+getLibraryInfo().getFullName();
        }
        return null;
    }
    /**
     * Return fully qualified name of the class Typically, for GUI classes this
     * would also contain namespace separator (::) as well
     * 
     * @return Full class name
     */
    public String getName() {
        return m_name;
    }

    /**
     * Set the short display name
     * 
     * @param name Name of the short display name
     */
    protected void setDisplayName(String name) {
        m_displayName = name;
    }

    /**
     * Get the display name
     * 
     * @return Name to display
     */
    public String getDisplayName() {
        if(m_displayName != null) {
            return m_displayName;
        }
        return m_name;
    }

    /**
     * Resolve the full package name from the class name
     * 
     * @return Package name, or "" if no package was found
     */
    public String getPackageName() {
        if(m_dotIndex == -1) {
            return "";
        }

        return m_name.substring(0, m_dotIndex);
    }

    /**
     * Return short name for this class
     * 
     * @return Name
     */
    public String getShortName() {
        if(m_dotIndex == -1) {
            return m_name;
        }

        return m_name.substring(m_dotIndex + 1);
    }

    /**
     * Return short display name for this class
     * 
     * @return Name
     */
    public String getShortDisplayName() {
        // Cuts the display name at the index computed from m_name, so it assumes the display name
        // has the same package prefix as the name.
        if(m_displayName != null) {
            if(m_dotIndex == -1) {
                return m_displayName;
            }
            else {
                return m_displayName.substring(m_dotIndex + 1);
            }
        }
        else {
            return getShortName();
        }
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeInfo#isClass()
     */
    public boolean isClass() {
        // Compares m_type with the constant values 1 and 2; any other value makes both isClass and
        // isInterface return false.
        if(m_type == OTMConstants.CLS_METHOD) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeInfo#isInterface()
     */
    public boolean isInterface() {
        if(m_type == OTMConstants.CLS_VAR) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeInfo#isAbstract()
     */
    public boolean isAbstract() {
        // Answers from the flag when it is known. Otherwise a failed load reports false, and a
        // successful load has already replaced a null flag with false.
        if(m_isAbstract != null) {
            return m_isAbstract;
        }

        if(!loadTypeInfo()) {
            return false;
        }

        return m_isAbstract;
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeInfo#isFinal()
     */
    public boolean isFinal() {
        if(m_isFinal != null) {
            return m_isFinal;
        }

        if(!loadTypeInfo()) {
            return false;
        }

        return m_isFinal;
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeInfo#isStatic()
     */
    public boolean isStatic() {
        return false;
    }

    /**
     * Returns the name of base class type
     * 
     * @return Base type name
     */
    public String getBaseTypeName() {
        if(m_baseTypeName != null) {
            return m_baseTypeName;
        }
        
        // A type already marked as root has no base name, so no load is attempted.
        if(m_isRootType) {
            return null;
        }
        
        if(!loadTypeInfo()) {
            return null;
        }

        return m_baseTypeName;
    }

    /**
     * Returns the type names of implemented interfaces
     * 
     * @return Interface names
     */
    public String[] getInterfaceNames() {
        // Loading is tried only while no names are stored; the empty-array fallback below then
        // counts as a stored value.
        if(m_interfaceNames == null) {
            loadTypeInfo();
        }
        if(m_interfaceNames == null) { // if still not set..
            m_interfaceNames = new String[0];
        }
        return m_interfaceNames;
    }

    /**
     * Return the TypeInfo class of the superclass of this class
     * 
     * @return The parent class
     */
    public ITypeInfo getBaseType() {
        if(m_baseType != null) {
            return m_baseType;
        }
        // With a base name already known, resolution goes to OTM. The result is read back from
        // m_baseType, which setBaseType fills; the call's return value is not used.
        if(m_baseTypeName!=null)
        {
            OTM.getInstance().getBaseType(this);
            return m_baseType;
        }

        if(m_isRootType) {
            return null;
        }

        if(!loadTypeInfo()) {
            return null;
        }

        // Loaded but still without a base name means a root type; remembering this avoids
        // reloading on later calls.
        if(m_baseTypeName == null) {
            m_isRootType=true;
            return null;
        }
        if(m_baseType == null) {
            OTM.getInstance().getBaseType(this);
        }
        return m_baseType;
    }

    /**
     * Internal storage
     * 
     * @param type
     */
    protected void addInterface(ITypeInfo type) {
        // m_lstInterfaces is null until getInterfaces creates it, so this only works while that
        // method's OTM.getInterfaces call is running.
        m_lstInterfaces.add(type);
    }

    /**
     * Return array of implemented interfaces
     * 
     * @return ClassInfo array of interfaces
     */
    public synchronized ITypeInfo[] getInterfaces() {
        // A failed load fixes the result as an empty array, which also skips the fetch below;
        // otherwise interfaces are collected once, sorted and cached.
        if(!loadTypeInfo()) {
            m_interfaces = new ITypeInfo[0];
        }

        if(m_interfaces == null) {
            m_lstInterfaces = new ArrayList<ITypeInfo>();
            OTM.getInstance().getInterfaces(this);
            Collections.sort(m_lstInterfaces, new ElementInfoComparator());
            m_interfaces = m_lstInterfaces.toArray(new ITypeInfo[m_lstInterfaces.size()]);
        }
        return m_interfaces;
    }

    /**
     * Reuses the softly held sorted array if it is still alive; otherwise it copies the members,
     * sorts the copy with ElementInfoComparator and returns it, and the caller stores the new
     * reference.
     */
    private IMemberInfo[] getSortedMembers(SoftReference<IMemberInfo[]> softReference, boolean includeInherited) {

        IMemberInfo[] members = null;

        if(softReference != null) {
            members = softReference.get();
        }

        if(members == null) {

            List<IMemberInfo> list = new ArrayList<IMemberInfo>();
            members = getMembers(includeInherited);
            for(IMemberInfo member : members) {
                list.add(member);
            }
            Collections.sort(list, new ElementInfoComparator());
            members = list.toArray(new IMemberInfo[list.size()]);
            
        }

        return members;
    }
    private transient SoftReference<IMemberInfo[]> m_allMembersSorted = null;    
    private transient SoftReference<IMemberInfo[]> m_localMembersSorted = null;    

    
    /**
     * Also overwrites m_allMembers or m_members with the sorted array, so later getMembers calls
     * return the sorted order.
     */
    public synchronized IMemberInfo[] getSortedMembers(boolean includeInherited) {
        IMemberInfo[] members;
        if(includeInherited) {
            members = getSortedMembers(m_allMembersSorted, includeInherited);
            m_allMembers=members;
            m_allMembersSorted = new SoftReference<IMemberInfo[]>(members);
        }
        else {
            members =getSortedMembers(m_localMembersSorted, includeInherited);
            m_members=members;
            m_localMembersSorted = new SoftReference<IMemberInfo[]>(members);
        }
        return members;
    }

    /**
     * Return array of members defined.
     * If includeInherited == true, all members are returned for this class,
     * including those inherited from parent classes and interfaces.
     * 
     * @param includeInherited Include inherited members
     * @return Array of members
     */
    public synchronized IMemberInfo[] getMembers(boolean includeInherited) {
        
        // Fetching the base type first may trigger type-info loading.
        ITypeInfo baseType=getBaseType();
        
        // Local members are enough when inherited ones aren't wanted or when a class has no base;
        // an interface without a base still goes on to merge its super-interfaces.
        if(!includeInherited || (baseType==null && !isInterface())) {
            return getMembers();
        }

        // Built once and cached. Base members come from the base type's own getMembers(true), so
        // the merge recurses up the whole hierarchy.
        if(m_allMembers == null) {
            List<IMemberInfo> list = new ArrayList<IMemberInfo>();
            IMemberInfo[] members = getMembers();
            for(IMemberInfo member : members) {
                list.add(member);
            }

            LocalClassData localClassData=new LocalClassData(members);
            
            if(baseType != null) {
                addInheritedMembers(list, baseType.getMembers(true), localClassData);
            }
            else {
                // An interface without a base takes in the full member list of each interface it
                // extends; members repeated across those interfaces are not checked against each
                // other.
                if(isInterface()) {
                    ITypeInfo[] interfaces = getInterfaces();
                    if(interfaces != null && interfaces.length > 0) {
                        for(ITypeInfo type : interfaces) {
                            addInheritedMembers(list, type.getMembers(true), localClassData);
                        }
                    }
                }
            }

            m_allMembers = list.toArray(new IMemberInfo[list.size()]);
        }

        return m_allMembers;
    }

    private void addInheritedMembers(List<IMemberInfo> list, IMemberInfo[] members, LocalClassData localClassData) {

        for(IMemberInfo member : members) {

            // Methods, properties and events are skipped when a local member of the same kind
            // matches them; every other member kind is always appended.
            switch(member.getElementType()) {
                case OTMConstants.CLS_METHOD:
                    if(!localClassData.containsMethod(member)) {
                        list.add(member);
                    }
                    break;

                case OTMConstants.CLS_PROP:
                    if(!localClassData.containsProperty(member)) {
                        list.add(member);
                    }
                    break;

                case OTMConstants.CLS_EVENT:
                    if(!localClassData.containsEvent(member)) {
                        list.add(member);
                    }
                    break;
                default:
                    list.add(member);
                    break;
            }
        }

    }

    /**
     * Decides whether a local member hides an inherited one. Short names for each kind go into
     * hash sets as a cheap prefilter. Only on a name hit is the full list of local members of that
     * kind built, once per kind, and scanned with equalsIgnoreTypeInfo.
     */
    private class LocalClassData {
        IMemberInfo[] m_localMembers;

        int[] membersToProcess={OTMConstants.CLS_METHOD, OTMConstants.CLS_PROP, OTMConstants.CLS_EVENT};
        Map<Integer,Set<String>> m_maplocalMembers=new HashMap<Integer, Set<String>>();
        Map<Integer,List<IMemberInfo>> m_listLocalMembers=new HashMap<Integer, List<IMemberInfo>>();
        boolean useToUpperCase=false;
        
        LocalClassData(IMemberInfo[] members) {
            m_localMembers=members;
            if(m_localMembers.length>0)
            {
                // Names are upper-cased when the first local member comes from a non-assembly
                // library; with no local members exact case is used, but the sets then stay empty
                // anyway.
                useToUpperCase=!m_localMembers[0].getLibraryInfo().isAssembly();
            }
            
            for(int elementType:membersToProcess)
            {
                m_maplocalMembers.put(elementType, new HashSet<String>());
            }

            if(useToUpperCase) {
                for(IMemberInfo member : m_localMembers) {
                    Set<String> map = m_maplocalMembers.get(member.getElementType());
                    // Sets exist only for methods, properties and events, so local members of any
                    // other kind are left out.
                    if(map!=null) {
                        map.add(member.getShortName().toUpperCase());
                    }
                }
            }
            else {
                for(IMemberInfo member : m_localMembers) {
                    Set<String> map = m_maplocalMembers.get(member.getElementType());
                    if(map!=null) {
                        map.add(member.getShortName());
                    }
                }
                
            }
        }

        public boolean containsEvent(IMemberInfo member) {
            return containsMember(OTMConstants.CLS_EVENT, member);
        }
        
        public boolean containsMember(int elementType, IMemberInfo member) {
            // A member whose kind differs from elementType never matches.
            if(member.getElementType() == elementType) {

                Set<String> map = m_maplocalMembers.get(elementType);
                if(map==null) {
                    return false;
                }
                
                if(useToUpperCase)
                {
                    // The inherited name is tried both upper-cased and as is; e.g. an inherited
                    // "getValue" against a local "GetValue" hits the stored "GETVALUE", and then
                    // the full comparison decides.
                    if(map.contains(member.getShortName().toUpperCase()) || map.contains(member.getShortName())) {
                        if(m_listLocalMembers.get(elementType)==null)
                        {
                            buildList(elementType);
                        }
                        
                        return containsMember(elementType, m_listLocalMembers.get(elementType), member);
                    }
                }
                else {
                    if(map.contains(member.getShortName())) {
                        if(m_listLocalMembers.get(elementType)==null)
                        {
                            buildList(elementType);
                        }
                        
                        return containsMember(elementType, m_listLocalMembers.get(elementType), member);
                    }
                    
                }
            }
            return false;
        }

        public boolean containsProperty(IMemberInfo member) {
            return containsMember(OTMConstants.CLS_PROP, member);
        }
        
        boolean containsMethod(IMemberInfo member) {
            return containsMember(OTMConstants.CLS_METHOD, member);
        }

        /**
         * Caches the local members of the given kind; filled at most once per kind.
         */
        private void buildList(int elementType) {
            List<IMemberInfo> list=new ArrayList<IMemberInfo>();
            m_listLocalMembers.put(elementType,list);
            
            for(IMemberInfo member : m_localMembers) {
                if(member.getElementType()==elementType)
                {
                    list.add(member);
                }
            }
        }

        private boolean containsMember(int elementType, List<IMemberInfo> list, IMemberInfo member) {
            if(member.getElementType() == elementType) {
                Iterator<IMemberInfo> iterator = list.iterator();
                while(iterator.hasNext()) {
                    IMemberInfo element = iterator.next();
                    if(element.equalsIgnoreTypeInfo(member)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Return array of members defined by this class
     * 
     * @return Array of members
     */
    public synchronized IMemberInfo[] getMembers() {
        // A failed type-info load yields an empty member array; after a successful one, members
        // are loaded once and cached.
        if(!loadTypeInfo()) {
            m_members = new IMemberInfo[0];
        }

        if(m_members == null) {
            loadMemberInfo();
        }
        return m_members;
    }

    /**
     * Return array of constructors
     * 
     * @return Array of constructors
     */
    public synchronized IMethodInfo[] getConstructors() {
        // Shares loadMemberInfo with getMembers, so loading either array also fills the other.
        if(!loadTypeInfo()) {
            m_constructors = new IMethodInfo[0];
        }

        if(m_constructors == null) {
            loadMemberInfo();
        }
        return m_constructors;
    }

    /**
     * Fetch all members we can find, replace any existing members
     */
    private synchronized void loadMemberInfo() {
        // Fresh lists replace any earlier ones, and the arrays built afterwards replace the cached
        // ones.
        m_lstConstructors = new ArrayList<IMethodInfo>();
        m_lstMembers = new ArrayList<IMemberInfo>();

        OTM.getInstance().loadMembers(this);

        m_constructors = m_lstConstructors.toArray(new IMethodInfo[m_lstConstructors.size()]);
        m_members = m_lstMembers.toArray(new IMemberInfo[m_lstMembers.size()]);

    }

    protected void setType(int i) {
        m_type = i;
    }

    protected void setIsAbstract(boolean b) {
        m_isAbstract = b;
    }

    protected void setIsFinal(boolean b) {
        m_isFinal = b;
    }

    protected void setBaseTypeName(String name) {
        // Stores the name in the form returned by getOTMTypeNameString, so getBaseTypeName returns
        // the converted string.
        m_baseTypeName = OTM.getOTMTypeNameString(name);
    }

    protected synchronized void setBaseType(ITypeInfo typeInfo) {
        m_baseType = typeInfo;
    }

    protected synchronized void setInterfaceNames(String[] types) {
        m_interfaceNames = new String[types.length];
        for(int i = 0; i < types.length; i++) {
            m_interfaceNames[i] = OTM.getOTMTypeNameString(types[i]);
        }
    }

    /**
     * Only works while loadMemberInfo has its collecting lists in place.
     */
    public void addMember(MemberInfo memberInfo) {
        m_lstMembers.add(memberInfo);
    }

    public void addConstructor(MethodInfo methodInfo) {
        m_lstConstructors.add(methodInfo);
    }

    /**
     * Default toString
     */
    public String toString() {
        StringBuffer text = new StringBuffer();
        // Any type that isn't a class prints as INTERFACE, e.g. "CLASS A.B" or "INTERFACE A.IB".
        if(isClass()) {
            text.append("CLASS ");
        }
        else {
            text.append("INTERFACE ");
        }
        text.append(m_name);

        return text.toString();
    }

    /**
     * Load basic class info, extends/implements etc.
     * 
     * @return true for success, false for failure
     */
    private synchronized boolean loadTypeInfo() {
        // Runs at most once, because the flag is set before the work. A missing file records error
        // 1 and a null result from loadRcodeType records error 2. Both mark type info as loaded,
        // which skips the OTM load and makes this method return true. A good result records 0 and
        // goes on to the normal load.
        if(!m_isRcodeLoaded && m_rCodeFileName!=null) {
            m_isRcodeLoaded = true;
            File file = new File(m_rCodeFileName);
            if (file != null && file.isFile()) {
                String[] result = OTM.getInstance().loadRcodeType(m_rCodeFileName);
                if (result == null) {
                        m_isTypeInfoLoaded = true;
                        m_errorCode=2;
                }
                else {
                    m_errorCode=0;
                }
            }
            else {
                m_isTypeInfoLoaded = true;
                m_errorCode=1;
            }
        }
        
        if(!m_isTypeInfoLoaded) {
            // A false result leaves the flag unset, so the OTM load is retried on every later
            // call; meanwhile the interfaces are fixed as an empty array.
            m_isTypeInfoLoaded = OTM.getInstance().loadTypeInfo(this);
            if(!m_isTypeInfoLoaded) {
                m_interfaces = new ITypeInfo[0];
            }
            // Interfaces keep no base type name, even when loading supplied one.
            if(m_type == OTMConstants.CLS_VAR) {
                m_baseTypeName = null;
            }            
        }
        
        // Defaulting the boxed flags means isFinal and isAbstract never unbox a null after any
        // load attempt.
        if(m_isFinal == null) {
            m_isFinal = false;
        }
        if(m_isAbstract == null) {
            m_isAbstract = false;
        }

        return m_isTypeInfoLoaded;
    }

    /**
     * Types are equal when their libraries are equal and their names are identical; hashCode
     * combines the same two values.
     */
    public boolean equals(Object obj) {

        if(this == obj) {
            return true;
        }

        if(obj instanceof OBTypeInfo) {
            OBTypeInfo info = (OBTypeInfo)obj;

            if(!getLibraryInfo().equals(info.getLibraryInfo())) {
                return false;
            }
            return getName().equals(info.getName());
        }

        return false;
    }

    public int hashCode() {
        return getLibraryInfo().hashCode() | getName().hashCode();
    }

    public void setIsRcodeLoaded(boolean loaded) {
        m_isRcodeLoaded=loaded;
    }

    public void setRCodeFileName(String libraryName) {
        m_rCodeFileName=libraryName;
    }

    public void setIsRootType(boolean isRootType) {
        m_isRootType=isRootType;
    }

    public boolean isBrowsable() {
        return m_isBrowsable;
    }
    
    public void setIsBrowsable(boolean b) {
        m_isBrowsable=b;
    }

    @Override
    public String getRfilePath() {
        return m_rCodeFileName;
    }

    protected void setIsConstructedType(boolean b) {
        m_isConstructedType=b;
    }
    protected void setIsGeneric(boolean b) {
        m_isGeneric=b;
    }

    public boolean isConstructedType() {
        return m_isConstructedType;
    }

    public boolean isGeneric() {
        return m_isGeneric;
    }

    /**
     * Changes only the argument list; isGeneric and the display name stay as they were.
     */
    public void setGenericArgs(String genericArgs) {
        m_genericArgs=genericArgs;
    }

    /**
     * Splits on every comma without trimming, e.g. "K, V" gives "K" and " V"; a null list gives an
     * empty array.
     */
    public String[] getGenericArguments() {
        if(m_genericArgs==null)
        {
            return new String[0];
        }
        return m_genericArgs.split(",");
    }

    public int getErrorCode() {
        return m_errorCode;
    }
    public void setErrorCode(int code) {
        m_errorCode=code;
    }
}
