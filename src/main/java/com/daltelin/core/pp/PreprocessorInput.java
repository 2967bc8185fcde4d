/*
 * Holds the source file path and a comma-separated search path for preprocessing. The search path
 * is either taken as a string or built from the entries of an IPropath. isValid accepts only a
 * non-blank path naming an existing regular file, and update always reports success.
 */
package com.daltelin.core.pp;

import com.daltelin.core.runtime.IPropath;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class PreprocessorInput implements IPreprocessorInput
{
    private String filePath;
    private String propath;

    protected PreprocessorInput()
    {

    }

    public PreprocessorInput(String filePath, String propath)
    {
        this.filePath = filePath;
        this.propath = propath;
    }

    public PreprocessorInput(String filePath, IPropath propath)
    {
        this.filePath = filePath;
        setPropath(propath);
    }

    public String getFilePath()
    {
        return filePath;
    }

    protected void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getPropath()
    {
        return propath;
    }

    protected void setPropath(String propath)
    {
        this.propath = propath;
    }

    /**
     * Appends each entry's OS-specific form followed by a comma, so the result ends with a comma:
     * entries a and b give "a,b,". With no entries the result is an empty string.
     */
    protected void setPropath(IPropath ppath)
    {
        StringBuilder buffer = new StringBuilder();
        for (IPath entry : ppath.getPropathEntries())
        {
            buffer.append(entry.toOSString());
            buffer.append(',');
        }
        this.propath = buffer.toString();
    }

    public boolean update()
    {
        return true;
    }

    public boolean isValid()
    {
        // A null or whitespace-only path is rejected before any File is built.
        if (filePath == null || filePath.trim().length() == 0)
        {
            return false;
        }

        File file = new File(filePath);

        // Rejects a missing path and also a path that names a directory.
        if (!file.exists() || !file.isFile())
        {
            return false;
        }

        return true;
    }
}
