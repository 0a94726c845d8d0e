package com.telbedex.integrations.factory;

import com.telbedex.integrations.process.IProcess;
import com.calypso.tk.core.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Same lookup as ProcessMQFactory, with its own separate Class cache.
 */
public class ProcessRabbitMQFactory {
    private static final Map<String, Class> map = new HashMap<String, Class>();

    private ProcessRabbitMQFactory() {

    }

    /**
     * Returns null instead of throwing when the class cannot be loaded or instantiated, so callers
     * must check for null.
     */
    public static IProcess getProcessIBMMQ(String className) {
        Log.info(Log.CALYPSOX, String.format("IProcessIBMMQ.getInputExternalServiceEvent %s", className));
        return newInstance(className);
    }

    /**
     *
     * @param className simple class name, ex: MyClass, looked up in com.telbedex.integrations.process
     * @return a new instance of the class, or null if it could not be created
     */
    @SuppressWarnings("unchecked")
    private static IProcess newInstance(String className) {
        IProcess processIBMMQ = null;
        try {
            Class myClass = map.get(className);
            if (myClass == null) {
                // The package prefix is fixed, so "MyClass" resolves to
                // com.telbedex.integrations.process.MyClass and qualified names will not match.
                myClass = Class.forName("com.telbedex.integrations.process." + className);
                map.put(className, myClass);
            }
            processIBMMQ = (IProcess) myClass.newInstance();
        } catch (Exception e) {
            Log.error(Log.CALYPSOX, e);
        }
        return processIBMMQ;
    }
}
