/*
 * Builds the log message stating that a named parameter is empty.
 */
package com.valretix.platform.core;

public class LogMsgConstants {

    public static String getParameterEmptyLogger(String parameterName) {
        return "The parameter " + parameterName + " is empty.";
    }
}
