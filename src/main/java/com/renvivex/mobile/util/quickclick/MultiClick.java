package com.renvivex.mobile.util.quickclick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 适用于任意多个点击的防快点
 * 点击的间隔不能超过800毫秒，否则需重新计算点击次数。
 *
 * 示例用法：需要注意的是，该注解所在方法的参数中必须包含 {@link android.view.View} 才有效
 *
 * @MultiClick
 * public void onClick(View view) {}
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MultiClick {

    /**
     * 点击次数
     */
    int value() default 8;
}
