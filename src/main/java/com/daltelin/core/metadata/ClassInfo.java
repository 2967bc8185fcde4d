package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.EventInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Container Class for ABL Class info.
 *
 */
public class ClassInfo extends InterfaceInfo {
	
    private boolean isFinal;
    private boolean isAbstract;
    private boolean isUseWidgetPool;
    
    private boolean generateConstructor;
    private boolean generateDestructor;
    private boolean generateInheritedConstructors;
    
    private String superClassName;
	
    // properties of this class, ordered by name.
    private Set<OOABLProperty> properties = new TreeSet<OOABLProperty>(new Comparator<OOABLProperty>(){
        // The TreeSet treats a 0 result as a duplicate, so a property whose name is already
        // present is not added. Names sort case-sensitively, "Zeta" before "alpha". A null name
        // never compares equal, so every such property is kept.
        public int compare(OOABLProperty arg0, OOABLProperty arg1) {
            String name1 = arg0.getName();
            String name2 = arg1.getName();
            if(name1!= null && name2!= null)
                return name1.compareTo(name2);
            else 
                return -1;
        }			
    });
    
    // events of this class, ordered by name.
    private Set<EventInfo> events = new TreeSet<EventInfo>(new Comparator<EventInfo>() {
    	// Same ordering rule as for properties: equal names are dropped, and null names are always
    	// kept.
    	public int compare(EventInfo o1, EventInfo o2) {
            String name1 = o1.getName();
    		String name2 = o2.getName();
            if(name1!= null && name2!= null)
                return name1.compareTo(name2);
            else 
            	return -1;
		}});
    
    // define this classes constructors
    private Set<Constructor> constructors = new HashSet<Constructor>();
    
    private Set<Field> fields = new HashSet<Field>();
    
    // define the destructor for this class.
    private Destructor destructor;
    
	private boolean addRountineLevel = false;
    
    /**
     * Set this class's name.
     */
    public void setClassName(String className) throws InvalidNameException {
        super.setClassName(className);

        // When we set the class name we explicitly update
        // the names of the constructors and the destructor.
        try{
            // The destructor and constructors carry the class name, so they are renamed here; if
            // the new name fails isValid they keep their old name.
            if(destructor != null && OOABLUtil.isValid(this.getClassName())){
                destructor.setName(this.getClassName());
            }
        }catch(InvalidNameException e){
            // The error is logged rather than rethrown, so the class name change stands and the
            // constructors are still renamed.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        }
        Iterator<Constructor> iter = constructors.iterator();
        while(iter.hasNext()){
            Constructor constructor = iter.next();
            try{
                if(OOABLUtil.isValid(this.getClassName())){
                    constructor.setName(this.getClassName());
                }    
            }catch(InvalidNameException e){
            	OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
            }
        }
    }
    
    /**
     * Check to determine if this class is final or not.
     * @return true if final, false if not.
     */
    public final boolean isFinal() {
        return isFinal;
    }
    

    
    /**
     * Set this classes final status.
     * @param isFinal
     */
    public final void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    /**
     * Check is this class is abstract or not.
     * @return
     */
	public final boolean isAbstract() {
		return isAbstract;
	}

	/**
	 * Set this classes abstract status.
	 * @param isAbstract
	 */
	public final void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}

	/**
	 * checks whether this class implements any interfaces.
	 * @return true yes, false no.
	 */
	public final boolean isImplements() {
		// interfaceNames comes from InterfaceInfo; both null and empty mean no interfaces.
		if ( interfaceNames != null && !interfaceNames.isEmpty() ) {
			return true;
		}
		return false;
	}
	
	/**
	 * checks is this class inherits form a superclass.
	 * @return true yes, false no.
	 */
	public final boolean isInherited() {
        // getSuperClassName maps null to "", so both null and an empty name count as no
        // superclass.
        return ! "".equals(getSuperClassName());
	}
	
	/**
	 * Gets the name of this classes superclass.
	 * @return { @link String } the name of the superclass.
	 */
	public final String getSuperClassName() {
		return superClassName!= null?superClassName:"";
	}
	
	/**
     * Checks if the className is valid.
     * @param className the name. 
     * @throws InvalidNameException if invalid.
     */
    protected void validClassName(String className) throws InvalidNameException {
        if(! OOABLUtil.isValid(className)){
           throw new InvalidNameException("Invalid class name.");
        }
    }

