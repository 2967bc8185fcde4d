package com.galletro.ipccom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class IPCList represents an Interprocess Communication list object. It enables
 * users to build ordered lists of typed objects that will be marshalled and
 * transported in response messages within the IPCCom framework. Note: the
 * IPCList provides a subset of the functionality supported by the
 * java.util.List interface.
 */
public class IPCList implements IIPCList {

  /** Facility name used in IPCException objects */
  protected static final String FACILITY_NAME = "IPCList";

  /**
   * Internal class for managing objects stored in the registry
   */
  public static class IPCListEntry implements Comparable<IPCListEntry> {
    /** entry id */
    public short entry;
    /** object type */
    public Class type;

    /**
     * Construct an IPCListEntry
     * 
     * @param entryId
     *          the id to store for the registry entry
     * @param entryType
     *          the object type for which you wish to have marshall:unmarshall
     *          support
     */
    public IPCListEntry(short entryId, Class entryType) {
      this.entry = entryId;
      this.type = entryType;
    }

    /**
     * compare objects for equality
     */
    @Override
    public boolean equals(Object o) {
      if (o instanceof IPCListEntry) {
        final IPCListEntry io = (IPCListEntry) o;
        // Two entries are equal only when both id and type match. hashCode uses only the type,
        // which stays consistent because equal entries always share a type.
        if (io.entry == entry && io.type.equals(type)) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }

    /**
     * Hash code based on the object type
     */
    @Override
    public int hashCode() {
      return type.hashCode();
    }

    /**
     * Used for sort order comparisons
     * 
     * @param o
     *          the object to compare to
     */
    public int compareTo(IPCListEntry o) {
      // Orders by class name alone, so entries with the same type but different ids compare as 0
      // even though equals returns false.
      return type.getName().compareTo(o.type.getName());
    }

    /**
     * standard toString method
     */
    @Override
    public String toString() {
      return new StringBuilder("IPCListEntry (").append(String.valueOf(entry))
          .append(":").append(type.getName()).append(")").toString();
    }
  }

  /** internal list of objects */
  private List m_list = new java.util.ArrayList();
  /** map of class types mapped by id */
  private Map<Class, Short> m_registry = new HashMap<Class, Short>();
  /** reverse map of ids mapped by type */
  private Map<Short, Class> m_reverseRegistry = new HashMap<Short, Class>();
  /**
   * Marshalling registry value used for class type to flag null values
   */
  private static final int NULL_OBJECT_REGISTRY_VALUE = 4475;

  /**
   * Adds the specified object to the end of the list.
   * 
   * @param obj
   *          the object to add.
   * @return true if the element was added successfully (otherwise an exception
   *         is thrown)
   * @exception IPCException
   *              thrown if the specified object has not been
   *              registered with the IPCList with an objectId that the IPCList
   *              supports for Marshall/Unmarshall.
   * @see #registerObjectType
   */
  public boolean add(Object obj) throws IPCException {
    boolean ret = false;
    // Null members need no registration, since marshal writes them with the reserved null registry
    // value. A subclass of a registered type is rejected, because the lookup matches the exact
    // class.
    if ((obj != null) && (getKeyFromRegistery(obj.getClass()) == -1)) {
      throw new IPCException(-100L,
          FACILITY_NAME,
          "Attempting to add unknown class type to IPCList");
    }
    try {
      ret = m_list.add(obj);
    } catch (Exception e) {
      // Any failure from the backing list is rethrown as an IPCException carrying only the
      // original message.
      throw new IPCException(-100L, FACILITY_NAME, e
          .getMessage());
    }
    return ret;
  }

  /**
   * Inserts the specified list element at the specified position in the list.
   * Shifts the element currently at that position (if any) and any subsequent
   * elements to the right (adds one to their indices).
   * 
   * @param index
   *          the index at which the specified object is to be inserted.
   * @param obj
   *          the object to be inserted.
   */
  public void add(int index, Object obj) throws IPCException {
    if ((obj != null) && (getKeyFromRegistery(obj.getClass()) == -1)) {
      throw new IPCException(-100L,
          FACILITY_NAME,
          "Attempting to add unknown class type to IPCList");
    }
    try {
      m_list.add(index, obj);
    } catch (Exception e) {
      throw new IPCException(-100L, FACILITY_NAME, e
          .getMessage());
    }
  }

