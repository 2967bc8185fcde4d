package com.daltelin.pdt.core.ast.analyze;

import java.io.Serializable;

public class GrammarAnnotation implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    AnnotationProperty[] properties;
    
    public static final String AN_NEW_NAME             = "new_name";
    public static final String AN_MATCH_ONCE           = "match_once";
    public static final String AN_USE_SELFCLASS        = "use_selfclass";
    public static final String AN_CONTENT_PROC         = "content_proc";
    public static final String AN_CONTENT_OOABL        = "content_ooab";
    public static final String AN_USE_CLASSNAME        = "use_classname";
    public static final String AN_USE_DELEGATE_CLASS   = "use_delegate_class";
    public static final String AN_USE_PROGNAME         = "use_progname";    
    public static final String AN_USE_EVENT            = "use_event";
    
    public static final String AN_USE_ERROR            = "use_error";
    public static final String AN_USE_WIDGET           = "use_widget";
    public static final String AN_USE_TABLE            = "use_table";
    public static final String AN_USE_FIELD            = "use_field";    
    public static final String AN_USE_FIELD_STAT       = "use_field_stat";
    public static final String AN_USE_FIELD_STAT_ONLY  = "use_field_stat_only";
    public static final String AN_USE_SELF_FIELD       = "use_self_field";
    public static final String AN_USE_SELF_INDEX       = "use_self_index";
    public static final String AN_USE_PHRASE_INDEX     = "use_phrase_index";
    public static final String AN_USE_WIDGETPOOL       = "use_widgetpool";    
    public static final String AN_USE_PROCEDURE        = "use_procedure";    

    public static final String AN_SRC_TABLE          = "src_table";
    public static final String AN_SRC_PHRASE_INDEX   = "src_phrase_index";
    public static final String AN_USE_INDEX_STAT     = "use_index_stat";
    public static final String AN_SRC_BREAK_FIELD    = "src_break_field";        
    public static final String AN_USE_BREAK_FIELD    = "use_break_field";
    public static final String AN_USE_QUERY	         = "use_query";
    public static final String AN_SRC_SELF_FIELD	 = "src_self_field";
    public static final String AN_LIST_EVENTS        = "list_events";
    
    /**
     * Properties are separated by '|'. Each one is either a bare name or name(arg, arg). E.g.
     * "use_field(a, b) | match_once" gives use_field with values a and b, and match_once with
     * none.
     */
    public GrammarAnnotation(String value)
    {
        // The assert only runs when assertions are enabled. Otherwise a null value fails at split
        // with a NullPointerException.
        assert (value != null);
        
        String[] props = value.split("\\|");
        this.properties = new AnnotationProperty[props.length]; 
        for (int i=0; i<props.length; ++i)
        {
            // An entry is null when its text has '(' but no ')'.
            this.properties[i] = createAnnotationProperty(props[i].trim());
        }
    }
    
    
    public boolean hasProperty(String name)
    {
        AnnotationProperty prop = getProperty(name);
        if (prop != null)
            return true;
        else
            return false;
    }
    
    
    public String[] getPropertyValues(String name)
    {
        // Returns null when the property is absent and an empty array when it is present without
        // arguments, so callers can tell the two apart.
        AnnotationProperty prop = getProperty(name);
        if (prop != null)
            return prop.getValues();
        else
            return null;
    }
    
    
    public boolean hasValue(String propName, String value)
    {
        if (propName == null || value == null)
            return false;
        
        AnnotationProperty prop = getProperty(propName);
        if (prop != null)
        {
            // Matching is exact and case-sensitive.
            for (String val : prop.getValues())
            {
                if (value.equals(val))
                    return true;
            }
        }
        return false;
    }
    
    
    private AnnotationProperty getProperty(String name)
    {
        if (name != null && properties != null)
        {
            for (AnnotationProperty prop : properties)
            {
                // The first property with the name wins; later duplicates are never found.
                if (prop.getPropertyName().equals(name))
                    return prop;
            }
        }    
        return null;
    }
    
    
    private AnnotationProperty createAnnotationProperty(String value)
    {
        int openInd = value.indexOf("(");
        if (openInd < 0)
            return new AnnotationProperty(value, new String[0]); // this is a property name without the parenthesis
                
        String name = value.substring(0, openInd);
        name = name.trim();
        
        // Using the last ')' keeps nested parentheses inside the arguments, e.g. "f(a(b))" gives
        // the single value "a(b)". Any text after it is dropped.
        int closeInd = value.lastIndexOf(")");
        if (closeInd >= 0)
        {
            String argFrag = value.substring(openInd+1, closeInd);
            argFrag = argFrag.trim();
            
            String[] args;
            if (argFrag.length() > 0)
            {
                // Commas split the arguments with no quoting. "a,,b" gives an empty middle value,
                // while a trailing comma in "a," yields only "a".
                String[] split = argFrag.split(",");
                args = new String[split.length];
                for (int i=0; i<split.length; ++i)
                {
                    args[i] = split[i].trim();
                }
            }
            else
                args = new String[0];
            
            return new AnnotationProperty(name, args);
        }
        else
            return null;
    }
    
    
    public String toString(){
        StringBuilder buf = new StringBuilder();
        buf.append("(\n");
        for (AnnotationProperty prop : properties){
            buf.append(prop);
            buf.append(",\n");
        }        
        buf.append(")");
        return buf.toString();
    }    
    
    
    public static class AnnotationProperty implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private String name;
        private String[] values;
        
        public AnnotationProperty(String name, String[] values)
        {
            assert (name != null && name.length() > 0);
            this.name = name;
            this.values = values;
        }
        
        public String getPropertyName()
        {
            return name;
        }
        
        public String[] getValues()
        {
            // A null array is reported as empty so that callers can iterate without a check.
            return (values == null) ? new String[0] : values;
        }
        
        public String toString(){
            StringBuilder buf = new StringBuilder();
            buf.append(this.name);
            buf.append(" (");
            for (String propVal : values)
            {
                buf.append(propVal);
                buf.append(",");                
            }
            buf.append(")");
            return buf.toString();
        }        
    }
}
