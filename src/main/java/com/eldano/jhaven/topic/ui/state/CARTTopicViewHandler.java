package com.eldano.jhaven.topic.ui.state;

import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Measure;
import com.eldano.jhaven.dao.dt.Topic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Decision;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.edit.engine.data.EditResult;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.expression.engine.data.DataTypes;
import org.ifmc.qms.expression.engine.data.SingleData;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.measures.engine.data.MeasureResult;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.topic.Rule;
import org.ifmc.qms.topic.state.result.EditError;
import org.ifmc.qms.topic.state.result.SkipState;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.view.handlers.formvalidation.FormValidationAdapter;

/**
 * Validation, skip patterns and status of a running assessment. The answers of the topic model
 * are checked: required questions must be answered and choices must be among the question's
 * answers; and the given values are run through the rules of the form "Assessment".
 */
public class CARTTopicViewHandler {

	private final TopicManager manager;
	private Branch branch;
	private boolean skipRun;
	private final Map<String, List<ValidationError>> contextErrors = new LinkedHashMap<String, List<ValidationError>>();

	public CARTTopicViewHandler(TopicViewHandler handler) {
		this.manager = handler.getModuleManager();
	}

	/** The branch of the assessment: its id is the value of M0016 when M0016 has none. */
	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	/** Disables the questions the model marks as not enabled, and records them as the skip state. */
	public void skipAll() {
		SkipState state = new SkipState();
		for (Category c : manager.getModel().getCategory()) {
			for (Question q : c.getQuestion()) {
				if (q.getEnable() == Decision.FALSE) {
					state.getDisabledQuestions().add(q.getName());
				}
			}
		}
		manager.getModelContext().setInitState(state);
		skipRun = true;
	}

	public void setSkipRunFlagOff() {
		skipRun = false;
	}

	public boolean isExpSvcStarted() {
		return FormValidationAdapter.isServiceStarted();
	}

	/**
	 * Runs the rules of the form "Assessment" on the assessment determinations. Without
	 * allowFuture, rules about dates after today count too. The errors, by question code, are
	 * also kept for validateAll until clearErrorsFromContext.
	 */
	public Map<String, List<ValidationError>> validateTopicFields(Set<AssessmentDetermination> determinations, boolean allowFuture)
			throws StateEngineException {
		Map<String, List<String>> values = new HashMap<String, List<String>>();
		for (AssessmentDetermination ad : determinations) {
			if (!values.containsKey(ad.getQuestionCode())) {
				values.put(ad.getQuestionCode(), new ArrayList<String>());
			}
			values.get(ad.getQuestionCode()).add(ad.getName());
		}
		Map<String, FormData> fields = new HashMap<String, FormData>();
		for (Map.Entry<String, List<String>> e : values.entrySet()) {
			fields.put(e.getKey(), new FormData(e.getValue().size() == 1 ? new SingleData(e.getValue().get(0), DataTypes.Type.String)
					: new SingleData(e.getValue(), DataTypes.Type.List)));
		}
		Map<String, List<ValidationError>> errors = new LinkedHashMap<String, List<ValidationError>>();
		for (ValidationError error : rules(fields)) {
			if (!allowFuture || !error.getMessage().contains("after today")) {
				add(errors, error);
				add(contextErrors, error);
			}
		}
		return errors;
	}

	public void clearErrorsFromContext() {
		contextErrors.clear();
	}

