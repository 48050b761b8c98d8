package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * One snapshot value of the patient or the agency at assessment time: type PATIENT or PROVIDER,
 * questionCode the column (see PatientMap, ProviderMap), name the value, description its label.
 */
@Entity
@Table(name = "ASSESSMENT_HISTORY")
public class AssessmentHistory {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    private String questionCode;

    private String name;

    private String description;

    private String type;

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
