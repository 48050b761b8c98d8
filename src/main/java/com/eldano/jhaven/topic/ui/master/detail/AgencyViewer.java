/*
 * Builds the provider demographics group of a topic's master-detail editor, with its own field
 * labels, field values and measures-table text in place of the base viewer's.
 * createDemographicsGroup makes a four-column grid group and passes the thirteen labels from
 * getFieldLabels and the values from getFieldValues to the inherited createPairs. getFieldValues
 * reads the topic's history first and falls back to the patient's current provider record when the
 * third history value is empty. doSave runs the base save, clears DIRTY, notifies the owning
 * AbstractionMasterDetailEditor and refreshes, in that order.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.ProviderMap;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.ui.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.topic.Rule;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class AgencyViewer extends org.ifmc.qms.topic.ui.editors.DemographicsViewer {
	/**
	 * Read by isDirty and reset to false by doSave.
	 */
	boolean DIRTY = false;

	public AgencyViewer(IEditorPart part) {
		super(part);
	}

	/**
	 * parentPart must be an AbstractionMasterDetailEditor; any other editor makes the cast throw
	 * ClassCastException after the base save has already run.
	 */
	public void doSave() {
		super.doSave();
		// Cleared before the editor is notified, so isDirty already returns false when the owning
		// editor hears of the change.
		DIRTY = false;
		((AbstractionMasterDetailEditor) parentPart).fireDirtyChange();
		refresh();
	}

	public boolean isDirty() {
		return DIRTY;
	}

	/**
	 * A fresh list is built on each call, in display order; createPairs gets it beside the value
	 * list from getFieldValues.
	 */
	protected List<String> getFieldLabels() {
		ArrayList<String> fieldLabels = new ArrayList<String>();
		fieldLabels.add("State Assigned ID");
		fieldLabels.add("Name");
		fieldLabels.add("Address Line 1");
		fieldLabels.add("Address Line 2");
		fieldLabels.add("City");
		fieldLabels.add("State");
		fieldLabels.add("Zip Code");
		fieldLabels.add("National Provider ID (NPI)");
		fieldLabels.add("CMS Certification Number (M0010)");
		fieldLabels.add("State Provider Number");
		fieldLabels.add("Contact Person Name");
		fieldLabels.add("Contact Phone Number");
		fieldLabels.add("Contact Phone Extension");
		return fieldLabels;
	}
	
	/**
	 * The values come from ProviderMap, either from the topic's history or, as a fallback, from
	 * the provider attached to the topic's patient for the topic's version.
	 */
	protected List<String> getFieldValues(IModuleRequest moduleRequest) {
		CARTTopicRequest model = (CARTTopicRequest)moduleRequest;
		Topic t = (Topic) model.getTopicDAO();
		ProviderMap.loadSearchArea(null);
		List<String> fieldValues = ProviderMap.getFieldValuesFromHistory(t);
		if( fieldValues.get(2).isEmpty() ) {
			fieldValues = ProviderMap.getFieldValues(t.getPatient().getProvider(), t.getVersion());			
		}
		return fieldValues;
	}

	protected Composite createDemographicsGroup(IModuleRequest moduleRequest,
			Composite parent, IWidgetSettings settings) {
		Group group = WidgetToolkit.createGroup(parent, Messages
				.getString("DemographicsViewer.agency_group_label"), 1, 4);
		settings.setupControl(group);
		// Four columns, so createPairs' label and value controls fill the grid row by row.
		GridLayout layout = new GridLayout(4, false);
		group.setLayout(layout);

		createPairs(getFieldLabels(), getFieldValues(moduleRequest), group, settings);
		return group;
	}

	/**
	 * Column 0 joins name and description unless the description already contains the name; name
	 * "R1" with description "R1 late" shows "R1 late", and with description "late" it also shows
	 * "R1 late". Column 1 shows the measure, other columns get null, and there is never an image.
	 * A null description makes column 0 throw NullPointerException.
	 */
	protected ITableLabelProvider createMeasuresTableLabelProvider() {
		return new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				Rule rule = (Rule) element;
				switch (columnIndex) {
				case 0:
					if (rule.getDescription().contains(rule.getName()))
						return rule.getDescription();
					else
						return MessageFormat.format("{0} {1}", rule.getName(),
								rule.getDescription());
				case 1:
					String value = rule.getMeasureValue();
					// A null or empty measure value falls back to the measure. When the measure is
					// non-null and the measure value is not empty, the measure value is returned.
					if (value == null || StringUtils.isEmpty(value))
						value = rule.getMeasure();
					// Both paths give the same text, the measure value when it is non-empty and
					// the measure otherwise; with measure null and measure value "3" this branch
					// is skipped, yet "3" is still returned below.
					if (rule.getMeasure() != null
							&& !StringUtils.isEmpty(rule.getMeasureValue()))
						return MessageFormat.format("{0}", rule
								.getMeasureValue());
					return value;
				default:
					return null;
				}
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}
		};
	}

	public void dispose() {
		super.dispose();
	}

}
