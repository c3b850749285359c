/*
 * Around advice for methods annotated with MultiClick. It takes the first View argument and the
 * required click count from the annotation. It lets the method run only on the click where
 * QuickClickUtil reports that the count was reached on that view within its interval, and every
 * other click is dropped.
 */
package com.renvivex.mobile.util.quickclick;

import android.view.View;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class MultiClickAspect {
    @Pointcut("execution(@com.renvivex.mobile.util.quickclick.MultiClick * *(..))")
    public void methodAnnotated() {
    }

    /**
     * 在连接点进入时候执行
     */
    @Around("methodAnnotated()")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        // 判断方法参数是否携带了 View 对象
        View view = null;
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                view = (View) arg;
                break;
            }
        }
        // With no View argument the advised method never runs, so the annotation turns it off.
        if (null == view) {
            return;
        }

        // 获取方法上面的注解
        final Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        if (!method.isAnnotationPresent(MultiClick.class)) {
            return;
        }

        final MultiClick annotation = method.getAnnotation(MultiClick.class);

        // 判断是否达到多击
        if (QuickClickUtil.isReachedMultiTimes(view, annotation.value())) {
            // 检查到多击之后，把这个单击方法放行通过
            joinPoint.proceed();
        }
    }
}
