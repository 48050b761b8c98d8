/*
 * Gathers report parameters and data for one topic's assessment report and hands them to the
 * shared multiple-report dialog for display. open() runs the whole path in one call: it loads the
 * topic, fills a string map from the topic's patient, provider and abstraction date, and builds
 * question info from the topic id. A second query for TopicExport rows with the same id supplies
 * the viewer's part name and tooltip. Any exception is passed to the handler and not rethrown, and
 * no shell of this Dialog's own is ever created.
 */
package com.eldano.jhaven.topic.ui.dialog;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.report.jreports.jrimpl.AssessmentReportJRDataSource;
import com.eldano.jhaven.report.util.ReportQuestionInfo;
import com.eldano.jhaven.report.util.ReportUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.exception.ExceptionHandler;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.report.ui.dialog.MultipleReportDialog;
import org.ifmc.qms.report.ui.views.ReportViewerModel;

public class GenerateAssessmentReport extends Dialog {

	/**
	 * Set once by the constructor and read only by showReportViewer.
	 */
	private String userId;
	private String topicId;

	public GenerateAssessmentReport(Shell parentShell, String userId, String topicId) {
		super(parentShell);
		this.userId = userId;
		this.topicId = topicId;
	}

	/**
	 * The boolean from showReportViewer is discarded, so callers get no success signal.
	 */
	public void open() {
		showReportViewer();
	}

	/**
	 * Returns true on every path, including after a handled exception.
	 */
	private boolean showReportViewer() {

		try {

			// The topic, its patient and the provider are dereferenced without checks, so a null
			// anywhere in that chain ends up in the catch below.
			TopicLT topic = new TopicLTDAO().find(topicId);

			Map<String, String> map = new HashMap<String, String>(5);

			ReportQuestionInfo reportQuestionInfo = ReportUtil.createReportQuestions_withoutTable(topicId);

			map.put("ReportTitle", "HHA Record Report");
			map.put("topic_id", topicId);
			// The user id is wrapped in single quotes, so jdoe is passed as 'jdoe'.
			map.put("user", "'" + userId + "'");

			Provider currentProvider = topic.getPatient().getProvider();
			map.put("facID", currentProvider.getFacilityId());
			map.put("facName", currentProvider.getFacilityName());
			map.put("facState", currentProvider.getFacilityStateCode());
			map.put("Lname", topic.getPatient().getLastName());
			map.put("asmntDate", AdminUtil.formatDateForReport(topic.getAbstractionDate()));

			ReportViewerModel reportModel = new ReportViewerModel();

			reportModel.setParameterMap(map);

			TopicExportDAO topicExportDao = new TopicExportDAO();
			CriteriaQuery criteriaQuery = new CriteriaQuery();
			criteriaQuery.add(new Criterion[] { Restrictions.eq("id", topicId) });

			// Left empty when no TopicExport matches, giving a blank part name and tooltip.
			String patientName = "";
			String toolTip = "";

			List<TopicExport> patientTopics = topicExportDao.find(criteriaQuery);
			// only the first matching topic is used for the part name and tooltip
			for (Iterator<TopicExport> iterator = patientTopics.iterator(); iterator.hasNext();) {
				TopicExport topicExport = iterator.next();

				patientName = topicExport.getPatient().getLastName();
				// A first name is appended only when it is neither null nor empty: last Smith and
				// first Ann give "Smith, Ann", while a null first name gives just "Smith".
				if (topicExport.getPatient().getFirstName() != null
						&& !topicExport.getPatient().getFirstName().equals("")) {
					patientName = patientName + ", " + topicExport.getPatient().getFirstName();
				}
				// With an export named Q1 this yields "Q1 - Smith, Ann".
				toolTip = topicExport.getName() + " - " + patientName;

				break;
			}

			// A compiled Jasper file loaded through a platform plug-in URL.
			reportModel.setCompleteReportName("platform:/plugin/com.eldano.jhaven.report/reports/assessment_report.jasper");

			reportModel.setPartName(patientName);
			reportModel.setToolTip(toolTip);

			// The data source gets the same map instance that was set as the parameter map.
			reportModel.setJrDataSource(new AssessmentReportJRDataSource(map, reportQuestionInfo));

			reportModel.setSessionFactory(ReportUtil.getSessionFactory());

			// The model must be set before open so the dialog shows this report; focus is forced
			// afterwards to bring it forward.
			MultipleReportDialog dialog = MultipleReportDialog.getReportDialog();
			dialog.setReportModel(reportModel);
			dialog.open();
			dialog.getShell().setFocus();

		} catch (Exception e) {
			ExceptionHandler.handleException(e, false);
		}

		return true;
	}

	public void dispose() {
	}
}
