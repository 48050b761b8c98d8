package com.eldano.jhaven.topic.ui.master.detail;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.ui.UiPlugin;
import com.eldano.jhaven.topic.ui.editors.LabelContribution;
import com.eldano.jhaven.topic.ui.editors.TimerContribution;
import com.eldano.jhaven.topic.ui.util.CARTFormValidationUtil;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.part.EditorPart;
import org.ifmc.qms.module.ModuleManagerFactory;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.module.util.ModuleUtil;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.security.ui.timeout.LoginTimeOutManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.ui.parts.GraphicalTopicViewer;
import org.ifmc.qms.topic.ui.parts.LifecycleManager;
import org.ifmc.qms.topic.ui.view.FilterAction;
import org.ifmc.qms.topic.ui.view.QuestionFilter;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.topic.util.DemographicModelUtil;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.view.handlers.formvalidation.FormValidationAdapter;

/**
 * Editor for one assessment. It builds the master/detail block and a toolbar with the
 * answered-question filter, status, pause button, timer and user/facility label. While it is open,
 * a part listener keeps the user on it and hides other action sets.
 */
public class AbstractionMasterDetailEditor extends EditorPart
{
    private final String LOCKED = "LOCKED";
    private final String NOTLOCKED = "NOT LOCKED";
    public final static String ID = "org.ifmc.cart.topic.master.detail.ui.AbstractionMasterDetailEditor";

    protected LabelContribution status;
    protected LabelContribution userFac;
    protected ActionContributionItem clock;
    protected TimerContribution timer;

    private String oldWorkbenchTitle;

    private AbstractionMasterDetailBlock block;
    PartListener partListener;
    protected Action questionFilterAction;

    private TopicViewHandler viewHandler;
    private TopicManager moduleTopicManager;
    FormValidationAdapter fvaAbstraction = null;
    FormValidationAdapter fvaPatient = null;

    //session scoped array of open editors key is editor title
    private String title = "Assessments";

    //Reference to the current user's session
    private ISession session = null;

    public TopicManager getModuleTopicManager()
    {
        return moduleTopicManager;
    }

    public TopicViewHandler getViewHandler()
    {
        return viewHandler;
    }

    /**
     * This is a callback that will allow us
     * to create the viewer and initialize it.
     */
    @Override
    public void createPartControl(Composite parent)
    {
        //Get the current user's session to get the 508 compliance flag
        session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        // Anything other than the exact string "true", including a missing attribute, counts as
        // disabled and removes the accessible buttons.
        String enable508 = (String) session.getAttribute("enable508features");
        //If accessibility isn't enabled, remove the accessible abstraction buttons
        if(!StringUtils.equals(enable508, Boolean.TRUE.toString()))
            removeAccessible();
        
        ManagedForm form = new ManagedForm(parent);
        // The block needs this editor for its constructor. The part name, topic manager and
        // validators are already set by init at this point.
        block = new AbstractionMasterDetailBlock(this);

        // make our wonderful actions.
        makeActions();

        // create all the parts.
        block.createContent(form);

        // The filter wraps the tree viewer, which exists only after block.createContent has run.
        questionFilterAction = new FilterAction("Answered Questions", 
        		block.getViewer().getTreeViewer(), new QuestionFilter());
        questionFilterAction.setImageDescriptor(UiPlugin
		  		  .getImageDescriptor("icons/elcl16/filter_ps.gif"));
        questionFilterAction.setToolTipText("Show/Hide Answered Questions");        
        contributeToActionBars();
        // Set to checked before the run() call below, so the first run starts from the checked
        // state.
        questionFilterAction.setChecked(true);
        // Runs after contributeToActionBars so the toolbar items it removes are already present.
        if (DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly())
        	this.removeVutButton();

        questionFilterAction.run();
        //Save the topic on opening unless the user may only view it
        if (!DataModelUtil.isUserViewOnly() && !DataModelUtil.isUserTempViewOnly())
        	block.getDetailPage().getQuestionPage().doSave(false, false);
        //Move the focus back to the first question after a save
        block.getDetailPage().getQuestionPage().setFocus();
    }

