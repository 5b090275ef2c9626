/*
 * Drives the update API's reportInstance action and reads the results through ReportInstanceDAO.
 * The test makes a report record and writes one document under the category and report folders,
 * with a fixed modification time. Version 1.0 must store nothing, while version 1.1 must store an
 * instance named after the report and that time. A second 1.1 run with new content must keep the
 * instance's id and replace its bytes. removeDocuments deletes the whole category folder after the
 * class.
 */
package com.melrotra.dp.xsb.api.endeavour.update.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dao.ReportInstanceDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.start.Program;

/**
 * The update API's report instance upgrade: for version 1.1 the generated report documents
 * (reports.adhocDocsDirectory/category/report/file) become report instances, by name.
 */
public class UpdateControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final Path CATEGORY = Paths.get("work/reports/docs/UpdateTestCategory");

    @AfterClass
    public static void removeDocuments() throws IOException {
        // Reverse order visits the deepest paths first, so each folder is already empty when
        // File.delete reaches it.
        try (Stream<Path> files = Files.walk(CATEGORY)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void version11StoresEachGeneratedReportAsAnInstanceByName() throws IOException {
        // a report of the catalog, whose generated documents lie in a folder of its name
        ReportDTO report = new ReportDTO();
        report.setReportName("Update_Test");
        program.bean(ReportDAO.class).create(report);
        Path doc = CATEGORY.resolve("Update_Test").resolve("doc.rptdoc");
        // Creates the category and report folders as needed.
        Files.createDirectories(doc.getParent());
        Files.write(doc, "first".getBytes(StandardCharsets.UTF_8));
        // Converted in the local time zone because setLastModified takes epoch milliseconds. The
        // expected name appends that time to the report name as month-day-year_hour-minute-second.
        long time = LocalDateTime.of(2020, 1, 2, 3, 4, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        doc.toFile().setLastModified(time);
        String name = "Update_Test_01-02-2020_03-04-05";
        ReportInstanceDAO instances = program.bean(ReportInstanceDAO.class);

        assertOk(upgrade("1.0"));
        // readByName throws XSBRecordDoesNotExistException when no instance exists, so reaching
        // fail means 1.0 stored one.
        try {
            instances.readByName(name);
            fail("version 1.0 stored an instance");
        } catch (XSBRecordDoesNotExistException e) {
            // only 1.1 upgrades
        }

        assertOk(upgrade("1.1"));
        ReportInstanceDTO first = instances.readByName(name);
        assertEquals("UpdateTestCategory", first.getCategory());
        assertEquals("Update_Test", first.getReportName());
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), instances.getContents(first));

        // The modification time is reset to the same value, so the name stays the same and the run
        // must update the stored instance in place.
        Files.write(doc, "second".getBytes(StandardCharsets.UTF_8));
        doc.toFile().setLastModified(time);
        assertOk(upgrade("1.1"));
        ReportInstanceDTO second = instances.readByName(name);
        assertEquals(first.getId(), second.getId());
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), instances.getContents(second));
    }

    private static void assertOk(Program.Response r) {
        assertEquals(r.toString(), 200, r.status);
    }

    private static Program.Response upgrade(String version) throws IOException {
        return program.request("POST", "/api/endeavour/update/reportInstance", program.signIn(),
                "{\"version\":\"" + version + "\"}");
    }
}
