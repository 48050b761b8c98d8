/*
 * A demographics page that, when built from a plain editor part, uses an AgencyViewer as its
 * viewer and keeps a typed reference to it. The TopicEditor constructor only delegates to the
 * superclass.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.topic.ui.editors.TopicEditor;

public class AgencyPage extends org.ifmc.qms.topic.ui.editors.DemographicsPage
{
    private AgencyViewer agencyViewer;

    public AgencyPage(TopicEditor parent)
    {
        super(parent);
    }

    public AgencyPage(IEditorPart editor)
    {
        // createAgencyViewer also stores the new viewer in agencyViewer, so viewer and
        // getAgencyViewer return the same object.
        viewer = createAgencyViewer(editor);
    }

    public AgencyViewer getAgencyViewer()
    {
        return agencyViewer;
    }

    public void setAgencyViewer(AgencyViewer agencyViewer)
    {
        this.agencyViewer = agencyViewer;
    }

    protected AgencyViewer createAgencyViewer(IEditorPart editor)
    {
        agencyViewer = new AgencyViewer(editor);
        return agencyViewer;
    }
}
