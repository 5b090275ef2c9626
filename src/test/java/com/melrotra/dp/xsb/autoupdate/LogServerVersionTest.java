package com.melrotra.dp.xsb.autoupdate;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;

/** The auto-update step that reads the installed version (the release file the code names) into the log. */
public class LogServerVersionTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void theStartCompletedTheStepAndReadingTheVersionAgainCompletesItEvenWithoutAReleaseFile() {
        AtomicInteger completed = new AtomicInteger();
        LogServerVersion step = program.bean(LogServerVersion.class);
        step.registerStatusListener(completed::incrementAndGet);
        assertEquals(1, completed.get());
        step.update();
        assertEquals(2, completed.get());
    }
}
