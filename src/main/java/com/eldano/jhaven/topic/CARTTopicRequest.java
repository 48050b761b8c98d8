package com.eldano.jhaven.topic;

import com.eldano.jhaven.dao.AnswerDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ifmc.qms.entity.demographic.Demographic;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.util.DemographicModelUtil;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 * The request that opens an assessment in the topic engine: the patient, the assessment (the dao
 * Topic), the topic name and time period of its model, its demographic values and measures, and
 * the abstractions found for the chosen reason for assessment. The engine reads and stores the
 * assessment's answers through it.
 */
public class CARTTopicRequest implements IModuleRequest {

	public static enum Mode { ADD, EDIT, SEARCH_EDIT }

	private Patient patient;
	private Object topicDAO;
	private Mode mode;
	private Topic[] allCartAbstraction = new Topic[0];
	private Demographic demographic;
	private List<String> measures = new ArrayList<String>();
	private String topicName;
	private TimePeriod timePeriod;

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public Object getTopicDAO() {
		return topicDAO;
	}

	public void setTopicDAO(Object topicDAO) {
		this.topicDAO = topicDAO;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Topic[] getAllCartAbstraction() {
		return allCartAbstraction;
	}

	public void setAllCartAbstraction(Topic[] allCartAbstraction) {
		this.allCartAbstraction = allCartAbstraction;
	}

	public Demographic getDemographic() {
		return demographic;
	}

	public void setDemographic(Demographic demographic) {
		this.demographic = demographic;
	}

	public List<String> getMeasures() {
		return measures;
	}

	public void setMeasures(List<String> measures) {
		this.measures = measures;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public TimePeriod getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(TimePeriod timePeriod) {
		this.timePeriod = timePeriod;
	}

	/** The answers of the assessment, none when there is no assessment yet. */
	public List<String[]> loadAnswers() {
		List<String[]> rows = new ArrayList<String[]>();
		if (topicDAO != null) {
			for (Answer a : ((Topic) topicDAO).getAnswers()) {
				rows.add(new String[] { a.getQuestionCode(), a.getName(), a.getDescription() });
			}
		}
		return rows;
	}

	/**
	 * Stores the assessment's answers. The working copies in the session attribute collectedAnswers
	 * are stored as they are when there are any; otherwise the given answers replace those of the
	 * listed question codes. A determination entered in the wizard (M0100, SPEC) answers its question
	 * when no answer does. Answers in the attribute answersToDelete are removed. The timer's total
	 * (the demographic TotalAbstractionTime) is stored with the assessment.
	 */
	@SuppressWarnings("unchecked")
	public void saveAnswers(List<String> codes, List<String[]> answers) throws Exception {
		Topic topic = (Topic) topicDAO;
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		Set<Answer> kept = (Set<Answer>) session.getAttribute("collectedAnswers");
		List<Answer> removed = new ArrayList<Answer>();
		if (kept == null) {
			kept = new HashSet<Answer>();
			for (Answer a : topic.getAnswers()) {
				(codes.contains(a.getQuestionCode()) ? removed : kept).add(a);
			}
			for (String[] row : answers) {
				Answer a = new Answer();
				a.setQuestionCode(row[0]);
				a.setName(row[1]);
				a.setDescription(row[2]);
				a.setRowId(0);
				kept.add(a);
			}
		}
		Set<String> answered = new HashSet<String>();
		for (Answer a : kept) {
			answered.add(a.getQuestionCode());
		}
		for (AssessmentDetermination ad : topic.getAssessmentDetermination()) {
			if (answered.add(ad.getQuestionCode())) {
				Answer a = new Answer();
				a.setQuestionCode(ad.getQuestionCode());
				a.setName(ad.getName());
				a.setDescription(ad.getDescription());
				kept.add(a);
			}
		}
		List<Answer> toDelete = (List<Answer>) session.getAttribute("answersToDelete");
		if (toDelete != null) {
			kept.removeAll(toDelete);
			removed.addAll(toDelete);
		}
		topic.setAnswers(kept);
		topic.setTotalAbstractionTime((BigInteger) new DemographicModelUtil().getDemographicProperty(demographic, "TotalAbstractionTime"));
		new TopicDAO().save(topic);
		new AnswerDAO().delete(removed.toArray());
	}
}
