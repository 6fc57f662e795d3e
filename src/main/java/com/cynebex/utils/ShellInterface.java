package com.cynebex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Runs shell commands, as root through su where asked.
 */
public final class ShellInterface {

    /**
     * Where rooted Android devices keep su. Root commands run only through a su found here.
     */
    private static final String[] SU_PATHS = {
            "/system/xbin/su",
            "/system/bin/su",
            "/sbin/su",
            "/su/bin/su",
            "/system/sbin/su",
            "/vendor/bin/su",
    };

    public static boolean doesSuExist() {
        return findSu() != null;
    }

    private static String findSu() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Runs the command without waiting for its output. Returns false when it could not start,
     * e.g. root was asked for and there is no su.
     */
    public static boolean runCommand(String command, boolean root) {
        return run(command, root, false) != null;
    }

    /**
     * Runs the command and returns what it wrote to standard output, lines joined with '\n'.
     * Returns "" when it could not start, e.g. root was asked for and there is no su.
     */
    public static String getProcessOutput(String command, boolean root) {
        String output = run(command, root, true);
        return output == null ? "" : output;
    }

    /**
     * The command is written to the stdin of su (root) or sh. Returns null when the shell could
     * not be started.
     */
    private static String run(String command, boolean root, boolean readOutput) {
        String shell = root ? findSu() : "sh";
        if (shell == null) {
            Log.debug("No su, not running: " + command);
            return null;
        }

        try {
            Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            OutputStreamWriter stdin = new OutputStreamWriter(process.getOutputStream());
            stdin.write(command + "\nexit\n");
            stdin.flush();
            stdin.close();

            if (!readOutput) {
                return "";
            }

            StringBuilder output = new StringBuilder();
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = stdout.readLine()) != null) {
                if (output.length() > 0) {
                    output.append('\n');
                }
                output.append(line);
            }
            stdout.close();
            process.waitFor();
            return output.toString();
        } catch (IOException e) {
            Log.error(new ShellInterface(), e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
