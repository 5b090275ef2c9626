package com.melrotra.dp.xsb.api.endeavour.report.commons.schema;

import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.persistence.dto.ReportDataDTO;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Spring-managed singleton, so the injected message sources and helper are shared by every caller
 * of toResource.
 */
@Component
public class ReportDataSchemaResourceAssembler {
    private static final Logger logger = LoggerFactory.getLogger(ReportDataSchemaResourceAssembler.class);

    /**
     * Both message sources have the same type, so the qualifier selects each bean by name; without
     * it, injection is ambiguous when both beans are defined.
     */
    @Autowired
    @Qualifier("schemaTextResource")
    private EnumResourceBundleMessageSource schemaTextResource;

    /**
     * Must keep a different bean name from the field above, or both fields receive the same
     * message source.
     */
    @Autowired
    @Qualifier("logMessageResource")
    private EnumResourceBundleMessageSource logMessageResource;

    @Autowired
    private ReportCommonHelper reportCommonHelper;

    /**
     * Name of the data definition.
     */
    public static final String FIELD_NAME           = "name";

    /**
     * Version of a data format identified by its name.
     */
    public static final String FIELD_VERSION        = "version";

    /**
     * "comment": "This data definition has undergone one schema update.",
     */
    public static final String FIELD_COMMENT        = "comment";

    /**
     * @param ctrlClass
     *        - controller class
     * @param name
     *        - name of the data definition for which schema is being delivered
     * @param type
     *        - data type of the data e.g. JSON, XML etc
     * @param locale
     *        - i18n
     */
    //@formatter:off
    public ReportDataSchemaResource toResource(Class<?> ctrlClass, String name, ReportDataDTO.ReportDataType type,
            Locale locale) {
        //@formatter:on
        return new ReportDataSchemaResource();
    }

}//[EOF]
