/*
 * Stand-in for OpenEdge's native type library liboeacb (the Java half): answers the native methods of
 * com.daltelin.core.otm.OTM, forwarded by oeacb.c, from real r-code files and procedure libraries read with
 * the project's own r-code reader (com.daltelin.core.reflect). Built-in types are the class r-code files under
 * <DLC>/builtin. There is no .NET here: assemblies and generic types are never found.
 */
package com.daltelin.stubs.oeacb;

import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.core.metadata.ScalarDataType;
import com.daltelin.core.otm.BufferInfo;
import com.daltelin.core.otm.EventInfo;
import com.daltelin.core.otm.MemberInfo;
import com.daltelin.core.otm.MethodInfo;
import com.daltelin.core.otm.OBTypeInfo;
import com.daltelin.core.otm.ParameterInfo;
import com.daltelin.core.otm.PropertyInfo;
import com.daltelin.core.otm.VariableInfo;
import com.daltelin.core.otm.ABLDataType;
import com.daltelin.core.reflect.AccessibleClassElement;
import com.daltelin.core.reflect.BufferElement;
import com.daltelin.core.reflect.EventElement;
import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.core.reflect.LibraryEntry;
import com.daltelin.core.reflect.MethodElement;
import com.daltelin.core.reflect.MethodParameter;
import com.daltelin.core.reflect.ProgressLibrary;
import com.daltelin.core.reflect.PropertyElement;
import com.daltelin.core.reflect.RCodeClassInfo;
import com.daltelin.core.reflect.RCodeObject;
import com.daltelin.core.reflect.TypeInformation;
import com.daltelin.core.reflect.VariableElement;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TypeLibrary {

    /** Where the r-code of each loaded type is: a .r file, or a member of a .pl. */
    private static final class Source {
        final File file;
        final String entry;

        Source(File file, String entry) {
            this.file = file;
            this.entry = entry;
        }
    }

    private static File dlc;
    private static final Map<String, Source> types = new HashMap<String, Source>();

    /** Called once by oeacb.c with the path of the loaded library (DLC/lib/liboeacb.so). */
    public static void init(String libraryPath) {
        dlc = new File(libraryPath).getAbsoluteFile().getParentFile().getParentFile();
    }

    public static synchronized void initializeOTM() {
        types.clear();
    }

    public static synchronized void initializeOTM1() {
        types.clear();
    }

    public static synchronized void releaseOTMEntries() {
        types.clear();
    }

    public static synchronized void setDLCPath(String dlcPath) {
        dlc = new File(dlcPath);
    }

    public static void setAssembliesPath(String assembliesPath) {
    }

    public static String[] loadAssembly(String pathName) {
        return new String[2];
    }

    public static void getAssemblyTypes(String pathName, List<String> classes, List<String> interfaces) {
    }

    public static boolean loadAssemblyType(String typeName) {
        return false;
    }

    public static int loadGenericType(String typeName) {
        return -1;
    }

    public static void getBuiltInTypes(List<String> classes, List<String> interfaces) {
        addBuiltIns(new File(dlc, "builtin"), classes, interfaces);
    }

    private static void addBuiltIns(File dir, List<String> classes, List<String> interfaces) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                addBuiltIns(file, classes, interfaces);
            } else if (file.getName().endsWith(".r")) {
                String[] type = loadRcodeType(file.getPath());
                if (type != null)
                    (type[0].equals("I") ? interfaces : classes).add(type[1]);
            }
        }
    }

    /** @return {"C" or "I", type name}, or null when the file is no class r-code */
    public static synchronized String[] loadRcodeType(String pathName) {
        return register(new Source(new File(pathName), null));
    }

    public static synchronized String[] loadRcodeTypeFromPL(String pathName, String fileName, long offset, long len) {
        return register(new Source(new File(pathName), fileName));
    }

    private static String[] register(Source source) {
        try {
            return read(source, new Reader<String[]>() {
                public String[] read(RCodeClassInfo info) throws Exception {
                    types.put(info.getName(), source);
                    return new String[] { info.isInterface() ? "I" : "C", info.getName() };
                }
            });
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void getTypeInfo(OBTypeInfo typeInfo) throws Exception {
        Source source = types.get(typeInfo.getName());
        if (source == null) {
            typeInfo.setErrorCode(1);
            return;
        }
        read(source, new Reader<Object>() {
            public Object read(RCodeClassInfo info) throws Exception {
                call(typeInfo, "setType", int.class, info.isInterface() ? 2 : 1);
                call(typeInfo, "setIsFinal", boolean.class, info.isFinal());
                call(typeInfo, "setIsAbstract", boolean.class, info.isAbstract());
                TypeInformation[] interfaces = info.getInterfaces();
                String[] names = new String[interfaces.length];
                for (int i = 0; i < names.length; i++)
                    names[i] = interfaces[i].getName();
                call(typeInfo, "setInterfaceNames", String[].class, names);
                String base = info.getBaseType();
                if (base == null || base.startsWith("<missing"))
                    typeInfo.setIsRootType(true);
                else
                    call(typeInfo, "setBaseTypeName", String.class, base);
                return null;
            }
        });
    }

    public static synchronized void getMembers(OBTypeInfo typeInfo) throws Exception {
        Source source = types.get(typeInfo.getName());
        if (source == null)
            return;
        read(source, new Reader<Object>() {
            public Object read(RCodeClassInfo info) throws Exception {
                for (MethodElement m : info.getConstructors())
                    typeInfo.addConstructor(method(typeInfo, m, true));
                for (MethodElement m : info.getMethods())
                    typeInfo.addMember(method(typeInfo, m, false));
                for (PropertyElement p : info.getProperties()) {
                    IDataType type = p.getDataType();
                    PropertyInfo property = new PropertyInfo(typeInfo, p.getName(), dType(type), sType(type), 0);
                    variable(property, p);
                    call(property, "setGetterAccessMode", int.class, accessMode(p.getGetter()));
                    call(property, "setSetterAccessMode", int.class, accessMode(p.getSetter()));
                    typeInfo.addMember(property);
                }
                for (VariableElement v : info.getVariables()) {
                    IDataType type = v.getDataType();
                    VariableInfo variable = new VariableInfo(typeInfo, v.getName(), dType(type), sType(type));
                    variable(variable, v);
                    typeInfo.addMember(variable);
                }
                for (EventElement e : info.getEvents()) {
                    IDataType type = e.getReturnType();
                    EventInfo event = new EventInfo(typeInfo, e.getName(), dType(type), sType(type), e.getDelegateName());
                    access(event, e);
                    call(event, "setParameters", ParameterInfo[].class, parameters(e.getParameters()));
                    typeInfo.addMember(event);
                }
                for (BufferElement b : info.getBuffers()) {
                    BufferInfo buffer = new BufferInfo(typeInfo, b.getName(), b.getDatabaseName(), b.getTableName());
                    access(buffer, b);
                    typeInfo.addMember(buffer);
                }
                return null;
            }
        });
    }

    private static MethodInfo method(OBTypeInfo typeInfo, MethodElement m, boolean constructor) throws Exception {
        IDataType type = m.getReturnType();
        MethodInfo method = new MethodInfo(typeInfo, m.getName(), new ABLDataType(dType(type), sType(type)),
                m.isPublic() ? MemberInfo.MEMBER_PUBLIC : m.isProtected() ? MemberInfo.MEMBER_PROTECTED
                        : MemberInfo.MEMBER_PRIVATE, m.isFinal(), m.isStatic(), null, constructor, parameters(m.getParameters()));
        call(method, "setExtent", int.class, extent(m.getExtent()));
        return method;
    }

    private static void variable(VariableInfo variable, VariableElement v) throws Exception {
        access(variable, v);
        call(variable, "setExtent", int.class, extent(v.getExtent()));
    }

    private static void access(MemberInfo member, AccessibleClassElement element) throws Exception {
        call(member, "setIsPublic", boolean.class, element.isPublic());
        call(member, "setIsProtected", boolean.class, element.isProtected());
        call(member, "setIsPrivate", boolean.class, element.isPrivate());
        call(member, "setIsStatic", boolean.class, element.isStatic());
    }

    private static ParameterInfo[] parameters(IParameter[] params) {
        ParameterInfo[] result = new ParameterInfo[params.length];
        for (int i = 0; i < params.length; i++) {
            MethodParameter p = (MethodParameter) params[i];
            int dType = p.isClassDataType() ? 42 : dType(p.getABLDataType());
            result[i] = new ParameterInfo(parameterType(p.getParameterType()), mode(p.getMode()), extent(p.getExtent()), dType,
                    p.isClassDataType() ? p.getDataType() : null, p.getName());
        }
        return result;
    }

    /** The r-code's indefinite extent (32769) as the class browser means it (ABLDataType.INDEFINITE_EXTENT). */
    private static int extent(int extent) {
        return extent == IDataType.INTERNAL_INDEFINITE_EXTENT ? ABLDataType.INDEFINITE_EXTENT : extent;
    }

    private static int parameterType(ParameterType type) {
        switch (type) {
            case TABLE: return 3;
            case BUFFER: return 4;
            case DATASET: return 6;
            default: return 2;
        }
    }

    private static int mode(String mode) {
        if (mode.equals("OUTPUT")) return ParameterInfo.SMOUTPT;
        if (mode.equals("INPUT-OUTPUT")) return ParameterInfo.SMINOUT;
        if (mode.equals("BUFFER")) return 1070;
        return ParameterInfo.SMINPUT;
    }

    private static int accessMode(IAccessorInformation access) {
        if (access == null) return -1;
        if (access.isPublic()) return MemberInfo.MEMBER_PUBLIC;
        if (access.isProtected()) return MemberInfo.MEMBER_PROTECTED;
        return MemberInfo.MEMBER_PRIVATE;
    }

    private static int dType(IDataType type) {
        return type instanceof ScalarDataType ? ((ScalarDataType) type).getDType() : 42;
    }

    private static String sType(IDataType type) {
        return type instanceof ScalarDataType ? null : type.getDataTypeName();
    }

    /** Calls one of the protected setters OTM's native code calls. */
    private static void call(Object target, String name, Class<?> type, Object value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, type);
                m.setAccessible(true);
                m.invoke(target, value);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    private interface Reader<T> {
        T read(RCodeClassInfo info) throws Exception;
    }

    /** Opens the r-code of a source, hands its class info to the reader and closes it again. */
    private static <T> T read(Source source, Reader<T> reader) throws Exception {
        if (source.entry == null) {
            RCodeObject rcode = new RCodeObject(source.file);
            try {
                return rcode.isClass() ? reader.read(rcode.getClassInfo()) : null;
            } finally {
                rcode.dispose();
            }
        }
        ProgressLibrary library = new ProgressLibrary(source.file);
        library.open();
        try {
            for (LibraryEntry entry : library.list()) {
                if (entry.getName().equals(source.entry) && entry.getRCodeObject() != null
                        && entry.getRCodeObject().isClass())
                    return reader.read(entry.getRCodeObject().getClassInfo());
            }
            return null;
        } finally {
            library.close();
        }
    }

    private TypeLibrary() {
    }
}
