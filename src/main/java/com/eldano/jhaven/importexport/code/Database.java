package com.eldano.jhaven.importexport.code;

import org.ifmc.qms.hibernate.SearchException;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.dt.TopicExport;

/**
 * The export's reads of the database.
 */
public class Database {

    /** The export row of the assessment with this id, or null. */
    public static TopicExport getTopicExportFromID(String id) throws SearchException {
        return new TopicExportDAO().find(id);
    }

    /** The id of the signed-in user. */
    public static String getCurrentUser() {
        return AdminUtil.getLoggedInUser().getId();
    }
}
