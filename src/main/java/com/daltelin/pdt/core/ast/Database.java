/*
 * Declaration node that holds a name and always reports declaration type 229.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IDatabase;

public class Database extends AbstractDeclaration implements IDatabase
{
	private final String name;

	public Database(String name)
	{
		this.name = name;
	}

	@Override
	public int getDeclarationType()
	{
		return 229;
	}
}
