/*
 * Around advice for methods annotated with SingleClick. It takes the first View argument and the
 * interval from the annotation. It runs the method only when QuickClickUtil does not see a repeat
 * click on that view within that interval, and a repeat click is dropped.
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
public class SingleClickAspect {

    @Pointcut("execution(@com.renvivex.mobile.util.quickclick.SingleClick * *(..))")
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
        // Without a View argument the call is dropped rather than run unguarded.
        if (null == view) {
            return;
        }

        // 获取注解
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        // The original method also does not run when the annotation cannot be found on it.
        if (!method.isAnnotationPresent(SingleClick.class)) {
            return;
        }

        final SingleClick annotation = method.getAnnotation(SingleClick.class);

        // 判断是否快速双击
        if (!QuickClickUtil.isFastDoubleClick(view, annotation.value())) {
            // 不是快速双击则正常执行方法
            joinPoint.proceed();
        }
    }
}
