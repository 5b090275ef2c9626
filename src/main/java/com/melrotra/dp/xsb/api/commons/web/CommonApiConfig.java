package com.melrotra.dp.xsb.api.commons.web;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.method.annotation.HttpEntityMethodProcessor;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * Shared Spring Web MVC configuration of the API.
 *
 */
@Configuration
@EnableWebMvc
public class CommonApiConfig implements WebMvcConfigurer {

    @Autowired
    private RequestMappingHandlerAdapter adapter;

    /**
     * This runs after the adapter is injected, so its return value handlers already exist and are
     * replaced once at startup.
     */
    @PostConstruct
    public void init(){
        decorateHttpEntityMethodProcessor();
    }

    /**
     * Wraps the HttpEntityMethodProcessor return value handler with an EcJsonHttpEntityMethodProcessorWrapper.
     */
    private void decorateHttpEntityMethodProcessor() {
        List<HandlerMethodReturnValueHandler> currentHandlers = adapter.getReturnValueHandlers();
        List<HandlerMethodReturnValueHandler> newHandlers = decorateHandlers(currentHandlers);

        adapter.setReturnValueHandlers(newHandlers);
    }

    private static List<HandlerMethodReturnValueHandler> decorateHandlers(List<HandlerMethodReturnValueHandler> handlers) {
        // Works on a copy, which is then set back on the adapter as a whole.
        List<HandlerMethodReturnValueHandler> newHandlers = new ArrayList<>(handlers);

        for (HandlerMethodReturnValueHandler handler : newHandlers) {
            if (handler instanceof HttpEntityMethodProcessor) {
                EcJsonHttpEntityMethodProcessorWrapper decorator = new EcJsonHttpEntityMethodProcessorWrapper(handler);
                int oldIndex = newHandlers.indexOf(handler);
                // set() keeps the handler's position, so handler order is unchanged. Replacing an
                // element is not a structural change, so the for-each does not fail. The break
                // means only the first HttpEntityMethodProcessor is wrapped.
                newHandlers.set(oldIndex, decorator);
                break;
            }
        }
        return newHandlers;
    }

    /**
     * Configuring CORS cross domain
     */
    @Override
    public void addCorsMappings(CorsRegistry registry) {
        // Every path accepts these methods from any origin.
        registry.addMapping("/**")
                .allowedMethods("GET", "PUT", "POST", "DELETE", "OPTIONS")
                .allowedOrigins("*");
    }

    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Removal must come first: EcJsonMessageConverter is itself a
        // MappingJackson2HttpMessageConverter, so removing afterwards would drop it too.
        removeVallinaJacksonConverter(converters);
        addEcJsonMessageConverters(converters);
    }

    private void removeVallinaJacksonConverter(List<HttpMessageConverter<?>> converters) {
        converters.removeIf(c -> c instanceof MappingJackson2HttpMessageConverter);
    }

    private void addEcJsonMessageConverters(List<HttpMessageConverter<?>> converters) {
        EcJsonMessageConverter ecJsonConverter = ecJsonMessageConverter();
        // Appended at the end, so they are consulted after the converters that remain in the list.
        converters.add(ecJsonConverter);
        converters.add(NonEcJsonMessageConverter.from(ecJsonConverter));
    }

    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        // when no produced media type is defined for a rest service, the response is generated as json.
        configurer.defaultContentType(MediaType.APPLICATION_JSON);
    }

    // Bean annotation is used here to provide a singleton instance of EcJsonMessageConverter at spring container level. All other beans
    // who want to use this instance can use @autowired annotation

    @Bean
    public EcJsonMessageConverter ecJsonMessageConverter(){
        // Because the class is a @Configuration, the call in addEcJsonMessageConverters also gets
        // this container singleton rather than a second instance.
        return new EcJsonMessageConverter();
    }

    /**
     * Resolves request locales in the form language_COUNTRY.
     *
     * @return the locale resolver
     */
    @Bean
    public LocaleResolver localeResolver() {
        return new XEndeavourLocaleResolver();
    }
}
