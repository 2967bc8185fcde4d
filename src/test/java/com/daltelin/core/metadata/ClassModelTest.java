/*
 * Parses an ABL class with ASTManager and checks the infos OOABLUtil builds from its methods,
 * constructor, property and events: names, access, static flag, return and parameter types, modes,
 * labels and full descriptions. It then copies those infos into a ClassInfo description and checks
 * what that description keeps. The other tests use the same model in different ways. One builds
 * MethodInfo and ParameterInfo by hand to check label formatting. Others check DataTypes lookups
 * by name, numeric id and .NET name, check that the metadata setters refuse bad names, and check
 * that a cloned ProcedureInfo gets members of its own.
 */
package com.daltelin.core.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.metadata.impl.DataType;
import com.daltelin.core.metadata.impl.EventInfo;
import com.daltelin.core.metadata.impl.FunctionInfo;
import com.daltelin.core.metadata.impl.ParameterInfo;
import com.daltelin.core.metadata.impl.ProcedureInfo;
import com.daltelin.core.metadata.impl.TypeInfo;
import com.daltelin.core.metadata.impl.VariableInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.CompilationUnit;
import com.daltelin.pdt.core.ast.MethodDeclaration;

import org.junit.jupiter.api.Test;

/**
 * The code model of an ABL class (members with their signatures and labels) and the class
 * description built from it.
 */
class ClassModelTest {

    /**
     * Builds a detached ParameterInfo whose constructor argument becomes its parent; the clone
     * test passes a ProcedureInfo here and later expects getParent to return it. An extent of 0
     * adds nothing to a label, 3 shows as "EXTENT 3", and -1 shows as a bare "EXTENT", as the
     * Count label below pins.
     */
    private static ParameterInfo parameter(ICodeElementInfo method, String name, ParameterMode mode,
            ParameterType type, IDataType dataType, int extent) {
        ParameterInfo parameter = new ParameterInfo(method);
        parameter.setName(name);
        parameter.setParameterMode(mode);
        parameter.setParameterType(type);
        parameter.setDataType(dataType);
        parameter.setExtent(extent);
        return parameter;
    }

    /**
     * The impl MethodInfo is written out in full because the unqualified MethodInfo in this
     * package is a different class, used later for the ClassInfo description. Every method built
     * here is PUBLIC.
     */
    private static com.daltelin.core.metadata.impl.MethodInfo method(TypeInfo type, String name, boolean constructor) {
        com.daltelin.core.metadata.impl.MethodInfo method = new com.daltelin.core.metadata.impl.MethodInfo(type);
        method.setName(name);
        method.setConstructor(constructor);
        method.setAccessMode(AccessMode.PUBLIC);
        return method;
    }

    /**
     * Picks the first parsed method whose name matches exactly, case-sensitively; with no match,
     * get() throws NoSuchElementException and the test fails there.
     */
    private static MethodDeclaration method(CompilationUnit cu, String name) {
        return cu.getMethods().stream().filter(m -> name.equals(m.getName())).findFirst().get();
    }

