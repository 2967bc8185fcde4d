/*
 * Marks stream members; it declares nothing beyond what IMemberInfo provides.
 */
package com.daltelin.core.metadata;

public interface IStreamInfo extends IMemberInfo {


}
