/*
 * Builds the search form with three criteria rows and drives its widgets through the Shells
 * helpers as a user would. A listener records every search event and every page handed over, in
 * order. The test relies on the widgets' creation order to find each text and combo. Error dialogs
 * are handled by a callback registered before the click that opens them.
 */
package com.eldano.jhaven.dao.util;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ifmc.qms.paging.model.PagingModel;
import org.ifmc.qms.search.ui.util.SearchEvent;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;
import org.ifmc.qms.ui.model.attribute.adapter.LazyStructuredContentAdapter;
import org.ifmc.qms.ui.model.attribute.adapter.StructuredContentAdapter;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.junit.Test;

import com.eldano.jhaven.dao.dt.TopicLT;

/** The search form as the search editor builds it, used as a user would. */
public class SearchAreaTest {

    /**
     * These fields are per instance, so they start empty for each test method.
     */
    private final List<SearchEvent> searches = new ArrayList<SearchEvent>();
    private final List<Collection<?>> pages = new ArrayList<Collection<?>>();

    /**
     * Search hands over the rows filled in (a date as MM-DD-YYYY, else an error); the paging buttons
     * hand over the pages, without a row deleted from a page shown.
     */
    @Test
    public void searchHandsOverTheFilledRowsAndPagesMoveOn() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            SearchArea area = new SearchArea(true);
            // The status row takes its choices from a lazy adapter giving "COMPLETE" and
            // "PENDING".
            area.getSearchForm().setSearchCriteria(new SearchCriteria[] {
                new SearchCriteria("lastName", "Last Name", Operator.alphaValues(), new StructuredContentAdapter(), null, 4),
                new SearchCriteria("effectiveDate", "Effective Date", Operator.numValues(), new StructuredContentAdapter(), null, 3),
                new SearchCriteria("status", "Status", new Operator[] { Operator.EQ, Operator.NE }, new LazyStructuredContentAdapter() {
                    protected Object[] getElementsRaw(Object inputElement) {
                        return new Object[] { "COMPLETE", "PENDING" };
                    }
                }, new LabelProvider(), 2) });
            area.getSearchForm().addSearchListener(new SearchListener() {
                public void searchPerformed(SearchEvent event) {
                    searches.add(event);
                }

                public void refreshList(Collection<?> results) {
                    pages.add(results);
                }
            });
            // The controls are created only after the criteria and the listener are set.
            area.createControl(shell, new DefaultSettings());
            // The first text is the last-name value and the second the effective date. Combo 0 is
            // the last-name operator and combo 3 the status value, as the assertions below show.
            List<Text> texts = all(shell, Text.class);
            List<Combo> combos = all(shell, Combo.class);

            texts.get(0).setText("smi");
            // Index 2 of the alpha operators is sent as LIKE, and index 2 of the status combo is
            // sent as "PENDING".
            combos.get(0).select(2);
            combos.get(3).select(2);
            click(button(shell, "&Search"));
            SearchCriteria[] sent = searches.get(0).getSearchCriteria();
            // The date row was left empty, so only the two filled rows are sent.
            assertEquals(2, sent.length);
            assertEquals(Operator.LIKE, sent[0].getOp());
            assertEquals("smi", sent[0].getValue());
            assertEquals("PENDING", sent[1].getValue());

            texts.get(1).setText("2012-05-10");
            // The callback is registered before the click so it is ready when the error dialog
            // opens, and it presses OK.
            whenOpen("Search Error", error -> click(button(error, IDialogConstants.OK_LABEL)));
            click(button(shell, "&Search"));
            // The rejected date produced no new event.
            assertEquals(1, searches.size());
            texts.get(1).setText("05-10-2012");
            click(button(shell, "&Search"));
            // The accepted date arrives as a Date at that day's midnight in the second event's
            // date row.
            assertEquals(new SimpleDateFormat("MM-dd-yyyy").parse("05-10-2012"), searches.get(1).getSearchCriteria()[1].getValue());

            PagingModel model = new PagingModel();
            // At 2 rows per page, the 4 rows make two pages.
            model.setRecordsPerPage(2);
            area.getSearchForm().getPagingForm().setPagingModel(model);
            List<TopicLT> rows = new ArrayList<TopicLT>(Arrays.asList(new TopicLT(), new TopicLT(), new TopicLT(), new TopicLT()));
            area.getSearchForm().setResults(rows);
            // setResults hands no page. The first Next hands rows 2 to 3, the second Next on the
            // last page hands nothing, and Previous hands rows 0 to 1.
            click(button(shell, "Ne&xt >"));
            click(button(shell, "Ne&xt >"));
            click(button(shell, "< &Previous"));
            assertEquals(Arrays.asList(rows.subList(2, 4), rows.subList(0, 2)), pages);

            // the search editor's table removes a deleted row from the page it was handed
            TopicLT deleted = rows.get(0);
            // pages.get(1) is the first page, so the removal acts on the list the form handed
            // over.
            pages.get(1).remove(deleted);
            click(button(shell, "Ne&xt >"));
            click(button(shell, "< &Previous"));
            // After Next and Previous, the first page again holds two rows, and the deleted row is
            // not among them.
            assertEquals(2, pages.get(3).size());
            assertFalse(pages.get(3).contains(deleted));
        } finally {
            shell.dispose();
        }
    }
}
