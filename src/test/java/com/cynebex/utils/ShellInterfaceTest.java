/*
 * Runs where no su is available. Commands flagged for root are skipped, giving an empty output and
 * false. Plain commands run and return their output lines joined by a newline, with no trailing
 * newline.
 */
package com.cynebex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShellInterfaceTest {

    @Test
    public void withoutSuRootCommandsAreNotRunButPlainOnesAre() throws Exception {
        File marker = File.createTempFile("shell", ".marker");
        // Only the unused name is kept. If the file exists afterwards, that shows a root command
        // ran.
        marker.delete();

        assertFalse(ShellInterface.doesSuExist());
        assertEquals("", ShellInterface.getProcessOutput("touch " + marker + "; echo ran", true));
        assertFalse(ShellInterface.runCommand("touch " + marker, true));
        assertFalse(marker.exists());

        assertEquals("one\ntwo", ShellInterface.getProcessOutput("echo one; echo two", false));
    }
}
