/*
 * Binds BaseDAO's generic find, count, save and delete to AssessmentDetermination rows; adds
 * nothing else.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.AssessmentDetermination;

public class AssessmentDeterminationDAO extends BaseDAO<AssessmentDetermination> {

    public AssessmentDeterminationDAO() {
        super(AssessmentDetermination.class);
    }
}
