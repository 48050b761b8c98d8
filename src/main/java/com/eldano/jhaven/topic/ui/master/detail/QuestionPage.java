/*
 * Runs the data-entry page of one assessment topic inside a master-detail editor. hookupListeners
 * finds the form's property editors by question name and keeps them in fields; createPageControl
 * then fills the branch, date, CCN, SSN and birthdate fields from the stored topic and its
 * assessment history, and a value-change listener keeps the M0150 choices and the NA/UK checkbox
 * pairs consistent. doSave copies form values onto the persistent topic, rebuilds its
 * assessment-determination rows and writes an audit row. doSaveAndValidate saves first, then runs
 * the validator and the HIPPS grouper, merges their results with the on-screen edit errors and
 * sets the topic status. The fields preventExportReady, outdated, errorMap, uk and none carry
 * state between these calls, and session attributes pass one-time flags in from other screens.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.commons.util.SubmissionWarning;
import com.eldano.jhaven.dao.AnswerDAO;
import com.eldano.jhaven.dao.AssessmentDeterminationDAO;
import com.eldano.jhaven.dao.AssessmentHistoryDAO;
import com.eldano.jhaven.dao.AssessmentHistoryLTDAO;
import com.eldano.jhaven.dao.AuditTableDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.AuditTable;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.AdminLockTableUtil;
import com.eldano.jhaven.dao.util.AgeCalculation;
import com.eldano.jhaven.dao.util.BirthdateUtil;
import com.eldano.jhaven.dao.util.BranchMap;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.SpecUtil;
import com.eldano.jhaven.importexport.code.Export;
import com.eldano.jhaven.importexport.code.Import;
import com.eldano.jhaven.importexport.util.VUTUtil;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.impl.AbstractionManager;
import com.eldano.jhaven.topic.ui.Messages;
import com.eldano.jhaven.topic.ui.state.CARTTopicViewHandler;
import com.eldano.jhaven.topic.ui.state.StateEngineException;
import com.eldano.jhaven.topic.ui.util.CARTTopicUtil;
import com.eldano.jhaven.topic.ui.util.TopicUtil;
import com.eldano.qutf.ui.model.attribute.editor.AbstractChoiceItem;
import com.mmm.cms.homehealth.pps.HH_PPS;
import com.mmm.cms.homehealth.proto.HomeHealthEventIF;
import com.mmm.cms.homehealth.proto.ScoringResultsIF;
import com.mmm.cms.homehealth.vut.proto.OasisValidationEditIF;
import com.mmm.cms.util.MacroProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.hibernate.Cache;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.DatamodelFactory;
import org.ifmc.qms.datamodel.Decision;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.edit.engine.data.EditResult;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.measures.engine.data.MeasureResult;
import org.ifmc.qms.module.ModuleManagerFactory;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.rcp.util.ProductUtil;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.Rule;
import org.ifmc.qms.topic.Topic;
import org.ifmc.qms.topic.state.exception.ModuleException;
import org.ifmc.qms.topic.state.result.EditError;
import org.ifmc.qms.topic.state.result.SkipState;
import org.ifmc.qms.topic.ui.TopicUIPlugin;
import org.ifmc.qms.topic.ui.editors.AbstractionPage;
import org.ifmc.qms.topic.ui.editors.AbstractionViewer;
import org.ifmc.qms.topic.ui.editors.TopicEditor;
import org.ifmc.qms.topic.ui.forms.TopicDetailForm;
import org.ifmc.qms.topic.ui.forms.TopicFormContainer;
import org.ifmc.qms.topic.ui.forms.TopicFormPage;
import org.ifmc.qms.topic.ui.forms.editors.FormEditorValueAdapter;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.ui.parts.GraphicalTopicViewer;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.topic.util.DemographicModelUtil;
import org.ifmc.qms.ui.forms.IFormContainer;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.ifmc.qms.ui.model.attribute.editor.ChoiceLight;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.DateFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.GridFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.IPropertyEditor;
import org.ifmc.qms.ui.model.attribute.editor.MultipleChoiceFieldEditor2d;
import org.ifmc.qms.ui.model.attribute.editor.MultipleChoiceFieldEditor2dReadOnly;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;
import org.ifmc.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.SSNEditor;
import org.ifmc.qms.ui.model.attribute.editor.StringFieldEditorEx;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.ProjectUtils;
import org.ifmc.qms.util.PropertiesUtil;
import org.ifmc.qms.view.handlers.IQMSViewHandler;
import org.ifmc.qms.view.handlers.ModelContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Page of assessment questions; most members assume the master-detail constructor, which sets
 * parentPart, topicManager and cartTVH.
 */
public class QuestionPage extends AbstractionPage {

	/**
	 * Owning editor; it supplies the topic, the status bar, the timer and the edit-error table.
	 * dispose sets it to null, and the delayed setFocus task checks for that.
	 */
	private AbstractionMasterDetailEditor parentPart;
	/**
	 * Wraps the view handler to run whole-topic validation and status calculation; it is used by
	 * doSave and setAbstractionStatus.
	 */
	private CARTTopicViewHandler cartTVH = null;
	private Model model;
	/**
	 * Taken from the handler at construction; doSave reads the model, model context and module
	 * request from it.
	 */
	private TopicManager topicManager = null;
	/**
	 * True only while doSaveFromSaveAndValidate or getHipps has a save running; doSave reads it to
	 * suppress its own accessibility message.
	 */
	private boolean saveAndValidate = false;
	/**
	 * Validation errors keyed by item code. doSave rebuilds it from the on-screen errors, and
	 * doSaveAndValidate then appends the validator's results before it turns the map into one
	 * EditError.
	 */
	private Map<String, List<ValidationError>> errorMap = new HashMap<String, List<ValidationError>>();
	private AssessmentDeterminationViewer assDeterViewer;
	private AgencyViewer agencyViewer;
	/**
	 * Read from the NoFuture property at page creation. When true, doSaveAndValidate and
	 * setAbstractionStatus let messages about dates after today pass.
	 */
	private boolean allowFuture = false;
	private ComboBoxFieldEditor M0016_branchIDComboFieldEditor;
	private PropertyEditor M0016_branchPE;
	private StringFieldEditorEx M0014_branchStateTextFieldEditor;
	/**
	 * Display names of the provider's branches, in combo order, built from branchMap by
	 * getBranchList.
	 */
	private List<String> branchList;
	/**
	 * Maps a branch display name, as shown in the M0016 combo, to its Branch. A name missing from
	 * the map gives null both in doSave and in the selection listener.
	 */
	private HashMap<String, Branch> branchMap = new HashMap<String, Branch>();
	/**
	 * Branch last chosen in or loaded into M0016; doSave uses it for the M0014 answer, and
	 * displayBranchWarning uses it for the CCN check.
	 */
	private Branch selectedBranch = null;
	private PropertyEditor M0150pe = null;
	private MultipleChoiceFieldEditor2d M0150fe = null;
	private PropertyEditor M0150_o_pe = null;
	private PropertyEditor M0063NApe = null;
	private PropertyEditor M0065NApe = null;
	private PropertyEditor M0063pe = null;
	private PropertyEditor M0065pe = null;
	private PropertyEditor M0010pe = null;
	private PropertyEditor M0018UKpe = null;
	private PropertyEditor M0018pe = null;
	private PropertyEditor M0064UKpe = null;
	private PropertyEditor M0064pe = null;
	private PropertyEditor M0066pe = null;
	private PropertyEditor M0032pe = null;
	private PropertyEditor M0030pe = null;
	private PropertyEditor hipps_Val = null;
	private PropertyEditor hipps_ClaimKey = null;
	private PropertyEditor hipps_Version = null;
	private PropertyEditor hipps_ValFlag = null;	
	/**
	 * Set by setM0150, by an age under 18 and by some validator codes. When it is set and nothing
	 * is fatal, doSaveAndValidate picks COMPLETE or OUTDATED instead of EXPORT_READY, then resets
	 * it.
	 */
	private boolean preventExportReady = false;
	/**
	 * Set by validator code -V009; it picks OUTDATED over COMPLETE and is reset after each
	 * validation run.
	 */
	private boolean outdated = false;
	/**
	 * Maps each NA/UK checkbox question to the text question it blanks out; setNAUK walks this
	 * map.
	 */
	private HashMap<String,String> naTrigger = buildTriggerHM();
	/**
	 * uk and none are set to true by setM0150 when M0150 holds UK or 0. Nothing in this class sets
	 * them back, so from then on setNAUK never re-enables M0150 options 1 to 4.
	 */
	private boolean uk = false;
	private boolean none = false;
	/**
	 * Root composite returned by the superclass. setFocus and the grid resize listener climb four
	 * parents from it to reach the ScrolledPageBook.
	 */
	private Composite main;
	protected boolean welcomeShown = false;
	/**
	 * Every grid editor found by hookupListeners, in form order.
	 */
	private ArrayList<GridFieldEditor> gridControlCollection = new ArrayList<GridFieldEditor>();
	private PropertyEditor M0090pe = null;
	
