package com.eldano.jhaven.topic.ui.model;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class PreferencesModelTest {

    /**
     * On the shipped project data: the periods of a date list their topics, and the measures of a
     * chosen topic are found for the version that date falls in.
     */
    @Test
    public void topicsAndMeasuresOfTheShippedProject() throws Exception {
        PreferencesModel model = new PreferencesModel();
        model.initModel(new SimpleDateFormat("MM-dd-yyyy").parse("03-15-2013"));
        assertEquals(1, model.getTimePeriodList().size());
        assertTrue(model.getNTopicPerTimePer().contains("XX - Inactivation"));
        assertEquals("2.1", model.getProjectVersion("XX - Inactivation"));

        model.addTopic("XX - Inactivation");
        model.createTopicMeasuresMap();
        assertEquals("XX", model.getTopicRule("XX - Inactivation", "XX").getName());
        assertNull(model.getTopicRule("XX - Inactivation", "01"));
        assertNull(model.getMeasures("8 - Death at home"));
        // a topic without cached measures has no rule either
        assertNull(model.getTopicRule("8 - Death at home", "08"));
    }

    /** The periods of the version asked for. */
    @Test
    public void topicsOfAVersion() {
        PreferencesModel model = new PreferencesModel();
        model.initModel("2.1");
        assertEquals("2.1", model.getTimePeriodList().get(0).getVersion());
        assertEquals(9, model.getNTopicPerTimePer().size());
    }
}
