/*
 * Maps one error row with a generated key and plain string columns named after the fields; topicId
 * and userId can be set but not read from Java.
 */
package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * One validation error of an assessment, for the error report.
 */
@Entity
@Table(name = "REPORT_ASSESSMENT_ERRORS")
public class ReportAssessmentErrors {

    /**
     * The id is null until the first save assigns a generated uuid.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    private String errorMessage;

    private String errorNumber;

    private String questionCode;

    /**
     * Severity is free text, and no set of allowed values is enforced here.
     */
    private String severity;

    /**
     * These are plain strings, not associations: Hibernate loads no Topic or User, and the
     * generated schema adds no foreign key.
     */
    private String topicId;

    private String userId;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber(String errorNumber) {
        this.errorNumber = errorNumber;
    }

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
