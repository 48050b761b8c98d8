/*
 * Binds BaseDAO's generic find, count, save and delete to Answer rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Answer;

public class AnswerDAO extends BaseDAO<Answer> {

    public AnswerDAO() {
        super(Answer.class);
    }
}
