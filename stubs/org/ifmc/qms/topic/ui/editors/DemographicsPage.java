/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.editors;

/**
 * The page of a topic's demographics. In a master/detail editor the subclass makes the viewer.
 */
public class DemographicsPage extends AbstractionPage {

    protected DemographicsPage() {
    }

    public DemographicsPage(TopicEditor parent) {
        viewer = new DemographicsViewer(parent);
    }
}