	/** The errors of every shown question of the assessment, with those kept from validateTopicFields. */
	public EditError validateAll() throws StateEngineException {
		Map<String, List<ValidationError>> errors = new LinkedHashMap<String, List<ValidationError>>(contextErrors);
		Map<String, FormData> fields = new HashMap<String, FormData>();
		for (Category c : DataModelUtil.hideCategories(manager.getModel())) {
			for (Question q : DataModelUtil.hideQuestions(c)) {
				List<String> names = new ArrayList<String>();
				for (Answer a : q.getSelected()) {
					if (a.isSelected()) {
						names.add(a.getName().replace("|NA", "").replace("|0", ""));
					}
				}
				if ("M0016".equals(q.getName()) && names.isEmpty() && branch != null) {
					names.add(branch.getBranchId());
				}
				check(q, names, errors);
				if (!names.isEmpty()) {
					fields.put(q.getName(), new FormData(new SingleData(names.size() == 1 ? names.get(0) : names,
							names.size() == 1 ? DataTypes.Type.String : DataTypes.Type.List)));
				}
			}
		}
		for (ValidationError error : rules(fields)) {
			add(errors, error);
		}
		EditError result = new EditError();
		for (Map.Entry<String, List<ValidationError>> e : errors.entrySet()) {
			result.add(e.getKey(), new EditResult(e.getValue()));
		}
		return result;
	}

	/**
	 * The status the answers give: DATA_ENTRY with an error (or, without allowFuture, a date after
	 * today), COMPLETE with warnings only, EXPORT_READY without either. An EXPORTED assessment
	 * stays EXPORTED when keepExported is set.
	 */
	public String executeStatus(boolean keepExported, boolean allowFuture) throws StateEngineException {
		if (keepExported && AbstractionStatus.EXPORTED.equals(manager.getModel().getStatus())) {
			return AbstractionStatus.EXPORTED;
		}
		int worst = 0;
		EditError errors = validateAll();
		for (String question : errors.getQuestions()) {
			for (ValidationError error : errors.getErrorListFor(question)) {
				worst = Math.max(worst, error.getSeverity());
			}
		}
		if (!allowFuture && hasFutureDate()) {
			worst = 2;
		}
		return worst >= 2 ? AbstractionStatus.DATA_ENTRY : worst == 1 ? AbstractionStatus.COMPLETE : AbstractionStatus.EXPORT_READY;
	}

	/** Stores the measure's result with the assessment's measure of the same name. */
	public void setMeasureResult(Rule rule, MeasureResult result) {
		Topic topic = (Topic) manager.getModuleRequest().getTopicDAO();
		for (Measure m : topic.getMeasures()) {
			if (m.getName().equals(rule.getName())) {
				m.setMeasure(result.getValue());
			}
		}
	}

	private static List<ValidationError> rules(Map<String, FormData> fields) throws StateEngineException {
		FormValidationAdapter fva = new FormValidationAdapter("Assessment");
		try {
			return fva.doValidate(fields);
		} catch (ExpressionEngineException e) {
			throw new StateEngineException(e);
		} finally {
			fva.close();
		}
	}

	private boolean hasFutureDate() {
		Date today = new Date();
		for (Category c : manager.getModel().getCategory()) {
			for (Question q : c.getQuestion()) {
				for (Answer a : q.getSelected()) {
					Date d = q.getDisplayType() == Display.DATE ? date(a.getName()) : null;
					if (d != null && d.after(today)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static void check(Question q, List<String> names, Map<String, List<ValidationError>> errors) {
		if (names.isEmpty() && q.getRequired() == Decision.TRUE) {
			add(errors, error(q.getName(), "REQUIRED", q.getDescription() + " is required."));
		}
		for (String name : names) {
			if ((q.getDisplayType() == Display.COMBO || q.getDisplayType() == Display.CHECKBOX) && !q.getAnswer().isEmpty() && !isChoice(q, name)) {
				add(errors, error(q.getName(), "CHOICE", "Invalid value for this item: " + q.getDescription() + "."));
			}
		}
	}

	private static boolean isChoice(Question q, String name) {
		for (Answer a : q.getAnswer()) {
			if (a.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static Date date(String value) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
		format.setLenient(false);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	private static ValidationError error(String item, String code, String message) {
		ValidationError error = new ValidationError(item);
		error.setItem(item);
		error.setCode(code);
		error.setMessage(message);
		error.setSeverity(2);
		return error;
	}

	private static void add(Map<String, List<ValidationError>> errors, ValidationError error) {
		if (!errors.containsKey(error.getItem())) {
			errors.put(error.getItem(), new ArrayList<ValidationError>());
		}
		errors.get(error.getItem()).add(error);
	}
}