  /**
   * Removes all of the elements from this list. This list will be empty after
   * this call returns.
   */
  public void clear() throws IPCException {
    try {
      m_list.clear();
    } catch (Exception e) {
      throw new IPCException(-100L, FACILITY_NAME, e
          .getMessage());
    }
  }

  /**
   * Returns the element at the specified position in the list.
   * 
   * @param index
   *          index of element to return.
   * @return the element at the specified position in the list.
   */
  public Object get(int index) throws IPCException {
    Object obj = null;
    try {
      obj = m_list.get(index);
    } catch (Exception e) {
      throw new IPCException(-100L, FACILITY_NAME, e
          .getMessage());
    }
    return obj;
  }

  /**
   * Returns the index in this list of the first occurrence of the specified
   * object, or -1 if this list does not contain this object Uses the equals
   * method.
   * 
   * @param obj
   *          the object to search for.
   * @return the index in this list of the first occurrence of the specified
   *         object, or -1 if this list does not contain this object.
   */
  public int indexOf(Object obj) throws IPCException {
    int index = -1;
    try {
      index = m_list.indexOf(obj);
    } catch (Exception e) {
      throw new IPCException(-100L, FACILITY_NAME, e
          .getMessage());
    }
    return index;
  }

  /**
   * Returns the number of elements in this list. If this list contains more
   * than Integer.MAX_VALUE elements, returns Integer.MAX_VALUE.
   * 
   * @return the number of elements in this list.
   */
  public int size() throws IPCException {
    return m_list.size();
  }

  /**
   * Removes the element at the specified position in the list. Shifts any
   * subsequent elements to the left (subtracts one from their indices).
   * 
   * @param index
   *          index of element to be removed.
   * @return an object representing the element at the specified index in the
   *         list.
   */
  public Object remove(int index) throws IPCException {
    Object obj = null;
    try {
      obj = m_list.remove(index);
    } catch (Exception e) {
      throw new IPCException(-100L, FACILITY_NAME, e
          .getMessage());
    }
    return obj;
  }

  /**
   * Sets the registry maps for this IPCList.
   * 
   * @param reg
   *          map of class types to registry ids
   * @param reverse
   *          map of registry ids to class types
   */
  public void setRegistry(Map<Class, Short> reg, Map<Short , Class> reverse)
      throws IPCException {
    if (reg != null) {
      // The given maps are kept as they are, so later registerObjectType calls write into the
      // caller's maps.
      m_registry = reg;
      m_reverseRegistry = reverse;
    } else {
      throw new IPCException(-100L, FACILITY_NAME,
          "Attempted to set registry to null");
    }
  }

  /**
   * Clears the registry - only valid registry items are added via the
   * registerObjectType method
   */
  public void clearRegistry() throws IPCException {
    // New maps are created instead of clearing the old ones, so maps handed in through setRegistry
    // are left untouched.
    m_registry = new HashMap<Class, Short>();
    m_reverseRegistry = new HashMap<Short, Class>();
  }

  /**
   * Returns The Java Class associated with the member type ID specified.
   * Throws an exception if the ID is not a registered member of the IPCList.
   * 
   * @param item
   *          the item id
   */
  protected Class getTypeById(short item) throws IPCException {
    if (m_reverseRegistry.containsKey(item)) {
      return m_reverseRegistry.get(item);
    } else {
      throw new IPCException(-100L, FACILITY_NAME,
          new StringBuilder("Item ID ").append(item).append(
              " not registered in IPCList").toString());
    }
  }

