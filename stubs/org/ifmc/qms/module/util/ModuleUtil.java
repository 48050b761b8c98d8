/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.module.util;

import org.ifmc.qms.module.ModuleManagerFactory;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 * The request and manager current in this perspective's session (attribute CURRENT_MODULE).
 */
public class ModuleUtil {

    public static IModuleRequest getCurrentModuleRequest() {
        return (IModuleRequest) SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId())
                .getAttribute("CURRENT_MODULE");
    }

    /** The running manager of the current request, or null. */
    public static TopicManager getCurrentTopicManager() {
        return ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(getCurrentModuleRequest());
    }
}
