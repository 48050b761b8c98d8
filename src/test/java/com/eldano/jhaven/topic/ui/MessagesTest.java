/*
 * Scans every Java source under src/main/java for literal Messages.getString keys and checks that
 * each one resolves in the bundle.
 */
package com.eldano.jhaven.topic.ui;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

public class MessagesTest {

    /** Every key the screens ask Messages for is in the bundle (a missing one shows as !key!). */
    @Test
    public void everyKeyTheCodeUsesIsInTheBundle() throws IOException {
        // Only calls whose first argument is a string literal match, so keys built at run time are
        // not checked.
        Pattern use = Pattern.compile("Messages\\.getString\\(\\s*\"([^\"]+)\"");
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        int keys = 0;
        for (Path source : sources) {
            Matcher m = use.matcher(new String(Files.readAllBytes(source), "UTF-8"));
            while (m.find()) {
                keys++;
                assertFalse(m.group(1) + " in " + source, Messages.getString(m.group(1)).startsWith("!"));
            }
        }
        // Guards against a wrong working directory: with no sources found, the loop would pass
        // having checked nothing.
        assertTrue(keys > 30);
    }
}
