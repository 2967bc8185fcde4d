/*
 * Holds a property's name along with the getter and setter method metadata and the backing field,
 * each stored on its own with no check that they refer to the same member.
 */
package com.daltelin.core.metadata;

/**
 *
 * This is Proxy class to hold property of objects.
 */
public class Property {

  private String name;

  private MethodInfo get;

  private MethodInfo set;

  private Field variable;

  final public MethodInfo getGet() {
    return get;
  }

  final public void setGet(MethodInfo get) {
    this.get = get;
  }

  final public String getName() {
    return name != null ? name : "";
  }

  /**
   * Null or empty names are ignored, so once a name is set it cannot be cleared.
   */
  final public void setName(String name) {
    if (name != null && !"".equals(name)) {
      this.name = name;
    }
  }

  final public MethodInfo getSet() {
    return set;
  }

  final public void setSet(MethodInfo set) {
    this.set = set;
  }

  final public Field getVariable() {
    return variable;
  }

  final public void setVariable(Field value) {
    variable = value;
  }
}
