/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.editors;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.module.util.ModuleUtil;
import org.ifmc.qms.topic.ui.parts.GraphicalTopicViewer;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * The assessment determination of the current topic request over the table of its measures. The
 * group comes from createAssessmentDeterminationGroup, the measures' labels from
 * createMeasuresTableLabelProvider.
 */
public class AssessmentDeterminationViewer extends GraphicalTopicViewer {

    public AssessmentDeterminationViewer(IEditorPart part) {
        super(part);
    }

    public Composite createControl(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(new GridLayout());
        createAssessmentDeterminationGroup(ModuleUtil.getCurrentModuleRequest(), page, new DefaultSettings());
        createMeasuresTable(page, createMeasuresTableLabelProvider());
        return page;
    }

    /** The group of the request's assessment determination in parent; by default an empty one. */
    protected Composite createAssessmentDeterminationGroup(IModuleRequest moduleRequest, Composite parent,
            IWidgetSettings settings) {
        return WidgetToolkit.createGroup(parent, "Assessment Determination", 2, 1);
    }

    /** The measure's name and description, and its value. */
    protected ITableLabelProvider createMeasuresTableLabelProvider() {
        return new DemographicsViewer.MeasureLabels();
    }
}
