/*
 * start builds the root context first, because each part's web context takes it as parent and its
 * filters take root beans. apiParts scans for controllers and groups them into parts, and serve
 * adds one Tomcat context per part, using owner to leave out classes of nested parts. All contexts
 * are added before tomcat.start, and the returned Main keeps the root, the server and the parts so
 * tests and stop can reach them.
 */
package com.melrotra.dp.xsb.start;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.MultipartConfigElement;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.env.Environment;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.RequestContextFilter;
import org.springframework.web.servlet.DispatcherServlet;

import com.melrotra.dp.xsb.api.commons.servletfilter.RequestHeaderFilter;
import com.melrotra.dp.xsb.api.commons.servletfilter.SecurityFilter;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

/**
 * Starts the back end: the root context of services, providers and persistence, an embedded
 * Tomcat, and one servlet context with its own DispatcherServlet for each API part whose
 * controllers are built. A part is the package before ".controller", and its base path is that
 * package below "com.melrotra.dp.xsb": com.melrotra.dp.xsb.api.endeavour.job.controller is served
 * under /api/endeavour/job.
 */
public final class Main {

    private static final Logger logger = LoggerFactory.getLogger(Main.class);

    static final String BASE_PACKAGE = "com.melrotra.dp.xsb";
    /** The shared web configuration that each part's context takes beside its controllers. */
    private static final String COMMON_API_CONFIG = BASE_PACKAGE + ".api.commons.web.CommonApiConfig";
    /** The part where a caller signs in and gets the session that the other parts ask for. */
    static final String SESSION_PART = "/api/endeavour/session";
    /**
     * Group 1 is the package before the first ".controller." segment and group 2 is its tail from
     * "api." on: com.melrotra.dp.xsb.api.endeavour.job.controller.JobController gives
     * com.melrotra.dp.xsb.api.endeavour.job and api.endeavour.job. The lazy "+?" makes
     * ...api.a.controller.b.controller.X belong to api.a.
     */
    private static final Pattern PART = Pattern.compile("^(" + Pattern.quote(BASE_PACKAGE) + "\\.(api\\..+?))\\.controller\\..+$");

    private final AnnotationConfigApplicationContext root;
    private final Tomcat tomcat;
    private final Map<String, String> parts;

    private Main(AnnotationConfigApplicationContext root, Tomcat tomcat, Map<String, String> parts) {
        this.root = root;
        this.tomcat = tomcat;
        this.parts = parts;
    }

    public static void main(String[] args) throws LifecycleException {
        // Blocks the main thread until the server receives its shutdown command.
        start().tomcat.getServer().await();
    }

    /** Creates the root context, then serves every built API part. */
    public static Main start() throws LifecycleException {
        AnnotationConfigApplicationContext root = new AnnotationConfigApplicationContext(RootConfig.class);
        // Closes the root context when the JVM exits, even if stop is never called.
        root.registerShutdownHook();
        logger.info("Root context holds {} beans", root.getBeanDefinitionCount());
        Environment env = root.getEnvironment();

        Tomcat tomcat = new Tomcat();
        // A relative workdir is resolved against the current directory.
        File base = new File(env.getProperty("server.workdir", "work"));
        tomcat.setBaseDir(base.getAbsolutePath());
        // A missing server.port throws IllegalStateException, so startup fails before any part is
        // served.
        tomcat.setPort(env.getRequiredProperty("server.port", Integer.class));
        // Calling getConnector makes Tomcat create its default connector on the port just set;
        // without it the server would not listen.
        tomcat.getConnector();

        // A TreeMap keeps the parts in path order, so they are added and logged in that order.
        Map<String, String> parts = apiParts();
        for (Map.Entry<String, String> part : parts.entrySet()) {
            serve(tomcat, root, part.getKey(), part.getValue(), parts);
        }
        // Starting the server runs each DispatcherServlet's load-on-startup, which refreshes the
        // part's web context.
        tomcat.start();
        // The bound port, which differs from server.port when that is 0.
        logger.info("Listening on port {} with {} API parts: {}", tomcat.getConnector().getLocalPort(),
                parts.size(), parts.keySet());
        return new Main(root, tomcat, parts);
    }

