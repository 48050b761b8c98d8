/*
 * Shows a topic's assessment determination answers as a two-column grid of read-only labelled text
 * fields that can be updated later. createAssessmentDeterminationGroup joins two lookups:
 * getAssessmentDeterValues maps question codes to stored descriptions, taking M0100 from the
 * topic's short description, and getAssessmentDeterQuestions loads the data model named for the
 * topic's version and collects its questions that are not DISPLAYTEXT.
 * createAssessmentDetermination makes a label and a text for each question and records each text
 * in assDeterMap by question name, which refreshAssessmentDetermination later uses to set or blank
 * texts. A key listener on each text tracks Alt and the KEY_J key to call accessiblePopup.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.ui.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.Rule;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.ProjectUtils;

public class AssessmentDeterminationViewer extends
		org.ifmc.qms.topic.ui.editors.AssessmentDeterminationViewer {
	/**
	 * Read by isDirty and reset to false by doSave.
	 */
	boolean DIRTY = false;

	/**
	 * Letter keys arrive as lowercase character codes.
	 */
	static final int KEY_ALT = SWT.ALT;
	static final int KEY_J = 0x6A;
	static final int KEY_R = 0x72;

	/**
	 * altPressed and jPressed say whether those keys are down, and keysHit holds the codes of any
	 * other keys now down, as decimal strings, so the chord fires only when nothing else is held.
	 */
	private boolean altPressed = false;
	private boolean jPressed = false;
	ArrayList<String> keysHit = new ArrayList<String>();
	/**
	 * Maps question name to its text field; createAssessmentDetermination fills it, and
	 * refreshAssessmentDetermination looks fields up by question code, so names and codes must
	 * match. A later question with the same name replaces the earlier field.
	 */
	private Map<String, Text> assDeterMap = new HashMap<String, Text>();

	KeyListener keyListener = new KeyListener() {

		// Releasing Alt also forgets every other tracked key, so a key whose release was missed
		// cannot keep blocking the chord once Alt is let go; releasing KEY_J only resets its own
		// flag.
		public void keyReleased(KeyEvent e) {
			if (e.keyCode == KEY_ALT) {
				altPressed = false;
				keysHit.clear();
			} else if (e.keyCode == KEY_J)
				jPressed = false;
			else {
				// Key codes are kept as strings, so keyCode 97 becomes "97", and remove matches by
				// string equality.
				String key = new Integer(e.keyCode).toString();
				if (keysHit.contains(key))
					keysHit.remove(key);
			}
		}

		// Trace: Alt down sets altPressed, then KEY_J down sets jPressed with keysHit empty, so
		// both flags reset and accessiblePopup runs; if Shift was pressed first its code sits in
		// keysHit, the size is 1 and nothing fires. Resetting the flags means Alt and KEY_J must
		// be pressed again before it fires again.
		public void keyPressed(KeyEvent e) {
			if (e.keyCode == KEY_ALT)
				altPressed = true;
			else if (e.keyCode == KEY_J)
				jPressed = true;
			else {
				String key = new Integer(e.keyCode).toString();
				if (!keysHit.contains(key))
					keysHit.add(key);
			}
			if (altPressed == true && jPressed == true
					&& keysHit.size() == 0) {
				altPressed = false;
				jPressed = false;
				accessiblePopup();
			}
		}

	};

	public AssessmentDeterminationViewer(IEditorPart part) {
		super(part);
	}

	@Override
	public void doSave() {
		// parentPart must be an AbstractionMasterDetailEditor or the cast after this save throws
		// ClassCastException; DIRTY is cleared before the editor is notified so isDirty already
		// reads false.
		super.doSave();
		DIRTY = false;
		((AbstractionMasterDetailEditor) parentPart).fireDirtyChange();
		refresh();
	}

	public boolean isDirty() {
		return DIRTY;
	}

	protected Composite createAssessmentDeterminationGroup(
			IModuleRequest moduleRequest, Composite parent, IWidgetSettings settings) {

		Group group = WidgetToolkit.createGroup(parent,
				Messages.getString("AssessmentDeterminationViewer.group_label"), 1, 4);
		settings.setupControl(group);
		// Two columns, so each question's label and text share one row.
		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);
		// Both lookups return null only for a null topic, and then the loop in
		// createAssessmentDetermination throws NullPointerException.
		Map<String, String> assessmentValueMap = getAssessmentDeterValues(moduleRequest);
		ArrayList<Question> assessmentDeterQuestions = getAssessmentDeterQuestions(moduleRequest);
		createAssessmentDetermination(assessmentDeterQuestions, assessmentValueMap, group, settings);
		return group;
	}

	/**
	 * Example: determinations M0100 "x" and M0200 "desc" give the map M0200 "desc" plus M0100 set
	 * to the topic's short description, since stored M0100 entries are skipped. When two entries
	 * share a code the later one from the set's iteration wins, and a null question code throws
	 * NullPointerException. A null set still yields the M0100 entry.
	 */
	protected Map<String, String> getAssessmentDeterValues(
			IModuleRequest moduleRequest) {
		Topic topic = (Topic) ((CARTTopicRequest) moduleRequest).getTopicDAO();
		if (topic != null) {
			Map<String, String> valueMap = new HashMap<String, String>();
			Set<AssessmentDetermination> assDeter = topic
					.getAssessmentDetermination();
			if (assDeter != null) {
				Iterator<AssessmentDetermination> i = assDeter.iterator();
				while (i.hasNext()) {
					AssessmentDetermination ad = i.next();
					String qc = ad.getQuestionCode();
					// The comparison ignores case, so "m0100" is skipped as well, but the value is
					// always stored under the key "M0100".
					if (!qc.equalsIgnoreCase("M0100")) {
						String value = ad.getDescription();
						valueMap.put(qc, value);
					}
				}
			}
			valueMap.put("M0100", topic.getShortDesc());
			return valueMap;
		}
		return null;
	}

	/**
	 * Picks the project model whose name equals the assessment XML name for the topic's version,
	 * loads it and gathers its questions category by category. The result is empty when no model
	 * loads and holds only the questions gathered before an exception, which is logged; it is null
	 * only for a null topic.
	 */
	protected ArrayList<Question> getAssessmentDeterQuestions(
			IModuleRequest moduleRequest) {

		Topic topic = (Topic) ((CARTTopicRequest) moduleRequest).getTopicDAO();
		if (topic != null) {
			Project p = ProjectUtils.getProject();
			Model model = null;
			EList<org.ifmc.qms.project.Model> m = p.getModel();
			Iterator<org.ifmc.qms.project.Model> iter = m.iterator();
			org.ifmc.qms.project.Model mod = null;
			String assessmentXML = DataModelUtil
					.getAssessmentDeterminationXMLName(topic.getVersion());

			while (iter.hasNext()) {
				mod = iter.next();
				// Stops at the first model whose name matches the assessment XML name for the
				// topic's version. Without a match no model is loaded.
				if (mod.getName().equals(assessmentXML)) {
					break;
				}
				// Reset so that after the loop mod is non-null only when the break ran; without it
				// the last model examined would be loaded even without a match.
				mod = null;
			}
			PluginResourceManager prm = new PluginResourceManager();
			// Called even when mod is null; the walk below runs only when a model comes back.
			model = prm.loadModel(mod);
			ArrayList<Question> assessmentDeterList = new ArrayList<Question>();

			try {

				if (model != null) {
					EList<Category> el = model.getCategory();
					Iterator<Category> it = el.iterator();

					while (it.hasNext()) {
						Category cat = it.next();
						EList<Question> q = cat.getQuestion();
						Iterator<Question> ques = q.iterator();

						while (ques.hasNext()) {
							Question question = ques.next();
							// Questions of display type DISPLAYTEXT get no row and no map entry.
							if (question.getDisplayType() != Display.DISPLAYTEXT) {
								assessmentDeterList.add(question);
							}
						}
					}
					return assessmentDeterList;
				}
			} catch (Exception e) {
				LogUtils.log("Unable to get assessment determination questions",
						AssessmentDeterminationViewer.class.getPackage()
								.getName(), e);
			}
			return assessmentDeterList;
		}
		return null;
	}

	/**
	 * Values are looked up by question name, so a question with no stored answer passes null as
	 * the text's initial value. Each text is read-only with a 300 by 15 size hint and gets the
	 * shared key listener, so the chord works whichever field has focus.
	 */
	protected void createAssessmentDetermination(
			ArrayList<Question> questions, Map<String, String> values,
			Composite parent, IWidgetSettings settings) {
		for (Question question : questions) {
			String label = question.getDescription();
			String value = values.get(question.getName());
			Label lb = WidgetToolkit.createLabel(parent, label);
			settings.setupControl(lb);
			Text text = WidgetToolkit.createTextField(parent, SWT.NONE, value,
					SWT.NONE, null, 0);
			settings.setupControl(text);
			text.setEditable(false);
			GridData grid = new GridData(300, 15);
			text.setLayoutData(grid);
			assDeterMap.put(question.getName(), text);
			text.addKeyListener(keyListener);
		}
		// With an odd count, for example 5 questions filling 5 rows, two empty labels add a sixth
		// row of blank cells; an even count or zero adds nothing.
		if (questions.size() > 0 && (questions.size() % 2) == 1) {
			settings.setupControl(WidgetToolkit.createLabel(parent, ""));
			settings.setupControl(WidgetToolkit.createLabel(parent, ""));
		}
	}

	/**
	 * Sets the text of each determination whose code has a field, then blanks every listed code,
	 * so a code in both collections ends up blank; codes with no field are ignored. Unlike the
	 * first fill, an M0100 entry here writes its description, not the topic's short description.
	 */
	public void refreshAssessmentDetermination(Set<AssessmentDetermination> assDeter,
			ArrayList<String> clearOutAssessmentDetermination) {
		Text text;
		Iterator<AssessmentDetermination> i = assDeter.iterator();
		while (i.hasNext()) {
			AssessmentDetermination ad = i.next();
			if(assDeterMap.containsKey(ad.getQuestionCode())) {
				text = assDeterMap.get(ad.getQuestionCode());
				text.setText(ad.getDescription());
			}
		}
		Iterator<String> i2 = clearOutAssessmentDetermination.iterator();
		while(i2.hasNext()) {
			String questionCode = i2.next();
			if( assDeterMap.containsKey(questionCode)) {
				text = assDeterMap.get(questionCode);
				text.setText("");
			}
		}
	}

	/**
	 * Same column rules as the agency and demographics viewers: column 0 shows the description
	 * alone when it already contains the rule name, otherwise the name, a space and the
	 * description; column 1 shows the measure value when it is non-empty, else the measure, so
	 * measure "5" with measure value "" shows "5".
	 */
	protected ITableLabelProvider createMeasuresTableLabelProvider() {
		return new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				Rule rule = (Rule) element;
				switch (columnIndex) {
				case 0:
					if (rule.getDescription().contains(rule.getName()))
						return rule.getDescription();
					else
						return MessageFormat.format("{0} {1}", rule.getName(),
								rule.getDescription());
				case 1:
					String value = rule.getMeasureValue();
					if (value == null || StringUtils.isEmpty(value))
						value = rule.getMeasure();
					if (rule.getMeasure() != null
							&& !StringUtils.isEmpty(rule.getMeasureValue()))
						return MessageFormat.format("{0}", rule
								.getMeasureValue());
					return value;
				default:
					return null;
				}
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}
		};
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Looks up the session for the current perspective and returns early unless its
	 * enable508features attribute is exactly the string "true"; a missing attribute is null and
	 * counts as not enabled.
	 */
	public void accessiblePopup() {
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		String enable508 = (String) session
				.getAttribute("enable508features");
		if (!StringUtils.equals(enable508, Boolean.TRUE.toString()))
			return;
	}

}
