package com.daltelin.core.otm;

import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

import java.util.ArrayList;
import java.util.List;

public class OTMUtil
{
    /**
     * Sentinel returned by TypeNameTokenizer.lookahead once the position is past the input; the
     * parse methods compare against it to detect the end of a name.
     */
    private static final char EOF = 0;    
    /**
     * Return a link for the given element
     * @param info
     * @return A generated link
     */
    public static String getLink(IElementInfo info, IElementInfo base)
    {
        // When base is given, the anchor targets base while info only supplies a leading label,
        // giving 'infoName (<a ...>baseName</a>) '; with base null the result is just the anchor
        // for info.
        String prefix = "";
        if (base != null)
        {
            prefix = info.getName();
            info = base;
        }
        // The identity hash becomes the id in the href, and parseLinkData reads it back as an int,
        // so it identifies the object only for as long as that object is alive.
        int id = System.identityHashCode(info);
        String schema = "model";
        String elementType = null;
        String name = info.getName();
        
        // The visible text starts out equal to the name; only the empty package name changes it
        // below.
        String text = name;

        // Only element kinds 0, 4 and 6 get an anchor; any other kind leaves elementType null and
        // returns the plain name at the check below.
        switch (info.getElementType())
        {
            case 0:
                elementType = "library";
                break;

            case 4:
                elementType = "package";
                // An empty package name keeps the empty name in the href but shows '(default
                // package)' as the link text.
                if (name.equals(""))
                    text = "(default package)";
                break;

            case 6:
                elementType = "type";
                // Generic or constructed types are rendered piece by piece by calculateLink, so
                // each argument gets its own anchor; this return happens before the base prefix is
                // added at the end.
                if (info instanceof OBTypeInfo)
                {
                    OBTypeInfo tmti = (OBTypeInfo) info;
                    if (tmti.isGeneric() || tmti.isConstructedType())
                        return calculateLink(tmti.getName());
                }
                break;
        }
        
        // Unknown kinds return the bare name, without the base prefix.
        if (elementType == null)
            return info.getName();

        String link = "<a href=\"" + schema + "://" + elementType + "/"
                + id + ";" + name + "\">" + text + "</a>";
        if (base != null)
            link = prefix + " (" + link + ") ";
        return link;
    }
    
    /**
     * Replaces < and > with their entities so generic display names such as List<T> show as text
     * inside the anchor markup built by calculateLink.
     */
    public static String htmlEncode(String str)
    {
        str = str.replaceAll("<", "&lt;");
        str = str.replaceAll(">", "&gt;");
        return str;
    }
    
    /**
     * Return a link for the given element
     * @param info
     * @return A generated link
     */
    public static String getLink(IElementInfo info)
    {
        // Same as the two-argument form with no base, so the result is the bare anchor.
        return getLink(info, null);
    }
    
