/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.editors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.service.exceptions.ServiceException;
import org.ifmc.qms.topic.state.result.EditError;
import org.ifmc.qms.topic.state.result.SkipState;
import org.ifmc.qms.topic.ui.TopicUIPlugin;
import org.ifmc.qms.topic.ui.forms.TopicDetailForm;
import org.ifmc.qms.topic.ui.forms.TopicFormContainer;
import org.ifmc.qms.topic.ui.forms.TopicFormPage;
import org.ifmc.qms.topic.ui.forms.editors.FormEditorFactory;
import org.ifmc.qms.topic.ui.forms.editors.FormEditorValueAdapter;
import org.ifmc.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.ui.parts.GraphicalTopicViewer;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;

/**
 * The question forms of a topic: a form per category with an editor per question, each writing
 * into the model. An edit makes the viewer dirty and fires property "3" with the question's code;
 * the skip state of the topic disables its questions. Read-only (or for a view-only user) nothing
 * can be edited and the viewer stays clean.
 */
public class AbstractionViewer extends GraphicalTopicViewer {

    protected FormEditorFactory editorFactory;
    protected FormEditorValueAdapterFactory adapterFactory = new FormEditorValueAdapterFactory();
    private final boolean readOnly;
    private boolean viewOnly;
    private Composite page;
    private final PropertyChangeListener edits = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (DefaultValueAdapter.VALUE.equals(evt.getPropertyName())) {
                setDirty(!viewOnly);
                String code = ((FormEditorValueAdapter) evt.getSource()).getQuestion().getName();
                AbstractionViewer.this.propertyChange(new PropertyChangeEvent(AbstractionViewer.this, "3", null, new Object[] {code}));
            }
        }
    };

    public AbstractionViewer(IEditorPart parent, boolean readOnly) {
        super(parent);
        this.readOnly = readOnly;
    }

    public Composite createControl(Composite parent) {
        if (editorFactory == null) {
            editorFactory = new FormEditorFactory(adapterFactory);
        }
        viewOnly = readOnly || DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly();
        TopicFormContainer forms = new TopicFormContainer();
        for (Category c : getModel().getCategory()) {
            forms.addForm(new TopicDetailForm(c, editorFactory, viewOnly));
        }
        TopicFormPage page = new TopicFormPage(forms);
        container = page;
        this.page = (Composite) page.createControl(parent);
        for (PropertyEditor pe : editors().values()) {
            pe.getInput().addValueChangeListener(edits);
        }
        return this.page;
    }

    private Map<String, PropertyEditor> editors() {
        if (container == null) {
            return Collections.emptyMap();
        }
        return ((TopicFormContainer) ((TopicFormPage) container).getForm()).getAllPropertyEditorsMap();
    }

    /**
     * Applies the topic's skip state: its disabled questions cannot be edited, the others can
     * unless the viewer is view-only.
     */
    public void fireInitPropertyChange() {
        List<String> disabled = new ArrayList<String>();
        if (handler instanceof TopicViewHandler) {
            SkipState state = ((TopicViewHandler) handler).getModuleManager().getModelContext().getInitState();
            disabled = state == null ? disabled : state.getDisabledQuestions();
        }
        for (Map.Entry<String, PropertyEditor> e : editors().entrySet()) {
            if (disabled.contains(e.getKey()) || !viewOnly) {
                e.getValue().getFieldEditor(null).setEnabled(!disabled.contains(e.getKey()));
            }
        }
        TopicUIPlugin.getDefault().getStateSynchronizer().propertyChange(new PropertyChangeEvent(this, null, null, disabled.toArray()));
    }

    /**
     * Property "3" (Object[] of the codes of changed questions) and "EDIT_EVENT" (an EditError,
     * whose questions' fields are marked) go on to the other viewers.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if ("EDIT_EVENT".equals(evt.getPropertyName()) && evt.getNewValue() instanceof EditError) {
            Map<String, PropertyEditor> editors = editors();
            for (String code : ((EditError) evt.getNewValue()).getQuestions()) {
                if (editors.containsKey(code)) {
                    editors.get(code).getFieldEditor(null).onError();
                }
            }
        }
        TopicUIPlugin.getDefault().getStateSynchronizer().propertyChange(
                new PropertyChangeEvent(this, evt.getPropertyName(), evt.getOldValue(), evt.getNewValue()));
    }

    /** Moves the focus to the field of the selected question (or of the selected edit's question). */
    public void setSelection(ISelection selection) {
        super.setSelection(selection);
        Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
        String code = element instanceof Question ? ((Question) element).getName()
                : element instanceof ValidationError ? ((ValidationError) element).getItem() : null;
        PropertyEditor pe = code == null ? null : editors().get(code);
        if (pe != null) {
            pe.getFieldEditor(null).setFocus();
        }
    }

    /** Lays the forms out again. */
    public void refresh() {
        super.refresh();
        if (page != null && !page.isDisposed()) {
            page.layout(true, true);
        }
    }

    /** Saves the model's answers through the view handler; the viewer is clean afterwards. */
    public void doSave() {
        try {
            ((TopicViewHandler) handler).saveCurrentTopicToDatabase();
        } catch (ServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        super.doSave();
        fireDirtyChange();
    }

    public void dispose() {
        for (PropertyEditor pe : editors().values()) {
            pe.getInput().removeValueChangeListener(edits);
        }
        super.dispose();
    }
}
