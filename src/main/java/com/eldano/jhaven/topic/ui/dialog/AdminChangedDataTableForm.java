/*
 * Form that shows changed data in a three-column table of field name, before value and after
 * value, filled by AdminChangedContentProvider and AdminChangedDataLabelProvider from the model
 * passed to initialize. createClientArea builds the table and must run before initialize, which
 * sets the viewer input. The table reports an accessible name built from the selected row, and
 * dispose releases the table.
 */
package com.eldano.jhaven.topic.ui.dialog;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.topic.ui.Messages;
import com.eldano.jhaven.topic.ui.dialog.providers.AdminChangedContentProvider;
import com.eldano.jhaven.topic.ui.dialog.providers.AdminChangedDataLabelProvider;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.ifmc.qms.exception.ExceptionHandler;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class AdminChangedDataTableForm extends DefaultForm  {

	private TableViewer tv = null;
	private Shell shell = null;

	

	/**
	 * Create the client area for the form, this is generally the central
	 * control area for the form.
	 *
	 * @param parent - the parent composite
	 *
	 * @return the generated control
	 *
	 * @see org.ifmc.qms.ui.forms.IForm#createControl(org.eclipse.swt.widgets.Composite, org.ifmc.qms.ui.widget.IWidgetSettings)
	 */
	protected Control createClientArea(Composite parent, IWidgetSettings settings) {
		try {


    		Composite comp = WidgetToolkit.createGroup(parent, "", 1, 4);
    		settings.setupControl(comp);
    	    // Assumes the group's layout data is GridData; it is changed to fill and to grab space
    	    // in both directions.
    	    GridData gd = (GridData) comp.getLayoutData();
    	    gd.verticalAlignment = GridData.FILL;
    	    gd.grabExcessVerticalSpace = true;
    	    gd.grabExcessHorizontalSpace = true;

    	    final String [] columnNames =  {
    	    	Messages.getString("AdminChangedDataTableForm.updateAdminDetails.fieldName.Column.label"),
    			Messages.getString("AdminChangedDataTableForm.updateAdminDetails.beforeValue.Column.label"),
    			Messages.getString("AdminChangedDataTableForm.updateAdminDetails.afterValue.Column.label")};

            tv = WidgetToolkit.createTableViewer(comp, columnNames, SWT.FULL_SELECTION|SWT.BORDER, -1, false);
            settings.setupControl(tv.getTable());
    	    gd = new GridData(SWT.FILL, GridData.FILL, true, true);
    	    tv.getTable().setLayoutData(gd);

    	    tv.setContentProvider(new AdminChangedContentProvider());
    	    tv.setLabelProvider(new AdminChangedDataLabelProvider());

    	    WidgetToolkit.setTableColumnWidth(tv);

    	   	final Table t = tv.getTable();
    	    t.setLinesVisible(true);
    	    t.setHeaderVisible(true);
    	    
    	    /**
    	     * Accessibility Behaviour 
    	     */
    	    t.getAccessible().addAccessibleListener(new AccessibleAdapter() {
    			public void getName(AccessibleEvent e) {
    					super.getName(e);
    					String s508 = "";
    					if (t.getSelection() == null) {
    						s508 = "Updated items list.  ";
    					} else {
    						// With no selection, getSelectionIndex returns -1 and getItem(-1)
    						// throws, so the catch supplies the plain fallback name.
    						try {
    							final TableItem item = t.getItem(t.getSelectionIndex());
    							s508 = AdminUtil.getTable508Message("Updated items List", t,item);
    							
    						} catch (Exception e1) {
    							s508 = "Updated items list.";
    						}
    					}
						// Whichever branch ran, the computed text replaces the default name set by
						// super.getName.
						e.result = s508;
    			}
    		});
    	    
    	    
    	    setShell(t.getParent().getShell());
 
		} catch (Exception e) {
			// Any failure while building is reported through ExceptionHandler with this class name
			// instead of being thrown, which can leave tv or shell null.
			ExceptionHandler.handleException(e, this.getClass().getName(), true);
		}
		
		// The caller gets parent back rather than the group created above.
		return parent;
	}

	/**
	 * Disposes of operating system resources associated with
	 * the form.  All widget's and their listeners contained
	 * by the form will be disposed.  A disposed form is
	 * considered to be non-reusable.
	 *
	 * @see org.ifmc.qms.ui.forms.IForm#dispose()
	 */
	public void dispose() {
		// The table is disposed only if the viewer exists and its table is still live, so a second
		// dispose, or one after a failed build, does not fail here.
		if (tv != null)
            if (tv.getTable() != null && !tv.getTable().isDisposed())
                tv.getTable().dispose();
		super.dispose();
	}

	/**
	 * Intialize the form, which is updating all GUI controls with
	 * data from the provided model object.
	 *
	 */
	public void initialize(Object model) {
		// A null model fails the assertion before any state changes.
		Assert.isNotNull(model);
		super.initialize(model);
        // tv must already exist, so createControl has to have run first; the input goes to the
        // content provider, and the columns are then resized to fit the data.
        tv.setInput(model);
        WidgetToolkit.resizeColumnsToData(tv);
	}

	public Shell getShell() {
		return shell;
	}
	
	private void setShell(Shell shell) {
		this.shell = shell;
	}
}
