/*
 * Repairs an OrientDB command-cache JSON file at a fixed path when the file exists but cannot be
 * parsed, by overwriting it with a fixed default configuration. executeStep checks that the file
 * exists, then parses it through doesNotContainValidJson, and writes the default text only when
 * parsing fails. A missing file is left alone. Read and write failures are logged as warnings and
 * never propagate out of the step.
 */
package com.melrotra.dp.xsb.autoupdate.step.orientdb;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Checks to see if  /data/graphdb/orientdb22/command-cache.json contains valid JSON. If the file does not exist then do nothing. If it exists
 * and it contains invalid JSON then write out default JSON contents.
 */
@Component
public class RepairOrientDbCommandCacheStep extends AbstractAutoUpdateStep {

    private static final Logger logger = LoggerFactory.getLogger(RepairOrientDbCommandCacheStep.class);

    private static final String COMMAND_CACHE_PATH = "/data/graphdb/orientdb22/command-cache.json";
    private static final Path COMMAND_CACHE_FILE = Paths.get(COMMAND_CACHE_PATH);

    @Override
    protected void executeStep() {
        try {
            // The && short-circuit keeps the parse from running on a missing file. That parse
            // would raise an IOException and log a warning instead of quietly skipping.
            if(Files.exists(COMMAND_CACHE_FILE) && doesNotContainValidJson(COMMAND_CACHE_FILE)) {
                logger.info(COMMAND_CACHE_PATH + " exists but does not contain valid JSON...repairing file using default configuration.");
                String defaultJsonConfiguration = defaultJsonConfiguration();

                FileUtils.writeStringToFile(COMMAND_CACHE_FILE.toFile(), defaultJsonConfiguration);
                logger.info("Wrote the following default configuration to " + COMMAND_CACHE_PATH + ": " + defaultJsonConfiguration);
            }
        } catch(IOException e) {
            logger.warn("Could not open " + COMMAND_CACHE_PATH + "...skipping step.", e);
        } catch(Exception e) {
            logger.warn("Failed open " + COMMAND_CACHE_PATH + " or write default configuration...skipping step.", e);
        }
    }

    private static boolean doesNotContainValidJson(Path path) throws IOException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Parsing into Object.class accepts any well-formed JSON value, so only parse or
            // mapping errors mark the file as invalid. Other IOExceptions propagate to the
            // caller's warning branch.
            mapper.readValue(path.toFile(), Object.class);
            return false;
        } catch(JsonParseException | JsonMappingException e) {
            return true;
        }
    }

    /**
     * The text is written verbatim, with the cache disabled, the PER_CLUSTER evict strategy, a
     * minimum execution time of 10 and a result-set cap of 500.
     */
    private static String defaultJsonConfiguration() {
        return  "{\n" +
                "  \"enabled\": false,\n" +
                "  \"evictStrategy\": \"PER_CLUSTER\",\n" +
                "  \"minExecutionTime\": 10,\n" +
                "  \"maxResultsetSize\": 500\n" +
                "}";
    }
}
