package com.daltelin.core.metadata;

import java.util.Map;
import java.util.Properties;

/**
 * Container class for holding data of an 'annotation' comment in OOABL code. Something
 * like:
 * <p>
 * <pre>
    @annotation(data.type='INT', property.id='com.daltelin.idpa.fieldid', code.position='400').
 * </pre>
 */
public class AnnotationInfo {

    private String name;
    private Map properties;
    
    public AnnotationInfo(String name) {
        super();
        
        this.name = name;
        // Properties is a Hashtable, so entries come back in no fixed order, not in their order in
        // the annotation.
        properties = new Properties();
    }
    
    /**
     * Gets the name of this annotation. For example 'Preprocessor'
     * @return
     */
    public String getName() {
        return name;
    }
    
    /**
     * Adds an annotation property (key/Value) to this annotation.
     * @param key The key of the annotation property.
     * @param value The value of the annotation property.
     */
    public void addAnnotation(String key, String value) {
        // A null key or value throws NullPointerException from the Hashtable, and a repeated key
        // replaces the earlier value.
        properties.put(key, value);
    }
    
    /**
     * Gets annotation properties. For example, if the annotation was:
     * <p>
     * <pre>
        @annotation(data.type='INT', property.id='com.daltelin.idpa.fieldid', code.position='400').
     * </pre>
     * <p>
     * Then the properties would hold:
     * <ul>
     * <li>PROPERTY [key: data.type, value: 'INT']</li>
     * <li>PROPERTY [key: property.id, value: 'com.daltelin.idpa.fieldid']</li>
     * <li>PROPERTY [key: code.position', value: '400']</li>
     * </ul>
     * @return a mapping of annotation properties as (k/v).
     */
    public Map getProperties() {
        // Returns the live map, so changes made by callers show up in this annotation.
        return properties;
    }
}
