/*
 * Provides the assessment search editor: a search form on top, a results table of TopicLT rows
 * below it, and a bar of buttons that open, delete, export, unlock or change the status of the
 * selected assessments. createPartControl must run first: it reads the user and flags from the
 * perspective session, builds both forms, and only then registers the search listener sl and the
 * PropertyChangeListener tableUpdater, which dispose removes again. Each search replaces
 * absTableModel with a new page of results, and tableUpdater later patches rows in place when the
 * abstraction, admin or provider managers fire changes. Opening a row goes through
 * processExportedAssessment, which may create a correction, an inactivation or a copy, and then
 * through openAssessment, which takes row locks and launches the master-detail editor. Many steps
 * pass state only through session attributes such as tempViewOnly, resetStatus, overrideDE and
 * updateMessageShown, so the order in which they are set and read matters.
 */
package com.eldano.jhaven.topic.ui.edit.editors;

import com.eldano.jhaven.admin.AdminManager;
import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.admin.util.BranchContentAndLabelProvider;
import com.eldano.jhaven.admin.util.ProviderContentAndLabelProvider;
import com.eldano.jhaven.admin.util.VersionContentAndLabelProvider;
import com.eldano.jhaven.app.APPPlugin;
import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.commons.util.CompareUtil;
import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.AnswerDAO;
import com.eldano.jhaven.dao.AssessmentHistoryDAO;
import com.eldano.jhaven.dao.AuditTableDAO;
import com.eldano.jhaven.dao.LockTableDAO;
import com.eldano.jhaven.dao.PreviousExportDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.AuditTable;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Measure;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.PreviousExport;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.AssessmentSearchUtil;
import com.eldano.jhaven.dao.util.BirthdateUtil;
import com.eldano.jhaven.dao.util.CommonManager;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.ProviderMap;
import com.eldano.jhaven.dao.util.SearchArea;
import com.eldano.jhaven.dao.util.SearchListener;
import com.eldano.jhaven.dao.util.SearchUtil;
import com.eldano.jhaven.dao.util.SpecUtil;
import com.eldano.jhaven.formvalidation.FormFields;
import com.eldano.jhaven.importexport.code.Database;
import com.eldano.jhaven.importexport.code.Export;
import com.eldano.jhaven.importexport.ui.actions.ExportEditorAction;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.IAbstractionManager;
import com.eldano.jhaven.topic.impl.AbstractionManager;
import com.eldano.jhaven.topic.ui.Messages;
import com.eldano.jhaven.topic.ui.dialog.AdminChangedDataMessageDialog;
import com.eldano.jhaven.topic.ui.dialog.CorrectionInactivationDialog;
import com.eldano.jhaven.topic.ui.dialog.GenerateAssessmentReport;
import com.eldano.jhaven.topic.ui.dialog.ModifyStatusDialog;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditorInput;
import com.eldano.jhaven.topic.ui.state.AbstractionStatus;
import com.eldano.jhaven.topic.ui.state.StateEngineException;
import com.eldano.jhaven.topic.ui.util.CARTTopicUtil;
import com.eldano.jhaven.topic.ui.util.TopicUtil;
import com.eldano.jhaven.topic.ui.wizard.CaseWizard;
import com.eldano.jhaven.topic.ui.wizard.CaseWizardDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.hibernate.Cache;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.module.ModuleManagerFactory;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.paging.forms.PagingForm;
import org.ifmc.qms.paging.model.PagingModel;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.resource.manager.QMSProjectResources;
import org.ifmc.qms.search.ui.util.SearchEvent;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;
import org.ifmc.qms.security.ui.timeout.LoginTimeOutManager;
import org.ifmc.qms.service.exceptions.ServiceException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.forms.DefaultFormContainer;
import org.ifmc.qms.ui.forms.DefaultFormPage;
import org.ifmc.qms.ui.forms.IForm;
import org.ifmc.qms.ui.model.attribute.adapter.LazyStructuredContentAdapter;
import org.ifmc.qms.ui.model.attribute.adapter.StructuredContentAdapter;
import org.ifmc.qms.ui.util.TableSorter;
import org.ifmc.qms.ui.util.TableViewerModel;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.util.DateUtils;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.ProjectUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Editor part whose site and input come from init. It never becomes dirty, and all of its work
 * happens in createPartControl, the listeners it registers, and the button, keyboard and
 * double-click handlers.
 */
public class AbstractionEditor extends EditorPart {

	/** Constants. */
	public static final String ABS_SEACRH_EDITOR_ID="com.eldano.jhaven.app.topic.ui.edit.editors.abstractioneditor";

	/**
	 * Action codes given to WidgetToolkit.createButton. ButtonSelectionListener casts each
	 * button's data to Integer and switches on it, so every code must stay distinct among the
	 * buttons it handles.
	 */
	private final int EDIT_ABS = 0;

	private final int DELETE_ABS = 1;

	private final int EDIT_ABS_INFO = 3;
	
	private final int MODIFY_STATUS = 4;
	
	private final int COPY_FOR_REAB = 5;
	
	private final int VIEW_ONLY = 6;
	
	private final int UNLOCK_ROW = 8;

	private final int EXPORT_ABS = 10;

	/**
	 * Page size given to a newly created PagingModel. With 250 matching rows and a start position
	 * of 0, SearchUtil.subRange keeps rows 0 to 99 and the paging model records 250 as the total.
	 */
	private final int RECORDS_PER_PAGE = 100;

	/** Binding Columns. */
	private final String column_LastName       = "Patient Last Name";
	/**
	 * These labels, with column_LastName above, are the header texts in display order. Their
	 * positions must match the case indices in AbstractionTableLabelProvider.getColumnText: last
	 * name is column 0 and the data spec version is column 18.
	 */
	private final String column_FirstName      = "Patient First Name";
	private final String column_EffDate		   = "Effective Date";
	private final String column_CorrNum		   = "Correction Number";
	private final String column_RFA        	   = "Reason for Assessment";
	private final String column_Status         = "Status";
	private final String column_Agency	       = "Agency";
	private final String column_Branch	       = "Branch";
	private final String column_User           = "User ID";
	private final String column_HippsCode      = "HIPPS Code";
	private final String column_HippsClaimKey  = "HIPPS Claim Key";
	private final String column_HippsVersion   = "HIPPS Version";
	private final String column_HippsValidFlag = "HIPPS Valid. Flag";
	private final String column_SOC      	   = "Start of Care Date";
	private final String column_ROC            = "Resumption of Care Date";
	private final String column_ExportDate     = "Export Date";
	private final String column_CompletedDate  = "Completed Date";
	private final String column_LastUpdateDate = "Last Update Date";
	private final String column_DataSpecVersion= "Data Spec Version";
	/**
	 * Header of the twentieth column, index 19. createTable adds it only when client is true, and
	 * getColumnText fills it from TopicLT.getRowLocked.
	 */
	private final String ROW_LOCKED			   = Messages.getString("AbstractionEditor.RowLocked.label");

	/** Fields.*/
	private static String lockedUsers;
	/**
	 * Results table. Its input is always an AbstractionTableModel, and the table is rebuilt by
	 * setInput after every search.
	 */
	private TableViewer viewer;
	/**
	 * Single listener shared by every action button; dispose detaches it from each button before
	 * disposing the button.
	 */
	private ButtonSelectionListener btnSelListener = new ButtonSelectionListener();
	private IStatusLineManager statusMgr;
	protected Button editAbstractionInfoBtn;
	protected Button editAbstractionBtn;
	protected Button deleteAbstractionBtn;
	protected Button exportAbstractionBtn;
	protected Button unlockRowBtn;
	protected Button modifyAbstractionStatusBtn;
	protected Button createReabBtn;
	protected Button viewOnlyBtn;
	/**
	 * Mirrors the View Only checkbox and the session attribute tempViewOnly. launchAbstraction and
	 * updateButtonState read it to force read-only opening and to keep Delete disabled.
	 */
	private boolean viewOnly = false;
	protected SearchArea searchArea;
	/**
	 * Model behind the current table contents. A search replaces it, deletions and
	 * removeOldFromList shrink it, and tableUpdater edits its rows in place.
	 */
	private AbstractionTableModel absTableModel;
	
	/**
	 * Filled from the session attribute USER in createPartControl before the search and table
	 * forms are built, because the role checks in createSearchForm and createButtons read it.
	 */
	private User loggedInUser = null;
	/**
	 * Manager that supplies abstractor IDs to the User search criterion.
	 */
	private IAbstractionManager am = AbstractionManager.getInstance();
	/**
	 * Kept so dispose can remove the same listener instance from the workbench page.
	 */
	private PartListener partListener;
	/** The table listener the last toggleTableAccessible call added. */
	private AccessibleAdapter tableAccessible;
	/**
	 * Entry this editor adds to and removes from the session list openEditors. showMenuItems uses
	 * that list to decide whether the accessibility action set may be shown.
	 */
	private String title = "Assessment Search";
	/**
	 * Session flag read in createPartControl. When true, the table gains the lock column, system
	 * admins get an Unlock button, and opening or deleting rows creates or removes LockTable rows.
	 */
	private boolean client;
	
	//search fields
	private SearchCriteria corrSC = new SearchCriteria("correctionNumber",
			column_CorrNum, Operator.numValues(),
			getDistinctTopicProvider("correctionNumber"), null,
			4);

	/**
	 * corrSC above and the criteria here are fields, unlike the other criteria, so that
	 * refreshListProviders can give them new lazy list providers after records change. The last
	 * constructor argument is passed through to SearchCriteria as is.
	 */
	private SearchCriteria nameSC = new SearchCriteria(
			"name",
			column_RFA,
			new Operator[] { Operator.EQ, Operator.NE },
			getDistinctTopicProvider("name"),
			new LabelProvider(),
			2);

	private SearchCriteria statusSC = new SearchCriteria(
			"status",
			column_Status ,
			new Operator[] { Operator.EQ, Operator.NE },
			getDistinctTopicProvider("status"),
			new LabelProvider(),
			2);

	private SearchCriteria agencySC = new SearchCriteria(
			"Provider",
			column_Agency,
			new Operator[] { Operator.EQ, Operator.NE },
			new ProviderContentAndLabelProvider(),
			new ProviderContentAndLabelProvider(),
			2);


	private SearchCriteria branchSC = new SearchCriteria(
			"Branch",
			column_Branch,
			new Operator[] { Operator.EQ, Operator.NE },
			new BranchContentAndLabelProvider(true),
			new BranchContentAndLabelProvider(true),
			2);

	private SearchCriteria versionSC = new SearchCriteria(
			"version",
			column_DataSpecVersion,
			new Operator[] { Operator.EQ, Operator.NE },
			new VersionContentAndLabelProvider(),
			new VersionContentAndLabelProvider(),
			2);

	/**
	 * When true, an empty result list does not raise the "No data was found" error after a search.
	 */
	private boolean opening   = false;

	/** Cache of loaded topic models, keyed by RFA name and time period version. */
	private static Map<String, org.ifmc.qms.topic.Topic> topicMap = new HashMap<String, org.ifmc.qms.topic.Topic>();
	/**
	 * Time periods of the current project, read once when the class loads. getRequiredItems falls
	 * back to them when no time period matches a topic's version.
	 */
	private static Collection<TimePeriod> timePeriods = ProjectUtils.getTimePeriodsForCurrentProject(ProjectUtils.getCurrentProject().getName());


	/**
	 * Reads enable508features, client and USER from the session before anything is built, because
	 * createSearchForm and createButtons depend on the user's roles. Then it lays out the search
	 * form above the table form. Listeners are hooked only after both forms exist, since
	 * hookupListeners needs searchArea and viewer.
	 */
	public void createPartControl(Composite parent) {

		// check add/remove menu items
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String enable508 = (String)session.getAttribute("enable508features");
		// Without the accessibility flag, the accessible action is taken out of the File menu and
		// the toolbar.
		if( !StringUtils.equals(enable508, Boolean.TRUE.toString()) ){
			removeAccessible(); 
		}
		// The attribute is unboxed directly, so the session must hold a Boolean under client
		// before this editor is created.
		client = (Boolean)session.getAttribute("client");
		loggedInUser = (User)session.getAttribute("USER");
		DefaultFormContainer parentContainer = new DefaultFormContainer();
		parentContainer.addForm(createSearchForm());
		parentContainer.addForm(createTableForm());
		DefaultFormPage formPage = new DefaultFormPage(parentContainer);
		formPage.setTitle(Messages.getString("AbstractionEditor.ResultPane.title"));
		formPage.createControl(parent);
		makeActions();
		hookupListeners();
		// listen for opened or closed windows
		partListener = new PartListener();
		getSite().getPage().addPartListener(partListener);
	}

	@SuppressWarnings("unchecked")
	private void triggerSearch(Patient pat){
		//reset criteria
		SearchCriteria patIdCriteria = new SearchCriteria();
		patIdCriteria.setFieldName("patient");
		patIdCriteria.setValue(pat);
		patIdCriteria.setOp(Operator.EQ);
		SearchCriteria[] criteria = new SearchCriteria[]{patIdCriteria};
		SearchEvent se = new SearchEvent(criteria, false);
		//check if hide resident
		if(pat.getHideResident()==1){
			se = new SearchEvent(criteria, true);
		}
		sl.searchPerformed(se);
		// The search form is bypassed, so the paging form's result text is refreshed here by hand.
		searchArea.getSearchForm().getPagingForm().setResultText();
	}

	/**
	 * Keeps the status line manager for updateStatusLine and shows the initial selection count of
	 * 0.
	 */
	private void makeActions() { 
		statusMgr = getEditorSite().getActionBars().getStatusLineManager();
		updateStatusLine();
	}


	/**
	 * Lazy list behind the User criterion. Users who are neither an abstractor recognised by
	 * AdminUtil.isTheUserCDACAbstractor nor a system admin see only the abstractor IDs of their
	 * own provider. The others see every ID from getAllCARTAbstractorIDs.
	 */
	private IStructuredContentProvider getCartAbstractorsProvider() {
		return new LazyStructuredContentAdapter() {
			@Override
			protected Object[] getElementsRaw(Object inputElement) {
				if (!AdminUtil.isTheUserCDACAbstractor(loggedInUser) &&
						!AdminUtil.isUserSystemAdmin(loggedInUser)) {
					return am.getAbstractorIDsForTheProvider(loggedInUser
							.getProvider().getId()).toArray();
				} else {
					return am.getAllCARTAbstractorIDs().toArray();
				}
			}
		};
	}

	/**
	 * Replaces the list providers of the criteria held as fields so their drop-downs query the
	 * database again, then asks the form to reload the lists. It runs after every button action,
	 * every search and every focus change, so new values such as a new status appear without
	 * reopening the editor.
	 */
	private void refreshListProviders(){
		corrSC.setListContentProvider(getDistinctTopicProvider("correctionNumber"));
		nameSC.setListContentProvider(getDistinctTopicProvider("name"));
		statusSC.setListContentProvider(getDistinctTopicProvider("status"));
		// agencySC is only on the form for system admins (see createSearchForm), so only they need
		// its list refreshed.
		if(AdminUtil.isUserSystemAdmin(loggedInUser)){
			agencySC.setListContentProvider(new ProviderContentAndLabelProvider());
		}
		branchSC.setListContentProvider(new BranchContentAndLabelProvider(true));
		versionSC.setListContentProvider(new VersionContentAndLabelProvider());
		searchArea.getSearchForm().refreshLists();
	}

	/**
	 * Builds the search area and gives it the criteria in the order they are added. Names,
	 * effective date and the four date fields use an empty StructuredContentAdapter. The
	 * list-based criteria get providers that read distinct values from the database. The Agency
	 * criterion is offered only to system admins.
	 */
	private IForm createSearchForm(){
		// create the search area which should be the top area for this screen
		searchArea = new SearchArea(true);

		//Last, First, EffDate
		List<SearchCriteria> criteria = new ArrayList<SearchCriteria>();
		criteria.add(new SearchCriteria("lastName", column_LastName, Operator
				.alphaValues(), new StructuredContentAdapter(), null,
				4));
		criteria.add(new SearchCriteria("firstName", column_FirstName,
				Operator.alphaValues(), new StructuredContentAdapter(), null,
				4));
		criteria.add(new SearchCriteria("effectiveDate", column_EffDate,Operator
				.numValues(), new StructuredContentAdapter(), null,
				3));

		//corr code, rfa, status, agency
		criteria.add(corrSC);
		criteria.add(nameSC);
		criteria.add(statusSC);
		
//		agency
		if(AdminUtil.isUserSystemAdmin(loggedInUser)){
			criteria.add(agencySC);
		}

//		Branch, User
		criteria.add(branchSC);
		criteria.add(new SearchCriteria(
				"abstractor",
				column_User,
				new Operator[] { Operator.EQ, Operator.NE },
				getCartAbstractorsProvider(),
				new LabelProvider(),
				2));


//		SOC, ROC, Export Date, Completion Date
		criteria.add(new SearchCriteria("socDate", column_SOC,Operator
				.numValues(), new StructuredContentAdapter(), null,
				3));
		criteria.add(new SearchCriteria("rocDate", column_ROC,Operator
				.numValues(), new StructuredContentAdapter(), null,
				3));
		criteria.add(new SearchCriteria("exportDate", column_ExportDate,Operator
				.numValues(), new StructuredContentAdapter(), null,
				3));
		criteria.add(new SearchCriteria("completeDate", column_CompletedDate,Operator
				.numValues(), new StructuredContentAdapter(), null,
				3));

//		Specification Version
		criteria.add(versionSC);

		searchArea.getSearchForm().setSearchCriteria(criteria.toArray(new SearchCriteria[0]));
		searchArea.getSearchForm().setHeadingText(
				new StringBuilder().append(Messages
						.getString("AbstractionEditor.SearchForm.title"))
				.append(" (Alt+&T)").toString());

		return searchArea;
	}

	@SuppressWarnings("unchecked")
	private Object getDistinctTopicItem(String field) throws HibernateException, org.ifmc.qms.hibernate.HibernateException {
		Session session = Activator.getDefault().getSessionFactory().openSession();
		Criteria criteria = session.createCriteria(Topic.class);
		Transaction t = session.beginTransaction();
		if(!AdminUtil.isUserSystemAdmin(loggedInUser)){
			criteria.createAlias("patient", "p")
			.add(Restrictions.eq("p.provider", loggedInUser.getProvider()));
		}
		criteria.addOrder(Order.asc(field));
		criteria.setProjection(Projections.distinct(Projections.property(field)));
		List<Object> list = criteria.list();
		t.commit();
		session.close();
		return list;
	}

