/*
 * Exposes a name together with the propath, version, IAVMClient, code model, and the assembly and
 * database schema references tied to it.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.pdt.platform.Proversion;

public interface IAVMOwner
{
    String getName();

    IPropath getPropath();

    Proversion getProversion();

    IAVMClient getRuntime();

    ICodeModel getCodeModel();

    IAssemblyReference[] getAssemblyReferences();

    IDatabaseSchemaReference[] getDatabaseSchemaReferences();
}
