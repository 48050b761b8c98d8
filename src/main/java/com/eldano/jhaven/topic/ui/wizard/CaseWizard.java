package com.eldano.jhaven.topic.ui.wizard;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.app.APPPlugin;
import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.AssessmentDeterminationDAO;
import com.eldano.jhaven.dao.AssessmentHistoryDAO;
import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.MeasuresDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Measure;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.formvalidation.FormFields;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.impl.AbstractionManager;
import com.eldano.jhaven.topic.ui.Messages;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditorInput;
import com.eldano.jhaven.topic.ui.model.PreferencesModel;
import com.eldano.jhaven.topic.ui.util.CARTTopicUtil;
import com.eldano.jhaven.topic.ui.util.TopicUtil;
import com.eldano.jhaven.topic.util.DemographicUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.hibernate.Cache;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.entity.demographic.Demographic;
import org.ifmc.qms.entity.demographic.DemographicFactory;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.module.ModuleManagerFactory;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.service.exceptions.ServiceException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.util.DemographicModelUtil;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.ProjectUtils;

/**
 * The "New Case" wizard. This captures the new case, basically instantiating
 * the case objects and preference model handling, save, cancel, etc.
 * 
 */
public class CaseWizard extends Wizard implements INewWizard, ICaseWizard {

	CaseInfoPage caseInfoPage;
	AbstractionSearchPage caseSearchPage;
	private CARTTopicRequest cartTopicRequest;

	public CARTTopicRequest getCartTopicRequest() {
		return cartTopicRequest;
	}

	public void setCartTopicRequest(CARTTopicRequest cartTopicRequest) {
		this.cartTopicRequest = cartTopicRequest;
	}

	/** Model that holds the values taken from the preferences page */
	private PreferencesModel preferenceModel = new PreferencesModel();
	private boolean showCaseSearch;

	/**
	 * Adds all wizard pages to this wizard.
	 */
	@Override
	public void addPages() {
		ISession session = SessionManager
				.newInstance()
				.getSession(
						PerspectiveUtils.getCurrentPerspectiveId());
		boolean enable508features = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"), 
				Boolean.TRUE.toString());

		// substitute the patient's first and last name into the title
		String replaceString = Messages.getString("CaseWizard.wizard.title");
		String pageTitle;
		
		// This needs a request with a patient already loaded by init, because the patient's first
		// and last names fill the title placeholders.
		Patient patient = cartTopicRequest.getPatient();
		pageTitle = MessageFormat.format(replaceString,
				patient.getFirstName(), patient.getLastName());
		