	/**
	 * Wraps getDistinctTopicItem in a lazy adapter so the query runs only when the drop-down asks
	 * for its elements. If either HibernateException type is thrown, the stack trace is printed
	 * and the list stays the empty ArrayList, so the drop-down shows no choices rather than
	 * failing.
	 */
	public IStructuredContentProvider getDistinctTopicProvider(final String field){
		return new LazyStructuredContentAdapter(){
			@Override
			protected Object[] getElementsRaw(Object inputElement) {
				Collection<String> topics = new ArrayList<String>();
				try {
					topics = (Collection<String>) getDistinctTopicItem(field);
				} catch (HibernateException e) {
					e.printStackTrace();
				} catch (org.ifmc.qms.hibernate.HibernateException e) {
					e.printStackTrace();
				}
				return topics.toArray(new String[0]);
			}
		};
	}

	/**
	 * Table form: a one-column composite holding the results table above a three-column button
	 * bar. The three columns match the left, middle and right composites that createButtons adds.
	 */
	private IForm createTableForm() {
		IForm form = new DefaultForm() {


			@Override
			public Control createClientArea(Composite parent,
					IWidgetSettings settings) {
				Composite comp = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
				GridLayout gridLayout = new GridLayout(1, true);
				comp.setLayout(gridLayout);
				settings.setupControl(comp);
				AbstractionEditor.this.createTable(comp, settings);
				Composite buttonComposite = WidgetToolkit.createComposite(comp, SWT.NONE, 3);
				buttonComposite.setBackground(comp.getBackground());
				AbstractionEditor.this.createButtons(buttonComposite, settings);
				return comp;
			}
		};
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		((DefaultForm) form).setLayoutData(gridData);
		return form;
	}

