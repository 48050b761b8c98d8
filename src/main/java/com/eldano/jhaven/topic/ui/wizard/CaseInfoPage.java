/*
 * Builds the first page of the assessment wizard. It loads the assessment-determination model
 * named by getMdsVersion and creates one property editor per question. When the request mode is
 * SEARCH_EDIT, it fills those editors from the stored topic. The shared listener pcl reacts to the
 * SPEC and M0100 combos: it validates them, empties abs and recomputes page completion, which in
 * turn sets the measure text, target date and request mode. validatePage runs the model's business
 * rules, the demographic checks, a topic question check and a check that the selected M0100
 * follows the patient's latest stored reason, and it sets the topicValidated flag that getNextPage
 * reads. save turns editor values into AssessmentDetermination arrays keyed by question code.
 */
package com.eldano.jhaven.topic.ui.wizard;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.Preference;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.CommonManager;
import com.eldano.jhaven.dao.util.SpecUtil;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.IAbstractionManager;
import com.eldano.jhaven.topic.impl.AbstractionManager;
import com.eldano.jhaven.topic.ui.editors.FormEditorFactory;
import com.eldano.jhaven.topic.ui.model.ComboValueDesc;
import com.eldano.jhaven.topic.ui.state.CARTTopicViewHandler;
import com.eldano.jhaven.topic.ui.util.CARTFormValidationUtil;
import com.eldano.jhaven.topic.ui.util.CARTTopicUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.birthdate.util.BirthdateUtil;
import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.edit.engine.data.EditResult;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.expression.engine.data.DataTypes;
import org.ifmc.qms.expression.engine.data.SingleData;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.module.ModuleManagerFactory;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.state.result.EditError;
import org.ifmc.qms.topic.ui.command.TopicCommandStack;
import org.ifmc.qms.topic.ui.command.TopicEditingDomain;
import org.ifmc.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;
import org.ifmc.qms.topic.ui.forms.editors.ListValueAdapter;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.ifmc.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.ifmc.qms.ui.model.attribute.editor.ChoiceLight;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.DateEditor;
import org.ifmc.qms.ui.model.attribute.editor.DateFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.IPropertyEditor;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;
import org.ifmc.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.SimplePropertyEditorFactory;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.ui.widget.WhiteSettings;
import org.ifmc.qms.util.DateUtils;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.ProjectUtils;
import org.ifmc.qms.util.PropertiesUtil;
import org.ifmc.qms.view.handlers.formvalidation.FormValidationAdapter;

/**
 * Page state is kept in instance fields that the listener, the validation methods and save all
 * share. The inner CaseInfoForm hands its control creation back to this page, so the editor maps
 * are filled while the form builds its controls.
 */