    /**
     * Wraps dataType in double quotes when asked and appends an EXTENT clause: extent 0 adds
     * nothing, a positive extent adds the count (for example 'x EXTENT 5'), and a negative one
     * adds only ' EXTENT'. A null dataType yields an empty string.
     */
    private static String formatDataTypeString(String dataType, boolean addQuotes, int extentValue)
    {
        StringBuffer returnedDataType = new StringBuffer();

        if (dataType != null)
        {
            if (addQuotes)
                returnedDataType.append("\"" + dataType + "\"");
            else
                returnedDataType.append(dataType);

            if (extentValue != 0)
            {
                returnedDataType.append(" EXTENT");
                if (extentValue > 0)
                    returnedDataType.append(" " + extentValue);
            }

        }
        return returnedDataType.toString();

    }    
    public static String getLink(String type, boolean defaultOnly)
    {
        // Delegates with extent 0, so no EXTENT clause is appended.
        return getLink(type, 0, defaultOnly);
    }
    public static String getLink(String dtype, int extentValue, boolean defaultOnly)
    {
        // Null or empty input skips all processing and is returned unchanged at the end.
        if (dtype != null && dtype.length() != 0)
        {
            // With defaultOnly false no markup is produced: a backquoted name becomes the found
            // type's display name, or else the parsed descriptor's ABL name, and otherwise the
            // string is returned as given.
            if (defaultOnly == false)
            {
                int idx = dtype.indexOf('`');
                if (idx != -1)
                {
                    ITypeInfo tti = OTM.getInstance().findType(dtype);
                    if (tti != null)
                        return tti.getDisplayName();
                    else
                    {
                        IDataType tnd = parseDotNetTypeName(dtype);
                        if (tnd != null)
                            return tnd.getABLName(false);
                    }
                }
                return dtype;
            }

            String suffix = "";
            boolean addQuotes = false;
            boolean isPointerReference = false;
            // A name already wrapped in quotes and longer than two characters is unwrapped here
            // and requoted by formatDataTypeString; names with a bracket or a backquote get quotes
            // added, so the output stays one quoted token.
            if (dtype.length() > 2 && (dtype.charAt(0) == '"') && (dtype.charAt(dtype.length()-1) == '"'))
            {
                addQuotes = true;
                dtype = dtype.substring(1, dtype.length()-1);
            }
            else if ((dtype.indexOf('[') != -1) || dtype.indexOf('`') != -1)
            {
                addQuotes = true;
            }

            // Pointer to class is encoded as <name>*
            if (dtype.length() > 1 && dtype.charAt(dtype.length() - 1) == '*')
            {
                // The trailing '*' is stripped so the lookup sees the plain name, and it is
                // appended again after the link is built.
                isPointerReference = true;
                dtype = dtype.substring(0, dtype.length() - 1);
            }

            // Generic names return here, before the suffix and pointer steps below, with
            // calculateLink producing one anchor per piece.
            if (dtype.indexOf('`') != -1)
            {
                // For generics, calculate the link for all pieces
                String link = calculateLink(dtype);

                return formatDataTypeString(link, addQuotes, extentValue);
            }

            // Some internal types are passed to the method with the [...] already attached
            int idx = dtype.indexOf("[");
            if (idx != -1)
            {
                // For example, 'Foo[]' looks up 'Foo' and then appends '[]' after the anchor or
                // the plain name.
                suffix = dtype.substring(idx);
                dtype = dtype.substring(0, idx);
            }

            // Check if a non-class data type or class data type
            ITypeInfo tti = null;
            // A basic ABL type name is looked up only when it contains a dot; every other name is
            // looked up. A failed lookup leaves the text unlinked but still quoted and extended.
            boolean isABLBasicType = ABLDataType.isABLBasicType(dtype);
            if (!isABLBasicType || dtype.indexOf('.') != -1)
            {
                tti = OTM.getInstance().findType(dtype);
            }

            if (tti == null)
            {
                dtype += suffix;
            }
            else
            {
                dtype = getLink(tti) + suffix;
            }
            if (isPointerReference)
            {
                dtype += "*";
            }

            return formatDataTypeString(dtype, addQuotes, extentValue);
        }
        return dtype;
    }
    
    /**
     * Calculates a clickable link for the passed .net type name
     * @param dotNetTypeName
     * @return The link or the passed value if not a valid .net type name
     */
    public static String calculateLink(String dotNetTypeName)
    {
        IDataType tnd = parseDotNetTypeName(dotNetTypeName);
        if (tnd != null)
            return calculateLink(tnd);
        else
            return dotNetTypeName;
    }
    
