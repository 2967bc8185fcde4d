/*
 * Describes one parameter of a class method. The parameter is read from a record at an absolute
 * offset. The name offset and TextArea come from OO4GLClassElement. Type, mode and flags are kept
 * as raw codes and turned into names or metadata objects on request. Data type code 42 marks a
 * class-typed parameter. For such a parameter the type name is the string at argument_name_offset,
 * not a built-in type. equals and hashCode both build a Parameter from the same six derived
 * values, so the two stay consistent.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.Parameter;
import com.daltelin.core.metadata.ParameterMode;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class MethodParameter extends OO4GLClassElement implements IParameter {
    /**
     * Record length reported by size().
     */
    private static final int METHOD_PARAMETER_SIZE = 24;
    private int extent;
    private int crc_value;

    private int parameter_flags;
    private int parameter_type;
    private int parameter_mode;

    private int data_type;

    private int argument_name_offset;
    private int full_name_length;
    private int paramNum;

    /**
     * paramNum is used only to make a name when the record has none.
     */
    protected MethodParameter(TextArea textArea, int paramNum) {
        super(textArea);
        this.paramNum = paramNum;
    }

    /**
     * Fields are read in stored order, with two unused bytes skipped before the two offsets.
     */
    protected void read(BufferedRandomAccessFile rfile, long parameter_offset) throws IOException {
        rfile.seek(parameter_offset);

        parameter_type = RCodeUtils.readShort(rfile);
        parameter_mode = RCodeUtils.readShort(rfile);
        extent = RCodeUtils.readShort(rfile);
        data_type = RCodeUtils.readShort(rfile);
        crc_value = RCodeUtils.readShort(rfile);
        parameter_flags = RCodeUtils.readShort(rfile);
        full_name_length = RCodeUtils.readShort(rfile);
        // next 2 bytes are not used
        rfile.read(new byte[2]);
        argument_name_offset = RCodeUtils.readLong(rfile);
        name_offset = RCodeUtils.readLong(rfile);
    }

    @Override
    protected void print() {
        System.out.println("Method Parameter ===========");
        System.out.println("Parameter Name: " + getName());
        System.out.println("Argument Name: " + getArgumentName());
        System.out.println("Parameter Type: " + getDataType());
        System.out.println("Parameter Extent: " + extent);
        System.out.println("Paramter CRC Value: " + crc_value);
        System.out.println("Parameter Mode: " + getMode());
        System.out.println("Parameter Flags: " + parameter_flags);
        System.out.println("Parameter Type: " + getParameterType());
        System.out.println("Bind: " + isBind());
        System.out.println("Append: " + isAppend());
        System.out.println("Handle: " + isHandle());
        System.out.println();
    }

    @Override
    protected int size() {
        return METHOD_PARAMETER_SIZE;
    }

    @Override
    public int getExtent() {
        return extent;
    }

    public IDataType getABLDataType() {
        if (data_type == 42) // class type
        {
            // A class type is built from its name string, which getDataType reads from the
            // TextArea.
            return DataTypes.createDataType(getDataType());
        }
        return DataTypes.dTypeToDataType(data_type);
    }

    @Override
    public String getDataType() {
        if (data_type == 42) {
            // This reads the same offset as getArgumentName. A failed lookup gives an empty type
            // name instead of an exception.
            try {
                return this.textArea.getString(argument_name_offset);
            }
            catch (IOException e) {
                return "";
            }
        }
        IDataType dType = DataTypes.dTypeToDataType(data_type);
        // Non-class codes are mapped through DataTypes to their ABL name.
        return dType.getABLName(true);
    }

    public String getArgumentName() {
        // A zero or negative offset, or a missing TextArea, gives the placeholder text instead of
        // a lookup.
        if (argument_name_offset > 0 && this.textArea != null) {
            try {
                return this.textArea.getString(argument_name_offset);
            }
            catch (IOException e) {
                return "<missing argument name>";
            }
        }
        else {
            return "<missing argument name>";
        }
    }

    public ParameterMode getABLMode() {
        return ParameterMode.getParameterMode(parameter_mode);
    }

    @Override
    public ParameterType getParameterType() {
        return ParameterType.getParameterType(parameter_type);
    }

    @Override
    public String getMode() {
        // Raw mode codes map to keywords. For example, 6110 gives "INPUT-OUTPUT", and any unlisted
        // code, such as 0, falls through to "INPUT".
        switch (parameter_mode) {
            case 1070:
                return "BUFFER";
            case 6028:
                return "INPUT";
            case 6049:
                return "OUTPUT";
            case 6110:
                return "INPUT-OUTPUT";
        }
        return "INPUT";
    }

    @Override
    public String getName() {
        // If we dont have a name from the text area, make up one.
        if (name_offset > 0) {
            // The base lookup can still give "<missing name>" if the TextArea is null or the read
            // fails.
            return super.getName();
        }
        else {
            // Positional name built from the parameter number.
            return new StringBuilder("arg").append(String.valueOf(paramNum)).toString();
        }
    }

    @Override
    public boolean equals(Object o) {
        // A new Parameter is built on every call, so each comparison also repeats the TextArea
        // lookups for the name and the type.
        return new Parameter(this.getName(), this.getDataType(), this.isClassDataType(), this.getMode(), this.getExtent(), this.getParameterType()).equals(o);
    }

    @Override
    public int hashCode() {
        return new Parameter(this.getName(), this.getDataType(), this.isClassDataType(), this.getMode(), this.getExtent(), this.getParameterType()).hashCode();
    }

    @Override
    public boolean isClassDataType() {
        if (data_type == 42) {
            return true;
        }
        return false;
    }

    /* Flag bit value 4 marks a BIND parameter */
    public boolean isBind() {
        // With parameter_flags 6, this and isHandle are true, while isAppend is false.
        if ((parameter_flags & 4) != 0) {
            return true;
        }
        return false;
    }

    /* Flag bit value 1 marks an APPEND parameter */
    public boolean isAppend() {
        if ((parameter_flags & 1) != 0) {
            return true;
        }
        return false;
    }

    /* Flag bit value 2 marks a HANDLE parameter */
    public boolean isHandle() {
        if ((parameter_flags & 2) != 0) {
            return true;
        }
        return false;
    }

}
