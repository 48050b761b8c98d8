/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.search.util;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * One row of a search form: the field searched, its label, the operators offered, the values
 * offered (for a list) and their labels, its kind (2 list, 3 date, 4 text), and the chosen
 * operator and value.
 */
public class SearchCriteria {

    private String fieldName;
    private String label;
    private Operator[] ops;
    private IStructuredContentProvider listContentProvider;
    private ILabelProvider labelProvider;
    private int kind;
    private Operator op;
    private Object value;

    public SearchCriteria() {
    }

    public SearchCriteria(String fieldName, String label, Operator[] ops,
            IStructuredContentProvider listContentProvider, ILabelProvider labelProvider, int kind) {
        this.fieldName = fieldName;
        this.label = label;
        this.ops = ops;
        this.listContentProvider = listContentProvider;
        this.labelProvider = labelProvider;
        this.kind = kind;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getLabel() {
        return label;
    }

    public Operator[] getOps() {
        return ops;
    }

    public IStructuredContentProvider getListContentProvider() {
        return listContentProvider;
    }

    public void setListContentProvider(IStructuredContentProvider listContentProvider) {
        this.listContentProvider = listContentProvider;
    }

    public ILabelProvider getLabelProvider() {
        return labelProvider;
    }

    public int getKind() {
        return kind;
    }

    public Operator getOp() {
        return op;
    }

    public void setOp(Operator op) {
        this.op = op;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