    public AbstractionMasterDetailBlock getBlock()
    {
    	return block;
    }

    @Override
    public void setFocus()
    {
    }

    /**
     * Saves the questions and demographics and updates the workbench title.
     */
    public void doSave(IProgressMonitor monitor)
    {
    	// Questions are saved first, then the demographics viewer is refreshed and saved. The cast
    	// requires the demographics viewer to be a GraphicalTopicViewer. The title is updated last
    	// because the lock state depends on the saved ReabCompleteDate.
    	block.getDetailPage().getQuestionPage().doSave();
    	block.getDetailPage().getDemoPage().getViewer().refresh();
        ((GraphicalTopicViewer) block.getDetailPage().getDemoPage().getViewer()).doSave();
        updateWorkbenchTitle();
    }

    @Override
    public void doSaveAs()
    {
        // Save As not allowed in topic master detail editor.
    }

    /**
     * We get the Topic model here and set the part name.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
      // The input must be an AbstractionMasterDetailEditorInput carrying a CARTTopicRequest; any
      // other input fails here with a ClassCastException.
      CARTTopicRequest model = (CARTTopicRequest) ((AbstractionMasterDetailEditorInput) input).getData();
      Topic topic = (Topic) model.getTopicDAO();
      
      // Both validators opened here are closed in dispose.
      fvaAbstraction = CARTFormValidationUtil.initializeDemographicExpressionService(model.getDemographic(), "3.0");  
      fvaPatient = CARTFormValidationUtil.initializePatientExpressionService(model.getPatient());  
      
      // Site and input must be set before setPartName. It reads the shell title through the site,
      // and updateWorkbenchTitle reads the editor input.
      setSite(site);
      setInput(input);
      setPartName(input);
      setTopic(topic);
    
      // The listener sees events for every part in the workbench, not only this editor. It is
      // removed again in dispose.
      partListener = new PartListener();
      UiPlugin.getDefault().getLifecycleManager().addPartListener(partListener);
    }

    @Override
    public boolean isDirty()
    {
        // Valid only after createPartControl has built the block.
        return block.getDetailPage().isDirty();
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        return false;
    }

    private Topic topic = null;

    public Topic getTopic()
    {
        return topic;
    }

    public void setTopic(Topic topic)
    {
        this.topic = topic;
    }

    //On close of the editor we need to clean up the filter entries in the session
    @Override
    public void dispose()
    {
    	// Restores the shell title that setPartName saved before the editor changed it.
    	getSite().getShell().setText(oldWorkbenchTitle);
    	
        // The session field is assigned only in createPartControl, so it stays null if the
        // controls were never created.
        if(session != null)
        {
            org.ifmc.qms.topic.Topic topic = block.getDetailPage().getQuestionPage().getTopicManager().getModel();
            // remove the attributes for filtered modifier codes as they are session level
            for (String codeString : DataModelUtil.getLookupTypes(topic))
            {
            	// Filtered-code entries are kept per lookup type in the session, which outlives
            	// this editor, so they are cleared here.
            	session.removeAttribute(codeString + "FILTERED_CODE");
            }
        }

        if (status != null)
        {
        	status.dispose();
        	status = null;
        }
        if(userFac != null) {
			userFac.dispose();
			userFac = null;
		}
        if (clock != null)
        {
        	clock.dispose();
        	clock = null;
        }

        if (timer != null)
        {
        	timer.dispose();
        	timer = null;
        }
        if (questionFilterAction != null)
        {
        	questionFilterAction = null;
        }
        
        // The question and demographics pages are disposed before the block that holds them.
        // The block is null when the controls were never created.
        AbstractionDetailPage adp = block != null ? block.getDetailPage() : null;
        
        if (adp != null)
        {
	        QuestionPage qp = adp.getQuestionPage();
	        
	        if (qp != null)
	        {
	        	qp.dispose();
	        }
	        
	        qp = null;
        }
        adp = block != null ? block.getDetailPage() : null;
        if (adp != null)
        {
        	DemographicsPage dp = adp.getDemoPage();
        	
        	if (dp != null)
        	{
        		dp.dispose();
        	}
        	
        	dp = null;
        }
        if (block != null)
        	block.dispose();
        block = null;
               
        UiPlugin.getDefault().getLifecycleManager().removePartListener(partListener);
        if (partListener != null)
        {
        	partListener.dispose();
        	partListener = null;
        }
        if (viewHandler != null)
        {
        	viewHandler = null;        	
        }

        if (moduleTopicManager != null)
        {
        	moduleTopicManager = null;	        	
        }
        
        // Closes the validators opened in init.
        CARTFormValidationUtil.closeValidator(fvaAbstraction);
        CARTFormValidationUtil.closeValidator(fvaPatient);
       
        // Get Session Manager
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        // CURRENT_MODULE is stored by setPartName; the module manager for that request is stopped
        // on close.
        IModuleRequest mr = (IModuleRequest) session.getAttribute("CURRENT_MODULE");
        
        ModuleManagerFactory.getInstance().stopModuleManager(mr);
        
        // The base class is disposed last, after everything that still uses the site and shell.
        super.dispose();
    }

    /**
     * Set up all the actions for the actionbars.
     */
    protected void makeActions()
    {
        // Make the status label
        status = new LabelContribution(100);
        status.setText("Pending");
        status.setToolTipText("Assessment status");
        
        //Make the user/facility label
        userFac = new LabelContribution(400);
        
        // The session must hold a USER. The module request must be a CARTTopicRequest with a
        // patient and provider, or building the label fails.
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        User user = (User) session.getAttribute("USER");

        userFac.setText(user.getId() + " / " + ((CARTTopicRequest) moduleTopicManager.getModuleRequest()).getPatient().getProvider().getFacilityName());
        userFac.setToolTipText("User/Agency");
        
        // Make the pause clock button
        Action pauseAction = new Action()
        {
            //
            // If the user pauses the time, we remain paused until they press OK.
            //
            @Override
			public void run()
            {
                // openInformation blocks until the dialog is dismissed, so the timer stays stopped
                // until the user clicks OK.
                timer.stop();
                MessageDialog.openInformation(getEditorSite().getShell(), "Paused", "Timer is currently paused. Click OK to resume timer.");
                timer.start();
            }
        };
        pauseAction.setText("Pause");
        pauseAction.setImageDescriptor(UiPlugin.getImageDescriptor("icons/clock.gif"));
        pauseAction.setToolTipText("Pause Timer");
        clock = new ActionContributionItem(pauseAction);

        // Make the timer
        timer = new TimerContribution();
        timer.setToolTipText("Total assessment time");
    }

