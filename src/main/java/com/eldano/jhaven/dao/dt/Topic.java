/*
 * Maps the full assessment row of table TOPIC for editing: its own generated key, the columns only
 * the editor needs, and four child collections keyed by TOPIC_ID, on top of the columns inherited
 * from TopicRow. Saving or deleting a Topic cascades to its answers, determinations, history and
 * measures, and loading one loads all four sets at once. A static table turns
 * reason-for-assessment codes into display text. Two getters build the editor's tab title and the
 * determination page's label from the patient and the inherited name.
 */
package com.eldano.jhaven.dao.dt;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.persistence.*;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * One assessment of a patient. TopicLT and TopicExport are lighter views of the same row.
 */
@Entity
@Table(name = "TOPIC")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Topic extends TopicRow {

    /**
     * Hibernate's uuid generator fills this in when the topic is first saved. There is no setter,
     * so an unsaved Topic has a null id, which TopicLT.duplicateAsmntLT_SV allows for.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    private String abstractionControlNumber;

    /**
     * Only this field names its column explicitly, because the Java name differs from the column
     * COMMENTS; the other fields take their column names from the mapping defaults.
     */
    @Column(name = "COMMENTS")
    private String comment;

    private Date completeDate;

    private String origId;

    private Date reabCompleteDate;

    private Date rocDate;

    private Date socDate;

    private Date targetDate;

    /** The seconds the assessment's timer has counted, kept between opens. */
    private BigInteger totalAbstractionTime;

    private String topicMeasure;

    private String topicReason;

    /**
     * A unidirectional one-to-many: TOPIC_ID lives on the answer rows. FetchMode.SELECT loads the
     * set with its own select instead of joining it into the topic's query, so the four eager sets
     * do not multiply each other's rows.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "TOPIC_ID")
    @Fetch(FetchMode.SELECT)
    private Set<Answer> answers = new HashSet<Answer>();

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "TOPIC_ID")
    @Fetch(FetchMode.SELECT)
    private Set<AssessmentDetermination> assessmentDetermination = new HashSet<AssessmentDetermination>();

    /**
     * PatientMap reads and writes these snapshot rows; each row carries a type such as "PATIENT"
     * and keeps the column it copies as its question code.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "TOPIC_ID")
    @Fetch(FetchMode.SELECT)
    private Set<AssessmentHistory> assessmentHistory = new HashSet<AssessmentHistory>();

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "TOPIC_ID")
    @Fetch(FetchMode.SELECT)
    private Set<Measure> measures = new HashSet<Measure>();

    public String getId() {
        return id;
    }

    public String getAbstractionControlNumber() {
        return abstractionControlNumber;
    }

    public void setAbstractionControlNumber(String abstractionControlNumber) {
        this.abstractionControlNumber = abstractionControlNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(Date completeDate) {
        this.completeDate = completeDate;
    }

    public String getOrigId() {
        return origId;
    }

    public void setOrigId(String origId) {
        this.origId = origId;
    }

    public Date getReabCompleteDate() {
        return reabCompleteDate;
    }

    public void setReabCompleteDate(Date reabCompleteDate) {
        this.reabCompleteDate = reabCompleteDate;
    }

    public Date getRocDate() {
        return rocDate;
    }

    public void setRocDate(Date rocDate) {
        this.rocDate = rocDate;
    }

    public Date getSocDate() {
        return socDate;
    }

    public void setSocDate(Date socDate) {
        this.socDate = socDate;
    }

    public BigInteger getTotalAbstractionTime() {
        return totalAbstractionTime;
    }

    public void setTotalAbstractionTime(BigInteger totalAbstractionTime) {
        this.totalAbstractionTime = totalAbstractionTime;
    }

    public Date getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(Date targetDate) {
        this.targetDate = targetDate;
    }

    public String getTopicMeasure() {
        return topicMeasure;
    }

    public void setTopicMeasure(String topicMeasure) {
        this.topicMeasure = topicMeasure;
    }

    public String getTopicReason() {
        return topicReason;
    }

    public void setTopicReason(String topicReason) {
        this.topicReason = topicReason;
    }

    public Set<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(Set<Answer> answers) {
        this.answers = answers;
    }

    public Set<AssessmentDetermination> getAssessmentDetermination() {
        return assessmentDetermination;
    }

    public void setAssessmentDetermination(Set<AssessmentDetermination> assessmentDetermination) {
        this.assessmentDetermination = assessmentDetermination;
    }

    public Set<AssessmentHistory> getAssessmentHistory() {
        return assessmentHistory;
    }

    public void setAssessmentHistory(Set<AssessmentHistory> assessmentHistory) {
        this.assessmentHistory = assessmentHistory;
    }

    public Set<Measure> getMeasures() {
        return measures;
    }

    public void setMeasures(Set<Measure> measures) {
        this.measures = measures;
    }

    /**
     * Keys are the two-character codes exactly as stored, so "04" finds an entry but "4" does not
     * and gives null.
     */
    private static final Properties RFA_DESC = new Properties();

    static {
        RFA_DESC.put("01", "1 - Start of care-further visits planned");
        RFA_DESC.put("03", "3 - Resumption of care (after inpatient stay)");
        RFA_DESC.put("04", "4 - Recertification (follow-up) reassessment");
        RFA_DESC.put("05", "5 - Other follow-up");
        RFA_DESC.put("06", "6 - Transferred to an inpatient facility-patient not discharged from agency");
        RFA_DESC.put("07", "7 - Transferred to an inpatient facility-patient discharged from agency");
        RFA_DESC.put("08", "8 - Death at home");
        RFA_DESC.put("09", "9 - Discharge from agency");
        RFA_DESC.put("XX", "XX - Inactivation");
    }

    /** The reason-for-assessment text of an M0100 code ("04" gives "4 - Recertification ..."); null if unknown. */
    public static String getLongDescFromNumber(String rfaCode) {
        // The null check is needed because Properties is a Hashtable, whose lookup throws
        // NullPointerException on a null key; with the check, a missing code returns null instead.
        return rfaCode == null ? null : RFA_DESC.getProperty(rfaCode);
    }

    /** The editor tab's title: the patient and the reason for assessment. */
    public String getAsmntTabTitle() {
        // A patient must be set. The text after the separator is topicMeasure, not topicReason,
        // and a null topicMeasure prints as "null" through string concatenation.
        return getPatient().getAssessmentTitleName() + " - " + topicMeasure;
    }

    /** The reason for assessment as the determination page shows it. */
    public String getShortDesc() {
        // Returns the inherited name column unchanged; nothing here looks up RFA_DESC.
        return getName();
    }
}
