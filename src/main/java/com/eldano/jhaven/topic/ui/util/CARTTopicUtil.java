package com.eldano.jhaven.topic.ui.util;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.app.APPPlugin;
import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.dt.Measure;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.ui.state.AbstractionStatus;
import com.eldano.jhaven.topic.ui.state.CARTTopicViewHandler;
import com.eldano.jhaven.topic.ui.state.StateEngineException;
import com.eldano.jhaven.topic.util.DemographicUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ifmc.qms.entity.demographic.Demographic;
import org.ifmc.qms.entity.demographic.DemographicFactory;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.service.exceptions.ServiceException;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.util.DemographicModelUtil;
import org.ifmc.qms.util.ProjectUtils;

/**
 * Builds the topic-engine requests of assessments and starts the engine on them.
 */
public class CARTTopicUtil {

	/**
	 * The request of a stored assessment: its patient, its topic in the time period of its version
	 * (or, failing that, of its target date), its demographic values and its measures.
	 */
	public static CARTTopicRequest createCARTTopicRequest(Topic topic) {
		CARTTopicRequest request = new CARTTopicRequest();
		request.setTopicDAO(topic);
		request.setPatient(topic.getPatient());
		request.setMode(CARTTopicRequest.Mode.SEARCH_EDIT);
		request.setTopicName(topic.getName());
		TimePeriod tp = ProjectUtils.getTimePeriodForSelectedTopic(APPPlugin.appName(), topic.getName(), topic.getVersion());
		request.setTimePeriod(tp != null ? tp
				: ProjectUtils.getTimePeriodForSelectedTopic(APPPlugin.appName(), topic.getName(), topic.getTargetDate()));
		request.setDemographic(createDemographic(topic));
		List<String> measures = new ArrayList<String>();
		for (Measure m : topic.getMeasures()) {
			measures.add(m.getName());
		}
		request.setMeasures(measures);
		return request;
	}

	/** The request of an existing assessment chosen for the current request. */
	public static CARTTopicRequest createCARTTopicRequest(CARTTopicRequest current, Topic selected) {
		CARTTopicRequest request = createCARTTopicRequest(selected);
		request.setAllCartAbstraction(current.getAllCartAbstraction());
		return request;
	}

	/** The current request, rebuilt for the topic of that name in the time period. */
	public static CARTTopicRequest createCARTTopicRequest(CARTTopicRequest current, String topicName, TimePeriod tp, List<String> measures) {
		CARTTopicRequest request = new CARTTopicRequest();
		request.setPatient(current.getPatient());
		request.setTopicDAO(current.getTopicDAO());
		request.setMode(current.getMode());
		request.setAllCartAbstraction(current.getAllCartAbstraction());
		request.setDemographic(current.getDemographic());
		request.setTopicName(topicName);
		request.setTimePeriod(tp);
		request.setMeasures(measures);
		return request;
	}

	/**
	 * Puts the running topic in its starting state: its answers loaded from the database when load
	 * is set, its skip patterns run when skip is set, and its status taken from the assessment
	 * when keepStatus is set; a new abstraction without a status starts in DATA_ENTRY. A new
	 * abstraction whose request holds no assessment yet gets a new, unsaved one of the request's
	 * patient, topic and time period, filled from its demographic values. The version names the
	 * data specification the caller works with.
	 */
	public static void launchAbstractionWithCorrectState(CARTTopicRequest request, TopicManager manager, boolean skip,
			boolean newAbstraction, boolean load, boolean keepStatus, String version) throws StateEngineException, ServiceException {
		TopicViewHandler tvh = new TopicViewHandler(manager);
		if (load) {
			tvh.load();
		}
		if (skip) {
			new CARTTopicViewHandler(tvh).skipAll();
		}
		Topic topic = (Topic) request.getTopicDAO();
		String status = keepStatus && topic != null ? topic.getStatus() : null;
		status = status == null && newAbstraction ? AbstractionStatus.DATA_ENTRY : status;
		manager.getModel().setStatus(status);
		if (newAbstraction && topic == null) {
			try {
				request.setTopicDAO(createTopic(request, status));
			} catch (SearchException e) {
				throw new ServiceException("The branch of the new assessment cannot be read", e);
			}
		}
	}

	private static Topic createTopic(CARTTopicRequest request, String status) throws SearchException {
		Topic topic = new Topic();
		topic.setPatient(request.getPatient());
		topic.setName(request.getTopicName());
		topic.setVersion(request.getTimePeriod() != null ? request.getTimePeriod().getVersion() : null);
		topic.setStatus(status);
		topic.setCreateDate(new Date());
		topic.setCreateUser(AdminUtil.getLoggedInUser().getId());
		if (request.getDemographic() != null) {
			DemographicUtil.mapDemographicToDAO(request.getDemographic(), topic);
			String branchId = (String) new DemographicModelUtil().getDemographicProperty(request.getDemographic(), "BranchId");
			topic.setBranch(branchId != null ? new BranchDAO().find(branchId) : null);
		}
		return topic;
	}

	private static Demographic createDemographic(Topic topic) {
		Demographic demographic = DemographicFactory.eINSTANCE.createDemographic();
		DemographicModelUtil util = new DemographicModelUtil();
		util.setDemographicProperty(demographic, "abstractionDate", topic.getAbstractionDate());
		util.setDemographicProperty(demographic, "Abstractor", topic.getAbstractor());
		util.setDemographicProperty(demographic, "AdmitDate", topic.getAdmitDate());
		util.setDemographicProperty(demographic, "DischargeDate", topic.getDischargeDate());
		util.setDemographicProperty(demographic, "SocDate", topic.getSocDate());
		util.setDemographicProperty(demographic, "RocDate", topic.getRocDate());
		util.setDemographicProperty(demographic, "ReabCompleteDate", topic.getReabCompleteDate());
		util.setDemographicProperty(demographic, "AbstractionControlNumber", topic.getAbstractionControlNumber());
		util.setDemographicProperty(demographic, "CorrectionNumber", topic.getCorrectionNumber());
		util.setDemographicProperty(demographic, "TotalAbstractionTime", topic.getTotalAbstractionTime());
		return demographic;
	}
}
