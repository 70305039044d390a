package net.pelmetra.myriadcalamity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Console;
import host.Host;

/** Runs console lines against a fresh world in a temporary folder, as the README's start command does. */
public final class HostRun {
    public final Path folder;

    public HostRun() {
        try {
            folder = Files.createTempDirectory("myriad-world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Host.setEcho(line -> {});
        Host.open(folder);
        Host.drainLog();
    }

    /** Runs the lines and returns what the host printed. */
    public String run(String... lines) {
        for (String line : lines) Console.run(line);
        return Host.drainLog();
    }

    /** The id of the first entity of the type whose spawn the output prints. */
    public static String spawnedId(String out, String type) {
        Matcher m = Pattern.compile("spawn #(\\d+) " + Pattern.quote(type)).matcher(out);
        if (!m.find()) throw new AssertionError("No " + type + " spawned in:\n" + out);
        return m.group(1);
    }

    /** Saves, then opens the same folder again. */
    public String restart() {
        Console.run("quit");
        Host.open(folder);
        return Host.drainLog();
    }
}