  /**
   * Unmarshall the IPCList from the stream provided.
   * 
   * @param stream
   *          the IPCBufferInputStream to use for unmarshalling the IPCList
   */
  protected void unmarshal(IIPCBufferInputStream stream) {
    // Members that fail to read are skipped, so fewer members than the stream's item count may be
    // appended. They are added after any existing list contents.
    int count = stream.itemCount();
    IPCInputMessage inMsg = new IPCInputMessage();
    int exc = 0;

    /* For this list, we loop over the number of member objects that exist */
    for (int i = 0; i < count; i++) {
      try {
        Object obj = null;

        int itemID = stream.itemTag(); // unique/registered ID

        // null members carry their own registry value and have no type
        if (itemID == NULL_OBJECT_REGISTRY_VALUE) {
          stream.readNullItem();
          m_list.add(null);
          continue;
        }

        // get the type from the registry for the member
        Class type = getTypeById((short) itemID);

        // built-in types get a template instance, null has its own registry value
        switch (itemID) {
        // Ids 100 to 115 get fixed template instances. The handler name still comes from the
        // registered type, so these ids must be registered with matching types.
        case 100:
          obj = new String();
          break;
        case 101:
          obj = new Short((short) 0);
          break;
        case 102:
          obj = new Short[0];
          break;
        case 103:
          obj = new Integer(0);
          break;
        case 104:
          obj = new Integer[0];
          break;
        case 105:
          obj = new Long(0);
          break;
        case 106:
          obj = new Long[0];
          break;
        case 107:
          obj = new Boolean(false);
          break;
        case 108:
          obj = new Boolean[0];
          break;
        case 109:
          obj = new Float(0);
          break;
        case 110:
          obj = new Float[0];
          break;
        case 111:
          obj = new Double(0);
          break;
        case 112:
          obj = new Double[0];
          break;
        case 113:
          obj = new Byte((byte) 0);
          break;
        case 114:
          obj = new Byte[0];
          break;
        case 115:
          obj = new Character[0];
          break;
        case NULL_OBJECT_REGISTRY_VALUE:
          stream.readNullItem();
          break;
        default:
          // for user objects and object arrays
          obj = type.isArray() ? java.lang.reflect.Array.newInstance(
              type.getComponentType(), 0) : type.newInstance();
          break;
        }
        // call unmarshall
        String unmarshallMethodName = convertTypeToMethod(type.getName(), false);
        // The handler's return value is what gets stored, so it may replace the template instance.
        obj = inMsg.callUnmarshallHandler(obj, type.getName(),
            unmarshallMethodName, stream);
        m_list.add(obj);
      } catch (Exception e) {
        // skip problem objects
        exc++;
        continue;
      }
    }
  }

  /**
   * Marshall the IPCList into an output stream
   * 
   */
  protected IIPCBufferOutputStream marshal() {
    // Returns null when nothing was written. That happens for an empty list, or one whose members
    // were all unregistered or failed to marshal.
    IPCBufferOutputStream stream = null;

    /* For this list, we loop over the number of member objects that exist */
    for (int i = 0; i < m_list.size(); i++) {
      Object obj = m_list.get(i);

      if (obj != null) {
        Class objType = obj.getClass();

        try {
          short itemID = getKeyFromRegistery(objType);
          String methodName = convertTypeToMethod(objType.getName(), true);
          int itemType = 805306368;
          // Members whose type is no longer registered are left out of the stream without an
          // error.
          if (itemID == -1) {
            // unregistered types are skipped
            continue;
          }

          // the stream is created lazily on the first member actually written
          IPCOutputMessage outmsg = new IPCOutputMessage();
          if (stream == null) {
            stream = new IPCBufferOutputStream();
          }
          outmsg.callMarshallHandler(obj, itemType, itemID, methodName,
              stream);
        } catch (Exception e) {
          // skip putting this one into the stream
          continue;
        }
      } else {
        // we have a null object - we need a stream to write our special null
        // object to.
        if (stream == null) {
          stream = new IPCBufferOutputStream();
        }

        try {
          // Written with the same reserved value that unmarshal checks before any registry lookup.
          stream.writeNullItem(NULL_OBJECT_REGISTRY_VALUE, (byte) 0);
        } catch (Exception e) {
          continue;
        }
      }
    }

    return stream;
  }

  /**
   * Returns the registry id for the member object type provided.
   * 
   * @param value
   *          the class to look up
   * @return the registry id, or -1 if the class is not registered
   */
  protected short getKeyFromRegistery(Class value) {
    // Lookup is by exact Class, not by assignability.
    if (m_registry.containsKey(value)) {
      return m_registry.get(value).shortValue();
    } else {
      return -1;
    }
  }

