/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * The topic viewers' shared services: the selection synchronizer hands a selection made in one
 * registered viewer to the others; the state synchronizer hands a state change (answers, edits)
 * to every registered viewer but its source.
 */
public class TopicUIPlugin {

    private static final TopicUIPlugin INSTANCE = new TopicUIPlugin();

    private final SelectionSynchronizer selectionSynchronizer = new SelectionSynchronizer();
    private final StateSynchronizer stateSynchronizer = new StateSynchronizer();

    public static TopicUIPlugin getDefault() {
        return INSTANCE;
    }

    public SelectionSynchronizer getSelectionSynchronizer() {
        return selectionSynchronizer;
    }

    public StateSynchronizer getStateSynchronizer() {
        return stateSynchronizer;
    }

    public static class SelectionSynchronizer implements ISelectionChangedListener {

        private final List<ISelectionProvider> viewers = new ArrayList<ISelectionProvider>();
        private boolean busy;

        public void addViewer(ISelectionProvider viewer) {
            viewers.add(viewer);
            viewer.addSelectionChangedListener(this);
        }

        public void removeViewer(ISelectionProvider viewer) {
            if (viewer != null && viewers.remove(viewer)) {
                viewer.removeSelectionChangedListener(this);
            }
        }

        public void selectionChanged(SelectionChangedEvent event) {
            if (busy) {
                return;
            }
            busy = true;
            try {
                for (ISelectionProvider viewer : new ArrayList<ISelectionProvider>(viewers)) {
                    if (viewer != event.getSelectionProvider()) {
                        viewer.setSelection(event.getSelection());
                    }
                }
            } finally {
                busy = false;
            }
        }
    }

    public static class StateSynchronizer implements PropertyChangeListener {

        private final List<PropertyChangeListener> viewers = new ArrayList<PropertyChangeListener>();

        public void addViewer(PropertyChangeListener viewer) {
            viewers.add(viewer);
        }

        public void removeViewer(PropertyChangeListener viewer) {
            viewers.remove(viewer);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            for (PropertyChangeListener viewer : new ArrayList<PropertyChangeListener>(viewers)) {
                if (viewer != evt.getSource()) {
                    viewer.propertyChange(evt);
                }
            }
        }
    }
}
