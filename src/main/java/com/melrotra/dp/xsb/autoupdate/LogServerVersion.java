/*
 * Writes each line of the release file on disk to the log so the server version appears at
 * startup, and logs that the file is absent when it does not exist.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LogServerVersion extends AbstractAutoUpdateStep {
	private static final Logger logger = LoggerFactory.getLogger(LogServerVersion.class);

	@Override
	public void executeStep() {
		String releaseFile = "/opt/ECX/release.json";
		
        Path fileLocation = Paths.get("/opt/ECX/release.json");
        File f = fileLocation.toFile();
        if (f.exists()) {
            try {
                // The whole file is read into memory; read errors are logged at info and do not
                // stop startup.
                List<String> lines = Files.readAllLines(f.toPath());
                for (String line : lines) {
    				logger.info("Release.json: " + line);
                }
			} catch (Exception excp) {
				String message = excp.toString();
				logger.info("Caught exception " + message);
			}
        } else {
            logger.info("File not found: " + releaseFile);
        }
	}

}
