/*
 * Sorts declaration nodes met during a walk into one list per kind, so callers can ask afterwards
 * for, say, all methods or all temp-tables of a unit. Each visit override appends its node and
 * answers false, with two exceptions: visit(PropertyMethod) records nothing, and
 * visit(UIDeclaration) records the node but answers true. Each list keeps the order in which visit
 * calls arrive, and the getters return the internal lists themselves, so a caller who changes one
 * changes the collector. Nothing clears the lists, so running one instance over two trees merges
 * their results.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TriggerPhrase;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;

import java.util.ArrayList;
import java.util.List;

public class MemberCollector extends ASTVisitor
{

	/**
	 * Each list starts empty; the small initial capacities of 1 or 2 given to some lists are only
	 * sizing hints and never cap how many nodes a list can hold.
	 */
	private List<MethodDeclaration> fMethods = new ArrayList<MethodDeclaration>();
	private List<FunctionDeclaration> fFunctions = new ArrayList<FunctionDeclaration>();
	private List<ProcedureDeclaration> fProcedures = new ArrayList<ProcedureDeclaration>();
	private List<ConstructorDeclaration> fConstructors = new ArrayList<ConstructorDeclaration>(2);
	/**
	 * Named in the singular, but it is a list like the rest and grows past its initial capacity of
	 * 1 if more than one destructor is visited.
	 */
	private List<DestructorDeclaration> fDestructor = new ArrayList<DestructorDeclaration>(1);
	private List<DatasetDeclaration> fDatasets = new ArrayList<DatasetDeclaration>(1);
	private List<TemptableDeclaration> fTempTables = new ArrayList<TemptableDeclaration>();
	private List<PropertyDeclaration> fProperties = new ArrayList<PropertyDeclaration>();
	private List<VariableDeclarationStatement> fVariables = new ArrayList<VariableDeclarationStatement>();
	private List<IncludeReference> fIncludes = new ArrayList<IncludeReference>();
	private List<BufferDeclaration> fBuffers = new ArrayList<BufferDeclaration>();
	private List<UsingDeclaration> fPackages = new ArrayList<UsingDeclaration>(2);
	private List<TriggerBlock> fTriggers = new ArrayList<TriggerBlock>(2);
	private List<TriggerPhrase> fTriggerPhrases = new ArrayList<TriggerPhrase>(2);
	private List<EventDeclaration> fEvents = new ArrayList<EventDeclaration>(2);
	/**
	 * Holds UIDeclaration nodes, returned by getWidgets; nodes passed as the separate Widget class
	 * go to the inherited visit(Widget) and are not collected.
	 */
	private List<UIDeclaration> fWidgets = new ArrayList<UIDeclaration>(2);
	private List<ParameterDeclaration> fParameters = new ArrayList<ParameterDeclaration>(2);

	public MemberCollector()
	{

		super();
	}

	@Override
	public boolean visit(ProcedureDeclaration node)
	{

		// Procedures, functions and methods go to three separate lists, so a caller that wants
		// every callable must merge getProcedures, getFunctions and getMethods itself.
		fProcedures.add(node);
		return false;
	}

	@Override
	public boolean visit(FunctionDeclaration node)
	{

		fFunctions.add(node);
		return false;
	}

	@Override
	public boolean visit(ConstructorDeclaration node)
	{

		fConstructors.add(node);
		return false;
	}

	@Override
	public boolean visit(DestructorDeclaration node)
	{

		fDestructor.add(node);
		return false;
	}

	@Override
	public boolean visit(MethodDeclaration node)
	{

		fMethods.add(node);
		return false;
	}

	@Override
	public boolean visit(TemptableDeclaration node)
	{

		fTempTables.add(node);
		return false;
	}

	@Override
	public boolean visit(DatasetDeclaration node)
	{

		fDatasets.add(node);
		return false;
	}

	@Override
	public boolean visit(VariableDeclarationStatement node)
	{

		// Collects VariableDeclarationStatement nodes only. Parameters go to fParameters, and
		// arguments declared as FieldDeclaration reach the inherited default, which records
		// nothing.
		fVariables.add(node);
		return false;
	}

	@Override
	public boolean visit(PropertyDeclaration node)
	{

		fProperties.add(node);
		return false;
	}

	@Override
	public boolean visit(PropertyMethod node)
	{
		// Answering false without recording keeps PropertyMethod nodes out of every list, fMethods
		// included, because this overload, not visit(MethodDeclaration), is chosen for arguments
		// declared as PropertyMethod.
		return false;
	}
	
	@Override
	public boolean visit(ParameterDeclaration node)
	{

		fParameters.add(node);
		return false;
	}

	@Override
	public boolean visit(IncludeReference node)
	{

		fIncludes.add(node);
		return false;
	}

	@Override
	public boolean visit(TriggerBlock node)
	{

		fTriggers.add(node);
		return false;
	}

	@Override
	public boolean visit(TriggerPhrase node)
	{

		fTriggerPhrases.add(node);
		return false;
	}

	@Override
	public boolean visit(BufferDeclaration node)
	{

		fBuffers.add(node);
		return false;
	}

	@Override
	public boolean visit(UIDeclaration node)
	{

		fWidgets.add(node);
		// Unlike every other recording override, this one answers true after adding the node, so
		// whatever the caller does on true applies to UI declarations alone.
		return true;
	}

	@Override
	public boolean visit(UsingDeclaration node)
	{

		fPackages.add(node);
		return false;
	}

	@Override
	public boolean visit(EventDeclaration node)
	{

		fEvents.add(node);
		return false;
	}

	/**
	 * @return Returns the constructors.
	 */
	public List<ConstructorDeclaration> getConstructors()
	{

		// Read the lists after the walk ends: they fill only as visit calls arrive, so an earlier
		// read sees a partial result that later visits extend.
		return fConstructors;
	}

	/**
	 * @return Returns the Destructor.
	 */
	public List<DestructorDeclaration> getDestructor()
	{

		return fDestructor;
	}

	/**
	 * @return Returns the functions.
	 */
	public List<FunctionDeclaration> getFunctions()
	{

		return fFunctions;
	}

	/**
	 * @return Returns the methods.
	 */
	public List<MethodDeclaration> getMethods()
	{

		return fMethods;
	}

	/**
	 * @return the procedures
	 */
	public List<ProcedureDeclaration> getProcedures()
	{

		return fProcedures;
	}

	/**
	 * @return Returns the datasets.
	 */
	public List<DatasetDeclaration> getDatasets()
	{

		return fDatasets;
	}

	/**
	 * @return Returns the temp-tables.
	 */
	public List<TemptableDeclaration> getTempTables()
	{

		return fTempTables;
	}

	/**
	 * @return Returns the variables.
	 */
	public List<VariableDeclarationStatement> getVariables()
	{

		return fVariables;
	}

	/**
	 * @return Returns the properties.
	 */
	public List<PropertyDeclaration> getProperties()
	{

		return fProperties;
	}

	/**
	 * @return Returns the parameters.
	 */
	public List<ParameterDeclaration> getParameters()
	{

		return fParameters;
	}

	/**
	 * @return Returns the includes.
	 */
	public List<IncludeReference> getIncludes()
	{

		return fIncludes;
	}

	/**
	 * @return Returns the buffers
	 */
	public List<BufferDeclaration> getBuffers()
	{

		return fBuffers;
	}

	/**
	 * @return Returns the packages
	 */
	public List<UsingDeclaration> getPackages()
	{

		return fPackages;
	}

	/**
	 * @return Returns the triggers
	 */
	public List<TriggerBlock> getTriggers()
	{

		return fTriggers;
	}

	public List<TriggerPhrase> getTriggerPhrases()
	{

		return fTriggerPhrases;
	}

	/**
	 * @return Returns the event blocks
	 */
	public List<EventDeclaration> getEvents()
	{

		return fEvents;
	}

	/**
	 * @return Returns the widget blocks
	 */
	public List<UIDeclaration> getWidgets()
	{

		return fWidgets;
	}
}
