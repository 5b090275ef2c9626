package com.melrotra.dp.xsb.start;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * The root context: every component of the program but the controllers, their advice and the web
 * configuration, which each API part's own context takes. ${...} values come from backend.properties,
 * and a system property of the same name takes precedence.
 */
@Configuration
@EnableScheduling
@EnableAsync(proxyTargetClass = true)
@PropertySource("classpath:backend.properties")
@ComponentScan(basePackages = Main.BASE_PACKAGE, nameGenerator = RootConfig.UniqueBeanNameGenerator.class,
        excludeFilters = {
                @ComponentScan.Filter(type = FilterType.ANNOTATION, classes = { Controller.class, ControllerAdvice.class,
                        EnableWebMvc.class }),
                @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.melrotra\\.dp\\.xsb\\.start\\..*") })
public class RootConfig {

    @Bean
    public static PropertySourcesPlaceholderConfigurer propertyPlaceholder() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    /**
     * Several parts hold components of the same simple name (ConfigurationProperty, say). The first
     * keeps the default name; a later one of another class is named by its full class name.
     */
    public static class UniqueBeanNameGenerator extends AnnotationBeanNameGenerator {

        private final Map<String, String> classByName = new HashMap<>();

        @Override
        public String generateBeanName(BeanDefinition definition, BeanDefinitionRegistry registry) {
            String name = super.generateBeanName(definition, registry);
            String owner = classByName.putIfAbsent(name, definition.getBeanClassName());
            return owner == null || owner.equals(definition.getBeanClassName()) ? name : definition.getBeanClassName();
        }
    }
}
