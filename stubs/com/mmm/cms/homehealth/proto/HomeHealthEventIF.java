/* Replaces a missing class of the outside grouper library (see README, stubs/). */
package com.mmm.cms.homehealth.proto;

/** One step the grouper took while scoring; its text names it. */
public interface HomeHealthEventIF {
}
