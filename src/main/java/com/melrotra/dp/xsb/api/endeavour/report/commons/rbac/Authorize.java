/*
 * Checks and grants the current principal's rights on reports, report categories and report
 * instances. Each target becomes a hierarchical path string built by Path, and that path is passed
 * to AuthorizationLib together with a Permission's string form. The by* methods return a boolean,
 * and the list variants filter with them. The assert* methods leave the outcome of a denied check
 * to AuthorizationLib.assertPermission. The authorize* methods grant the four entity permissions
 * on an instance or report, and instance ownership is removed through an Entity built from the
 * instance type and id.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.rbac;

import com.melrotra.dp.xsb.persistence.dto.Entity;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.beans.factory.annotation.Autowired;

@Component
public class Authorize {
	@Autowired
	private AuthorizationLib authorizationLib;
	
	/**
	 * Grants view, delete, edit and create to the current principal on the instance path. For
	 * example, id 42 gives root:0/reportinstance:0/reportinstance:42.
	 */
	public void authorizeInstance(ReportInstanceDTO reportInstance) {
		authorizationLib.givePermissionsToCurrentPrincipal(Path.getInstancePath(reportInstance.getId()), Permission.entityPermissions());
	}

	public void authorizeReport(String key, long reportId) {
		authorizationLib.givePermissionsToCurrentPrincipal(Path.getReportPath(key, reportId), Permission.entityPermissions());				
	}
	
	/**
	 * Keeps only the reports whose category-and-id path grants the permission, in input order,
	 * with one lookup per report. An empty input gives an empty list.
	 */
	public List<ReportDetail> byReports(List<ReportDetail> reports, Permission permission) {
		List<ReportDetail> retVal = new ArrayList<ReportDetail>();
		for (ReportDetail report: reports)
			if (byReport(report.getReportCategory(), report.getId(), permission))
				retVal.add(report);
		return retVal;
	}	
	
	/**
	 * Applies the same filtering to category keys, checking each against its category path.
	 */
	public List<String> byCategories(List<String> categories, Permission permission) {
		List<String> retVal = new ArrayList<String>();
		for (String category: categories)
			if (byCategory(category, permission))
				retVal.add(category);
		return retVal;
	}

	
	public boolean byReport(ReportDetail report, Permission permission) {
		return byReport(report.getReportCategory(), report.getId(), permission);
	}
	
	public void assertReport(ReportDetail report, Permission permission) {
		assertReport(report.getReportCategory(), report.getId(), permission);
	}

	public boolean byInstance(ReportInstanceDTO instance, Permission permission) {
		return byInstance(instance.getId(), permission);
	}

	public void assertInstance(ReportInstanceDTO instance, Permission permission) {
		assertInstance(instance.getId(), permission);
	}

	public boolean byCategory(String category, Permission permission) {
		String path = Path.getCategoryPath(category);
		return hasPermission(path, permission);
	}

	public boolean byReport(String key, long reportId, Permission permission) {
		String path = Path.getReportPath(key, reportId);
		return hasPermission(path, permission);
	}

	public boolean byInstance(long instanceId, Permission permission) {
		String path = Path.getInstancePath(instanceId);
		return hasPermission(path, permission);
	}
	
	/**
	 * Nothing is returned here; what happens on denial is decided inside
	 * AuthorizationLib.assertPermission.
	 */
	public void assertCategory(String key, Permission permission) {
		authorizationLib.assertPermission(Path.getCategoryPath(key), permission.toString());
	}
	
	public void assertCategoryId(String key, long categoryId, Permission permission) {
		authorizationLib.assertPermission(Path.getCategoryIdPath(key, categoryId), permission.toString());		
	}

	public void assertReport(String key, long reportId, Permission permission) {
		authorizationLib.assertPermission(Path.getReportPath(key, reportId), permission.toString());		
	}

	public void assertInstance(long instanceId, Permission permission) {
		authorizationLib.assertPermission(Path.getInstancePath(instanceId), permission.toString());
	}
	
	private boolean hasPermission(String path, Permission permission) {
		return authorizationLib.hasPermission(path, permission.toString());
	}

	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}

	/**
	 * Ownership is addressed as an Entity of type reportinstance with the id as a decimal string,
	 * not as a path.
	 */
	public void deleteInstanceOwnershipPermissions(long instanceId) {
		authorizationLib.deleteOwnershipPermissions(new Entity(Path.REPORT_INSTANCE_TYPE, String.valueOf(instanceId)));		
	}
}
