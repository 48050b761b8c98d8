/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.search.ui.util;

import org.ifmc.qms.search.util.SearchCriteria;

/**
 * A search asked for: its criteria, and whether hidden records are shown.
 */
public class SearchEvent {

    private final SearchCriteria[] searchCriteria;
    private final boolean showHidden;

    public SearchEvent(SearchCriteria[] searchCriteria, boolean showHidden) {
        this.searchCriteria = searchCriteria;
        this.showHidden = showHidden;
    }

    public SearchCriteria[] getSearchCriteria() {
        return searchCriteria;
    }

    public boolean isShowHidden() {
        return showHidden;
    }
}
