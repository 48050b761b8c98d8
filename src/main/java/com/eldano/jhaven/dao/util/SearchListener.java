package com.eldano.jhaven.dao.util;

import java.util.Collection;

import org.ifmc.qms.search.ui.util.SearchEvent;

/**
 * Told by the search form when the user searches, and when the user pages through the results.
 */
public interface SearchListener {

    /** The user asked for a search with the event's criteria. */
    void searchPerformed(SearchEvent event);

    /** The rows of the page the user moved to. */
    void refreshList(Collection<?> results);
}
