/*
 * Gives a field the exact JSON name that GsonUtils' strategy uses, and runtime retention lets
 * reflection read it.
 */
package com.renvivex.mobile.util.gson;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ParamName {
    String value();
}