@SuppressWarnings({ "restriction" })
public class CaseInfoPage extends
		CaseWizardPage implements ICaseInfoPage {

	// Maps each two-character M0100 answer code to the text that calcMeasureSet stores as the
	// topic; for example "04" becomes "4 - Recertification (follow-up) reassessment". A code not
	// listed here makes calcMeasureSet return null.
	private static final Properties rfaDesc = new Properties();
	
	static {
		rfaDesc.put("01", "1 - Start of care-further visits planned");
		rfaDesc.put("03", "3 - Resumption of care (after inpatient stay)");
		rfaDesc.put("04", "4 - Recertification (follow-up) reassessment");
		rfaDesc.put("05", "5 - Other follow-up");
		rfaDesc.put("06", "6 - Transferred to an inpatient facility-patient not discharged from agency");
		rfaDesc.put("07", "7 - Transferred to an inpatient facility-patient discharged from agency");
		rfaDesc.put("08", "8 - Death at home");
		rfaDesc.put("09", "9 - Discharge from agency");
		rfaDesc.put("XX", "XX - Inactivation");
	}

	// Starts as "--" and is replaced by the M0100 combo value every time calcMeasureSet runs;
	// getCalculatedMeasureSet returns it.
	private String calculatedM0100 = "--";
	
	// Set from the loaded topic's name in SEARCH_EDIT mode; the only read of it in this class is
	// the log call in load.
	private String originalM0100 = null;

	/*
	 * FormEditor controls created from the assessment model, keyed by
	 * question code.
	 */
	private Map<String, IPropertyEditor> cntrls = new HashMap<String, IPropertyEditor>();

	/*
	 * Questions created from the assessment model, keyed by question code.
	 */
	private Map<String, Question> questions = new HashMap<String, Question>();

	/*
	 * Contains a list (collection) of assessment determination objects.
	 */
	private Set<AssessmentDetermination> assessmentDetermination;

	/*
	 * Contains type AssessmentDetermination[] that maps to a question field
	 * object. The items themselves are filled in from the user entered
	 * content via the field editors.
	 */
	private Map<String, AssessmentDetermination[]> assDeters;

	// Holds the page panel; its shell is the parent of the out-of-sequence warning box in
	// validatePage.
	private Composite mainPanel;

	// Style settings shared by the form, the "* = Required" label and every editor the factory
	// creates.
	private IWidgetSettings settings = new WhiteSettings();

	// Creates a property editor whose kind is chosen by the question's display value.
	private SimplePropertyEditorFactory factory = new SimplePropertyEditorFactory();

	// Used by init to list the abstractors of the logged-in user's provider.
	private IAbstractionManager am = AbstractionManager.getInstance();

	// Created in load only when getAbstractorString returns a non-empty string; while it is null,
	// getAbstractorStr returns an empty string.
	private ComboBoxEditor abstractorEditor;

	// Assigned in createClientArea for the question named SPEC, matched ignoring case;
	// hookupListeners and pcl dereference it, so the model must offer SPEC as a combo question.
	private ComboBoxEditor assessmentSpecEditor;

	// Assigned for the question named M0100, matched ignoring case, under the same conditions as
	// the SPEC editor.
	private ComboBoxEditor assessmentReasonEditor;

	// Set to the current time by save.
	private Date admitDate;
		
	// Also set to the current time by save; the string form sent for validation comes from
	// getAbstractionDateStr instead.
	private Date abstractionDate;

	/* Used for generated topic information */
	private User abstractor;
	// Holds the rfaDesc text chosen by calcMeasureSet, or the loaded topic name in SEARCH_EDIT
	// mode; setMode compares it with the names in absTopics.
	private String topicStr;
	
	// abstractorList and abstractorDisplay are parallel lists built by init, with each display
	// entry in the form "userId - facilityId".
	private List<User> abstractorList;
	private List<String> abstractorDisplay;

	// The topic being edited; it is assigned only in SEARCH_EDIT mode.
	private Topic cartAbstraction;
	// Topics that match the current selection, supplied through setAbs. pcl resets it to an empty
	// array on each change, and getNextPage, isCurrentAb and searchAbs iterate it, so it must be
	// non-null before they run.
	private Topic[] abs;
	// The names of the topics in abs, rebuilt by searchAbs so that setMode can test membership.
	private ArrayList<String> absTopics;
	
	/* Used for edit topic results */
	boolean admitDateComplete = false;
	boolean abstractionDateComplete = false;
	boolean dischargeDateComplete = false;
	boolean topicComplete = false;
	boolean abstractorComplete = false;
		
	// Read from the "USER" session attribute in init; load uses it to preselect the abstractor.
	private User loggedInUser = null;
	
	// Set by calcMeasureSet to the start date of the internal spec version.
	private Date targetDate = null;

	// specFieldSelected and rfaFieldSelected record whether each combo currently holds a non-blank
	// value, so that pcl can validate the two together once both are chosen.
	boolean specFieldSelected = false;
	boolean rfaFieldSelected = false;
	// Read by getAdmitDateStr through getStringValue, which yields an empty string while the
	// editor is null.
	private DateEditor admitDateEditor;
	
	// Created in createClientArea and shared by editorFactory, editingDomain and the per-question
	// adapters.
	private FormEditorValueAdapterFactory adapterFactory = null;
	
	/**
	 * @return the data specification version chosen in the SPEC combo
	 */
	public String getSpecVersionStr() {
		// Trimmed text of the combo's value, or an empty string when the editor or its value is
		// null.
		return getStringValue(assessmentSpecEditor);
	}

	/**
	 * @return the reason for assessment chosen in the M0100 combo
	 */
	public String getRfaTypeStr() {
		return getStringValue(assessmentReasonEditor);
	}
	
	// editingDomain and editorFactory are built in createClientArea around the same
	// adapterFactory.
	protected TopicEditingDomain editingDomain;
	protected FormEditorFactory editorFactory;

	// Passes pageTitle to the superclass and also shows it as the page title.
	protected CaseInfoPage(String pageTitle) {
		super(pageTitle);
		setTitle(pageTitle);
	}

	// Builds the abstractor choices for the session user. A user who passes either AdminUtil check
	// sees every user from findUsers, a user with the "Data Entry" role sees the abstractors of
	// their own provider, and anyone else sees only themselves. A SearchException is reported, and
	// abstractorDisplay is then not built.
	@Override
	protected void init() {
		// The session is keyed by the current perspective id; the same lookup is repeated wherever
		// the class reads or writes session attributes.
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		loggedInUser = (User) session
				.getAttribute("USER");
		
		try {
			
			if (((!AdminUtil.isTheUserCDACAbstractor(loggedInUser)) && (!AdminUtil.isUserSystemAdmin(loggedInUser)))) {
				if (AdminUtil.userHasRole(loggedInUser, "Data Entry")) {
					abstractorList = am.getAbstractorsForTheProvider(loggedInUser.getProvider().getId());
				} else {
					abstractorList = new ArrayList<User>(1);
					abstractorList.add(loggedInUser);
				}
			} else {
				abstractorList = CommonManager.newInstance().findUsers();
			}

			// Keeps abstractorDisplay in the same order as abstractorList so that getAbstractor
			// can match a user by display text.
			abstractorDisplay = new ArrayList<String>(abstractorList.size());
			for (User u : abstractorList) {
				abstractorDisplay.add(getAbstractorString(u, false));
			}
			
		} catch (SearchException e) {
			DataModelUtil.printStackTrace(e);
			ExceptionHandler.handleException(e, false);
		}

	}

	// Returns true when some topic in abs has the same target date, trimmed patient id, trimmed
	// provider id and M0100 answer name as the topic being edited. Target dates in abs are
	// expected to be non-null, because equals is called on them. If the edited topic has no M0100
	// entry, nothing matches, since a null reason cannot equal the non-null reason a match
	// requires.
	private boolean isCurrentAb() {
		Topic currentTopic = (Topic)getModel().getTopicDAO();
		Date currentTargetDate = currentTopic.getTargetDate();
		String currentPatientId = StringUtils.trimToEmpty(currentTopic.getPatient().getId());
		String currentProviderId = StringUtils.trimToEmpty(currentTopic.getPatient().getProvider().getId());
		String currentAssessmentReason;
		
		String currentAssessmentReasonSearch = null;
		Set<AssessmentDetermination> adSetSearch = currentTopic.getAssessmentDetermination();
		AssessmentDetermination adItemSearch = null;

		// Only the first M0100 entry in the set is used; any later ones are ignored.
		for (Iterator<AssessmentDetermination> iter = adSetSearch.iterator(); iter.hasNext();){			
		      adItemSearch = iter.next();
		      // The current M0100 answer is read here.
		      if ("M0100".equals(adItemSearch.getQuestionCode())){
		    	  currentAssessmentReasonSearch = adItemSearch.getName();
		    	  break;
		      }
		}
		
		// Cleared so the same variables can be reused for the loop over abs.
		adItemSearch = null;
		adSetSearch = null;
	
		currentAssessmentReason = currentAssessmentReasonSearch;
		
		Topic t = null;
		Date targetDate = null;
		String assessmentReason = null;
		String patientId = null;
		String providerId = null;
		for (int k=0; k< abs.length; k++){
			t = abs[k];
			targetDate = t.getTargetDate();
			patientId = StringUtils.trimToEmpty(t.getPatient().getId());
			providerId = StringUtils.trimToEmpty(t.getPatient().getProvider().getId());
			
			adSetSearch = t.getAssessmentDetermination();
			// Reset for each topic so that a topic without an M0100 entry cannot inherit the
			// previous topic's reason.
			assessmentReason = null;

			for (Iterator<AssessmentDetermination> iter = adSetSearch.iterator(); iter.hasNext();){			
			      adItemSearch = iter.next();
			      if ("M0100".equals(adItemSearch.getQuestionCode())){
			    	  assessmentReason = adItemSearch.getName();
			    	  break;
			      }
			}
			
			if (targetDate.equals(currentTargetDate) &&
					patientId.equals(currentPatientId) &&
					providerId.equals(currentProviderId) &&
					assessmentReason != null &&
					assessmentReason.equals(currentAssessmentReason)) {
				return true;
			}
		}
		
		return false;
	}
	
	// Returns null, so the page does not advance, for a user passing AdminUtil.isTheUserCDAC or
	// while topicValidated is false. In SEARCH_EDIT mode an empty abs is replaced by the edited
	// topic. A non-empty abs must contain the edited topic, otherwise an error is shown. In the
	// remaining modes, a non-empty abs is stored on the model, and EDIT mode moves on to the
	// wizard's caseSearchPage.
	public IWizardPage getNextPage() {

		if (AdminUtil.isTheUserCDAC())
		{
			return null;
		}
		else if (topicValidated == false){
			return null;
		}
		else
		{		
			IWizardPage page = null;
			if (getModel().getMode() != null && CARTTopicRequest.Mode.SEARCH_EDIT.equals(getModel().getMode())) {
				if (abs.length == 0) {
					// No matching assessments: use the topic being edited.
					abs = new Topic[1];
					abs[0] = (Topic)getModel().getTopicDAO();
				} else if (!isCurrentAb()) {
					openError ("An assessment already exists with this assessment reason and target date for this patient at this facility.");
					return null;
				}
				// page is still null here, so SEARCH_EDIT mode never moves to another page from
				// this one.
				return page;
			}
			if (abs.length != 0) {	
				getModel().setAllCartAbstraction(abs);			
				if (CARTTopicRequest.Mode.EDIT.equals(getModel().getMode())) {
					page = ((CaseWizard) getWizard()).caseSearchPage;
				}
			}
			return page;
		}
	}

	public boolean canFlipToNextPage() {
		return super.canFlipToNextPage();
	}

	// Supplies the admit date text to both VALID_DT_RANGE and VALID_DT in
	// createDemographicDataMap.
	private String getSelectedDateString() {
		return getAdmitDateStr();
	}

	protected void createClientArea(Composite parent) {
		// The panel fills the width and height it is given but does not claim extra vertical
		// space.
		mainPanel = createMainPanel(parent);
		mainPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	private Composite createMainPanel(Composite parent) {
		Composite main = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
		// createControl on the form calls back into the private createClientArea, which builds
		// every editor.
		CaseInfoForm form = new CaseInfoForm();
	    form.createControl(main, settings);
	    return main;
	}

	// Returns false when either combo is blank; otherwise it has side effects. calcMeasureSet
	// updates targetDate and topicStr, two session attributes are written, and searchAbs may
	// change the request mode. Any exception is printed and makes the page incomplete; for
	// example, a null abs raises one inside searchAbs.
	public boolean isPageComplete() {
		// If Measure and Abstractor are filled out, return true.
		try {
			boolean allFieldsEntered = true;
	
			// getStringValue returns an empty string rather than null, so the empty-string test is
			// the one that decides.
			if (getRfaTypeStr().equalsIgnoreCase("") || getRfaTypeStr() == null) {
				allFieldsEntered = false;
			}
	
			if (getSpecVersionStr().equalsIgnoreCase("") || getSpecVersionStr() == null) {
				allFieldsEntered = false;
			}
			
			if (!allFieldsEntered || "--".equals(calcMeasureSet())) {
				return false;
			}			
	
			// Set on completion of menu selection
			ISession session = SessionManager.newInstance().getSession(
					PerspectiveUtils.getCurrentPerspectiveId());
			// Clears the temporary view-only flag and records the facility state code of the
			// patient's provider for later screens.
			session.setAttribute("tempViewOnly", "false");
			session.setAttribute("visibleState", getModel().getPatient().getProvider().getFacilityStateCode());
	   		
			searchAbs();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	// Form subclass whose client area is built by the enclosing page, so that the page's fields
	// receive the editors.
	class CaseInfoForm extends DefaultForm {
		protected Control createClientArea(Composite parent,
				IWidgetSettings settings) {
			return CaseInfoPage.this.createClientArea(parent, settings);
		}
	}

	// Finds the project model whose name matches the assessment XML for getMdsVersion, loads it,
	// and creates one editor per question in category order. If no name matches, mod is left at
	// the last model in the list. Exceptions raised while building are printed, and the method
	// still runs load and hookupListeners.
	private Composite createClientArea(Composite parent,
			IWidgetSettings settings) {
		Composite main = WidgetToolkit.createComposite(parent, 10, 2);

		Label note = new Label(main, settings.getStyle("Label.Style"));
		note.setText("* = Required");
		// The note spans both columns of the composite.
		GridData labelGridData = new GridData(GridData.CENTER, GridData.END, true, false);
		labelGridData.horizontalSpan = 2;
		note.setLayoutData(labelGridData);

		Project p = ProjectUtils.getProject();

		// Build choices with project/model
		Model model = null;
		EList<org.ifmc.qms.project.Model> m = p.getModel();
		Iterator<org.ifmc.qms.project.Model> iter = m.iterator();
		org.ifmc.qms.project.Model mod = null;
		String assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(getMdsVersion());
		while (iter.hasNext()) {
			mod = iter.next();
			if (mod.getName().equals(assessmentXML)) {
				break;
			}
		}

		PluginResourceManager prm = new PluginResourceManager();
		model = prm.loadModel(mod);
		try {
			adapterFactory = new FormEditorValueAdapterFactory();
			this.editorFactory = new FormEditorFactory(adapterFactory);
			this.editingDomain = new TopicEditingDomain(adapterFactory, new TopicCommandStack());
		    adapterFactory.setEditingDomain(editingDomain);
			if (model != null) {

				EList<Category> el = model.getCategory();
				Iterator<Category> it = el.iterator();

				while (it.hasNext()) {
					Category cat = it.next();
					EList<Question> q = cat.getQuestion();
					Iterator<Question> ques = q.iterator();

					while (ques.hasNext()) {
						Question question = ques.next();
						String n = question.getName();
						// Questions are keyed by name, so a later question with the same name
						// replaces the earlier one in both maps.
						this.questions.put(n, question);

						Display display = question.getDisplayType();
						// An asterisk is appended when isSetRequired is false, and it counts
						// toward the length test below.
						String d = question.getDescription()
								+ (question.isSetRequired() ? "" : "*");

						// Break long descriptions onto a second line
						if (d.length() > 49) {
							d = d.substring(0, 49) + "\n"
									+ d.substring(49, d.length());
						}

						int displayValue = display.getValue();
						Display displayType = question.getDisplayType();
						DefaultValueAdapter adapter = this.adapterFactory.createEditorAdapterWizard(question, displayType, false);
						// The display value picks the editor kind, and the (possibly split) label
						// becomes the editor's text.
						PropertyEditor pe = this.factory.createEditor(settings, displayValue, d,
								adapter, false, question);

						// All fields are required
						pe.setRequired(true);

						EList<Answer> a = question.getAnswer();
						Iterator<Answer> ans = a.iterator();
						// The answer list is captured by the combo adapter's content provider, so
						// the combo lists the answers in model order.
						List<ComboValueDesc> l = new ArrayList<ComboValueDesc>();

						while (ans.hasNext()) {
							Answer answer = ans.next();
							String an = answer.getName();
							String aDesc = answer.getDescription();
							l.add(new ComboValueDesc(an, aDesc));
						}

						// Yes/No (checkbox) question
						if (display.getValue() == 1) {
							
							// Because store does nothing, editor values never write back to the
							// model; save reads getValue and builds AssessmentDetermination
							// entries itself.
							IModelPropertyEditorAdapter input = new ListValueAdapter() {
								public void store() {
									// Cannot save direct editor value to
									// assessment determination object
									// due to assessment determination items not
									// being in a 1 to 1 relationship with
									// questions.
								}
							};

							pe.setInput(input);
							input.setModelObject(question);
							pe.setRequired(!question.isSetRequired());
							pe.setLabelText(d);
							Control[] peCtl = pe.getFieldEditor(main).getControls(main);
							GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
							gridData.widthHint = 72;
							// The second control returned by the field editor gets a width hint of
							// 72, so at least two controls are expected.
							peCtl[1].setLayoutData(gridData);
							pe.getInput().addValueChangeListener(this.pcl);
							pe.setQuestion(question);
							// Checkbox questions continue below too: display value 1 takes the
							// non-combo branch, which calls createFieldEditor on this same editor
							// and stores it in cntrls again.
							this.cntrls.put(n, pe);
						}

						// getValue returns the code of a selected ComboValueDesc. For typed text
						// that equals an answer's description, it returns that answer's name; for
						// example, with an answer named "04" described as "Recertification",
						// typing "Recertification" gives "04". Any other value is returned
						// unchanged.
						IModelPropertyEditorAdapter input = new DefaultComboBoxValueAdapter() {

							@SuppressWarnings("unchecked")
							@Override
							public Object getValue() {
								Object o = super.getValue();
								if ((o instanceof ComboValueDesc)) {
									ComboValueDesc comboDesc = (ComboValueDesc) o;
									if (comboDesc != null){
										return comboDesc.getValue();
									}
								}

								// If user enters data using keyboard original
								// value comes from Combo text field.
								// getValue will be string.
								// Guarantees value is from list and not a
								// description.
								Question q = this.getQuestion();
								if (q != null) {
									EList<Answer> a = q.getAnswer();
									Iterator<Answer> ans = a.iterator();
									String an;
									String aDesc;

									while (ans.hasNext()) {
										Answer answer = ans.next();
										an = answer.getName();
										aDesc = answer.getDescription();
										if (aDesc.equals(o)) {
											return an;
										}
									}
								}

								return o;
							}

							// Shows each list entry through ComboValueDesc.toString while the
							// stored value stays the code.
							protected ILabelProvider createLabelProvider() {
								return new LabelProvider() {
									public String getText(Object element) {
										if (element instanceof ComboValueDesc) {
											// Store value, get description
											ComboValueDesc cvd = (ComboValueDesc) element;
											return cvd.toString();
										}
										return super.getText(element);
									}
								};
							}

							@SuppressWarnings("unchecked")
							protected IListContentProvider createListContentProvider(Object object) {
								return new DefaultAttributeListContentProvider() {
									public Object[] getElements(Object inputElement) {
										return l.toArray();
									}
								};
							}
						};

						input.setModelObject(question);

						if (display.getValue() == 2) // Combo
														// or
														// selection
														// box
						{
							pe.setInput(input);

							ComboBoxEditor cbe = (ComboBoxEditor) pe;
							
							// Initialize the field editor before use.
							ComboBoxFieldEditor fe = (ComboBoxFieldEditor) cbe.getFieldEditor(main);
							
							
							// Keeps references to the M0100 and SPEC combos, which the getters,
							// pcl and hookupListeners depend on.
							if (question.getName().equalsIgnoreCase("M0100")) {
								this.assessmentReasonEditor = cbe;
							} else if (question.getName().equalsIgnoreCase("SPEC")) {
								this.assessmentSpecEditor = cbe;
							}
														
							fe.setDropDown(true);
							fe.getControls(main);
							fe.setQuestion(question);
							fe.setAccessibleDescription(question.getDescription() + 
									"Required field.  " + 
									"This is a drop down selection list, please select one item using your up or down arrow keys.");
							
							this.cntrls.put(n, cbe);
							// hookupListeners registers pcl on the M0100 and SPEC inputs a second
							// time after all editors are built.
							cbe.getInput().addValueChangeListener(this.pcl);
						} else {
							// Accessibility features are on only when the session attribute
							// "enable508features" equals "true", ignoring case.
							ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
							boolean enable508features = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"), Boolean.TRUE.toString());
							createFieldEditor(pe, main, enable508features, question);
							this.cntrls.put(n, pe);
						}
					}
				}
				
			}
			

		} catch (Exception e) {
			DataModelUtil.printStackTrace(e);
		}

		// load must run after every editor exists so that saved answers can be pushed into them.
		// hookupListeners needs both combos assigned, otherwise it throws a NullPointerException.
		load();
		hookupListeners();
		return main;
	}

	private void hookupListeners() {
		this.assessmentReasonEditor.getInput().addValueChangeListener(this.pcl);
		this.assessmentSpecEditor.getInput().addValueChangeListener(this.pcl);
	}

	// In SEARCH_EDIT mode, copies each stored AssessmentDetermination into the editor for its
	// question code, and entries without an editor are skipped. Outside that block it always
	// builds the abstractor combo and marks the abstraction date complete.
	@SuppressWarnings("unchecked")
	private void load() {

		if (getModel().getMode() != null && CARTTopicRequest.Mode.SEARCH_EDIT.equals(getModel().getMode())) {
			// Load the screen with the cartAbstraction.
			this.cartAbstraction = (Topic)(getModel().getTopicDAO());
		this.admitDateComplete = true;
		
		this.originalM0100 = this.cartAbstraction.getName();
		LogUtils.log(new StringBuilder("Loading Measure Set: ").append(originalM0100).toString(), CaseInfoPage.class.getPackage().getName());
		this.topicStr = this.cartAbstraction.getName();
		this.topicComplete = true;
		
		// The assDeter now have saved information to be dumped onto the screen.
		this.assessmentDetermination = this.cartAbstraction.getAssessmentDetermination();
		Iterator<AssessmentDetermination> assDeter = this.assessmentDetermination.iterator();
		IPropertyEditor ipe = null;
		Question question;
		AssessmentDetermination ad = null;

		while (assDeter.hasNext()) {
			ad = assDeter.next();
			ipe = this.cntrls.get(ad.getQuestionCode());
			
			if (ipe != null) {
				question = this.questions.get(ad.getQuestionCode());
				EList<Answer> answers = question.getAnswer();
				// check type
				if (question.getDisplayType().getValue() != 1) {
					if (answers.size() == 0){
						//to handle free form
						ipe.setValue(ad.getDescription());
					}
					else
					{
						for (int i = 0; i < answers.size(); i++) {
							Answer answer = answers.get(i);
							
							if (answer.getName().equals(ad.getName())) {
								ipe.setValue(answer.getDescription());
								i = answers.size();
							}
						}
					}
				} else {
					LogUtils.log(new StringBuilder("checkbox: ").append(question.getName()).toString(), CaseInfoPage.class.getPackage().getName());
					ChoiceLight light[] = null;
					Object o = ipe.getValue();
					if ((o instanceof ChoiceLight[])) {
						light = (ChoiceLight[]) o;
						ChoiceLight choice[] = new ChoiceLight[light.length + 1];
						LogUtils.log(new StringBuilder("ChoiceLight[] length: ")
								.append(light.length).toString(),
								CaseInfoPage.class.getPackage().getName());
						for (int i = 0; i < light.length; i++) {
							LogUtils.log(new StringBuilder("light: ").append(light[i].getName()).append(" - ").append(ad.getName()).append(" - ").append(ad.getDescription()).toString(), "KH");
							choice[i] = light[i];
						}
						choice[light.length] = new ChoiceLight(ad.getDescription());
						choice[light.length].setSelected(true);
						if (ad.getName().endsWith("|NA")) {
							LogUtils.log(new StringBuilder("light: ").append(choice[light.length].getName()).append(" - ").append(ad.getName()).append(" - ").append(ad.getDescription()).toString(), "KH");
							choice[light.length].setNotAssessed(true);
						}
						
						ipe.setValue(choice);
					} 
				} //else checkbox (Yes/No)
				
				// Users who are view-only, permanently or temporarily, get non-editable fields.
				if (DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly()){
					ipe.getFieldEditor(null).setEditable(false);
				}
				
				LogUtils.log(new StringBuilder(String.valueOf(ad.getQuestionCode())).append(" - ").append(ad.getName()).append(" - ").append(ad.getDescription()).toString(), CaseInfoPage.class.getPackage().getName());
			}
		}
		}
		
		//Abstractor
		String abstractorId = getAbstractorString(loggedInUser, true);
		if (abstractorId != null && abstractorId.length() > 0) {
			// Display value 2 creates a combo whose choices are the abstractorDisplay entries
			// built by init.
			abstractorEditor = (ComboBoxEditor) factory.createEditor(settings,
					2, "Abstractor", new DefaultComboBoxValueAdapter(){
						protected IListContentProvider createListContentProvider(Object object) {
							return new DefaultAttributeListContentProvider(){
								public Object[] getElements(Object inputElement) {
									return abstractorDisplay.toArray(); 
									}
							};
						}
				});
			abstractorEditor.setValue(abstractorId);
			this.abstractorComplete = true;
		}
		
		this.abstractionDateComplete = true;
	}

	// These getters return the live maps, so changes made by callers affect the page.
	public Map<String, IPropertyEditor> getCntrls() {
		return this.cntrls;
	}

	public Map<String, Question> getQuestions() {
		return this.questions;
	}

	// Null until save runs; each save replaces it with a new map.
	public Map<String, AssessmentDetermination[]> getAssDeters() {
		return this.assDeters;
	}

	// Stores the target date, the M0100 code and its rfaDesc text, and returns the text. For
	// example, M0100 "06" gives "6 - Transferred to an inpatient facility-patient not discharged
	// from agency"; an unknown code gives null.
	public String calcMeasureSet() {
		this.targetDate = calcTargetDate();
		this.calculatedM0100 = getRfaTypeStr();
		this.topicStr = rfaDesc.getProperty(calculatedM0100);
		LogUtils.log("Assessment Type: " + this.topicStr, 
				CaseInfoPage.class.getPackage().getName());
		return this.topicStr;
	}

	// Converts the SPEC value shown on screen into an internal version and returns that version's
	// start date.
	public Date calcTargetDate() {

		//get the spec version from the screen
		String version = getValueFromMap("SPEC");
		
		//get internal spec version from the external
		String specVersion = SpecUtil.getInternalVersionFromAssessmentModel(version);
		
		//get the start date for the internal version
		return SpecUtil.getStartDateForInternalVersion(specVersion);

	}

	public String getCalculatedMeasureSet() {
		return this.calculatedM0100;
	}

	// Formats a user as "id - facilityId"; for example, user "u1" at facility "F9" becomes "u1 -
	// F9". Returns null for a null user or a user without a provider.
	private String getAbstractorString(User user, boolean checkValue) {
		if (user == null) {
			return null;
		}
		Provider provider = user.getProvider();
		if (provider == null) {
			return null;
		}
		
		// When checkValue is true and the text already appears in abstractorDisplay, that list
		// entry is returned; otherwise an equal string is built below.
		if (checkValue) {
			StringBuilder displayString = new StringBuilder(64);
			displayString.append(user.getId());
			displayString.append(" - ");
			displayString.append(provider.getFacilityId());
			String temp = displayString.toString();
			if (abstractorDisplay.contains(temp)) {
				return temp;
			}
		}
		
		return new StringBuilder().append(user.getId()).
			append(" - ").
			append(user.getProvider().getFacilityId()).toString();
	}

	/**
	 * Validate data entered on the page against the business rules.
	 */
	@Override
	protected String validateFields( Map<String, FormData> fieldMap ) {
		return super.validateFields(fieldMap);
	}

	/**
	 * Validate data while the user is in the page. If fails, signal wizard box
	 * not to proceed to next page
	 */
	public String validatePage() {

		/* Assessment Determination Validation */
		String assessmentXML = "Assessment";
		FormValidationAdapter fvaAssessment = new FormValidationAdapter(
				assessmentXML);
		Map<String, FormData> assessmentFieldMap = new HashMap<String, FormData>();

		Set<String> keySet = this.questions.keySet();
		Iterator<String> questionCodes = keySet.iterator();

		while (questionCodes.hasNext()) {
			
			String questionCode = questionCodes.next();
			Question question = this.questions.get(questionCode);
			
			IPropertyEditor ipe = this.cntrls.get(questionCode);

			// Questions without an editor and disabled editors are left out of the rule input.
			if (ipe != null) {
				if(!ipe.getFieldEditor(null).isEnabled()){
					continue;
				}
				Object o = ipe.getValue();
				// Each selected light is mapped to the name of the answer whose description equals
				// the light's text, with "|NA" added when it is not assessed. For example, a light
				// "Pain" whose answer is named "2" gives "2|NA". The names are sent as a list.
				if ((o instanceof ChoiceLight[])) {
					
					ChoiceLight[] cl = (ChoiceLight[]) o;
					List<String> dl = new ArrayList<String>();
					for (ChoiceLight c : cl) {
						EList<Answer> answers = question.getAnswer();
						if (c.isSelected()){
							for (int i = 0; i < answers.size(); i++) {
								Answer answer = answers.get(i);
								if (answer.getDescription().equals(c.getName())) {
									// Special handling for "not assessed"
									dl.add(answer.getName()+ (c.isNotAssessed()?"|NA":""));
									i = answers.size();
								}
							}
						}								
					}
					assessmentFieldMap
							.put(questionCode, new FormData(new SingleData(dl, DataTypes.Type.List)));
				} else {
					String value = (o == null) ? null : o.toString();
					if (value == null) {
						LogUtils.log("ERROR: value is null for "
								+ questionCode, 	CaseInfoPage.class.getPackage().getName());
					}
					// Date display types are validated as dates
					if (question.getDisplayType().getValue() == 3
							|| question.getDisplayType().getValue() == 18
							|| question.getDisplayType().getValue() == 19
							|| question.getDisplayType().getValue() == 17
							|| question.getDisplayType().getValue() == 8) {
						assessmentFieldMap
								.put(
										questionCode,
										new FormData(new SingleData(
												value,
												DataTypes.Type.Date)));
					} else {
						assessmentFieldMap
								.put(questionCode, new FormData(new SingleData(
										(value), DataTypes.Type.String)));
					}
				}

			}

		}

		
		// Each message is the error code, a space, and the text; for example, code "E1" with text
		// "bad" gives "E1 bad".
		String replaceMsg = "{0} {1}";
		boolean stopMessage = false;
		boolean forInnerLoop = false;
		StringBuilder sb = new StringBuilder();
		// Compare to business rules
		try {

			List<ValidationError> valErrors = fvaAssessment
					.doValidate(assessmentFieldMap);
			@SuppressWarnings("unchecked")
			ArrayList<String> errorFields = fvaAssessment.getErrorFields();
			for (String fieldName : errorFields) {
				IPropertyEditor ipe = this.cntrls.get(fieldName);
				// Assume that there is no entry on the screen for this field
				if (ipe != null) {
					ipe.getFieldEditor(null).onError();
				}
			}

			if (valErrors != null && valErrors.size() > 0) {
				LogUtils.log("ERRORs: ", CaseInfoPage.class.getPackage().getName());
				
				// Optionally allow future target dates.
				boolean allowFuture = Boolean.parseBoolean(PropertiesUtil.getProperty("NoFuture", "false"));			
				
				Iterator<ValidationError> ite = valErrors.iterator();
				while (ite.hasNext()) {
					ValidationError error = ite.next();
					if((error.getMessage().contains("after today") && allowFuture)){
						continue;
					}
					// Any remaining error with severity above 1 makes the page return the messages
					// without a dialog.
					if (error.getSeverity() > 1)
						stopMessage = true;
					if (forInnerLoop)
						sb.append("\n");
					LogUtils.log(new StringBuilder("ERROR: ")
							.append(error.getCode()).append(" - ")
							.append(error.getMessage()).toString(),
							"KH");
					sb
							.append(MessageFormat.format(replaceMsg, error
									.getCode(), error
									.getMessage()));
					forInnerLoop = true;
				}
			}
			// If only milder errors remain, the user confirms them. Cancelling returns "WARN";
			// accepting clears the text so these errors are not shown again by later stages.
			if (StringUtils.isNotEmpty(sb.toString())) {
				if (stopMessage)
					return sb.toString();
				boolean rtnValue = MessageDialog.openConfirm(getShell(),
						"Errors", sb.toString());
				if (!rtnValue)
					return "WARN";
				else
					sb = new StringBuilder();
			}
		} catch (ExpressionEngineException e) {
			DataModelUtil.printStackTrace(e);
		} finally {
			// The assessment validator is closed even when an ExpressionEngineException is thrown.
			CARTFormValidationUtil.closeValidator(fvaAssessment);
		}

		/* Case Information Page Validation */
		// fieldMap has validation data entered by the user on the demographic
		// page
		Map<String, FormData> fieldMap = createDemographicDataMap();

		// patientFieldMap has patient information necessary to check OASIS rules on
		// nature of assessment (census)
		FormValidationAdapter fvaPatient = new FormValidationAdapter("patient");
		// The patient rules receive only the birth date as M0066; if it cannot be formatted, an
		// empty string is sent.
		Map<String, FormData> patientFieldMap = new HashMap<String, FormData>();

		String bdateStr = "";
		try {
			bdateStr = BirthdateUtil.getDisplayFormattedDateString(getModel()
					.getPatient().getBirthDate(),
					getModel().getPatient().getBirthDateSubmitCode());
		} catch (ParseException e) {
			// IGNORE
		}

		patientFieldMap.put("M0066", new FormData(
				new SingleData(bdateStr, DataTypes.Type.Date)));

		fvaPatient.applyData(patientFieldMap);

		String error = validateFields(fieldMap);

		if (StringUtils.isNotEmpty(error)) {

			// A single-line demographic error that contains that code clears stopMessage; an error
			// spanning several lines leaves it as it is.
			StringTokenizer stk = new StringTokenizer(error, "\n");
			if (stk.countTokens() == 1) { // WARNING error code requirement
				if (StringUtils.contains(error, "03950031")) {
					stopMessage = false;
				}
			}

			// Demographic errors are passed on to validateTopicQuestions through sb, and error is
			// set to null so that only the out-of-sequence text can be returned below.
			sb.append(error);
			sb.append("\n");
			error = null;
		}
		

		// topicValidated is then taken from validateTopicQuestions, which displays the collected
		// text and the topic errors.
		CARTFormValidationUtil.closeValidator(fvaPatient);

		/* Topic Question (Incomplete Check Field) Validation */
		this.topicValidated = validateTopicQuestions(sb.toString(), stopMessage,
				assessmentFieldMap);

	
		// With the "enableEnforcement" property at its default of true, the out-of-sequence text
		// becomes the return value. Otherwise the user is asked: Yes returns the current error,
		// and No clears topicValidated so that getNextPage stops.
		if(outOfSequence())
		{
			// Enforcement is controlled by a property.
			if(PropertiesUtil.getProperty("enableEnforcement", "true").equalsIgnoreCase("true")) 
			{
				//if M0100 selection is out of sequence, throw error and force user to change his entry
				String oos = "Inconsistent Record Sequence:  The selected (M0100) does not logically follow the (M0100) previously entered into jHAVEN.";
				
				if(error == null || error.length() == 0)
				{
					error = oos;
				}
				else
				{
					error = error + "\n" + oos;
				}			
			}
			else
			{
				//if M0100 selection is out of sequence, throw a warning but allow user to select 
				MessageBox mb = new MessageBox(this.mainPanel.getShell(), 
						SWT.ICON_WARNING | SWT.YES | SWT.NO);
				mb.setMessage("The reason for assessment is out of sequence. Are you sure you wish to continue?");
				mb.setText("Warning");
				int rc = mb.open();
				if (rc == SWT.YES) {
					return error;
				}
				else {
					this.topicValidated = false;
				}			
			}
		}
		
		return error;

	}
	
	// Collects the demographic fields checked by validateFields. Date values use "MM-dd-yyyy"
	// text, ABSTRACT_DATE is today's date, and USER_TRMNTN_DT comes from the matched abstractor,
	// or from a null date when no abstractor matches.
	private Map<String, FormData> createDemographicDataMap(){
		Map<String, FormData> fieldMap = new HashMap<String, FormData>();

		fieldMap.put("AdmitDate", new FormData(new SingleData(
				getAdmitDateStr(), DataTypes.Type.Date)));

		fieldMap.put("ABSTRACTOR", new FormData(new SingleData(
				getAbstractorStr(), DataTypes.Type.String)));
		Date terminationDate = null;
		if (getAbstractor() != null) {
			terminationDate = getAbstractor().getTerminationDate();
		}

		fieldMap.put("USER_TRMNTN_DT", new FormData(new SingleData(DateUtils
				.getDate(terminationDate, "MM-dd-yyyy"), DataTypes.Type.Date)));

		fieldMap.put("ABSTRACT_DATE", new FormData(new SingleData(
				getAbstractionDateStr(), DataTypes.Type.Date)));

		// VALID_DT_RANGE
		String validDate = getSelectedDateString();

		fieldMap.put("VALID_DT_RANGE", new FormData(new SingleData(validDate,
				DataTypes.Type.Date)));
		
		// VALID_DT
		fieldMap.put("VALID_DT", new FormData(new SingleData(validDate, DataTypes.Type.Date)));
		
		return fieldMap;
	}
	
	
	// If the model holds a topic, a module manager is built for it and the topic's stored entries
	// are validated through CARTTopicViewHandler; otherwise the assessment rule input is stored in
	// the session. With no messages the method returns true. Blocking messages show an error
	// dialog and return false; otherwise it returns the user's confirm choice. An exception is
	// reported and yields true.
	private boolean validateTopicQuestions(String dateErrors, boolean stopMessage, Map<String, FormData> assessmentFieldMap){
		TopicManager moduleTopicManager = null;
		TopicViewHandler tvh = null;
		CARTTopicViewHandler cartTVH = null;
		CARTTopicRequest model = null;
		try {
			Topic topic = (Topic)getModel().getTopicDAO();
			EditError valErrors = new EditError();
			if (topic != null) {
				LogUtils.log(new StringBuilder("validateTopicQuestions: ").append(dateErrors).append(" ").append(stopMessage).toString(), "KH");
				ISession session = SessionManager.newInstance().getSession(
						PerspectiveUtils.getCurrentPerspectiveId());
				model = CARTTopicUtil.createCARTTopicRequest( topic );
				// CURRENT_MODULE is set in the session before the module manager is requested for
				// this model.
				session.setAttribute( "CURRENT_MODULE", model );
				moduleTopicManager = (TopicManager)ModuleManagerFactory.getInstance().getModuleManager( model );
				tvh = new TopicViewHandler( moduleTopicManager );
				tvh.load();
				cartTVH = new CARTTopicViewHandler(tvh);
				cartTVH.setBranch(topic.getBranch());
				FormValidationAdapter fvaAbstraction = CARTFormValidationUtil
						.initializeDemographicExpressionService(moduleTopicManager.getModel().getDemographic());
				FormValidationAdapter fvaPatient = CARTFormValidationUtil
						.initializePatientExpressionService(topic.getPatient());
				
				// skipAll runs before validateTopicFields, which then checks the topic's stored
				// AssessmentDetermination set.
				cartTVH.skipAll();
				String correctionNumber = topic.getCorrectionNumber();
				if (correctionNumber == null) {
					correctionNumber = "00";
				}
				Set<AssessmentDetermination> assDeter = topic.getAssessmentDetermination();
				Map<String, List<ValidationError>> topicErrors =
						cartTVH.validateTopicFields( assDeter, false );
				for (String key : topicErrors.keySet()) {
					EditResult result = new EditResult(topicErrors.get(key));
					valErrors.add(key, result);						
				}
				cartTVH.clearErrorsFromContext();
				CARTFormValidationUtil.closeValidator(fvaAbstraction);
				CARTFormValidationUtil.closeValidator(fvaPatient);
			} else {
				ISession session = SessionManager.newInstance().getSession(
						PerspectiveUtils.getCurrentPerspectiveId());
				session.setAttribute("AssessmentDetermination", assessmentFieldMap);
			}

			// Process errors
			String replaceMsg = "{0} {1}";
			StringBuilder sb = new StringBuilder(0);
			boolean forInnerLoop = false;
			// The caller's stopMessage is kept only when dateErrors is non-empty.
			if (StringUtils.isNotEmpty(dateErrors)) {
				sb.append(dateErrors);
			} else {
				stopMessage = false;
			}
			if (valErrors != null) {
				String key;
				for (Iterator<String> kite = valErrors.getQuestions()
						.iterator(); kite.hasNext();) {
					key = kite.next();
					List<ValidationError> valError = (List<ValidationError>) valErrors.getErrorListFor(key);
					Iterator<ValidationError> ite = valError.iterator();
					while (ite.hasNext()) {
						ValidationError error = ite.next();							
						// Here a severity of 1 already blocks, while the first stage of
						// validatePage blocks only above 1.
						if (error.getSeverity() >= 1)
							stopMessage = true;
						if (forInnerLoop)
							sb.append("\n");
						sb.append(MessageFormat.format(replaceMsg,
								error.getCode(), error.getMessage()));
						forInnerLoop = true;
					}
				}
			}
			if (!StringUtils.isNotEmpty(sb.toString())) {
				return true;
			} else {
				if (stopMessage) {
					MessageDialog.openError(getShell(), "Errors", sb
							.toString());
					return false;
				} else {
					boolean rtnValue = MessageDialog.openConfirm(getShell(),
							"Errors", sb.toString());
					return rtnValue;
				}
			}
		} catch (Exception te) {
			ExceptionHandler.handleException(te, false);
			DataModelUtil.printStackTrace(te);
		} finally {
			cartTVH = null;
			tvh = null;
			moduleTopicManager = null;
			// The module manager is stopped on every path, including after an exception.
			ModuleManagerFactory.getInstance().stopModuleManager(model);
		}
		return true;
	}
	
	
	// Rebuilds absTopics from abs and then updates the mode; abs must be non-null, which pcl
	// ensures by resetting it to an empty array.
	private void searchAbs() {
		this.absTopics =  new ArrayList<String>(abs.length);
		for (Topic topic : abs) {
			String topicName = topic.getName();
			absTopics.add(topicName);
		}
		setMode();
	}

	/**
	 * Set mode to EDIT if the current <b>Measure Set</b> is among the found
	 * abstractions, to ADD otherwise. Search/edit mode is left unchanged.
	 */
	private void setMode() {
		if (CARTTopicRequest.Mode.SEARCH_EDIT.equals(getModel().getMode()))
			return;
		if (this.abs.length > 0) {
			if (this.absTopics.contains(getTopic())) {
				getModel().setMode(
						CARTTopicRequest.Mode.EDIT);
			} else {
				getModel().setMode(
						CARTTopicRequest.Mode.ADD);
			}
		} else {
			getModel().setMode(
					CARTTopicRequest.Mode.ADD);
		}

	}

	/**
	 * Save assessment determination entries from the Case Information screen
	 */
	public void save() {
		// AdmitDate
		this.admitDate = new Date();
		
		// AbstractionDate
		this.abstractionDate = new Date();
		
		// Create and save a list of assessment determination objects.
		// A free text box has no "name".
		// Fields not displayed remain null.

		this.assDeters = new HashMap<String, AssessmentDetermination[]>();

		Set<String> keySet = this.questions.keySet();
		Iterator<String> questionCodes = keySet.iterator();

		while (questionCodes.hasNext()) {
			String questionCode = questionCodes.next();
			Question question = this.questions.get(questionCode);
			AssessmentDetermination assDeter = new AssessmentDetermination();
			assDeter.setQuestionCode(questionCode);

			IPropertyEditor ipe = this.cntrls.get(questionCode);
			if (ipe != null) {
				if(!ipe.getFieldEditor(null).isEnabled()){
					continue;
				}
				Object o = ipe.getValue();
				String name = null;
				String description = "";
				if ((o instanceof ChoiceLight[])) {
					ChoiceLight[] light = (ChoiceLight[]) o;

					for (int i = 0; i < light.length; i++) {
						assDeter = new AssessmentDetermination();
						assDeter.setQuestionCode(questionCode);
						description = light[i].getName();
						// Adjust value to remove "not assessed" text when
						// applicable.
						if (description.endsWith(" - not assessed")) {
							description = description
									.substring(0, description.length() - 15);
						}
						assDeter.setDescription(description);

						EList<Answer> answers = question.getAnswer();

						for (int j = 0; j < answers.size(); j++) {
							Answer answer = answers.get(j);
							if (answer.getDescription().equals(description)) {
								name = answer.getName();
								j = answers.size();
							}
						}
						// Special handling for "not assessed"
						if (light[i].isNotAssessed()) {
							name = name + "|NA";
						}
						assDeter.setName(name);
						AssessmentDetermination[] ada = this.assDeters
								.get(questionCode);
						// The array grows by one entry per light, with the old entries copied
						// first, so two lights give an array of length 2 in light order.
						if (ada != null) {
							AssessmentDetermination[] newada = new AssessmentDetermination[ada.length + 1];
							for (int j = 0; j < ada.length; j++) {
								newada[j] = ada[j];
							}
							newada[ada.length] = assDeter;
							ada = newada;
						} else {
							AssessmentDetermination[] newada = { assDeter };
							ada = newada;
						}
						this.assDeters.put(questionCode, ada);
					}
				} else {
					name = (o == null) ? null : o.toString();
					assDeter.setQuestionCode(questionCode);

					EList<Answer> answers = question.getAnswer();
					if (answers.size() == 0) {
						description = name;
					}
					for (int i = 0; i < answers.size(); i++) {
						Answer answer = answers.get(i);
						if (answer.getName().equals(name)) {
							description = answer.getDescription();
							i = answers.size();
						}
					}
					if (name == null){
						LogUtils.log(new StringBuilder("ERROR name is null for ").append(questionCode).append(" - ").append(description).toString(),
									"KH");
					}
					assDeter.setName(name);
					assDeter.setDescription(description);
					AssessmentDetermination[] ada = { assDeter };
					this.assDeters.put(questionCode, ada);
				}
			}

		}
		// Need to calc topic so a measure will exist
		calcMeasureSet();
	}

	// For date editors, text that equals the empty mask "-  -" after trimming counts as blank and
	// returns an empty string; any other date text is returned untrimmed. Other editors return
	// their trimmed value, and a null editor or value gives an empty string.
	private String getStringValue(PropertyEditor editor) {
		String value = "";
		if (editor != null) {
			if (editor instanceof DateEditor) {
				String edValue = ((DateFieldEditor) editor.getFieldEditor(null)).getStringValue();
				if ("  -  -    ".trim().equals(edValue.trim())) {
					return value;
				} else {
					return edValue;
				}
			}
			if (editor.getValue() != null) {
				value = editor.getValue().toString().trim();
			}
		}
		return value;
	}
	
	public Date getAbstractionDate() {
		return this.abstractionDate;
	}

	// Formats the current date as "MM-dd-yyyy", independent of the abstractionDate field.
	public String getAbstractionDateStr() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		return sdf.format(date);
	}

	// Finds the user whose display text equals the combo text and caches that user. If none
	// matches, the previously cached abstractor, possibly null, is returned.
	public User getAbstractor() {
		for (User u : abstractorList) {
			if (getAbstractorStr().equals(getAbstractorString(u, false))) {
				abstractor = u;
				break;
			}
		}
		return abstractor;
	}

	public String getAbstractorStr() {
		return getStringValue(abstractorEditor);
	}

	public Date getAdmitDate() {
		return this.admitDate;
	}
	
	public String getAdmitDateStr() {
		return getStringValue(admitDateEditor);
	}

	public String getTopic() {
		return topicStr;
	}


	// Returns the array itself, not a copy.
	public Object[] getAbs() {
		return this.abs;
	}
	
	// This fixed version selects which assessment model createClientArea loads.
	public String getMdsVersion(){
		return "3.0";
	}

	public Date getTargetDate() {
		return targetDate;
	}
	
	public void setTargetDate(Date targetDate) {
		this.targetDate = targetDate;
	}

	// Returns null, so callers must handle a missing list.
	public Collection<Preference> getPreferenceList() {
		return null;
	}

	public void setAbs(Topic[] abs) {
		this.abs = abs; 		
	}
	
	// Clears the Hibernate session, then reads the patient's most recent TopicLT whose
	// topicMeasure is not "XX", ordered by sequencingDate and then createDate, newest first. It
	// returns true when the selected M0100 is not allowed after that topic's reason. For example,
	// a last reason of "06" allows only "01" or "03", so "04" is out of sequence. A reason outside
	// the listed groups allows nothing. No prior topic, or a query error, gives false.
	@SuppressWarnings("unchecked")
	private boolean outOfSequence()
	{
		TopicDAO tDAO = new TopicDAO();		
		
		try {
		       //--- Get a managed Session 
		       Session s = tDAO.getSessionFactory().getCurrentSession(); 
		       //--- Get and start a managed Transaction 
		       Transaction t = s.beginTransaction();		       
		       // Evicts cached entities so the query below reads current rows instead of
		       // previously loaded instances.
		       s.clear();
		       t.commit();
		
		} catch (HibernateException e1) {
			e1.printStackTrace();
		} catch (org.ifmc.qms.hibernate.HibernateException e1) {
			e1.printStackTrace();
		}
	
		
		
		String m0100_assmt_reason;
		String assessmentReason = "";
		ArrayList<String> validList = new ArrayList<String>();
		
		//get the value of M0100 from the current assessment
		assessmentReason = getValueFromMap("M0100");
		
		//get most recent topic from this patient
		String patientId = getModel().getPatient().getId();
		
		try {

			Session session = null;
			try {
				session = new TopicDAO().getSessionFactory().getCurrentSession();				
			} catch (HibernateException e) {
				e.printStackTrace();
			} catch (org.ifmc.qms.hibernate.HibernateException e) {
				e.printStackTrace();
			}
			Transaction t = session.beginTransaction();
			Criteria c = session.createCriteria(TopicLT.class, "top").createAlias("patient", "pat");
			c.setMaxResults(1);
			c.add(Restrictions.eq("pat.id", patientId));
			c.add(Restrictions.ne("top.topicMeasure", "XX"));
			c.addOrder(Order.desc("sequencingDate"));
			c.addOrder(Order.desc("createDate"));
			TopicLT topic = (TopicLT)c.uniqueResult();
			t.commit();
			
			if (topic == null){
				return false;				
			}
			else{
				m0100_assmt_reason = topic.getTopicReason();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		System.out.println("Most recent asmnt reason: " + m0100_assmt_reason);
		System.out.println("assessmentReason: " + assessmentReason);
		
		//now validate against the list of valid reasons
		if (m0100_assmt_reason.equalsIgnoreCase("01") ||
			m0100_assmt_reason.equalsIgnoreCase("03")) {
			validList.add("04");
			validList.add("05");
			validList.add("06");
			validList.add("07");
			validList.add("08");
			validList.add("09");				
		}
		else if (m0100_assmt_reason.equalsIgnoreCase("04") ||
				m0100_assmt_reason.equalsIgnoreCase("05")) {
			validList.add("04");
			validList.add("05");
			validList.add("06");
			validList.add("07");
			validList.add("08");
			validList.add("09");							
		}
		else if (m0100_assmt_reason.equalsIgnoreCase("06")) {
			validList.add("01");
			validList.add("03");								
		}
		else if (m0100_assmt_reason.equalsIgnoreCase("07") ||
				m0100_assmt_reason.equalsIgnoreCase("09")) {
			validList.add("01");							
		}
		
		// An empty list, from a previous reason outside the groups above, makes every selection
		// out of sequence.
		if (validList.contains(assessmentReason)) {
			return false;
		}
		
		return true;
		
	}
	
	// Returns the editor value's text, or an empty string when no editor exists for the code; the
	// value of an existing editor is expected to be non-null.
	private String getValueFromMap(String fieldName) {
		IPropertyEditor ipe = this.cntrls.get(fieldName);
		String value = "";		
		
		if (ipe != null) {
			value = ipe.getValue().toString();
		}
		
		return value;
	}

	// When SPEC or M0100 changes, the filled combos are validated together. For example, choosing
	// SPEC while M0100 is blank validates only SPEC, and choosing M0100 afterwards validates both.
	// Every event then empties abs, sets topicValidated to true and recomputes page completion.
	private PropertyChangeListener pcl = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			String value;
			String msg;
			Map<String, FormData> valueMap = new HashMap<String, FormData>();

			if (evt.getSource() == assessmentSpecEditor.getInput()) {

				value = getSpecVersionStr().replace(" ", "");
				specFieldSelected  = (value.length() > 0);  
				if (specFieldSelected) {
					valueMap.put("SPEC", new FormData(new SingleData(value, DataTypes.Type.String)));

					if (rfaFieldSelected) {
						valueMap.put("M0100", 
								new FormData(new SingleData(getRfaTypeStr(), DataTypes.Type.String)));
					}
				}

			} else if (evt.getSource() == assessmentReasonEditor.getInput()) {

				value = getRfaTypeStr().replace(" ", "");
				rfaFieldSelected  = (value.length() > 0); 
				if (rfaFieldSelected) {
					valueMap.put("M0100", 
							new FormData(new SingleData(value, DataTypes.Type.String)));
					if (specFieldSelected) {
						valueMap.put("SPEC", 
								new FormData(new SingleData(getSpecVersionStr(), DataTypes.Type.String)));
					}
				}
			}

			if (valueMap.size() > 0) {
				msg = validateFields(valueMap);
				if (msg != null) {
					openError(msg);
				}
			}

			// Discards matches from the previous selection, so the searchAbs call inside
			// isPageComplete sees none and setMode picks ADD unless the mode is SEARCH_EDIT.
			setAbs(new Topic[0]);
			CaseInfoPage.this.topicValidated = true;
			CaseInfoPage.this.setPageComplete(isPageComplete());		
		}
	};

	/**
	 * Create control per question with text description.
	 * 
	 * Each question will have a corresponding PropertyEditor. The question
	 * with its answers is necessary in order to later create assessment
	 * determination objects.
	 * 
	 * @param pe
	 * @param parent
	 * @param enable508
	 * @param question
	 * @return the created field editor
	 */
	private QMSFieldEditor createFieldEditor(PropertyEditor pe,
			Composite parent, boolean enable508, Question question ) {
		QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);
		fieldEditor.setEnable508(enable508);
		if (fieldEditor instanceof ComboBoxFieldEditor) {
			ComboBoxFieldEditor combo = (ComboBoxFieldEditor) fieldEditor;
			combo.setDropDown(true);
		}

		String d = question.getDescription()
				+ (question.isSetRequired() ? "" : " Required Field." );
		
		boolean isDate = false;
		if (pe instanceof DateEditor) {
			
			DateEditor dateEditor = (DateEditor)pe;
			DateFieldEditor fe = (DateFieldEditor)dateEditor.getFieldEditor(parent);
			fe.setValidateStrategy(1);
			pe.getInput().addValueChangeListener(this.pcl);
			
			isDate = true;
		}

		fieldEditor.setQuestion( pe.getQuestion());
		fieldEditor.getControls(parent);
		fieldEditor.setQuestion(question);
	
		if (isDate)
			fieldEditor.setAccessibleDescription(d);

		return fieldEditor;
	}
	
}
