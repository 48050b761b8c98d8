/*
 * Maps a row of a generated key and a topic id string; with no accessors, only Hibernate reads or
 * sets them.
 */
package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * An earlier export of an assessment (topicID).
 */
@Entity
@Table(name = "PREVIOUS_EXPORT")
public class PreviousExport {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    private String topicID;
}
