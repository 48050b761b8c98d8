/*
 * Maps one answer row with a generated string key and plain columns named after its fields.
 * Hibernate reads and writes the fields directly, because the mapping annotations sit on fields,
 * so a missing accessor such as one for id does not matter to persistence.
 */
package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * One answer of an assessment's form; grid questions have rows above 0.
 */
@Entity
@Table(name = "ANSWER")
public class Answer {

    /**
     * The uuid generator fills this string key on the first save; until then it stays null.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    /**
     * This field mirrors TOPIC_ID for reading only: Hibernate never writes it to the column.
     */
    @Column(name = "TOPIC_ID", insertable = false, updatable = false)
    private String topicId;

    private String questionCode;

    private String parentQuestionCode;

    private String name;

    private String description;

    /**
     * It is a primitive, so a new answer starts at row 0.
     */
    private int rowId;

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getParentQuestionCode() {
        return parentQuestionCode;
    }

    public void setParentQuestionCode(String parentQuestionCode) {
        this.parentQuestionCode = parentQuestionCode;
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

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