	/**
	 * Builds the results table with the columns for the current mode. The client layout is the
	 * same as the other plus ROW_LOCKED at index 19. Content, labels and sorting come from the
	 * inner providers and TableSorter, and an accessible listener gives screen readers a name for
	 * the table.
	 */
	private void createTable(Composite parent, IWidgetSettings settings) {
		String [] columns = null;
		if(client){
			columns = new String[] { 
					column_LastName,        column_FirstName,		column_EffDate,    		 column_CorrNum,
					column_RFA,             column_Status,			column_Agency,     		 column_Branch,
					column_User,			column_HippsCode,		column_HippsClaimKey,	 column_HippsVersion,
					column_HippsValidFlag,  column_SOC,				column_ROC,				 column_ExportDate, column_CompletedDate,
					column_LastUpdateDate,  column_DataSpecVersion, ROW_LOCKED
			};
		} else {
			columns = new String[] { 
					column_LastName,        column_FirstName,		column_EffDate,    		 column_CorrNum,
					column_RFA,             column_Status,			column_Agency,     		 column_Branch,
					column_User,			column_HippsCode,		column_HippsClaimKey,	 column_HippsVersion,
					column_HippsValidFlag,  column_SOC,				column_ROC,		         column_ExportDate, column_CompletedDate,
					column_LastUpdateDate,  column_DataSpecVersion
			};
		}

		int style = SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION;
		//		 create the table
		viewer = WidgetToolkit.createTableViewer(parent, columns, style, 130, true);
		settings.setupControl(viewer.getTable());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewer.getTable().setLayoutData(gridData);

		WidgetToolkit.setTableColumnWidth(viewer);
		viewer.setContentProvider(new AbstractionTableContentProvider());
		viewer.setLabelProvider(new AbstractionTableLabelProvider());
		viewer.setSorter(new TableSorter());
		viewer.getTable().getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						super.getName(e);
						String s508 = "";
						// With no selection, getSelectionIndex returns -1 and getItem throws. The
						// catch then falls back to the generic list description.
						if (viewer.getTable().getSelection() == null) {
							s508 = "Assessment search results list.  ";
						} else {
							try {
								TableItem item = viewer.getTable().getItem(viewer.getTable().getSelectionIndex());
								s508 = AdminUtil.getTable508Message("Assessment search results List", viewer.getTable(), item);
							} catch (Exception e1) {
								s508 = "Assessment search results list.";
							}
						}
						e.result = s508;
					}

				});
	}

	/**
	 * Wires the search form to sl and the table to the button-state, status-line and open actions.
	 * It also registers tableUpdater with three managers so that edits made elsewhere show up in
	 * rows already listed. unhookListeners undoes each of these registrations.
	 */
	private void hookupListeners() {
		// add listener to search UI
		searchArea.getSearchForm().addSearchListener(sl);

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonState();
				updateStatusLine();
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				launchAbstraction();
			}
		});


		viewer.getTable().addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
				//        		Delete key
				if (e.keyCode == SWT.DEL && e.stateMask == 0) {
					if (deleteAbstractionBtn != null && deleteAbstractionBtn.isEnabled() && deleteAbstractionBtn.isVisible()) {
						deleteAbstractions();	
					}
				}
			}
		});


		// add listener to abstraction manager
		AbstractionManager.getInstance().addListener(tableUpdater);
		// add listener to admin manager
		AdminManager.getInstance().addListener(tableUpdater);
		// add listener to provider manager
		AdminUtil.getProviderManager().addListener(tableUpdater);
	}

	/**
	 * Both guards matter because dispose nulls tableUpdater after this call, and searchArea may
	 * never have been created if createPartControl failed part way.
	 */
	private void unhookListeners() {
		if (tableUpdater != null) {
			// remove listener from abstraction manager
			AbstractionManager.getInstance().removeListener(tableUpdater);
			// remove listener from admin manager
			AdminManager.getInstance().removeListener(tableUpdater);
			// remove listener from provider manager
			AdminUtil.getProviderManager().removeListener(tableUpdater);
		}
		if (searchArea != null && searchArea.getSearchForm() != null) {
			// remove listener to search UI
			searchArea.getSearchForm().removeSearchListener(sl);
		}
	}

	@SuppressWarnings("unused")
	private void createButtons(Composite parent, IWidgetSettings settings) {
		Composite sampleComposite;
		Composite middleComposite;
		Composite rightComposite;

		// create the sample composite container for left side  
		sampleComposite = new Composite(parent, settings.getStyle("Composite.Style"));
		settings.setupControl(sampleComposite);
		GridData gridData = new GridData(32, SWT.BOTTOM, true, false);
		sampleComposite.setLayoutData(gridData);

		GridLayout gridLayout = new GridLayout(1, true);
		sampleComposite.setLayout(gridLayout);

		//		 add sample buttons
		if(AdminUtil.isTheUserCDAC() && AdminUtil.isUserSystemAdmin(loggedInUser)){
			createReabBtn = WidgetToolkit.createButton(sampleComposite, COPY_FOR_REAB, "Create Sample", btnSelListener, SWT.END,  settings);
		}

		// create the main composite container for the middle area  
		middleComposite = new Composite(parent, settings.getStyle("Composite.Style"));

		settings.setupControl(middleComposite);
		gridData = new GridData(SWT.CENTER, SWT.BOTTOM, true, false);
		middleComposite.setLayoutData(gridData);

		gridLayout = new GridLayout(0, false);


		// add admin valued buttons
		if(AdminUtil.isTheUserCDAC()){
			modifyAbstractionStatusBtn = WidgetToolkit.createButton(middleComposite, MODIFY_STATUS, Messages.getString("AbstractionEditor.ModifyStatus.label"), btnSelListener, SWT.END,  settings);
			gridLayout.numColumns++;
		}

		// Users who are view-only by role get the button labelled View and no checkbox. The others
		// get Edit plus a checkbox that switches between the two.
		if(!DataModelUtil.isUserViewOnly()){
			// add edit buttons
			editAbstractionBtn = WidgetToolkit.createButton(middleComposite, EDIT_ABS, Messages.getString("AbstractionEditor.Edit.label"), btnSelListener, SWT.END,  settings);
		} else {
			editAbstractionBtn = WidgetToolkit.createButton(middleComposite, EDIT_ABS, Messages.getString("AbstractionEditor.View.label"), btnSelListener, SWT.END,  settings);
			editAbstractionBtn.setToolTipText("View Only Assessment");
		}
		gridLayout.numColumns++;


		//add view only button

		if(!DataModelUtil.isUserViewOnly()){
			final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			viewOnlyBtn = WidgetToolkit.createCheckBox(middleComposite, VIEW_ONLY, Messages.getString("AbstractionEditor.ViewOnly.label"), SWT.END);
			final Device device = Display.getCurrent();
			final Color white = device.getSystemColor(SWT.COLOR_WHITE);
			viewOnlyBtn.setBackground(white);
			viewOnlyBtn.setToolTipText("Read Only Assessment");

			//toggle the view only if the user is in view only mode to start with
			viewOnly = checkTempViewOnly();
			viewOnlyBtn.setSelection(viewOnly);
			if(viewOnly){
				session.setAttribute("tempViewOnly", "true");
				editAbstractionBtn.setText("Vi&ew Assessment");
				editAbstractionBtn.setToolTipText("View Only Assessment");
			}
			viewOnlyBtn.addSelectionListener(new SelectionListener(){
				public void widgetSelected(SelectionEvent e) {
					// Toggles the local flag rather than reading the checkbox, so viewOnly and the
					// session attribute tempViewOnly stay in step with each click.
					// updateButtonState then re-applies the rule that Delete stays off in
					// view-only mode.
					viewOnly = (!viewOnly);
					if(viewOnly){
						session.setAttribute("tempViewOnly", "true");
						editAbstractionBtn.setText("Vi&ew Assessment");
						editAbstractionBtn.setToolTipText("View Only Assessment");
					}else {
						session.setAttribute("tempViewOnly", "false");
						editAbstractionBtn.setText("&Edit Assessment");
						editAbstractionBtn.setToolTipText("Edit Assessment");
					}
					//repaint button bar
					updateButtonState();
				}
				public void widgetDefaultSelected(SelectionEvent e) {}
			});

			gridLayout.numColumns++;
		}

		middleComposite.setLayout(gridLayout);


		// Abstractors and view-only users get an empty right-hand panel. Everyone else may get
		// Delete, and system admins in client mode also get Unlock.
		if(AdminUtil.isTheUserCDACAbstractor(loggedInUser)||AdminUtil.isTheUserViewOnly(loggedInUser)){
			// create the main composite container for the right area  
			rightComposite = new Composite(parent, settings.getStyle("Composite.Style"));
			settings.setupControl(rightComposite);
			gridData = new GridData(SWT.END, SWT.BOTTOM, true, false);
			rightComposite.setLayoutData(gridData);

			gridLayout = new GridLayout(1, true);
			rightComposite.setLayout(gridLayout);

			gridLayout.numColumns++;
			gridLayout.numColumns++;

		} else {
			// create the main composite container for the right area  
			rightComposite = new Composite(parent, settings.getStyle("Composite.Style"));
			settings.setupControl(rightComposite);
			gridData = new GridData(SWT.END, SWT.BOTTOM, true, false);
			rightComposite.setLayoutData(gridData);

			gridLayout = new GridLayout(1, true);
			rightComposite.setLayout(gridLayout);

			if(!AdminUtil.isTheUserCDACAbstractor(loggedInUser) && !AdminUtil.isTheUserDataEntry(loggedInUser) && !AdminUtil.isTheUserViewOnly(loggedInUser)){
				deleteAbstractionBtn = WidgetToolkit.createButton(rightComposite, DELETE_ABS, Messages.getString("AbstractionEditor.Delete.label"), btnSelListener, SWT.END,  settings);
			}
			if(AdminUtil.isUserSystemAdmin(loggedInUser) && client){
				unlockRowBtn = WidgetToolkit.createButton(rightComposite, UNLOCK_ROW, Messages.getString("AbstractionEditor.UnlockRow.label"), btnSelListener, SWT.END,  settings);
				gridLayout.numColumns++;
			}
			
		}

	}

	/**
	 * Returns true only when the session attribute tempViewOnly is exactly "true". A missing value
	 * or any other text gives false.
	 */
	private boolean checkTempViewOnly(){
		// get session and check if flag is already set, then retun the same
		final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String tempViewOnlyRole = (String)session.getAttribute("tempViewOnly");
		if(tempViewOnlyRole!=null){
			if(tempViewOnlyRole.equals("true")){
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Routes a click to its action by the button's code and then refreshes the search drop-downs,
	 * since editing, deleting or changing status can add or remove distinct values. With no
	 * matching code, only the refresh runs.
	 */
	class ButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			Button b = (Button) e.widget;
			switch((Integer)b.getData()) {
			case EDIT_ABS:
				launchAbstraction();
				refreshListProviders();					
				break;
			case EXPORT_ABS:
				exportAbstractions();
				refreshListProviders();
				break;
			case DELETE_ABS:
				deleteAbstractions();
				refreshListProviders();
				break;
			case EDIT_ABS_INFO:
				// While the user is temporarily view-only, the edit-info action opens the
				// assessment read-only instead of starting the wizard.
				if(DataModelUtil.isUserTempViewOnly()){
					//view abstraction instead
					launchAbstraction();
				} else {
					startWizard(CaseWizard.class);
				}
				refreshListProviders();
				break;
			case MODIFY_STATUS:
				launchModifyStatus();
				refreshListProviders();
				break;
			case UNLOCK_ROW:
				unlockRow();
				refreshListProviders();
				break;
			default:
				refreshListProviders();
				break;
			}
		}
	}
	/**
	 * Starts the given wizard on the selected row after the same checks launchAbstraction makes:
	 * the topic cache is evicted and the row reloaded, its measure set must exist in the project
	 * or the workspace, exported rows go through processExportedAssessment, and the row must still
	 * exist. The wizard class needs a public no-argument constructor because newInstance creates
	 * it.
	 */
	private void startWizard(Class wizardClass) {
		try {
			IWorkbenchWizard wizard;
			if (viewer.getTable().getSelectionCount() <= 0) {
				return;
			}
			IStructuredSelection ssel = (IStructuredSelection) viewer.getSelection();


			evictTopic();
			TopicLT cd = new TopicLTDAO().find(((TopicLT)ssel.getFirstElement()).getId());

			//check if measure set is there
			if(ProjectUtils.findTopicInProject(cd.getName(), cd.getVersion())==null&&ProjectUtils.findTopicInWorkspaceProject(APPPlugin.appName(), cd.getName(), cd.getVersion())==null){
				MessageDialog.openInformation(getSite().getShell(), "Measure Set Does Not Exist", "The measure set for this selected record has not been integrated.");
				return;
			}
			//process if selected abstraction is already exported and needs corrections/inactivation, etc.
			if(processExportedAssessment(cd)){
				return;
			}
			//double check if record still exists
			if(topicStillExists(cd)){
				wizard = (IWorkbenchWizard)wizardClass.newInstance();
				wizard.init(PlatformUI.getWorkbench(), (StructuredSelection)viewer.getSelection());
				CaseWizardDialog dialog = new CaseWizardDialog(getSite().getShell(), wizard);
				dialog.open();
			} else {
				MessageDialog.openInformation(getSite().getShell(), "Record No Longer Exists", "The selected record has been removed by another user.");
				return;

			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e, false);
			return;
		}
	}

	/**
	 * Asks for confirmation and then opens ModifyStatusDialog on a freshly loaded Topic. A row
	 * that another user removed, or that isLocked reports as locked, gets a message instead. The
	 * wait cursor is disposed and the previous cursor restored in finally, whichever way the
	 * method ends.
	 */
	private void launchModifyStatus() {
		// Get the current shell of the 
		// workbench window.
		Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
		Cursor waitCursor = new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT);
		Cursor currentCursor = activeShell.getCursor();
		try {
			IStructuredSelection ssel = (IStructuredSelection) viewer.getSelection();
			if(ssel==null || ssel.isEmpty()){
				return;
			}

			String title = Messages.getString("AbstractionEditor.ConfirmModifyStatus.title");
			evictTopic();
			// The row is reloaded after evicting the cache because its status or locks may have
			// changed since the search. If the lookup finds nothing, cd is null and the record is
			// treated as removed.
			TopicLT cd = new TopicLTDAO().find(((TopicLT)ssel.getFirstElement()).getId());
			//double check if record still exists (a removed record is not found)
			if(cd != null && topicStillExists(cd)){

				//is the record locked by the cdac user?
				boolean locked = isLocked(cd);
				if(!locked){

					String message = MessageFormat.format(
							Messages.getString("AbstractionEditor.ConfirmModifyStatus.message"), 
							cd.getPatient().getFirstName(),
							cd.getPatient().getLastName(),
							getFormattedDate(cd.getAdmitDate()));

					if (MessageDialog.openConfirm(getSite().getShell(), title, message)) {
						ModifyStatusDialog d = new ModifyStatusDialog();
						// The topic is evicted and loaded again after the dialog, because the user
						// may have waited at the confirmation while the record changed.
						evictTopic();
						TopicLT lt = new TopicLTDAO().find(((TopicLT)ssel.getFirstElement()).getId());
						Topic topic;
						try {
							topic = convertToTopic(lt);
							d.setModel(topic);
							d.open(activeShell);
						} catch (org.ifmc.qms.hibernate.HibernateException he) {
							ExceptionHandler.handleException(he, true);
						}
					}
				}else{

					MessageDialog.openError(getSite().getShell(), "Abstraction Locked", "The selected abstraction is currently locked for adjudication and cannot be modified.");

				}
			}else{
				MessageDialog.openInformation(getSite().getShell(), "Record No Longer Exists", "The selected record has been removed by another user.");
			}
		} catch (Exception he) {
			ExceptionHandler.handleException(he, true);

		} finally {
			waitCursor.dispose();
			activeShell.setCursor(currentCursor);
		}
	}

	/**
	 * Opens the first selected row. When View Only is ticked, tempViewOnly is stored first,
	 * because openAssessment reads the read-only choice from the session rather than from this
	 * editor. The checks run in order: measure set present, record still exists, exported-record
	 * handling. Each check can end the method early with a message.
	 */
	private void launchAbstraction() {
		if(viewer.getSelection().isEmpty()){
			return;
		}
		//set view only mode now, for later use
		if(viewOnly){
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			session.setAttribute("tempViewOnly", "true");
		}

		// Get the current shell of the 
		// workbench window.
		Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
		Cursor waitCursor = new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT);
		Cursor currentCursor = activeShell.getCursor();
		try {
			activeShell.setCursor(waitCursor);

			TopicLT abs = (TopicLT)((StructuredSelection)viewer.getSelection()).getFirstElement();

			//check if measure set is there
			if(ProjectUtils.findTopicInProject(abs.getName(), abs.getVersion())==null&&ProjectUtils.findTopicInWorkspaceProject(APPPlugin.appName(), abs.getName(), abs.getVersion())==null){
				MessageDialog.openInformation(getSite().getShell(), "Measure Set Does Not Exist", "The measure set for this selected record has not been integrated.");
				return;
			}
			//double check if record still exists
			if(!topicStillExists(abs)){
				MessageDialog.openInformation(getSite().getShell(), "Record No Longer Exists", "The selected record has been removed by another user.");
				return;
			}

			//process if selected abstraction is already exported and needs corrections/inactivation, etc.
			if(processExportedAssessment(abs)){
				return;
			}

			Provider currentProvider = abs.getPatient().getProvider();
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			// Stores the patient provider's facility state code under visibleState before the
			// assessment opens.
			session.setAttribute("visibleState", currentProvider.getFacilityStateCode());


			Topic topic = convertToTopic(abs);
			openAssessment(topic);

		} catch (org.ifmc.qms.hibernate.HibernateException he) {
			ExceptionHandler.handleException(he, true);

		} finally {
			waitCursor.dispose();
			activeShell.setCursor(currentCursor);
		}

	}

	/**
	 * Starts with every optional button disabled and the checkbox enabled, then enables buttons
	 * from the current selection. Edit needs exactly one row. Export needs every selected row to
	 * be EXPORT_READY. Delete needs no exported row, no locked row, View Only off and a user who
	 * is not an abstractor. Every button other than Edit is null-checked because createButtons
	 * creates it only for some roles.
	 */
	protected void updateButtonState() {
		editAbstractionBtn.setEnabled(false);
		if (editAbstractionInfoBtn != null && editAbstractionInfoBtn.isDisposed() == false) {
			editAbstractionInfoBtn.setEnabled(false);				
		}
		if (deleteAbstractionBtn != null && deleteAbstractionBtn.isDisposed() == false) {
			deleteAbstractionBtn.setEnabled(false);
		}
		if (exportAbstractionBtn != null && exportAbstractionBtn.isDisposed() == false) {
			exportAbstractionBtn.setEnabled(false);
		}
		if (unlockRowBtn != null && unlockRowBtn.isDisposed() == false) {
			unlockRowBtn.setEnabled(false);
		}
		if (createReabBtn != null && createReabBtn.isDisposed() == false) {
			createReabBtn.setEnabled(false);
		}
		if (viewOnlyBtn != null && viewOnlyBtn.isDisposed() == false) {
			viewOnlyBtn.setEnabled(true);
		}

		StructuredSelection selection = ((StructuredSelection)viewer.getSelection());

		// Any row locked stops the loop early. Because isLocked(TopicLT) rewrites the static
		// lockedUsers, afterwards that field describes the last row checked, which is the only row
		// when one row is selected.
		boolean anyLocked = isLocked(selection.toArray(), false);
		if (selection.size() == 1) {
			editAbstractionBtn.setEnabled(true);
			if (editAbstractionInfoBtn != null && editAbstractionInfoBtn.isDisposed() == false) {
				// Inactivation rows ("XX - Inactivation") never get edit-info. For users for whom
				// isTheUserCDAC() holds, the button is also turned off when the row is locked.
				if(!((TopicLT)selection.getFirstElement()).getName().equals("XX - Inactivation")){
					editAbstractionInfoBtn.setEnabled(true);
					if(AdminUtil.isTheUserCDAC()){
						editAbstractionInfoBtn.setEnabled(!isLocked((TopicLT)selection.getFirstElement()));
					} 
				}
			}
			// Updates the lock column to show the current lock owner. reselectRow refreshes the
			// row and runs updateButtonState again. A row locked only by its reab completion date
			// has no lock owner.
			if(anyLocked){
				TopicLT topiclt = (TopicLT)((StructuredSelection)viewer.getSelection()).getFirstElement();
				// When the lock column does not show the current owner, it is filled in and the
				// row redrawn. reselectRow calls this method again, and the second pass sees the
				// column equal to lockedUsers and stops. A row locked only by its reab completion
				// date, or locked by the logged-in user, leaves lockedUsers empty or equal to that
				// user, so the column is not changed.
				if(topiclt.getRowLocked() == null || topiclt.getRowLocked().equals("") || !topiclt.getRowLocked().equals(lockedUsers)){
					if(!lockedUsers.equals("") && !lockedUsers.equals(loggedInUser.getId())){
						topiclt.setRowLocked(lockedUsers);
						reselectRow(topiclt);
					}
				}
			}

			if (AdminUtil.isUserSystemAdmin(loggedInUser) && anyLocked && unlockRowBtn != null) {
				unlockRowBtn.setEnabled(true);
			}

			// The reverse case: the lock has gone but the column still shows an owner. It is
			// cleared and the row redrawn. The recursive pass then finds an empty column and does
			// nothing.
			if (!anyLocked && !(((TopicLT)selection.getFirstElement()).getRowLocked().equals(""))){
				TopicLT topiclt = (TopicLT)((StructuredSelection)viewer.getSelection()).getFirstElement();
				topiclt.setRowLocked("");
				reselectRow(topiclt); 
			}

		}
		//delete is available for 1 or more selections
		if (selection.size() > 0) {
			boolean anyExported = isExported(selection.toArray());
			boolean allExportReady = isExportReady(selection.toArray());
			if(allExportReady && exportAbstractionBtn!=null&& !exportAbstractionBtn.isDisposed()){
				exportAbstractionBtn.setEnabled(true);	
			}
			if(anyExported){
				if (deleteAbstractionBtn != null && deleteAbstractionBtn.isDisposed() == false) {
					deleteAbstractionBtn.setEnabled(false);
				}
			}else{
				// Non-exported rows are deletable only when none is locked and View Only is off,
				// and never for abstractors. When either condition fails, Delete keeps the
				// disabled state set at the top.
				if(!anyLocked&&!viewOnly){
					if (deleteAbstractionBtn != null && deleteAbstractionBtn.isDisposed() == false) {
						deleteAbstractionBtn.setEnabled(!AdminUtil.isTheUserCDACAbstractor(loggedInUser));
					}
				}
			}
			if(DataModelUtil.isUserTempViewOnly()){
				if (editAbstractionInfoBtn != null && editAbstractionInfoBtn.isDisposed() == false) {
					editAbstractionInfoBtn.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match on the status text; "exported" in lower case would not count.
	 */
	private boolean isExported(TopicLT lt){
		return lt.getStatus().equals("EXPORTED");
	}

	private boolean isExportReady(TopicLT lt){
		return lt.getStatus().equals("EXPORT_READY");
	}
	/**
	 * Reports whether a row is locked and, as a side effect, sets the static lockedUsers. It holds
	 * "" with no lock-table rows, "Multiple" with more than one, or the single owner's user ID.
	 * Lock-table rows take precedence: two locks give true and "Multiple". No lock rows but a reab
	 * completion date gives true and "".
	 */
	private boolean isLocked(TopicLT lt){
		boolean isLocked = false;
		//an assessment with a reab completion date is locked
		isLocked = lt.getReabCompleteDate()!=null;
		@SuppressWarnings({ "unchecked", "static-access" })
		List<LockTable> rowLocks = LockTableUtil.getRowLocks(lt.getId(), "topic", false);
		lockedUsers = "";
		if(rowLocks != null && rowLocks.size()>0){
			if(rowLocks.size() >1){
				lockedUsers = "Multiple";
			} else {
				if(rowLocks.size()==1){
					LockTable lockTable = rowLocks.get(0);
					lockedUsers = lockTable.getUserId();
				}
			}
			return true;
		} else {
			return isLocked;
		}
	}

	/**
	 * A patient is hidden when its hideResident flag is exactly 1; any other value counts as
	 * visible.
	 */
	private boolean isHidden(TopicLT lt){
		boolean isHidden = false;
		int hidden = lt.getPatient().getHideResident();
		if(hidden==1){
			isHidden = true;
		}
		return isHidden;
	}

	/**
	 * True as soon as one row is EXPORTED; an empty array gives false.
	 */
	private boolean isExported(Object[] lts) {
		for (Object object : lts) {
			boolean isExported = isExported((TopicLT)object);
			if(isExported){
				return true;
			}
		}
		return false;
	}
	/**
	 * True only when every row is EXPORT_READY. An empty array gives true, so callers check for a
	 * non-empty selection first.
	 */
	private boolean isExportReady(Object[] lts) {
		for (Object object : lts) {
			boolean isExportReady = isExportReady((TopicLT)object);
			if(!isExportReady){
				return false;
			}
		}
		return true;
	}

	/**
	 * With all set, true only if every row is locked. Otherwise true if any row is. The loop stops
	 * at the first row that decides the answer, and an empty array returns the value of all. Each
	 * row checked overwrites lockedUsers.
	 */
	private boolean isLocked(Object[] lts, boolean all) {
		for (Object object : lts) {
			boolean locked = isLocked((TopicLT)object);
			if(all){
				if(!locked){
					return false;
				}
			} else {
				if(locked){
					return true;
				}
			}
		}
		return all;
	}
	/**
	 * Shows the number of selected rows by putting the count into the bundle's message pattern.
	 */
	private void updateStatusLine() {
		StructuredSelection sel = (StructuredSelection) viewer.getSelection();

		// Sets the current selection's count onto the status bar.
		String replaceString = Messages.getString("AbstractionEditor.CurrentSelection.messageformat");
		String messageString = MessageFormat.format(
				replaceString, 
				Integer.toString(sel.size())
				);
		statusMgr.setMessage(messageString);
	}

	@SuppressWarnings("unchecked")
	private void resetPreviousInStack(Topic topic) throws SearchException{
		CriteriaQuery cqTopic = new CriteriaQuery();
		cqTopic.add(Restrictions.eq("origId",topic.getId()));
		TopicLTDAO tltDAO = new TopicLTDAO();
		evictTopic();
		List<TopicLT> duplicateTopics = tltDAO.find(cqTopic);
		if (duplicateTopics.size() > 0) {
			Iterator<TopicLT> iterator = duplicateTopics.iterator();
			if(iterator.hasNext()) {
				TopicLT dupe = iterator.next();
				try {
					TopicExportDAO tDAO = new TopicExportDAO();
					TopicExport peTopic = Database.getTopicExportFromID(dupe.getId());
					if (!peTopic.getStatus().equalsIgnoreCase("EXPORTED")){
						peTopic.setStatus("EXPORTED");
						peTopic.setUpdateUser(Database.getCurrentUser());
						peTopic.setUpdateDate(new Date());
						peTopic.setExportDate(new Date());
						tDAO.save(peTopic);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				return;
			}
		}
	}

	/**
	 * Deletes the selected rows after checking each one. Every row is reloaded from the database,
	 * or taken from the table when the lookup throws. Any locked row or hidden patient cancels the
	 * whole delete before the confirmation dialog. After OK, a progress dialog does the database
	 * work, and the rows then leave the table.
	 */
	private void deleteAbstractions() {
		IStructuredSelection ssel = (IStructuredSelection) viewer.getSelection();
		if(ssel==null || ssel.isEmpty()){
			return;
		}
		String title;
		String message;
		int size = ssel.size();
		TopicLT cd = null;

		if (ssel.size() == 1) {
			try {
				evictTopic();
				cd = new TopicLTDAO().find(((TopicLT)ssel.getFirstElement()).getId());
			} catch (SearchException e3) {
				cd = (TopicLT)ssel.getFirstElement();
			}
			//			check if abstraction has been locked
			boolean locked = isLocked(cd);
			if(locked){
				MessageDialog.openError(getSite().getShell(), "Assessment Locked", "The selected assessment is currently locked and cannot be modified.");	
				return;
			}
			boolean hidden = isHidden(cd);
			if(hidden){
				MessageDialog.openError(getSite().getShell(), "Patients Hidden", "The selected assessment belongs to a patient who is currently hidden so the assessment cannot be deleted.");	
				return;
			}
			title = Messages.getString("AbstractionEditor.ConfirmSingleDelete.title");
			message = MessageFormat.format(
					Messages.getString("AbstractionEditor.ConfirmSingleDelete.messageformat"),
					cd.getPatient().getFullName(),
					getFormattedDate(cd.getEffectiveDate())
			);
		} else {
			for (Iterator<TopicLT> it = ssel.iterator(); it.hasNext();) {
				TopicLT itnext = it.next();
				try {
					evictTopic();
					cd = new TopicLTDAO().find(itnext.getId());
				} catch (SearchException e) {
					cd = itnext;
				}
				//				check if abstraction has been locked
				boolean locked = isLocked(cd);
				if(locked){
					MessageDialog.openError(getSite().getShell(), "Assessments Locked", "At least one of the selected assessments is currently locked and cannot be modified.");	
					return;
				}
				boolean hidden = isHidden(cd);
				if(hidden){
					MessageDialog.openError(getSite().getShell(), "Patients Hidden", "At least one of the selected assessments belongs to a patient who is currently hidden so the assessments cannot be deleted.");	
					return;
				}
			}

			title = Messages.getString("AbstractionEditor.ConfirmMultipleDelete.title");
			message = MessageFormat.format(
					Messages.getString("AbstractionEditor.ConfirmMultipleDelete.messageformat"),
					ssel.size()
			);
		}

		// check if user really wants to delete selected record(s)
		String[] buttons = new String[] { "&OK", "&Cancel" };
		// Button index 0 is OK, so confirm is 0 only when the user accepts. Cancel, or closing the
		// dialog, skips the delete.
		MessageDialog d = new MessageDialog(getSite().getShell(),
				title, null, message,
				MessageDialog.QUESTION, buttons, 0);
		int confirm = d.open();
		final PagingForm pf = searchArea.getSearchForm().getPagingForm();
		final PagingModel pm = pf.getPagingModel();		
		if(confirm==0){
			final Topic selectedTopics[] = new Topic[ssel.size()];
			final TopicLT activeTopicsLT[] = new TopicLT[ssel.size()];

			// first, we define the runnable block
			IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {

				@SuppressWarnings("unchecked")
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					int index = 0;
					LockTableDAO locktableDAO = new LockTableDAO();
					List<TopicExport> topicExports = new ArrayList<TopicExport>();
					//get active topics
					TopicExport topicExport = null;
					monitor.beginTask("Delete in progress...", ssel.size());
					monitor.subTask("Analyzing records");

					for (Iterator<TopicLT> it = ssel.iterator(); it.hasNext();) {
						TopicLT itnext = it.next();
						evictTopic();
						try {
							topicExport = new TopicExportDAO().find(itnext.getId());
						} catch (SearchException e1) {
							e1.printStackTrace();
						}
						topicExports.add(topicExport);
						activeTopicsLT[index] = itnext;
						try {
							selectedTopics[index++] = convertToTopic(topicExport);
						} catch (SearchException e1) {
							e1.printStackTrace();
						}

						//				 delete topic locks if client is used
						if (client) {

							LockTableDAO ltDAO = new LockTableDAO();
							Collection<LockTable> lk = null;

							try {
								CriteriaQuery CQ = new CriteriaQuery();
								CQ.add(Restrictions.eq("tableKey",topicExport.getId()));
								lk = ltDAO.find(CQ);
							} catch (Exception e) {
								lk = null;
							}
							if (lk != null && lk.size() > 0){
								Iterator<LockTable> ITR = lk.iterator();
								while (ITR.hasNext()) {
									LockTable lock = ITR.next();
									try {
										locktableDAO.delete(new LockTable[] { lock });
									} catch (PersistenceException e) {
										e.printStackTrace();
									}
								}
							}
						}
						monitor.worked(1);
					}
					// Audit: Record deletions in AuditTable
					try {
						AuditTableDAO auditTableDAO = new AuditTableDAO();
						int size = selectedTopics.length;
						User currentUser = null;
						AuditTable audit = null;
						Calendar cal = null;
						monitor.beginTask("Delete in progress...", selectedTopics.length);
						monitor.subTask("Recording events");

						for(Topic t : selectedTopics) {
							currentUser = AdminUtil.getLoggedInUser();
							audit = new AuditTable();
							audit.setAtUpdatedUser(currentUser.getId());
							audit.setAtTable("assessment");
							audit.setAtTableKey(t.getId());
							cal = Calendar.getInstance();
							audit.setAtUpdatedDate(cal.getTime());
							audit.setAtEvent("D");
							auditTableDAO.save(audit);
							monitor.worked(1);
						}
						// Delete Topics
						monitor.beginTask("Delete in progress...", IProgressMonitor.UNKNOWN);
						monitor.subTask("Deleting");
						TopicDAO td = new TopicDAO();
						td.delete(selectedTopics);
						// Delete Previous Exports
						PreviousExportDAO peDAO = new PreviousExportDAO();
						monitor.beginTask("Delete in progress...", topicExports.size());
						monitor.subTask("Cleaning previous export lists");
						for(TopicExport te : topicExports) {
							CriteriaQuery peCQ = new CriteriaQuery();
							peCQ.add(Restrictions.eq("topicID", te.getId()));
							Collection<PreviousExport> peCol = peDAO.find(peCQ);
							for(PreviousExport pe : peCol) {
								peDAO.delete(new PreviousExport[] { pe });
							}
							monitor.worked(1);
						}
						monitor.beginTask("Delete in progress...", selectedTopics.length);
						monitor.subTask("Ensuring stacking order");
						for(Topic t: selectedTopics) {
							resetPreviousInStack(t);
							monitor.worked(1);
						}
						// update the last activity time
						LoginTimeOutManager.newInstance().updateLastActivityTime();
						// Lowers the paging total by the number of selected rows. With 250 records
						// and 3 deleted, the total becomes 247 without another search.
						pm.setTotalRecords(pm.getTotalRecords() - size);
					} catch (Exception e) {
						ExceptionHandler.handleException(e, false);
					}finally {
						monitor.done();
					}
				}
			};

			// then proceed with the "busy" SWT dialog

			// Get the current shell of the 
			// workbench window.
			Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
			ProgressMonitorDialog dialog =
				new ProgressMonitorDialog(activeShell);

			try {
				// fork is true, so the runnable runs off the UI thread. cancelable is false, so
				// the user cannot interrupt a delete half way.
				dialog.run(true, false, runnableWithProgress);
			} catch (InvocationTargetException e) {
				ExceptionHandler.handleException(e, false);
			} catch (InterruptedException e) {
				ExceptionHandler.handleException(e, false);
			} finally {
				// remove 'activeTopics' from the table
				absTableModel.removeAll(activeTopicsLT);
				pf.setResultText();
			}
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			String enable508 = (String)session.getAttribute("enable508features");
			// With accessibility features enabled, a message box announces what was deleted,
			// because screen readers may not report the table change.
			if( StringUtils.equals(enable508, Boolean.TRUE.toString()) ){
				MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
				String deleteMessage = "";
				// The single-row 508 message reloads the row. If the lookup fails or finds no row
				// (it was just deleted) it falls back to the table object for the patient name.
				if(size==1){
					try {
						evictTopic();
						cd = new TopicLTDAO().find(((TopicLT)ssel.getFirstElement()).getId());
					} catch (SearchException e3) {
						cd = (TopicLT)ssel.getFirstElement();
					}
					if(cd == null){
						cd = (TopicLT)ssel.getFirstElement();
					}
					deleteMessage = MessageFormat.format(Messages.getString("AbstractionEditor.508SingleDelete.messageformat"),cd.getPatient().getFirstName(), cd.getPatient().getLastName());
				} else {
					deleteMessage = MessageFormat.format("{0} Assessments", size);
				}
				mb.setText("Delete " + deleteMessage);
				mb.setMessage(deleteMessage+" Deleted");
				mb.open();
			}
		}
	}

	/**
	 * Passes the selected row IDs to the export screen through the session attribute exportIds,
	 * then runs ExportEditorAction. If any selected row is locked, an error is shown and nothing
	 * is exported. An empty selection leaves exportIds empty, so the action is not run.
	 */
	private void exportAbstractions() {
		IStructuredSelection ssel = (IStructuredSelection) viewer.getSelection();
		ArrayList<String> exportIds = new ArrayList<String>();
		if(ssel==null || ssel.isEmpty()){
			// nothing selected, nothing to export
		} else {
			TopicLT cd = null;

			if (ssel.size() != 1) {
				for (Iterator<TopicLT> it = ssel.iterator(); it.hasNext();) {
					TopicLT itnext = it.next();
					try {
						evictTopic();
						cd = new TopicLTDAO().find(itnext.getId());
					} catch (SearchException e) {
						cd = itnext;
					}

					//		check if abstraction has been locked
					boolean locked = isLocked(cd);
					if(locked){
						MessageDialog.openError(getSite().getShell(), "Assessments Locked", "At least one of the selected assessments is currently locked and cannot be modified.");	
						return;
					}
				}
			} else { 
				try {
					cd = new TopicLTDAO().find(((TopicLT)ssel.getFirstElement()).getId());
				} catch (SearchException e) {
					cd = (TopicLT)ssel.getFirstElement();
				}
				//				check if abstraction has been locked
				boolean locked = isLocked(cd);
				if(locked){
					MessageDialog.openError(getSite().getShell(), "Assessment Locked", "The selected assessment is currently locked and cannot be modified.");	
					return;
				}
			}
			for (Iterator<TopicLT> it = ssel.iterator(); it.hasNext();) {
				TopicLT itnext = it.next();
				exportIds.add(itnext.getId());
			}
		}
		if(exportIds.size()>0){
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			session.setAttribute("exportIds", exportIds);
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

			ExportEditorAction bea = new ExportEditorAction();
			bea.init(window);
			bea.run(null);
		}
	}

	/**
	 * Result list shared by both search paths and refreshList. Each search sets it to null when it
	 * finishes, so it holds data only while a search is running.
	 */
	private List<TopicLT> results = null;

	@SuppressWarnings("unchecked")
	private void oldSearch(final SearchCriteria[] criteria){
		Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
		Cursor waitCursor = new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT);
		Cursor currentCursor = activeShell.getCursor();
		activeShell.setCursor(waitCursor);
		try{
			results = new ArrayList<TopicLT>();

			ProgressMonitorDialog pmd = new ProgressMonitorDialog(null);

			pmd.open();

			pmd.getShell().setText("jHAVEN Search Progress");

			IRunnableWithProgress search = new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
				InterruptedException {
					try{
						monitor.beginTask("Analyzing "+new TopicLTDAO().count()+" records...", IProgressMonitor.UNKNOWN);
						monitor.worked(0);
						monitor.subTask("For quicker results, narrow your search using criteria");

						AssessmentSearchUtil asu = new AssessmentSearchUtil(null, null);
						boolean showHidden = true;
						for(int i=0; i<criteria.length; i++){
							SearchCriteria sc = criteria[i];
							String fieldName = sc.getFieldName();
							if(fieldName.equalsIgnoreCase("hideResident")){
								showHidden = false;
							} 
						}
						results = asu.getSearchResults(showHidden);
						monitor.done();

						searchArea.getSearchForm().setResults(results);


						PagingForm pf = searchArea.getSearchForm().getPagingForm();
						PagingModel pagingModel = pf.getPagingModel();
						if (pf.getPagingModel() == null) {
							pagingModel = new PagingModel();
							pagingModel.setRecordsPerPage(RECORDS_PER_PAGE);
							pf.setPagingModel(pagingModel);
						}
						pagingModel.setTotalRecords(results.size());
						org.ifmc.qms.hibernate.dao.PagingModel hpm = new org.ifmc.qms.hibernate.dao.PagingModel();
						hpm.setStart(pagingModel.getStartPosition());
						hpm.setMaxLength(pagingModel.getRecordsPerPage());

						try {
							Comparator<TopicLT> topicLTComparator = TopicLT.getTopicLTComparator();
							Collections.sort(results, topicLTComparator);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						results = SearchUtil.subRange(hpm, results);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			try {
				// fork is true, so the search runs off the UI thread while the dialog shows the
				// record count and a hint to narrow the criteria.
				pmd.run(true, false, search);
			} 
			catch (InvocationTargetException e) {
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		catch(OutOfMemoryError e){
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Search Error","Out of memory.  Please refine your search.");
			return;
		}
		catch(Throwable e){
			LogUtils.log("Unable to get search results.", this.getClass().getPackage().getName(), e);
			ExceptionHandler.handleException(e, false);
		} 
		finally {
			activeShell.setCursor(currentCursor);
			waitCursor.dispose();
		}

		absTableModel = new AbstractionTableModel(results);
		viewer.setInput(absTableModel);
		setFocus();

		if(results != null && (results.size()!=0 || opening)){
			if(viewer.getTable().getItemCount() >0){
				viewer.getTable().select(0);
			}

		} else {	
			searchArea.getSearchForm().getPagingForm().setResultText();
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Search Error","No data was found.  Please refine your search.");
		}
		results = null;
	}
	SearchListener sl = new SearchListener() {

		@SuppressWarnings("unchecked")
		public void searchPerformed(SearchEvent event) {

			final SearchCriteria[] criterias = event.getSearchCriteria();
			//check if date was used
			boolean date = false;
			SearchCriteria[] criteriaCheck = criterias.clone();
			for (SearchCriteria sc : criteriaCheck){
				if(sc.getFieldName() != null){
					if(sc.getFieldName().contains("Date") || sc.getFieldName().contains("date")){
						date = true;
					}
				}
			}

			AssessmentSearchUtil sfu = new AssessmentSearchUtil(criterias, searchArea);
			boolean oldSearch = sfu.useOldSearch(criterias);
			if (oldSearch) {
				oldSearch(criterias);
				return;
			}
			// open the screen now
			// Get the current shell of the 
			// workbench window.
			Shell activeShell = AbstractionEditor.this.getSite().getWorkbenchWindow().getShell();
			Cursor waitCursor = new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT);
			Cursor currentCursor = activeShell.getCursor();
			activeShell.setCursor(waitCursor);

			results = null;
			try{

				List<SearchCriteria> cList = new ArrayList<SearchCriteria>();
				cList.addAll(Arrays.asList(criterias));
				if(!AdminUtil.isUserSystemAdmin(loggedInUser)){
					// Users for whom isTheUserCDAC() holds see rows whose abstractor is themselves
					// or "SYSTEM". Data Entry and View Only users see rows of their own provider.
					// Any other non-admin sees only rows where they are the abstractor.
					if(AdminUtil.isTheUserCDAC()){
						String [] ids = {loggedInUser.getId(), "SYSTEM"};
						SearchCriteria sc = new SearchCriteria();
						sc.setFieldName("abstractor");
						sc.setOp(Operator.EQ);
						sc.setValue(ids);
						cList.add(sc);
					} else if(AdminUtil.userHasRole(loggedInUser, "Data Entry")){
						SearchCriteria sc = new SearchCriteria();
						sc.setFieldName("provider");
						sc.setOp(Operator.EQ);
						sc.setValue(loggedInUser.getProvider());
						cList.add(sc);
					} else if(AdminUtil.userHasRole(loggedInUser, "View Only")){
						SearchCriteria sc = new SearchCriteria();
						sc.setFieldName("provider");
						sc.setOp(Operator.EQ);
						sc.setValue(loggedInUser.getProvider());
						cList.add(sc);
					} else {
						SearchCriteria sc = new SearchCriteria();
						sc.setFieldName("abstractor");
						sc.setOp(Operator.EQ);
						sc.setValue(loggedInUser.getId());
						cList.add(sc);
					}
				}
				sfu = new AssessmentSearchUtil(cList.toArray(new SearchCriteria[cList.size()]), searchArea);
				try {
					// The total must be taken from the full list here, before subRange trims
					// results to the current page.
					AbstractionEditor.this.results = (List<TopicLT>) sfu.start(activeShell);

					PagingForm pf = searchArea.getSearchForm().getPagingForm();
					PagingModel pagingModel = pf.getPagingModel();
					if (pf.getPagingModel() == null) {
						pagingModel = new PagingModel();
						pagingModel.setRecordsPerPage(RECORDS_PER_PAGE);
						pf.setPagingModel(pagingModel);
					}
					pagingModel.setTotalRecords(results.size());

					org.ifmc.qms.hibernate.dao.PagingModel hpm = new org.ifmc.qms.hibernate.dao.PagingModel();
					hpm.setStart(pagingModel.getStartPosition());
					hpm.setMaxLength(pagingModel.getRecordsPerPage());
					// set the results
					searchArea.getSearchForm().setResults(results);
					try {
						Comparator<TopicLT> topicLTComparator = TopicLT.getTopicLTComparator();
						Collections.sort(results, topicLTComparator);
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					}
					results = SearchUtil.subRange(hpm, results);
				} catch (InvocationTargetException e2) {
					e2.printStackTrace();
					return;
				} catch (IndexOutOfBoundsException e) {
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					return;
				}

			}
			catch(OutOfMemoryError e){
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Search Error","Out of memory.  Please refine your search.");
			}
			catch(Exception e){
				ExceptionHandler.handleException(e, false);
			} 
			finally {
				activeShell.setCursor(currentCursor);
				if(waitCursor !=null && !waitCursor.isDisposed()){
					waitCursor.dispose();
				}
			}

			absTableModel = new AbstractionTableModel(results);
			viewer.setInput(absTableModel);

			String note = "\n\nNOTE:  Dates are in MM-DD-YYYY format.";
			if(!date){note = "";}

			if(results != null && (results.size()!=0|| opening)){
				if(results != null && results.size()>0){
					viewer.getTable().select(0);
				}
			} else {		
				searchArea.getSearchForm().getPagingForm().setResultText();
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Search Error","No data was found.  Please refine your search."+note);
			}
			refreshListProviders();	
			setFocus();

			results = null;
		}
		@SuppressWarnings("unchecked")
		public void refreshList(Collection<?> res) {
			results = (List<TopicLT>) res;
			absTableModel = new AbstractionTableModel(results);
			viewer.setInput(absTableModel);
		}


	};
	PropertyChangeListener tableUpdater = new PropertyChangeListener() {
		// Keeps listed rows in step with changes made elsewhere. It evicts the topic cache, finds
		// the affected rows in the current model, and copies the new values into those same
		// objects so that viewer.update can redraw them. With no table model yet there is nothing
		// to update. A Topic, TopicLT or TopicExport value from the abstraction manager updates
		// the one row with the same id.
		public void propertyChange(PropertyChangeEvent event) {
			evictTopic();
			// retrieve table model; if it's not created or disposed, skip the
			// modification of the table since there is no table data yet
			AbstractionTableModel input = (AbstractionTableModel) viewer.getInput();
			if (input == null) {
				return;
			}
			// list of what elements in 'viewer' to be updated
			final List<TopicLT> elementsToUpdate = new ArrayList<TopicLT>();

			if (event.getSource() == AbstractionManager.getInstance()) {
				if (event.getNewValue() instanceof Topic) {
					Topic topic = (Topic) event.getNewValue();
					for (TopicLT topicLT : input.getCartAbstractions()) {
						if (topicLT.getId().equals(topic.getId())) {
							// copy Topic properties into TopicLT properties
							copyTopic(topic, topicLT);
							elementsToUpdate.add(topicLT);
							break;
						}
					}
				} else if (event.getNewValue() instanceof TopicLT) {
					TopicLT topic = (TopicLT) event.getNewValue();
					for (TopicLT topicLT : input.getCartAbstractions()) {
						if (topicLT.getId().equals(topic.getId())) {
							// copy Topic properties into TopicLT properties
							copyTopicLT(topic, topicLT);
							elementsToUpdate.add(topicLT);
							break;
						}
					}
				} else if (event.getNewValue() instanceof TopicExport) {
					TopicLT topic = null;
					try {
						topic = new TopicLTDAO().find(((TopicExport) event.getNewValue()).getId());
					} catch (SearchException e) {
						e.printStackTrace();
					}
					for (TopicLT topicLT : input.getCartAbstractions()) {
						if (topicLT.getId().equals(topic.getId())) {
							// copy Topic properties into TopicLT properties
							copyTopicLT(topic, topicLT);
							elementsToUpdate.add(topicLT);
							break;
						}
					}
				}
			} else if (event.getSource() == AdminManager.getInstance()) {
				if (event.getPropertyName().equals("PATIENT")) {
					Patient res = (Patient) event.getNewValue();
					// For PATIENT events the old value carries the key to match. When it is null,
					// the new patient's own id is used, and every row of that patient gets the new
					// Patient object.
					String key = (String) event.getOldValue();
					if (key == null) {
						key = res.getId();
					}
					for (TopicLT topicLT : input.getCartAbstractions()) {
						String patientId = topicLT.getPatient().getId();
						if (patientId != null && patientId.equals(key)) {
							topicLT.setPatient(res);
							elementsToUpdate.add(topicLT);
						}
					}
				}
			} else if (event.getSource() == AdminUtil.getProviderManager()) {
				// Provider changes are matched the same way and copied into each row's existing
				// Provider object through copyProvider.
				Provider p = (Provider)event.getNewValue();
				String key = (String)event.getOldValue();
				if (key == null) {
					key = p.getId();
				}
				for (TopicLT topicLT : input.getCartAbstractions()) {
					if (topicLT.getPatient().getProvider().getId().equals(key)) {
						copyProvider(p, topicLT.getPatient().getProvider());
						elementsToUpdate.add(topicLT);
					}
				}
			}
			// refresh the viewer table
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					viewer.update(elementsToUpdate.toArray(), null);
					updateButtonState();
				}
			});
		}
	};

	/**
	 * Copies the listed Topic fields into an existing row object instead of replacing it, because
	 * the viewer keys its items by element and updates the same instance.
	 */
	private void copyTopic(Topic src, TopicLT des) {
		des.setId(src.getId());
		des.setCreateDate(src.getCreateDate());
		des.setCreateUser(src.getCreateUser());
		des.setUpdateDate(src.getUpdateDate());
		des.setUpdateUser(src.getUpdateUser());
		des.setName(src.getName());
		des.setAbstractor(src.getAbstractor());
		des.setPatient(src.getPatient());
		des.setStatus(src.getStatus());
		des.setVersion(src.getVersion());
		des.setAbstractionDate(src.getAbstractionDate());
		des.setAdmitDate(src.getAdmitDate());
		des.setDischargeDate(src.getDischargeDate());
		des.setCorrectionNumber(src.getCorrectionNumber());
		des.setBranch(src.getBranch());
		des.setHippsClaimKey(src.getHippsClaimKey());
		des.setHippsValidFlag(src.getHippsValidFlag());
		des.setHippsValue(src.getHippsValue());
		des.setHippsVersion(src.getHippsVersion());
		des.setEffectiveDate(src.getEffectiveDate());
		des.setSocDate(src.getSocDate());
		des.setRocDate(src.getRocDate());
		des.setCompleteDate(src.getCompleteDate());
		des.setExportDate(src.getExportDate());
	}

	/**
	 * Same field list as copyTopic, with a TopicLT as the source.
	 */
	private void copyTopicLT(TopicLT src, TopicLT des) {
		des.setId(src.getId());
		des.setCreateDate(src.getCreateDate());
		des.setCreateUser(src.getCreateUser());
		des.setUpdateDate(src.getUpdateDate());
		des.setUpdateUser(src.getUpdateUser());
		des.setName(src.getName());
		des.setAbstractor(src.getAbstractor());
		des.setPatient(src.getPatient());
		des.setStatus(src.getStatus());
		des.setVersion(src.getVersion());
		des.setAbstractionDate(src.getAbstractionDate());
		des.setAdmitDate(src.getAdmitDate());
		des.setDischargeDate(src.getDischargeDate());
		des.setCorrectionNumber(src.getCorrectionNumber());
		des.setBranch(src.getBranch());
		des.setHippsClaimKey(src.getHippsClaimKey());
		des.setHippsValidFlag(src.getHippsValidFlag());
		des.setHippsValue(src.getHippsValue());
		des.setHippsVersion(src.getHippsVersion());
		des.setEffectiveDate(src.getEffectiveDate());
		des.setSocDate(src.getSocDate());
		des.setRocDate(src.getRocDate());
		des.setCompleteDate(src.getCompleteDate());
		des.setExportDate(src.getExportDate());
	}

	/**
	 * Copies the shared fields from a TopicExport. SOC, ROC, completion and export dates are not
	 * part of this list.
	 */
	private void copyTopicExport(TopicExport src, TopicLT des) {
		des.setId(src.getId());
		des.setCreateDate(src.getCreateDate());
		des.setCreateUser(src.getCreateUser());
		des.setUpdateDate(src.getUpdateDate());
		des.setUpdateUser(src.getUpdateUser());
		des.setName(src.getName());
		des.setAbstractor(src.getAbstractor());
		des.setPatient(src.getPatient());
		des.setStatus(src.getStatus());
		des.setVersion(src.getVersion());
		des.setAbstractionDate(src.getAbstractionDate());
		des.setAdmitDate(src.getAdmitDate());
		des.setDischargeDate(src.getDischargeDate());
		des.setCorrectionNumber(src.getCorrectionNumber());
		des.setBranch(src.getBranch());
		des.setHippsClaimKey(src.getHippsClaimKey());
		des.setHippsValidFlag(src.getHippsValidFlag());
		des.setHippsValue(src.getHippsValue());
		des.setHippsVersion(src.getHippsVersion());
		des.setEffectiveDate(src.getEffectiveDate());
	}
	/**
	 * Copies only the facility state code, ID and name into the existing Provider. A null source
	 * changes nothing.
	 */
	private void copyProvider(Provider src, Provider des) {
		if (src == null) {
			return;
		}
		des.setFacilityStateCode(src.getFacilityStateCode());
		des.setFacilityId(src.getFacilityId());
		des.setFacilityName(src.getFacilityName());
	}

	/**
	 * Empty because the editor never reports itself dirty, so the workbench has nothing to save.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	/**
	 * Only records the site and input. The widgets are built later in createPartControl.
	 */
	public void init(IEditorSite site, IEditorInput input)
	throws PartInitException {
		setSite(site);
		setInput(input);

	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void dispose() {
		// Listeners are removed before tableUpdater is nulled, because unhookListeners needs the
		// same instance to unregister it from the three managers.
		super.dispose();
		// unhook all the listeners
		unhookListeners();
		getSite().getPage().removePartListener(partListener);
		// remove abstraction manager listener
		tableUpdater = null;
		// clean up table viewer members
		viewer = null;
		statusMgr = null;
		//		 clean up button and button listeners
		if (editAbstractionInfoBtn != null && editAbstractionInfoBtn.isDisposed() == false) {
			editAbstractionInfoBtn.removeSelectionListener(btnSelListener);
			editAbstractionInfoBtn.dispose();
		}
		editAbstractionInfoBtn = null;
		if (createReabBtn != null && createReabBtn.isDisposed() == false) {
			createReabBtn.removeSelectionListener(btnSelListener);
			createReabBtn.dispose();
		}
		createReabBtn = null;
		if (editAbstractionBtn != null && editAbstractionBtn.isDisposed() == false) {
			editAbstractionBtn.removeSelectionListener(btnSelListener);
			editAbstractionBtn.dispose();
		}
		editAbstractionBtn = null;
		if (deleteAbstractionBtn != null && deleteAbstractionBtn.isDisposed() == false) {
			deleteAbstractionBtn.removeSelectionListener(btnSelListener);
			deleteAbstractionBtn.dispose();			
		}
		deleteAbstractionBtn = null;
		if (exportAbstractionBtn != null && exportAbstractionBtn.isDisposed() == false) {
			exportAbstractionBtn.removeSelectionListener(btnSelListener);
			exportAbstractionBtn.dispose();			
		}
		exportAbstractionBtn = null;
		if (viewOnlyBtn != null && viewOnlyBtn.isDisposed() == false) {
			viewOnlyBtn.removeSelectionListener(btnSelListener);
			viewOnlyBtn.dispose();			
		}
		viewOnlyBtn = null;
		if (modifyAbstractionStatusBtn != null && modifyAbstractionStatusBtn.isDisposed() == false) {
			modifyAbstractionStatusBtn.removeSelectionListener(btnSelListener);
			modifyAbstractionStatusBtn.dispose();
		}
		modifyAbstractionStatusBtn = null;
		btnSelListener = null;
		if(searchArea!=null){
			searchArea.dispose();
			searchArea = null;
		}
		if(absTableModel!=null){
			absTableModel.clear();
			absTableModel = null;
		}
	}
	/**
	 * Formats a date with the "MM-dd-yyyy" pattern through DateUtils; a null date gives an empty
	 * string, so empty cells show nothing.
	 */
	private String getFormattedDate(Date date) {
		if (date != null) {
			return DateUtils.getDate(date, "MM-dd-yyyy");
		}
		return "";
	}


	@Override
	public void setFocus() {
		final Shell activeShell =  this.getSite().getShell();
		BusyIndicator.showWhile(activeShell.getDisplay(), new Runnable() {
			@Override
			public void run() {
				if (viewer != null && viewer.getTable().isDisposed() == false) {
					if (isDirty() == false) {
						viewer.getTable().setFocus();
						viewer.setSelection(viewer.getSelection(), true);
					}
				}
			}
		});
		refreshListProviders();

		if(searchArea!=null&&searchArea.getSearchForm() != null&& searchArea.getSearchForm().getPagingForm() != null){
			// check if lookup exists
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			Patient pat = (Patient)session.getAttribute("patientAssessmentLookup");
			if(pat!=null){
				// The lookup attribute is cleared before the search, so the patient search runs
				// once and not on every later focus change.
				session.setAttribute("patientAssessmentLookup", null);
				triggerSearch(pat);
			}
		}

		updateButtonState();
	}

	/** Nested Classes. */
	/** The inner class for the table model. */
	public class AbstractionTableModel {
		/**
		 * Row list of one search page. The constructor keeps the given list rather than copying
		 * it, so removals here also change that list.
		 */
		private List<TopicLT> cartAbstractionList = new ArrayList<TopicLT>();

		public AbstractionTableModel(List<TopicLT> cartAbstractions) {
			cartAbstractionList = cartAbstractions;
		}

		/**
		 * Returns a new array on each call, so callers can loop over it while rows are removed
		 * from the list.
		 */
		public TopicLT[] getCartAbstractions() {
			return cartAbstractionList.toArray(new TopicLT[cartAbstractionList.size()]);
		}

		public void remove(TopicLT cartAbs) {
			cartAbstractionList.remove(cartAbs);
			viewer.remove(cartAbs);
		}

		/**
		 * Removes the rows from both the list and the viewer, which keeps the model and the
		 * displayed items in step.
		 */
		public void removeAll(Object[] cartAbs) {
			cartAbstractionList.removeAll(Arrays.asList(cartAbs));
			viewer.remove(cartAbs);
		}
		public void clear(){
			if(cartAbstractionList!=null){
				cartAbstractionList.clear();
			}
		}
	}

	/** The inner class for the table content provider. */
	public class AbstractionTableContentProvider extends TableViewerModel {
		/**
		 * The viewer's input is always an AbstractionTableModel, so the cast holds for every input
		 * this editor sets.
		 */
		public Object[] getElements(Object inputElement) {
			return ((AbstractionTableModel) inputElement).getCartAbstractions();
		}
	}

	/** The inner class for the table label provider. */
	class AbstractionTableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider {
		/**
		 * Private registry for the bold font. Fonts in a FontRegistry are created on first use and
		 * owned by the registry.
		 */
		FontRegistry registry;
		private final String LOCKED_FONT    = "locked-abstraction-font";

		/**
		 * Registers bold Arial 9 under LOCKED_FONT for rows that have a reab completion date.
		 */
		public AbstractionTableLabelProvider() {
			registry = new FontRegistry();
			registry.put(LOCKED_FONT, new FontData[] { new FontData("Arial", 9, SWT.BOLD) });
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Rows with a reab completion date use the bold font in every column. The others return
		 * null, which means the table's default font.
		 */
		public Font getFont(Object element, int columnIndex) {
			TopicLT topic = (TopicLT) element;
			Date date = topic.getReabCompleteDate();
			if (date != null) {
				return registry.get(LOCKED_FONT);	
			}
			return null;
		}
		/**
		 * Maps a column index to row text in the order of the column arrays in createTable. Index
		 * 19 is reached only in the client layout. Any null value, including an agency column with
		 * no provider, becomes "".
		 */
		public String getColumnText(Object element, int columnIndex) {
			String result = null;
			TopicLT topic = (TopicLT) element;
			switch (columnIndex) {
			case 0: // Last Name
				result = topic.getPatient().getLastName();
				break;
			case 1: // First Name
				result = topic.getPatient().getFirstName();
				break;
			case 2: // Effective Date
				result = getFormattedDate(topic.getEffectiveDate());
				break;
			case 3: // Correction Number
				result = topic.getCorrectionNumber();
				break;
			case 4: // RFA	
				result = topic.getName();
				break;
			case 5: // Status	
				result = topic.getStatus();
				break;
			case 6: // Agency
				if (topic.getPatient().getProvider() != null) {
					result = AdminUtil.getSingleDisplayProviderName(topic.getPatient().getProvider());
				}
				break;
			case 7: // Branch
				if (topic.getBranch() != null) {
					result = AdminUtil.getSingleDisplayBranchName(topic.getBranch());
				} else {
					result = "";
				}
				break;
			case 8: // User
				result = topic.getAbstractor();
				break;
			case 9: //Hipps Code
				result = topic.getHippsValue();
				break;
			case 10: //Hipps Claim Key
				result = topic.getHippsClaimKey();
				break;
			case 11: //hipps version
				result = topic.getHippsVersion();
				break;
			case 12: //hipps valid flag
				result = topic.getHippsValidFlag();
				break;
			case 13: // SOC Date
				result = getFormattedDate(topic.getSocDate());
				break;
			case 14: // ROC Date
				result = getFormattedDate(topic.getRocDate());
				break;
			case 15: // Export Date
				result = getFormattedDate(topic.getExportDate());
				break;
			case 16: // Completion Date
				result = getFormattedDate(topic.getCompleteDate());
				break;
			case 17: // Last Update Date
				result = getFormattedDate(topic.getUpdateDate());
				break;
			case 18: // Data Spec Version
				result = SpecUtil.getSpecVersion(topic.getVersion());
				break;
			case 19: // Row locked
				result = topic.getRowLocked();
				break;				
			}
			if (result == null) {
				result = "";
			}
			return result;
		}
	}

	/**
	 * Evict the topic object so the subsequent retrieval is from database, not from
	 * Hibernate second-level cache.
	 */
	private void evictTopic() {
		Session session = null;
		try {
			session = Activator.getDefault().getSessionFactory().getCurrentSession();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		// Eviction is done inside a transaction on the current session, which is committed at the
		// end of the method.
		Transaction tx = session.beginTransaction();
		Cache sessionCache = session.getSessionFactory().getCache();

		sessionCache.evictEntityRegion(Topic.class);
		sessionCache.evictEntityRegion(TopicLT.class);
		sessionCache.evictEntityRegion(TopicExport.class);

		// Clearing the session also drops objects already loaded in it. Without this, a later find
		// in the same session could still return the old instance even after the second-level
		// regions are evicted.
		session.clear();
		tx.commit();
	}

	/**
	 * Loads the full Topic with the same id as the table row, then refreshes it in a transaction
	 * so its state and collections are re-read from the database, not taken from an instance
	 * already in the session.
	 */
	private Topic convertToTopic(TopicLT lt) throws SearchException {
		evictTopic();
		Topic topic = new TopicDAO().find(lt.getId());

		Session s = null;
		try {
			s = new TopicDAO().getSessionFactory().getCurrentSession();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		Transaction t=s.beginTransaction();
		s.refresh(topic);
		t.commit();

		return topic;
	}

	/**
	 * Same as the TopicLT version; TopicExport rows share the Topic id.
	 */
	private Topic convertToTopic(TopicExport lt) throws SearchException {
		evictTopic();
		Topic topic = new TopicDAO().find(lt.getId());

		Session s = null;
		try {
			s = new TopicDAO().getSessionFactory().getCurrentSession();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		Transaction t=s.beginTransaction();
		s.refresh(topic);
		t.commit();

		return topic;
	}

	/**
	 * Counts Topic rows with the row's id. Zero means another user deleted the record after the
	 * search.
	 */
	private boolean topicStillExists(TopicLT lt) throws SearchException {
		TopicDAO tdao = new TopicDAO();		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("id", lt.getId()));
		if(tdao.count(q)>0){
			return true;
		} else {
		return false;
		}
	}


	/**
	 * Passes through the status names from AbstractionStatus.
	 */
	public Collection<String> getAbstractionStatus() {
		return AbstractionStatus.getStatus();
	}


	/**
	 * Decides what happens before an exported row is opened. Returning true tells the caller to
	 * stop; false lets it open the row. resetStatus is set to "false" on every call, because
	 * openAssessment reads it afterwards. Rows that are not EXPORTED, and users who are view-only
	 * or temporarily view-only, get false with no dialog. Cancelling the dialog returns true.
	 */
	private boolean processExportedAssessment(TopicLT t) {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute("resetStatus", "false");
		//nothing to do, if selected record is not exported 
		if(!(t.getStatus().equals("EXPORTED"))){
			return false;
		}

		// do not prompt user if in view only mode
		if(DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly()){
			return false;

		}

		CorrectionInactivationDialog d = new CorrectionInactivationDialog();
		boolean answer = true;		
		try {
			Topic topic = convertToTopic(t);
			d.setModel(topic);

			if(d.open(this.getSite().getShell())){
				int action = d.getAction();
				// Action 1: Continue viewing in view-only mode
				// Action 2: Create Modification
				// Action 3: Create Inactivation
				// Action 4: Continue editing
				// Action 5: Create copy for reab
				switch(action){
				// Action 1 switches this editor to view-only, including the checkbox, and lets the
				// caller open the row read-only.
				case 1:
					session.setAttribute("tempViewOnly", "true");
					viewOnly  = true;
					this.viewOnlyBtn.setSelection(true);
					this.viewOnlyBtn.pack();
					return false;
				case 2:
					try {
						// A created modification replaces the exported row in the table and ends
						// the open here. An exception, such as the correction limit, is shown as
						// "Correction aborted" and also ends it.
						answer = createModification(topic);
						if(answer){
							removeOldFromList();
						}
						return answer;
					} catch (Exception e) {
						String errorMessage = e.getMessage();
						MessageDialog.openInformation(this.getSite().getShell(), "Correction aborted.", errorMessage);
						return true;
					}
				case 3:
					try {
						answer = createInactivation(topic);
						if(answer){
							removeOldFromList();
						}
						return answer;			
					} catch (Exception e) {
						String errorMessage = e.getMessage();
						MessageDialog.openInformation(this.getSite().getShell(), "Inactivation aborted.", errorMessage);
						return true;
					}
				case 4:
					// Action 4 keeps editing the exported row: resetStatus makes openAssessment
					// treat it as not exported, and overrideDE makes it set the status to IN_USE.
					session.setAttribute("resetStatus", Boolean.TRUE.toString());
					session.setAttribute("overrideDE", Boolean.TRUE.toString());
					return false;
				case 5:
					// A successful copy removes the selected row from the table and ends the open.
					// A failed copy also ends it, without removing the row.
					answer = createCopy(topic);
					if(answer){
						removeOldFromList();
						return answer;
					}
					return true;
				default:
					MessageDialog.openInformation(this.getSite().getShell(), "Assessment Exported", "Action "+ action + " has not been implemented.");
					return true;
				}
			} else {
				return true;
			} 
		} catch (org.ifmc.qms.hibernate.HibernateException he) {
			ExceptionHandler.handleException(he, true);
			return true;
		}

	}

	/**
	 * Creates a correction of an exported assessment as a new IN_USE Topic owned by the current
	 * user. It copies the answers, determinations and history, increments the correction number,
	 * saves the new topic and opens it. The history chain is kept through origId. Throws
	 * InterruptedException when a hundredth correction would be needed, which
	 * processExportedAssessment shows as "Correction aborted".
	 */
	private boolean createModification(Topic topic) throws InterruptedException{

		// Get the current shell of the 
		// workbench window.
		Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
		Cursor waitCursor = new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT);
		Cursor currentCursor = activeShell.getCursor();

		Set<AssessmentDetermination> adSet = topic.getAssessmentDetermination();
		Set<AssessmentHistory>ahSet = topic.getAssessmentHistory();
		Topic newTopic = new Topic();
		Measure m;
		Set<Measure> measures = new HashSet<Measure>();
		Set<Answer> answers = new HashSet<Answer>();
		Answer a,origA;
		for(Iterator<Answer> it = topic.getAnswers().iterator();it.hasNext();) {
			origA = it.next();
			a = new Answer();
			a.setQuestionCode(origA.getQuestionCode());
			a.setDescription(origA.getDescription());
			a.setName(origA.getName());
			a.setParentQuestionCode(origA.getParentQuestionCode());
			a.setRowId(origA.getRowId());
			answers.add(a);
		}
		AssessmentDetermination ad;
		AssessmentDetermination newAD;
		AssessmentHistory ah;
		AssessmentHistory newAH;
		Set<AssessmentDetermination>ads =new HashSet<AssessmentDetermination>();
		Set<AssessmentHistory>ahs =new HashSet<AssessmentHistory>();
		newTopic.setAbstractionControlNumber(topic.getAbstractionControlNumber());
		newTopic.setAbstractionDate(new Date());
		newTopic.setAbstractor(loggedInUser.getId());
		newTopic.setAdmitDate(topic.getAdmitDate());
		newTopic.setComment(topic.getComment());
		newTopic.setCreateDate(new Date());
		newTopic.setCreateUser(loggedInUser.getId());
		newTopic.setDischargeDate(topic.getDischargeDate());
		newTopic.setName(topic.getName());
		newTopic.setStatus("IN_USE");
		newTopic.setVersion(topic.getVersion());
		newTopic.setTargetDate(topic.getTargetDate());		
		newTopic.setTopicMeasure(topic.getTopicMeasure());
		newTopic.setTopicReason(topic.getTopicReason());
		newTopic.setPatient(topic.getPatient());
		newTopic.setBranch(topic.getBranch());
		newTopic.setEffectiveDate(topic.getEffectiveDate());
		// An original assessment has no origId, so the correction points at it. A correction of a
		// correction points at the same original, which keeps every correction one level below its
		// original.
		if (topic.getOrigId() == null) 
			newTopic.setOrigId(topic.getId()); // for the original assessments, point to 'themselves'
		else 
			newTopic.setOrigId(topic.getOrigId()); // for a correction, pick up the original one

		// Set new correction number
		String seq = topic.getCorrectionNumber();
		// Increments the two-digit number. null becomes "00" and then "01", "07" becomes "08", and
		// "99" becomes "100", which is rejected below. Text that is not a number is kept
		// unchanged.
		seq = ((seq==null)?"00":seq);
		try { seq = ((Integer.parseInt(seq) + 1)+""); } catch (NumberFormatException e) { }
		if (seq.length() == 1)
			seq = "0"+seq;
		if (seq.equals("100")) {
			throw new InterruptedException("The number of correction requests is limited to 99.");
		}
		newTopic.setCorrectionNumber(seq);
		for(Iterator<AssessmentDetermination> copyAD = adSet.iterator();copyAD.hasNext();) {
			ad = copyAD.next();
			newAD = new AssessmentDetermination();
			newAD.setDescription(ad.getDescription());
			newAD.setName(ad.getName());
			newAD.setQuestionCode(ad.getQuestionCode());
			ads.add(newAD);
		}
		newTopic.setAssessmentDetermination(ads);
		for(Iterator<AssessmentHistory> copyAH = ahSet.iterator();copyAH.hasNext();) {
			ah = copyAH.next();
			newAH = new AssessmentHistory();
			newAH.setQuestionCode(ah.getQuestionCode());
			newAH.setDescription(ah.getDescription());
			newAH.setName(ah.getName());
			newAH.setType(ah.getType());
			ahs.add(newAH);
		}
		newTopic.setAssessmentHistory(ahs);	
		m= new Measure();
		// The measure name is the first three characters of the topic name, so a name shorter than
		// three characters would throw here.
		m.setName(topic.getName().substring(0,3));
		m.setValue(topic.getName());
		measures.add(m);
		newTopic.setMeasures(measures);
		newTopic.setAnswers(answers);

		Properties answerDescriptions = new Properties();
		PluginResourceManager prm = new PluginResourceManager();
		// The topic resources are loaded for the time period that matches the topic name and
		// target date. If loading fails, the error is shown and true is returned, which the caller
		// treats as handled.
		TimePeriod tp  = ProjectUtils.getTimePeriodForSelectedTopic(APPPlugin.appName(), topic.getName(),newTopic.getTargetDate());
		QMSProjectResources qr = null ;
		try {
			qr = prm.loadTopicResources(topic.getName(), ((XMLCalendar)tp.getStartDate()).getDate(), ((XMLCalendar)tp.getEndDate()).getDate());
		} catch (Exception e1) {
			ExceptionHandler.handleException(e1, true);
			return true;
		}
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute("visibleState", topic.getPatient().getProvider().getFacilityStateCode());
		org.ifmc.qms.topic.Topic topicModel = null;
		topicModel = qr.getTopic();
		List<Category> categories = DataModelUtil.hideCategories(topicModel);
		Category cat;
		// Collects a description for every answer choice of the questions left after
		// hideCategories and hideQuestions, keyed as question name, colon, answer name.
		for(Iterator<Category> it = categories.iterator();it.hasNext();) {
			cat = it.next();
			List<Question> q = DataModelUtil.hideQuestions(cat);
			Question qs;
			for(Iterator<Question> ques = q.iterator();ques.hasNext();) {
				qs = ques.next();
				EList<org.ifmc.qms.datamodel.Answer> ansList = qs.getAnswer();
				org.ifmc.qms.datamodel.Answer answr;
				for(Iterator<org.ifmc.qms.datamodel.Answer> iAnswer = ansList.iterator();iAnswer.hasNext();) {
					answr = iAnswer.next();
					answerDescriptions.setProperty(qs.getName() + ":" + answr.getName(),answr.getDescription());
				}
			}
		}
		
		//M0066
        String CURRENT_BIRTHDATE = "";
        try {
                CURRENT_BIRTHDATE = BirthdateUtil.getDisplayFormattedDateString(topic.getPatient().getBirthDate(), topic.getPatient().getBirthDateSubmitCode());
        } catch (ParseException e) { /*ignore*/}

		
		TopicDAO tdao = new TopicDAO();
		try {
			// A failed save is reported, but the method still goes on to open the new topic.
			tdao.save(newTopic);
		} catch (PersistenceException e) {
			ExceptionHandler.handleException(e, true);
		}
		// open the topic
		openAssessment(newTopic);

		// Finished
		activeShell.setCursor(currentCursor);
		waitCursor.dispose();

		return true;
	}


	/**
	 * Create a copy of the original assessment that has been corrected previously,
	 * using the latest correction as the current source of data.
	 * @param oldTopic current topic selected
	 * @return true if prompt to open the assessment, false otherwise
	 */
	@SuppressWarnings("unchecked")
	private boolean createCopy(Topic oldTopic) {
		try {

			TopicDAO td = new TopicDAO();
			Topic topic = new Topic();
			Topic checkTopic = new Topic();
			try {
				evictTopic();
				// find the original set of topic
				checkTopic = td.find(oldTopic.getOrigId());

				// Without an original record there is nothing to copy from, so the user is told
				// and false is returned.
				if(checkTopic == null){
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Copy Error", "A copy could not be created.");
					return false;
				}

				// Finds the latest correction of the same original with the same reason, leaving
				// out inactivations (topicMeasure "XX"). The descending order on correctionNumber
				// puts the newest first. Without corrections, the original is used.
				CriteriaQuery q = new CriteriaQuery();
				q.add(Restrictions.eq("origId",checkTopic.getId()));
				q.add(Restrictions.eq("topicReason", checkTopic.getTopicReason()));
				q.add(Restrictions.ne("topicMeasure", "XX"));
				q.add(org.ifmc.qms.hibernate.dao.Order.dec("correctionNumber"));
				List<Topic> lTopic = new ArrayList<Topic>();
				lTopic = td.find(q);

				if(lTopic.size()>0){
					topic = lTopic.get(0);
				} else {
					topic = checkTopic;
				}
			} catch (SearchException e2) {
				e2.printStackTrace();
			}

			// Get the current shell of the 
			// workbench window.
			Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
			Cursor waitCursor = new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT);
			Cursor currentCursor = activeShell.getCursor();

			Set<AssessmentDetermination> adSet = topic.getAssessmentDetermination();
			Set<AssessmentHistory>ahSet = topic.getAssessmentHistory();
			Topic newTopic = new Topic();
			Measure m;
			Set<Measure> measures = new HashSet<Measure>();
			Set<Answer> answers = new HashSet<Answer>();
			Answer a;
			AssessmentDetermination ad;
			AssessmentDetermination newAD;
			AssessmentHistory ah;
			AssessmentHistory newAH;
			Set<AssessmentDetermination>ads =new HashSet<AssessmentDetermination>();
			Set<AssessmentHistory>ahs =new HashSet<AssessmentHistory>();

			newTopic.setAbstractionControlNumber(topic.getAbstractionControlNumber());
			newTopic.setAbstractionDate(new Date());
			newTopic.setAbstractor(loggedInUser.getId());
			newTopic.setAdmitDate(topic.getAdmitDate());
			newTopic.setComment(topic.getComment());
			newTopic.setCreateDate(new Date());
			newTopic.setCreateUser(loggedInUser.getId());
			newTopic.setDischargeDate(topic.getDischargeDate());
			newTopic.setName(topic.getName());
			newTopic.setStatus("IN_USE");
			newTopic.setVersion(topic.getVersion());
			newTopic.setTargetDate(topic.getTargetDate());		
			newTopic.setTopicMeasure(topic.getTopicMeasure());
			newTopic.setPatient(topic.getPatient());
			// A copy starts a new chain, so its correction number restarts at "00".
			newTopic.setCorrectionNumber("00");
			newTopic.setTopicReason(topic.getTopicReason());
			newTopic.setBranch(topic.getBranch());
			newTopic.setEffectiveDate(topic.getEffectiveDate());

			//copy assessment history section
			for(Iterator<AssessmentHistory> copyAH = ahSet.iterator();copyAH.hasNext();) {
				ah = copyAH.next();
				newAH = new AssessmentHistory();
				newAH.setQuestionCode(ah.getQuestionCode());
				newAH.setDescription(ah.getDescription());
				newAH.setName(ah.getName());
				newAH.setType(ah.getType());
				ahs.add(newAH);
			}
			newTopic.setAssessmentHistory(ahs);

			//copy assessment determination section
			for(Iterator<AssessmentDetermination> copyAD = adSet.iterator();copyAD.hasNext();) {
				ad = copyAD.next();
				newAD = new AssessmentDetermination();
				newAD.setDescription(ad.getDescription());
				newAD.setName(ad.getName());
				newAD.setQuestionCode(ad.getQuestionCode());
				ads.add(newAD);
			}
			newTopic.setAssessmentDetermination(ads);

			// new measure for new assessment, based on the last assessment
			m= new Measure();
			m.setName(topic.getTopicReason());
			// Maps each two-character reason code to the display name used both as the measure
			// value and as the name for loading topic resources.
			Properties rfaDesc = new Properties();
			rfaDesc.put("01", "1 - Start of care-further visits planned");
			rfaDesc.put("03", "3 - Resumption of care (after inpatient stay)");
			rfaDesc.put("04", "4 - Recertification (follow-up) reassessment");
			rfaDesc.put("05", "5 - Other follow-up");
			rfaDesc.put("06", "6 - Transferred to an inpatient facility-patient not discharged from agency");
			rfaDesc.put("07", "7 - Transferred to an inpatient facility-patient discharged from agency");
			rfaDesc.put("08", "8 - Death at home");
			rfaDesc.put("09", "9 - Discharge from agency");
			rfaDesc.put("XX", "XX - Inactivation");
			m.setValue(rfaDesc.getProperty(topic.getTopicReason()));
			measures.add(m);
			newTopic.setMeasures(measures);	

			a= new Answer();
			newTopic.setAnswers(answers);


			Properties answerDescriptions = new Properties();
			PluginResourceManager prm = new PluginResourceManager();
			TimePeriod tp  = ProjectUtils.getTimePeriodForSelectedTopic(APPPlugin.appName(), topic.getName(),newTopic.getTargetDate());
			QMSProjectResources qr = null ;
			try {
				// Unlike createModification, the resources are looked up by the mapped reason
				// name, not by the topic name.
				qr = prm.loadTopicResources(m.getValue(), ((XMLCalendar)tp.getStartDate()).getDate(), ((XMLCalendar)tp.getEndDate()).getDate());
			} catch (Exception e1) {
				ExceptionHandler.handleException(e1, true);
				return true;
			}
			Answer origA;

			//copy the answers
			for(Iterator<Answer> it = topic.getAnswers().iterator();it.hasNext();) {
				origA = it.next();
				a = new Answer();
				a.setQuestionCode(origA.getQuestionCode());
				a.setDescription(origA.getDescription());
				a.setName(origA.getName());
				a.setParentQuestionCode(origA.getParentQuestionCode());
				a.setRowId(origA.getRowId());
				answers.add(a);
			}

			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			session.setAttribute("visibleState", topic.getPatient().getProvider().getFacilityStateCode());

			org.ifmc.qms.topic.Topic topicModel = null;
			topicModel = qr.getTopic();
			//must add element with topic, hide elements

			List<Category> categories = DataModelUtil.hideCategories(topicModel);
			Category cat;
			for(Iterator<Category> it = categories.iterator();it.hasNext();) {
				cat = it.next();
				List<Question> q = DataModelUtil.hideQuestions(cat);
				Question qs;
				//for each answer add element
				for(Iterator<Question> ques = q.iterator();ques.hasNext();) {
					qs = ques.next();
					EList<org.ifmc.qms.datamodel.Answer> ansList = qs.getAnswer();
					org.ifmc.qms.datamodel.Answer answr;
					//add element
					for(Iterator<org.ifmc.qms.datamodel.Answer> iAnswer = ansList.iterator();iAnswer.hasNext();) {
						answr = iAnswer.next();
						answerDescriptions.setProperty(qs.getName() + ":" + answr.getName(),answr.getDescription());
					}
				}
			}

			// add element for correction number
			a = new Answer();
			a.setDescription(newTopic.getCorrectionNumber());
			a.setName(newTopic.getCorrectionNumber());
			a.setQuestionCode("ASSMNT_CORRECTION_NUMBER");
			a.setRowId(0);
			answers.add(a);

			// add element for M0066
			a = new Answer();
			String displayFormattedBirthdate = "";
			try {
				displayFormattedBirthdate = BirthdateUtil.getDisplayFormattedDateString(topic.getPatient().getBirthDate(), topic.getPatient().getBirthDateSubmitCode());
			} catch (ParseException e) { /*ignore*/ }
			a.setDescription(displayFormattedBirthdate);
			a.setName(displayFormattedBirthdate);
			a.setQuestionCode("M0066");
			a.setRowId(0);
			answers.add(a);
			
			TopicDAO tdao = new TopicDAO();
			try {
				newTopic.setOrigId(newTopic.getId());
				tdao.save(newTopic);
			} catch (PersistenceException px) {
				ExceptionHandler.handleException(px, true);
			}

			// open the topic
			evictTopic();
			// The saved topic is reloaded after eviction, so openAssessment works on the stored
			// state.
			newTopic = new TopicDAO().find(newTopic.getId());

			openAssessment(newTopic);

			// Finished
			activeShell.setCursor(currentCursor);
			waitCursor.dispose();

			return true;		
		} catch(Exception e) {
			ByteArrayOutputStream baos = DataModelUtil.printStackTrace(e);
			LogUtils.log(e.getMessage()+" - "+baos.toString(),"EC");
			return false;
		}
	}

	/**
	 * Creates an inactivation of an exported assessment: a new IN_USE topic with measure "XX", the
	 * next correction number, and answers copied from the original except M0100, which is replaced
	 * by the inactivation code. The topic is reloaded first so the copies come from the database
	 * state.
	 */
	private boolean createInactivation(Topic exportedTopic) throws InterruptedException{

		Topic topic = null;
		try {
			evictTopic();
			topic = new TopicDAO().find(exportedTopic.getId());
		} catch (SearchException e2) {
			e2.printStackTrace();
		}

		Set<AssessmentDetermination> topicAdSet = topic.getAssessmentDetermination();
		Set<AssessmentHistory> topicAhSet = topic.getAssessmentHistory();
		Topic t = new Topic();
		Measure m;
		Set<Measure> measures = new HashSet<Measure>();
		Answer a;
		Set<Answer> answers = new HashSet<Answer>();
		Patient assessedPatient = topic.getPatient();

		//set new assessment history
		Set<AssessmentHistory>newAhs = new HashSet<AssessmentHistory>();
		AssessmentHistory ah = null;
		AssessmentHistory newAH = null; 
		for(Iterator<AssessmentHistory> copyAH = topicAhSet.iterator();copyAH.hasNext();) {
			ah = copyAH.next();
			newAH = new AssessmentHistory();
			newAH.setQuestionCode(ah.getQuestionCode());
			newAH.setDescription(ah.getDescription());
			newAH.setName(ah.getName());
			newAH.setType(ah.getType());
			newAhs.add(newAH);

			// History entries of type PATIENT are folded into the patient used for the
			// inactivation. The birth date answer below therefore uses the assessed patient
			// values, not the current ones.
			if(ah.getType().equalsIgnoreCase("PATIENT")){
				assessedPatient = PatientMap.setPatientValueWithAssessmentHist(assessedPatient, newAH);
			}
		}
		t.setAssessmentHistory(newAhs);
		t.setPatient(assessedPatient);



		Set<AssessmentDetermination>newAds = new HashSet<AssessmentDetermination>();
		AssessmentDetermination ad = null;
		AssessmentDetermination newAD = null; 
		for(Iterator<AssessmentDetermination> copyAD = topicAdSet.iterator();copyAD.hasNext();) {
			ad = copyAD.next();
			newAD = new AssessmentDetermination();
			newAD.setDescription(ad.getDescription());
			newAD.setName(ad.getName());
			newAD.setQuestionCode(ad.getQuestionCode());
			newAds.add(newAD);
		}
		t.setAssessmentDetermination(newAds);

		t.setAbstractionControlNumber(topic.getAbstractionControlNumber());
		t.setAbstractionDate(new Date());
		t.setAbstractor(loggedInUser.getId());
		t.setAdmitDate(topic.getAdmitDate());
		t.setComment(topic.getComment());
		t.setCreateDate(new Date());
		t.setCreateUser(loggedInUser.getId());
		t.setBranch(topic.getBranch());
		//last discharge date is migrated to the new inactivation
		String dischargeDateStr = null;
		Set<Answer> originalAnswers = topic.getAnswers();
		Answer answer = null;
		// The discharge date is taken from the last "DischargeDate" answer met and parsed as
		// MM-dd-yyyy. A missing answer or a parse failure leaves the inactivation without a
		// discharge date.
		for (Iterator<Answer> iterator = originalAnswers.iterator(); iterator.hasNext();) {
			answer = iterator.next();
			if("DischargeDate".equals(answer.getQuestionCode())){
				dischargeDateStr = answer.getName();
			}
		}
		Date dischargeDate = null;
		if(dischargeDateStr != null ){
			try {
				dischargeDate = new SimpleDateFormat("MM-dd-yyyy").parse(dischargeDateStr);
				t.setDischargeDate(dischargeDate);
			}catch(Exception x){
			}
		}

		if (topic.getOrigId() == null) 
			t.setOrigId(topic.getId()); // for the original assessments, point to 'themselves'
		else 
			t.setOrigId(topic.getOrigId()); // for this inactivation, pick up the original one
		t.setStatus("IN_USE");
		t.setVersion(topic.getVersion());
		t.setTargetDate(topic.getTargetDate());		
		t.setTopicMeasure("XX");
		t.setTopicReason(topic.getTopicReason());
		// "05" becomes "06". "99" becomes "100" and is refused. A correction number that is not a
		// number throws NumberFormatException, which the caller's catch reports as "Inactivation
		// aborted".
		String seq = (Integer.parseInt(topic.getCorrectionNumber())+1)+"";
		if (seq.length() == 1) seq = "0"+seq;
		if (seq.equals("100")) {		
			throw new InterruptedException("An inactivation cannot be performed on an assessment with 99 corrections.");
		}
		t.setCorrectionNumber(seq);

		PluginResourceManager prm = new PluginResourceManager();

		// The inactivation form comes from the time period of the "XX - Inactivation" topic with
		// the same version as the original.
		TimePeriod tp  = ProjectUtils.getTimePeriodForSelectedTopic(APPPlugin.appName(), "XX - Inactivation",t.getVersion());

		QMSProjectResources qr = null ;
		try {
			qr = prm.loadTopicResources("XX - Inactivation", ((XMLCalendar)tp.getStartDate()).getDate(), ((XMLCalendar)tp.getEndDate()).getDate());
		} catch (Exception e1) {
			ExceptionHandler.handleException(e1, true);
			return true;
		}

		org.ifmc.qms.topic.Topic topicModel = null;
		topicModel = qr.getTopic();

		// The name comes from the loaded inactivation model, so the new row shows the model's own
		// topic name.
		t.setName(topicModel.getName());
		m= new Measure();
		m.setName("XX");
		m.setValue(topicModel.getName());
		measures.add(m);
		t.setMeasures(measures);

		a= new Answer();
		a.setQuestionCode("M0100");
		a.setDescription("XX - Inactivation");
		a.setName("XX");
		a.setRowId(0);
		answers.add(a);

		Properties answerDescriptions = new Properties();

		Answer origA;
		//copy the answers except M0100
		Set<Answer> origAnswers = topic.getAnswers();
		for(Iterator<Answer> copyAnswer = origAnswers.iterator();copyAnswer.hasNext();) {
			origA = copyAnswer.next();
			if(!origA.getQuestionCode().equals("M0100")){
				a = new Answer();
				a.setDescription(origA.getDescription());
				a.setName(origA.getName());
				a.setParentQuestionCode(origA.getParentQuestionCode());
				a.setQuestionCode(origA.getQuestionCode());
				a.setRowId(origA.getRowId());
				answers.add(a);
			}
		}

		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute("visibleState", topic.getPatient().getProvider().getFacilityStateCode());

		List<Category> categories = DataModelUtil.hideCategories(topicModel);
		Category cat;
		for(Iterator<Category> it = categories.iterator();it.hasNext();) {
			cat = it.next();
			List<Question> q = DataModelUtil.hideQuestions(cat);
			Question qs;
			// for each answer add element
			for(Iterator<Question> ques = q.iterator();ques.hasNext();) {
				qs = ques.next();
				EList<org.ifmc.qms.datamodel.Answer> ansList = qs.getAnswer();
				org.ifmc.qms.datamodel.Answer answr;
				//add element
				for(Iterator<org.ifmc.qms.datamodel.Answer> iAnswer = ansList.iterator();iAnswer.hasNext();) {
					answr = iAnswer.next();
					answerDescriptions.setProperty(qs.getName() + ":" + answr.getName(),answr.getDescription());
				}
			}
		}

		// add element for correction number
		a= new Answer();
		a.setDescription(t.getCorrectionNumber());
		a.setName(t.getCorrectionNumber());
		a.setQuestionCode("ASSMNT_CORRECTION_NUMBER");
		a.setRowId(0);
		answers.add(a);

		//add birthday to answer set
		a = new Answer();
		String displayFormattedBirthdate = "";
		try {
			displayFormattedBirthdate = BirthdateUtil.getDisplayFormattedDateString(assessedPatient.getBirthDate(), assessedPatient.getBirthDateSubmitCode());
		} catch (ParseException e) { /*ignore*/ }
		a.setDescription(displayFormattedBirthdate);
		a.setName(displayFormattedBirthdate);
		a.setQuestionCode("M0066");
		answers.add(a);

		t.setAnswers(answers);

		TopicDAO tdao = new TopicDAO();
		try {
			tdao.save(t);
		} catch (PersistenceException e) {
			ExceptionHandler.handleException(e, true);		
		}

		// open the topic
		openAssessment(t);

		return true;		
	}
	/**
	 * Reads the read-only choice from tempViewOnly, reloads and refreshes the topic from the
	 * database, and delegates. If the lookup throws, the given object is used as it is.
	 */
	private void openAssessment(Topic top){
		boolean readOnly = false;
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String ro = (String)session.getAttribute("tempViewOnly");
		if(ro != null && ro.equalsIgnoreCase("true")){
			readOnly = true;
		}

		Topic topic ;
		try {
			evictTopic();
			topic = new TopicDAO().find(top.getId());
		} catch (SearchException e2) {
			topic = top;
		}

		Session s = null;
		try {
			s = new TopicDAO().getSessionFactory().getCurrentSession();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		Transaction t=s.beginTransaction();
		s.refresh(topic);
		t.commit();

		openAssessment(topic,readOnly);
	}
	
	/**
	 * Returns the index of the button pressed: 0 for Yes, 1 for No.
	 */
	public int showOutdatedConfirmDialog() {
		String message = "Target Date is greater than 36-months old. Would you like to continue and open this assessment?";
		String [] buttons = new String[] { "&Yes", "&No" };
		MessageDialog d = new MessageDialog(getEditorSite().getShell(), "Outdated Assessment", null, message, MessageDialog.QUESTION, buttons, 0);
		return d.open();
	}
	
	public boolean outdatedConfirmation() {
		boolean flag = true;
		// Only Yes (0) continues. No, or any other code such as closing the dialog, stops the
		// open.
		switch (showOutdatedConfirmDialog()) {
		case 0:
			flag = true;
			break;
		case 1:
			flag = false;
			break;			
		default:
			flag = false;
			break;
		}
		return flag;
	}
	
	/**
	 * Tells whether a date lies more than 1095 days (three times 365) before today, comparing
	 * whole days from the start of each day. A date 1100 days back gives daysBetween of -5 and
	 * true. A date exactly 1095 days back gives 0 and false.
	 */
	private boolean M0090_is_older_than_36_months(Date d) {
		DateTime thatwasthen = new DateTime(d);
		DateTime thisisnow = new DateTime();
		DateTime threeyearsago = thisisnow.minusDays(1095);
		Days NumOfDays = Days.daysBetween(threeyearsago.withTimeAtStartOfDay(),thatwasthen.withTimeAtStartOfDay());
		int ActualDays = NumOfDays.getDays();
		if(ActualDays < 0) return true;
		else
		return false;

	}

	/**
	 * Opens a topic in the master-detail editor. Order matters: outdated check, refresh, session
	 * clean-up, lock handling in client mode, launch, optional admin-change updates (which reopen
	 * the topic recursively), export status sync, change notification, and finally the editor.
	 * Early returns leave the cleanup to finally.
	 */
	private void openAssessment(Topic topic, boolean readOnly){

		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		
		boolean updateMessageShown = false;
		String upMsg = (String)session.getAttribute("updateMessageShown");
		if(upMsg != null && upMsg.equalsIgnoreCase("true")){
			updateMessageShown = true;
		}
		
		// Editable opens of topics with a completion date more than three years old need
		// confirmation, unless the user is view-only or the update message was already shown in a
		// reopen.
		if(!AdminUtil.isTheUserViewOnly(loggedInUser) && topic.getCompleteDate()!=null && !updateMessageShown && !readOnly && M0090_is_older_than_36_months(topic.getCompleteDate()) && !outdatedConfirmation()){
			return;
		}
		

		try{
			Session s = null;
			s = new TopicDAO().getSessionFactory().getCurrentSession();
			Transaction t=s.beginTransaction();
			s.refresh(topic);
			t.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Get the current shell of the 
		// workbench window.
		Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
		// A system cursor belongs to the display, so it is not disposed here, unlike the cursors
		// created in the other methods.
		Cursor waitCursor = activeShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
		Cursor currentCursor = activeShell.getCursor();
		activeShell.setCursor(waitCursor);

		ModuleManagerFactory.getInstance().clearManagers();
		String status = topic.getStatus();
		//		 undo QAE
		if(session.getAttribute("overrideDE")!=null && session.getAttribute("overrideDE").toString().equalsIgnoreCase("TRUE")){
			topic.setStatus("IN_USE");
			session.removeAttribute("overrideDE");
			AbstractionManager.getInstance().firePropertyChange(topic);
		}

		//		 hold temp view only state - turn on view only
		String originaltempViewOnlyState = (String)session.getAttribute("tempViewOnly");

		boolean isExported = StringUtils.equalsIgnoreCase(topic.getStatus(), "EXPORTED");
		// resetStatus is read without a null check, so processExportedAssessment, which sets it,
		// must have run earlier in the session. "true" makes an exported topic count as not
		// exported for the checks below.
		if(session.getAttribute("resetStatus").equals(Boolean.TRUE.toString())){
			isExported = false;
		}

		if(isExported && readOnly){
			session.setAttribute("retainEXPORTED", true);
		}


		//		 hold inactivation
		boolean isXX = StringUtils.equalsIgnoreCase("XX", topic.getTopicMeasure());

		try {
			Map<String, FormData> valueMap  = new HashMap<String, FormData>();
			// set the session attribute if view-only mode is requested
			if (readOnly) {
				session.setAttribute("tempViewOnly", "true");					
			}

			CARTTopicRequest model = CARTTopicUtil.createCARTTopicRequest(topic);

			// set the abstraction form values
			TopicUtil.populateFormFields(topic, valueMap, topic.getAssessmentDetermination());

			session.setAttribute("AssessmentDetermination", valueMap);

			String abstractor = topic.getAbstractor();

			// set the abstractor to current user if it not set
			if(AdminUtil.isTheUserCDAC()){
				// For users for whom isTheUserCDAC() holds, a topic with no abstractor, or one
				// held by an application-role account, is taken over by the current user with
				// today's abstraction date.
				if (abstractor == null || 
						AdminUtil.isUserApplicationRole(CommonManager.newInstance(
								).findUserByUserId(abstractor))) {
					abstractor = loggedInUser.getId();
					topic.setAbstractor(abstractor);
					topic.setAbstractionDate(new Date());
				}
			}
			User currentUser = (User)session.getAttribute("USER");
			if (client == true) {
				@SuppressWarnings("unchecked")
				List<LockTable> rowLocks = LockTableUtil.getRowLocks(topic.getId(),"topic", false);
				boolean lockedByCurrentUser = false;
				String lockedUser = "";
				boolean locked = false;
				// Collects every lock on the topic and notes whether one belongs to the current
				// user. With several owners, lockedUser ends as the last owner that is not the
				// current user.
				if(rowLocks != null && rowLocks.size()>0){
					locked = true;
					for(LockTable lk : rowLocks){
						if(lk.getUserId().equals(currentUser.getId())){
							lockedByCurrentUser = true;
						} else {
							lockedUser = lk.getUserId();
						}
					}
				} 

				// check if user has set the abstraction in a view only mode
				String ro =  (String)session.getAttribute("tempViewOnly");
				boolean readO = false;

				if((ro != null && ro.length()>0) && ro.equalsIgnoreCase("true") || AdminUtil.isViewOnly()){
					readO = true;
				}

				// Two or more locks stop the open with a list of owners. A single lock held by
				// someone else stops it with that owner. A single lock held by the current user
				// lets the open continue. With no lock, an editable open creates one for the
				// current user.
				if (locked) {
					if(rowLocks.size()!=1){
						MessageBox messageBoxErr = new MessageBox(activeShell, SWT.ICON_ERROR);
						messageBoxErr.setText("Assessment Locked!");
						messageBoxErr.setMessage("Assessment has been locked by multiple users: " +LockTableUtil.getFormattedUserLocks(rowLocks));
						messageBoxErr.open();
						return;
					} else if(!lockedByCurrentUser) {
						// Show error box and do not
						// launch anything
						MessageBox messageBoxErr = new MessageBox(activeShell, SWT.ICON_ERROR);
						messageBoxErr.setText("Assessment Locked!");
						messageBoxErr.setMessage("Assessment has been locked by: " + lockedUser);
						messageBoxErr.open();
						return;
					}
				} else if (!readO) {
					//create lock
					LockTableUtil.createLock("topic", topic.getId(), currentUser.getId());
				}
			}

			try{
				session.setAttribute("CURRENT_MODULE", model);
				TopicManager moduleTopicManager = (TopicManager)ModuleManagerFactory.getInstance().getModuleManager(model);

				CARTTopicUtil.launchAbstractionWithCorrectState(model, moduleTopicManager, true, false, true, true, topic.getVersion());


				boolean enable508 = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"), Boolean.TRUE.toString());
				// show message if there's an admin update 
				if(!AdminUtil.isTheUserViewOnly(loggedInUser)){
					boolean patientUpdated = false;
					boolean agencyUpdated = false;
					PatientMap.loadSearchArea(null);
					ProviderMap.loadSearchArea(null);
					ArrayList<String> requiredItems = new ArrayList<String>();
					SortedMap<String, String[]> patientChangedItems = CompareUtil.patientUpdatedItems(topic, model.getPatient(), requiredItems);
					patientUpdated = !patientChangedItems.isEmpty();
					SortedMap<String, String[]> agencyChangedItems = CompareUtil.agencyUpdatedItems(topic, model.getPatient(), requiredItems);
					agencyUpdated = !agencyChangedItems.isEmpty();
					if( session.getAttribute("tempViewOnly") != null && ((String)session.getAttribute("tempViewOnly")).equalsIgnoreCase("true")){
						readOnly = true;
					}
					boolean reopen = false;
				
					if(patientUpdated && !readOnly && !isExported && !updateMessageShown && !isXX){
						try {
							Shell dialogParent = new Shell();
							AdminChangedDataMessageDialog acdmd = new AdminChangedDataMessageDialog(
									dialogParent, 
									MessageFormat.format(Messages.getString("AdminChangedDataMessageDialog.updateAdminDetails.title"), StringUtils.capitalize(StringUtils.lowerCase("Patient"))), 
									null, 
									MessageFormat.format(Messages.getString("AdminChangedDataMessageDialog.updateAdminDetails.message"), StringUtils.lowerCase("Patient")), 
									((enable508)?SWT.NONE:MessageDialog.QUESTION), 
									new String[]{JFaceResources.getString("yes"), JFaceResources.getString("no")}, 
									0, patientChangedItems
							);
							int response = acdmd.open();
							dialogParent.dispose();
							if (LoginTimeOutManager.isSessionTimedOut()) {
								// do not try to launch the Master Detail Editor
								return;
							}
							switch(response){
							// Accepting records a PATIENT history entry, rewrites the patient
							// answers, resets the status to IN_USE and marks the topic for
							// reopening.
							case 0: //yes
								activeShell.setCursor(waitCursor);
								AssessmentHistoryDAO ahDAO = new AssessmentHistoryDAO();
								ahDAO.createAssessmentHistory(topic, "PATIENT");
								updatePatientFieldsOnAssessment(topic,model,moduleTopicManager,session);
								topic.setStatus("IN_USE");
								reopen = true;
								break;
							default:
								//do nothing
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					if(agencyUpdated&&!readOnly&&!isExported&&!updateMessageShown&&!isXX){
						try {
							Shell dialogParent = new Shell();
							AdminChangedDataMessageDialog acdmd = new AdminChangedDataMessageDialog(
									dialogParent, 
									MessageFormat.format(Messages.getString("AdminChangedDataMessageDialog.updateAdminDetails.title"), StringUtils.capitalize(StringUtils.lowerCase("Agency"))), 
									null, 
									MessageFormat.format(Messages.getString("AdminChangedDataMessageDialog.updateAdminDetails.message"), StringUtils.lowerCase("Agency")), 
									((enable508)?SWT.NONE:MessageDialog.QUESTION), 
									new String[]{JFaceResources.getString("yes"), JFaceResources.getString("no")}, 
									0, agencyChangedItems
							);
							int response = acdmd.open();
							dialogParent.dispose();
							if (LoginTimeOutManager.isSessionTimedOut()) {
								// do not try to launch the Master Detail Editor
								return;
							}
							switch(response){
							case 0: //yes
								activeShell.setCursor(waitCursor);
								AssessmentHistoryDAO ahDAO = new AssessmentHistoryDAO();
								ahDAO.createAssessmentHistory(topic, "PROVIDER");
								updateCCNonForm(topic,model,moduleTopicManager,session);
								topic.setStatus("IN_USE");
								reopen = true;
								break;
							default:
								//do nothing
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					// updateMessageShown is set before the recursive call, so the reopen neither
					// asks again nor shows the outdated prompt. overrideDE is removed so the
					// status is not reset a second time.
					if (reopen) {
						session.setAttribute("updateMessageShown", "true");
						session.removeAttribute("overrideDE");
						openAssessment(topic,readOnly);
					}
				}
				activeShell.setCursor(currentCursor);

				refreshListProviders();

				//				 update topic export status
				TopicExportDAO teDAO = new TopicExportDAO();
				CriteriaQuery teCQ = new CriteriaQuery();
				teCQ.add(Restrictions.eq("id", topic.getId()));

				try {
					evictTopic();
					Collection<TopicExport> colTE = teDAO.find(teCQ);
					for(TopicExport te : colTE) {
						te.setStatus(topic.getStatus());
						teDAO.save(te);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				//				 refresh queue manager
				AbstractionManager.getInstance().firePropertyChange(topic);

				//block opening assessment when user has been timed out
				if (LoginTimeOutManager.isSessionTimedOut()) {
					// do not try to launch the Master Detail Editor
					return;
				}
				if (topic.getCompleteDate() != null) {
					session.setAttribute("M0090AsCacheDate", topic.getCompleteDate());
				}

				AbstractionMasterDetailEditorInput amdei = new AbstractionMasterDetailEditorInput(model);
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				org.eclipse.ui.IWorkbenchPage page = window.getActivePage();
				page.openEditor(new AbstractionMasterDetailEditorInput(model), "org.ifmc.cart.topic.master.detail.ui.AbstractionMasterDetailEditor");

				AbstractionMasterDetailEditor amde = (AbstractionMasterDetailEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(amdei);
				// set focus on question tree
				toggleTableAccessible("off");
				amde.getBlock().getDetailPage().getQuestionPage().setFocus();

				toggleTableAccessible("on");

			} catch (PartInitException e) {
				ExceptionHandler.handleException(e, true);

			} catch (StateEngineException e) {
				ExceptionHandler.handleException(e, true);

			} catch (ServiceException e) {
				ExceptionHandler.handleException(e, true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (org.ifmc.qms.hibernate.HibernateException he) {
			ExceptionHandler.handleException(he, true);

		} finally {
			// A read-only open forces tempViewOnly to "true" for the launch, so the value saved at
			// the start is put back here, as is the cursor after the early returns.
			if(readOnly){
				session.setAttribute("tempViewOnly", originaltempViewOnlyState);
			}
			activeShell.setCursor(currentCursor);
		}
	}

	/**
	 * "off" registers a listener that reports an empty name. Any other non-empty value registers
	 * the table description listener. Each call first removes the listener the last call added.
	 */
	private void toggleTableAccessible(String string) {
		// Only the listener stored in tableAccessible is removed. The listener createTable adds is
		// not held there, so it stays registered.
		if(tableAccessible != null){
			viewer.getTable().getAccessible().removeAccessibleListener(tableAccessible);
		}
		if(string != null && string.length() != 0 && !string.equalsIgnoreCase("off")){
			viewer.getTable().getAccessible().addAccessibleListener(tableAccessible =
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						super.getName(e);
						String s508 = "";
						if (viewer.getTable().getSelection() == null) {
							s508 = "Assessment search results list.  ";
						} else {
							try {
								TableItem item = viewer.getTable().getItem(viewer.getTable().getSelectionIndex());
								s508 = AdminUtil.getTable508Message("Assessment search results List", viewer.getTable(), item);
							} catch (Exception e1) {
								s508 = "Assessment search results list.";
							}
						}
						e.result = s508;
					}
				});
		} else {
			viewer.getTable().getAccessible().addAccessibleListener(tableAccessible =
					new AccessibleAdapter() {
						public void getName(AccessibleEvent e) {
							super.getName(e);
							e.result = "";
						}
				
					});
		}
	}

	/**
	 * Deletes every lock on the topic, whoever owns it. Hibernate errors are reported and logged.
	 */
	public static void unlockAsmnt(String id){
		try{
			LockTableDAO lockTableDAO =  new LockTableDAO();
			@SuppressWarnings("unchecked")
			List<LockTable> locks = LockTableUtil.getRowLocks(id, "topic", false);
			if(locks != null && locks.size() > 0){
				for(LockTable lock : locks){
					lockTableDAO.delete(new LockTable[]{lock});
				}
			}
		}catch(org.ifmc.qms.hibernate.HibernateException he){
			ExceptionHandler.handleException(he, true);	
			DataModelUtil.printStackTrace(he);
		}
	}

	/**
	 * Update the assessment with patient values changed through the Admin UI
	 * and store the altered answers.
	 * @param topic
	 * @param model
	 * @throws Exception 
	 */
	
	public static void updatePatientFieldsOnAssessment(Topic topic, CARTTopicRequest model,TopicManager moduleTopicManager,ISession session) throws Exception {
		// Starts from any answers and deletions already collected in the session, so a second
		// update in the same session builds on the first.
		try{
			Set<Answer> answers = topic.getAnswers();

			// overwrite answers with saved answers
			if(session.getAttribute("collectedAnswers") != null){
				answers = (Set<Answer>)session.getAttribute("collectedAnswers");
			}

			ArrayList<Answer> answersToDelete = new ArrayList<Answer>();
			// overwrite deletion answers with saved answers
			if(session.getAttribute("answersToDelete") != null){
				answersToDelete = (ArrayList<Answer>)session.getAttribute("answersToDelete");
			}
			ArrayList<Answer> answersToAdd = new ArrayList<Answer>();
			ArrayList<String> accountedFor = new ArrayList<String>();

			PatientMap.loadSearchArea(null);
			// Loops over a copy because the live set is passed into refreshAnswer in the same
			// call. accountedFor makes sure each patient form field is refreshed once, even when
			// several answers share it.
			Set<Answer> aCopy = new HashSet<Answer>(answers);
			for(Iterator<Answer> it = aCopy.iterator();it.hasNext();) {
				Answer ans = it.next();
				String formName = ans.getQuestionCode();
				if(FormFields.patientFormFields.contains(formName)){
					if(!accountedFor.contains(formName)){
						accountedFor.add(formName);
						PatientMap.refreshAnswer(model.getPatient(), ans, formName, accountedFor, answers, topic, answersToDelete,false,answersToAdd);
					}
				}
			}
			AnswerDAO aDAO = new AnswerDAO();
			// Patient fields with no answer yet get a new answer with row 0, which refreshAnswer
			// fills from the current patient.
			for (String formName:FormFields.patientFormFields) {
				if (!accountedFor.contains(formName)) {
					Answer ans = new Answer();
					ans.setQuestionCode(formName);
					ans.setRowId(0);
					PatientMap.refreshAnswer(model.getPatient(), ans, formName, accountedFor, answers,topic,answersToDelete,false,answersToAdd); // will update value too!      	
				}
			}

			for(Answer ans : answersToAdd){
				answers.add(ans);
			}

			// An empty deletion list is stored as null in the session.
			if(answersToDelete.size()==0){
				answersToDelete = null;
			}

			// set the original answers and answers to delete
			session.setAttribute("collectedAnswers", answers);
			session.setAttribute("answersToDelete", answersToDelete);

			topic.setAnswers(answers);

			TopicViewHandler tvh = new TopicViewHandler(moduleTopicManager);
			// The form's view is saved first, then each answer separately; a failed answer save is
			// printed and skipped. Finally the topic is stored as IN_USE with a new update date
			// and the view reloaded.
			tvh.saveCurrentTopicToDatabase();

			for (Answer ans : topic.getAnswers()) {
				try{
					aDAO.save(ans);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
			topic.setStatus("IN_USE");
			TopicDAO tDAO = new TopicDAO();
			topic.setUpdateDate(new Date());
			tDAO.save(topic);

			tvh.load();
		}catch (Exception ec){
			ec.printStackTrace();
		}

	}

	/**
	 * Update the assessment's agency CCN (M0010) with the value changed through the Admin UI.
	 * @param topic
	 * @param model
	 * @throws Exception 
	 */
	public static void updateCCNonForm(Topic topic, CARTTopicRequest model,TopicManager moduleTopicManager,ISession session) throws Exception{
		// Sets every M0010 answer to the agency's current CMS certification number. A blank number
		// marks those answers for deletion instead. When no M0010 answer exists and the number is
		// not blank, one is added with row 0. Like the patient update, it starts from answers
		// collected in the session and stores the result back there.
		Set<Answer> answers = topic.getAnswers();
		// overwrite answers with saved answers
		if(session.getAttribute("collectedAnswers") != null){
			answers = (Set<Answer>)session.getAttribute("collectedAnswers");
		}
		ArrayList<Answer> answersToDelete = new ArrayList<Answer>();
		// overwrite deletion answers with saved answers
		if(session.getAttribute("answersToDelete") != null){
			answersToDelete = (ArrayList<Answer>)session.getAttribute("answersToDelete");
		}

		// update the M0010 answers with the provider CCN, or add one if missing
		boolean ccnFound = false;
		Provider currentProvider = topic.getPatient().getProvider();
		String providerCCN = currentProvider.getFacilityCmsCertificationNumber();
		for (Answer ans : answers) {
			if(ans.getQuestionCode().equalsIgnoreCase("M0010")){
				ccnFound = true;
				//update new ccn if the text is not blank
				if(providerCCN != null && providerCCN.length()>0) {
					ans.setName(providerCCN);
					ans.setDescription(providerCCN);
				} else {
					answersToDelete.add(ans);
				}
			}
		}
		
		if(!ccnFound){
			if(providerCCN != null && providerCCN.length()>0) {
				Answer ans = new Answer();
				ans.setName(providerCCN);
				ans.setDescription(providerCCN);
				ans.setRowId(0);
				ans.setQuestionCode("M0010");
				answers.add(ans);
			}
		}
		
		
		//  if answersToDelete has any questions to delete
		if(answersToDelete.size()==0){
			answersToDelete = null;
		}
		// set the original answers and answers to delete
		session.setAttribute("collectedAnswers", answers);
		session.setAttribute("answersToDelete", answersToDelete);

		// replace answers and save again
		topic.setAnswers(answers);

		// Listeners are notified before the save, so the table shows the new answers' topic even
		// if the save fails.
		AbstractionManager.getInstance().firePropertyChange(topic);
		TopicViewHandler tvh = new TopicViewHandler(moduleTopicManager);
		topic.setStatus("IN_USE");			
		TopicDAO tDAO = new TopicDAO();
		topic.setUpdateDate(new Date());
		tDAO.save(topic);
		tvh.load();
	}



			/**
			 * Takes the single selected row out of the table after a correction, inactivation or
			 * copy replaced it, and updates the result text. With several rows selected nothing is
			 * removed.
			 */
			private void removeOldFromList() {
				IStructuredSelection ssel = (IStructuredSelection) viewer.getSelection();
				if(ssel==null || ssel.isEmpty()){
					return;
				} else {

					if (ssel.size() == 1) {
						PagingForm pf = searchArea.getSearchForm().getPagingForm();

						TopicLT cd = (TopicLT)ssel.getFirstElement();
						// remove 'activeTopics' from the table
						TopicLT[] activeTopicsLT = new TopicLT[1];
						activeTopicsLT[0]=cd;
						absTableModel.removeAll(activeTopicsLT);
						pf.setResultText();
					}
				}
			}

			// generate assessment for a record on the table
			public int generateAssessmentReport() {
				IStructuredSelection ssel = (IStructuredSelection) viewer.getSelection();
				if(ssel==null || ssel.isEmpty()){
					MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
					String message = "Please select an assessment to print";
					mb.setText(getTitle());
					mb.setMessage(message);
					mb.open();
					return 0;
				} else {
					String topicId = null;
					// the last selected record is used
					for (Iterator<TopicLT> it = ssel.iterator(); it.hasNext();) {
						TopicLT itnext = it.next();
						topicId = itnext.getId();
					}
					ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
					String userId = null;
					User currentUser = (User)session.getAttribute("USER");
					if(currentUser == null){
						userId = "SYSTEM";
					} else {
						userId = currentUser.getId();
					}
					final String currentTopicId = topicId;
					final Shell parent = this.getSite().getWorkbenchWindow().getShell();
					final String currentUserId = userId;

					BusyIndicator.showWhile(parent.getDisplay(), new Runnable(){
						public void run(){
							GenerateAssessmentReport dialog = new GenerateAssessmentReport(parent, currentUserId, currentTopicId);
							dialog.open();				
						}
					});
				}
				return 0;	


			}


			/**
			 * Hides and removes every contribution item with the accessible action's id, first
			 * from the File menu stored in the RCP session under FILE_MENU, then from this
			 * editor's toolbar.
			 */
			public void removeAccessible() {
				Map<String, Object>session = RCPSessionManager.newInstance().getCurrentSession();
				MenuManager mm = (MenuManager)session.get("FILE_MENU");
				IContributionItem[] items = mm.getItems();
				List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();

				for(IContributionItem item : items){
					if(item.getId()!=null&&item.getId().equals("cart.cdac.admin.cdacabstractor.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action")){
						item.setVisible(false);
						item.update();
						itemsToRemove.add(item);
					}
				}
				// remove menu items as necessary
				for(IContributionItem item : itemsToRemove) {
					mm.remove(item);
				}
				mm.update();


				IActionBars actionBars = getEditorSite().getActionBars();
				IToolBarManager mgr = actionBars.getToolBarManager();
				items = mgr.getItems();
				for(IContributionItem item : items){
					if(item.getId()!=null&&item.getId().equals("cart.cdac.admin.cdacabstractor.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action")){
						item.setVisible(false);
						item.update();
						itemsToRemove.add(item);
					}
				}

				// remove menu items as necessary
				for(IContributionItem item : itemsToRemove) {
					mgr.remove(item);
				}
			}


			/**
			 * Counts this editor in openEditors when a part with its id opens, and removes it when
			 * one closes, then updates the accessibility action set. All other part events are
			 * ignored.
			 */
			private class PartListener implements IPartListener2{

				@Override
				public void partActivated(IWorkbenchPartReference partRef) {

				}

				@Override
				public void partBroughtToTop(IWorkbenchPartReference partRef) {
				}

				@Override
				public void partClosed(IWorkbenchPartReference partRef) {
					if(partRef.getId().equals(ABS_SEACRH_EDITOR_ID)){
						subtractFromOpenArray();
						showMenuItems(true, partRef);
					}
				}

				@Override
				public void partDeactivated(IWorkbenchPartReference partRef) {

				}

				@Override
				public void partOpened(IWorkbenchPartReference partRef) {
					if(partRef.getId().equals(ABS_SEACRH_EDITOR_ID)){
						addToOpenArray();
						showMenuItems(false, partRef);
					}
				}

				@Override
				public void partHidden(IWorkbenchPartReference partRef) {

				}

				@Override
				public void partVisible(IWorkbenchPartReference partRef) {

				}

				@Override
				public void partInputChanged(IWorkbenchPartReference partRef) {

				}

			}

			/**
			 * Hides the accessibility action set when 508 features are off or when an editor
			 * opens. It is shown on close only when getOpenCounter reports no open editor.
			 */
			public void showMenuItems(boolean show, IWorkbenchPartReference partRef) {

				ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				boolean enable508 = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"), Boolean.TRUE.toString());

				if(!enable508){
					partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
				} else if(!show){
					partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
				} else if (getOpenCounter() == 0){
					partRef.getPage().showActionSet("cart.admin.accessible.actionset");
				}

			}

			/**
			 * Shows the screen description from the message bundle for screen-reader users.
			 */
			public void accessiblePopup() {
				Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
				String screenText = Messages.getString("AbstractionEditor.Search.508ScreenDescription");
				MessageBox mb = new MessageBox(activeShell, SWT.ICON_QUESTION | SWT.OK);
				mb.setMessage(screenText);
				mb.setText("Assessment Search Screen");
				mb.open();
			} 
	
			@SuppressWarnings("unchecked")
			private void addToOpenArray() {
				ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				if(session.getAttribute("openEditors") != null){
					ArrayList<String> list = (ArrayList<String>)session.getAttribute("openEditors");
					if(!list.contains(title)){
						list.add(title);
						session.setAttribute("openEditors", list);

					} 
				} else {
					ArrayList<String>list = new ArrayList<String>();
					list.add(title);
					session.setAttribute("openEditors", list);
				}
			}
			@SuppressWarnings("unchecked")
			private void subtractFromOpenArray() {
				ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				if(session.getAttribute("openEditors") != null){
					ArrayList<String> list = (ArrayList<String>)session.getAttribute("openEditors");
					if(list.contains(title)){
						list.remove(title);
						session.setAttribute("openEditors", list);
					} 
				} else {
					ArrayList<String>list = new ArrayList<String>();
					session.setAttribute("openEditors", list);
				}
			}

			/**
			 * Gives 1 when openEditors has any entry and 0 otherwise, so it shows whether an
			 * editor is open, not how many.
			 */
			private int getOpenCounter() {
				ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				if(session.getAttribute("openEditors") != null){
					@SuppressWarnings("unchecked")
					ArrayList<String> list = (ArrayList<String>)session.getAttribute("openEditors");
					return (list.size()>0)? 1: 0;
				} else {
					return 0;
				}
			}

			/**
			 * Redraws one row and re-evaluates the buttons. updateButtonState calls it when the
			 * lock column changes, and the second pass stops once the column agrees with the lock
			 * state.
			 */
			private void reselectRow(TopicLT topicLT) {
				final List<TopicLT> elementsToUpdate = new ArrayList<TopicLT>();
				elementsToUpdate.add(topicLT);
				viewer.update(elementsToUpdate.toArray(), null);
				updateButtonState();
			}

			/**
			 * Removes every lock on the first selected row, clears its lock column and redraws it,
			 * then reports whether anything was unlocked. The Unlock button exists only for system
			 * admins in client mode.
			 */
			private void unlockRow() {
				// Get the current shell of the 
				// workbench window.
				Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
				if(viewer.getSelection().isEmpty()){
					return;
				}
				Cursor currentCursor = activeShell.getCursor();
				Cursor waitCursor = new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT);
				try {
					TopicLT topiclt = (TopicLT)((StructuredSelection)viewer.getSelection()).getFirstElement();
					String id = topiclt.getId();
					LockTableDAO lockTableDAO =  new LockTableDAO();
					@SuppressWarnings("unchecked")
					List<LockTable> locks = LockTableUtil.getRowLocks(id, "topic", false);
					if(locks != null && locks.size() !=0){
						if(locks != null){
							// delete lock and force database update
							topiclt.setRowLocked("");
							for(LockTable lock : locks){
								lockTableDAO.delete(new LockTable[]{lock});
							}
							//					 show message about the unlocked row
							reselectRow(topiclt);
							MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
							String message = "Assessment unlocked";
							mb.setText(message);
							mb.setMessage(message);
							mb.open();
						}
						
					} else {
						// show message that row is not locked
						MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
						String message = "Assessment not locked";
						mb.setText(message);
						mb.setMessage(message);
						mb.open();
					} 
				}catch(org.ifmc.qms.hibernate.HibernateException he){
					ExceptionHandler.handleException(he, true);	
					DataModelUtil.printStackTrace(he);
				} finally {
					waitCursor.dispose();
					activeShell.setCursor(currentCursor);
				}
			}
			
						
			/**
			 * Index 0 of the stack trace is getStackTrace, 1 is this method, so index 2 is the
			 * line that called getLineNumber.
			 */
			public static int getLineNumber() {
				return Thread.currentThread().getStackTrace()[2].getLineNumber();
			}		

			/**
			 * Lists every item name an assessment's form can hold: each question name in the topic
			 * model, then the form fields mapped from patient and provider detail columns,
			 * skipping columns with no form field. Returns null, after logging, when no time
			 * period or topic model is found.
			 */
			public static ArrayList<String> getRequiredItems(Topic topic) throws Exception{
				Date targetDate = topic.getTargetDate();
				TimePeriod tp  = ProjectUtils.getTimePeriodForSelectedTopicVersion(ProjectUtils.getCurrentProject().getName(),topic.getName(),topic.getVersion());
				// The time period is looked up by topic version first. Only when that fails is it
				// chosen from the cached timePeriods by target date.
				if (tp == null) {
					// Get the Time Period for the Target Date.
					tp = ProjectUtils.getTimePeriodForSelectedTopic(ProjectUtils.getCurrentProject().getName(),topic.getName(),targetDate,timePeriods);
				}
				if (tp == null) {
					LogUtils.log("Cannot find time period for: "+topic.getName()+": "+targetDate,Export.class.getPackage().getName());
					return null;
				}
				String asmntRFA = topic.getName();
				org.ifmc.qms.topic.Topic topicModel = null;
				// Topic models are cached in the static topicMap under the RFA name followed
				// directly by the period version. Name "A" with version "2" gives key "A2", so
				// later calls skip reloading the resources.
				if (topicMap.containsKey(asmntRFA+tp.getVersion())) {
					topicModel = topicMap.get(asmntRFA+tp.getVersion());
				} else {
					PluginResourceManager prm = new PluginResourceManager();				
					topicModel = prm.loadTopicResources(asmntRFA, ((XMLCalendar)tp.getStartDate()).getDate(), ((XMLCalendar)tp.getEndDate()).getDate()).getTopic();
					topicMap.put(asmntRFA+tp.getVersion(),topicModel);
				}
				if (topicModel == null) {
					LogUtils.log("Cannot find topic: "+asmntRFA,Export.class.getPackage().getName());
					return null;
				}

				EList<Category> cat = topicModel.getCategory();
				String name;
				ArrayList<String> items = new ArrayList<String>();
				for (Category c : cat) {
					EList<Question> ques = c.getQuestion();
					for (Question question : ques) {
						name = question.getName();
						items.add(name);
					}
				}
				//now go through the rest of the items, patient and provider detail maps
				ArrayList<String> detailItems_pat = new ArrayList<String>(Arrays.asList(PatientMap.getDetails()));
				String field;
				for(String itm : detailItems_pat){
					field = PatientMap.getFormFieldFromColumn(itm);
					if(field!=null){
						items.add(field);
					}
				}
				ArrayList<String> detailItems_prov = new ArrayList<String>(Arrays.asList(ProviderMap.getDetails()));
				for(String itm : detailItems_prov){
					field = ProviderMap.getFormFieldFromColumn(itm);
					if(field!=null){
						items.add(field);
					}
				}
				return items;
			}
		}
