/*
 * Runtime-retained method annotation carrying one or more TaskType values, kept so reflection can
 * find them at run time.
 */
package com.dalribex.annotaion;

import com.dalribex.enums.TaskType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpMethod {
	TaskType[] value();
}
