/*
 * Shows a required multi-choice list of sample types with OK and Cancel buttons, and on OK copies
 * each topic given through setModels into a new pending topic once per checked type. OK is enabled
 * only while some checkbox is checked, and this is rechecked whenever the list's value changes.
 * Copying runs in a ProgressMonitorDialog: for each topic it first checks for an earlier copy with
 * the same name and control number for a matching patient. It then either saves a copy, reusing or
 * creating the patient, or records the control number under the sample type for the closing
 * summary. setModels must be called before OK is pressed, and the shell is disposed once copying
 * ends.
 */
package com.eldano.jhaven.topic.ui.dialog;

import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Measure;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.search.engine.AbstractionQueryBuilder;
import com.eldano.jhaven.search.engine.PatientQueryBuilder;
import com.eldano.jhaven.topic.impl.AbstractionManager;
import com.eldano.jhaven.topic.util.DemographicUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.birthdate.BirthdateSubmitCode;
import org.ifmc.qms.birthdate.util.BirthdateUtil;
import org.ifmc.qms.exception.ErrorDialog;
import org.ifmc.qms.exception.ExceptionHandler;
import org.ifmc.qms.hibernate.dao.IQuery;
import org.ifmc.qms.security.ui.timeout.LoginTimeOutManager;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.ifmc.qms.ui.model.attribute.editor.MultipleChoiceEditor;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * Displays Sample Form
 * 
 */

public class CreateReabForm extends DefaultForm {
  /**
   * Shell that hosts the form; OK becomes its default button, and both OK and Cancel dispose it.
   * setShell can replace it.
   */
  protected Shell shell;
  /**
   * Its value is read as a String[] of the checked sample type names when copying starts.
   */
  protected MultipleChoiceEditor reabTypeEditor;
  /**
   * Topics to copy; stays null until setModels is called, and a null array fails inside the
   * runnable, so the error path runs instead of the summary.
   */
  private Topic[] models;
  /**
   * Maps a sample type to the control numbers skipped for it; created lazily by addToFailedList,
   * and null means nothing was skipped.
   */
  private HashMap<String, ArrayList<String>> badAcnSampleMap = null;
  private Button createSampleButton;
  /**
   * Controls built by the editor's field editor; refreshButton treats each as a Composite and
   * scans its children for checked Buttons.
   */
  private Control[] controls;
  /**
   * Counts saved copies; it is never reset, so it accumulates across presses of OK.
   */
  private int successfulCopies = 0;

  public CreateReabForm(Shell parentShell) {
    this.shell = parentShell;
  }

  @Override
  public Control createControl(Composite composite, IWidgetSettings settings) {
    Composite group = new Composite(composite, settings.getStyle("Composite.Style"));
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    group.setLayout(layout);
    settings.setupControl(group);
    try {
      // Create the sample type list
      reabTypeEditor = new MultipleChoiceEditor(settings);
      reabTypeEditor.setLabelText("Sample Type(s) : ");
      reabTypeEditor.setRequired(true);
      reabTypeEditor.setInput(new ListValueAdapter());
      // Stored so refreshButton can find the checkboxes without going back through the editor.
      controls = reabTypeEditor.getFieldEditor(group).getControls(group);
      // Add the listener to handle value change so the ok button can be refreshed
      reabTypeEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener());

    }
    catch (Exception e) {
      ExceptionHandler.handleException(e, true);
    }
    Composite buttonInfo = new Composite(group, SWT.NONE);
    GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    // Spanning both columns keeps the buttons on a row of their own under the editor.
    gridData.horizontalSpan = 2;
    buttonInfo.setLayoutData(gridData);
    RowLayout buttonRowLayout = new RowLayout();
    buttonRowLayout.marginLeft = 40;
    buttonRowLayout.spacing = 5;
    buttonInfo.setLayout(buttonRowLayout);
    settings.setupControl(buttonInfo);

