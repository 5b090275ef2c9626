/*
 * Wraps an existing file so it can be used as a File, Path or absolute path string, and deletes it
 * on close.
 */
package com.melrotra.dp.xsb.commons.file;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Representing a temporary file that is deleted when closed, e.g. using try-with-resources.
 */
public class TemporaryFile implements AutoCloseable {

    private final File file;

    TemporaryFile(File file) {
        this.file = Objects.requireNonNull(file);
    }

    public File asFile() {
        return file;
    }

    public Path asPath() {
        return file.toPath();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public void close() throws Exception {
        // Files.delete throws if the file no longer exists, so a second close fails.
        Files.delete(asPath());
    }

}
