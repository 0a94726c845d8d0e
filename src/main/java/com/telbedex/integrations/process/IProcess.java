/*
 * Contract for the process classes the factories instantiate by name.
 */
package com.telbedex.integrations.process;

import com.telbedex.integrations.exception.ProcessException;

public interface IProcess {
    public boolean process(String message) throws ProcessException;
}
