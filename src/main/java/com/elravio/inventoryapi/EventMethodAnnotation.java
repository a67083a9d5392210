/*
 * Marker annotation with no elements that applies only to methods and can be read through
 * reflection at runtime.
 */
package com.elravio.inventoryapi;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Without RUNTIME retention, reflection could not see it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface EventMethodAnnotation {
}