  /**
   * private helper method to convert the class name to a method for
   * marshalling/unmarshalling an object
   * 
   * @param type
   *          the object class name to convert
   * @param marshal
   *          True if this is marshall, false if it's unmarshall
   * @return String the converted metod name
   */
  private String convertTypeToMethod(String type, boolean marshal) {
    // strip off the class and convert to a method name
    // eg.: mypackage.innerpackage.classobj -> marshall_mypackage_innerpackage_classobj

    String prefix = (marshal ? "marshall_" : "unmarshall_");
    // Example: java.lang.String gives marshall_java_lang_String. For unmarshalling, the array type
    // [Ljava.lang.String; gives unmarshall__Ljava_lang_StringA.
    String methodName = prefix + type.replace('.', '_');
    methodName = methodName.replace('[', '_');
    methodName = methodName.replace(';', 'A');
    return methodName;
  }

  /**
   * Returns a non-modifiable view of the underlying list object.
   * 
   * @return A non-modifiable view of the underlying list object.
   */
  public List getList() {
    // The view follows later changes to this list. Mutating it throws
    // UnsupportedOperationException.
    return Collections.unmodifiableList(m_list);
  }

  /**
   * Add the elements of the given collection to this list, this operation is
   * atomic, either all or none will be added (failure reason cannot be
   * determined)
   * 
   * @param items
   *          the source collection of objects to add
   * @return True if all objects were successfully added, false if failed.
   */
  public boolean addAll(Collection items) {

    // This snapshot lets a rejected element roll the list back, discarding elements added before
    // the failure. A null collection throws NullPointerException instead of returning false.
    ArrayList oldList = new ArrayList(m_list);

    /*
     * Unfortunately, to some degree, we must give up the ability to identify
     * which objects couldn't be added to an IPCList.
     */
    try {
      for (final Iterator iter = items.iterator(); iter.hasNext();) {
        Object element = iter.next();
        add(element); // for consistent support, call the add method that checks
      }
      return true;
    } catch (IPCException e) {
      // on any exception, we fall through and return false
    }
    // rollback to previous state, no objects will be stored
    m_list = oldList;
    return false;
  }

  /**
   * Replaces an element in the list with the object passed in.
   * 
   * @param index
   *          the index of the element to replace
   * @param obj
   *          object to store in the list, an exception is thrown if not
   *          registered.
   * @return the element previously at the specified position
   */
  public Object set(int index, Object obj) throws IPCException {
    if ((obj != null) && (getKeyFromRegistery(obj.getClass()) == -1)) {
      throw new IPCException(-100L,
          FACILITY_NAME,
          "Attempting to add unknown class type to IPCList");
    }
    try {
      return m_list.set(index, obj);
    } catch (Exception e) {
      throw new IPCException(-100L, FACILITY_NAME, e
          .getMessage());
    }
  }

  /**
   * Register an object type with the List.
   * 
   * @param entry
   *          The entry id (must not be negative).
   * @param type
   *          The entry type (must not be null).
   */
  public void registerObjectType(short entry, Class type) throws IPCException {
    // Zero is accepted. The IPCListEntry overload performs none of these checks.
    if (entry < 0) {
      throw new IPCException(-100L, FACILITY_NAME,
          "Attempting to add registry illegal list entry id");
    }
    if (type == null) {
      throw new IPCException(-100L, FACILITY_NAME,
          "Attempting to add registry null list entry type");
    }
    registerObjectType(new IPCListEntry(entry, type));
  }

  /**
   * Register an object type with the List under the entry id of the list
   * entry.
   * 
   * @param listEntry
   *          the list entry object to add to the registry
   */
  public void registerObjectType(IPCListEntry listEntry) throws IPCException {
    // Re-registering a type under a new id leaves the old id in the reverse map, so both ids still
    // unmarshal to that type.
    m_registry.put(listEntry.type, listEntry.entry);
    m_reverseRegistry.put(listEntry.entry, listEntry.type);
  }

}
