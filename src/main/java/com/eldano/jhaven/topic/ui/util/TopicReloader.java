/*
 * Reopens a topic's assessment editor. initiate closes any open master-detail editor, then queues
 * work on the UI thread. That work waits for the "Assessments" entry to leave the session's
 * openEditors list, loads the topic by id and calls openAssessment. openAssessment refreshes the
 * topic, works out whether it is read-only, checks or takes the row lock, and offers to apply
 * changed patient and agency admin data. It then copies the topic status to its export rows and
 * opens the editor. Steps talk to each other through the shared session attributes tempViewOnly,
 * overrideDE, resetStatus, updateMessageShown and retainEXPORTED.
 */
package com.eldano.jhaven.topic.ui.util;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.commons.util.CompareUtil;
import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.AssessmentHistoryDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.CommonManager;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.ProviderMap;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.impl.AbstractionManager;
import com.eldano.jhaven.topic.ui.Messages;
import com.eldano.jhaven.topic.ui.dialog.AdminChangedDataMessageDialog;
import com.eldano.jhaven.topic.ui.edit.editors.AbstractionEditor;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditorInput;
import com.eldano.jhaven.topic.ui.state.StateEngineException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.hibernate.Cache;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.module.ModuleManagerFactory;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.service.exceptions.ServiceException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

public class TopicReloader {

    public static void initiate(
            final String topicID) {

        // A null or empty id returns at once, before any editor is closed.
        if (topicID == null ||
                topicID.length() == 0) {
            return;
        }

        // Looks the editor up through an input built with a null model. Closing it with save set
        // to false discards unsaved changes without prompting.
        IEditorPart editor
         = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(
        		new AbstractionMasterDetailEditorInput(null));

        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editor, false);

        // The session, the user and the client flag are read once here, and the queued runnable
        // keeps using these captured values.
        final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        final User loggedInUser = (User) session.getAttribute("USER");
        
        final boolean client = ((Boolean)session.getAttribute("client")).booleanValue();
        
        

