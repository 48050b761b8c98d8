/*
 * Declares the TOPIC columns shared by the three entity views, so Topic, TopicLT and TopicExport
 * each map them without repeating the fields. As a mapped superclass it has no table or identity
 * of its own; each subclass supplies its own id and cache setting. The patient and branch links
 * are plain many-to-one foreign keys, and the rest are columns read and written only through these
 * accessors.
 */
package com.eldano.jhaven.dao.dt;

import java.util.Date;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

/**
 * The columns of the assessment row (table TOPIC) that Topic, TopicLT and TopicExport all map.
 */
@MappedSuperclass
public abstract class TopicRow {

    private Date abstractionDate;

    private String abstractor;

    private Date admitDate;

    /**
     * Kept as text; TopicLT's duplicate check compares it for equality along with the patient,
     * effective date and reason.
     */
    private String correctionNumber;

    private Date createDate;

    private String createUser;

    private Date dischargeDate;

    /**
     * Most code orders and matches on this date: the duplicate check, the assessment search (which
     * matches the whole day), the default result order and TopicLT's sequencing formula.
     */
    private Date effectiveDate;

    private String hippsClaimKey;

    private String hippsValidFlag;

    private String hippsValue;

    private String hippsVersion;

    /**
     * Topic.getShortDesc returns this as is, and the search matches it exactly, ignoring case,
     * under the field name "name".
     */
    private String name;

    private String status;

    private Date updateDate;

    private String updateUser;

    private String version;

    private Date exportDate;

    /**
     * JPA loads a many-to-one eagerly by default, so the patient comes with each row. The search
     * aliases it as "p", and TopicLT's comparator and Topic's tab title both dereference it.
     */
    @ManyToOne
    @JoinColumn(name = "PATIENT_ID")
    private Patient patient;

    /**
     * The assessment search reaches this under the field name "Branch".
     */
    @ManyToOne
    @JoinColumn(name = "BRANCH_ID")
    private Branch branch;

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

    public Date getExportDate() {
        return exportDate;
    }

    public void setExportDate(Date exportDate) {
        this.exportDate = exportDate;
    }

    /**
     * This is the owning side, so setting another patient changes the row's PATIENT_ID on the next
     * save.
     */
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
}
