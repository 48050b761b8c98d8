/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.project;

/**
 * A question model of the project: its name and the file that holds it.
 */
public class Model {

    private final String name;
    private final String file;

    public Model(String name, String file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }
}
