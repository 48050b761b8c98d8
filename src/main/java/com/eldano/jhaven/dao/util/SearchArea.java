/*
 * Builds the search panel of a screen and turns what the user enters into search and paging
 * events. SearchArea only forwards the form calls to its one SearchForm. The form keeps the
 * criteria and builds one row of widgets per criterion. On Search it reads each row into a value,
 * writes the operator and value back onto the criterion, and sends the criteria that have a value
 * to every SearchListener. It keeps the full result list handed in by setResults, so the Previous
 * and Next buttons cut pages out of that list locally and send only those rows to the listeners.
 */
package com.eldano.jhaven.dao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.ifmc.qms.paging.forms.PagingForm;
import org.ifmc.qms.paging.model.PagingModel;
import org.ifmc.qms.search.ui.util.SearchEvent;
import org.ifmc.qms.search.util.SearchCriteria;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.forms.IForm;
import org.ifmc.qms.ui.widget.IWidgetSettings;

import com.eldano.jhaven.dao.dt.TopicLT;

/**
 * The search area of a screen: its search form.
 */
public class SearchArea implements IForm {

    /**
     * Created once in the constructor; each IForm call below is forwarded to it.
     */
    private final SearchForm searchForm;

    /** @param showHidden whether the searches of the form include the patients hidden from lists */
    public SearchArea(boolean showHidden) {
        searchForm = new SearchForm(showHidden);
    }

    public SearchForm getSearchForm() {
        return searchForm;
    }

    public Control createControl(Composite parent, IWidgetSettings settings) {
        return searchForm.createControl(parent, settings);
    }

    public void initialize(Object model) {
        searchForm.initialize(model);
    }

    public void dispose() {
        searchForm.dispose();
    }

    /**
     * A heading, a row for each criterion (its label, operator and value: a drop-down of the
     * criterion's list for kind 2, else a text, a date as MM-DD-YYYY for kind 3), the Search
     * button and the paging bar. Search tells the listeners the criteria that have a value; the
     * paging buttons tell them the rows of the page moved to.
     */
    public static class SearchForm extends DefaultForm {

        /**
         * Values of SearchCriteria.getKind(): 2 gives a drop-down row and 3 a text parsed as a
         * date; any other kind gets a plain text.
         */
        private static final int LIST = 2;
        private static final int DATE = 3;

        private final boolean showHidden;
        private final List<SearchListener> listeners = new ArrayList<SearchListener>();
        private final PagingForm pagingForm = new PagingForm();
        /**
         * Starts empty, so createRows builds no rows until setSearchCriteria is called; the array
         * is kept as given.
         */
        private SearchCriteria[] criteria = new SearchCriteria[0];
        private String headingText = "";
        /**
         * Empty until setResults is called, so the paging buttons do nothing before the first
         * results arrive.
         */
        private List<TopicLT> results = Collections.emptyList();
        private Label heading;
        private Composite rows;
        private IWidgetSettings settings;
        /**
         * ops, values and elements are indexed like criteria and are rebuilt together by
         * createRows. elements[i] holds the list shown in drop-down i, without its empty first
         * entry.
         */
        private Combo[] ops;
        private Control[] values;
        private Object[][] elements;

        SearchForm(boolean showHidden) {
            this.showHidden = showHidden;
        }

