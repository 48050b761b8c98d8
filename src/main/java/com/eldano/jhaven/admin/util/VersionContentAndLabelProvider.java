/*
 * Lists the distinct version strings of the current project's time periods, in the order they
 * first appear, and labels each one through SpecUtil.getSpecVersion.
 */
package com.eldano.jhaven.admin.util;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.util.ProjectUtils;

import com.eldano.jhaven.dao.util.SpecUtil;

/**
 * The assessment versions of the current project's time periods, shown as their data-spec
 * version.
 */
public class VersionContentAndLabelProvider extends LabelProvider implements IStructuredContentProvider {

    public Object[] getElements(Object inputElement) {
        // The linked set drops repeats but keeps order: periods with versions A, B, A give A, B.
        Set<String> versions = new LinkedHashSet<String>();
        // The viewer's input is ignored; only the current project counts.
        for (TimePeriod period : ProjectUtils.getTimePeriodsForCurrentProject(ProjectUtils.getCurrentProject().getName())) {
            versions.add(period.getVersion());
        }
        return versions.toArray();
    }

    /**
     * Elements are the raw version strings, so the cast holds for what getElements returns.
     */
    public String getText(Object element) {
        return SpecUtil.getSpecVersion((String) element);
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
