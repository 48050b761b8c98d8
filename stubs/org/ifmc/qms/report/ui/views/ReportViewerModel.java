/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.report.ui.views;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * What a report viewer shows: the compiled report, its parameters and its rows.
 */
public class ReportViewerModel {

    private Map parameterMap;
    private String completeReportName;
    private String partName;
    private String toolTip;
    private JRDataSource jrDataSource;
    private Object sessionFactory;

    public Map getParameterMap() {
        return parameterMap;
    }

    public void setParameterMap(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    /** The URL of the compiled report (.jasper). */
    public String getCompleteReportName() {
        return completeReportName;
    }

    public void setCompleteReportName(String completeReportName) {
        this.completeReportName = completeReportName;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public JRDataSource getJrDataSource() {
        return jrDataSource;
    }

    public void setJrDataSource(JRDataSource jrDataSource) {
        this.jrDataSource = jrDataSource;
    }

    /** The database the report's own queries would run on; the rows here come from the data source. */
    public void setSessionFactory(Object sessionFactory) {
        this.sessionFactory = sessionFactory;
    }
}