    @Test
    void classModelFromTheDeclarationsOfAClass() throws Exception {
        // The source declares one of each member kind the test reads back: a property, an event
        // with a SIGNATURE and one with a DELEGATE, a constructor, a destructor, a public static
        // method and a private method.
        CompilationUnit cu = (CompilationUnit) ASTManager.getASTManager().createAST("CLASS acme.Customer INHERITS acme.Base:\n"
                + "  DEFINE PUBLIC PROPERTY Name AS CHARACTER NO-UNDO GET. SET.\n"
                + "  DEFINE PUBLIC EVENT Changed SIGNATURE VOID (INPUT p AS INTEGER).\n"
                + "  DEFINE PUBLIC EVENT Done DELEGATE acme.Handler.\n"
                + "  CONSTRUCTOR PUBLIC Customer (INPUT pName AS CHARACTER):\n  END CONSTRUCTOR.\n"
                + "  DESTRUCTOR PUBLIC Customer ():\n  END DESTRUCTOR.\n"
                + "  METHOD PUBLIC STATIC INTEGER Tally (INPUT-OUTPUT t AS INT64, OUTPUT o AS acme.Order):\n"
                + "    RETURN 0.\n  END METHOD.\n"
                + "  METHOD PRIVATE VOID Reset ():\n  END METHOD.\n"
                + "END CLASS.\n", null, null, 0);

        IMethodInfo tally = OOABLUtil.getMethod(method(cu, "Tally"), null);
        assertEquals("Tally", tally.getName());
        assertTrue(tally.isStatic());
        assertEquals(AccessMode.PUBLIC, tally.getAccessMode());
        // Built-in types are compared with assertSame, so the parsed return type must be the same
        // object DataTypes hands out by name, not just an equal one.
        assertSame(DataTypes.getDataType("INTEGER"), tally.getReturnType().getDataType());
        IParameterInfo[] parameters = tally.getParameters();
        assertEquals(ParameterMode.INPUT_OUTPUT, parameters[0].getMode());
        assertSame(DataTypes.getDataType("INT64"), parameters[0].getDataType());
        assertEquals(ParameterMode.OUTPUT, parameters[1].getMode());
        // A class-typed parameter keeps its qualified name, "acme.Order", as the data type name.
        assertEquals("acme.Order", parameters[1].getDataType().getDataTypeName());
        IMethodInfo reset = OOABLUtil.getMethod(method(cu, "Reset"), null);
        assertEquals(AccessMode.PRIVATE, reset.getAccessMode());
        // The label is name, parameter list in brackets, return type, then " - " and a container
        // name, which is empty for this parsed method. A method built under a TypeInfo ends in "-
        // Customer" instead (see memberLabelsShowTheirSignatures).
        assertEquals("Reset() VOID - ", reset.getDescription().getLabel());
        assertEquals("Reset()\nReturns VOID  value.", reset.getDescription().getFullDescription());
        IMethodInfo constructor = OOABLUtil.getMethod(cu.getConstructors().get(0), null);
        assertTrue(constructor.isConstructor());
        IPropertyInfo name = OOABLUtil.getProperty(cu.getProperties().get(0), null);
        assertSame(DataTypes.getDataType("CHARACTER"), name.getDataType());
        // The impl EventInfo is used here for isSignature, isDelegate and getDelegateDataType;
        // events are taken by position, so Changed must stay the first event in the source and
        // Done the second.
        EventInfo changed = (EventInfo) OOABLUtil.getEvent(cu.getEvents().get(0), null);
        assertTrue(changed.isSignature());
        assertSame(DataTypes.getDataType("INTEGER"), changed.getParameters()[0].getDataType());
        // A signature event is labelled like a method: each parameter shows its mode and type but
        // not its name p, and a VOID return is shown.
        assertEquals("Changed(INPUT INTEGER) VOID - ", changed.getDescription().getLabel());
        assertEquals("Changed(INPUT INTEGER)\nReturns VOID  value.", changed.getDescription().getFullDescription());
        EventInfo done = (EventInfo) OOABLUtil.getEvent(cu.getEvents().get(1), null);
        assertTrue(done.isDelegate());
        assertFalse(done.isSignature());
        assertEquals("acme.Handler", done.getDelegateDataType().getDataTypeName());
        // A delegate event has no parameter list, and its label and full description are the same:
        // the name, " - ", then the delegate type.
        assertEquals("Done - acme.Handler", done.getDescription().getLabel());
        assertEquals("Done - acme.Handler", done.getDescription().getFullDescription());

        // the class description built from the code model
        ClassInfo classInfo = new ClassInfo();
        // These setters check names and can throw InvalidNameException (see
        // invalidNamesAreRefused), which is one reason the test declares throws Exception.
        classInfo.setClassName("Customer");
        classInfo.setPackageName("acme");
        classInfo.setSuperClassName("acme.Base");
        // Methods and the constructor share one array, and getMethods and getConstructors each
        // pick their own kind from it.
        IMethodInfo[] members = { tally, reset, constructor };
        for (MethodInfo method : OOABLUtil.getMethods(members))
            if (!method.getName().equals(constructor.getName()))
                classInfo.addMethod(method);
        for (Constructor c : OOABLUtil.getConstructors(members))
            classInfo.addConstructor(c);
        // The destructor is described only by the name of the parsed DESTRUCTOR, "Customer".
        classInfo.setDestructor(new Destructor(cu.getDestructor().get(0).getName()));
        classInfo.addEvent(changed);

        // The qualified name joins package and class name with a dot: "acme" and "Customer" give
        // "acme.Customer"; setting a super class is what makes isInherited true.
        assertEquals("acme.Customer", classInfo.getQualifiedName());
        assertTrue(classInfo.isInherited());
        assertEquals("Customer", classInfo.getDestructor().getName());
        assertSame(changed, classInfo.getEvents().iterator().next());
        // tally is added before reset, yet the description lists Reset at index 0 and Tally at 1,
        // and these assertions depend on that order.
        MethodInfo tallyMethod = classInfo.getMethods().get(1);
        assertEquals("Tally", tallyMethod.getName());
        // In the description, the return type and parameter mode are plain strings ("INTEGER",
        // "INPUT-OUTPUT") rather than the IDataType and ParameterMode objects of the code model.
        assertEquals("INTEGER", tallyMethod.getReturnType());
        assertTrue(tallyMethod.isStatic());
        assertEquals("INPUT-OUTPUT", tallyMethod.getParameters()[0].getMode());
        assertEquals("VOID", classInfo.getMethods().get(0).getReturnType());
        assertEquals("pName", classInfo.getConstructors().iterator().next().getParameters()[0].getName());
    }

