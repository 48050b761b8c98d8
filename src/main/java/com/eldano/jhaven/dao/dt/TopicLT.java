package com.eldano.jhaven.dao.dt;

import java.util.Comparator;
import java.util.Date;

import javax.persistence.*;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Formula;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

import com.eldano.jhaven.dao.TopicLTDAO;

/**
 * The assessment row as the search table shows it (table TOPIC, read only here).
 * rowLocked is for display: the lock owner, or "Multiple".
 */
@Entity
@Table(name = "TOPIC")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class TopicLT {

    @Id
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

    private Date completeDate;

    private Date exportDate;

    private String origId;

    private Date reabCompleteDate;

    private Date rocDate;

    private Date socDate;

    private String topicMeasure;

    private String topicReason;

    @Formula("effectiveDate")
    private Date sequencingDate;

    @Transient
    private String rowLocked;

    @ManyToOne
    @JoinColumn(name = "PATIENT_ID")
    private Patient patient;

    @ManyToOne
    @JoinColumn(name = "BRANCH_ID")
    private Branch branch;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Date getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(Date completeDate) {
        this.completeDate = completeDate;
    }

    public Date getExportDate() {
        return exportDate;
    }

    public void setExportDate(Date exportDate) {
        this.exportDate = exportDate;
    }

    public Date getReabCompleteDate() {
        return reabCompleteDate;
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

    public String getTopicReason() {
        return topicReason;
    }

    public String getRowLocked() {
        return rowLocked;
    }

    public void setRowLocked(String rowLocked) {
        this.rowLocked = rowLocked;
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

    /**
     * Looks for another assessment of the same patient with the same effective date, correction
     * number and reason for assessment.
     *
     * @return "" when there is one, null when not
     */
    public static String duplicateAsmntLT_SV(Topic topic) throws SearchException {
        CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.ne("id", topic.getId() == null ? "" : topic.getId()));
        q.add(Restrictions.eq("patient", topic.getPatient()));
        q.add(topic.getEffectiveDate() == null ? Restrictions.isNull("effectiveDate") : Restrictions.eq("effectiveDate", topic.getEffectiveDate()));
        q.add(Restrictions.eq("correctionNumber", topic.getCorrectionNumber()));
        q.add(Restrictions.eq("topicReason", topic.getTopicReason()));
        return new TopicLTDAO().find(q).isEmpty() ? null : "";
    }

    /** The default order of search results: by patient last and first name, then newest effective date first. */
    public static Comparator<TopicLT> getTopicLTComparator() {
        return new Comparator<TopicLT>() {
            public int compare(TopicLT a, TopicLT b) {
                int c = text(a.patient.getLastName()).compareToIgnoreCase(text(b.patient.getLastName()));
                if (c == 0) {
                    c = text(a.patient.getFirstName()).compareToIgnoreCase(text(b.patient.getFirstName()));
                }
                if (c == 0) {
                    long ta = a.effectiveDate == null ? 0 : a.effectiveDate.getTime();
                    long tb = b.effectiveDate == null ? 0 : b.effectiveDate.getTime();
                    c = Long.compare(tb, ta);
                }
                return c;
            }

            private String text(String s) {
                return s == null ? "" : s;
            }
        };
    }
}
