/*
 * Names the assessment statuses as constants and in one unmodifiable ordered list; getStatus
 * returns that same shared list on each call, so callers cannot add or remove statuses.
 */
package com.eldano.jhaven.topic.ui.state;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The statuses of an assessment, in the order of its lifecycle.
 */
public class AbstractionStatus {

	public static final String DATA_ENTRY = "DATA_ENTRY";
	public static final String COMPLETE = "COMPLETE";
	public static final String EXPORT_READY = "EXPORT_READY";
	public static final String EXPORTED = "EXPORTED";

	private static final Collection<String> STATUS = Collections.unmodifiableList(Arrays.asList(
			"PENDING", "IN_USE", DATA_ENTRY, COMPLETE, "OUTDATED", EXPORT_READY, EXPORTED));

	public static Collection<String> getStatus() {
		return STATUS;
	}
}
