package com.eldano.jhaven.topic.ui.model;

/**
 * A combo box choice: the value stored (an answer's code) and the description shown, which is
 * also its toString.
 */
public class ComboValueDesc {

	private final String value;
	private final String description;

	public ComboValueDesc(String value, String description) {
		this.value = value;
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return description;
	}
}