    // OK button
    createSampleButton = new Button(buttonInfo, settings.getStyle("Button.Style"));
    settings.setupControl(createSampleButton);
    createSampleButton.setText("&OK");
    RowData rowData = new RowData();
    rowData.width = 50;
    createSampleButton.setLayoutData(rowData);
    createSampleButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        createReabWithType();
      }
    });
    // Pressing Enter in the shell triggers OK, but only while refreshButton has left the button
    // enabled.
    shell.setDefaultButton(createSampleButton);

    // Cancel button
    Button cancelBtn = new Button(buttonInfo, settings.getStyle("Button.Style"));
    settings.setupControl(cancelBtn);
    cancelBtn.setText("Can&cel");
    rowData = new RowData();
    rowData.width = 50;
    cancelBtn.setLayoutData(rowData);

    cancelBtn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        event.doit = true;
        // Closes without copying anything.
        shell.dispose();
      }
    });
    // Runs last because it needs both controls and createSampleButton to exist; with nothing
    // checked, OK starts disabled.
    this.refreshButton();
    return group;
  }

  /**
   * Compares the old and new values by reference, so a new array with the same contents still
   * counts as a change and triggers a refresh.
   */
  public class PropertyEditorChangeListener implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
      if (pce.getOldValue() != pce.getNewValue()) {
        refreshButton();
      }
    }
  }

  // Enables the OK button only while at least one sample type is checked
  private void refreshButton() {
    boolean anyChecked = false;
    // Stops at the first checked Button found. The break leaves only the inner loop, but
    // anyChecked stays true.
    for (int i = 0; i < controls.length; i++) {
      // Each field-editor control is assumed to be a Composite whose children include the choice
      // checkboxes.
      Composite comp = (Composite) controls[i];
      Control[] compchild = comp.getChildren();
      for (int j = 0; j < compchild.length; j++) {
        Control ctrl = compchild[j];
        if (ctrl instanceof Button) {
          Button checkBtn = (Button) ctrl;
          if (checkBtn.getSelection()) {
            anyChecked = true;
            break;
          }
        }
      }
    }

    this.createSampleButton.setEnabled(anyChecked);

  }

  /**
   * Supplies the editor's value and its list and label providers.
   */
  private class ListValueAdapter extends DefaultValueAdapter {
    /**
     * An empty String[] keeps the String[] cast in createReabWithType valid, so with no type
     * chosen the inner copy loop runs zero times.
     */
    public Object defaultEmptyValue() {
      return new String[0];
    }

    @Override
    public Object getAdapter(Class adapter) {
      // Only the list content and label providers are supplied here; any other adapter request
      // goes to DefaultValueAdapter.
      if (adapter == IListContentProvider.class) {
        return new IListContentProvider() {
          public Object[] getElements(Object inputElement) {
            return null;
          }

          public void dispose() {}

          public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            System.out.println(oldInput);
          }
        };
      }
      else if (adapter == ILabelProvider.class) {
        return new LabelProvider();
      }
      else {
        return super.getAdapter(adapter);
      }
    }
  }

  /**
   * Copies every model topic once per checked sample type in a progress dialog, then shows a
   * summary unless the copy failed, and always closes the shell.
   */
  private void createReabWithType() {
    try {
      IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {

        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

          try {
            Topic[] topics = getModels();
            // One unit of work per topic, matching the single monitor.worked(1) per topic below.
            monitor.beginTask("Create Sample", topics.length);
            String[] selectedSamples = (String[]) reabTypeEditor.getValue();
            // for each ab selected create one sample for each type selected
            for (Topic topic : topics) {
              // Checked once, before this run's copies: each selected type gets its own copy, and a
              // topic copied in an earlier run is recorded as skipped once for every selected type.
              boolean copied = reabExists(topic);
              for (String sampleType : selectedSamples) {

                if (!copied) {
                  // createReAbstraction takes no sample type, so every copy made for a topic is
                  // built the same way.
                  createReAbstraction(topic);
                  successfulCopies++;
                }
                else {
                  addToFailedList(topic, sampleType);
                }
              }
              monitor.worked(1);
              // updating last activity so that time out won't happen
              LoginTimeOutManager.newInstance().updateLastActivityTime();
            }
          }
          catch (Exception e) {
            // Errors are handled here and rethrown, so dialog.run throws and no summary is shown.
            ExceptionHandler.handleException(e, true);
            throw new InvocationTargetException(e);
          }
          finally {
            monitor.done();
          }

        }
      };
      ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
      try {
        // Runs the copy in a forked thread with no cancel button; run returns only after the
        // runnable finishes or throws.
        dialog.run(true, false, runnableWithProgress);
        // Example: if types T1 and T2 both skipped control numbers A1 and A2, the details read "T1
        // : [A1, A2]" and "T2 : [A1, A2]", each followed by a blank line.
        if (badAcnSampleMap != null && badAcnSampleMap.size() > 0) {
          String errMsg = new String();
          Set<String> sampleNames = badAcnSampleMap.keySet();
          for (String sampletype : sampleNames) {
            String sampleMsg = new String();
            sampleMsg += sampletype + " : " + badAcnSampleMap.get(sampletype);
            errMsg += (sampleMsg + "\n\n");
          }
          ErrorDialog d = new ErrorDialog(this.shell, "Create Sample",
              "Sample(s) successfully copied." + "\n"
                  + "The following abstraction(s) was not included in the sample(s) as the abstraction control number(s) has been previously copied for the same sample type(s).",
              errMsg, 200);
          d.open();
        }
        else
          MessageDialog.openInformation(shell, "Create Sample", "Sample(s) successfully copied.");

      }
      catch (InvocationTargetException e) {
        // A failed copy arrives here wrapped, after the runnable has already reported it once.
        ExceptionHandler.handleException(e, false);
      }
      catch (InterruptedException e) {
        ExceptionHandler.handleException(e, false);
      }
    }
    catch (Exception e) {
      ExceptionHandler.handleException(e, false);
    }
    finally {
      // Restores the arrow cursor before disposing, whether the copy succeeded or failed.
      shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
      shell.dispose();
    }
  }

  /*
   * Records the abstraction control number of a topic that was already copied for the given sample type.
   */
  private void addToFailedList(Topic failedTopic, String sampleType) {
    new DemographicUtil();
    // Appends this topic's control number to the list kept for the sample type.
    String abCntrlNum = failedTopic.getAbstractionControlNumber();
    if (badAcnSampleMap == null)
      badAcnSampleMap = new HashMap<String, ArrayList<String>>();
    // A null type records nothing. A control number already in the list is appended again, so the
    // summary can show it twice.
    if (sampleType != null) {
      ArrayList<String> badACNs = badAcnSampleMap.get(sampleType);
      if (badACNs == null) {
        badACNs = new ArrayList<String>();
        badAcnSampleMap.put(sampleType, badACNs);
      }
      badACNs.add(abCntrlNum);

    }
  }

  /**
   * Builds a new PENDING topic that takes the source's name, audit fields, version, admit and
   * discharge dates and control number, with abstractor SYSTEM. The patient is resolved through
   * getResidentForCopy. It then saves the new topic through TopicDAO and fires a change event for
   * the source topic.
   */
  private void createReAbstraction(Topic topic) throws Exception {
    Topic reabTopic = new Topic();
    reabTopic.setName(topic.getName());
    // May save a new Patient before the topic itself is saved.
    reabTopic.setPatient(getResidentForCopy(topic));
    reabTopic.setStatus("PENDING");
    // Audit Fields
    reabTopic.setCreateDate(topic.getCreateDate());
    reabTopic.setCreateUser(topic.getCreateUser());
    reabTopic.setUpdateDate(topic.getUpdateDate());
    reabTopic.setUpdateUser(topic.getUpdateUser());
    reabTopic.setVersion(topic.getVersion());
    // Required demographic Elements
    reabTopic.setAdmitDate(topic.getAdmitDate());
    reabTopic.setDischargeDate(topic.getDischargeDate());
    reabTopic.setAbstractor("SYSTEM");
    reabTopic.setAbstractionControlNumber(topic.getAbstractionControlNumber());

    Set<Measure> mlist = topic.getMeasures();
    for (Measure m : mlist) {
      // Clone the measure element of topic object
      Measure oMeasure = new Measure();
      // Only measure, name and value are carried over, so the copy never shares the source's
      // Measure instances.
      oMeasure.setMeasure(m.getMeasure());
      oMeasure.setName(m.getName());
      oMeasure.setValue(m.getValue());
      reabTopic.getMeasures().add(oMeasure);
    }

    new TopicDAO().save(reabTopic);

    // Fire the property change event
    AbstractionManager.getInstance().firePropertyChange(topic);
  }

  /**
   * Finds a stored patient matching the topic's patient on social security number, full-format
   * birth date, gender, provider facility state code and ethnicity. Returns the first match, or
   * null when there is none.
   */
  private Patient getResidentIfExist(Topic topic) throws Exception {
    Patient resident = null;
    IQuery q = new PatientQueryBuilder().duplicatePatient(topic.getPatient().getSocialSecurityNumber(),
        BirthdateUtil.getDisplayFormattedDateString(topic.getPatient().getBirthDate(), BirthdateSubmitCode.FULL_DATE
            .getValue()), topic.getPatient().getGenderCode(),
        topic.getPatient().getProvider().getFacilityStateCode(), topic.getPatient().getEthnicityCode());
    List<Patient> duplicateResidents = new PatientDAO().find(q);
    if (!duplicateResidents.isEmpty()) {
      resident = duplicateResidents.get(0);
    }
    return resident;
  }

  /**
   * Runs the same duplicate-patient query as getResidentIfExist and reuses the first match.
   * Otherwise it copies the source patient's demographics, provider and audit fields into a new
   * Patient. This avoids a second patient for the same match key.
   */
  private Patient getResidentForCopy(Topic topic) throws Exception {
    IQuery q = new PatientQueryBuilder().duplicatePatient(topic.getPatient().getSocialSecurityNumber(),
        BirthdateUtil.getDisplayFormattedDateString(topic.getPatient().getBirthDate(), BirthdateSubmitCode.FULL_DATE
            .getValue()), topic.getPatient().getGenderCode(), topic.getPatient().getProvider().getFacilityStateCode(),
        topic.getPatient().getEthnicityCode());
    PatientDAO rdao = new PatientDAO();
    List<Patient> duplicateResidents = rdao.find(q);
    if (!duplicateResidents.isEmpty()) {
      return duplicateResidents.get(0);
    }
    Patient reabResident = new Patient();
    reabResident.setCreateDate(topic.getPatient().getCreateDate());
    reabResident.setCreateUser(topic.getPatient().getCreateUser());
    reabResident.setUpdateDate(topic.getPatient().getUpdateDate());
    reabResident.setUpdateUser(topic.getPatient().getUpdateUser());
    reabResident.setBirthDate(topic.getPatient().getBirthDate());
    reabResident.setEthnicityCode(topic.getPatient().getEthnicityCode());
    reabResident.setFirstName(topic.getPatient().getFirstName());
    reabResident.setGenderCode(topic.getPatient().getGenderCode());
    reabResident.setLastName(topic.getPatient().getLastName());
    reabResident.setMedicaidNumber(topic.getPatient().getMedicaidNumber());
    reabResident.setMedicareNumber(topic.getPatient().getMedicareNumber());
    reabResident.setMiddleInitial(topic.getPatient().getMiddleInitial());
    reabResident.setProvider(topic.getPatient().getProvider());
    reabResident.setSocialSecurityNumber(topic.getPatient().getSocialSecurityNumber());
    reabResident.setSuffix(topic.getPatient().getSuffix());
    // Saved before returning, so the topic built in createReAbstraction refers to a stored
    // patient.
    rdao.save(reabResident);
    return reabResident;
  }

  /**
   * True only when a matching patient exists and has a topic other than this one with this control
   * number and exactly this name. The name comparison is case-sensitive.
   */
  private boolean reabExists(Topic topic) throws Exception {
    boolean retValue = false;
    Patient reabResident = getResidentIfExist(topic);
    if (reabResident != null) {
      String abCntrlNum = topic.getAbstractionControlNumber();
      // Narrows candidates to this patient and control number; the loop below applies the name and
      // id checks.
      IQuery query = new AbstractionQueryBuilder().existingAbsWithAbCntrlNum(reabResident.getId(), abCntrlNum);
      List<Topic> existingAbs = new TopicDAO().find(query);
      if (existingAbs != null && !existingAbs.isEmpty()) {
        for (Topic existingTopic : existingAbs) {
          String topicName = existingTopic.getName();

          // If a re-abstraction with sample name exists, set reabExists to true
          if (topic.getName().equals(topicName) && !topic.getId().equals(existingTopic.getId())) {
            retValue = true;
            break;
          }
          else
            retValue = false;

        }
      }
    }
    return retValue;
  }

  /**
   * Set the shell for this form
   * 
   * @param shell
   */
  public void setShell(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void dispose() {
    if (reabTypeEditor != null) {
      reabTypeEditor.dispose();
      reabTypeEditor = null;
    }
    super.dispose();
  }

  public Topic[] getModels() {
    return models;
  }

  /**
   * Stores the given array reference; later changes to that array show up in the next copy run.
   */
  public void setModels(Topic[] models) {
    this.models = models;
  }

}