    @Test
    void memberLabelsShowTheirSignatures() throws Exception {
        // The TypeInfo is named "acme.Customer", but the labels below end in "Customer" alone.
        TypeInfo type = new TypeInfo();
        type.setName("acme.Customer");
        type.setClass(true);

        com.daltelin.core.metadata.impl.MethodInfo count = method(type, "Count", false);
        count.setStatic(true);
        // The lower-case name still yields a type that the label prints as INTEGER; extent 0 keeps
        // EXTENT off the return type.
        count.setReturnType(DataTypes.getDataType("integer"), 0);
        // The four parameters cover four label forms. A variable with extent 3 prints "INT64
        // EXTENT 3". A temp-table element of HANDLE type prints "TABLE-HANDLE". A DATASET whose
        // data type is INVALID prints no type. A class type with extent -1 prints its name
        // followed by "EXTENT".
        count.setParameters(new IParameterInfo[] {
                parameter(count, "t", ParameterMode.getParameterMode(ParameterTypes.MODE_INPUT_OUTPUT),
                        ParameterType.VARIABLE, DataTypes.createDataType("INT64"), 3),
                parameter(count, "h", ParameterMode.OUTPUT, ParameterType.getParameterType(ParameterTypes.ELEMENT_TEMP_TABLE),
                        DataTypes.HANDLE, 0),
                parameter(count, "ds", ParameterMode.INPUT, ParameterType.DATASET, DataTypes.INVALID, 0),
                parameter(count, "o", ParameterMode.INPUT, ParameterType.VARIABLE,
                        DataTypes.createDataType("Progress.Lang.Object"), -1) });
        assertEquals("Count(INPUT-OUTPUT INT64 EXTENT 3, OUTPUT TABLE-HANDLE, INPUT DATASET,"
                + " INPUT Progress.Lang.Object EXTENT) INTEGER - Customer", count.getDescription().getLabel());

        com.daltelin.core.metadata.impl.MethodInfo reset = method(type, "Reset", false);
        // A null return type prints as VOID and an empty parameter array as "()".
        reset.setReturnType(null, 0);
        reset.setParameters(new IParameterInfo[0]);
        assertEquals("Reset() VOID - Customer", reset.getDescription().getLabel());
    }