        // asyncExec runs the runnable later on the UI thread instead of inside this call.
        Display.getDefault().asyncExec(new Runnable() {

        	
            public void run() {

            	// When the session has no openEditors attribute, the runnable does nothing and no
            	// assessment opens.
            	if (session.getAttribute("openEditors") != null) {
            		ArrayList<String> list = (ArrayList) session.getAttribute("openEditors");
            			// count starts at 10 and rises by 10 after each 10 ms sleep. The loop
            			// stops at 60000, so it waits at most 5999 sleeps, about one minute,
            			// before opening anyway.
            			int count = 10;
	            		int timeout = 60000;
	            		while(list.contains("Assessments")) {
		            		try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		            		count += 10;
		            		if (count == timeout) { // use a counter
		            			break;
		            		} 
	            		}	            		
	            		try {
							// The assessment opens whether the wait ended because the entry left
							// the list or because the counter ran out. A null read-only argument
							// lets openAssessment decide from the topic's status and the session.
							openAssessment(new TopicDAO().find(topicID),null);
						} catch (SearchException e) {
							ExceptionHandler.handleException(e, true);
						}
						return;	
            	}
            	
            }
        	
            // Opens one topic in the master-detail editor. After admin data changes are accepted
            // it calls itself once more, with updateMessageShown set so the nested call shows no
            // dialog.
            private void openAssessment(Topic topic, Boolean inputReadOnly) {
            	
            	// refresh the topic from the database
            	Transaction t = null;
            	try {
            		// Refreshing in its own transaction makes the in-memory topic match the
            		// database. On failure the transaction is rolled back, the error is printed
            		// and opening continues.
            		Session s = new TopicDAO().getSessionFactory().getCurrentSession();
            		t = s.beginTransaction();
            		s.refresh(topic);
            		t.commit();
            	} catch (Exception e) {
            		if (t != null) {
            			t.rollback();
            		}
            		e.printStackTrace();
            	}
            	
                // The shell is taken before any dialog opens and is used as the parent of the lock
                // error boxes.
                Shell activeShell = Display.getDefault().getActiveShell();
                // The module managers are cleared before getModuleManager below looks one up for
                // the new request model.
                ModuleManagerFactory.getInstance().clearManagers();

                // Before reloading the topic, we need to temporarily
                // re-set the tracking status.
                //
                
                String oldStatus = topic.getStatus();
                
                // An overrideDE value of "TRUE", in any case, marks the topic IN_USE. The
                // attribute is then removed, so it acts only once.
                if ((session.getAttribute("overrideDE") != null) && 
                		(session.getAttribute("overrideDE").toString().equalsIgnoreCase("TRUE"))) {
            		topic.setStatus("IN_USE");
            		session.removeAttribute("overrideDE");
                	AbstractionManager.getInstance().firePropertyChange(topic);
            	}
                
                // Kept so the finally block can put tempViewOnly back after this open has
                // temporarily forced it.
                String originaltempViewOnlyState = (String)session.getAttribute("tempViewOnly"); // store state
                // EXPORTED topics open read-only unless resetStatus is exactly "true". A true
                // inputReadOnly also forces read-only, but a false one cannot undo the export
                // rule.
                boolean isExported = StringUtils.equalsIgnoreCase(topic.getStatus(), "EXPORTED");
                if (session.getAttribute("resetStatus").equals(Boolean.TRUE.toString()))
                	isExported = false;
                boolean readOnly = false;
                if (inputReadOnly != null)
                	readOnly = inputReadOnly;
                
                
                if (isExported) {
                	session.setAttribute("retainEXPORTED", true);
                	readOnly = true;
                }
                
                // Topics whose measure is "XX", in any case, never get the admin-change dialogs.
                boolean isXX = StringUtils.equalsIgnoreCase("XX", topic.getTopicMeasure());
                try {
	                Map<String, FormData> valueMap = new HashMap<String, FormData>();
	                if (readOnly) {
		            	// Any return inside this try, such as a lock error, still reaches the
		            	// finally block, which restores the saved value.
		            	session.setAttribute("tempViewOnly", "true"); // temporarily mark the session as view only
	                }
	                	
	
	                CARTTopicRequest model = CARTTopicUtil.createCARTTopicRequest(topic);
	                 
	                // The form values built from the topic's determination are stored under
	                // AssessmentDetermination for later steps to read.
	                TopicUtil.populateFormFields(topic, valueMap, topic.getAssessmentDetermination());
	            	session.setAttribute("AssessmentDetermination", valueMap);
	                
	                
		            //Populate specific abstractor id if role is equal to CDAC
	                String abstractor = topic.getAbstractor();
	                // For a CDAC user, a topic with no abstractor, or whose abstractor has the
	                // application role, is reassigned to the logged-in user and stamped with the
	                // current date.
	                if (AdminUtil.isTheUserCDAC()) {
		                if (abstractor == null || AdminUtil.isUserApplicationRole(CommonManager.newInstance().findUserByUserId(abstractor))) {
		                    abstractor = loggedInUser.getId();
		                    topic.setAbstractor(abstractor);
		                    topic.setAbstractionDate(new Date());
		                }
	                }	
	               
	                User currentUser = (User) session.getAttribute("USER");
	                // Row locks are checked and taken only in client mode.
	                if (client) {
		    		    List<LockTable> rowLocks = LockTableUtil.getRowLocks(topic.getId(), "topic", false);
		    	        boolean lockedByCurrentUser = false;
		    	        String lockedUser = "";

		    	        boolean locked = false;
		    	        // Worked case: locks held by user A and by the current user give locked
		    	        // true, lockedByCurrentUser true and lockedUser A. The open still stops,
		    	        // because there is more than one lock.
		    	        if (rowLocks!=null && rowLocks.size()>0) {
		    	            locked=true;
			    	        for(LockTable lk : rowLocks) {
			    	            if (lk.getUserId().equals(currentUser.getId())) {
			    	            	lockedByCurrentUser = true;
			    	            } else {
			    	            	lockedUser = lk.getUserId();
			    	            }
			    	        }	            	
		    	        }
		    	        
		    	        String ro = ((String) session.getAttribute("tempViewOnly"));
		    	        boolean readO = false;
		    	        // Read-only here means tempViewOnly is a non-empty "true", or AdminUtil
		    	        // reports view-only. Either case skips taking a lock.
		    	        if ((ro != null && ro.length()> 0) && (ro.equalsIgnoreCase("true")) || (AdminUtil.isViewOnly()))
		    	        	readO = true;
	
	                	if (locked) {
		    	            // Opening goes on only when no lock exists or the single lock belongs
		    	            // to the current user. Otherwise an error box names the holders and
		    	            // the method returns.
		    	            if (rowLocks.size() != 1) {
			    	            MessageBox messageBoxErr = new MessageBox(activeShell, SWT.ICON_ERROR);
		    		    		messageBoxErr.setText("Assessment Locked!");
		    		    		messageBoxErr.setMessage("Assessment has been locked by multiple users: " + LockTableUtil.getFormattedUserLocks(rowLocks));
		    		    		messageBoxErr.open();
		    		    		return;
		    	            }  else { 
			    	            if (!lockedByCurrentUser) {
				    	            MessageBox messageBoxErr = new MessageBox(activeShell, SWT.ICON_ERROR);
			    		    		messageBoxErr.setText("Assessment Locked!");
			    		    		messageBoxErr.setMessage("Assessment has been locked by: " + lockedUser);
			    		    		messageBoxErr.open();
			    		    		return;
			    	            }	    	            	
		    	            }
	                	} else {
	                		if (!readO) {
				            	//need to create lock when opening an assessment
				                
				                LockTableUtil.createLock("topic", topic.getId(), currentUser.getId());
	                		}  // no lock for read only
	                	}
	                }
	             
	                
	
	                try {
	                	// The request model is stored as CURRENT_MODULE before the module manager
	                	// is looked up and the abstraction is launched with the topic's version.
	                	session.setAttribute("CURRENT_MODULE", model);
	                    TopicManager moduleTopicManager = (TopicManager) ModuleManagerFactory.getInstance().getModuleManager(model);
	                    
	                    CARTTopicUtil.launchAbstractionWithCorrectState(model, moduleTopicManager, true, false, true, true, topic.getVersion());
	                    
	
				    	    boolean enable508 = StringUtils.equalsIgnoreCase(((String)session.getAttribute("enable508features")),Boolean.TRUE.toString());
				    	    
		        	    	// View-only users skip the whole admin-change check and go straight to
		        	    	// the export status update.
		        	    	if(!AdminUtil.isTheUserViewOnly(loggedInUser)){
		        	    		
		        	    		boolean patientUpdated = false;
		        	    		boolean agencyUpdated = false;
		        	            
		        	    		PatientMap.loadSearchArea(null);
		        	    		ProviderMap.loadSearchArea(null);
		        	    		
		        	    		//check and see if there are any admin field changes to handle
		                        ArrayList<String> requiredItems = AbstractionEditor.getRequiredItems(topic);
		                        
				    			// Both comparisons run against the request's patient and the same
				    			// required items. A non-empty map means there are changes to
				    			// offer.
				    			SortedMap<String, String[]> patientChangedItems = CompareUtil.patientUpdatedItems(topic, model.getPatient(), requiredItems);
				    			patientUpdated = !patientChangedItems.isEmpty();
				    			
				    			SortedMap<String, String[]> agencyChangedItems = CompareUtil.agencyUpdatedItems(topic, model.getPatient(), requiredItems);
				    			agencyUpdated = !agencyChangedItems.isEmpty();
		                        
				    			boolean updateMessageShown = false;
				    			if ((session.getAttribute("tempViewOnly") != null) && ((String)session.getAttribute("tempViewOnly")).equalsIgnoreCase("true")) {
				    				readOnly = true;
				    			}
				    			
				    			// A "true" updateMessageShown, set before a reopen, keeps the
				    			// dialogs from appearing a second time.
				    			String upMsg = (String)session.getAttribute("updateMessageShown");
				    			if (upMsg != null && upMsg.equalsIgnoreCase("true")) {
				    				
				    				updateMessageShown = true; // dont show the update message more than once
				    			}
				    			
				    			boolean reopen = false;
				    			// The patient dialog shows only for editable, non-exported, non-XX
				    			// topics that have patient changes and whose dialog has not been
				    			// shown before.
				    			if(patientUpdated && !readOnly && !isExported && !updateMessageShown && !isXX) {
				    				try {
				    					
				    					Shell dialogParent = new Shell();
				    					AdminChangedDataMessageDialog acdmd = new AdminChangedDataMessageDialog(dialogParent, MessageFormat.format(Messages.getString("AdminChangedDataMessageDialog.updateAdminDetails.title"), StringUtils.capitalize(StringUtils.lowerCase("Patient"))), null,
				    							MessageFormat.format(Messages.getString("AdminChangedDataMessageDialog.updateAdminDetails.message"), StringUtils.lowerCase("Patient")), 
				    							enable508 ? MessageDialog.NONE : MessageDialog.QUESTION, new String[]{JFaceResources.getString("yes"), JFaceResources.getString("no"), JFaceResources.getString("cancel")},
												0,patientChangedItems);
					
				    					int response = acdmd.open();
				    					dialogParent.dispose();
				    					
				    					// Yes (0) records history, applies the changes and reopens.
				    					// Cancel (2) or -1 restores status, flags and lock and leaves.
				    					// No carries on opening without changes.
				    					if (response == 0){
				    						AssessmentHistoryDAO ahDAO = new AssessmentHistoryDAO();
				    						ahDAO.createAssessmentHistory(topic,"PATIENT");
				    						//fetch and pass field Ids..
				    						AbstractionEditor.updatePatientFieldsOnAssessment(topic, model, moduleTopicManager, session);
				    						topic.setStatus("IN_USE");
				    						reopen = true;
				    					} else if (response == 2 || response == -1){
				    						// restore the previous state and leave without reopening
				    						session.removeAttribute("updateMessageShown");
				    						session.setAttribute("resetStatus","false");
				    						session.removeAttribute("overrideDE");
				    						topic.setStatus(oldStatus);
				    						AbstractionManager.getInstance().firePropertyChange(topic);
				    						// Cancelling also releases the assessment lock before
				    						// leaving without opening the editor.
				    						AbstractionEditor.unlockAsmnt(topic.getId());
				    						
				    						return;	
				    						
				    					}
				    					
				    		    		
				    				} catch(Exception exc) {
				    					exc.printStackTrace();
				    				}
				    			}
				    			
				    			
				    			// This check is independent of the patient answer, so after Yes to
				    			// patient changes the agency dialog can still appear in the same
				    			// pass. Its history entry is recorded as PROVIDER.
				    			if(agencyUpdated && !readOnly && !isExported && !updateMessageShown && !isXX) {
				    				
				    				try {
				    					Shell dialogParent = new Shell();
				    					AdminChangedDataMessageDialog acdmd = new AdminChangedDataMessageDialog(dialogParent, MessageFormat.format(Messages.getString("AdminChangedDataMessageDialog.updateAdminDetails.title"), StringUtils.capitalize(StringUtils.lowerCase("Agency"))), null,
				    							MessageFormat.format(Messages.getString("AdminChangedDataMessageDialog.updateAdminDetails.message"), StringUtils.lowerCase("Agency")), 
				    							enable508 ? MessageDialog.NONE : MessageDialog.QUESTION, new String[]{JFaceResources.getString("yes"), JFaceResources.getString("no"), JFaceResources.getString("cancel")},
												0,agencyChangedItems);
					
				    					int response = acdmd.open();
				    					dialogParent.dispose();
				    					if (response == 0) {
				    						AssessmentHistoryDAO ahDAO = new AssessmentHistoryDAO();
				    						ahDAO.createAssessmentHistory(topic,"PROVIDER");
				    						//fetch and pass field Ids..
				    						AbstractionEditor.updateCCNonForm(topic, model, moduleTopicManager, session);
				    						topic.setStatus("IN_USE");
				    						reopen = true;
				    					} else if (response == 2 || response == -1){
				    						// restore the previous state and leave without reopening
				    						session.removeAttribute("updateMessageShown");
				    						session.setAttribute("resetStatus","false");
				    						session.removeAttribute("overrideDE");
				    						topic.setStatus(oldStatus);
				    						AbstractionManager.getInstance().firePropertyChange(topic);
				    						AbstractionEditor.unlockAsmnt(topic.getId());
				    						
				    						return;	
				    						
				    					}
				    					
				    		    		
				    				} catch(Exception exc) {
				    					exc.printStackTrace();
				    				}
				    			}
				    			// The nested call sees updateMessageShown as "true" and so shows
				    			// no dialog. When it returns, this call goes on with the steps
				    			// below.
				    			if (reopen){
				    				session.setAttribute("updateMessageShown","true");
				    				session.removeAttribute("overrideDE");
				    				openAssessment(topic, readOnly);
				    			}
		                    	    		    			
		                    	
		        			}
		        	    	
		        	    	// keep the export status in step with the topic
		        	    	TopicExportDAO teDAO = new TopicExportDAO();
		        	    	// Selects the export rows whose id equals the topic id, and each one
		        	    	// gets the topic's current status.
		        	    	CriteriaQuery teCQ = new CriteriaQuery();
		        	    	teCQ.add(Restrictions.eq("id",topic.getId()));
		        	    	try {

		        	    		//clears out old versions..
		        	    		evictTopic();
		        	    		
		        	    		Collection<TopicExport> colTE = teDAO.find(teCQ);
		        	    		for (TopicExport te : colTE) {
		        	    			
		        	    			te.setStatus(topic.getStatus());
		        	    			teDAO.save(te);
		        	    		}

		 		            } catch(Exception exc) {
		 		            	exc.printStackTrace();
		 		            }
	
		        	    		        	    				                    
		                    // Listeners hear of the final status before the editor opens with the
		                    // editor id given here.
		                    AbstractionManager.getInstance().firePropertyChange(topic);
		                    AbstractionMasterDetailEditorInput amdei = new AbstractionMasterDetailEditorInput(model);
		                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(
		                    		new AbstractionMasterDetailEditorInput(model), "org.ifmc.cart.topic.master.detail.ui.AbstractionMasterDetailEditor");   // open document
		                    
		                    // Looked up with an input built from the same model, so the match
		                    // depends on how the input compares.
		                    AbstractionMasterDetailEditor editor = (AbstractionMasterDetailEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(amdei);
		                    
	
	
	                    } catch (PartInitException e) {
	                		ExceptionHandler.handleException(e, true);	                	
	                    } catch (StateEngineException e) {
	                		ExceptionHandler.handleException(e, true);	                	
	                    } catch (ServiceException e) {
	                		ExceptionHandler.handleException(e, true);	                	
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }

                } catch (HibernateException he) {
            		ExceptionHandler.handleException(he, true);	                	
                }
	                // restore the view only state
                finally {
	                if (readOnly) {
		                	session.setAttribute("tempViewOnly", originaltempViewOnlyState); // return to state it was in  
		                }
                }

            	
            	
            }


				// Evicts the Topic, TopicLT and TopicExport regions from the session factory's
				// second-level cache, inside a transaction on the current session. Both the
				// Hibernate and the module HibernateException are caught while that session is
				// fetched.
				private void evictTopic() {
					// Evict always evicts all: topic, topic_lt, topic_export ..
                	Session session = null;
                	
                	try {
                		session = Activator.getDefault().getSessionFactory().getCurrentSession();
                	} catch (org.hibernate.HibernateException e) {
                		e.printStackTrace();
                	} catch (HibernateException e) {
                		e.printStackTrace();
                	}
                	
                	
                	Transaction tx = session.beginTransaction();
                	
                	Cache sessionCache = session.getSessionFactory().getCache();
                	sessionCache.evictEntityRegion(Topic.class);
                	sessionCache.evictEntityRegion(TopicLT.class);
                	sessionCache.evictEntityRegion(TopicExport.class);
                	
                	tx.commit();
        		
				}


        });
    }

}
