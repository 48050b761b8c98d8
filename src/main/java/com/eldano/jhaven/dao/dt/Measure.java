/*
 * Maps one measure row with a generated key; all three data fields can be read and set.
 */
package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * A measure set of an assessment: name the code, value the reason-for-assessment text.
 */
@Entity
@Table(name = "MEASURE")
public class Measure {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    private String measure;

    private String name;

    /**
     * The value is stored in MEASURE_VALUE, not in a column named after the field, so SQL must use
     * that name while HQL uses value.
     */
    @Column(name = "MEASURE_VALUE")
    private String value;

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
