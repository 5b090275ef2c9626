package com.melrotra.dp.xsb.service.reports.birt.impl;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.reports.helper.birt.impl.ReportHelperBirtImpl;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The reports service's helper, as the original wiring handed it over. The BIRT engine factory
 * needs the reports databases' settings, which this build does not have, so the helper gets none:
 * the generated report files are read without it.
 */
@Configuration
public class ReportsBirtConfig {

    /** The helper takes the report DAO under the name "reportDAO". */
    @Bean
    public static BeanFactoryPostProcessor reportDAOAlias() {
        return factory -> factory.registerAlias("reportDAOImpl", "reportDAO");
    }

    @Bean
    public ReportHelperBirtImpl reportHelper(EnumMessageSource messages) {
        ReportHelperBirtImpl helper = new ReportHelperBirtImpl(null);
        helper.setMessages(messages);
        return helper;
    }
}