    protected void contributeToActionBars()
    {
        IActionBars actionBars = getEditorSite().getActionBars();
        IToolBarManager mgr = actionBars.getToolBarManager();
        mgr.add(questionFilterAction);
        mgr.add(new Separator());
        mgr.add(status);
        mgr.add(new Separator());
        mgr.add(clock);
        mgr.add(timer);
        mgr.add(new Separator());
        mgr.add(userFac);
    }

    protected void updateStatus(String status)
    {
        this.status.setText(status);
    }

    protected String getStatus()
    {
        return this.status.getText();
    }

    protected void startTimer()
    {
        timer.start();
    }

    protected void stopTimer()
    {
        timer.stop();
    }

    protected BigInteger getTotalTime()
    {
        return BigInteger.valueOf(timer.getTime());
    }

    /**
     * A null time resets the timer to 0. Values outside the int range keep only their low 32 bits,
     * as BigInteger.intValue does.
     */
    protected void setTotalTime(BigInteger time)
    {
        int t = 0;
        if (time != null)
        	t = time.intValue();

        timer.setTime(t);
    }

    /**
     * Sets up the topic manager and view handler for the input
     * and uses the topic's tab title as the part name.
     *
     * @param inputData
     */
    protected void setPartName(Object inputData)
    {
        // Saved before updateWorkbenchTitle changes the shell text, so dispose can restore it.
        oldWorkbenchTitle = getSite().getShell().getText();
        updateWorkbenchTitle();
        
        CARTTopicRequest model = (CARTTopicRequest) ((AbstractionMasterDetailEditorInput) inputData).getData();
        
        // The current topic manager is reused if there is one; otherwise one is obtained from the
        // factory for this request.
        moduleTopicManager = ModuleUtil.getCurrentTopicManager();
        
        if (moduleTopicManager == null)
        {
        	moduleTopicManager = (TopicManager) ModuleManagerFactory.getInstance().getModuleManager(model);
        }
        
        
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());

