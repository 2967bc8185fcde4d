/*
 * Tests OTMUtil's conversion of generic type names between ABL and .NET forms, its display names
 * and its HTML encoding, and ABLDataType's mapping between data-type codes and names. The platform
 * is started once before any test.
 */
package com.daltelin.core.otm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.daltelin.core.metadata.IDataType;
import com.daltelin.pdt.core.EclipsePlatform;

@Tag("platform")
class OTMUtilTest {

    @BeforeAll
    static void platform() throws Exception {
        EclipsePlatform.plugin();
    }

    @Test
    void convertsGenericNamesBetweenABLAndDotNet() {
        // Two type arguments become the `2 arity suffix with each argument in its own brackets.
        // Reading that .NET name back gives ABL data-type names joined by a comma and a space, not
        // the .NET argument names.
        IDataType abl = OTMUtil.parseABLTypeName("System.Collections.Generic.Dictionary<System.String,System.Int32>");
        String dotNet = abl.getDotNetName();
        assertEquals("System.Collections.Generic.Dictionary`2[[System.String],[System.Int32]]", dotNet);
        assertEquals("System.Collections.Generic.Dictionary<character, integer>",
                OTMUtil.parseDotNetTypeName(dotNet).getABLName(false));
        assertEquals("System.Collections.Generic.List<System.String>",
                OTMUtil.calculateDisplayName("System.Collections.Generic.List`1", new String[] { "System.String" }));
        assertEquals("List&lt;T&gt;", OTMUtil.htmlEncode("List<T>"));
    }

    @Test
    void tablesABLDataTypes() {
        assertEquals("character", new ABLDataType(1, null).getDataTypeName());
        assertEquals("System.Int32", new ABLDataType(4, null).getCLRDataTypeName());
        assertEquals(41, ABLDataType.getDType("INT64"));
        // For code 42 the data-type name is the class name passed to the constructor, not a fixed
        // name.
        assertEquals("demo.Shape", new ABLDataType(42, "demo.Shape").getDataTypeName());
    }
}
