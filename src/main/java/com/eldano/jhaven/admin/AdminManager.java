package com.eldano.jhaven.admin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The hub of the administration screens' change events (property "PATIENT": the edited
 * patient, its previous id as old value). Events come from this instance.
 */
public class AdminManager {

    private static final AdminManager INSTANCE = new AdminManager();

    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public static AdminManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }
}
