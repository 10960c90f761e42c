package com.quavalor.base.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a BaseFragment field to the view with this id; onClick names the fragment's method, taking
 * a View, that the view's clicks call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInit {
	/**
	 * Resource id of the view assigned to the annotated field. RUNTIME retention keeps it readable
	 * by reflection.
	 */
	int id();

	String onClick() default "";
}
