/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.module.util.ModuleUtil;
import org.ifmc.qms.topic.Topic;
import org.ifmc.qms.topic.util.DataModelUtil;

/**
 * A tree of the current topic: the topic, its categories, their questions. Selecting an edit
 * (a ValidationError) selects its question. Any state change refreshes the tree.
 */
public class TreeTopicViewer implements ISelectionProvider, PropertyChangeListener {

    protected final IEditorPart parentPart;
    private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();
    private TreeViewer treeViewer;
    private Topic topic;

    public TreeTopicViewer(Composite parent, IEditorPart parentPart) {
        this.parentPart = parentPart;
    }

    public Composite createPartControl(Composite parent) {
        Composite client = new Composite(parent, SWT.NONE);
        client.setLayout(new GridLayout());
        topic = ModuleUtil.getCurrentTopicManager().getModel();
        treeViewer = new TreeViewer(client, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        treeViewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object input) {
                return (Object[]) input;
            }

            public Object[] getChildren(Object element) {
                if (element instanceof Topic) {
                    return ((Topic) element).getCategory().toArray();
                }
                return element instanceof Category ? ((Category) element).getQuestion().toArray() : new Object[0];
            }

            public Object getParent(Object element) {
                for (Category c : topic.getCategory()) {
                    if (c == element || c.getQuestion().contains(element)) {
                        return c == element ? topic : c;
                    }
                }
                return null;
            }

            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        treeViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if (element instanceof Topic) {
                    return ((Topic) element).getName();
                }
                if (element instanceof Category) {
                    return ((Category) element).getDescription();
                }
                Question q = (Question) element;
                return q.getName() + ": " + q.getShortdescription();
            }
        });
        treeViewer.setInput(new Object[] {topic});
        treeViewer.expandToLevel(2);
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                SelectionChangedEvent mine = new SelectionChangedEvent(TreeTopicViewer.this, event.getSelection());
                for (ISelectionChangedListener l : listeners) {
                    l.selectionChanged(mine);
                }
            }
        });
        return client;
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.remove(listener);
    }

    public ISelection getSelection() {
        return treeViewer.getSelection();
    }

    /** Selects and shows the element, telling the listeners. */
    public void setSelection(ISelection selection) {
        Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
        if (element instanceof ValidationError) {
            Question q = DataModelUtil.getQuestion(topic, ((ValidationError) element).getItem());
            selection = q == null ? StructuredSelection.EMPTY : new StructuredSelection(q);
        }
        treeViewer.setSelection(selection, true);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
            treeViewer.refresh();
        }
    }
}
