/*
 * Maps a narrower, list-oriented view of the TOPIC row: an assigned key, a few dates and reasons,
 * and a computed sequencing date, plus a transient lock label that the caller fills in after
 * loading. Its static helpers query through TopicLTDAO to find a clashing assessment, and they
 * supply the comparator that orders search results.
 */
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
 * rowLocked is for display: the lock owner, "Multiple", or "" when unlocked.
 */
@Entity
@Table(name = "TOPIC")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class TopicLT extends TopicRow {

    @Id
    private String id;

    private Date completeDate;

    private String origId;

    private Date reabCompleteDate;

    private Date rocDate;

    private Date socDate;

    private String topicMeasure;

    private String topicReason;

    /**
     * Hibernate puts the expression into the select, so this is a read-only copy of the
     * effectiveDate column and is never written back.
     */
    @Formula("effectiveDate")
    private Date sequencingDate;

    @Transient
    private String rowLocked = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(Date completeDate) {
        this.completeDate = completeDate;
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

    /**
     * Looks for another assessment of the same patient with the same effective date, correction
     * number and reason for assessment.
     *
     * @return "" when there is one, null when not
     */
    public static String duplicateAsmntLT_SV(Topic topic) throws SearchException {
        CriteriaQuery q = new CriteriaQuery();
        // A new topic has a null id, and SQL "id <> null" is never true, so it would exclude every
        // row. Comparing against "" instead excludes nothing, since no generated key equals "".
        q.add(Restrictions.ne("id", topic.getId() == null ? "" : topic.getId()));
        q.add(Restrictions.eq("patient", topic.getPatient()));
        // A null date needs IS NULL because equality with null never matches in SQL; this way two
        // topics that both lack an effective date still count as duplicates.
        q.add(topic.getEffectiveDate() == null ? Restrictions.isNull("effectiveDate") : Restrictions.eq("effectiveDate", topic.getEffectiveDate()));
        q.add(Restrictions.eq("correctionNumber", topic.getCorrectionNumber()));
        q.add(Restrictions.eq("topicReason", topic.getTopicReason()));
        return new TopicLTDAO().find(q).isEmpty() ? null : "";
    }

    /** The default order of search results: by patient last and first name, then newest effective date first. */
    public static Comparator<TopicLT> getTopicLTComparator() {
        return new Comparator<TopicLT>() {
            public int compare(TopicLT a, TopicLT b) {
                // Names compare ignoring case, and a null name is treated as "", so it sorts
                // before any non-empty name.
                int c = text(a.getPatient().getLastName()).compareToIgnoreCase(text(b.getPatient().getLastName()));
                if (c == 0) {
                    c = text(a.getPatient().getFirstName()).compareToIgnoreCase(text(b.getPatient().getFirstName()));
                }
                if (c == 0) {
                    long ta = a.getEffectiveDate() == null ? 0 : a.getEffectiveDate().getTime();
                    long tb = b.getEffectiveDate() == null ? 0 : b.getEffectiveDate().getTime();
                    // The arguments are reversed so that later dates come first. A missing date
                    // counts as time 0 and so falls after any later date. Long.compare avoids
                    // casting a long difference to int.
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
