/*
 * Maps a patient row with a generated key, explicit column names for the identity and demographic
 * fields, audit stamps, one transient field and an eager link to its agency. Two helpers build
 * display names from the name parts, trimming them and skipping blanks so missing parts never
 * leave stray spaces. Hibernate accesses the fields directly, so the accessors serve only Java
 * callers.
 */
package com.eldano.jhaven.dao.dt;

import java.util.Date;

import javax.persistence.*;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;

/**
 * A patient of an agency. Birth dates are stored as yyyy-MM-dd with a submit code (S, D, M or -).
 * The snapshot columns of PatientMap are named here.
 */
@Entity
@Table(name = "PATIENT")
public class Patient {

    /**
     * The id is null until the first save assigns a generated uuid, and there is no setter.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    /**
     * Explicit names fix the SQL columns, such as FIRST_NAME, while HQL and criteria still use the
     * field names.
     */
    @Column(name = "FIRST_NAME")
    private String firstName;

    @Column(name = "MIDDLE_INITIAL")
    private String middleInitial;

    @Column(name = "LAST_NAME")
    private String lastName;

    @Column(name = "SUFFIX")
    private String suffix;

    @Column(name = "STATE_CODE")
    private String stateCode;

    @Column(name = "ZIP_CODE")
    private String zipCode;

    /**
     * Identifier numbers are kept as plain strings, so leading zeros survive and no format is
     * enforced.
     */
    @Column(name = "MEDICARE_NUMBER")
    private String medicareNumber;

    @Column(name = "SOCIAL_SEC_NUMBER")
    private String socialSecurityNumber;

    @Column(name = "MEDICAID_NUMBER")
    private String medicaidNumber;

    /**
     * The date is kept as text, so the database does not check its format.
     */
    @Column(name = "BIRTH_DT")
    private String birthDate;

    @Column(name = "GENDER_CODE")
    private String genderCode;

    @Column(name = "ETHNICITY_CODE")
    private String ethnicityCode;

    /**
     * The submit code has its own column next to BIRTH_DT, and no check ties the two together.
     */
    @Column(name = "BIRTH_SUBMIT_CODE")
    private String birthDateSubmitCode;

    /**
     * A primitive with no setter: a new patient holds 0 until a loaded row sets it.
     */
    private int hideResident;

    private Date createDate;

    private String createUser;

    private Date updateDate;

    private String updateUser;

    /**
     * Transient, so it is never stored and the value is lost when the patient is reloaded.
     */
    @Transient
    private String m0150;

    /**
     * A ManyToOne loads eagerly by default, so getProvider works after the session closes.
     */
    @ManyToOne
    @JoinColumn(name = "PROVIDER_ID")
    private Provider provider;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleInitial() {
        return middleInitial;
    }

    public void setMiddleInitial(String middleInitial) {
        this.middleInitial = middleInitial;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getMedicareNumber() {
        return medicareNumber;
    }

    public void setMedicareNumber(String medicareNumber) {
        this.medicareNumber = medicareNumber;
    }

    public String getSocialSecurityNumber() {
        return socialSecurityNumber;
    }

    public void setSocialSecurityNumber(String socialSecurityNumber) {
        this.socialSecurityNumber = socialSecurityNumber;
    }

    public String getMedicaidNumber() {
        return medicaidNumber;
    }

    public void setMedicaidNumber(String medicaidNumber) {
        this.medicaidNumber = medicaidNumber;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    public String getEthnicityCode() {
        return ethnicityCode;
    }

    public void setEthnicityCode(String ethnicityCode) {
        this.ethnicityCode = ethnicityCode;
    }

    public String getBirthDateSubmitCode() {
        return birthDateSubmitCode;
    }

    public void setBirthDateSubmitCode(String birthDateSubmitCode) {
        this.birthDateSubmitCode = birthDateSubmitCode;
    }

    public int getHideResident() {
        return hideResident;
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

    public String getM0150() {
        return m0150;
    }

    public void setM0150(String m0150) {
        this.m0150 = m0150;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    /** "First M Last Suffix", for messages. */
    public String getFullName() {
        // Builds the name in one pass over the four parts, joining them with single spaces.
        StringBuilder b = new StringBuilder();
        for (String part : new String[] { firstName, middleInitial, lastName, suffix }) {
            if (StringUtils.isNotBlank(part)) {
                // A separator goes in only after a kept part. For example, "A", null, " B " and
                // "Jr" give "A B Jr", and all-blank parts give an empty string.
                b.append(b.length() > 0 ? " " : "").append(part.trim());
            }
        }
        return b.toString();
    }

    /** "Last, First", for report titles. */
    public String getAssessmentTitleName() {
        // Null or blank parts become empty but the comma stays: last "B" with no first name gives
        // "B, ", and both missing give ", ".
        return StringUtils.trimToEmpty(lastName) + ", " + StringUtils.trimToEmpty(firstName);
    }
}
