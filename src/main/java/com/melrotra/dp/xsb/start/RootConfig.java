package com.melrotra.dp.xsb.start;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.commons.translation.impl.source.TranslationSource;
import com.melrotra.dp.xsb.commons.translation.impl.source.impl.CachedTranslationSource;
import com.melrotra.dp.xsb.commons.translation.impl.source.impl.DaoTranslationSource;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;

import org.springframework.beans.factory.InjectionPoint;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.Scope;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.core.ResolvableType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.client.RestTemplate;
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

    /** Spring DM's "bundle" scope, one instance for each bundle, is one instance for the program here. */
    @Bean
    public static BeanFactoryPostProcessor bundleScope() {
        return factory -> {
            for (String name : factory.getBeanDefinitionNames()) {
                BeanDefinition definition = factory.getBeanDefinition(name);
                if ("bundle".equals(definition.getScope())) {
                    definition.setScope(BeanDefinition.SCOPE_SINGLETON);
                }
            }
        };
    }

    /**
     * The context's message source, which also serves the code's EnumMessageSource lookups under
     * the names its callers ask for: an enum's messages come from the bundle named after the enum.
     * Its bean name is not "messageSource" (an alias): each API part's context makes a local
     * "messageSource" of its own, which would hide a root bean of that name from the part's
     * controllers.
     */
    @Bean(name = { "messageResource", "messageSource", "logMessageResource", "schemaTextResource" })
    public EnumResourceBundleMessageSource messageSource() {
        EnumResourceBundleMessageSource messageSource = new EnumResourceBundleMessageSource();
        messageSource.setUseCodeAsDefaultMessage(true);
        return messageSource;
    }

    /**
     * The threads of the parts' @Scheduled polls, so that one that waits (the monitor's first poll
     * waits minutes) holds up no other (the search indexer's).
     */
    @Bean
    public ScheduledExecutorService taskScheduler() {
        return Executors.newScheduledThreadPool(5);
    }

    /** The client that assemblers and providers call the program's own API with. */
    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /** The translations of the Translator, read from the log messages stored in MongoDB. */
    @Bean
    public TranslationSource translationSource(LogMessageDAO logMessageDAO) {
        return new CachedTranslationSource(new DaoTranslationSource(logMessageDAO));
    }

    /**
     * The registry of every bean of a service type, for an injection point of ServiceInstances of
     * that type: each bean is registered under its bean name.
     */
    @Bean
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public <T> ServiceInstances<T> serviceInstances(InjectionPoint injectionPoint, EnumMessageSource messageSource,
            ListableBeanFactory beans) {
        ResolvableType type = injectionPoint.getField() != null ? ResolvableType.forField(injectionPoint.getField())
                : ResolvableType.forMethodParameter(injectionPoint.getMethodParameter());
        ServiceInstances<T> instances = new ServiceInstances<>();
        instances.setMessageResource(messageSource);
        @SuppressWarnings("unchecked")
        Map<String, T> services = (Map<String, T>) beans.getBeansOfType(type.getGeneric(0).resolve());
        services.forEach(instances::addServiceInstance);
        return instances;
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
