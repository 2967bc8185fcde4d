package com.daltelin.core.reflect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @exclude Class containing information from an RCode object definition.
 */
public final class RCodeClassInfo {

	/**
	 * The classes type block.
	 */
	private TypeBlock typeBlock;

	/**
	 * Every getter reads through this type block, so a null block makes each call fail with a
	 * NullPointerException, not an RCodeReadException.
	 */
	protected RCodeClassInfo(TypeBlock tBlock) {
		this.typeBlock = tBlock;
	}

	/**
	 * Is this an interface
	 * @return True, if this type is an interface
	 */
	public final boolean isInterface() throws RCodeReadException, IOException {
		return typeBlock.getHeader().isInterface();
	}

	/**
	 * Is the class final.
	 * @return True if the class is final.
	 */
	public final boolean isFinal() throws RCodeReadException, IOException {
		return typeBlock.getHeader().isFinal();
	}

	/**
	 * Is abstract
	 */
	public final boolean isAbstract() throws RCodeReadException, IOException {
		return typeBlock.getHeader().isAbstract();
	}
	
	/**
	 * Is a class type.
	 * @return Always true.
	 */
	
	public final boolean isClass() {
		// Interfaces also return true here; isInterface is the only call that tells them apart
		// from classes.
		return true;
	}
	
	/**
	 * Java style type name.
	 *  
	 * @return Returns the type name.
	 */
	
	public final String getName() throws RCodeReadException, IOException {
		return typeBlock.getHeader().getName();
	}
	
	/**
	 * Return assembly name.
	 */
	
	public final String getAssemblyName() throws RCodeReadException, IOException {
		return typeBlock.getHeader().getAssemblyName();
	}
	
	/**
	 * The base type name.
	 * @return The name of the base class or interface
	 */
	
	public final String getBaseType() throws RCodeReadException, IOException {
		// Returns null when the block has no base type, for example a type with nothing to inherit
		// from.
		TypeInformation baseType = typeBlock.getBaseType();
		if (baseType == null){
			return null;
		}
		return baseType.getName();
	}
	
	/**
	 * An array of all implemented interfaces.
	 * @return The implemented interfaces.
	 */
	
	public final TypeInformation[] getInterfaces() throws IOException, RCodeReadException {
		return this.typeBlock.getInterfaces();
	}
	
	/**
	 * An array of all methods. Can be zero in length, but never null.
	 * @return All methods.
	 */
	
	public final MethodElement[] getMethods() throws RCodeReadException, IOException {
		List<MethodElement> methods = new ArrayList<MethodElement>();
		// Each getter fetches and scans the full element list again, so one call to print walks it
		// eight times.
		ElementDescriptor[] elements = typeBlock.getStructuralElements();
		for (ElementDescriptor elementDescrip : elements) {
			// kind 1: method
			if (elementDescrip.getKind() == 1) {
				MethodElement methodElement = (MethodElement) elementDescrip.getElement();
				// Constructors are listed by getConstructors. Destructors are returned by neither
				// method.
				if(methodElement.isConstructor() || methodElement.isDestructor()){
					continue;
				}
				methods.add(methodElement);
			}
		}
		// With no matching elements this gives an empty array, not null, as long as the element
		// array itself is non-null.
		return methods.toArray(new MethodElement[methods.size()]);
	}
	
	/**
	 * An array of all properties. Can be zero in length, but never null.
	 * @return All propertis defined in the class.
	 */
	
	public final PropertyElement[] getProperties() throws RCodeReadException, IOException {
		List<PropertyElement> properties = new ArrayList<PropertyElement>();
		ElementDescriptor[] elements = typeBlock.getStructuralElements();
		
		// property kind differs between the V11 and older type blocks
		int kind = 10;
		// This is an instanceof test, so any subclass of TypeBlockV11 also uses kind 8. Every
		// other block type uses 10.
		if(typeBlock instanceof TypeBlockV11){
			kind = 8;
		}
		
		for (ElementDescriptor elementDescrip : elements) {
			
			if (elementDescrip.getKind() == kind) {
				PropertyElement property = (PropertyElement) elementDescrip.getElement();
				properties.add(property);
			}
		}
		return properties.toArray(new PropertyElement[properties.size()]);
	}
	
