/*
 * Checks that CodeModelElementProvider, fed by TypeInfoGatherer, collects the non-generic classes
 * and interfaces of a code model's libraries and stops on a canceled monitor. The code model is a
 * dynamic proxy over fixed libraries. Its accept visits the model and then each library, and that
 * walk is how the gatherer reaches the TypeInfo entries the type helper registers. Results are
 * compared as sorted sets of full names, so the order of visiting does not matter.
 */
package com.daltelin.core.metadata.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IOpenEdgeElement;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.impl.LibraryInfo;
import com.daltelin.core.metadata.impl.TypeInfo;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * Searching a code model for its classes and interfaces.
 */
class CodeModelElementProviderTest {

    /**
     * Registers a TypeInfo in the library and returns it. The source path is the library's full
     * path, then the name with dots turned into slashes, then .cls: in /work/src, acme.util.Helper
     * gives /work/src/acme/util/Helper.cls. The class flag is the negation of the interface flag,
     * so each type is exactly one of the two.
     */
    private static TypeInfo type(LibraryInfo library, String name, boolean isInterface, boolean isGeneric) {
        TypeInfo type = new TypeInfo();
        type.setName(name);
        type.setSourceFilePath(library.getFullPath() + "/" + name.replace('.', '/') + ".cls");
        type.setInterface(isInterface);
        type.setClass(!isInterface);
        type.setGeneric(isGeneric);
        library.addClassEntry(type);
        return type;
    }

    /** The code model, as its owner would give it: its libraries, visited in turn. */
    private static ICodeModel codeModel(ILibraryInfo... libraries) {
        // Only getLibraries, accept and getType are answered, and getType returns 1. Any other
        // call throws UnsupportedOperationException naming the method, so a provider that asks the
        // model for more makes the test fail. accept goes into the libraries only when the visitor
        // returns true for the model itself.
        return (ICodeModel) Proxy.newProxyInstance(ICodeModel.class.getClassLoader(), new Class<?>[] { ICodeModel.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getLibraries":
                        return libraries;
                    case "accept":
                        IOpenEdgeElementVisitor visitor = (IOpenEdgeElementVisitor) args[0];
                        if (visitor.visit((IOpenEdgeElement) proxy))
                            for (ILibraryInfo library : libraries)
                                library.accept(visitor);
                        return null;
                    case "getType":
                        return 1;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * acme.util.List<T> is the one generic type and the one registered type left out of the
     * expected set. Base sits in a second library, which shows that both libraries are searched.
     * With one gatherer, getInitialElements returns an empty array.
     */
    @Test
    void findsEveryNonGenericClassAndInterface() throws Exception {
        LibraryInfo src = new LibraryInfo(ILibraryInfo.LibraryType.PathEntry, new Path("/work/src"), "src");
        type(src, "acme.Customer", false, false);
        type(src, "acme.IShape", true, false);
        type(src, "acme.util.List<T>", false, true);
        type(src, "acme.util.Helper", false, false);
        LibraryInfo lib = new LibraryInfo(ILibraryInfo.LibraryType.PathEntry, new Path("/work/lib"), "lib");
        type(lib, "Base", false, false);

        CodeModelElementProvider provider = new CodeModelElementProvider(codeModel(src, lib), new TypeInfoGatherer());
        Set<String> names = new TreeSet<String>();
        for (IOpenEdgeElement element : provider.getCodeElements(new NullProgressMonitor()))
            names.add(((TypeInfo) element).getFullName());
        assertEquals(new TreeSet<String>(Arrays.asList("Base", "acme.Customer", "acme.IShape", "acme.util.Helper")), names);
        assertEquals(0, provider.getInitialElements(new NullProgressMonitor()).length);
    }

    /**
     * The monitor is canceled before any call, so both searches must end in InterruptedException
     * instead of returning results. Here the provider is built with two gatherers.
     */
    @Test
    void aCanceledSearchStops() {
        LibraryInfo src = new LibraryInfo(ILibraryInfo.LibraryType.PathEntry, new Path("/work/src"), "src");
        type(src, "acme.Customer", false, false);
        NullProgressMonitor monitor = new NullProgressMonitor();
        monitor.setCanceled(true);
        CodeModelElementProvider provider = new CodeModelElementProvider(codeModel(src), new TypeInfoGatherer(),
                new TypeInfoGatherer());
        assertThrows(InterruptedException.class, () -> provider.getCodeElements(monitor));
        assertThrows(InterruptedException.class, () -> provider.getInitialElements(monitor));
    }
}