	/**
	 * Wires a master-detail page: both arguments are cast, to AbstractionMasterDetailEditor and
	 * TopicViewHandler, so other types fail here with a ClassCastException.
	 */
	public QuestionPage(IEditorPart parentPart, IQMSViewHandler handler) {
		super();
		this.parentPart = (AbstractionMasterDetailEditor) parentPart;
		viewer = new QuestionViewer(parentPart);
		viewer.setHandler(handler);
		topicManager = (TopicManager)((TopicViewHandler)handler).getModuleManager();
		cartTVH = new CARTTopicViewHandler((TopicViewHandler)handler);
		registerViewer();
	}

	
	/**
	 * Defers focus and screen-reader text until the editor is listed among open editors, then
	 * selects the first usable field and scrolls to the top.
	 */
	public void setFocus() {
		final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// asyncExec runs the body later on the UI thread, after the current event completes.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// A page disposed before this runs has no editor to wait for or focus.
				if (parentPart == null) {
					return;
				}
				@SuppressWarnings("unchecked")
				ArrayList<String> list = null;
				// cnt starts at 10 and grows by 10 per 10 ms sleep, so the wait ends when
				// "Assessments" appears or cnt reaches 60000, that is after 5999 sleeps or about
				// one minute.
				int timeout = 60000;
				int cnt = 10;
				
				while (list == null || !list.contains("Assessments")) {
					list = (ArrayList<String>) session.getAttribute("openEditors");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cnt = cnt + 10;
					if (cnt == timeout) {
						break;
					}
				}
	
				// The field that gets focus: M0030 for topics named "XX - ...", otherwise M0010 if
				// enabled, else M0014 if enabled, else the M0016 combo, which is focused directly
				// and leaves sfe null.
				StringFieldEditorEx sfe = null;
				String aMsg = "Assessment data entry screen.  For more information on this screen, press alt plus jay.  ";
				String rf = "This is a required field.";
				// The accessible text is the lead-in message, the question's short description
				// and, for required questions, a required-field note.
				if (parentPart.getTopic().getName().startsWith("XX - ")) {
					if (M0030pe != null) {
						sfe = (StringFieldEditorEx)M0030pe.getFieldEditor(null);
						String existing508 = M0030pe.getQuestion().getShortdescription() + ".  " + (M0030pe.getQuestion().getRequired() == Decision.TRUE ? rf : "");
						sfe.setAccessible(aMsg + existing508);
						sfe.setAccessibleDescription(aMsg + existing508);
					}
				} else {
					if (M0010pe != null) {
						if (M0010pe.getFieldEditor(null).isEnabled()) {
							sfe = (StringFieldEditorEx)M0010pe.getFieldEditor(null);
							String existing508 = M0010pe.getQuestion().getShortdescription() + ".  " + (M0010pe.getQuestion().getRequired() == Decision.TRUE ? rf : "");
							sfe.setAccessible(aMsg + existing508);
							sfe.setAccessibleDescription(aMsg + existing508);
						} else {
							if (M0014_branchStateTextFieldEditor != null) {
								if (M0014_branchStateTextFieldEditor.isEnabled()) {
									sfe = M0014_branchStateTextFieldEditor;
									String existing508 = M0014_branchStateTextFieldEditor.getQuestion().getShortdescription() + ".  " + (M0014_branchStateTextFieldEditor.getQuestion().getRequired() == Decision.TRUE ? rf : "");
									sfe.setAccessible(aMsg + existing508);
									sfe.setAccessibleDescription(aMsg + existing508);
								} else {
									M0016_branchIDComboFieldEditor.setFocus();
									String existing508 = M0016_branchIDComboFieldEditor.getQuestion().getShortdescription() + ".  " + (M0016_branchIDComboFieldEditor.getQuestion().getRequired() == Decision.TRUE ? rf : "");
									M0016_branchIDComboFieldEditor.setAccessibleDescription(aMsg + existing508);									
								}
							}
						}
					}
				}
				if (sfe != null) {
					sfe.setFocus();
					sfe.getTextField().setSelection(0,0);
				}
				// The page sits four composites below the ScrolledPageBook; moving the origin to
				// 0,0 scrolls to the top.
				ScrolledPageBook sc = (ScrolledPageBook)(main.getParent().getParent().getParent().getParent());
				sc.setOrigin(0, 0);
				// Looks up the master-detail editor by a fresh input object and gives it focus
				// last, after the field.
				IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(new AbstractionMasterDetailEditorInput(null));
				editor.setFocus();			
				
			}
			});
	}
	
	/**
	 * Builds the page and loads stored values into the fields that do not come from the topic's
	 * answers. The status is set first and may be overridden at the end by the retainEXPORTED
	 * session flag.
	 */
	@Override
	public Composite createPageControl(Composite parent) {
		// A plain ViewerSorter orders the edit-error table by label.
		parentPart.getBlock().getEditViewer().getTableViewer().setSorter(new ViewerSorter());
		updateStatus(parentPart.getTopic().getStatus());
		final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		main = super.createPageControl(parent);
		// hookupListeners must run before the code below, because it is what assigns
		// M0016_branchIDComboFieldEditor, M0030pe, M0010pe and the other editor fields read here.
		hookupListeners(main);
		
		
		allowFuture = Boolean.parseBoolean(PropertiesUtil.getProperty("NoFuture", "false"));
		try {
			Object model = getModel();
			if (model instanceof Topic) {
				Topic topic = (Topic) getModel();
				Provider provider  = parentPart.getTopic().getPatient().getProvider();
				// Branch fields exist only when the form contains M0016; M0014 is assumed to be
				// present with it.
				if (M0016_branchIDComboFieldEditor != null) {
					getBranchList(provider);	
					M0016_branchIDComboFieldEditor.getComboField().setSize(250, 22);
					M0014_branchStateTextFieldEditor.getTextControl().setSize(250, 22);
					if(parentPart.getTopic().getBranch() != null) {						
						Branch thisBranch = parentPart.getTopic().getBranch();
						setBranch(thisBranch);
						String stateVal = "";
						if (thisBranch != null) {
							stateVal = thisBranch.getStateCode();
							// Branch IDs P and N have no state: M0014 is emptied, disabled and
							// answered with a single space, because answerPatientField ignores an
							// empty string.
							if (!thisBranch.getBranchId().equalsIgnoreCase("P") && !thisBranch.getBranchId().equalsIgnoreCase("N")) {
								M0014_branchStateTextFieldEditor.setStringValue((String)(BranchMap.getDesc("M0014", stateVal)));			
							} else {
								M0014_branchStateTextFieldEditor.setStringValue("");
								M0014_branchStateTextFieldEditor.setEnabled(false);
								this.answerPatientField("M0014", " ");								
							}
						}
						// The branch is selected again by its display name; setBranch and the
						// M0016 answer are updated only when that name is in branchMap.
						String displayBr = AdminUtil.getSingleDisplayBranchNameForDropdown(thisBranch);
						M0016_branchPE.setValue(displayBr);
						Branch branch = null;
						if (displayBr != null && branchMap.containsKey(displayBr)) {
							branch = branchMap.get(displayBr);
							setBranch(branch);							
							this.answerPatientField("M0016", branch.getBranchId());
						}
						// In view-only mode the combo is reduced to the text currently shown, as
						// its only item, and selected; with no stored branch it is emptied.
						if (isViewOnly()) {
							String branchID = M0016_branchIDComboFieldEditor.getComboField().getText();
							M0016_branchIDComboFieldEditor.getComboField().removeAll();
							M0016_branchIDComboFieldEditor.getComboField().add(branchID);
							if (M0016_branchIDComboFieldEditor.getComboField().getItemCount() == 1){
								M0016_branchIDComboFieldEditor.getComboField().select(0);
							}
						}
					} else {	
						if (isViewOnly()) {
							M0016_branchIDComboFieldEditor.getComboField().removeAll();
						}
					}
				}

				// SOC and ROC dates are shown as MM-dd-yyyy and also recorded as patient-sheet
				// answers.
				if (parentPart.getTopic().getSocDate() != null) {
					String soc = dateToString(parentPart.getTopic().getSocDate());
					M0030pe.setValue(soc);
					this.answerPatientField("M0030", soc);
				}
				
				if (parentPart.getTopic().getRocDate() != null) {
					String roc = dateToString(parentPart.getTopic().getRocDate());
					M0032pe.setValue(roc);
					this.answerPatientField("M0032", roc);
				}
				
				// CCN, SSN and birthdate come from the assessment-history table, not from the form
				// model; a missing value becomes an empty string.
				if (M0010pe != null) {
					AssessmentHistoryLTDAO ahDAO = new AssessmentHistoryLTDAO();
					String M0010val = ahDAO.getAssessmentHistoryValue("CCN", parentPart.getTopic().getId(),"PROVIDER");
					String ccn = M0010val == null ? "" : M0010val;					
					M0010pe.setValue(ccn);
					this.answerPatientField("M0010", ccn);
				}

				if (M0064pe != null) {
					AssessmentHistoryLTDAO ahDAO = new AssessmentHistoryLTDAO();
					String M0064val = ahDAO.getAssessmentHistoryValue("SOCIAL_SEC_NUMBER", parentPart.getTopic().getId(),"PATIENT");
					String ssn = M0064val == null ? "" : M0064val;					
					M0064pe.setValue(ssn);
					this.answerPatientField("M0064", ssn);
				}

				if (M0066pe != null) {
					AssessmentHistoryLTDAO ahDAO = new AssessmentHistoryLTDAO();
					String M0066val = ahDAO.getAssessmentHistoryValue("BIRTH_DT", parentPart.getTopic().getId(),"PATIENT");
					String bsc = ahDAO.getAssessmentHistoryValue("BIRTH_SUBMIT_CODE", parentPart.getTopic().getId(),"PATIENT");
					String bd = M0066val == null ? "" : M0066val;					
					try {
						// The birthdate is formatted using its submit code; any failure leaves the
						// field empty.
						bd = BirthdateUtil.getDisplayFormattedDateString(bd, bsc);
					} catch (Exception p) {
						bd = "";
						p.printStackTrace();
					}

					M0066pe.setValue(bd);
					this.answerPatientField("M0066", bd);
				}
							
				DemographicModelUtil demoUtil = new DemographicModelUtil();
				// A topic without stored abstraction time starts at 0; the editor's timer resumes
				// from this total.
				BigInteger totalTime = (BigInteger) demoUtil.getDemographicProperty(topic, "TotalAbstractionTime");
				String strCorrNum = (String) demoUtil.getDemographicProperty(topic, "CorrectionNumber");
				if(totalTime == null) {
					totalTime = new BigInteger("0");
				} 
				parentPart.setTotalTime(totalTime);
				parentPart.startTimer();
				((AbstractionViewer)getViewer()).fireInitPropertyChange();
				GraphicalTopicViewer viewer = (GraphicalTopicViewer) getViewer();
				IFormContainer container = ((TopicFormPage) viewer.getContainer()).getForm();
				// answersToDelete is a session list of answers another screen marked for removal;
				// each matching question's editor is cleared below.
				@SuppressWarnings("unchecked")
				ArrayList<Answer> answersToDelete =  (ArrayList<Answer>) session.getAttribute("answersToDelete");
				// Walks every editor of every form in the container; container.get(i) is assumed
				// to be a TopicDetailForm.
				for (int i = 0; i < container.size(); i++) {
					for (PropertyEditor editor : ((TopicDetailForm) container.get(i)).getFormEditors()) {
						Question question = (Question) editor.getInput().getModelObject();
						// The correction number is always read-only; it shows the stored value, or
						// 00 when none is stored.
						if("ASSMNT_CORRECTION_NUMBER".equals(question.getName())){
							if (strCorrNum != null) {
								editor.setValue(strCorrNum);
								editor.getFieldEditor(null).setEditable(false);
							} else {
								editor.setValue("00");
								editor.getFieldEditor(null).setEditable(false);
							}
						}
						if (answersToDelete != null) {
							for (Answer ans : answersToDelete){
								if (ans.getQuestionCode().equalsIgnoreCase(question.getName())) {
									// Display type value 15 in an editable page uses the read-only
									// checkbox editor: the value is set to no choices and its
									// label text is changed from " - checked" to " - not checked".
									if (editor.getFieldEditor(null).getQuestion().getDisplayType().getValue() == 15 && !isViewOnly()) {
										editor.setValue(new ChoiceLight[]{});								
										MultipleChoiceFieldEditor2dReadOnly msr = (MultipleChoiceFieldEditor2dReadOnly)editor.getFieldEditor(null);
										msr.getTextField(0).setText(msr.getTextField(0).getText().replace(" - checked", " - not checked"));									
									} else {
										editor.setValue("");									
									}
								}
							}
						}
					}
				}								
				// These session attributes are one-shot inputs; clearing them keeps a later page
				// creation from applying them again.
				session.setAttribute("answersToDelete", null);
				session.setAttribute("collectedAnswers", null);
				session.setAttribute("updateMessageShown", null);
				// Runs the M0150 and NA/UK rules once with the loaded values, so choices and
				// enabled states match before any edit; errors are only printed.
				try {
					setM0150();
					setNAUK();
				} catch (Exception e){
					e.printStackTrace();
				}				
			}
		} catch (Exception see) {
			ExceptionHandler.handleException(see, true);
		}
		// retainEXPORTED restores EXPORTED over the status shown at the start of this method, then
		// is removed so it applies to one page creation only.
		if (session.getAttribute("retainEXPORTED") != null) {
			Boolean retain = (Boolean)session.getAttribute("retainEXPORTED");
			if (retain) {
				updateStatus("EXPORTED");
			}
			session.removeAttribute("retainEXPORTED");
		}
		
		return main;
	}
	
	
	/**
	 * Points the grouper's config at the workspace, scores the given record, copies the four HIPPS
	 * results into their editors and saves without recomputing status.
	 */
	private void getHipps(String input) {
        
		// Removes the workspace folder and turns backslashes into slashes; for a workspace path
		// X\workspace\ the grouper base becomes X/HomeHealthGrouper.
		String wsd = ProjectUtils.getWorkspacePath().replace("workspace\\", "").replace("\\", "/").replace("\\:", "/:");
		String dir = wsd + "HomeHealthGrouper";

		File file = new File("config/HomeHealthGrouper.properties");
		// MacroProperties is loaded from and then written back to the same relative file, so other
		// keys survive and only master.base.path changes.
		Properties properties = new MacroProperties();
		
		try {
			// The file must be loaded before the FileOutputStream below opens it for writing,
			// because opening truncates it. Loading first keeps its other keys. Both paths are
			// relative to the working directory.
			FileInputStream in = new FileInputStream(file);
			properties.load(in);
			in.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		// The store writes every loaded key plus master.base.path, with the current time as the
		// header comment.
		FileOutputStream fos;
		try {
			fos = new FileOutputStream("config/HomeHealthGrouper.properties");
		   
			properties.put("master.base.path", dir);
			
			Date now = new Date();
			properties.store(fos, now.toString());
			fos.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The entry point to acquire HH HIPPS
		HH_PPS hhpps = HH_PPS.getInstance();
		// The grouper is initialised on every call, after the properties file has been rewritten,
		// so it reads the updated base path.
		hhpps.init();
		ScoringResultsIF sr = (ScoringResultsIF)hhpps.scoreRecord(input);
		// A null scoring result leaves the four HIPPS editors unchanged; the save below still
		// runs.
		if (sr != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("HIPPS. Value: " + sr.getHIPPSCode() + "\r\n");
			hipps_Val.setValue(sr.getHIPPSCode().toString());				
			buffer.append("HIPPS. Version: " + sr.getGrouperVersion() + "\r\n");
			hipps_Version.setValue(sr.getGrouperVersion().toString());
			buffer.append("HIPPS. Validation Flag: "
					+ sr.getValidityFlag().getValidityFlag() + "\r\n");
			hipps_ValFlag.setValue(sr.getValidityFlag().getValidityFlag().toString());
			buffer.append("HIPPS. Claim Key: "
					+ sr.getTreatmentAuthorization().getAuthorizationCode()
					+ "\r\n");
			hipps_ClaimKey.setValue(sr.getTreatmentAuthorization().getAuthorizationCode().toString());
		   	if (sr.getValidationEdits() != null) {
				buffer.append("\r\n========validation:\r\n");
				for (OasisValidationEditIF c : sr.getValidationEdits()) {
					buffer.append(c.toString() + "\r\n");
				}
				buffer.append("\r\n\r\n");
			}
			buffer.append("========other hipps info:\r\n");
			if (sr.getScoringEvents() != null) {
				for (HomeHealthEventIF event: sr.getScoringEvents()) {
					String tmpStr = event.toString();
					// Text is kept from 10 characters past "Message:" up to 4 characters before
					// "Grouper:"; a missing marker means the start or the end of the string.
					int idx = tmpStr.indexOf("Message:");
					idx = idx == -1 ? 0 : idx + 10;
					int grouperIdx = tmpStr.indexOf("Grouper:",idx);
					grouperIdx = grouperIdx == -1 ? tmpStr.length() : grouperIdx - 4;
					tmpStr = tmpStr.substring(idx, grouperIdx);					
					// Record events are split at commas, with the first part flush and each later
					// part on its own indented line; "Final equation" events are framed by rule
					// lines.
					idx = tmpStr.indexOf("- Record:");
					if (idx > -1) {
						String[] recordParts = tmpStr.split(",");
						boolean fieldLine = false;
						for (String recStr : recordParts) {
							if (fieldLine) {
								buffer.append("          ");
							} else {
								fieldLine = true;
							}
							buffer.append(recStr);
							buffer.append("\r\n");
						}
					} else {
						idx = tmpStr.indexOf("Final equation");
						if (idx > -1) {
							buffer.append("          ==============================================\n          ");
							buffer.append(tmpStr);
							buffer.append("\r\n");
							buffer.append("          ==============================================\n");
						} else {
							buffer.append(tmpStr);
						}
					}
					buffer.append("\r\n");
				}
			}
		} 
		// doSave(false, false) skips status recalculation, the update date, the audit row and the
		// saved message; the flag marks the save as part of save-and-validate.
		setSaveAndValidate(true);
		doSave(false, false);
		setSaveAndValidate(false);
	}
	
	/**
	 * Builds the checkbox-to-text-question pairs that setNAUK processes; HashMap order is
	 * unspecified.
	 */
	private HashMap<String,String> buildTriggerHM(){
		HashMap<String,String> naTrigger = new HashMap<String,String>();
		naTrigger.put("M0063_NA", "M0063");
		naTrigger.put("M0065_NA", "M0065");	
		naTrigger.put("M0018_UK", "M0018");
		naTrigger.put("M0064_UK", "M0064");
		return naTrigger;
	}
	
	/**
	 * Re-enables all M0150 choices, except that options 1 and 3 stay disabled while the M0063_NA
	 * or M0065_NA checkbox reads NA.
	 */
	private void enableAllM0150items(){
		if (M0150fe != null){
			List<AbstractChoiceItem> choices = M0150fe.getChoices();
			// The checkbox values are read through PatientMap and compared case-insensitively with
			// NA.
			String medicareValue = (String)PatientMap.checkBoxValue("M0063_NA", M0063NApe);
			String medicaidValue = (String)PatientMap.checkBoxValue("M0065_NA", M0065NApe);
			for(int i = 0; i < choices.size(); i++){
					AbstractChoiceItem choice = choices.get(i);
				if(choice.getName().equalsIgnoreCase("1 - Medicare (traditional fee-for-service)")){
					if (medicareValue.equalsIgnoreCase("NA")){
						choice.setEnabled(false);
					} else {
						choice.setEnabled(true);
					}
					
				} else if(choice.getName().equalsIgnoreCase("3 - Medicaid (traditional fee-for-service)")){
					if (medicaidValue.equalsIgnoreCase("NA")){
						choice.setEnabled(false);
					} else {
						choice.setEnabled(true);
					}										
				} else {
					choice.setEnabled(true);
				}
			}
		}

	}
	
	/**
	 * Enables or disables every M0150 choice whose name matches, ignoring case; disabling also
	 * deselects it so no disabled choice stays selected.
	 */
	private void enableM0150item(String name, boolean enabled){
		if (M0150fe != null){
			List<AbstractChoiceItem> choices = M0150fe.getChoices();
			for(int i = 0; i < choices.size(); i++){
				AbstractChoiceItem choice = choices.get(i);
				if(choice.getName().equalsIgnoreCase(name)){
					if (enabled == false){
						choice.setSelected(false);
					}
					choice.setEnabled(enabled);
				}
			}
		}
	}
		
	/**
	 * Joins the given codes with commas and pushes them into the M0150 editor through a throwaway
	 * Patient; {"1","2"} becomes "1,2", and a single code is passed as it is.
	 */
	private void setM0150(String[] cb){
		String input = "";
		// The loop leaves a trailing comma, which the substring removes.
		if (cb.length != 1){
			for (int i = 0; i < cb.length; i++){
				input += cb[i] + ",";
			}
		input = input.substring(0, input.length()-1);
		} else {
			input = cb[0];
		}
		Patient pat = new Patient();
		pat.setM0150(input);
		PatientMap.refreshFieldWithSavedData(pat, M0150pe, "M0150");
	}
	
	/**
	 * Attached to the M0150 value in editable mode; any change of identity between old and new
	 * value reruns the M0150 and NA/UK rules.
	 */
	public class PropertyEditorChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			// != compares references, so equal but distinct values still trigger the rules.
			if (pce.getOldValue() != pce.getNewValue()) {
				setM0150();
				try{
					setNAUK();
					} catch (Exception e){
						e.printStackTrace();
					}
			}		
		}
		
	}

	
	/**
	 * For view-only checkbox questions, shows the stored answers as one comma-separated string
	 * ordered by the number before " - "; a null editor is skipped.
	 */
	private void setVO(String qCode, PropertyEditor pe) throws Exception{
		if (pe == null){ return;}
		AnswerDAO aDAO = new AnswerDAO();
		CriteriaQuery cq = new CriteriaQuery();
		cq.add(Restrictions.eq("topicId", parentPart.getTopic().getId()));	
		cq.add(Restrictions.eq("questionCode", qCode));	
		Collection<Answer> ansSet = aDAO.find(cq);
		HashMap<Integer,String> ansHM = new HashMap<Integer,String>();
		ArrayList<Integer> order = new ArrayList<Integer>();
		int key;
		// Keys for answers without a leading number start at the answer count and go up. Example
		// with three answers "2 - X", "Other", "1 - Y": keys 2, 4, 1, sorted to 1, 2, 4, giving "1
		// - Y, 2 - X, Other".
		int cnt = ansSet.size()-1;
		for (Answer ans : ansSet) {
			cnt++;
			key = cnt;
			try{
				// The number before the first " - " is the sort key; if it fails to parse, the
				// next free counter value is used instead.
				key = Integer.parseInt(ans.getDescription().split(" - ")[0]);
			} catch (java.lang.NumberFormatException ne){
				key = cnt;
				while(order.contains(key)){
					cnt++;
					key = cnt;
				}
			}
			// A repeated key is kept once in order, and the later answer overwrites the earlier
			// one in ansHM.
			if(!order.contains(key)){
				order.add(key);
			}
			ansHM.put(key, ans.getDescription());
		}
		Collections.sort(order);
		String desc = "";
		ArrayList<String> ansList = new ArrayList<String>();
		for(int i = 0; i < order.size(); i++){
			String ans = ansHM.get(order.get(i));
			// Identical descriptions are listed only once.
			if(!ansList.contains(ans)){
				if(desc.length() > 0 ){
					desc += ", " + ans;
				} else {
					desc = ans;
				}
				ansList.add(ans);
			}
		}
		pe.setValue(desc);
	}

	/**
	 * Applies the M0150 rules: export readiness from the chosen codes, exclusive UK and 0 choices,
	 * and the M0150_O field. It only runs when the form has the M0016 combo.
	 */
	private void setM0150(){
		if (M0016_branchIDComboFieldEditor != null) {			
			String M0150val = "";
			// View-only reads the raw editor value; otherwise PatientMap turns the checkbox state
			// into a comma-separated code string.
			if (isViewOnly()){
				M0150val = (String) M0150pe.getValue();
			} else {
				M0150val = (String) PatientMap.checkBoxValue("M0150", M0150pe);
			}
			if (M0150val == null) {
				return;
			}
			// Export is blocked unless code 1 appears as a whole item or the string contains 2, 3
			// or 4. For example "1,5" clears the flag, "10,11" sets it and "12" clears it.
			if (!M0150val.startsWith("1,") && !M0150val.equals("1") && !M0150val.endsWith(",1") && !M0150val.contains(",1,") && !M0150val.contains("2") && !M0150val.contains("3") && !M0150val.contains("4")){
				preventExportReady = true;
			} else {
				preventExportReady = false;
			}
			if (M0150pe != null){
				// UK is exclusive: the value is reduced to UK, every other choice and M0150_O are
				// disabled, and the method returns before enableAllM0150items.
				if (M0150val.contains("UK")){
					uk = true;
					List<String> list = new ArrayList<String>();
					list.add("UK");
					setM0150(list.toArray(new String[list.size()]));
					List<AbstractChoiceItem> choices =  M0150fe.getChoices();
					for(int i = 0; i < choices.size(); i++){
						AbstractChoiceItem choice = choices.get(i);
						if (!choice.getName().equalsIgnoreCase("UK - Unknown")) {						
							choice.setEnabled(false);
						}
					}
					M0150_o_pe.getFieldEditor(null).setEnabled(false);
					return;
				} else if (M0150val.equals("0") || M0150val.startsWith("0,")){
					none = true;
					List<AbstractChoiceItem> choices =  M0150fe.getChoices();
					for(int i = 0; i < choices.size(); i++){
						AbstractChoiceItem choice = choices.get(i);
						setM0150(new String[]{"0"});
						if (!choice.getName().equalsIgnoreCase("0 - None; no charge for current services")) {
							choice.setEnabled(false);
						}
					}
					M0150_o_pe.getFieldEditor(null).setEnabled(false);
					return;
				} else {
					// M0150_O is enabled only when the value contains 11; both inner branches
					// enable it.
					if (M0150val.contains("11")){
						if (M0150val.contains("UK") && (M0150val.equals("0") || M0150val.startsWith("0,"))) {
							M0150_o_pe.getFieldEditor(null).setEnabled(true);
						} else {	
							M0150_o_pe.getFieldEditor(null).setEnabled(true);
						}
					}else {
						M0150_o_pe.getFieldEditor(null).setEnabled(false);
					}
					// Other choices are re-enabled, still respecting the NA states of M0063 and
					// M0065.
					enableAllM0150items();			
				}
			}
		}
	}
	
	/**
	 * For each checkbox/text pair, a checked NA or UK blanks and disables the text field;
	 * otherwise the text field is enabled and the checkbox is enabled only while the text is
	 * empty. The M0150 choices are adjusted to match.
	 */
	private void setNAUK() throws Exception{
		String checkBoxFieldName = "";
		String value = "";
		UK_NA:
			for(Iterator<Map.Entry<String, String>> it = naTrigger.entrySet().iterator(); it.hasNext(); ){
				Map.Entry<String, String> entry = it.next();
				checkBoxFieldName = entry.getKey();
		
				PropertyEditor peCheckBox = null;
				PropertyEditor peText = null;
				String text_field = "";
				if(checkBoxFieldName.equalsIgnoreCase("M0065_NA")){
					peCheckBox = M0065NApe;
					peText = M0065pe;
					text_field = "M0065";
				} else if(checkBoxFieldName.equalsIgnoreCase("M0063_NA")){
					peCheckBox = M0063NApe;
					peText = M0063pe;
					text_field = "M0063";
				} else if (checkBoxFieldName.equalsIgnoreCase("M0018_UK")){
					peCheckBox = M0018UKpe;
					peText = M0018pe;
					text_field = "M0018";
				} else if (checkBoxFieldName.equalsIgnoreCase("M0064_UK")) {
					peCheckBox = M0064UKpe;
					peText = M0064pe;
					text_field = "M0064";
				}
				// In view-only mode the checkbox's stored value is used; otherwise PatientMap
				// reports it, for example NA or UK.
				if (isViewOnly()) {
					if (peCheckBox != null) {
						value = (String) peCheckBox.getInput().getValue();	
					}
				} else {
					if (peCheckBox != null) {
						value = (String)PatientMap.checkBoxValue(checkBoxFieldName, peCheckBox);
					}
				}
				// M0018_UK is not read from its checkbox: an empty M0018 counts as UK and the
				// checkbox text is shown as checked, while any other value shows it unchecked.
				if (checkBoxFieldName.equalsIgnoreCase("M0018_UK")) {
					String M0018UK = "UK -Unknown or Not Available";
					String m = M0018pe.getValue().toString();
					if (m == null || m.length() == 0) {
						value = "UK";
						if (!isViewOnly()) {
							M0018UKpe.setValue(new ChoiceLight[]{});								
							MultipleChoiceFieldEditor2dReadOnly msr = (MultipleChoiceFieldEditor2dReadOnly)M0018UKpe.getFieldEditor(null);
							msr.getTextField(0).setText(M0018UK + " - checked");									
						} else {
							M0018UKpe.setValue(M0018UK + " - checked");									
						}
					} else {						
						value = "";
						if (!isViewOnly()) {
							M0018UKpe.setValue(new ChoiceLight[]{});								
							MultipleChoiceFieldEditor2dReadOnly msr = (MultipleChoiceFieldEditor2dReadOnly)M0018UKpe.getFieldEditor(null);
							msr.getTextField(0).setText(M0018UK + " - not checked");									
						} else {
							M0018UKpe.setValue(M0018UK + " - not checked");									
						}
					}
				}

				// In view-only mode any non-empty value takes the disabling branch.
				if (value != null){
					if (value.length() > 0){
						// Blanking fires a value change and records a single-space answer, so the
						// model holds a blank rather than the old text.
						if (value.equalsIgnoreCase("NA") || value.equalsIgnoreCase("UK") || (value.length() > 0 && isViewOnly())){
							if (peText != null){
								if(peText.getValue() != null){
									peText.setValue("");
									peText.fireValueChanged();
									this.answerPatientField(text_field, " ");								
								}
								peText.getFieldEditor(null).setEnabled(false);
								// M0010 is disabled as well, but only while it is empty.
								if(M0010pe != null){
									if (M0010pe.getValue() == null || M0010pe.getValue().toString().length() == 0){
										M0010pe.getFieldEditor(null).setEnabled(false);
									}
								}
							}
							// NA on M0063 or M0065 deselects and disables M0150 option 1 or 3.
							if(checkBoxFieldName.equalsIgnoreCase("M0063_NA")){
								this.enableM0150item("1 - Medicare (traditional fee-for-service)", false);
							} else if(checkBoxFieldName.equalsIgnoreCase("M0065_NA")){
								this.enableM0150item("3 - Medicaid (traditional fee-for-service)", false);
							}
						} else {
							// The checkbox is disabled first and then re-enabled below if the text
							// field is empty.
							if (peText != null){
								peText.getFieldEditor(null).setEnabled(true);
								peCheckBox.getFieldEditor(null).setEnabled(false);
							}
							// SSN values count as empty when only dashes and spaces remain.
							if (peText instanceof SSNEditor) {
								if (peText.getValue().toString().replace("-","").replace(" ","").length() > 0) {
									// not empty
								} else {
									peCheckBox.getFieldEditor(null).setEnabled(true);
								}
							} else {
								if (peText != null) {
									if (peText.getValue() != null) {
										if (peText.getValue().toString().length() > 0) {
											// not empty
										} else {
											peCheckBox.getFieldEditor(null).setEnabled(true);
										}
									}
								}
							}
							// Options 1 and 2, or 3 and 4, come back only while neither the UK nor
							// the 0 choice has been made.
							if(checkBoxFieldName.equalsIgnoreCase("M0063_NA")){
								if (uk == false && none == false){
									this.enableM0150item("1 - Medicare (traditional fee-for-service)", true);
								}
								if (uk == false && none == false){
									this.enableM0150item("2 - Medicare (HMO/managed care/Advantage plan)", true);
								}
							} else if(checkBoxFieldName.equalsIgnoreCase("M0065_NA")){
								if (uk == false && none == false){
									this.enableM0150item("3 - Medicaid (traditional fee-for-service)", true);
								}
								if (uk == false && none == false){
									this.enableM0150item("4 - Medicaid (HMO/managed care)", true);
								}
							}
							// Records a single-space answer for the checkbox question, which
							// answerPatientField accepts where it would ignore an empty string.
							answerPatientField(checkBoxFieldName, " ");							
						}
					}						
				}
			}
		// Marks the editor dirty once after all pairs, whether or not anything changed.
		parentPart.fireDirtyChange();
	}
	
	/**
	 * selectedBranch is read back by getBranch in doSave and by displayBranchWarning.
	 */
	private void setBranch(Branch br){
		selectedBranch = br;
	}
	
	private Branch getBranch(){
		return selectedBranch;
	}

	/**
	 * Fields stay at their defaults here: parentPart, cartTVH and topicManager are null.
	 */
	public QuestionPage(TopicEditor parent) {
		// Constructs a qms Page that's not a master detail page.  This will make a flat page of questions
		super(parent, false);
	}
	
	/**
	 * Loads the provider's branch display names into branchMap, branchList and the combo; a null
	 * provider means the current topic's patient's provider.
	 */
	public void getBranchList(Provider p) throws SearchException {
		if(p == null) {
			p  = parentPart.getTopic().getPatient().getProvider();
		}
		branchMap = AdminUtil.getAllDisplayBranchNamesForDropdown(p);
		branchList = AdminUtil.createBranchList(branchMap);		
		String[] items = branchList.toArray (new String[branchList.size()]);
		M0016_branchIDComboFieldEditor.getComboField().setItems( items );
	}
	
	/**
	 * Finds the topic list entry by ID through a new TopicLTDAO.
	 */
	public static TopicLT getTopicLTFromID(String ID) throws SearchException {
		return new TopicLTDAO().find(ID);
	}

	/**
	 * Adds a message with no explicit severity, so fatWarn decides it.
	 */
	private void addMessageToList(String message, EditError error, String fatWarn, boolean addThisOnly, String field) {
		addMessageToList(message, error, fatWarn, addThisOnly, field, null);
	}
	/**
	 * Wraps one message in an EditError under the given field. FATAL gives severity 2, INFO gives
	 * 0 and anything else, for example "^" or WARNING, gives 1, unless sev is given.
	 */
	private void addMessageToList(String message, EditError error, String fatWarn, boolean addThisOnly, String field, Integer sev) {
		if (error == null) {
			error = new EditError();
		}
		List<ValidationError> veCol = new ArrayList<ValidationError>();
		ValidationError valErr = new ValidationError(field);
		// fatWarn is compared case-insensitively and must not be null when sev is null.
		if (sev == null) {
			int severity = 1;
			if (fatWarn.equalsIgnoreCase("FATAL")) {
				severity = 2;
			}
			if (fatWarn.equalsIgnoreCase("INFO")) {
				severity = 0;
			}
			valErr.setSeverity(severity);
		} else {
			valErr.setSeverity(sev);
		}
		
		valErr.setMessage(formattedML(message));
		valErr.setItem(field);
		valErr.setCode(fatWarn);
		veCol.add(valErr);
		error.add(field, new EditResult(veCol));
		// With addThisOnly the error table is refreshed with just this error right away; otherwise
		// the caller shows the accumulated error later.
		if (addThisOnly) {
			EditError[] dupeEE = new EditError[] { error };
			parentPart.getBlock().getEditViewer().refresh(dupeEE);
		}
	}



	/**
	 * Saves, validates with the external validator and the HIPPS grouper, merges every message
	 * into the error table and sets the status to DATA_ENTRY, COMPLETE, OUTDATED or EXPORT_READY.
	 * The wait cursor is shown throughout.
	 */
	public void doSaveAndValidate() {
		SubmissionWarning.showSubmissionWarning();
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		Cursor currentCursor = shell.getCursor();
		try {
			shell.setFocus();
			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
			
			// The persistent topic is taken from the model before saving, and the same object is
			// saved again below and given the final status.
			TopicViewHandler tvh = new TopicViewHandler(topicManager);
			Model m = topicManager.getModel();
			com.eldano.jhaven.dao.dt.Topic topic = (com.eldano.jhaven.dao.dt.Topic) tvh.getDbHandler().getTopicDAOFromModel(m);

			this.doSaveFromSaveAndValidate();
			TopicDAO tDAO = new TopicDAO();
			tDAO.save(topic);
			
			// The validator writes Assessment_results.xml, which is parsed below; its returned
			// XML, with line breaks removed, is the grouper input.
			String hippsXml = VUTUtil.callTheVUT(topic, "Assessment.xml", true).replace("\n","").replace("\r","");
			
			Date topicEffectiveDate = topic.getEffectiveDate();
			Date topicCompleteDate = topic.getCompleteDate();			
			// HIPPS is scored only when both the effective and the complete date are set and the
			// form has the HIPPS value field.
			if ((topicEffectiveDate != null && topicCompleteDate != null)) {
				if (hipps_Val != null) {
					// Topics effective before 07-01-2012 send the exported text record to the
					// grouper instead of the XML.
					Date cutOff = new SimpleDateFormat("MM-dd-yyyy").parse("07-01-2012");
					if (topicEffectiveDate.before(cutOff)){
						Export exp = new Export();
						TopicExport te = new TopicExportDAO().find(topic.getId());										
						hippsXml = exp.exportSingleTXT(te, false, SpecUtil.getSpecVersion(topic.getVersion()));
					}
					getHipps(hippsXml);
					topic.setHippsClaimKey(hipps_ClaimKey.getValue().toString());
					topic.setHippsValidFlag(hipps_ValFlag.getValue().toString());
					topic.setHippsValue(hipps_Val.getValue().toString());
					topic.setHippsVersion(hipps_Version.getValue().toString());
				}				
			} else {
				String topicMeasure = topic.getTopicMeasure();
				// Without the two dates, HIPPS fields are cleared only for topic measures below 6.
				// An inactivation's "XX" is not a number and keeps them.
				if (StringUtils.isNumeric(topicMeasure) && Integer.valueOf(topicMeasure) < 6) {
					hipps_ClaimKey.setValue("");
					hipps_ValFlag.setValue("");
					hipps_Val.setValue("");
					hipps_Version.setValue("");
				}
			}

			// External general and parameter entities and external DTD loading are turned off
			// before the results file is parsed.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			
			try {
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				
				// Relative path: the results file is read from the working directory.
				Document doc = docBuilder.parse (new File("Assessment_results.xml"));
	 			
				doc.getDocumentElement().normalize();
				NodeList listOfErrors = doc.getElementsByTagName("results");
	 		
				boolean ib_fatal = false;
				boolean hasMsgs = false;
			
				EditError error = new EditError();
				
				// The table's current errors are folded into the same EditError as the validator's
				// results.
				List<ValidationError> current = parentPart.getBlock().getEditViewer().getEditErrors(); 
				Iterator<ValidationError> cee = current.iterator();
				// Check for a duplicate assessment
				if (!topic.getName().startsWith("XX")) {
					try {
						String stackDupeCheck = TopicLT.duplicateAsmntLT_SV(topic);
						// A non-null but empty result from duplicateAsmntLT_SV is taken as a match
						// and makes the run fatal.
						if (stackDupeCheck != null && stackDupeCheck.equalsIgnoreCase("")){
							addMessageToList("[DUPLICATE ASSESSMENT] This assessment has been matched to a duplicate assessment using Patient, Effective Date, Correction Number, and Reason For Assessment", error, "FATAL", false, "");
							ib_fatal = true;
							hasMsgs = true;
						}
					} catch (SearchException e) {
						e.printStackTrace();
					}
				}
				
				// An age under 18 blocks EXPORT_READY; the birth submit code "-" skips the check.
				AssessmentHistoryLTDAO ah = new AssessmentHistoryLTDAO();
		
				String bscAHval = ah.getAssessmentHistoryValue("BIRTH_SUBMIT_CODE", parentPart.getTopic().getId(), "PATIENT");
		
				String BSC = bscAHval != null ? bscAHval : "";
				// A missing code becomes an empty string, so it does not skip the check.
				if (!BSC.equalsIgnoreCase("-")) {
					float ageYear = 0;
								
					String bd = ah.getAssessmentHistoryValue("BIRTH_DT", parentPart.getTopic().getId(), "PATIENT");
					
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				    Date pBirthDt = sdf.parse(bd);
				    
					Calendar date  = Calendar.getInstance();
				    date.setTime(pBirthDt);
				    int year = date.get(Calendar.YEAR);
				    int month = date.get(Calendar.MONTH) + 1;
				    int day = date.get(Calendar.DATE);
				    
					Calendar today = Calendar.getInstance();
					int tmonth = today.get(Calendar.MONTH) + 1;
					int tday = today.get(Calendar.DATE);
					// The submit code chooses which birth parts the age uses: M takes today's
					// month and day, D the birth month with today's day, S the full birthdate. Any
					// other code leaves ageYear at 0, which is under 18.
					if (BSC.equalsIgnoreCase("M")){
						ageYear = AgeCalculation.getAge(tmonth, tday, year).intValue();
					} else if (BSC.equalsIgnoreCase("D")){
						ageYear = AgeCalculation.getAge(month, tday, year).intValue();						
					} else if (BSC.equalsIgnoreCase("S")){
						ageYear = AgeCalculation.getAge(month, day, year).intValue();						
					}
					if (ageYear < 18) {
						preventExportReady = true;
					}
				}
				// Existing table errors count toward ib_fatal and hasMsgs; future-date messages
				// are dropped when allowFuture is set.
				while (cee.hasNext()) {
					ValidationError ve = cee.next();
					if (ve.getMessage().contains("after today") && allowFuture) {
						continue;
					}
					if (ve.getSeverity() == 2) {
						ib_fatal = true;
					}
					List<ValidationError> errList = new ArrayList<ValidationError>();
					errList.add(ve);
					error.add(ve.getItem(), new EditResult(errList));
					hasMsgs = true;
				}
					
				// Each results element is expected to have error_id, severity, text, item_value
				// and item children, each of which must have a text node except item_value.
				for (int s=0; s<listOfErrors.getLength() ; s++) {
					Node resultsNode = listOfErrors.item(s);
					
					// only element nodes carry result data
					if (resultsNode.getNodeType() == Node.ELEMENT_NODE) {
		 				
						Element resultsElement = (Element)resultsNode;
					//------- /results/error_id	
						NodeList errorIdList = resultsElement.getElementsByTagName("error_id");
						Element errorIdElement = (Element)errorIdList.item(0);
						NodeList textErrorIdList = errorIdElement.getChildNodes();
						// The literal text "null" is removed from each value read.
						String errorId = textErrorIdList.item(0).getNodeValue().trim().replace("null", "");

					//------- /results/severity
						NodeList severityList = resultsElement.getElementsByTagName("severity");
						Element severityElement = (Element)severityList.item(0);
						NodeList textSeverityList = severityElement.getChildNodes();
						String severity = textSeverityList.item(0).getNodeValue().trim().replace("null", "");
					
					//------- /results/text	
						NodeList textList = resultsElement.getElementsByTagName("text");
						Element textElement = (Element)textList.item(0);
						NodeList textTextList = textElement.getChildNodes();
						String text = textTextList.item(0).getNodeValue().trim().replace("null", "");
						text = formattedML(text);

					//------- /results/item_value
						NodeList valueList = resultsElement.getElementsByTagName("item_value");
						Element valueElement = (Element)valueList.item(0);
						NodeList textValueList = valueElement.getChildNodes();
						// item_value may be empty, giving a null value.
						Node node = textValueList.item(0);
						String value = null;
						if (node != null) {
							value = node.getNodeValue();
						}						
					//------- /results/item					
						NodeList itemList = resultsElement.getElementsByTagName("item");
						Element itemElement = (Element)itemList.item(0);
						NodeList textItemList = itemElement.getChildNodes();
						String item = textItemList.item(0).getNodeValue().trim().replace("null", "");
						List<ValidationError> errs = null;						

						// Errors are appended to the list errorMap already holds for the item,
						// which doSave filled with the table's errors.
						if (errorMap.containsKey(item)) {
							errs = errorMap.get(item);
						} else {
							errs = new ArrayList<ValidationError>();							
						}
						
						ValidationError ve = new ValidationError(errorId);						
						// Invalid-value messages get the offending value in brackets, for example
						// "... [ABC]".
						if (text.startsWith("Invalid value for this item")) {
							text = text + " [" + value + "]";
						}
						// The validator's no-errors message is dropped when other messages exist,
						// and TODAY messages are dropped when future dates are allowed.
						if ((text.contains("No errors were found for this assessment.") && hasMsgs) || (text.contains(" TODAY") && allowFuture)) {
							continue;
						}
						ve.setMessage(text);
						ve.setItem(item);
	
						// FATAL and ERROR get severity 2. Codes -3630, -3390 and -3640 only block
						// export, -V008 and -V007 change nothing, and every other code makes the
						// run fatal.
						if (severity.equals("FATAL") || severity.equals("ERROR")) {
							if (errorId.equals("-3630") || errorId.equals("-3390") || errorId.equals("-3640")) {
								preventExportReady = true;
							} else if (errorId.equals("-V008") || errorId.equals("-V007")) {
								// these do not make the assessment fatal
							} else {
								ib_fatal = true;
							}
							ve.setSeverity(2);
						}
						else if (severity.equals("INFO")){
							ve.setSeverity(0);
						} else {
							ve.setSeverity(1);
						}
	
						// addToList is always true here, so only codes -V008 and -V007 are kept
						// out of the list.
						boolean addToList = true;
						// -V009 blocks export and selects OUTDATED.
						if (errorId.equals("-V009")){
							preventExportReady = true;
							outdated = true;
						}
						// -4885 is fatal whatever severity it came with.
						if (errorId.equals("-4885")) {
							ib_fatal = true;
						}
						if (!errorId.equals("-V008") && !errorId.equals("-V007") && addToList) {
							errs.add(ve);
						}
						// A new item's list is added only after it has been filled; existing lists
						// were changed in place.
						if (!errorMap.containsKey(item)) {
							errorMap.put(item, errs);
						}
					}
				}
				// Loop over errorMap
				Set<String> keys = errorMap.keySet();
				// Every item's list goes into the EditError; items that came from the table loop
				// above may appear twice.
				for(String key : keys) {
					List<ValidationError> errs = errorMap.get(key);				
					error.add(key, new EditResult(errs));					
				}	
				
				doc = null;
				// Fatal wins, then blocked export gives OUTDATED or COMPLETE, and otherwise
				// EXPORT_READY.
				String status = "";
				if (ib_fatal) {
					status = "DATA_ENTRY";
				}else if (preventExportReady){
					if (outdated){
						status = "OUTDATED";
					} else {
						status = "COMPLETE";
					}
				} else {
					status = "EXPORT_READY";
				}
				// displayBranchWarning returns 0 only for the fatal blank-CCN case, which forces
				// DATA_ENTRY even when the validator found nothing fatal.
				if (displayBranchWarning(error) == 0) {
					status = "DATA_ENTRY";
				}
				
				EditError[] ee = new EditError[] { error };
				parentPart.getBlock().getEditViewer().refresh(ee);

				// The no-errors line is added only when the refreshed table is empty and the
				// status is EXPORT_READY; DATA_ENTRY removes it.
				if (status.equalsIgnoreCase("EXPORT_READY")){
					if(parentPart.getBlock().getEditViewer().getTableViewer().getTable().getItemCount() == 0){
						addMessageToList("No errors were found for this assessment.", error, "^", true, "^");
					}
				} else {
					if (status.equalsIgnoreCase("DATA_ENTRY")) {
						removeNoErrorsMessage();
					}
				}
				
				// The status is shown, stored on the topic and saved; the flags are then reset so
				// the next run starts clean.
				updateStatus(status);
				topic.setStatus(status);
				preventExportReady = false;
				outdated = false;
				super.doSave(topic);
				AbstractionManager.getInstance().firePropertyChange(topic);		
				
				// With the enable508features session flag set, a dialog reports the status and the
				// number of table rows starting with '!' or '#'.
				final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				String enable508 = (String)session.getAttribute("enable508features");
				if (StringUtils.equals(enable508, Boolean.TRUE.toString())) {
					TableItem[] items = parentPart.getBlock().getEditViewer().getTableViewer().getTable().getItems();
					int count = 0;
					for (TableItem item : items) {
						// Each row's text is assumed to be non-empty.
						char type = item.getText().charAt(0);
						if (type == '!' || type == '#') {
							count++;
						}
					}
					MessageBox mb = new MessageBox(parentPart.getEditorSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
					if (count > 0) {
						mb.setMessage("Assessment data saved.  There were " + count + " warnings and/or errors.  Assessment status is " + status);
					} else {
						mb.setMessage("Assessment data saved.  There were no errors or warnings found.  Assessment status is " + status);
					}
					mb.setText("Save and Validate assessment");
					mb.open();
				}
				
				
			} catch (ParserConfigurationException e) {
				shell.setCursor(currentCursor);
				ExceptionHandler.handleException(e, true);
			} catch (SAXException e) {
				shell.setCursor(currentCursor);
				ExceptionHandler.handleException(e, true);
			} catch (IOException e) {
				shell.setCursor(currentCursor);
				ExceptionHandler.handleException(e, true);
			}
			
			// The cursor is restored here or in the parse catches. Other exceptions reach the
			// outer catch, which restores it and reports them.
			shell.setCursor(currentCursor);			
		} catch (Exception eTest) {
			shell.setCursor(currentCursor);
			ExceptionHandler.handleException(eTest, true);
		}

	}
	
	
	/**
	 * Wraps doSave(true, true) in the save-and-validate flag, which suppresses doSave's saved
	 * dialog because doSaveAndValidate shows its own.
	 */
	public void doSaveFromSaveAndValidate() {
		this.setSaveAndValidate(true);
		this.doSave(true, true);
		this.setSaveAndValidate(false);
	}

	/**
	 * The default save recomputes status and may show the saved dialog.
	 */
	@Override
	public void doSave() {
		doSave(true, true);
	}

	/**
	 * updateStatus also controls status recomputation, the update date and the audit row.
	 * accessibleMessage lets the caller suppress the saved message.
	 */
	public void doSave(boolean updateStatus, boolean accessibleMessage) {	
		// StateEngineException from validation or status calculation is reported by the catch at
		// the end of this method.
		try {

			// A topic with ReabCompleteDate set cannot be saved; the user gets an error dialog
			// instead.
			if (savable()) {				
				// Status is recomputed only when updateStatus is true and the CART service has
				// started.
				if (cartTVH.isExpSvcStarted() && updateStatus) {
					this.checkEditErrors();
					cartTVH.setSkipRunFlagOff();
					this.setAbstractionStatus();
				}
				// Questions that the initial skip state disables, and that still have an enabled
				// editor, are reset to their empty value; combos also lose their selection.
				ModelContext mc = topicManager.getModelContext();
				SkipState ss = mc.getInitState();
				if( ss != null ) {
					// Clear the values of questions the skip state has disabled
					GraphicalTopicViewer viewer = (GraphicalTopicViewer) getViewer();
					IFormContainer container = ((TopicFormPage) viewer.getContainer()).getForm();

	                Map<String, PropertyEditor> allPropertyEditorsMap = new HashMap<String, PropertyEditor>();
	                
	                if( container instanceof TopicFormContainer ) {
	                    allPropertyEditorsMap = ((TopicFormContainer)container).getAllPropertyEditorsMap();
	                }
	                
					for (String questionName : ss.getDisabledQuestions()) {
						
		                if( allPropertyEditorsMap.containsKey( questionName )) {
		                    IPropertyEditor ipe = (IPropertyEditor) allPropertyEditorsMap.get(questionName);
		                    if (ipe != null) {
		                        QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
		                        if( fieldEditor.isEnabled())
		                        {
									FormEditorValueAdapter adapter = (FormEditorValueAdapter) ipe.getInput();
									// defaultEmptyValue gives the adapter's empty value for its
									// type, not necessarily null.
									adapter.setValue(adapter.defaultEmptyValue());
									if( fieldEditor instanceof ComboBoxFieldEditor) {
										((ComboBoxFieldEditor)fieldEditor).getComboField().clearSelection();
										((ComboBoxFieldEditor)fieldEditor).getComboField().deselectAll();
		                            } 
		                        }
		                    }	
		                }
					}
				}
				Topic topic = (Topic) topicManager.getModel();
				CARTTopicRequest cartTopicRequest = (CARTTopicRequest)topicManager.getModuleRequest();
				
				DemographicModelUtil demoUtil = new DemographicModelUtil();
				// The logged-in user and the elapsed abstraction time are stored as demographic
				// properties of the model.
				demoUtil.setDemographicProperty(topic, "Abstractor", AdminUtil.getLoggedInUser().getId());
				demoUtil.setDemographicProperty(topic, "TotalAbstractionTime", parentPart.getTotalTime());
				
				TopicViewHandler tvh = new TopicViewHandler(topicManager);
				Model m = topicManager.getModel();
				com.eldano.jhaven.dao.dt.Topic savingTopic = (com.eldano.jhaven.dao.dt.Topic) tvh.getDbHandler().getTopicDAOFromModel(m);
				// The branch is taken from the combo text through branchMap; text not in the map
				// stores a null branch.
				if (M0016_branchIDComboFieldEditor != null) {
					String selectedBranch = M0016_branchIDComboFieldEditor.getComboField().getText();
					if (selectedBranch != null) {
						savingTopic.setBranch(branchMap.get(selectedBranch));
					}
				}
				// errorMap is rebuilt from the table so doSaveAndValidate can append to it.
				errorMap.clear();
				List<ValidationError> current = parentPart.getBlock().getEditViewer().getEditErrors(); 
				List<ValidationError> errs = null;
				for (Iterator<ValidationError> cee = current.iterator(); cee.hasNext();) {
					ValidationError ve = cee.next();
					// Each item maps to the list of its own errors.
					errs = errorMap.containsKey(ve.getItem()) ? errorMap.get(ve.getItem()) : new ArrayList<ValidationError>();
					errs.add(ve);
					errorMap.put(ve.getItem(), errs);
				}
				GraphicalTopicViewer viewer = (GraphicalTopicViewer) getViewer();
				IFormContainer container = ((TopicFormPage) viewer.getContainer()).getForm();
				// A topic without an M0100 determination gets the M0100 and SPEC rows rebuilt from
				// its reason and version.
				AssessmentDetermination M0100  = getM0100(savingTopic.getAssessmentDetermination());

				if (M0100 == null){
					savingTopic.setAssessmentDetermination(rebuildAD(savingTopic));
					M0100 = getM0100(savingTopic.getAssessmentDetermination());
				}
				
				// The M0100 value picks the long reason name that chooses the effective date
				// below.
				String rfa = M0100.getName();
				String topicName = com.eldano.jhaven.dao.dt.Topic.getLongDescFromNumber(rfa);
				TopicDAO tDAO = new TopicDAO();
				String M0030Value = null;
				String M0032Value = null;
				String M0090Value = null;
				String M0906Value = null;
				// Collects the M0030, M0032, M0090 and M0906 editor values; a later editor with
				// the same name overwrites an earlier one.
				for(int i = 0; i < container.size(); i++){
					for(final PropertyEditor editor : ((TopicDetailForm) container.get(i)).getFormEditors()){
						Question question = (Question) editor.getInput().getModelObject();
						
							if(editor.getValue() != null){
								if ("M0030".equalsIgnoreCase(question.getName())) {
									M0030Value = (String)editor.getValue(); 				
								}
								if ("M0032".equalsIgnoreCase(question.getName())) {
									M0032Value = (String)editor.getValue();
								}
								if ("M0090".equalsIgnoreCase(question.getName())) {
									M0090Value = (String)editor.getValue();
								}
								if ("M0906".equalsIgnoreCase(question.getName())) {
									M0906Value = (String)editor.getValue();
								}
							}
					}
				}
				// Dates are parsed as MM-dd-yyyy; missing or unparseable values become null and
				// clear the stored date.
				Date M0030Date = dateFromForm(M0030Value);
				Date M0032Date = dateFromForm(M0032Value);
				Date M0090Date = dateFromForm(M0090Value);
				Date M0906Date = dateFromForm(M0906Value);
				savingTopic.setRocDate(M0032Date);
				savingTopic.setSocDate(M0030Date);
				savingTopic.setCompleteDate(M0090Date);
				
					// The effective date follows the reason: 1 uses M0030, 3 uses M0032, 4 and 5
					// use M0090, and 6 to 9 use M0906. Any other reason keeps the old effective
					// date.
					if (topicName.startsWith("1 -")) {
						savingTopic.setEffectiveDate(M0030Date);
					} else if (topicName.startsWith("3 -")) {
						savingTopic.setEffectiveDate(M0032Date);
					} else if (topicName.startsWith("4 -") || topicName.startsWith("5 -")) {
						savingTopic.setEffectiveDate(M0090Date);
					} else if (topicName.startsWith("6 -") || topicName.startsWith("7 -") || topicName.startsWith("8 -") || topicName.startsWith("9 -")) {
						savingTopic.setEffectiveDate(M0906Date);
					}
								
				// The update date is set only when status is recomputed, so the save inside
				// getHipps leaves it alone.
				if(updateStatus){
					savingTopic.setUpdateDate(new Date());
				}
				try {	
					tDAO.save(savingTopic);
					AbstractionManager.getInstance().firePropertyChange(savingTopic);		
				} catch (PersistenceException e) {
					e.printStackTrace();
				}
				// allQuestions collects the names returned by DataModelUtil.hideQuestions for each
				// category from hideCategories; it decides which determinations follow the
				// answers.
				ArrayList<String> allQuestions = new ArrayList<String>();
				for (Category cat : DataModelUtil.hideCategories(topic)) {
					for (Question question : DataModelUtil.hideQuestions(cat)) {
						String qName = question.getName();
						allQuestions.add(qName);
						for (org.ifmc.qms.datamodel.Answer answer : question.getSelected()) {
							// M0014 answers are rewritten from the selected branch: the state code
							// and its description, or a single space for branches N and P.
							if (qName.equalsIgnoreCase("M0014") && getBranch() != null) {
								if (!getBranch().getBranchId().equalsIgnoreCase("N") && !getBranch().getBranchId().equalsIgnoreCase("P")) {
									String stName = getBranch().getStateCode();
									String description  = (String)(BranchMap.getDesc("M0014", stName));
									answer.setDescription(description);
									answer.setName(stName);
								}else {
									answer.setDescription(" ");
									answer.setName(" ");
								}
							}
							// Checkbox answers get "|NA" when not assessed and "|0" when not
							// selected, each added only once; for example an unselected "2"
							// becomes "2|0".
							if (question.getDisplayType() == org.ifmc.qms.datamodel.Display.CHECKBOX) {
								if (answer.isNotAssessed() && !answer.getName().contains("|NA")) {
									answer.setName(answer.getName() + "|NA");
								}
								if ( !answer.isSelected() && !answer.getName().contains("|0")) {
									answer.setName(answer.getName() + "|0");
								}
							}
						}
					}
				}

				// The code below rebuilds the determination set; the null case saves through the
				// superclass only.
				if (savingTopic != null) {
					Map<String, AssessmentDetermination> assDeterMap = new HashMap<String, AssessmentDetermination>();
					Map<String, Answer> answerMap = new HashMap<String, Answer>();
					// Existing determinations are indexed by question code, and any that differ
					// from the answer with the same code take its name and description.
					for (AssessmentDetermination b : savingTopic.getAssessmentDetermination()) {
						assDeterMap.put(b.getQuestionCode(), b);
					}
					// The question codes of the Assessment model decide which determinations are
					// kept.
					ArrayList<String> assDeterQuestions = getAssessmentDeterQuestions(savingTopic);
					// With duplicate question codes, the last answer wins in answerMap.
					for (Answer a : savingTopic.getAnswers()) {
						answerMap.put(a.getQuestionCode(), a);
						if (assDeterMap.containsKey(a.getQuestionCode())){
							AssessmentDetermination b = assDeterMap.get(a.getQuestionCode());
							if (!(b.getName().equals(a.getName()) && b.getDescription().equals(a.getDescription()))) {
								b.setName(a.getName());
								b.setDescription(a.getDescription());							
							}
						}
					}		
					// New determination objects are built without IDs, so they are saved as new
					// rows after the old rows are deleted below.
					Set<AssessmentDetermination> ads = new HashSet<AssessmentDetermination>();
					ArrayList<String> clearOutAssessmentDetermination = new ArrayList<String>();
					for (String questionCode : assDeterQuestions) {
						if (assDeterMap.containsKey(questionCode)) {
							AssessmentDetermination ad = assDeterMap.get(questionCode);
							// A visible question keeps its determination only while it has an
							// answer; unanswered codes are dropped from the new set.
							if(allQuestions.contains(ad.getQuestionCode()) && assDeterQuestions.contains(ad.getQuestionCode())) {
								if (!answerMap.containsKey(ad.getQuestionCode())) {
									clearOutAssessmentDetermination.add(ad.getQuestionCode());
								} else {
									Answer a = answerMap.get(ad.getQuestionCode());
									AssessmentDetermination newAD = new AssessmentDetermination();
									newAD.setDescription(a.getDescription());
									newAD.setName(a.getName());
									newAD.setQuestionCode(ad.getQuestionCode());
									ads.add(newAD);									
								}
							} else {
								// A determination whose question is not among the collected
								// questions is copied unchanged.
								AssessmentDetermination newAD = new AssessmentDetermination();
								newAD.setDescription(ad.getDescription());
								newAD.setName(ad.getName());
								newAD.setQuestionCode(ad.getQuestionCode());
								ads.add(newAD);		
							}
						} else {
							// Model questions with no determination yet get one when an answer
							// exists.
							if (answerMap.containsKey(questionCode)) {
								Answer a = answerMap.get(questionCode);							
								AssessmentDetermination newAD = new AssessmentDetermination();
								newAD.setDescription(a.getDescription());
								newAD.setName(a.getName());
								newAD.setQuestionCode(a.getQuestionCode());
								ads.add(newAD);
							}
						}
					}
					// Every old row with an ID is deleted; a failed delete is logged and the save
					// goes on.
					AssessmentDeterminationDAO adDAO = new AssessmentDeterminationDAO();
					for (AssessmentDetermination b : savingTopic.getAssessmentDetermination()) {
						String deleteId = b.getId();
						if (deleteId != null) {
							try {
								adDAO.delete(new String[]{deleteId});
							} catch (PersistenceException e) {
								LogUtils.log("Unable to remove assessment determination record id " + deleteId + ".", QuestionPage.class.getPackage().getName(), e);
							}
						}
					}			
					// Names or descriptions equal to the exact spaced-dash pattern are stored as
					// empty strings.
					for (AssessmentDetermination b : ads) {
						if (b.getDescription().equals("  -  -    ")) {
							b.setDescription("");
						}
						if (b.getName().equals("  -  -    ")) {
							b.setName("");
						}
					}
					savingTopic.setAssessmentDetermination(ads);
					// A missing target date is filled from the spec version in the SPEC
					// determination.
					if (savingTopic.getTargetDate() == null) {
						savingTopic.setTargetDate(calcTargetDate(savingTopic));
					}
					// Assessment history rows are created once, on the first save of a topic that
					// has none.
					if (savingTopic.getAssessmentHistory().size() <= 0) {
						AssessmentHistoryDAO ahDAO = new AssessmentHistoryDAO();
						try {
							ahDAO.createAssessmentHistory(savingTopic);
						} catch (HibernateException e) {
							e.printStackTrace();
						}
					}
				// The superclass save runs before the audit row is written.
				super.doSave(savingTopic);
					// One audit row with event U on the assessment table is written per
					// status-updating save; any failure is ignored.
					if (updateStatus) {
						try {
							Date now = new Date();
							AuditTable auditAssessment = new AuditTable();
							auditAssessment.setAtEvent("U");
							auditAssessment.setAtTable("assessment");
							auditAssessment.setAtTableKey(savingTopic.getId());
							auditAssessment.setAtUpdatedDate(now);
							auditAssessment.setAtUpdatedUser(AdminUtil.getLoggedInUser().getId());
							AuditTableDAO atd = new AuditTableDAO();
							atd.save(auditAssessment);							
						} catch (Exception e){
							// audit failures do not block the save
						}
					}
				} else {
					// With no persistent topic, only the superclass save runs, and the module
					// request's topic is announced.
					super.doSave();
				}
				if (savingTopic == null) {
					com.eldano.jhaven.dao.dt.Topic topicDAO = (com.eldano.jhaven.dao.dt.Topic)cartTopicRequest.getTopicDAO();
					AbstractionManager.getInstance().firePropertyChange(topicDAO);		
				} else {
					AbstractionManager.getInstance().firePropertyChange(savingTopic);		
				}
				ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				String enable508 = (String)session.getAttribute("enable508features");
				// The saved dialog appears only with the enable508features flag set, outside
				// save-and-validate, and when the caller asked for it.
				if (StringUtils.equals(enable508, Boolean.TRUE.toString()) && !this.isSaveAndValidate() && accessibleMessage) {
					MessageBox mb = new MessageBox(parentPart.getEditorSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
					mb.setMessage("Assessment data saved.  Assessment status is " + parentPart.getStatus());
					mb.setText("Save assessment information");
					mb.open();
				}
			} else {
				MessageDialog.openError(parentPart.getEditorSite().getShell(), "Save Abstraction", "This record is locked for Adjudication. Unable to save!");
			}
			// Validation runs again after every save attempt, locked or not.
			this.checkEditErrors();
		} catch (StateEngineException see) {
			ExceptionHandler.handleException(see, true);
		}
	}
	
	/**
	 * Parses MM-dd-yyyy; null or a parse failure gives null.
	 */
	private Date dateFromForm(String input){
		if (input != null) {
			try {
				return new SimpleDateFormat("MM-dd-yyyy").parse(input);
			} catch (ParseException e) {		
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Formats as MM-dd-yyyy; null gives null.
	 */
	private String dateToString(Date input){
		if (input != null) {
			try {
				return new SimpleDateFormat("MM-dd-yyyy").format(input);
			} catch (Exception e) {
				return null;
			}			
		} else {
			return null;
		}
	}

	
	/**
	 * View-only when the logged-in user is view-only or the session's tempViewOnly attribute is
	 * "true", ignoring case.
	 */
	private boolean isViewOnly() {
		boolean ivo = AdminUtil.isTheUserViewOnly(AdminUtil.getLoggedInUser());
		boolean tvo = false;
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        String originaltempViewOnlyState = (String)session.getAttribute("tempViewOnly");
		if (originaltempViewOnlyState !=null && originaltempViewOnlyState.equalsIgnoreCase("true")) {
			tvo = true;
		}

		if (ivo || tvo) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Savable unless the current module's topic has a ReabCompleteDate demographic property.
	 */
	private boolean savable() {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		IModuleRequest mr = (IModuleRequest) session.getAttribute("CURRENT_MODULE");
		org.ifmc.qms.module.TopicManager moduleTopicManager = (org.ifmc.qms.module.TopicManager) ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(mr);
		Topic topic = (Topic) moduleTopicManager.getModel();
		DemographicModelUtil demoUtil = new DemographicModelUtil();
		Date reabCompleteDt = (Date) demoUtil.getDemographicProperty(topic, "ReabCompleteDate");
		if (reabCompleteDt != null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Validates the whole topic, sends the result to the viewer as an EDIT_EVENT, then notifies
	 * the state synchronizer with an empty array.
	 */
	private void checkEditErrors() throws StateEngineException {
		EditError error = cartTVH.validateAll();
		getViewer().propertyChange(new PropertyChangeEvent(getViewer(), "EDIT_EVENT", null, error));
		TopicUIPlugin.getDefault().getStateSynchronizer().propertyChange(new PropertyChangeEvent(getViewer(), null, null, new Object[0]));
	}
	
	/**
	 * One pass over every form editor: adds accessible text to date fields, fills view-only
	 * checkboxes, hooks grid resizing and keeps the editors this page needs, matched by question
	 * name ignoring case.
	 */
	private void hookupListeners(final Composite main) {
		GraphicalTopicViewer viewer = (GraphicalTopicViewer) getViewer();
		IFormContainer container = ((TopicFormPage) viewer.getContainer()).getForm();
		for(int i=0;i<container.size();i++){
			for(final PropertyEditor editor : ((TopicDetailForm) container.get(i)).getFormEditors()){
				Question question = (Question) editor.getInput().getModelObject();
				// Date fields get their name, short description, max length and, when required and
				// not already stated, a required note.
				if(editor.getFieldEditor(null) instanceof DateFieldEditor) {
					String msg508 = Messages.getString("QuestionPage.DateDescription"); //$NON-NLS-1$
					if (question.getMaxLength() != null && question.getMaxLength().length() > 0) {
						msg508 += " This field has a max length of " + question.getMaxLength() + ".";
					} 
					// indexOf(...) <= 0 also adds the note when "required" is at the very start of
					// the message.
					if (question.getRequired() == Decision.TRUE && msg508.toLowerCase().indexOf("required") <= 0) {
						msg508 += " This is a required field.";
					}
					((DateFieldEditor)editor.getFieldEditor(null)).setAccessible(question.getName() + ".  " + question.getShortdescription() + ".  " + msg508);
				}
				// Two-state checkboxes in view-only mode show their stored answers as text through
				// setVO.
				if (isViewOnly() && question.getDisplayType() == org.ifmc.qms.datamodel.Display.CHECKBOX_2STATE) {
					try{
						setVO(question.getName(), editor);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// When a grid's table resizes, the four ancestor composites are packed and the
				// scroll bar maximum is set to the new height.
				if (editor.getFieldEditor(null) instanceof GridFieldEditor) {
					GridFieldEditor gfe = (GridFieldEditor)editor.getFieldEditor(null);
					gridControlCollection.add(gfe);
					Table table = gfe.getTableViewer().getTable();
					table.addListener(SWT.Resize, new Listener() {
						public void handleEvent(Event e) {
							main.pack();
							main.getParent().pack();
							main.getParent().getParent().pack();
							main.getParent().getParent().getParent().pack();
							ScrolledPageBook sc = (ScrolledPageBook)((main.getParent().getParent().getParent().getParent()));
							sc.getVerticalBar().setMaximum(main.getParent().getParent().getSize().y);												
						}
					});
					// Firing gridContent with the current value makes the grid load its rows.
					DefaultValueAdapter adapter = (DefaultValueAdapter) gfe.getValueProvider();
					// simulate a property change to force the grid to repopulate
					adapter.fireValueChange("IPropertyEditor.gridContent", null, adapter.getValue());					
				}
				if (question.getName() != null){
					if (question.getName().equalsIgnoreCase("M0014")) {
						M0014_branchStateTextFieldEditor = (StringFieldEditorEx) editor.getFieldEditor(null);
					}else if(question.getName().equalsIgnoreCase("M0016")) {
						M0016_branchPE = editor;
						M0016_branchIDComboFieldEditor = (ComboBoxFieldEditor) editor.getFieldEditor(null);						
					} else if(question.getName().equalsIgnoreCase("M0150")) {
						M0150pe = editor;
						// The M0150 listener and M0150fe are set only in editable mode, so in
						// view-only mode the enable methods find no field editor and do nothing.
						if (!isViewOnly()) {						
							M0150fe = (MultipleChoiceFieldEditor2d) editor.getFieldEditor(null);
							M0150pe.getInput().addValueChangeListener(new PropertyEditorChangeListener());
						}
					} else if(question.getName().equalsIgnoreCase("M0150_O")) {
						M0150_o_pe = editor;
					} else if(question.getName().equalsIgnoreCase("M0065_NA")) {
						M0065NApe = editor;
					} else if(question.getName().equalsIgnoreCase("M0063_NA")) {
						M0063NApe = editor;
					} else if(question.getName().equalsIgnoreCase("M0063")) {
						M0063pe = editor;
					} else if(question.getName().equalsIgnoreCase("M0065")) {
						M0065pe = editor;
					} else if(question.getName().equalsIgnoreCase("M0018")) {
						M0018pe = editor;
					}  else if(question.getName().equalsIgnoreCase("M0018_UK")) {
						M0018UKpe = editor;
					}  else if(question.getName().equalsIgnoreCase("M0010")) {
						M0010pe = editor;
					} else if(question.getName().equalsIgnoreCase("M0064_UK")) {
						M0064UKpe = editor;
					} else if(question.getName().equalsIgnoreCase("M0064")) {
					M0064pe = editor;
					} else if(question.getName().equalsIgnoreCase("M0066")) {
					M0066pe = editor;
					} else if(question.getName().equalsIgnoreCase("M0090")) {
					M0090pe = editor;
					} else if(question.getName().equalsIgnoreCase("M0032")) {
						M0032pe = editor;
					} else if(question.getName().equalsIgnoreCase("M0030")) {
						M0030pe = editor;
					} else if(question.getName().equalsIgnoreCase("1. HIPPS")) {
						hipps_Val = editor;
					} else if(question.getName().equalsIgnoreCase("2. HIPPS")) {
						hipps_ClaimKey = editor;
					} else if(question.getName().equalsIgnoreCase("3. HIPPS")) {
						hipps_Version = editor;
					} else if(question.getName().equalsIgnoreCase("4. HIPPS")) {
						hipps_ValFlag = editor;					
					}					
				}						
			}
		}		
		// Choosing a branch shows any CCN warning at once, records M0016, and fills or blanks
		// M0014 from the branch's state.
		if (M0016_branchIDComboFieldEditor != null) {
			M0016_branchIDComboFieldEditor.getComboField().addSelectionListener(new SelectionAdapter() {                                                           
	            public void widgetSelected( SelectionEvent e ) {
	            		// loadSearchArea is called with null before each lookup.
	            		BranchMap.loadSearchArea(null);
						String selectedBranch = M0016_branchIDComboFieldEditor.getComboField().getItem(M0016_branchIDComboFieldEditor.getComboField().getSelectionIndex());
						Branch branch = null;
						if (selectedBranch != null) {
							branch = branchMap.get(selectedBranch);
							if (branch != null) {
								// The warning is added on its own (addOnly), so it appears
								// immediately.
								displayBranchWarning(branch.getId());
							}
							setBranch(branch);
						}						
						// The branch is assumed non-null here; a selection missing from branchMap
						// is not handled.
						answerPatientField("M0016", branch.getBranchId());
						if (!branch.getBranchId().equalsIgnoreCase("P") && !branch.getBranchId().equalsIgnoreCase("N")) {
							String stateVal = branch.getStateCode();
							M0014_branchStateTextFieldEditor.setStringValue((String)(BranchMap.getDesc("M0014", stateVal)));
							answerPatientField("M0014", stateVal);
							setDirty(true);
						} else {
							// Branches N and P show non-breaking spaces in M0014 and disable it.
							M0014_branchStateTextFieldEditor.setStringValue("\u00a0\u00a0\u00a0");
							M0014_branchStateTextFieldEditor.setEnabled(false);							
							// clears the field without persisting anything
							setDirty(true);
						}						
					}
	        });
		}
	
		// DEL in an editable page clears the M0016 and M0014 answers and the state text, and
		// reloads the branch list.
		if (M0016_branchIDComboFieldEditor != null) {
	        M0016_branchIDComboFieldEditor.getComboField().addKeyListener(new KeyListener() {
	            public void keyPressed(KeyEvent e) {
	            	if (e.keyCode == SWT.DEL && !isViewOnly()) {
	            		removeM0016_14();
						M0014_branchStateTextFieldEditor.setStringValue("");
						M0016_branchIDComboFieldEditor.getComboField().setItems(new String[]{});
						try {
							getBranchList(null);
						} catch (SearchException e2) {
							e2.printStackTrace();
						}
						setDirty(true);
	            	}
	            }
	            public void keyReleased(KeyEvent e) {
	            	
	            }
	        }
	        );
		}
	}

	/**
	 * Checks the selected branch against the CCN. It returns 0 for a fatal mismatch, 1 for a
	 * warning, or 3 when nothing applies or no branch is selected.
	 */
	private int displayBranchWarning(EditError error){
		if (error == null) {
			error = new EditError();
		}
		if (M0016_branchIDComboFieldEditor != null) {
			if (selectedBranch != null) {
				String branchId = selectedBranch.getId();
				if (branchId != null) {
					return displayBranchWarning(branchId, error, false);
				}
			}
		}
		return 3;
	}

	private void displayBranchWarning(String branchId){
		displayBranchWarning(branchId, null, true);
	}

	/**
	 * Reads the CCN from assessment history. A blank CCN with branch N adds a warning and returns
	 * 1; with any other branch it adds a fatal error, removes the no-errors line and returns 0;
	 * otherwise it returns 3.
	 */
	private int displayBranchWarning(String branchId, EditError error, boolean addOnly) {
		if (branchId != null) {
			AssessmentHistoryLTDAO ah = new AssessmentHistoryLTDAO();
			String ccnAHval = ah.getAssessmentHistoryValue("CCN", parentPart.getTopic().getId(), "PROVIDER");		
			String ccn = ccnAHval != null ? ccnAHval : "";
			// Looks the branch up by its database ID to get the branch code.
			if (BranchMap.getBranchFromId(branchId).getBranchId().equalsIgnoreCase("N")) {
				if (ccn == null || ccn.length()==0) {			
					String DTR17262 = "If the CCN (M0010) is equal to blank and the Branch ID (M0016) equals \u0091N\u0092, then this record will be rejected upon submission due to a blank CCN (M0010) if the submitting agency is a certified agency.  Please verify that a blank value for CCN (M0010) is accurate.  To update the CCN, please use the Agency screen.";
					addMessageToList(DTR17262, error, "WARNING", addOnly, "M0016_BRANCH_ID");
					return 1;
				}
			} else {
				if (ccn == null || ccn.length()==0) {			
					String DTR17263 = "Inconsistency between CCN (M0010) and Branch ID (M0016) value:  If Branch ID (M0016) is \u0091P\u0092 or 10-character Branch ID, then CCN (M0010) cannot be blank.  To update the CCN, please use the Agency screen.";
					addMessageToList(DTR17263, error, "FATAL", addOnly, "M0016_BRANCH_ID");
					removeNoErrorsMessage();
					return 0;
				}
			}
		}
		return 3;
	}
	
	/**
	 * Removes each error-table row whose text contains the no-errors message.
	 */
	private void removeNoErrorsMessage(){
		for(TableItem item : parentPart.getBlock().getEditViewer().getTableViewer().getTable().getItems()){
			if(item.getText().contains("No errors were found for this assessment.")){
				parentPart.getBlock().getEditViewer().getTableViewer().getTable().remove(parentPart.getBlock().getEditViewer().getTableViewer().getTable().indexOf(item));
			}		
		}
	}
	
	/**
	 * Sets a single selected answer, with name and description both equal to the text, on every
	 * question of the patient tracking sheet or inactivation request categories that matches the
	 * field.
	 */
	private void answerPatientField(String field, String description){
		// null or empty text records nothing; callers pass a single space to store a blank answer.
		if (description == null) {return;}
		if (description.length() == 0){return;}
		org.ifmc.qms.datamodel.Answer ans = DatamodelFactory.eINSTANCE.createAnswer();
		ans.setDescription(description);
		ans.setName(description);
		EList<Category> c = ((Topic) getModel()).getCategory();
		for (Category cat : c) {
			// Category names are compared ignoring case.
			if(cat.getDescription().equalsIgnoreCase("PATIENT TRACKING SHEET") || cat.getDescription().equalsIgnoreCase("Inactivation Request")) {
				EList<Question> q = cat.getQuestion();
				for (Question qu : q) {
					if(qu.getName().equalsIgnoreCase(field)){
						qu.setSelected(ans);
					}
				}
			}
		}
		parentPart.fireDirtyChange();
	}

	/**
	 * Clears the M0016 and M0014 answers on the patient tracking sheet only, then marks the editor
	 * dirty.
	 */
	private void removeM0016_14(){
		EList<Category> c = ((Topic) getModel()).getCategory();
		for (Category cat : c) {
			if(cat.getDescription().equalsIgnoreCase("PATIENT TRACKING SHEET")) {
				EList<Question> q = cat.getQuestion();
				for (Question qu : q) {
					if(qu.getName().equalsIgnoreCase("M0016")){
						qu.getSelected().clear();
					}else if(qu.getName().equalsIgnoreCase("M0014")){
						qu.getSelected().clear();
					}
				}								
			}
		}
		parentPart.fireDirtyChange();
	}

	
	/**
	 * Removes every '#', for example "a#b#" becomes "ab".
	 */
	protected String munge(String urlFragment) {
		return urlFragment.replace("#", "");
	}
	
	/**
	 * Asks the CART handler for the status, passing the allowFuture setting, stores it on the
	 * model and shows it.
	 */
	protected void setAbstractionStatus() throws StateEngineException {		
		String s = cartTVH.executeStatus(false, allowFuture);
		getTopicManager().getModel().setStatus(s);
		updateStatus(s);
		// Measure results are computed only for EXPORT_READY or EXPORTED; a ModuleException is
		// rethrown wrapped in StateEngineException.
		if (s.equals("EXPORT_READY") || s.equals("EXPORTED")) {
			try {
				setMeasureResults();
			} catch (ModuleException me) {
				throw new StateEngineException(me);
			}
		}			
	}

	
	/**
	 * Looks up the manager of the session's current module on each call; it can differ from the
	 * topicManager field.
	 */
	public TopicManager getTopicManager() {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		IModuleRequest mr = (IModuleRequest) session.getAttribute("CURRENT_MODULE");
		return (TopicManager) ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(mr);
	}
	
	protected void updateStatus(String status) {
		parentPart.updateStatus(status);
	}

	protected void setMeasureResult(Rule rule, MeasureResult result) {
		cartTVH.setMeasureResult(rule, result);
	}
	
	/**
	 * Evaluated during construction; getLoggedInUser caches the session's USER attribute when the
	 * field is still null.
	 */
	protected User loggedInUser = getLoggedInUser();
	
	/**
	 * Returns the cached user, filling it from the session when null.
	 */
	public User getLoggedInUser() {
		if (loggedInUser == null) {
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			loggedInUser = (User) session.getAttribute("USER");
		}
		return loggedInUser;
	}

	/**
	 * Evaluated during construction; it decides below whether the record lock is released.
	 */
	protected boolean client = ProductUtil.getProducts().isClient();
	/**
	 * Releases the lock, reloads the topic entities, then drops the references. refresh reads
	 * parentPart, so it must run before parentPart is set to null.
	 */
	@Override
	public void dispose() {
		try {
			// On a client, a lock held by the current user is released; failures are reported
			// without stopping the disposal.
			AdminLockTableUtil rltu = new AdminLockTableUtil(getLoggedInUser().getId(), "topic", client);
			Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			if (client && getLoggedInUser() != null && rltu.isLockedByCurrentUser()){			
				rltu.doRecordUnlock(shell, getLoggedInUser());
			}		
		} catch (Exception e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
		}
		try{
			refresh(true);
		} catch (Exception e){
			e.printStackTrace();
		}
		// With parentPart null, a pending setFocus task returns without doing anything.
		parentPart = null;
		cartTVH = null;
		model = null;
		topicManager = null;
		super.dispose();
	}

	/**
	 * Reloads the topic, topic-list and export rows for this topic in a new transaction so other
	 * views see stored data; with andEvict their cache regions are cleared first. Errors are only
	 * printed.
	 */
	private void refresh(boolean andEvict){
		try {
			Session s = null;
			try {
				s = new TopicDAO().getSessionFactory().getCurrentSession();
			} catch (HibernateException e) {
				e.printStackTrace();
			}			
			// The session is assumed to be available here; if getCurrentSession threw, s stays
			// null and the outer catch prints the exception.
			s.beginTransaction();

			// evictEntityRegion clears the session factory's second-level cache for each of the
			// three entity types.
			if (andEvict) { 			
				Cache sessionCache = s.getSessionFactory().getCache();
				sessionCache.evictEntityRegion(com.eldano.jhaven.dao.dt.Topic.class);
				sessionCache.evictEntityRegion(TopicLT.class);
				sessionCache.evictEntityRegion(TopicExport.class);				
			}

			// Each refresh rereads the entity from the database into the session.
			try {
				s.refresh(new TopicDAO().find(parentPart.getTopic().getId()));
				s.refresh(new TopicLTDAO().find(parentPart.getTopic().getId()));
				s.refresh(new TopicExportDAO().find(parentPart.getTopic().getId()));	
			} catch (SearchException e) {
				e.printStackTrace();
			} catch (org.hibernate.HibernateException e) {
				e.printStackTrace();
			}
			s.getTransaction().commit();
			
			// Listeners are told about the topic even when a refresh failed.
			AbstractionManager.getInstance().firePropertyChange(parentPart.getTopic());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the model given to setModel, or null before that and after dispose.
	 */
	private Model getModel() {
		return model;
	}

	/**
	 * Stores the model and passes it to the viewer.
	 */
	public void setModel(Model model) {
		this.model = model;
		viewer.setModel(getModel());
	}
	
	/**
	 * Cuts text at the first "|NA" and trims: "2 |NA" gives "2"; text without it is returned
	 * unchanged.
	 */
	public String removeNAFromAnswerValue(String text) {
		if (text.contains("|NA")) {
			int index = text.indexOf("|NA");
			return text.substring(0, index).trim();
		}
		return text;
	}
	
	/**
	 * True only during a save started by doSaveFromSaveAndValidate or getHipps.
	 */
	public boolean isSaveAndValidate() {
		return this.saveAndValidate;
	}
	public void setSaveAndValidate(boolean saveAndValidate) {
		this.saveAndValidate = saveAndValidate;
	}		
	
	/**
	 * Maps the SPEC determination to an internal version and returns that version's start date;
	 * with no SPEC row the empty string is mapped.
	 */
	private Date calcTargetDate(com.eldano.jhaven.dao.dt.Topic topic){
		String version = getAssDeterValue(topic, "SPEC");
		String specVersion = SpecUtil.getInternalVersionFromAssessmentModel(version);		
		return SpecUtil.getStartDateForInternalVersion(specVersion);
	}
	
	/**
	 * Extracts the part before the first '-': "AB C-D" gives "C", "ABC-1" gives "ABC", and "AB-C
	 * D" gives "AB". Null gives "" and a name without '-' is returned whole.
	 */
	public String getTopicType(String name) {
		if (name == null) {
			return "";
		} else {
			// With no space, indexOf gives -1, which is below any dash index, so the first branch
			// handles that case too.
			if (name.indexOf(' ') < name.indexOf('-')) {
				return name.substring(name.indexOf(' ') + 1, name.indexOf('-')).trim();
			} else {
				if (name.indexOf('-') > 0) {
					return name.substring(0, name.indexOf('-')).trim();
				} else {
					return name;
				}
			}
		}
	}
	/**
	 * Returns the name of the first determination with that exact code, or "" when none matches.
	 */
	private String getAssDeterValue(com.eldano.jhaven.dao.dt.Topic topic, String question){
		for (Iterator<AssessmentDetermination> iterator = topic.getAssessmentDetermination().iterator(); iterator.hasNext(); ) {
			AssessmentDetermination answer = iterator.next();
			if (answer.getQuestionCode().equals(question)) {
				return answer.getName();
			} 
		}
		return "";
	}
	
	public AssessmentDeterminationViewer getAssDeterViewer() {
		return assDeterViewer;
	}

	public void setAssDeterViewer(AssessmentDeterminationViewer assDeterViewer) {
		this.assDeterViewer = assDeterViewer;
	}

	public AgencyViewer getAgencyViewer() {
		return agencyViewer;
	}

	public void setAgencyViewer(AgencyViewer agencyViewer) {
		this.agencyViewer = agencyViewer;
	}


	/**
	 * Lists the names of every question in the project's Assessment model. It returns null for a
	 * null topic, and an empty list if the model fails to load.
	 */
	protected ArrayList<String> getAssessmentDeterQuestions(com.eldano.jhaven.dao.dt.Topic t) {
		if (t != null) {
			Project p = ProjectUtils.getProject();
			Model model = null;
			EList<org.ifmc.qms.project.Model> m = p.getModel();
			Iterator<org.ifmc.qms.project.Model> iter = m.iterator();
			org.ifmc.qms.project.Model mod = null;
			String assessmentXML = "Assessment";
			// The loop stops at the model named Assessment; without a match, mod is left at the
			// last model.
			while (iter.hasNext()) {
				mod = iter.next();
				if (mod.getName().equals(assessmentXML)) {
					break;
				}
			}
			// The chosen project model is loaded through PluginResourceManager.
			PluginResourceManager prm = new PluginResourceManager();
			model = prm.loadModel(mod);
			
			ArrayList<String> assessmentDeterList = new ArrayList<String>();
			try {
				if (model != null){ 
					EList<Category> el = model.getCategory();
					for (Iterator<Category> it = el.iterator(); it.hasNext();) {
						Category cat = it.next();
						EList<Question> q = cat.getQuestion();
						for (Iterator<Question> ques = q.iterator(); ques.hasNext();) {
							Question question = ques.next();
							assessmentDeterList.add(question.getName());
						}
					}
					return assessmentDeterList;
				}
			}  catch (Exception e) {
				LogUtils.log("Unable to get assessment determination questions.", QuestionPage.class.getPackage().getName(), e);
			} 
			return assessmentDeterList;
		}
		// Only a null topic gets null.
		return null;
	}
	
	/**
	 * Returns the first determination with code M0100, ignoring case, or null.
	 */
	private static AssessmentDetermination getM0100(Set<AssessmentDetermination> ad) {
		for (Iterator<AssessmentDetermination> iterator = ad.iterator(); iterator.hasNext(); ) {
			AssessmentDetermination aD = iterator.next();
			if (aD.getQuestionCode().equalsIgnoreCase("M0100")) {
				return aD;
			}
		}
		return null;
	}
	/**
	 * Returns the text unchanged; every message passes through here before display.
	 */
	private String formattedML(String s) {
		return s;
	}
	
	/**
	 * Reloads the topic from the database, builds a CART request for it and fills a local value
	 * map with its form data.
	 */
	private void reload() throws SearchException {
		com.eldano.jhaven.dao.dt.Topic t = parentPart.getTopic();
		String id = t.getId();
		com.eldano.jhaven.dao.dt.Topic dbTopic = new TopicDAO().find(id);
		CARTTopicUtil.createCARTTopicRequest(dbTopic);
		Map<String, FormData> valueMap = new HashMap<String, FormData>();
		TopicUtil.populateFormFields(dbTopic, valueMap, dbTopic.getAssessmentDetermination());
	}
	/**
	 * Builds a new set holding M0100 from the topic reason and SPEC from the spec version's model
	 * version; doSave uses it when M0100 is missing.
	 */
	private Set<AssessmentDetermination> rebuildAD(com.eldano.jhaven.dao.dt.Topic savingTopic) {
		Set<AssessmentDetermination> newAD = new HashSet<AssessmentDetermination>();
		AssessmentDetermination M0100AD  = createAssessmentDetermination("M0100", savingTopic.getTopicReason());
		newAD.add(M0100AD);
		AssessmentDetermination specAD = createAssessmentDetermination("SPEC",SpecUtil.getAssessmentModelVersionFromSpec(SpecUtil.getSpecVersion(savingTopic.getVersion())));
		newAD.add(specAD);
		return newAD;
	}
	
	/**
	 * Builds a determination whose description comes from the standard Assessment model answer
	 * whose name matches, ignoring case.
	 */
	private AssessmentDetermination createAssessmentDetermination(String questionName, String answer) {
		AssessmentDetermination aD = new AssessmentDetermination();
		aD.setQuestionCode(questionName);
		aD.setName(answer);
		
		Model model = Import.getStandardModel("Assessment");
	
		EList<Category> cat = model.getCategory();
		for (Iterator<Category> iterator = cat.iterator(); iterator
				.hasNext();) {
			Category c = iterator.next();
			EList<Question> ques = c.getQuestion();
			for (Iterator<Question> iterator2 = ques.iterator(); iterator2
					.hasNext();) {
				Question question = iterator2.next();
				EList<org.ifmc.qms.datamodel.Answer> ansList = question.getAnswer();
				String qName = question.getName();
				if (qName.equalsIgnoreCase(questionName)) {
					for (Iterator<org.ifmc.qms.datamodel.Answer> iterator3 = ansList.iterator(); iterator3
							.hasNext();) {
						org.ifmc.qms.datamodel.Answer ans = iterator3
								.next();
						// The first matching answer returns immediately.
						if (ans.getName().equalsIgnoreCase(answer)) {
							aD.setDescription(ans.getDescription());
							return aD;
						}
					}
				}
			}
		}
		// null when the model has no matching question and answer; the caller adds that null to
		// the set.
		return null;
	}
	
}
