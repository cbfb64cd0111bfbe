package com.mibevan.vcenter2.common.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * This annotation indicates that the field has
 * the possibility of having changed in the parent object
 * and its value should be compared to that of the same field
 * in the object updated by a new event. 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EventCompare {
}
