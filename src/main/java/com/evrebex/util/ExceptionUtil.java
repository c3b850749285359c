/*
 * Renders a throwable's full stack trace, including its causes, into a string by printing it into
 * an in-memory writer.
 */
package com.evrebex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    /**
     * 异常对象转换为字符串
     */
    public static String exceptionToStr(Throwable e){
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        e.printStackTrace(printWriter);
        return stringWriter.getBuffer().toString();
    }
}
