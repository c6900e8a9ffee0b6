/*
 * Declares a getter and setter pair for an object's execution scope.
 */
package com.drasarel.eventbus.util;

public interface HasExecutionScope
{
    Object getExecutionScope();

    void setExecutionScope(Object target);
}
