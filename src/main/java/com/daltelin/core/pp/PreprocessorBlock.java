package com.daltelin.core.pp;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IRegion;

/**
 * Encapsulates all preprocessor information for the specified file or code block.
 * 
 */
public class PreprocessorBlock
{

	/**
	 * Never null, since the constructor asserts it; every definition lookup in this class goes
	 * through it.
	 */
	private IncludeScopes scopes;
	private boolean isError;
	/**
	 * Stays null until setInactiveRegions is called, so getInactiveRegions can return null.
	 */
	private List<IRegion> inactiveRegions;

	public PreprocessorBlock(IncludeScopes scopes, boolean isError)
	{

		// Eclipse's Assert throws at construction rather than letting a later lookup fail on a
		// null scope.
		Assert.isNotNull(scopes);
		this.scopes = scopes;
		this.isError = isError;
	}

	public boolean isError()
	{
		return isError;
	}

	protected void setInactiveRegions(List<IRegion> inactiveRegions)
	{
		this.inactiveRegions = inactiveRegions;
	}

	public List<IRegion> getInactiveRegions()
	{
		return inactiveRegions;
	}

	/**
	 * Provides a convenient method for retrieving the value of a variable active at the specified offset. Equivalent to
	 * calling 'getPPReference(name, offset).getValue()'.
	 * 
	 * @param name
	 *            - the name of the variable
	 * @param offset
	 *            - the offset
	 * @return if an variable was located the variable's value, otherwise null
	 */
	public String getValue(String name, int offset)
	{
		return getValue(name, offset, null);
	}

	private String getValue(String name, int offset, IASTToken include)
	{
		PPToken token = locateNode(name, offset, include);
		return token != null ? token.getValue() : null;
	}

	/**
	 * Gets the preprocessor reference for a generic AST node.
	 * 
	 * @param node
	 *            The AST node
	 * @return If applicable, the {@link PPToken preprocessor token} for this name reference, otherwise <code>null</code>
	 */
	public PPToken getPPReference(IASTNode node)
	{
		IASTToken definingToken = node.getPPToken();
		if (definingToken == null)
			return null;

		String name = PPUtil.stripMarkup(definingToken.getText());
		if (name == null)
			return null;

		// The token's column is passed as the offset, and its include token narrows which scopes
		// are searched.
		return locateNode(name, definingToken.getColumn(), definingToken.getIncludeToken());
	}

	/**
	 * Gets the first preprocessor definition with the given name (compared case-insensitively) that is active at the
	 * specified offset.
	 * 
	 * @param name - the name of the variable
	 * @param offset - the offset
	 * @return the matching definition, or null if the name is null or no definition was located
	 */
	public PPToken getPPReference(String name, int offset)
	{
		// A null name gives null here, whereas locateNode would throw on a null name.
		if (name != null)
		{
			for (PPToken token : getActiveDefinitions(offset))
			{
				if (name.equalsIgnoreCase(token.getName()))
				{
					return token;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the active definitions for the specified file offset.
	 * 
	 * @param offset
	 *            The offset whose preprocessor information we wish to retrieve
	 * @return A list of all definitions currently active for the specified offset
	 */
	public List<PPToken> getActiveDefinitions(int offset)
	{
		return getActiveDefinitions(offset, null);
	}

	public List<PPToken> getActiveDefinitions(int offset, IASTToken include)
	{
		return scopes.getActiveDefinitions(offset, include);
	}

	private PPToken locateNode(String name, int offset)
	{
		return locateNode(name, offset, null);
	}

	/**
	 * The name must be non-null. Among several definitions whose names differ only in case, the
	 * first one in the order returned by scopes wins.
	 */
	private PPToken locateNode(String name, int offset, IASTToken include)
	{
		// get all those definitions that are accessible at this offset
		List<PPToken> activeDefs = getActiveDefinitions(offset, include);

		for (PPToken token : activeDefs)
		{
			if (name.equalsIgnoreCase(token.getName()))
			{
				return token;
			}
		}
		return null;
	}
}
