package com.renvivex.mobile.util.quickclick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 适用于双击的防快点
 * 默认的时间间隔为1000ms
 *
 * 示例用法：需要注意的是，该注解所在方法的参数中必须包含 {@link android.view.View} 才有效
 *
 * @SingleClick
 * public void onClick(View view) {}
 *
 * @SingleClick(1500)
 * public void onClick(View view) {}
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SingleClick {

    /**
     * 规定的时间
     */
    long value() default 1000;
}
