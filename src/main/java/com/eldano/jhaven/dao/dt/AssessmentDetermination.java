/*
 * Maps one wizard value row with a generated key; Hibernate accesses the fields directly.
 */
package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * A value entered in the new-assessment wizard (M0100, SPEC, ...).
 */
@Entity
@Table(name = "ASSESSMENT_DETERMINATION")
public class AssessmentDetermination {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    /**
     * This is a read-only mirror of TOPIC_ID: inserts and updates never write it.
     */
    @Column(name = "TOPIC_ID", insertable = false, updatable = false)
    private String topicId;

    private String questionCode;

    private String name;

    private String description;

    /**
     * The id is null until the first save assigns the generated key.
     */
    public String getId() {
        return id;
    }

    /**
     * This changes only the object; because the column is neither insertable nor updatable, the
     * value never reaches the database.
     */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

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
}
