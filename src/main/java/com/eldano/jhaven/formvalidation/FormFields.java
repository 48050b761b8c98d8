package com.eldano.jhaven.formvalidation;

import java.util.Arrays;
import java.util.Collection;

/**
 * Form fields whose values come from other records.
 */
public class FormFields {

    /** The assessment's fields filled from the patient (see PatientMap), with their NA/UK boxes. */
    public static final Collection<String> patientFormFields = Arrays.asList("M0063", "M0063_NA", "M0064", "M0064_UK",
        "M0065", "M0065_NA", "M0066");
}