        // Add the Module Request to the session, in case we need it later.
        session.setAttribute("CURRENT_MODULE", model);

        viewHandler = new TopicViewHandler(moduleTopicManager);

        Topic topic = (Topic) model.getTopicDAO();

        // Calls the String overload, so the tab shows the topic's assessment tab title.
        setPartName(topic.getAsmntTabTitle());
    }
    
    /**
     * Only CDAC users get this title; other users' shell text is left alone. For example, control
     * number "A100" on an unlocked topic gives "A100 - NOT LOCKED". Without a control number the
     * title is just "NOT LOCKED".
     */
    private void updateWorkbenchTitle()
    {
        if ( AdminUtil.isTheUserCDAC() )
        {
        	CARTTopicRequest modelRequest = (CARTTopicRequest) ((AbstractionMasterDetailEditorInput) this.getEditorInput()).getData();
        	DemographicModelUtil demoUtil = new DemographicModelUtil();
        	boolean locked = isTopicLocked(modelRequest);
        	
        	String controlNumber = (String) demoUtil.getDemographicProperty(modelRequest.getDemographic(), "AbstractionControlNumber");
        	String title = "";
        	
        	if (controlNumber != null)
        	{
        		title = controlNumber + " - ";
        	}
        	
        	title += locked ? LOCKED : NOTLOCKED;
        	getSite().getShell().setText(title);
        }

    }

    /**
     * Assessment lock logic
     */
    private boolean isTopicLocked(CARTTopicRequest modelRequest)
    {
    	DemographicModelUtil demoUtil = new DemographicModelUtil();
    	// A topic counts as locked exactly when its ReabCompleteDate demographic property is set.
    	return demoUtil.getDemographicProperty(modelRequest.getDemographic(), "ReabCompleteDate") != null;
    }

    /**
     * Lets the pages tell the workbench that isDirty may have changed.
     */
    public void fireDirtyChange()
    {
    	firePropertyChange(IEditorPart.PROP_DIRTY);
    }
    
    private class PartListener implements IPartListener2
    {

        @Override
        public void partActivated(IWorkbenchPartReference partRef)
        {
        	LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
        	// Input equality matches any AbstractionMasterDetailEditorInput, so this finds any
        	// editor of this kind on the active page.
        	if (lcManager.getActivePage().findEditor(AbstractionMasterDetailEditor.this.getEditorInput()) == null)
        	{
        		// this wasn't our editor who is getting activated
        		return;
        	}
        	
        	// if the vut is being activated, then disable the menu items 
            if(partRef.getId().equals(ID)) 
            {
            	IWorkbenchPage iwp = lcManager.getActivePage();
                if(iwp != null) {
                    showMenuItems(false, lcManager);
                }
            }
        }

        @Override
        public void partBroughtToTop(IWorkbenchPartReference ref)
        {
            LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
            
            if (lcManager.getActivePage().findEditor(AbstractionMasterDetailEditor.this.getEditorInput()) == null)
        	{
        		// this wasn't our editor who is getting moved to the top
        		return;
        	}

            // if the part being brought to the top isn't this kind of
            // editor, show the warning
            if(!ref.getId().equals(ID))
            {
                //
                // Warn and bring this editor back to the top asynchronously: while this editor
                // closes, the workbench brings the next one to the top before this one is gone.
                //
                Display.getDefault().asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        IEditorPart ep = lcManager.getActivePage().findEditor(AbstractionMasterDetailEditor.this.getEditorInput());
                        if (ep == null)
                            return;
                        MessageDialog.openWarning(getSite().getShell(), "Stop", MessageFormat
                                .format("{0} cannot be accessed while an assessment is being edited.", new Object[]
                                {
                                    ref.getPartName()
                                }));
                        lcManager.getActivePage().bringToTop(ep);
                        ep.setFocus();
                    }
                });
            }
        }

        @Override
        public void partClosed(IWorkbenchPartReference partRef)
        {
        	// After a session timeout, the lock release and menu restore are skipped.
        	if(LoginTimeOutManager.isSessionTimedOut())
        		return;

            // release the row lock held by the current user
            User currentUser = (User)session.getAttribute("USER");
            // Runs for every closed part, but the row lock is deleted only when this kind of
            // editor closes and the lock belongs to the current user.
            LockTable currentLock = LockTableUtil.getRowLockLockForUser(currentUser.getId());
            if (currentLock != null && partRef.getId().equals(ID))
            {
                if (currentLock.getUserId().equals(currentUser.getId()))
                {
                    LockTableUtil.delete(currentLock);
                }
            }

        	LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
        	
            // Only closing an editor with this ID restores the action sets and updates the
            // open-editor list.
            if(partRef.getId().equals(ID))
            {
            	lcManager.removePartListener(partListener);
            	
            	if (lcManager != null)
            	{
            		IWorkbenchPage iwp = lcManager.getActivePage();
                    if(iwp != null) {
                        showMenuItems(true, lcManager);
                    }

                    //Remove the topic in session that is in array of open editors
                    subtractFromOpenArray();
                    //if no more topics are open then show the accessibility action set
                    if(getOpenCounter() == 0) {
                        partRef.getPage().showActionSet("cart.admin.accessible.actionset");
                    }
            	}
            }
        }
        
        @Override
        public void partDeactivated(IWorkbenchPartReference partRef) {
        }
        
        @Override
        public void partOpened(IWorkbenchPartReference partRef) {
        	LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
            // Opening an editor of this kind records it in the session and hides the accessibility
            // action set.
            if(partRef.getId().equals(ID) && lcManager != null)
            {
            	IWorkbenchPage iwp = lcManager.getActivePage();
                if(iwp != null) {
                    showMenuItems(true, lcManager);
                }

                //update session attribute that topic was opened
                addToOpenArray();

                //if any from open editors hide accessibilty action set
                partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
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

		public void dispose()
		{
			LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
        	lcManager.removePartListener(this);
		}
    }

    /**
     * Removes the VUT entry from the File menu stored in the session and from this editor's
     * toolbar. It is used for view-only and temporary view-only users.
     */
    private void removeVutButton(){
    	Map session = RCPSessionManager.newInstance().getCurrentSession();
    	MenuManager mm = (MenuManager)session.get("FILE_MENU");
    	IContributionItem[] items = mm.getItems();
    	List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
    	// Matches are collected during the scan and removed only after it finishes.
    	for(IContributionItem item: items) {
    		if(item.getId() != null && 
            item.getId().equals("cart.cdac.cdacabstractor.manager.abstractor.cdac.vut.dataentry.master.detail.editor")) {
    			item.setVisible(false);
    			item.update();
    			itemsToRemove.add(item);
    		}
    	}

    	for(IContributionItem item : itemsToRemove) {
    		mm.remove(item);
    	}
    	
    	mm.update();
    	 
    	//Get a handle on the root toolbar.
        IActionBars actionBars = getEditorSite().getActionBars();
        IToolBarManager mgr = actionBars.getToolBarManager();
        IContributionItem[] toolBarItems = mgr.getItems();
        for(IContributionItem item: toolBarItems) {
            if(item.getId() != null && 
               item.getId().equals("cart.cdac.cdacabstractor.manager.abstractor.cdac.vut.dataentry.master.detail.editor")) {
               item.setVisible(false);
               item.update();
               itemsToRemove.add(item);
            }
        }
    	
        //removing the toolbar items from the manager.
        for(IContributionItem item : itemsToRemove) {
            mgr.remove(item);
        }
    }
    
    // Hides or shows the action sets that are not available while
    // the editor is active.
    private void showMenuItems(boolean show, LifecycleManager lcManager)
    {
        // False hides the five action sets while an assessment is active; true shows the same five
        // again.
        if (!show)
        {
            lcManager.getActivePage().hideActionSet("com.eldano.jhaven.topic.ui.abstraction.actionset");
            lcManager.getActivePage().hideActionSet("cart.admin.actionSet");
            lcManager.getActivePage().hideActionSet("cart.report1.actionSet");
            lcManager.getActivePage().hideActionSet("cart.admin.changeArchiveFileLocationSet");
            lcManager.getActivePage().hideActionSet("cart.importexport.actionSet");
        }
        else
        {
            lcManager.getActivePage().showActionSet("com.eldano.jhaven.topic.ui.abstraction.actionset");
            lcManager.getActivePage().showActionSet("cart.admin.actionSet");
            lcManager.getActivePage().showActionSet("cart.report1.actionSet");
            lcManager.getActivePage().showActionSet("cart.admin.changeArchiveFileLocationSet");
            lcManager.getActivePage().showActionSet("cart.importexport.actionSet");
        }
    }
    
    //
    //On opening a new editor add to array of open editors.
    private void addToOpenArray() {
        // The title is the same constant for every instance, so the contains check keeps at most
        // one entry in the list.
        if(session.getAttribute("openEditors") != null) {
          ArrayList<String> list = (ArrayList<String>)session.getAttribute("openEditors");
          if(!list.contains(title)) {
              list.add(title);
              session.setAttribute("openEditors", list);
          }
        }
        else {
            ArrayList<String> list = new ArrayList<String>();
            list.add(title); //add this opened editor to array.
            session.setAttribute("openEditors", list);
        }
    }
    
    //
    //On closing an editor remove from array of open editors.
    private void subtractFromOpenArray() {
        // If the list is missing, an empty list is stored in its place.
        if(session.getAttribute("openEditors") != null) {
            ArrayList<String> list = (ArrayList<String>)session.getAttribute("openEditors");
            if(list.contains(title)) {
                list.remove(title);
                session.setAttribute("openEditors", list);
            }
        }
        else {
            ArrayList<String> list = new ArrayList<String>();
            session.setAttribute("openEditors", list);
        }
    }
    
  //
  //return 1 if any editor is open, otherwise 0.
  private int getOpenCounter() {
      // Returns 1 or 0, not a count of open editors.
      if(session.getAttribute("openEditors") != null) {
        ArrayList<String> list = (ArrayList<String>)session.getAttribute("openEditors");
        return list.size() > 0 ? 1 : 0;
      }
      else {
        return 0;
      }
  }

  /**
   * Removes the accessible view-only entry from the File menu and the toolbar, then hides the
   * accessibility action set. It runs before the block is built, so it relies only on the site and
   * the session.
   */
  public void removeAccessible(){
  	//Need to remove the accessibility related menu items and actions here for Admin
  	Map session = RCPSessionManager.newInstance().getCurrentSession();
  	MenuManager mm = (MenuManager)session.get("FILE_MENU");
  	IContributionItem[] items = mm.getItems();
  	List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
  	for(IContributionItem item: items) {
  		if(item.getId() != null && 
           item.getId().equals("cart.cdac.admin.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action"))  {
  			item.setVisible(false);
  			item.update();
  			itemsToRemove.add(item);
  		}
  	}
  	//removing the menu items from the manager.
  	for(IContributionItem item : itemsToRemove) {
  		mm.remove(item);
  	}
  
  	//Updating the menu manager.
  	mm.update();
  
  	//Get a handle on the root toolbar.
  	IActionBars actionBars = getEditorSite().getActionBars();
  	IToolBarManager mgr = actionBars.getToolBarManager();
  	IContributionItem[] toolBarItems = mgr.getItems();
  	for(IContributionItem item: toolBarItems) {
  		if(item.getId() != null && 
         item.getId().equals("cart.cdac.admin.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action")) {
  			 item.setVisible(false);
  			 item.update();
  			itemsToRemove.add(item);
  		}
  	}
  
  	//removing the toolbar items from the manager.
  	for(IContributionItem item : itemsToRemove) {
  		mgr.remove(item);
  	}
  
  	//also hide the check box of enable accessibilty action set. 
  	getSite().getPage().hideActionSet("cart.admin.accessible.actionset");
    }
  
}
