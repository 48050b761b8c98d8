/* Replaces a missing class of the outside validator library (see README, stubs/). */
package com.mmm.cms.homehealth.vut.proto;

/** One edit the validator raised against an item of the record. */
public interface OasisValidationEditIF {

    String getEditId();

    /** FATAL, ERROR or INFO. */
    String getSeverity();

    String getItem();

    String getItemValue();

    String getText();
}