	/**
	 * An array of all temp-tables. Can be zero in length, but never null.
	 * @return All temp-tables defined in the class.
	 */
	
	public final TableElement[] getTempTables() throws RCodeReadException, IOException {
		List<TableElement> tables = new ArrayList<TableElement>();
		ElementDescriptor[] elements = this.typeBlock.getStructuralElements();
		for (ElementDescriptor elementDescrip : elements) {
			// kind 3: temp-table
			if (elementDescrip.getKind() == 3) {
				TableElement table = (TableElement) elementDescrip.getElement();
				tables.add(table);
			}
		}
		return tables.toArray(new TableElement[tables.size()]);
	}

	/**
	 * An array of all queries. Can be zero in length, but never null.
	 * @return All queries defined in the class.
	 */
	
	public final QueryElement[] getQueries() throws RCodeReadException, IOException {
		List<QueryElement> queries = new ArrayList<QueryElement>();
		ElementDescriptor[] elements = this.typeBlock.getStructuralElements();
		for (ElementDescriptor elementDescrip : elements) {
			// kind 5: query
			if (elementDescrip.getKind() == 5) {
				QueryElement query = (QueryElement) elementDescrip.getElement();
				queries.add(query);
			}
		}
		return queries.toArray(new QueryElement[queries.size()]);
	}	
	
	/**
	 * An array of all data-sets. Can be zero in length, but never null.
	 * @return All data-sets defined in the class.
	 */
	
	public final DatasetElement[] getDatasets() throws RCodeReadException, IOException {
		List<DatasetElement> datasets = new ArrayList<DatasetElement>();
		ElementDescriptor[] elements = this.typeBlock.getStructuralElements();
		for (ElementDescriptor elementDescrip : elements) {
			// kind 6: dataset
			if (elementDescrip.getKind() == 6) {
				DatasetElement dataset = (DatasetElement) elementDescrip.getElement();
				datasets.add(dataset);
			}
		}
		return datasets.toArray(new DatasetElement[datasets.size()]);
	}
	
	/**
	 * An array of all datasources. Can be zero in length, but never null.
	 * @return All datasources defined in the class.
	 */
	
	public final DataSourceElement[] getDataSources() throws RCodeReadException, IOException {
		List<DataSourceElement> dataSources = new ArrayList<DataSourceElement>();
		ElementDescriptor[] elements = this.typeBlock.getStructuralElements();
		for (ElementDescriptor elementDescrip : elements) {
			// kind 7: data-source
			if (elementDescrip.getKind() == 7) {
				DataSourceElement datasource = (DataSourceElement) elementDescrip.getElement();
				dataSources.add(datasource);
			}
		}
		return dataSources.toArray(new DataSourceElement[dataSources.size()]);
	}

	/**
	 * An array of all buffers. Can be zero in length, but never null.
	 * @return All buffers defined in the class.
	 */
	
	public final BufferElement[] getBuffers() throws RCodeReadException, IOException {
		List<BufferElement> buffers = new ArrayList<BufferElement>();
		ElementDescriptor[] elements = this.typeBlock.getStructuralElements();
		for (ElementDescriptor elementDescrip : elements) {
			// kind 4: buffer
			if (elementDescrip.getKind() == 4) {
				BufferElement buffer = (BufferElement) elementDescrip.getElement();
				buffers.add(buffer);
			}
		}
		return buffers.toArray(new BufferElement[buffers.size()]);
	}

	/**
	 * An array of all variables. Can be zero in length, but never null.
	 * @return All variables defined in the class.
	 */
	
	public final VariableElement[] getVariables() throws RCodeReadException, IOException {
		List<VariableElement> vars = new ArrayList<VariableElement>();
		ElementDescriptor[] elements = this.typeBlock.getStructuralElements();
		for (ElementDescriptor elementDescrip : elements) {
			// kind 2: variable
			if (elementDescrip.getKind() == 2) {
				VariableElement variable = (VariableElement) elementDescrip.getElement();
				vars.add(variable);
			}
		}
		return vars.toArray(new VariableElement[vars.size()]);
	}
	
