package com.eldano.jhaven.report.jreports.jrimpl;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import com.eldano.jhaven.dao.dt.ReportAssessmentErrors;

/**
 * The rows of the assessment error report: the ReportAssessmentErrors under "Errors" in the
 * report's parameters.
 */
public class AssessmentErrorsReportJRDataSource extends JRBeanCollectionDataSource {

    @SuppressWarnings("unchecked")
    public AssessmentErrorsReportJRDataSource(Map<String, Object> params) {
        super((List<ReportAssessmentErrors>) params.get("Errors"));
    }
}
