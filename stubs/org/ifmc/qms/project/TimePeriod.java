/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.project;

import java.util.Date;

import javax.xml.datatype.XMLGregorianCalendar;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;

/**
 * A period of the project with a version and the topics valid in it. The bounds are xsd:dates
 * (EMF XMLCalendar values); both days belong to the period.
 */
public class TimePeriod {

    private final String version;
    private final XMLCalendar startDate;
    private final XMLCalendar endDate;
    private final EList<Topic> topic = new BasicEList<Topic>();

    public TimePeriod(String version, String startDate, String endDate) {
        this.version = version;
        this.startDate = new XMLCalendar(startDate, XMLCalendar.DATE);
        this.endDate = new XMLCalendar(endDate, XMLCalendar.DATE);
    }

    public String getVersion() {
        return version;
    }

    public EList<Topic> getTopic() {
        return topic;
    }

    public XMLGregorianCalendar getStartDate() {
        return startDate;
    }

    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    /** Whether the day of date lies in the period. */
    public boolean contains(Date date) {
        return !date.before(startDate.getDate()) && date.before(new Date(endDate.getDate().getTime() + 86400000L));
    }

    /** The topic of this name, or null. */
    public Topic findTopic(String name) {
        for (Topic t : topic) {
            if (t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }
}
