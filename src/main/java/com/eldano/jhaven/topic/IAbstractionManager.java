package com.eldano.jhaven.topic;

import java.util.Collection;
import java.util.List;

import org.ifmc.qms.hibernate.SearchException;

import com.eldano.jhaven.dao.dt.User;

/**
 * The assessments' abstractors.
 */
public interface IAbstractionManager {

    /** The users of the agency. */
    List<User> getAbstractorsForTheProvider(String providerId) throws SearchException;

    /** The ids of the users of the agency. */
    Collection<String> getAbstractorIDsForTheProvider(String providerId);

    /** The ids of every user. */
    Collection<String> getAllCARTAbstractorIDs();
}
