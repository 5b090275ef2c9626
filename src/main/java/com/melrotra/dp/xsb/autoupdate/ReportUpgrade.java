package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.service.reports.ReportsServiceFactory;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Run the existing report upgrade as an auto update step.
 */
@Component
public class ReportUpgrade extends AbstractAutoUpdateStep {

    @Autowired
    private ReportsServiceFactory reportsServiceFactory;

    /**
     * Executes the step.
     */
    @Override
    public void executeStep() {
        // No global-config flag guards this call, so it runs on every auto update.
        reportsServiceFactory.update(new ArrayList<>());
    }
}
