/*
 * Marks frame members; it declares nothing beyond what IMemberInfo provides.
 */
package com.daltelin.core.metadata;

public interface IFrameInfo extends IMemberInfo {


}
