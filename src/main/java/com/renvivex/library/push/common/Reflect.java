package com.renvivex.library.push.common;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Calls methods and constructors by name on a wrapped object, or statically on a wrapped class.
 * Arguments match a parameter when they are null (for a non-primitive) or an instance of its boxed
 * type; the first match is taken. Failures are thrown as ReflectException.
 */
public class Reflect {
    private final Object object;
    private final boolean isClass;

    private Reflect(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static Reflect on(Object object) {
        return new Reflect(object, false);
    }

    public static Reflect on(Class<?> clazz) {
        return new Reflect(clazz, true);
    }

    /**
     * Searches the class and its superclasses, private members included. A void method gives a
     * Reflect of null.
     */
    public Reflect call(String name, Object... args) {
        Class<?> type = isClass ? (Class<?>) object : object.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        return on(method.invoke(isClass ? null : object, args));
                    } catch (Exception e) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
        throw new ReflectException("No method " + name + " in " + type.getName());
    }

    /**
     * Creates an instance of the wrapped class.
     */
    public Reflect create(Object... args) {
        for (Constructor<?> constructor : ((Class<?>) object).getDeclaredConstructors()) {
            if (matches(constructor.getParameterTypes(), args)) {
                try {
                    constructor.setAccessible(true);
                    return on(constructor.newInstance(args));
                } catch (Exception e) {
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException("No constructor in " + ((Class<?>) object).getName());
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive()
                    : !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