        protected Control createClientArea(Composite parent, IWidgetSettings settings) {
            // Kept because createRows and button read styles from it, so the client area must
            // exist before any row can be built.
            this.settings = settings;
            Composite area = new Composite(parent, settings.getStyle("Composite.Style"));
            area.setLayout(new GridLayout());
            area.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            heading = new Label(area, settings.getStyle("Label.Style"));
            heading.setText(headingText);
            rows = new Composite(area, settings.getStyle("Composite.Style"));
            // Each criterion adds three cells (label, operator, value), so nine columns put three
            // criteria on a line; five criteria, for example, take two lines, and the second line
            // holds two.
            rows.setLayout(new GridLayout(9, false));
            createRows();
            Composite bar = new Composite(area, settings.getStyle("Composite.Style"));
            // Four cells: the three buttons, then the paging form's control.
            bar.setLayout(new GridLayout(4, false));
            button(bar, "&Search").addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    search();
                }
            });
            button(bar, "< &Previous").addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    page(-1);
                }
            });
            button(bar, "Ne&xt >").addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    page(1);
                }
            });
            pagingForm.createControl(bar, settings);
            for (Control control : new Control[] { area, heading, rows, bar }) {
                settings.setupControl(control);
            }
            return area;
        }

        public PagingForm getPagingForm() {
            return pagingForm;
        }

        public void setSearchCriteria(SearchCriteria[] criteria) {
            this.criteria = criteria;
            // Before the client area exists only the array is stored, and createClientArea builds
            // its rows later. Once the area is built, the old row widgets are disposed and
            // createRows rebuilds all three index arrays, so values already entered are dropped.
            if (rows != null && !rows.isDisposed()) {
                for (Control child : rows.getChildren()) {
                    child.dispose();
                }
                createRows();
                // Lays out from the parent down, so the area grows or shrinks to the new number of
                // rows.
                rows.getParent().layout(true, true);
            }
        }

        public void setHeadingText(String text) {
            headingText = text;
            if (heading != null && !heading.isDisposed()) {
                heading.setText(text);
            }
        }

        public void addSearchListener(SearchListener listener) {
            listeners.add(listener);
        }

        public void removeSearchListener(SearchListener listener) {
            listeners.remove(listener);
        }

        /**
         * Keeps the whole result list, for the paging buttons, and shows the paging text once the
         * caller has set the paging model. It may be called off the UI thread.
         */
        public void setResults(List<TopicLT> results) {
            this.results = results;
            // The Runnable goes through the heading's Display so that the paging text is set on
            // the UI thread. The results are stored even when no control exists yet.
            if (heading != null && !heading.isDisposed()) {
                heading.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        pagingForm.setResultText();
                    }
                });
            }
        }

        /** Reloads the drop-downs from the criteria's lists, keeping the choice made where it is still offered. */
        public void refreshLists() {
            // values is null until the rows are built, so before that this does nothing.
            for (int i = 0; values != null && i < criteria.length; i++) {
                if (criteria[i].getKind() == LIST && !values[i].isDisposed()) {
                    Combo combo = (Combo) values[i];
                    String chosen = combo.getText();
                    fill(i);
                    // On a read-only combo, setText selects the matching entry. When the chosen
                    // label is no longer offered, the drop-down ends on the empty entry.
                    combo.setText(chosen);
                    if (combo.getSelectionIndex() < 0) {
                        combo.select(0);
                    }
                }
            }
        }

        private void createRows() {
            ops = new Combo[criteria.length];
            values = new Control[criteria.length];
            elements = new Object[criteria.length][];
            for (int i = 0; i < criteria.length; i++) {
                SearchCriteria c = criteria[i];
                new Label(rows, settings.getStyle("Label.Style")).setText(c.getLabel() + ":");
                ops[i] = new Combo(rows, SWT.READ_ONLY);
                for (int j = 0; c.getOps() != null && j < c.getOps().length; j++) {
                    ops[i].add(c.getOps()[j].toString());
                }
                ops[i].select(0);
                GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
                // Value widgets get a width hint of 120 but still fill the extra width of their
                // cell.
                data.widthHint = 120;
                if (c.getKind() == LIST) {
                    values[i] = new Combo(rows, SWT.READ_ONLY);
                    fill(i);
                } else {
                    values[i] = new Text(rows, SWT.BORDER);
                    // Only date criteria get a format hint; other kinds have no tooltip.
                    values[i].setToolTipText(c.getKind() == DATE ? "MM-DD-YYYY" : null);
                }
                values[i].setLayoutData(data);
            }
            for (Control control : rows.getChildren()) {
                settings.setupControl(control);
            }
        }

        /** Fills the drop-down with an empty entry (no choice), then the labels of the list's elements. */
        private void fill(int i) {
            SearchCriteria c = criteria[i];
            // With no content provider, the drop-down holds only the empty entry.
            elements[i] = c.getListContentProvider() == null ? new Object[0] : c.getListContentProvider().getElements(c);
            ILabelProvider labels = c.getLabelProvider();
            Combo combo = (Combo) values[i];
            combo.removeAll();
            // The empty entry at index 0 shifts every element by one, and search subtracts one to
            // map back.
            combo.add("");
            for (Object element : elements[i]) {
                combo.add(labels == null ? String.valueOf(element) : labels.getText(element));
            }
            combo.select(0);
        }

        private void search() {
            List<SearchCriteria> chosen = new ArrayList<SearchCriteria>();
            for (int i = 0; i < criteria.length; i++) {
                SearchCriteria c = criteria[i];
                Object value = null;
                if (c.getKind() == LIST) {
                    int index = ((Combo) values[i]).getSelectionIndex();
                    // Index 0, the empty entry, means no value; index 3, for example, maps to
                    // elements[i][2].
                    value = index > 0 ? elements[i][index - 1] : null;
                } else {
                    String text = ((Text) values[i]).getText().trim();
                    // Blank or whitespace-only text leaves the criterion out of the search.
                    value = text.length() == 0 ? null : text;
                    if (value != null && c.getKind() == DATE) {
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
                            // Strict parsing rejects out-of-range parts such as 13-01-2012 or
                            // 02-30-2012 instead of rolling them into another date.
                            format.setLenient(false);
                            value = format.parse(text);
                        } catch (ParseException e) {
                            // One bad date stops the whole search and no listener is told,
                            // although criteria earlier in the loop have already been given their
                            // new operator and value.
                            MessageDialog.openError(rows.getShell(), "Search Error", c.getLabel() + ": dates are in MM-DD-YYYY format.");
                            return;
                        }
                    }
                }
                if (value != null) {
                    // A drop-down with no selection (-1) falls back to the first operator.
                    c.setOp(c.getOps()[Math.max(0, ops[i].getSelectionIndex())]);
                    c.setValue(value);
                    chosen.add(c);
                }
            }
            if (pagingForm.getPagingModel() != null) {
                // A new search starts again from the first page.
                pagingForm.getPagingModel().setStartPosition(0);
            }
            SearchEvent event = new SearchEvent(chosen.toArray(new SearchCriteria[chosen.size()]), showHidden);
            // Listeners are called on a copy, so one of them may add or remove listeners while it
            // is being told.
            for (SearchListener listener : new ArrayList<SearchListener>(listeners)) {
                listener.searchPerformed(event);
            }
        }

        /** Moves a page back (-1) or on (1) in the results kept, when there is such a page. */
        private void page(int direction) {
            PagingModel model = pagingForm.getPagingModel();
            // Without a paging model, or with a page size of zero or less, the page stays where it
            // is.
            if (model == null || model.getRecordsPerPage() <= 0) {
                return;
            }
            // With 20 rows a page, Next from start 40 gives 60; with 55 results, 60 is past the
            // end and nothing moves. Previous from start 0 gives -20 and is ignored.
            int start = model.getStartPosition() + direction * model.getRecordsPerPage();
            if (start < 0 || start >= results.size()) {
                return;
            }
            // The model is moved before the text is refreshed, so the text shows the new page.
            model.setStartPosition(start);
            pagingForm.setResultText();
            org.ifmc.qms.hibernate.dao.PagingModel page = new org.ifmc.qms.hibernate.dao.PagingModel();
            page.setStart(start);
            page.setMaxLength(model.getRecordsPerPage());
            // The page is a view of results: with 55 results and a start of 40, it holds the 15
            // rows 40 to 54.
            List<TopicLT> rowsOfPage = SearchUtil.subRange(page, results);
            for (SearchListener listener : new ArrayList<SearchListener>(listeners)) {
                listener.refreshList(rowsOfPage);
            }
        }

        private Button button(Composite parent, String text) {
            Button button = new Button(parent, settings.getStyle("Button.Style"));
            button.setText(text);
            // Each button gets the widget settings as it is created.
            settings.setupControl(button);
            return button;
        }
    }
}
