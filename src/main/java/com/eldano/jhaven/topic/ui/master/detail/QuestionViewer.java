/*
 * Abstraction viewer whose editors come from a FormEditorFactory built on the inherited adapter
 * factory. propertyChange handles events named "3" by walking the listed question names and
 * clearing the selection of display-type 9 questions when any child question of their answers has
 * no rows, then passes the event to the base class. setSelection refreshes after the base
 * selection is set, and fireDirtyChange forwards to the owning AbstractionMasterDetailEditor.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import com.eldano.jhaven.topic.ui.editors.FormEditorFactory;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.topic.ui.editors.AbstractionViewer;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.util.LogUtils;

public class QuestionViewer extends AbstractionViewer {
    public QuestionViewer(IEditorPart parent) {
        super(parent, false);
        this.editorFactory = new FormEditorFactory(this.adapterFactory);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The property name is compared as the string "3"; other events go straight to the base
        // handler.
        if (evt.getPropertyName().equals(String.valueOf(3))) {
            Object[] questionNames = (Object[])evt.getNewValue();
            for (Object qElement : questionNames) {
                String qName = (String)qElement;
                // Returns at once, so any names after M0150 are not checked and
                // super.propertyChange is not called for this event.
                if (qName.equalsIgnoreCase("M0150")) {
                    return;
                }
                Question question = DataModelUtil.getQuestion(getModel(), qName);
                // A name with no matching question in the model is logged and skipped; the rest of
                // the list is still checked.
                if(question == null) {
                	LogUtils.log(new StringBuilder("DataModelUtil.getQuestion(getModel(), qName) was null for qName: ").append(qName).toString(), "KH");
                	continue;
                }
                // display type 9: clear the selection when an answer has a child question without rows
                if (question.getDisplayType().getValue() == 9) {
                    List<Answer> answers = question.getAnswer();
                    for (Answer answer : answers) {
                        List<Question> childQuestion = answer.getQuestion();
                        for (Question childQues : childQuestion) {
                            if (childQues.getRow().isEmpty()) {
                            	question.getSelected().clear();
                            	// Leaves only the child loop; later answers may clear the already
                            	// empty selection again.
                            	break;
                            }
                        }
                    }
                }
            }
        }
        // Reached for every event except a "3" event whose list contains M0150.
        super.propertyChange(evt);
    }

    public void fireDirtyChange() {
        ((AbstractionMasterDetailEditor)this.parentPart).fireDirtyChange();
    }

    public void setSelection(ISelection selection) {
        super.setSelection(selection);
        // Refreshes after the base class takes the new selection, so the viewer shows it straight
        // away.
        refresh();
    }
}
