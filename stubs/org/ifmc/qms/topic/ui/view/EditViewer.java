/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.topic.state.result.EditError;

/**
 * The list of edits (validation messages), a row each: "!" for an error, "#" a warning, "?"
 * information, then "  [id]: (question code) message". Selecting a row selects its edit; an
 * EDIT_EVENT state change shows its EditError.
 */
public class EditViewer implements ISelectionProvider, PropertyChangeListener {

    private final ArrayList<ValidationError> errors = new ArrayList<ValidationError>();
    private TableViewer tableViewer;

    public EditViewer(Composite parent, IEditorPart parentPart) {
    }

    public Composite createPartControl(Composite parent) {
        Composite client = new Composite(parent, SWT.NONE);
        client.setLayout(new GridLayout());
        tableViewer = new TableViewer(client, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        tableViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                ValidationError e = (ValidationError) element;
                String marker = e.getSeverity() >= 2 ? "!" : e.getSeverity() == 1 ? "#" : "?";
                return marker + "  [" + e.getId() + "]: (" + e.getItem() + ") " + e.getMessage();
            }
        });
        tableViewer.setInput(errors);
        return client;
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    public ArrayList<ValidationError> getEditErrors() {
        return errors;
    }

    /** Shows the messages of these results, question by question, in place of the shown ones. */
    public void refresh(EditError[] results) {
        errors.clear();
        for (EditError result : results) {
            for (String question : result.getQuestions()) {
                errors.addAll(result.getErrorListFor(question));
            }
        }
        if (tableViewer != null && !tableViewer.getControl().isDisposed()) {
            tableViewer.refresh();
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("EDIT_EVENT".equals(evt.getPropertyName()) && evt.getNewValue() instanceof EditError) {
            refresh(new EditError[] {(EditError) evt.getNewValue()});
        }
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        tableViewer.addSelectionChangedListener(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        tableViewer.removeSelectionChangedListener(listener);
    }

    public ISelection getSelection() {
        return tableViewer.getSelection();
    }

    /** Selects the selected edit; other selections leave the list as it is. */
    public void setSelection(ISelection selection) {
        Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
        if (element instanceof ValidationError) {
            tableViewer.setSelection(selection);
        }
    }
}
