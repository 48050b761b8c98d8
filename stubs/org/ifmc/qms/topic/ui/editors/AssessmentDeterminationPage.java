/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.editors;

/**
 * The page of a topic's assessment determination. In a master/detail editor the subclass makes
 * the viewer.
 */
public class AssessmentDeterminationPage extends AbstractionPage {

    protected AssessmentDeterminationPage() {
    }

    public AssessmentDeterminationPage(TopicEditor parent) {
        viewer = new AssessmentDeterminationViewer(parent);
    }
}
