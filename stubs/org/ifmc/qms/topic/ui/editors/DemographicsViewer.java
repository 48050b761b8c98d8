/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.editors;

import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.module.util.ModuleUtil;
import org.ifmc.qms.topic.Rule;
import org.ifmc.qms.topic.ui.parts.GraphicalTopicViewer;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * The demographics of the current topic request, read-only, over the table of its measures. The
 * group comes from createDemographicsGroup, the measures' labels from
 * createMeasuresTableLabelProvider; refresh builds the group again.
 */
public class DemographicsViewer extends GraphicalTopicViewer {

    private Composite page;
    private Composite group;

    public DemographicsViewer(IEditorPart part) {
        super(part);
    }

    public Composite createControl(Composite parent) {
        page = new Composite(parent, SWT.NONE);
        page.setLayout(new GridLayout());
        group = createDemographicsGroup(ModuleUtil.getCurrentModuleRequest(), page, new DefaultSettings());
        createMeasuresTable(page, createMeasuresTableLabelProvider());
        return page;
    }

    public void refresh() {
        if (page != null && !page.isDisposed() && group != null) {
            Composite table = (Composite) page.getChildren()[page.getChildren().length - 1];
            group.dispose();
            group = createDemographicsGroup(ModuleUtil.getCurrentModuleRequest(), page, new DefaultSettings());
            group.moveAbove(table);
            page.layout(true, true);
        }
        super.refresh();
    }

    /** The group of the request's demographics in parent; by default an empty one. */
    protected Composite createDemographicsGroup(IModuleRequest moduleRequest, Composite parent, IWidgetSettings settings) {
        return WidgetToolkit.createGroup(parent, "Demographics", 4, 1);
    }

    /** A read-only label and value for each pair of the two parallel lists. */
    protected void createPairs(List<String> labels, List<String> values, Composite parent, IWidgetSettings settings) {
        for (int i = 0; i < labels.size(); i++) {
            settings.setupControl(WidgetToolkit.createLabel(parent, labels.get(i)));
            Text value = new Text(parent, SWT.READ_ONLY);
            value.setText(i < values.size() && values.get(i) != null ? values.get(i) : "");
            settings.setupControl(value);
        }
    }

    /** The measure's name and description, and its value. */
    protected ITableLabelProvider createMeasuresTableLabelProvider() {
        return new MeasureLabels();
    }

    static class MeasureLabels extends LabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            Rule rule = (Rule) element;
            return columnIndex == 0 ? rule.getName() + " " + rule.getDescription() : rule.getMeasureValue();
        }
    }
}
