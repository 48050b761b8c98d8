/*
 * Binds BaseDAO's generic find, count, save and delete to Patient rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Patient;

public class PatientDAO extends BaseDAO<Patient> {

    public PatientDAO() {
        super(Patient.class);
    }
}
