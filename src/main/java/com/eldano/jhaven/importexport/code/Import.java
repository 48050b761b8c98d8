package com.eldano.jhaven.importexport.code;

import com.eldano.jhaven.app.PluginResourceManager;

import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.util.ProjectUtils;

/**
 * Reads assessments into the application.
 */
public class Import {

    /**
     * The standard question model of that name in the project, freshly read; null when the project
     * has no such model.
     */
    public static Model getStandardModel(String name) {
        for (org.ifmc.qms.project.Model m : ProjectUtils.getProject().getModel()) {
            if (m.getName().equals(name)) {
                return new PluginResourceManager().loadModel(m);
            }
        }
        return null;
    }
}