    /** The built API parts, base path to package. */
    static Map<String, String> apiParts() {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Controller.class));
        Map<String, String> parts = new TreeMap<>();
        for (BeanDefinition candidate : scanner.findCandidateComponents(BASE_PACKAGE + ".api")) {
            Matcher m = PART.matcher(candidate.getBeanClassName());
            // A controller outside a ".controller." subpackage matches nothing and is served by no
            // part.
            if (m.matches()) {
                // Controllers of one part all map to the same key, so the repeated put is
                // harmless.
                parts.put("/" + m.group(2).replace('.', '/'), m.group(1));
            }
        }
        return parts;
    }

    private static void serve(Tomcat tomcat, AnnotationConfigApplicationContext root, String path, String pkg,
            Map<String, String> parts) {
        AnnotationConfigWebApplicationContext web = new AnnotationConfigWebApplicationContext();
        // Controllers can inject root beans, but the root cannot see beans of any part.
        web.setParent(root);
        web.setDisplayName(path);
        web.register(loadClass(COMMON_API_CONFIG));
        // The part's controllers and controller advice, without those of a part nested in its package.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Controller.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(ControllerAdvice.class));
        for (BeanDefinition candidate : scanner.findCandidateComponents(pkg)) {
            // Only classes whose closest owning part is this one are registered. With parts
            // ...api.endeavour and ...api.endeavour.job, ...api.endeavour.job.controller.X goes
            // only to the job part.
            if (pkg.equals(owner(candidate.getBeanClassName(), parts))) {
                web.register(loadClass(candidate.getBeanClassName()));
            }
        }
        // For /api/endeavour/job this is repository/usr/web/api/endeavour/job under the current
        // directory; without that directory the context has no document base.
        File resources = new File("repository/usr/web" + path);
        Context context = tomcat.addContext(path, resources.isDirectory() ? resources.getAbsolutePath() : null);
        // The code calls a part at its base path without the closing slash (/api/endeavour/task).
        context.setMapperContextRootRedirectEnabled(false);
        Wrapper servlet = Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(web));
        // Builds the web context when the server starts, not on the first request.
        servlet.setLoadOnStartup(1);
        // The one-argument constructor sets no size limits, and the empty location leaves uploads
        // in the container's temporary directory.
        servlet.setMultipartConfigElement(new MultipartConfigElement(""));
        // As the default servlet of the context, the dispatcher takes every path below the part's
        // base path.
        servlet.addMapping("/");

        // Filters run in the order their maps are added, so the request is bound to the thread
        // before the header and security filters run.
        addFilter(context, "requestContextFilter", new RequestContextFilter());
        // One root bean, shared by every part.
        addFilter(context, "requestHeaderFilter", root.getBean(RequestHeaderFilter.class));
        // Every part but the session one, where a caller signs in, takes only requests of a
        // signed-in session, and audits them.
        if (!path.equals(SESSION_PART)) {
            // Each part gets its own SecurityFilter instance built from root beans.
            addFilter(context, "securityFilter", new SecurityFilter(root.getBean(Translator.class),
                    root.getBean(SessionManager.class), root.getBean(AuthorizationLib.class),
                    root.getBean(HttpAuditLogger.class)));
        }
    }

    private static void addFilter(Context context, String name, Filter filter) {
        FilterDef def = new FilterDef();
        def.setFilterName(name);
        def.setFilter(filter);
        context.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName(name);
        map.addURLPattern("/*");
        context.addFilterMap(map);
    }

    /**
     * Returns the longest part package that is a prefix of the class name, or null if none is. The
     * added "." keeps ...api.endeavour.jobx from matching ...api.endeavour.job.
     */
    private static String owner(String className, Map<String, String> parts) {
        String owner = null;
        for (String pkg : parts.values()) {
            if (className.startsWith(pkg + ".") && (owner == null || pkg.length() > owner.length())) {
                owner = pkg;
            }
        }
        return owner;
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class, including the common API configuration, aborts startup.
            throw new IllegalStateException(e);
        }
    }

    public AnnotationConfigApplicationContext getRootContext() {
        return root;
    }

    public int getPort() {
        return tomcat.getConnector().getLocalPort();
    }

    public Map<String, String> getParts() {
        return parts;
    }

    public void stop() throws LifecycleException {
        // The server stops first, so no request reaches beans while the root context closes.
        tomcat.stop();
        tomcat.destroy();
        root.close();
    }
}
