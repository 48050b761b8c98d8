/*
 * Builds the assessment editor's master/details block. The master side stacks a navigator tree of
 * the topic's categories and questions over a table of validation edits, and the details side
 * shows one AbstractionDetailPage registered for the current topic model's class. createMasterPart
 * builds both sections; createContent must run after it, since it selects the first tree item and
 * hands both viewers to the plugin's selection and state synchronizers, which dispose later
 * removes them from. Each viewer gets a screen-reader name built from its selected item. The error
 * report path reads the current topic id and session user, turns the edit viewer's errors into
 * report rows and shows them in a report dialog, while the assessment report path saves pending
 * edits and opens a separate report dialog.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.ReportAssessmentErrors;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.BirthdateUtil;
import com.eldano.jhaven.report.jreports.jrimpl.AssessmentErrorsReportJRDataSource;
import com.eldano.jhaven.report.util.ReportUtil;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.ui.Messages;
import com.eldano.jhaven.topic.ui.dialog.GenerateAssessmentReport;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.datamodel.impl.CategoryImpl;
import org.ifmc.qms.datamodel.impl.QuestionImpl;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.module.ModuleManagerFactory;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.module.util.ModuleUtil;
import org.ifmc.qms.report.ui.dialog.MultipleReportDialog;
import org.ifmc.qms.report.ui.views.ReportViewerModel;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.Topic;
import org.ifmc.qms.topic.ui.TopicUIPlugin;
import org.ifmc.qms.topic.ui.parts.TreeTopicViewer;
import org.ifmc.qms.topic.ui.view.EditViewer;
import org.ifmc.qms.topic.ui.view.NavigatorViewer;
import org.ifmc.qms.util.DateUtils;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;

public class AbstractionMasterDetailBlock extends MasterDetailsBlock {
	private AbstractionDetailPage detailPage;
	/**
	 * Owning editor, passed to both viewers and the detail page and used to reach the shell for
	 * cursors, dialogs and message boxes.
	 */
	private IEditorPart editorPart;
	private TreeTopicViewer viewer;
	/**
	 * Stored by createMasterPart so the tree bridge listener can fire selections on it later; null
	 * before that call.
	 */
	private IManagedForm managedForm;
	/**
	 * Section part wrapping the navigator section, used as the source part when a tree selection
	 * is forwarded to the managed form.
	 */
	private SectionPart spart;
	private EditViewer editViewer;
	protected Button deleteAbstractionBtn;
	
	/**
	 * @return the editViewer
	 */
	public EditViewer getEditViewer() {
		return editViewer;
	}
	
	/** internal listener bridging clicks in the tree topic viewer to the details part
	 * 
	 */
	private ISelectionChangedListener treeSelectionChangedListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			// Only Topic elements are forwarded, as if the navigator section part had selected
			// them, so the details part switches to the page registered for the Topic's class. The
			// cast assumes the viewer always reports a StructuredSelection.
			if ( ((StructuredSelection) event.getSelection()).getFirstElement() instanceof Topic )
				managedForm.fireSelectionChanged(spart, event.getSelection());
		}
	};
	
	public AbstractionMasterDetailBlock(IEditorPart editorPart) {
		this.editorPart = editorPart;
	}
	
	/**
	 * Fills the master side with a two-pane sash: the navigator section and the report button on
	 * top, the edits section below. Sizes come from the active workbench window, so one must be
	 * open when this runs.
	 */
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
		this.managedForm = managedForm;
		FormToolkit toolkit = managedForm.getToolkit();
		// Heights are derived from 80% of the workbench shell: for a 1000-pixel shell, height is
		// 800, navHeight is 266, and each section gets a height hint of (800 - 266) / 2 = 267.
		int height = (int)(0.8 * PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getBounds().height);
		int navHeight = height / 3;
		SashForm sashForm = new SashForm(parent, 516);
		sashForm.SASH_WIDTH = 5;
		final Color sashBackground = new Color(parent.getDisplay(), 230, 230, 230);
		sashForm.setBackground( sashBackground );
		// The color is disposed with the sash form that uses it.
		sashForm.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				sashBackground.dispose();
			}
		});
		// Adapting with tracking and key listening off gives the sash the toolkit's form colours
		// while keeping the custom background above.
		toolkit.adapt(sashForm, false, false);
		
		//Create top Navigator view area
		Composite topClient = toolkit.createComposite(sashForm, 64);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 2;
		topClient.setLayout(layout);
		toolkit.adapt(topClient, false, false);
		
		Section section = toolkit.createSection(topClient, Section.TITLE_BAR);
		section.setLayout(new TableWrapLayout());
		section.setText("&Navigator");
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 300;
		gd.heightHint =  (height - navHeight)  / 2;
		
		section.setLayoutData(gd);
		
		viewer = new NavigatorViewer(section, editorPart);
		Composite navigatorClient = viewer.createPartControl(section);
		toolkit.adapt(navigatorClient, false, false);
		section.setClient(navigatorClient);
		spart = new SectionPart(section);
		managedForm.addPart(spart);
		// The bridge listener is attached here and removed again in createContent, after the
		// initial selection has passed through it.
		viewer.addSelectionChangedListener(treeSelectionChangedListener);
		viewer.getTreeViewer().getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				// The name is built in parts: for a selected item "Diagnosis:" the trailing colon
				// is dropped and it becomes "The item selected is Diagnosis.  ", followed by the
				// question or category details and the navigation hint.
				String s508 = "Section navigator.  ";
				Tree tree = viewer.getTreeViewer().getTree();
				// The accessible name is built from the first selected item. Without a selection
				// the default name is left.
				if (tree.getSelectionCount() == 0)
					return;
				TreeItem item = tree.getSelection()[0];
				String itemText = item.getText();
				if (itemText.endsWith(":"))
					itemText = itemText.substring(0, itemText.length()-1);
				
				s508 += "The item selected is " + (itemText.endsWith(".")?itemText:itemText + ".  ");
				

				// Question details are read from the item's data: required and enabled come from
				// the names of enum-like values compared to "true", answered means at least one
				// selected value, and display-only comes from the isSet flag.
				if ( (item.getData() instanceof QuestionImpl) || (item.getData() instanceof Question) ) {
					if ( ((Question)item.getData()).getRequired().getName().equalsIgnoreCase("true") )
						s508 += "This field is required.  ";
					else
						s508 += "This field is not required.  ";
					
					if ( ((Question)item.getData()).getEnable().getName().equalsIgnoreCase("true") )
						s508 += "This field is enabled.  ";
					else
						s508 += "This field is not enabled.  ";
					
					if ( ((Question)item.getData()).getSelected().size() > 0 )
						s508 += "This field has been answered.  ";
					else
						s508 += "This field has not yet been answered.  ";
					
					if ( ((Question)item.getData()).isSetDisplayOnly() )
						s508 += "This field is for display only.";
					else
						s508 += "This field can have data entered.";
				}
				else if ( (item.getData() instanceof CategoryImpl) || (item.getData() instanceof Category) ) {
					s508 += "This is a category header.  ";
					s508 += "To expand category items, use the right or left arrow key.  ";
				}
				
				s508 += "To move between items, and press the up or down arrow key.  Press enter to transfer to the selected question.";
				event.result = s508;
			}

		});
		
		//Create bottom Edits panel
		Composite bottomClient = toolkit.createComposite(sashForm, 64);
		// The edits pane reuses the same layout variable with a fresh GridLayout, since the
		// navigator pane's layout is already owned by topClient.
		layout = new GridLayout();
		layout.marginWidth = 2;
		bottomClient.setLayout(layout);
		toolkit.adapt(bottomClient, false, false);
		
		Section editSection = toolkit.createSection(bottomClient, Section.DESCRIPTION | Section.TITLE_BAR);
		editSection.setLayout(new TableWrapLayout());
		editSection.setText("&Edits");
		editSection.setDescription("! Error Edit\n# Warning Edit\n? Informational Edit");
		
		// Create a 'Generate Error' button
        final Button button = toolkit.createButton(topClient, "Print Error &Report", SWT.PUSH);
        // The button is created in the navigator pane, so it sits below the navigator section. A
        // non-zero result from generateErrorReport is only logged.
        button.addSelectionListener(new SelectionAdapter() {
	          public void widgetSelected(SelectionEvent e) {
	        	  int rc = generateErrorReport();
	        	  if ( rc != 0 ) {
	        		  //FIXME: need error message here
	        		  LogUtils.log("Error creating report!", "error");
	        	  }
	          }
	        });	
		//bold font for description
	    FontRegistry fr = JFaceResources.getFontRegistry();
		// A registry is created and installed only when JFace has none, so later lookups in the
		// application share the same one.
		if(fr==null)
		{
		  	fr = new FontRegistry();
		    JFaceResources.setFontRegistry(fr);
		}
		Font bold = fr.get( "Assessment Bold" );
		// The bold font is registered once under "Assessment Bold", from the default font's first
		// FontData at the same height. Later blocks find it in the registry and reuse it, and the
		// registry owns its disposal.
		if(bold == null)
		{
		  	Font defaultFont = JFaceResources.getDefaultFont();
		  	FontData fd = defaultFont.getFontData()[0];
		  	fr.put( "Assessment Bold", new FontData[] {new FontData(fd.getName(), fd.getHeight(), SWT.BOLD)});
		  	bold = fr.get( "Assessment Bold" );
	        }
		editSection.getDescriptionControl().setFont(bold);
		
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 300;
		gd.heightHint =  (height - navHeight)  / 2;
		editSection.setLayoutData(gd);
		
		editViewer = new EditViewer(editSection, editorPart);
		Composite editClient = editViewer.createPartControl(editSection);
		toolkit.adapt(editClient, false, false);
		editSection.setClient(editClient);
		//add edit 508 listener
		editViewer.getTableViewer().getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				// Without a selected row the default name is left.
				if (editViewer.getTableViewer().getTable().getSelectionIndex() == -1)
					return;
				// The name is built from the selected row's text; the parsing below assumes it
				// holds both a "]:" separator and a "(" after it, or the index lookups fail.
				TableItem item = editViewer.getTableViewer().getTable().getItem(editViewer.getTableViewer().getTable().getSelectionIndex());
				String itemText = item.getText();
				//NOTE: the index of the brace is located in the string differently for warning/info edits than error level edits.
				//      Both types are being split at the "]:", thus splitting the edit text so:
				//      [<error id>]: (error.qustionCode) text
				String[] editSplit = itemText.split("]:");
				// For a row like "*  [25099]: ...", the part before "]:" is "*  [25099"; splitting
				// that at "[" leaves "25099" as the edit number.
				String editNum = editSplit[0].split("\\[")[1];
				String qCode = editSplit[1].split("\\(")[1];
				qCode = qCode.replace(")", "");
				String text = editSplit[1].replace("(" + qCode + ")", "");
				
				//The information we have in these strings is now as follows:
				
				//editNum contains the error number found after the bracket [
				//qCode contains the question code which is associated with the error, without its parentheses.
				//text contains the rest of the string, the remainder of the error text.
				
				//A typical error string will read similarly to this:
				//*  [25099]: (1.25) A radiation oncology consultation is required if the MRI does 
				String qCode508 = "  To move to question " + qCode + " press the enter key.  ";
				// When the edit text lacks a final period one is added before the navigation hint,
				// so the spoken sentences stay separated.
				if ( ! text.trim().endsWith(".") )
					qCode508 = ".  " +  qCode508;

				// The severity comes from the row's first character, matching the edits legend:
				// "#" means warning, "?" means informational, anything else is read as an error.
				String type = "Error Edit";
				if ( itemText.startsWith("#") )
					type = "Warning Edit"; 
				if ( itemText.startsWith("?") )
					type = "Informational Edit";
				
				String s508 = "Edit list.  " + type + ".  Error ID is, " + editNum + ".  Question code is, " + qCode + ".  Edit text is, " + text + qCode508;
				
				event.result = s508;
			}

		});
		
		SectionPart editpart = new SectionPart(editSection);
		managedForm.addPart(editpart);
		
		// These weights split the local navigator/edits sash 2:1; it is a different sash from the
		// block-level one sized in createContent.
		sashForm.setWeights(new int[] {2,1});
	}
	
	/**
	 * The superclass builds the master and details parts first; this then sets the block-level
	 * sash from MasterDetailsBlock to a 1:2 split between master and details.
	 */
	public void createContent(IManagedForm managedForm) { 
		super.createContent(managedForm);
		sashForm.setWeights(new int[] {1,2});
		// Selecting the first item's data requires the tree to have at least one item. Because the
		// bridge listener is still attached, this initial selection reaches the details part when
		// it is a Topic.
		viewer.setSelection(new StructuredSelection(viewer.getTreeViewer().getTree().getItem(0).getData()));
		TopicUIPlugin.getDefault().getSelectionSynchronizer().addViewer(viewer);
		TopicUIPlugin.getDefault().getStateSynchronizer().addViewer(viewer);
		// After this line, tree selections no longer reach the managed form through the bridge
		// listener; the synchronizers registered just above take over.
		viewer.removeSelectionChangedListener(treeSelectionChangedListener);
		//Forcibly select the last tree item selection
		viewer.getTreeViewer().getTree().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Tree tree = viewer.getTreeViewer().getTree();
				TreeItem item = tree.getSelection()[0];
				tree.setSelection(item);
			}//widgetSelected
		});
		TopicUIPlugin.getDefault().getSelectionSynchronizer().addViewer(editViewer);
		TopicUIPlugin.getDefault().getStateSynchronizer().addViewer(editViewer);
	}
	
	/**
	 * Removes both viewers from the synchronizers before clearing the fields, since the
	 * synchronizers need the references to remove them. After this the viewer getters return null.
	 */
	public void dispose() {
		viewer.removeSelectionChangedListener(treeSelectionChangedListener);
		TopicUIPlugin.getDefault().getSelectionSynchronizer().removeViewer(viewer);
		TopicUIPlugin.getDefault().getStateSynchronizer().removeViewer(viewer);
		viewer = null;
		TopicUIPlugin.getDefault().getSelectionSynchronizer().removeViewer(editViewer);
		TopicUIPlugin.getDefault().getStateSynchronizer().removeViewer(editViewer);
		editViewer = null;
	}
	
	protected void createToolBarActions(IManagedForm managedForm) { }
	
	/**
	 * Register the page that we want to display
	 * on the right side when the selection is done on the Tree, in this case
	 * its the {@link AbstractionDetailPage}
	 * @param detailsPart
	 */
	protected void registerPages(DetailsPart detailsPart) {
		// The page is keyed by the class of the current module's topic model, so it is shown only
		// for selections whose class matches that registration.
		detailPage = new AbstractionDetailPage(editorPart);
		TopicManager tm = (TopicManager)ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(ModuleUtil.getCurrentModuleRequest());
		Topic topic = tm.getModel();
		detailsPart.registerPage(topic.getClass(), detailPage);
	}

	/**
	 * @return Returns the detailPage.
	 */
	public AbstractionDetailPage getDetailPage() {
		return detailPage;
	}

	/**
	 * @return Returns the Topic Viewer.
	 */
	public TreeTopicViewer getViewer() {
		return viewer;
	}
	
	/**
	 * Result: -1 only when a model exists but no topic id could be read from the request's topic
	 * DAO; 0 in every other case, including when there is no module manager or model, in which
	 * case nothing is shown.
	 */
	public int generateErrorReport() {
		// Get the selected assessment and pass that additionally to the generateReport method
	    TopicManager mm = (TopicManager)ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(ModuleUtil.getCurrentModuleRequest());
	    // "xxx" marks "no topic id found" and is checked right after the type tests below.
	    String topicId = "xxx";
	    
	    if ( mm != null && mm.getModel() != null) {
			// cast the model to get its actual type
			if ( mm.getModuleRequest() instanceof CARTTopicRequest ) {
				CARTTopicRequest ctq = (CARTTopicRequest)mm.getModuleRequest();
				if ( ctq.getTopicDAO() instanceof com.eldano.jhaven.dao.dt.Topic ) {
					com.eldano.jhaven.dao.dt.Topic topic = ((com.eldano.jhaven.dao.dt.Topic)ctq.getTopicDAO());
					topicId = topic.getId();
				}
			}
			if ( topicId.equals("xxx") ) {
			    //FIXME: Need error message here
			     LogUtils.log("Could not get current assessment for the assessment error report generation", "error");
				return -1;
			}
			
		    ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		    String currentUserId = null;
			// When the session holds no "USER" attribute the report is issued under the id
			// "SYSTEM".
			User currentUser = (User)session.getAttribute("USER");
			if(currentUser == null)
				currentUserId = "SYSTEM";
			else
				currentUserId = currentUser.getId();

			ArrayList<ValidationError> errors = editViewer.getEditErrors();
			// With a null error list no report is produced, but the method still returns 0.
			if ( errors != null ) {
				generateErrorReport(currentUserId, topicId, errors);
			}
	    }//if
	    return 0;
	}

	public int generateAssessmentReport() {
		Shell activeShell = editorPart.getSite().getShell();
		// Unsaved question edits are saved first so the report reads the stored answers.
		if ( this.detailPage.getQuestionPage().isDirty() )
		    this.detailPage.getQuestionPage().doSave();
		
		// The wait cursor is a new resource; both exit paths below restore the shell's previous
		// cursor and dispose it.
		Cursor waitCursor = new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT);
		Cursor currentCursor = activeShell.getCursor();
	    activeShell.setCursor(waitCursor);

	    TopicManager mm = (TopicManager)ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(ModuleUtil.getCurrentModuleRequest());
	    com.eldano.jhaven.dao.dt.Topic topic = null;
	    // When no module manager or model is found, no report is opened, the cursor is restored
	    // and 0 is returned.
	    if ( mm != null && mm.getModel() != null) {
			// cast the model to get its actual type
			if ( mm.getModuleRequest() instanceof CARTTopicRequest ) {
				CARTTopicRequest ctq = (CARTTopicRequest)mm.getModuleRequest();
				if ( ctq.getTopicDAO() instanceof com.eldano.jhaven.dao.dt.Topic ) {
					topic = ((com.eldano.jhaven.dao.dt.Topic)ctq.getTopicDAO());
				}
			}
			if ( topic == null ) {
			     LogUtils.log("Could not get current assessment for assessment error report generation", "error");
				activeShell.setCursor(currentCursor);
				waitCursor.dispose();
				return -1;
			}
			
		    ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		    String currentUserId = null;
			User currentUser = (User)session.getAttribute("USER");
			if(currentUser == null)
				currentUserId = "SYSTEM";
			else
				currentUserId = currentUser.getId();

			generateAssessmentReport(currentUserId, topic);
	    }//if
	    waitCursor.dispose();
	    activeShell.setCursor(currentCursor);
	    return 0;
	}
	
	/**
	 * Turns each validation error into one ReportAssessmentErrors row tagged with the user and
	 * topic, loads the topic for the title and patient data, and opens the shared report dialog.
	 * Any exception along the way is handled, logged and turned into -1.
	 */
	private int generateErrorReport(String userId, String topicId, ArrayList<ValidationError> errors ) {
		try {
			List<ReportAssessmentErrors> reportAssessmentErrorsList = new ArrayList<ReportAssessmentErrors>();
			
			// An empty list gets one placeholder error with severity 0 and a "No errors were
			// found" message, so the report always has at least one row. The placeholder is added
			// to the list passed in.
			if ( errors.size() == 0 ) {
				ValidationError error = new ValidationError("");
				error.setCode("");
				error.setItem("");
				error.setMessage("No errors were found for this assessment.");
				error.setSeverity(0);
				errors.add(error);
			}
			
			for ( ValidationError vError : errors ) {
				ReportAssessmentErrors assessmentError = new ReportAssessmentErrors();
				assessmentError.setErrorMessage(vError.getMessage());
				assessmentError.setUserId(userId);    			
				assessmentError.setErrorNumber( vError.getCode() );    			
				assessmentError.setQuestionCode( vError.getItem());    			
				assessmentError.setSeverity(new Integer(vError.getSeverity()).toString());
				assessmentError.setTopicId(topicId);
				reportAssessmentErrorsList.add(assessmentError);
			}
			
			TopicDAO topicDAO = new TopicDAO();
			com.eldano.jhaven.dao.dt.Topic t = topicDAO.find( topicId );
			// The title joins measure, patient title name and abstraction date as "{measure} -
			// {name} {MM-dd-yyyy date}", and it is reused as the report's part name.
			String reportTitle = MessageFormat.format( "{0} - {1} {2}", t.getTopicMeasure(), t.getPatient().getAssessmentTitleName(), DateUtils.getDate(t.getAbstractionDate(), "MM-dd-yyyy"));
			
			Map<String, Object> map = new HashMap<String, Object>(6);
			map.put("ReportTitle", reportTitle );
			map.put("TOPIC_ID", topicId);
			//the user id is placed in single quotes so the report query reads it as a string
			map.put("USER_ID", "'" + userId + "'");	
			
			// The rows are also passed into the data source constructed from this same map below.
			map.put("Errors", reportAssessmentErrorsList );

			Patient patient = t.getPatient();
			String birthDay = "";
			try {
				// A birth date that cannot be formatted leaves the field as an empty string rather
				// than null.
				birthDay = BirthdateUtil.getDisplayFormattedDateString(patient.getBirthDate(), patient.getBirthDateSubmitCode());
			}catch(Exception e) {
			   // No need to do anything here. Just default to blank instead of
               // null on the screen.
			}
			
			// Dashes in the formatted date become slashes, so "01-02-1950" is shown as
			// "01/02/1950".
			birthDay = birthDay.replaceAll( "-", "/" );
			map.put("BIRTH_DT", birthDay);
			
			ReportViewerModel reportModel = new ReportViewerModel();
			reportModel.setParameterMap(map);
			reportModel.setCompleteReportName( "platform:/plugin/com.eldano.jhaven.report/reports/assessment_errors_report.jasper" );
			reportModel.setPartName( reportTitle );
			reportModel.setJrDataSource(new AssessmentErrorsReportJRDataSource(map));
			reportModel.setSessionFactory( ReportUtil.getSessionFactory() );
			
			// The dialog comes from a static accessor, so it is shared rather than created per
			// call; its shell is focused after opening.
			MultipleReportDialog dialog = MultipleReportDialog.getReportDialog();
			dialog.setReportModel(reportModel);
			dialog.open();
			dialog.getShell().setFocus();
		} catch(Exception e) {
			ExceptionHandler.handleException(e, false);
		    LogUtils.log(e.getStackTrace().toString(), "error");
			//FIXME: need exception message popup here
			return -1;
		}
		return 0;
	}
	
	/**
	 * The dialog is opened inside BusyIndicator.showWhile, so a busy cursor is shown while it
	 * opens. It always returns 0.
	 */
	private int generateAssessmentReport ( final String userId, final com.eldano.jhaven.dao.dt.Topic topic ) {
		final Shell parent = editorPart.getSite().getShell();
		BusyIndicator.showWhile(parent.getDisplay(), new Runnable() {
            public void run() {
		        GenerateAssessmentReport dialog = new GenerateAssessmentReport(parent, userId, topic.getId());
				dialog.open();
            }
        });
	    return 0;
	}
	
	/**
	 * Shows the localized screen description for screen-reader users in a modal OK message box on
	 * the editor's shell.
	 */
	public void accessiblePopup() {
	    Shell activeShell = editorPart.getSite().getShell();
	    String screenText = Messages.getString("AbstractionMasterDetailBlock.Assessment.508ScreenDescription");
	    MessageBox mb = new MessageBox(activeShell, SWT.ICON_QUESTION | SWT.OK);
	    mb.setMessage(screenText);
	    mb.setText("Assessment Screen");
	    mb.open();		
	}
	
}
