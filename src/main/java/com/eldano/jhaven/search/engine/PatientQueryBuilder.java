package com.eldano.jhaven.search.engine;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.hibernate.dao.IQuery;

import com.eldano.jhaven.dao.dt.Provider;

/**
 * Queries on the patients.
 */
public class PatientQueryBuilder {

    /**
     * The patients with this social security number, full birth date (as displayed, MM-dd-yyyy),
     * gender and ethnicity, of an agency in this facility state.
     *
     * @throws ParseException when the birth date is not a full MM-dd-yyyy date
     */
    public IQuery duplicatePatient(String ssn, String birthDateDisplay, String genderCode,
            String facilityStateCode, String ethnicityCode) throws ParseException {
        SimpleDateFormat display = new SimpleDateFormat("MM-dd-yyyy");
        display.setLenient(false);
        String birthDate = new SimpleDateFormat("yyyy-MM-dd").format(display.parse(birthDateDisplay));
        CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.eq("socialSecurityNumber", ssn));
        q.add(Restrictions.eq("birthDate", birthDate));
        q.add(Restrictions.eq("genderCode", genderCode));
        q.add(Restrictions.eq("ethnicityCode", ethnicityCode));
        q.add(Subqueries.propertyIn("provider.id", DetachedCriteria.forClass(Provider.class)
            .add(Restrictions.eq("facilityStateCode", facilityStateCode)).setProjection(Projections.id())));
        return q;
    }
}
