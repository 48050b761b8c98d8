/* Replaces a missing class of the outside grouper library (see README, stubs/). */
package com.mmm.cms.homehealth.proto;

import java.util.List;

import com.mmm.cms.homehealth.vut.proto.OasisValidationEditIF;

/** What the grouper found for one record. */
public interface ScoringResultsIF {

    Object getHIPPSCode();

    Object getGrouperVersion();

    ValidityFlag getValidityFlag();

    TreatmentAuthorization getTreatmentAuthorization();

    List<OasisValidationEditIF> getValidationEdits();

    List<HomeHealthEventIF> getScoringEvents();

    /** "1" when the record can be billed, "0" when a fatal edit stops it. */
    interface ValidityFlag {
        Object getValidityFlag();
    }

    interface TreatmentAuthorization {
        Object getAuthorizationCode();
    }
}
