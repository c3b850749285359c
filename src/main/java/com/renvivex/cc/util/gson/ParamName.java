/*
 * Field annotation read at runtime by GsonUtils naming; its value becomes the field's JSON key and
 * overrides every other renaming.
 */
package com.renvivex.cc.util.gson;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamName {
    String value();
}