	/**
	 * An array of all events. Can be zero in length, but never null.
	 * @return All events defined in the class.
	 */
	
	public final EventElement[] getEvents() throws RCodeReadException, IOException {
		List<EventElement> eventList = new ArrayList<EventElement>();
		ElementDescriptor[] elements = this.typeBlock.getStructuralElements();
		
		// event kind differs between the V11 and older type blocks
		int eventKind = 11;
		// Kind 9 for TypeBlockV11 and its subclasses, 11 for the rest. The method, variable,
		// table, buffer, query, dataset and data-source kinds do not depend on the block type.
		if(typeBlock instanceof TypeBlockV11){
			eventKind = 9;
		}		
		
		for (ElementDescriptor elementDescrip : elements) {
			if (elementDescrip.getKind() == eventKind) {
				EventElement event = (EventElement) elementDescrip.getElement();
				eventList.add(event);
			}
		}
		return eventList.toArray(new EventElement[eventList.size()]);		
	}
	
	/**
	 * An array of all constructors. Can be zero in length, but never null.
	 * @return The constructors defined in the type.
	 */
	
	public final MethodElement[] getConstructors() throws RCodeReadException, IOException {
		List<MethodElement> constructors = new ArrayList<MethodElement>();
		ElementDescriptor[] elements = this.typeBlock.getStructuralElements();

		// Kinds 1 and 2 each hold one element type, so a method and a constructor never share a
		// descriptor. This filter is the inverse of the one in getMethods.
		for (ElementDescriptor elementDescrip : elements) {
			// kind 1: method
			if (elementDescrip.getKind() == 1) {
				MethodElement method = (MethodElement) elementDescrip.getElement();
				if (method.isConstructor()) {
					constructors.add(method);
				}
			}
		}
		return constructors.toArray(new MethodElement[constructors.size()]);
	}

	/**
	 * Writes a dump of the type to standard output. Each section calls its getter while printing,
	 * so a read error stops the dump partway, after the earlier sections are already written.
	 */
	protected final void print() throws RCodeReadException, IOException {

		System.out.println("RCode ClassInfo ======== ");

		System.out.println("Class Name: " + this.getName());
		System.out.println("Is Class: " + this.isClass());		
		System.out.println("Is Interface: " + this.isInterface());
		System.out.println("Is Final: " + this.isFinal());
		System.out.println("Abstract: " + this.isAbstract());
		System.out.println("Base Type: " + this.getBaseType());
		System.out.println("Digest: " + this.getComprehensiveDigest());
		System.out.println();

		System.out.println("Implemented Interfaces =========");
		for (TypeInformation refInfo : this.getInterfaces()) {
			refInfo.print();
		}

		System.out.println("Methods ========");

		for (MethodElement method : this.getMethods()) {
			method.print();
		}

		MethodElement[] cons = this.getConstructors();

		System.out.println("Constructors ===========");
		for (MethodElement constructor : cons) {
			constructor.print();
		}

		PropertyElement[] props = this.getProperties();
		System.out.println("Properties ========");
		for (PropertyElement prop : props) {
			prop.print();
		}

		BufferElement[] buffers = this.getBuffers();
		System.out.println("Buffers ==========");
		for (BufferElement buffer : buffers) {
			buffer.print();
		}
		TableElement[] tables = this.getTempTables();
		System.out.println("Temp Tables ===========");
		for (TableElement table : tables) {
			table.print();
		}

		DatasetElement[] datasets = this.getDatasets();
		System.out.println("Datasets =======");
		for (DatasetElement dataset : datasets) {
			dataset.print();
		}
		
		DataSourceElement[] dataSources = this.getDataSources();
		System.out.println("Datasources ========");
		for (DataSourceElement dataSource : dataSources) {
			dataSource.print();
		}		

		EventElement[] events = this.getEvents();
		System.out.println("Events ==========");
		for (EventElement event : events) {
			event.print();
		}		
	}
	
	/**
	 * Passes on the header's digest array as it is.
	 */
	public final byte[] getComprehensiveDigest() throws IOException, RCodeReadException{
		return this.typeBlock.getHeader().getComprehensiveDigest();
	}
	
}
