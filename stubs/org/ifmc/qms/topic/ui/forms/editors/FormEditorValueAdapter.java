/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.forms.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.DatamodelFactory;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.ifmc.qms.ui.model.attribute.editor.ChoiceLight;

/**
 * The value of a question's editor. Bound, it reads and writes the question's selected answers;
 * unbound, it only holds the value. The choices are the question's answers, labelled by their
 * descriptions. The value's form follows the display: CHECKBOX the String[] of the selected
 * answers' labels, CHECKBOX_2STATE a ChoiceLight per answer, COMBO the selected answer (the
 * question's own answer of that name, else its text), GRID the question's rows, any other the
 * selected answers' names joined by commas ("" when none).
 */
public class FormEditorValueAdapter extends DefaultComboBoxValueAdapter {

    private final Display display;
    private final boolean bound;

    public FormEditorValueAdapter(Question question, Display display, boolean bound) {
        this.display = display;
        this.bound = bound;
        setModelObject(question);
    }

    public Object getValue() {
        return bound ? read() : super.getValue();
    }

    public void setValue(Object value) {
        if (!bound) {
            super.setValue(value);
            return;
        }
        Object old = read();
        write(value);
        Object now = read();
        // a value set to what it already is (an equal new array too) is no change
        if (!Arrays.deepEquals(new Object[] { old }, new Object[] { now })) {
            fireValueChange(VALUE, old, now);
        }
    }

    public Object defaultEmptyValue() {
        switch (display) {
        case CHECKBOX:
            return new String[0];
        case CHECKBOX_2STATE:
            return new ChoiceLight[0];
        case GRID:
            return new ArrayList<Question>();
        default:
            return "";
        }
    }

    private Object read() {
        Question q = getQuestion();
        List<Answer> given = new ArrayList<Answer>();
        for (Answer a : q.getSelected()) {
            if (a.isSelected()) {
                given.add(a);
            }
        }
        switch (display) {
        case CHECKBOX:
            List<String> labels = new ArrayList<String>();
            for (Answer a : q.getAnswer()) {
                if (find(given, a.getName()) != null) {
                    labels.add(label(a));
                }
            }
            return labels.toArray(new String[labels.size()]);
        case CHECKBOX_2STATE:
            ChoiceLight[] lights = new ChoiceLight[q.getAnswer().size()];
            for (int i = 0; i < lights.length; i++) {
                Answer a = q.getAnswer().get(i);
                lights[i] = new ChoiceLight(label(a));
                lights[i].setSelected(find(given, a.getName()) != null);
            }
            return lights;
        case COMBO:
            if (given.isEmpty()) {
                return "";
            }
            Answer a = find(q.getAnswer(), given.get(0).getName());
            return a != null ? a : given.get(0).getName();
        case GRID:
            return q.getRow();
        default:
            String text = "";
            for (Answer g : given) {
                text += (text.length() > 0 ? "," : "") + g.getName();
            }
            return text;
        }
    }

    /** Makes value the question's selected answers. */
    protected void write(Object value) {
        Question q = getQuestion();
        if (display == Display.GRID) {
            for (Question row : q.getRow()) {
                row.getSelected().clear();
            }
            return;
        }
        List<Object> items = new ArrayList<Object>();
        if (value instanceof Object[]) {
            items.addAll(Arrays.asList((Object[]) value));
        } else if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.toString().length() > 0) {
            items.add(value);
        }
        q.getSelected().clear();
        for (Object item : items) {
            if (item instanceof ChoiceLight) {
                item = ((ChoiceLight) item).isSelected() ? ((ChoiceLight) item).getName() : null;
            }
            Answer choice = item instanceof Answer ? (Answer) item : null;
            for (Answer a : q.getAnswer()) {
                choice = choice == null && (a.getName().equals(item) || label(a).equals(item)) ? a : choice;
            }
            if (choice != null || item != null) {
                Answer given = DatamodelFactory.eINSTANCE.createAnswer();
                given.setName(choice != null ? choice.getName() : item.toString());
                given.setDescription(choice != null ? choice.getDescription() : item.toString());
                q.getSelected().add(given);
            }
        }
    }

    private static Answer find(List<Answer> answers, String name) {
        for (Answer a : answers) {
            if (a.getName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    private static String label(Answer a) {
        return a.getDescription() == null || a.getDescription().length() == 0 ? a.getName() : a.getDescription();
    }

    /** The answers of a question; the elements of an array or a collection (a grid's rows). */
    protected IListContentProvider createListContentProvider(Object object) {
        return new DefaultAttributeListContentProvider() {
            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof Question) {
                    return ((Question) inputElement).getAnswer().toArray();
                }
                return super.getElements(inputElement);
            }
        };
    }

    /** An answer's description; a grid row's description with its answers. */
    protected ILabelProvider createLabelProvider() {
        return new LabelProvider() {
            public String getText(Object element) {
                if (element instanceof Answer) {
                    return label((Answer) element);
                }
                if (element instanceof Question) {
                    String text = ((Question) element).getDescription() + ":";
                    for (Answer a : ((Question) element).getSelected()) {
                        text += " " + label(a);
                    }
                    return text;
                }
                return super.getText(element);
            }
        };
    }
}