		// With 508 features the patient title goes to the window and the page titles stay empty.
		// Otherwise the window gets the generic title and each page gets the patient title.
		if (enable508features) {
			setWindowTitle(pageTitle);
			caseInfoPage = new CaseInfoPage("");			
			caseSearchPage = new AbstractionSearchPage("");
		} else {
			setWindowTitle(Messages.getString("CaseWizard.window.title"));			
			caseInfoPage = new CaseInfoPage(pageTitle);
			caseSearchPage = new AbstractionSearchPage(pageTitle);
		}
		caseInfoPage.setDescription("");
		addPage(caseInfoPage);
		caseSearchPage.setDescription(Messages
				.getString("CaseWizard.CaseSearchPage.description"));
		addPage(caseSearchPage);
	}

	/**
	 * Called by the wizard framework to determine if the wizard is ready to
	 * finish. The case is "finishable" if the case info page is current and
	 * complete (and the request is not in edit mode), or if the case search
	 * page is current and complete.
	 * 
	 * @return boolean <b>true</b> if the wizard is able to finish; <b>false</b>
	 *         otherwise.
	 */
	@Override
	public boolean canFinish() {
		// In EDIT mode the wizard can finish only from the search page.
		return (caseInfoPage.isCurrentPage()
				&& caseInfoPage.isPageComplete() && cartTopicRequest.getMode() != CARTTopicRequest.Mode.EDIT)
				|| (caseSearchPage.isCurrentPage() &&
				caseSearchPage.isPageComplete());
	}
	
	/**
	 * This is true only in ADD mode and only when the request already holds at least one
	 * abstraction.
	 */
	public boolean isNewAb() {
		Topic[] abs = cartTopicRequest.getAllCartAbstraction();
		boolean isNewAb = false;
		if (abs.length > 0) {
			isNewAb = cartTopicRequest.getMode() != null
			&& cartTopicRequest.getMode().equals(
					CARTTopicRequest.Mode.ADD);
		}
		LogUtils.log("isNewAb(): " + isNewAb, "KH"); 
		return isNewAb;
	}

	@Override
	public boolean performFinish() {
		
		// The save runs later on the UI thread, so this method returns true and the wizard closes
		// before any of the work below happens. Errors raised there can no longer keep the wizard
		// open; they are only reported.
		Display.getDefault().asyncExec(
		new Runnable() {

			@Override
			public void run() {
				try {
					// A failure there is shown to the user and ends the finish.
					if (!setTopicRequest())
						return;
					
					ISession session = SessionManager
							.newInstance()
							.getSession(
									PerspectiveUtils.getCurrentPerspectiveId());
					
					Topic topic = (Topic) cartTopicRequest.getTopicDAO();
					User currentUser = (User) session.getAttribute("USER");
					
					Boolean client = (Boolean) session.getAttribute("client");

					// A lock on the topic is taken only when the session marks this as a client.
					if(client)
						LockTableUtil.createLock("topic", topic.getId(), currentUser.getId());

					CARTTopicRequest model = cartTopicRequest;
					TopicManager moduleTopicManager = (TopicManager) ModuleManagerFactory
							.getInstance().getModuleManager(model);

					try {					
						Set<Answer> ans = topic.getAnswers();
						
						ArrayList<Answer> ansAdd = new ArrayList<Answer>();
						ArrayList<Answer> ansDelete = new ArrayList<Answer>();
						ArrayList<String> handled = new ArrayList<String>();
						
						PatientMap.loadSearchArea(null);
								
						// Each patient form field is refreshed once per question code. The shared
						// handled list is also passed to refreshAnswer, so a later answer with an
						// already seen code is skipped.
						for ( Answer a : ans ) {
							String qc = a.getQuestionCode();
							
							if (FormFields.patientFormFields.contains(qc)) {
								if (handled.contains(qc))
									continue;
								
								handled.add(qc);
								
								PatientMap.refreshAnswer(model.getPatient(), a, qc, handled, ans, topic, ansDelete, true, ansAdd);
								
							}
						}
						// finally, add any patient form fields that have no answer yet.
						for (String qc : FormFields.patientFormFields ) {
							if (!handled.contains(qc)) {
								Answer a = new Answer();
								a.setQuestionCode(qc);
								a.setRowId(0);
								PatientMap.refreshAnswer(model.getPatient(), a, qc, handled, ans, topic, ansDelete, true, ansAdd);
							}
						}
						
						// New answers are gathered in ansAdd and added to the topic's set only
						// after the loop above has finished iterating that set.
						for (Answer a: ansAdd) {
							ans.add(a);

						}
						
						// The M0010 answer mirrors the provider's facility CMS certification
						// number. When that number is empty, any M0010 answers that the refresh
						// added are taken out again.
						Provider currProvider = topic.getPatient().getProvider();
						String ccn = currProvider.getFacilityCmsCertificationNumber();
						if (ccn != null && ccn.length() > 0) {
							Answer a = new Answer();
							a.setQuestionCode("M0010");
							a.setName(currProvider.getFacilityCmsCertificationNumber());
							a.setDescription(currProvider.getFacilityCmsCertificationNumber());
							a.setRowId(0);
							ans.add(a);
						} else {
							//if provider ccn is removed, we have to remove m0010 answer from topic
							Iterator<Answer> iter = ansAdd.iterator();
							while(iter.hasNext()) {
								Answer a = iter.next();
								if (a.getQuestionCode().equalsIgnoreCase("M0010")) {
									ans.remove(a);
								}
							}
						}
						
						// then replace topic answers with the refreshed set.
						topic.setAnswers(ans);

						TopicViewHandler tvh = new TopicViewHandler(moduleTopicManager);
						//collectedAnswers is the set of answers (working copies) collected from our
						//focus control, handed to the view handler for saving.
						session.setAttribute("collectedAnswers", ans);
						session.setAttribute("answersToDelete", null);
						// The order is: view handler save, DAO save of the topic, assessment
						// history, then reload of the view.
						tvh.saveCurrentTopicToDatabase();
					
						TopicDAO tDAO = new TopicDAO();
						tDAO.save(topic);
						
						AssessmentHistoryDAO aDAO = new AssessmentHistoryDAO();
						aDAO.createAssessmentHistory(topic);

						tvh.load();
					} catch (ServiceException e) {
						ExceptionHandler.handleException(e, true);
					} catch (Exception e) {
						ExceptionHandler.handleException(e, true);
					}
					
					// The editor is opened even when the save above failed with a caught
					// exception.
					PlatformUI
							.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().openEditor(new AbstractionMasterDetailEditorInput(cartTopicRequest),
									"org.ifmc.cart.topic.master.detail.ui.AbstractionMasterDetailEditor");					
					
				} catch (PartInitException e) {
					ExceptionHandler.handleException(e, true);
				}
			}
				
		});
		return true;
	}

	/**
	 * Overrides Wizard.performCancel() and stops the module manager of the
	 * current request.
	 */
	@Override
	public boolean performCancel() {

		// The module manager is stopped later on the UI thread, after the wizard has already
		// closed.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				ModuleManagerFactory.getInstance().stopModuleManager(
						cartTopicRequest);
			}
		});

		return true;
	}
	
	/**
	 * Returns the patient's newest topic with measure "01", ordered by SOC date and then by create
	 * date, or null when there is none. It uses a session of its own, which is closed here.
	 */
	private TopicLT getLatestRFA1() {
		TopicLTDAO tDAO = new TopicLTDAO();
		Session session = null;
			try {
				session = tDAO.getSessionFactory().openSession();
			} catch (HibernateException e) {
				e.printStackTrace();
			} catch (org.ifmc.qms.hibernate.HibernateException e) {
				e.printStackTrace();
			}
		Transaction t = session.beginTransaction();
		 session.flush();
		 Criteria c = session.createCriteria(TopicLT.class,"topic")
	            .createAlias("patient","pat");
         c.add(Restrictions.eq("topicMeasure", "01"));
         c.addOrder(Order.desc("socDate"));
         c.addOrder(Order.desc("createDate"));
         c.add(Restrictions.eq("pat.id", cartTopicRequest.getPatient().getId()));
         c.setMaxResults(1);
         TopicLT p = (TopicLT)c.uniqueResult();
         t.commit(); // regardless of results
		 session.close();
		
		return p;
	}

	/**
	 * Returns the patient's newest topic with measure "03", ordered by ROC date and then by create
	 * date, or null when there is none. It uses a session of its own, which is closed here.
	 */
	private TopicLT getLatestRFA3() {
		TopicLTDAO tDAO = new TopicLTDAO();
		Session session = null;
		try {
			session = tDAO.getSessionFactory().openSession();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		Transaction t = session.beginTransaction();
		session.flush();
		Criteria c = session.createCriteria(TopicLT.class,"topic")
		.createAlias("patient","pat");
		c.add(Restrictions.eq("topicMeasure", "03"));
		c.addOrder(Order.desc("rocDate"));
		c.addOrder(Order.desc("createDate"));
		c.add(Restrictions.eq("pat.id", cartTopicRequest.getPatient().getId()));
		c.setMaxResults(1);
		TopicLT p = (TopicLT)c.uniqueResult();
		t.commit(); // regardless of results
		session.close();

		return p;
	}

	/**
	 * Builds the topic request from the case info page, sets the demographic
	 * values, launches the abstraction and saves the topic with its assessment
	 * determinations and measure. Nothing is done if the topic was already
	 * reabstracted. Returns false when a step failed; the error has then been shown.
	 */
	private boolean setTopicRequest() {
		
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		try {
			activeShell.setCursor(activeShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));

			if (savable()) { //This checks for reabstracted version. If already reabstracted it wont save					
					TopicManager moduleTopicManager = null;

					// In ADD mode the request is rebuilt for the chosen topic, using the time
					// period that contains the target date.
					if (cartTopicRequest.getMode().equals(CARTTopicRequest.Mode.ADD)) {
						
						// derive the time period for the selected topic
						TimePeriod tp = ProjectUtils.getTimePeriodForSelectedTopic(APPPlugin.appName(), caseInfoPage.getTopic(),
								caseInfoPage.getTargetDate());
						cartTopicRequest = CARTTopicUtil.createCARTTopicRequest(
								cartTopicRequest,
								caseInfoPage.getTopic(), tp, cartTopicRequest.getMeasures());

					}

					// If mode is Add or search edit then only set the demographic						

					if(cartTopicRequest.getMode().equals(CARTTopicRequest.Mode.ADD) ||
					   cartTopicRequest.getMode().equals(CARTTopicRequest.Mode.SEARCH_EDIT))	
					{		
					
						Demographic demo = cartTopicRequest.getDemographic(); 		
						DemographicModelUtil demoUtil = new DemographicModelUtil();
					
						if (demo == null) {
							demo = DemographicFactory.eINSTANCE.createDemographic();
						}
						demoUtil.setDemographicProperty(demo, "abstractionDate", caseInfoPage.getAbstractionDate());

						if (caseInfoPage.getAbstractor() != null) {
							demoUtil
								.setDemographicProperty(
										demo,
										"Abstractor",
										caseInfoPage
												.getAbstractor().getId());
						} else {
							demoUtil.setDemographicProperty(demo,
									"Abstractor",
									AdminUtil.getLoggedInUser().getId());
						}

						demoUtil.setDemographicProperty(demo, "AdmitDate", caseInfoPage.getAdmitDate());				

						ISession session = SessionManager.newInstance()
							.getSession(PerspectiveUtils.getCurrentPerspectiveId());
						
							// Set branch id
						if (cartTopicRequest.getMode().equals(CARTTopicRequest.Mode.ADD))
						{
							User u = (User) session.getAttribute("USER");
							Provider p = cartTopicRequest.getPatient().getProvider();
							
							if (u.getBranch() != null) {								

								Branch ub = u.getBranch();	

								// A branch id is set only when the user's provider is the
								// patient's provider, or when the user's branch id is "N" or "P".
								if(u.getProvider().getId().equalsIgnoreCase(p.getId()) || 
										ub.getBranchId().equalsIgnoreCase("N") || 
										ub.getBranchId().equalsIgnoreCase("P")) {
									CriteriaQuery bCQ = new CriteriaQuery();					
									bCQ.add(Restrictions.eq("id", u.getBranch().getId()));

									BranchDAO bDAO = new BranchDAO();
									Collection<Branch> brs = null;
									try {
										brs = bDAO.find(bCQ);

									} catch (SearchException e1) {
										e1.printStackTrace();
									}
									String branchId = null;

									// If the search returns several branches, the id of the last
									// one is kept. If it returns none, the BranchId is set to
									// null.
									Iterator<Branch> it = brs.iterator();
									while (it.hasNext()) {
										Branch br = it.next();
										branchId = br.getId();
									}
									demoUtil.setDemographicProperty(demo, "BranchId", branchId);
								}
							}

							// Predicts ROC and SOC dates from the patient's latest RFA1 and RFA3 topics.
							if (!caseInfoPage.getTopic().startsWith("1 -") && !caseInfoPage.getTopic().startsWith("3 -")){

									Date rfa1SOC = null;
									Date rfa3ROC = null;
									Date rfa3SOC = null;

									TopicLT rfa3 = getLatestRFA3();
									TopicLT rfa1 = getLatestRFA1();
									if (rfa1 != null)
										rfa1SOC = rfa1.getSocDate();
									if (rfa3 != null) {
										rfa3ROC = rfa3.getRocDate();
										rfa3SOC = rfa3.getSocDate();
									}
									
									Date socDate = null;
									Date rocDate = null;
									
									if (rfa1SOC == null) {
										if (rfa3SOC != null) {
											socDate = rfa3SOC;
											rocDate = rfa3ROC;
										}
									} else {
										// Worked example: if the RFA1 SOC is day 10 and the RFA3
										// ROC is day 20, the RFA3 SOC and ROC are used. If the
										// RFA3 ROC is day 5, the RFA1 SOC is used and no ROC is
										// set.
										if ((rfa3ROC != null) && rfa3ROC.after(rfa1SOC) ) {
											socDate = rfa3SOC;
											rocDate = rfa3ROC;
										} else {
											socDate = rfa1SOC;
											rocDate = null;
										}
										
									}
									
									if (rocDate != null)
										demoUtil.setDemographicProperty(demo, "RocDate", rocDate);

									if (socDate != null)
										demoUtil.setDemographicProperty(demo, "SocDate", socDate);
							}
						}

						//set the demographic object
						cartTopicRequest.setDemographic(demo);

						// The request is stored in the session before its module manager is looked
						// up and given the demographic.
						session.setAttribute("CURRENT_MODULE", cartTopicRequest);
						moduleTopicManager = (TopicManager) ModuleManagerFactory.
								getInstance().getModuleManager(cartTopicRequest);

						moduleTopicManager.getModel().setDemographic(demo);
					}

					if (cartTopicRequest.getMode().equals(CARTTopicRequest.Mode.SEARCH_EDIT)) {
						/* Here we need to have its main staging topic updated with new demographic info
						 * since the users updates demographic info from the Demographic screen in topic master detail UI*/
						DemographicUtil.mapDemographicToDAO(cartTopicRequest.getDemographic(), (Topic) cartTopicRequest.getTopicDAO()); 

					}

					// The abstraction is loaded from storage only in SEARCH_EDIT mode. In ADD mode
					// it starts from the request just built.
					boolean load = cartTopicRequest.getMode().equals(CARTTopicRequest.Mode.SEARCH_EDIT);

					CARTTopicUtil.launchAbstractionWithCorrectState(cartTopicRequest, moduleTopicManager,
							true, true, load, true, caseInfoPage.getMdsVersion());
					// reset the topic status values right after launching
					AbstractionManager.getInstance().firePropertyChange(cartTopicRequest.getTopicDAO());

					Topic t = ((Topic)cartTopicRequest.getTopicDAO());
					
					// Make sure topic has no assessment determinations
					Set<AssessmentDetermination> adSet = t.getAssessmentDetermination();
					AssessmentDetermination ad = null;
					AssessmentDeterminationDAO adDAO = new AssessmentDeterminationDAO();
					Iterator<AssessmentDetermination> iter = adSet.iterator();
					while(iter.hasNext()){
						ad = iter.next();
						adDAO.delete(ad);
					}					

					// assessment determinations entered on the case info page
					Map<String, AssessmentDetermination[]> ads = caseInfoPage.getAssDeters();

					//Adding assessment determination objects to topic
					Set<AssessmentDetermination> assDeters = ((Topic) cartTopicRequest.getTopicDAO())
											.getAssessmentDetermination();
					Set<AssessmentDetermination> newAssDeters = new HashSet<AssessmentDetermination>(); 
					//Replace the existing ones with the values entered on the case info page
					Iterator<AssessmentDetermination> iterator = assDeters.iterator();
					// An existing determination is replaced by all named entries entered for its
					// question code. Its code is then removed from the page's map, so that map is
					// changed by this step. Existing determinations with no entry on the page are
					// dropped from the new set.
					while(iterator.hasNext()){
						AssessmentDetermination determination = iterator.next();
						String questionCode = determination.getQuestionCode();						
						AssessmentDetermination[] entered = ads.get(questionCode);
						if(entered != null) {
							for(int i = 0;i<entered.length;i++){
								if(entered[i].getName() != null) {
									determination = new AssessmentDetermination();
									determination.setQuestionCode(entered[i].getQuestionCode());
									determination.setDescription(entered[i].getDescription());
									determination.setName(entered[i].getName());
									determination.setTopicId(t.getId());
									ads.remove(questionCode);
									newAssDeters.add(determination);
								}
							}
						}
					}

					// Codes left in the map were not on the topic before, and their named entries
					// are added as they are. Entries with a null name are never kept.
					Set<String> keys = ads.keySet();
					Iterator<String> key = keys.iterator();
					while(key.hasNext()) {
						AssessmentDetermination[] entered = ads.get(key.next());
						for(int i = 0;i<entered.length;i++){
							if(entered[i].getName() != null) {
								newAssDeters.add(entered[i]);
							}
						}
					}					
					t.setAssessmentDetermination(newAssDeters);

					String calcMeasure = caseInfoPage.getCalculatedMeasureSet();

					// Only the measure named after the calculated measure set survives. All other
					// measures are deleted, and a new one is created when none matches.
					Set<Measure> measures = t.getMeasures();
					Measure measure = null;
					Set<Measure> calcMeasures = new HashSet<Measure>(); 
					Iterator<Measure> iterMeasure = measures.iterator();
					while(iterMeasure.hasNext()){
						measure = iterMeasure.next();						
						if(measure.getName().equals(calcMeasure)) {
							calcMeasures.add(measure);
							continue;
						}

						MeasuresDAO measuresDAO = new MeasuresDAO();
						measuresDAO.delete(measure);
					}

					if(calcMeasures.size() == 0) {
						Measure m = new Measure();
						m.setName(calcMeasure);
						calcMeasures.add(m);
					}

					t.setMeasures(calcMeasures);

					//Setting measures on the cart topic request object
					List<String> l = new ArrayList<String>();
					l.add(calcMeasure);
					cartTopicRequest.setMeasures(l);

					TopicDAO dao = new TopicDAO();
					// A topic without a correction number starts at "00".
					if ((t.getCorrectionNumber()) == null) {
						t.setCorrectionNumber("00");
					} 
					
					
					// Both the topic measure and the topic reason take the calculated measure set.
					t.setTopicMeasure(caseInfoPage.getCalculatedMeasureSet()); 
					t.setTargetDate(caseInfoPage.getTargetDate());
					t.setTopicReason(caseInfoPage.getCalculatedMeasureSet());

					dao.save(t);

					// call populate function, to write the collected 
					// values to global hashmap
					Map<String, FormData> valueMap = new HashMap<String, FormData>();
					Topic topic = ((Topic) cartTopicRequest.getTopicDAO());

					Set<AssessmentDetermination> assDeter = topic.getAssessmentDetermination();
					TopicUtil.populateFormFields(topic,
							valueMap,
							assDeter);
					ISession session = SessionManager
						.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
					session.setAttribute("AssessmentDetermination",
							valueMap);
					session.setAttribute("visibleRecordType", "N");
					// The finally block below still runs after this return.
					return true;
			} //if (savable)
			
 		}     //try
		    catch (Exception e) {
		    	// show the error to the user and log it
		    	ExceptionHandler.handleException(e, true);
		    	LogUtils.log(e.toString(), "EC"); 
		    	return false;
		    	
		    } finally {
		    	// This cleanup runs whether the topic was saved, skipped as not savable, or
		    	// failed.
		    	activeShell.setCursor(activeShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		    	preferenceModel.cleanUp();
		    	caseInfoPage.setAbs(null);
		    	
		    }
		return true;
	}

	/**
	 * Determines whether the topic may be saved. A topic whose demographic
	 * already has a reabstraction complete date is not savable.
	 *
	 * @return <b>true</b> if the topic has not been reabstracted yet
	 */
	private boolean savable() {
		boolean ret = false;
		
		Demographic demo = cartTopicRequest.getDemographic();
		DemographicModelUtil demoUtil = new DemographicModelUtil();
		Date reabCompleteDt = (Date) demoUtil.getDemographicProperty(demo, "ReabCompleteDate");
		
		// A demographic with any reabstraction complete date makes the whole save a no-op.
		if (reabCompleteDt == null) {
			ret = true;
		}
		else {
			ret = false;
			LogUtils.log("Savable: " + ret, "KH"); 
		}
		
		return ret;
	}
	
	/**
	 * This method initializes the case wizard from the current selection.
	 * 
	 * @param workbench	The primary window of this workbench.
	 * @param selection   The current object or resource selection if one exists;
	 *                    otherwise, <code>null</code>.
	 */
	@Override
	public void init(final IWorkbench workbench, IStructuredSelection selection) {

		setWindowTitle("Assessment");
		BusyIndicator.showWhile(workbench.getDisplay(), new Runnable() {

			@Override
			public void run() {

				if (!selection.isEmpty()) {
					loadModel(selection.getFirstElement());
				}
			}
		});
	}

	/**
	 * This method initializes the case wizard for the given patient.
	 * 
	 * @param workbench	The primary window of this workbench.
	 * @param patient     The patient to create the case for; ignored if
	 *                    <code>null</code>.
	 */
	public void init(final IWorkbench workbench, final Patient patient) {

		setWindowTitle("Assessment");
		BusyIndicator.showWhile(workbench.getDisplay(), new Runnable() {

			@Override
			public void run() {

				if (patient != null) {
					loadModel(patient);
				}
			}
		});
	}

	/**
	 * Instantiates the cart topic request model with data from the object passed.
	 * 
	 * @param obj
	 *            Object
	 */
	private void loadModel(Object obj) {

		// A patient starts a new case in ADD mode with the search page shown first. A topic list
		// entry opens an existing case in SEARCH_EDIT mode with the info page shown first. Any
		// other object leaves the request unchanged.
		if (obj instanceof Patient) {
			cartTopicRequest = new CARTTopicRequest();

			cartTopicRequest.setPatient((Patient) obj);
			cartTopicRequest.setMode(CARTTopicRequest.Mode.ADD);
			System.out.println("cartTopicRequest set, mode set to ADD");
			// show the case wizard search page initially
			setShowCaseSearch(true);
		} else if (obj instanceof TopicLT) {
			TopicLT lt = (TopicLT) obj;

			TopicDAO tdao = new TopicDAO();
			try {

				// retrieve the topic with the selected topic's id
				Topic topic = (Topic) tdao.find(lt.getId());

				/* 
				 * The following block retries with a session eviction if 
				 * necessary.
				 */
				if (topic == null)
					evictTopic();

				topic = (Topic) tdao.find(lt.getId());
				// if that doesn't work the second time, throw an exception
				if (topic == null)
					throw new org.ifmc.qms.hibernate.HibernateException(
							"An error has occured while processing your " +
							"request. Please restart jHAVEN, and try again.  " +
							"If your problem is not resolved, contact the help desk.");

				cartTopicRequest = CARTTopicUtil.createCARTTopicRequest(topic);
				cartTopicRequest.setMode(CARTTopicRequest.Mode.SEARCH_EDIT);

				System.out.println("cartTopicRequest set, mode set to SEARCH_EDIT");
				// show the case wizard info page initially
				setShowCaseSearch(false);
			} catch (org.ifmc.qms.hibernate.HibernateException he) {
				ExceptionHandler.handleException(he, true);
			}
		}
	}

	/**
	 * Evicts the topic entity regions from the second-level cache and clears
	 * the current session.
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
		Transaction tx = session.beginTransaction();
		Cache sessionCache = session.getSessionFactory().getCache();
		sessionCache.evictEntityRegion(Topic.class);
		sessionCache.evictEntityRegion(TopicLT.class);
		sessionCache.evictEntityRegion(TopicExport.class);
		session.clear();
		tx.commit();
	}

	/**
	 * Returns the preference model that holds all the data from the preferences page
	 * 
	 * @return PreferencesModel
	 */
	public PreferencesModel getPreferencesModel() {
		return this.preferenceModel;
	}
	
	/**
     * Returns <code>true</code> if the wizard is opened with the case search
     * page being shown, <code>false</code> if it is not.
     * 
     * @return boolean <b>true</b> if the case search page is the initial page
     *         shown; and <b>false</b> if it is not.
     */
    public boolean isShowCaseSearch() {
    	return showCaseSearch;
    }

    /**
     * Changes the value of the show case search state. The model loading of the
     * case wizard calls this to choose which page is shown first.
     * 
     * @param showCaseSearch
     *            a boolean for the show case search value.
     */
    public void setShowCaseSearch(boolean showCaseSearch) {
    	this.showCaseSearch = showCaseSearch;
    }
    
	/**
	 * @return the caseInfoPage
	 */
	public ICaseInfoPage getCaseInfoPage() {
		return caseInfoPage;
	}
	

    /**
     * A private helper object thrown when processing chooses to avoid
     * saving the case
     */
    @SuppressWarnings("unused")
	private class UnsaveableException extends Exception { };
}
