/*
 * Resolves BIRT report resource requests against Spring resources gathered once, and falls back to
 * BIRT's default lookup when none matches. The injected application context is kept in a static
 * field shared by all instances. init expands each pattern in resourcePaths through that context
 * into the resources array. Each findResource call goes through searchResources, which matches by
 * bare file name or by path suffix, and asks the superclass only on a miss.
 */
package com.melrotra.dp.xsb.reports.common.birt.impl;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.util.ResourceLocatorImplBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;

public class BundleResourceLocator extends ResourceLocatorImplBase implements ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(BundleResourceLocator.class);
	/**
	 * Static, so a context set through any instance is the one every instance's init uses.
	 */
	private static ApplicationContext context;
	private static final String FILE_REQUEST_MSG = "findResource: %s";
	private static final String FILE_REQUEST_ERROR = "Resource Not Found: %s";
	private static final String RESOURCE_PATH_MSG = "init getResources: %s";
	public static final String DEFAULT_RESOURCE_PATH = "classpath:*";

	/**
	 * Null until init runs, and the search methods iterate it directly, so lookups need init to
	 * have completed.
	 */
	private Resource[] resources;
	/**
	 * Replacing this list has no effect on lookups until init runs again.
	 */
	private List<String> resourcePaths = new ArrayList<String>(Arrays.asList(DEFAULT_RESOURCE_PATH));

	public ApplicationContext getApplicationContext() {
		return context;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	// retrieve the list of resources from the application's context
	public void init() throws IOException {
		List<Resource> list = new ArrayList<Resource>();
		for (String path : resourcePaths) {
			logger.info(String.format(RESOURCE_PATH_MSG, path));
			// Results are concatenated in pattern order, so a file found under an earlier pattern
			// wins in searches.
			list.addAll(Arrays.asList(context.getResources(path)));
		}
		resources = list.toArray(new Resource[list.size()]);
	}

	public void destroy() {
	}

	@Override
	public URL findResource(ModuleHandle moduleHandle, String fileName, int type, Map appContext) {
		logger.debug(String.format(FILE_REQUEST_MSG, fileName));
		// Locally gathered resources take precedence over the superclass lookup.
		URL retVal = searchResources(fileName);
		if (retVal == null) {
			retVal = super.findResource(moduleHandle, fileName, type, appContext);
		}
		if (retVal == null) {
			logger.debug(String.format(FILE_REQUEST_ERROR, fileName));
		} else {
			logger.debug(retVal.toString());
		}
		return retVal;
	}

	@Override
	public URL findResource(ModuleHandle moduleHandle, String fileName, int type) {
		logger.debug(String.format(FILE_REQUEST_MSG, fileName));
		URL retVal = searchResources(fileName);
		if (retVal == null) {
			retVal = super.findResource(moduleHandle, fileName, type);
		}
		if (retVal == null) {
			logger.debug(String.format(FILE_REQUEST_ERROR, fileName));
		} else {
			logger.debug(retVal.toString());
		}
		return retVal;
	}

	// search resources for either the file name or perhaps a path and filename
	private URL searchResources(String filename) {
		URL retVal = null;
		// Either separator counts, so "sub/report.rptdesign" goes to suffix matching, while
		// "report.rptdesign" is compared by name only.
		if (filename.contains("\\") || filename.contains("/")) {
			retVal = searchResourcesByURLFilenamePath(filename);
		} else {
			retVal = searchResourcesByFilename(filename);
		}
		return retVal;
	}

	// search files list by name
	private URL searchResourcesByFilename(String fileName) {
		for (Resource resource : resources) {
			// The first exact name match is returned; if its URL cannot be built, the error is
			// logged and later resources are still tried.
			if (resource.getFilename().equals(fileName)) {
				try {
					return resource.getURL();
				} catch (IOException e) {
					logger.error("Unable to Retrieve resource URL for filename " + fileName);
				}
			}
		}
		return null;
	}

	// search files list for a URL endswith filenamepath
	private URL searchResourcesByURLFilenamePath(String filenamepath) {
		for (Resource resource : resources) {
			try {
				// Matches when the URL's file part ends with the requested text, so
				// "reports/a.rptdesign" matches ".../x/reports/a.rptdesign".
				if (resource.getURL().getFile().endsWith(filenamepath)) {
					return resource.getURL();
				}
			} catch (IOException e) {
				logger.error("Unable to Retrieve resource URL for filename path " + filenamepath);
			}
		}
		return null;
	}

	public List<String> getResourcePaths() {
		return resourcePaths;
	}

	public void setResourcePaths(List<String> resourcePaths) {
		this.resourcePaths = resourcePaths;
	}

}
