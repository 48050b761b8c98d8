package com.eldano.jhaven.dao.dt;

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
public class Topic {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    private Date abstractionDate;

    private String abstractor;

    private Date admitDate;

    private String correctionNumber;

    private Date createDate;

    private String createUser;

    private Date dischargeDate;

    private Date effectiveDate;

    private String hippsClaimKey;

    private String hippsValidFlag;

    private String hippsValue;

    private String hippsVersion;

    private String name;

    private String status;

    private Date updateDate;

    private String updateUser;

    private String version;

    private String abstractionControlNumber;

    @Column(name = "COMMENTS")
    private String comment;

    private Date completeDate;

    private Date exportDate;

    private String origId;

    private Date reabCompleteDate;

    private Date rocDate;

    private Date socDate;

    private Date targetDate;

    private String topicMeasure;

    private String topicReason;

    @ManyToOne
    @JoinColumn(name = "PATIENT_ID")
    private Patient patient;

    @ManyToOne
    @JoinColumn(name = "BRANCH_ID")
    private Branch branch;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "TOPIC_ID")
    @Fetch(FetchMode.SELECT)
    private Set<Answer> answers = new HashSet<Answer>();

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "TOPIC_ID")
    @Fetch(FetchMode.SELECT)
    private Set<AssessmentDetermination> assessmentDetermination = new HashSet<AssessmentDetermination>();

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

    public Date getAbstractionDate() {
        return abstractionDate;
    }

    public void setAbstractionDate(Date abstractionDate) {
        this.abstractionDate = abstractionDate;
    }

    public String getAbstractor() {
        return abstractor;
    }

    public void setAbstractor(String abstractor) {
        this.abstractor = abstractor;
    }

    public Date getAdmitDate() {
        return admitDate;
    }

    public void setAdmitDate(Date admitDate) {
        this.admitDate = admitDate;
    }

    public String getCorrectionNumber() {
        return correctionNumber;
    }

    public void setCorrectionNumber(String correctionNumber) {
        this.correctionNumber = correctionNumber;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Date getDischargeDate() {
        return dischargeDate;
    }

    public void setDischargeDate(Date dischargeDate) {
        this.dischargeDate = dischargeDate;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getHippsClaimKey() {
        return hippsClaimKey;
    }

    public void setHippsClaimKey(String hippsClaimKey) {
        this.hippsClaimKey = hippsClaimKey;
    }

    public String getHippsValidFlag() {
        return hippsValidFlag;
    }

    public void setHippsValidFlag(String hippsValidFlag) {
        this.hippsValidFlag = hippsValidFlag;
    }

    public String getHippsValue() {
        return hippsValue;
    }

    public void setHippsValue(String hippsValue) {
        this.hippsValue = hippsValue;
    }

    public String getHippsVersion() {
        return hippsVersion;
    }

    public void setHippsVersion(String hippsVersion) {
        this.hippsVersion = hippsVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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

    public Date getExportDate() {
        return exportDate;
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

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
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
        return rfaCode == null ? null : RFA_DESC.getProperty(rfaCode);
    }

    /** The editor tab's title: the patient and the reason for assessment. */
    public String getAsmntTabTitle() {
        return patient.getAssessmentTitleName() + " - " + topicMeasure;
    }

    /** The reason for assessment as the determination page shows it. */
    public String getShortDesc() {
        return name;
    }
}