    /**
     * Calculates a clickable link for the passed type name descriptor
     * @param tnd The type name descriptor
     * @return A generated link or the passed value if not a valid .net type name
     */
    public static String calculateLink(IDataType tnd)
    {
        // Produces HTML with entity-escaped angle brackets around generic arguments, recursing
        // into each child descriptor; nested names joined by '+' are linked segment by segment,
        // all others as one anchor.
        String schema = "model";
        String elementType = "type";
        String suffix = null;
        StringBuilder result = new StringBuilder();
        ITypeInfo tti;
        boolean processInnerType;
        String ablDataTypeName;

        // Check for a datatype constant before search for the type
        int dType = 0;
        // A base type name that parses as a nonzero integer is treated as a data-type constant and
        // translated by ABLDataType without a class lookup; a parse failure leaves dType at 0 and
        // the name path is used.
        try
        {
            dType = Integer.parseInt(tnd.getBaseTypeName());
        }
        catch (NumberFormatException e)
        {
        }

        processInnerType = false;
        if (dType != 0)
        {
            ablDataTypeName = ABLDataType.getABLDataTypeName(dType);
            tti = null;
        }
        else
        {
            ablDataTypeName = ABLDataType.getABLDataTypeName(tnd.getBaseTypeName(), false);
            // A '+' marks a nested type name, which is handled segment by segment below unless the
            // name also carries a bracket suffix.
            processInnerType = (ablDataTypeName.indexOf('+') != -1);

            // Some internal types are passed to the method with the [...] already attached
            int index = ablDataTypeName.indexOf('[');
            // A bracket suffix such as '[]' is split off for the lookup and appended after the
            // anchor; it also turns off the nested-name path.
            if (index != -1)
            {
                tti = OTM.getInstance().findType(ablDataTypeName.substring(0, index));
                suffix = ablDataTypeName.substring(index);
                processInnerType = false;
            }
            else
            {
                tti = OTM.getInstance().findType(ablDataTypeName);
            }
        }

        if (processInnerType == true)
        {
            tti = null;

            // Each '+' segment is looked up by the accumulated prefix, so 'Outer`1+Inner' tries
            // 'Outer`1' and then 'Outer`1+Inner', and each segment links to its own type.
            String[] typeParts = ablDataTypeName.split("\\+");
            String sTypeName = null;
            int item = 0;
            int index;
            // Generic arguments come from the descriptor's children in order; item counts how many
            // have been used across all segments.
            List<IDataType> args = tnd.getChildren();
            boolean firstElement = true;

            for (String str : typeParts)
            {
                if (sTypeName == null)
                {
                    sTypeName = str;
                }
                else
                {
                    sTypeName += "+" + str;
                }

                tti = OTM.getInstance().findType(sTypeName);

                // Check for generics to see if we need to process arguments
                int nargs = 0;
                // The arity after the backquote is parsed and cut from the displayed segment; a
                // non-numeric arity leaves nargs at 0 and the text unchanged.
                index = str.indexOf('`');
                if (index != -1)
                {
                    try
                    {
                        nargs = Integer.parseInt(str.substring(index + 1));
                        str = str.substring(0, index);
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }

                if (tti != null)
                {
                    int id = System.identityHashCode(tti);
                    str = "<a href=\"" + schema + "://" + elementType + "/"
                            + id + ";" + tti.getName() + "\">" + str + "</a>";
                }

                // Segments after the first are rejoined with '+', so the output keeps the nesting
                // shape of the input.
                if (firstElement)
                {
                    result.append(str);
                    firstElement = false;
                }
                else
                {
                    result.append('+');
                    result.append(str);
                }

                if (nargs > 0)
                {
                    // While children remain, the next nargs of them are linked recursively; for
                    // example arity 2 with children A and B gives '&lt;A, B&gt;'.
                    if (args.size() > item)
                    {
                        // Process the argument
                        result.append("&lt;");
                        result.append(calculateLink(args.get(item++)));

                        while (--nargs > 0)
                        {
                            result.append(", ");
                            if (item >= args.size())
                                break;
                            result.append(calculateLink(args.get(item++)));
                        }
                        result.append("&gt;");
                    }
                    else if (tti != null)
                    {
                        // No arguments supplied, use the generic argument names of the type
                        result.append("&lt;");
                        // Without remaining children, a found type's declared generic argument
                        // names are listed instead; for a segment that is not found nothing is
                        // appended for its arity.
                        String[] strArgs = tti.getGenericArguments();
                        if (strArgs.length > 0)
                            result.append(strArgs[0]);
                        for (int k = 1; k < strArgs.length; k++)
                        {
                            result.append(", ");
                            result.append(strArgs[k]);
                        }
                        result.append("&gt;");
                    }
                }
            }
        }
        else
        {
            String link = null;
            if (tti != null)
            {
                int id = System.identityHashCode(tti);
                String typeName = tti.getDisplayName();
                // When explicit children are present, the display name is cut at its first '<' so
                // the arguments are not shown twice, since the children are appended after it.
                if (tnd.hasChildren())
                {
                    int index = typeName.indexOf('<');
                    if (index != -1)
                        typeName = typeName.substring(0, index);
                }
                // The display text goes through htmlEncode because a display name may itself
                // contain angle brackets.
                link = "<a href=\"" + schema + "://" + elementType + "/"
                        + id + ";" + tti.getName() + "\">" + htmlEncode(typeName) + "</a>";
                result.append(link);

                if (suffix != null)
                {
                    result.append(suffix);
                }
            }
            else
            {
                // Unresolved names are appended as plain text without an anchor.
                result.append(ablDataTypeName);
            }

            // Children are comma-separated inside &lt; and &gt;, each linked by a recursive call.
            if (tnd.hasChildren() == true)
            {
                result.append("&lt;");
                boolean firstElement = true;
                for (IDataType child : tnd.getChildren())
                {
                    if (firstElement == true)
                    {
                        firstElement = false;
                    }
                    else
                    {
                        result.append(", ");
                    }
                    result.append(calculateLink(child));
                }
                result.append("&gt;");
            }
        }

        return result.toString();
    }
    
    /**
     * Holds the pieces parseLinkData extracts from an href; elementType uses the same numbers
     * getLink switches on, with -1 for an unknown kind.
     */
    static public class LinkData 
    {
        public String schema;
        public int elementType;
        public int id;
        public String name;
    }
    
    public static LinkData parseLinkData(String location)
    {
        String[] expr = location.split("/");
        if (expr.length == 4)
        {
            LinkData data = new LinkData();
            String sElementType = expr[2];
            String tmp = expr[3];
            expr = tmp.split(";");
            if ((expr.length == 1) || (expr.length == 2))
            {
                try
                {
                    // A non-numeric id becomes 0 instead of failing, and a location without
                    // ';name' gives an empty name.
                    data.id = Integer.parseInt(String.valueOf(expr[0]));
                }
                catch (NumberFormatException e)
                {
                    data.id = 0;
                }
                if (expr.length == 1)
                {
                    data.name = "";
                }
                else
                {
                    data.name = expr[1];
                }

                // Kind names map back to the numbers getLink switches on, so a link built by
                // getLink round-trips to the same elementType.
                if ("library".equals(sElementType))
                    data.elementType = 0;
                else if ("package".equals(sElementType))
                    data.elementType = 4;
                else if ("type".equals(sElementType))
                    data.elementType = 6;
                else
                    data.elementType = -1;
                
                return data;
            }
        }
        return null;
    }

    /**
     * Return the externally visible name to .net for a parameterized name
     *    Foo`2 to Foo{`0,`1}
     * @param name
     * @return Name as displayed
     */
    public static String calculateCLRXMLName(String name)
    {
        // For example 'Foo`2' becomes 'Foo{`0,`1}'. Names without a backquote are returned
        // unchanged; a non-numeric arity or a name containing '+' yields null.
        int idx = name.indexOf('`');
        if (idx == -1)
            return name;
        
        StringBuilder str = new StringBuilder();

        if (name.indexOf('+') == -1)
        {
            // Have the format <type>`<number>
            String number = name.substring(idx + 1);
            str.append(name.substring(0, idx));
            str.append("{");
            
            int nArgs = 0;
            int j = 0;
            try
            {
                nArgs = Integer.parseInt(number.toString());
            }
            catch (NumberFormatException e)
            {
                return null;
            }
            
            while (nArgs > 0)
            {
                str.append('`');
                str.append(String.valueOf(j));
                if (nArgs != 1)
                    str.append(',');
                nArgs--;
                j++;
            }
            str.append("}");
            return str.toString();
        }
        else
        {
            // Nested types are not supported
            return null;
        }
    }

    /**
     * Return the fully qualified name of a parameterized name Foo`2 to foo&lt;string, bar&gt;
     * @param name
     * @param args
     * @return Name as displayed
     */
    public static String calculateDisplayName(String name, String[] args)
    {
        // Returns name unchanged when it has no backquote or no arguments are given. For a simple
        // name every element of args is listed regardless of the arity digits, so 'Foo`2' with
        // {string, Bar} gives 'Foo<string, Bar>'.
        int idx = name.indexOf('`');
        if (idx == -1 || args == null || args.length == 0)
            return name;
        
        StringBuilder str = new StringBuilder();

        if (name.indexOf('+') == -1)
        {
                str.append(name.substring(0, idx));
                str.append("<");
                for (int i = 0; i < args.length; i++)
                {
                    str.append(args[i]);
                    if (i != args.length - 1)
                        str.append(", ");
                }
                str.append(">");
                return str.toString();
        }
        else
        {
            // Nested names are scanned character by character, and j carries over between segments
            // so later segments continue with the next args; 'A`1+B`1' with {X, Y} gives
            // 'A<X>+B<Y>'.
            int j = 0;
            
            for (int i = 0; i < name.length(); i++)
            {
                char c = name.charAt(i);
                if (c == '`')
                {
                    // We need to determine the number of arguments that this type has
                    StringBuilder number = new StringBuilder();
                    str.append('<');
                    
                    // Skip the '`'
                    i++;

                    // Collect all the characters that are considered numbers
                    while (i < name.length() && "0123456789".indexOf((c = name.charAt(i))) != -1)
                    {
                        number.append(c);
                        i++;
                    }
                    
                    int nArgs = 0;
                    try
                    {
                        nArgs = Integer.parseInt(number.toString());
                    }
                    catch (NumberFormatException e)
                    {
                        return null;
                    }
                    
                    // Arguments are printed while both the arity and the args array last, so a
                    // segment whose arity exceeds the remaining args shows fewer of them.
                    while (nArgs > 0 && j < args.length)
                    {
                        str.append(args[j]);
                        if (nArgs != 1)
                            str.append(", ");
                        nArgs--;
                        j++;
                    }

                    str.append('>');
                    
                    // The character that ended the digit run is appended here because the outer
                    // loop's increment would otherwise step past it.
                    if (i < name.length())
                        str.append(c);
                }
                else
                {
                    str.append(c);
                }
            }
            return str.toString();
        }
    }

    /**
     * ABLDataTypeParser
     *    typeName ::= id '<' listOfTypes '>' |
     *                 id '<' listOfTypes '>' '+' typeName |
     *                 id
     *                 
     *    listOfTypes ::= typeName |
     *                    typeName ',' listOfTypes  
     */
    public static class TypeNameTokenizer
    {
        /**
         * Each delimiter character is returned as its own one-character token, and everything
         * between delimiters forms one identifier token; the .net parser passes '[],' instead.
         */
        protected String delim = "<>,"; 
        String input;
        int pos;
        
        public TypeNameTokenizer(String input, int pos)
        {
            this.input = input;
            this.pos = pos;
        }

        public TypeNameTokenizer(String input, int pos, String delim)
        {
            this.input = input;
            this.pos = pos;
            this.delim = delim;
        }
        
        /**
         * Peeks at the current character without consuming it; the parsers use it to choose which
         * grammar rule applies.
         */
        public char lookahead()
        {
            if (pos >= input.length())
                return EOF;
            
            char c = input.charAt(pos);
            return c;
        }
        
        /**
         * Returns null at end of input. For example 'List<A,B>' yields 'List', '<', 'A', ',', 'B',
         * '>'; whitespace is kept inside identifier tokens.
         */
        public String getNextToken()
        {
            if (pos >= input.length())
                return null;

            char c = input.charAt(pos);
            
            if (delim.indexOf(c) != -1)
            {
                pos++;
                return String.valueOf(c);
            }
            else
            {
                StringBuilder stringBuilder = new StringBuilder();

                while (delim.indexOf((c = input.charAt(pos))) == -1)
                {
                    stringBuilder.append(c);
                    pos++;
                    if (pos == input.length())
                        break;
                }
                return stringBuilder.toString();
            }
        }
    }
    
    /**
     * Parses ABL generic syntax such as 'Dict<K,V>' into a TypeNameDesc tree; input left over
     * after a complete name is an error. Errors are rethrown only when throwException is true,
     * otherwise null is returned.
     */
    public static IDataType parseABLTypeName(String typeName, boolean throwException) throws Exception
    {
        TypeNameTokenizer st = new TypeNameTokenizer(typeName, 0); 
        try
        {
            IDataType tnd = parseABLTypeName_typeName(st);
            if (st.lookahead() != EOF)
                throw new Exception("Extra characters in type name");
            return tnd;
        }
        catch (Exception e)
        {
            if (throwException)
                throw e;
        }
        return null;
    }
    
    public static IDataType parseABLTypeName(String typeName)
    {
        try
        {
            // Variant that never throws: any parse failure gives null.
            return parseABLTypeName(typeName, false);
        }
        catch (Exception e)
        {
        }
        return null;
    }
    
    private static TypeNameDesc parseABLTypeName_typeName(TypeNameTokenizer st) throws Exception
    {
        String nextToken = st.getNextToken();
        if (nextToken == null)
            throw new Exception("Unexpected EOF");
        
        // A name may not start with a delimiter, so inputs such as '<A>' or a lone ',' are
        // rejected.
        if ("<>,".indexOf(nextToken.charAt(0)) != -1)
            throw new Exception("Syntax error");
        
        TypeNameDesc typeNameDesc = new TypeNameDesc(nextToken);
        
        if (st.lookahead() == '<')
        {
            st.getNextToken();   // Skip the '<'
            typeNameDesc.setChildren(parseABLTypeName_listOfTypes(st));
            if (st.lookahead() != '>')
                throw new Exception("Missing '>'");
            st.getNextToken();
            
            // '+' is not a delimiter, so the inner descriptor's name keeps its leading '+', as in
            // '+Inner'.
            if (st.lookahead() == '+')
            {
                // We call ourself recursively with the data type name
                typeNameDesc.setInnerTypeName(parseABLTypeName_typeName(st));
            }
        }
        return typeNameDesc;
    }
    
    /**
     * Reads one or more comma-separated names; the caller checks and consumes the closing '>'.
     */
    private static List<TypeNameDesc> parseABLTypeName_listOfTypes(TypeNameTokenizer st) throws Exception
    {
        List<TypeNameDesc> list = new ArrayList<TypeNameDesc>();
            
        TypeNameDesc typeNameDesc = parseABLTypeName_typeName(st);
        list.add(typeNameDesc);
            
        while (st.lookahead() == ',')
        {
            st.getNextToken();  // Skip the Comma
            typeNameDesc = parseABLTypeName_typeName(st);
            list.add(typeNameDesc);
        }
        return list;
    }
    
    /**
     * DotNet DataTypes
     *    typeName ::= id '`' number '[' listOfTypes ']' | // Fails of number of arguments does not match listOfTypes lenght
     *                 id '`' number '[,' listOfTypes ',]' | // Fails of number of arguments does not match listOfTypes lenght
     *                 id '[' listOfTypes ']' |
     *                 id
     *                 
     *    listOfTypes ::= '[' typeName ']' |
     *                    '[' typeName ']' ',' listOfTypes  
     */
    public static IDataType parseDotNetTypeName(String typeName)
    {
        // Uses '[', ']' and ',' as delimiters for forms like 'List`1[[System.Int32]]'. The
        // descriptor is returned only when the input ends or a ',' remains; any other leftover or
        // a thrown parse error gives null.
        TypeNameTokenizer st = new TypeNameTokenizer(typeName, 0, "[]," );
        try
        {
            TypeNameDesc typeNameDesc = parseDotNetTypeName_typeName(st);
            if (st.lookahead() == EOF || st.lookahead() == ',')
                return typeNameDesc;
        }
        catch (Exception e)
        {
        }
        return null;
    }
    
    private static TypeNameDesc parseDotNetTypeName_typeName(TypeNameTokenizer st) throws Exception
    {
        String name = st.getNextToken();
        if (name == null)
            throw new Exception("Unexpected EOF");
        
        TypeNameDesc typeNameDesc;
        
        // A '[' after the name opens either a generic argument list, when a second '[' follows, or
        // an array rank such as '[]' or '[,]'.
        if (st.lookahead() == '[')
        {
            st.getNextToken();
            if (st.lookahead() == '[')
            {
                typeNameDesc = new TypeNameDesc(name);
                typeNameDesc.setChildren(parseDotNetTypeName_listOfTypes(st));
                if (st.lookahead() != ']')
                    throw new Exception("Missing ']'");
                st.getNextToken();
            }
            else
            {
                // Array ranks are kept in the name text, so 'Int32[,][]' becomes a descriptor
                // named 'Int32[,][]' with no children.
                StringBuilder stringBuilder = new StringBuilder();
                while (true)
                {
                    stringBuilder.append('[');
                    while (st.lookahead() == ',')
                    {
                        // This just builds a string with "[,,,,]" and is not really interpreted.
                        stringBuilder.append(st.getNextToken());
                    }
                    
                    if (st.lookahead() != ']')
                        throw new Exception("Missing ']'");
                    stringBuilder.append(st.getNextToken());
                    
                    // Handle [][][]
                    if (st.lookahead() != '[')
                        break;
                    st.getNextToken();
                }
                
                typeNameDesc = new TypeNameDesc(name + stringBuilder.toString());
            }
        }
        else
        {
            typeNameDesc = new TypeNameDesc(name);
        }
        
        // The next token is either the end of the string we are parsing, a ']'
        // or a ','. If it is a ']' then we have a type parameter but that's it,
        // and if it's a ',' then we want to give up but checking first that it's
        // part of a type name that has a comma in it.                
        while (true)
        {
            // Each ', name' that follows is consumed and left out of the descriptor; a comma
            // followed by nothing or by a delimiter is a syntax error.
            if (st.lookahead() != ',')
                break;
            st.getNextToken();
            name = st.getNextToken();
            
            if (name == null || name.length() == 0 || "[],".indexOf(name.charAt(0)) != -1)
                throw new Exception("Syntax error");
        }
           
        return typeNameDesc;
    }
    
    /**
     * Parses '[T1],[T2],...' where each argument is bracketed; the outer '[' and ']' around the
     * whole list are handled by the caller.
     */
    private static List<TypeNameDesc> parseDotNetTypeName_listOfTypes(TypeNameTokenizer st) throws Exception
    {
        List<TypeNameDesc> list = new ArrayList<TypeNameDesc>();
        if (st.lookahead() != '[')
            throw new Exception("Missing '['");
        st.getNextToken();
        
        TypeNameDesc typeNameDesc = parseDotNetTypeName_typeName(st);
        if (st.lookahead() != ']')
            throw new Exception("Missing ']'");
        st.getNextToken();
        
        list.add(typeNameDesc);
        while (st.lookahead() == ',')
        {
            st.getNextToken();                        // ','
            if (st.lookahead() != '[')
                throw new Exception("Missing '['");
            st.getNextToken();                        // '['
            typeNameDesc = parseDotNetTypeName_typeName(st);
            list.add(typeNameDesc);
            if (st.lookahead() != ']')
                throw new Exception("Missing ']'");
            st.getNextToken();                        // ']'
        }
        return list;
    }
}
