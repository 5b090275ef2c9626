/*
 * Creates a new empty file in the default temporary directory and wraps it in a TemporaryFile that
 * deletes it on close; the four factories differ only in the prefix and suffix they pass.
 */
package com.melrotra.dp.xsb.commons.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Provides helpers around managing temporary files.
 *
 */
public class TemporaryFiles {

    public static TemporaryFile create() throws IOException {
        // With a null prefix and suffix, Files.createTempFile chooses the name itself, and a null
        // suffix defaults to ".tmp".
        final Path path = Files.createTempFile(null, null);
        return new TemporaryFile(path.toFile());
    }

    public static TemporaryFile create(String prefix, String extension) throws IOException {
        final Path path = Files.createTempFile(prefix, extension);
        return new TemporaryFile(path.toFile());
    }

    public static TemporaryFile createWithPrefix(String prefix) throws IOException {
        final Path path = Files.createTempFile(prefix, null);
        return new TemporaryFile(path.toFile());
    }

    public static TemporaryFile createWithExtension(String extension) throws IOException {
        final Path path = Files.createTempFile(null, extension);
        return new TemporaryFile(path.toFile());
    }

}
