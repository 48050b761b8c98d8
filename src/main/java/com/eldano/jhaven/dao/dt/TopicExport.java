package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * The assessment row as the export sees it (table TOPIC).
 */
@Entity
@Table(name = "TOPIC")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class TopicExport extends TopicRow {

    @Id
    private String id;

    public String getId() {
        return id;
    }
}