	/**
	 * Sets the name of this classes superclass.
     * @param superClassName { @link String } the name of the superclass.
	 * @throws InvalidNameException when the superclass name is invalid.
	 */
	public final void setSuperClassName(String superClassName) throws InvalidNameException {
        // Null is accepted and clears the superclass; any other value must pass the qualified-name
        // check first.
        if(superClassName != null && !OOABLUtil.isValidQualifiedName(superClassName)){
           throw new InvalidNameException("Invalid Super class name");
        }
		this.superClassName = superClassName;
	}

	/**
	 * Check whether we should automatically generte a constructor.
	 * @return if true yes, if false no
	 */
	public final boolean isGenerateConstructor() {
		return generateConstructor;
	}

	/**
	 * Set whether we should generate a constructor for this class or not.
	 * @param generateConstructor if true generate, if false not.
	 */
	public final void setGenerateConstructor(boolean generateConstructor) {
		this.generateConstructor = generateConstructor;
	}

	/**
	 * Checks whether we should automatically generate a destructor method.
	 * @return if true we should, if false not
	 */
	public final boolean isGenerateDestructor() {
		return generateDestructor;
	}

	/**
	 * Set whether we should generate a destructor for this class or not.
	 * @param generateDestructor if true generate, if false not.
	 */
	public final void setGenerateDestructor(boolean generateDestructor) {
		this.generateDestructor = generateDestructor;
	}

	/**
	 * Check if we should set the USE-WIDGET-POOL property or not.
	 * @return true use it, false not.
	 */
	public final boolean isUseWidgetPool() {
		return isUseWidgetPool;
	}

	/**
	 * Set whether we shoud set the USE-WIDGET-POOL property or not.
	 * @param isUseWidgetPool true use setting, false no.
	 */
	public final void setUseWidgetPool(boolean isUseWidgetPool) {
		this.isUseWidgetPool = isUseWidgetPool;
	}

	/**
	 * Add a property to this class.
	 * @param ooablProperty property this class.
	 */
	public final void addProperty(OOABLProperty ooablProperty) {
		// Null is ignored silently, here and in addEvent and addField.
		if ( ooablProperty != null ) {
            properties.add(ooablProperty);
        }
	}
	
	/**
     * Add an event to this class.
     * @param event event.
     */
	public final void addEvent(EventInfo event) {
		if ( event != null ) {
			events.add(event);
        }
	}
	
    public Set<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        if ( field != null ) {
            fields.add(field);
        }
    }

    /**
	 * Returns the set of properties of this class.
	 * @return a set.
	 */
	public final Set<OOABLProperty> getProperties() {
		// Returns the live set, so callers can add to it directly and skip the null check.
		return properties;
	}

	/**
	 * Returns the set of events of this class.
	 * @return a set.
	 */
    public final Set<EventInfo> getEvents() {
        return events;
    }
    
    /**
     * Add a constructor to this class.
     * @param constructor constructor to add.
     */
    public final void addConstructor(Constructor constructor) {
        if ( constructor != null ){
            // Constructor does not override equals or hashCode, so renaming it after it is in the
            // HashSet does not disturb the set. Adding the same object twice stores it once.
            constructors.add(constructor);
            try{
                // The constructor takes the class name only when that name is valid; otherwise it
                // keeps its own name.
                if(OOABLUtil.isValid(this.getClassName())){
                    constructor.setName(this.getClassName());
                }    
            }catch(InvalidNameException e){
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
            }
        }
    }
	
    /**
     * Set the classes destructor.
     * @param destructor destructor.
     */
    public void setDestructor(Destructor destructor) {
        this.destructor = destructor;
        try{
            if(destructor != null && OOABLUtil.isValid(this.getClassName())){
                destructor.setName(this.getClassName());
            }    
        }catch(InvalidNameException e){
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        }
        // This overrides any earlier setGenerateDestructor call; call setGenerateDestructor
        // afterwards to change it.
        this.generateDestructor = (destructor != null);
    }

    /**
     * Get the classes destructor, if one exists.
     * @return Destructor destructor.
     */
    public Destructor getDestructor() {
        return destructor;
    }

    /**
     * Returns the set of contructors of this class.
     * @return a set.
     */
    public final Set<Constructor> getConstructors() {
        return constructors;
    }
    
    public boolean isAddRountineLevel() {
		return addRountineLevel;
	}

	public void setAddRountineLevel(boolean addRountineLevel) {
		this.addRountineLevel = addRountineLevel;
	}
	
	public boolean isGenerateInheritedConstructors() {
		return generateInheritedConstructors;
	}

	public void setGenerateInheritedConstructors(boolean generateInheritedConstructors) {
		this.generateInheritedConstructors = generateInheritedConstructors;
	}
	
}