    @Test
    void builtInAndClassDataTypes() {
        IDataType character = DataTypes.getDataType("character");
        assertEquals(502, ((ScalarDataType) character).getAstTokenID());
        assertEquals("System.String", character.getDotNetName());
        // dTypeToDataType maps numeric codes to the same shared instances getDataType returns, and
        // an unknown code gives null rather than throwing.
        assertSame(character, DataTypes.dTypeToDataType(1));
        assertSame(DataTypes.HANDLE, DataTypes.dTypeToDataType(10));
        assertSame(DataTypes.getDataType("CLOB"), DataTypes.getDataTypeFromID(19));
        assertNull(DataTypes.dTypeToDataType(42));
        // getDataType knows only built-in names and returns null for a class name, while
        // createDataType makes a non-scalar type for it.
        assertNull(DataTypes.getDataType("acme.Customer"));
        assertFalse(DataTypes.createDataType("acme.Customer").isScalar());
        // A DataType made from a .NET name maps back to the ABL scalar: System.Int64 to INT64,
        // System.DateTime to DATETIME.
        assertSame(DataTypes.getDataType("INT64"), new DataType("System.Int64").getScalarTypeName());
        assertSame(DataTypes.getDataType("DATETIME"), new DataType("System.DateTime").getScalarTypeName());
        // No extent gives an empty string, and the indefinite extent gives " EXTENT" with a
        // leading space, which is how labels come to read "INT64 EXTENT".
        assertEquals("", DataTypes.getExtentString(0));
        assertEquals(" EXTENT", DataTypes.getExtentString(IDataType.INTERNAL_INDEFINITE_EXTENT));
        // A BUFFER mode code maps to the INPUT_OUTPUT mode, while the buffer element code maps to
        // the BUFFER parameter type.
        assertEquals(ParameterMode.INPUT_OUTPUT, ParameterMode.getParameterMode(ParameterTypes.MODE_BUFFER));
        assertEquals(ParameterType.BUFFER, ParameterType.getParameterType(ParameterTypes.ELEMENT_BUFFER));
    }

    @Test
    void invalidNamesAreRefused() throws Exception {
        ClassInfo classInfo = new ClassInfo();
        // The refused names start with a digit, hold an empty part between dots, hold a space,
        // hold a '+', and hold a dot in a destructor name. Dotted names such as "acme.Base" pass
        // as super class names.
        assertThrows(InvalidNameException.class, () -> classInfo.setClassName("1Customer"));
        assertThrows(InvalidNameException.class, () -> classInfo.setSuperClassName("acme..Base"));
        assertThrows(InvalidNameException.class, () -> new InterfaceInfo().setClassName("I Shape"));
        // Building a Constructor or Destructor named "x" succeeds; only the later setName call is
        // expected to throw.
        assertThrows(InvalidNameException.class, () -> new Constructor("x", null, 0).setName("a+b"));
        assertThrows(InvalidNameException.class, () -> new Destructor("x").setName("a.b"));
    }

    @Test
    void aProcedureClonedToAnotherPathHasMembersOfItsOwn() {
        // util owns one function, one variable and one parameter, all created with util as
        // container or parent, plus a separate internal procedure, show.
        ProcedureInfo util = new ProcedureInfo();
        util.setName("util");
        util.setRelativePath("src");
        FunctionInfo add = new FunctionInfo(util);
        add.setName("add");
        VariableInfo total = new VariableInfo(util);
        total.setName("total");
        ProcedureInfo show = new ProcedureInfo();
        show.setName("show");
        show.setInternal(true);
        util.setFunctionInfos(new IFunctionInfo[] {add});
        util.setVariableInfos(new IVariableInfo[] {total});
        util.setParameterInfos(new IParameterInfo[] {parameter(util, "amount", ParameterMode.INPUT,
            ParameterType.VARIABLE, DataTypes.getDataType("INTEGER"), 0)});
        util.setInternalProcedureInfos(new IProcedureInfo[] {show});

        // The clone gets the new relative path. getFullName joins path, "/", name and ".p", so
        // util stays "src/util.p" and the copy is "lib/util.p".
        ProcedureInfo copy = util.clone("lib");
        assertEquals("src/util.p", util.getFullName());
        assertEquals("lib/util.p", copy.getFullName());
        // The same checks run on original and copy. Each function, variable and parameter must
        // point back to its own procedure, so the copy cannot share util's member objects, and
        // cloning must leave util's members pointing at util.
        for (ProcedureInfo procedure : new ProcedureInfo[] {util, copy}) {
            assertSame(procedure, procedure.getFunctions()[0].getCodeContainer());
            assertSame(procedure, procedure.getVariables()[0].getCodeContainer());
            assertSame(procedure, procedure.getParameters()[0].getParent());
        }
        assertEquals("add", copy.getFunctions()[0].getName());
        assertEquals("total", copy.getVariables()[0].getName());
        assertEquals("amount", copy.getParameters()[0].getName());
        // The original keeps the very show object, while the copy gets a different object with the
        // same name.
        assertSame(show, util.getInternalProcedures()[0]);
        assertEquals("show", copy.getInternalProcedures()[0].getName());
        assertFalse(show == copy.getInternalProcedures()[0]);
    }
}
