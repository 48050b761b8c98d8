/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.module;

import java.util.IdentityHashMap;
import java.util.Map;

import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.topic.state.exception.ModuleException;

/**
 * Keeps the running topic manager of each request.
 */
public class ModuleManagerFactory {

    private static final ModuleManagerFactory INSTANCE = new ModuleManagerFactory();

    private final Map<IModuleRequest, TopicManager> managers = new IdentityHashMap<IModuleRequest, TopicManager>();

    public static ModuleManagerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The manager of the request, started when it does not run yet.
     *
     * @throws IllegalStateException when the request's topic cannot be loaded
     */
    public synchronized TopicManager getModuleManager(IModuleRequest request) {
        TopicManager manager = managers.get(request);
        if (manager == null) {
            try {
                manager = new TopicManager(request);
            } catch (ModuleException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            managers.put(request, manager);
        }
        return manager;
    }

    /** The running manager of the request, or null. */
    public synchronized TopicManager getCurrentModuleManagerFor(IModuleRequest request) {
        return managers.get(request);
    }

    public synchronized void stopModuleManager(IModuleRequest request) {
        managers.remove(request);
    }

    public synchronized void clearManagers() {
        managers.clear();
    }
}
