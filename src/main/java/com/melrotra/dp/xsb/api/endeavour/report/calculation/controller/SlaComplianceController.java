/*
 * Serves three GET endpoints under /compliance/sla that return SLA compliance as JSON for VMs,
 * databases and file systems. Each handler asks ReportsCalculationService for a
 * SlaComplianceResults covering every resource of one kind. It then passes those results to the
 * matching assembler to build the body and returns that body with status 200. The handlers share
 * the one service and differ only in the service call and the assembler they use.
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.controller;

import com.melrotra.dp.xsb.api.endeavour.report.calculation.resource.DbSlaComplianceResource;
import com.melrotra.dp.xsb.api.endeavour.report.calculation.resource.DbSlaComplianceResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.calculation.resource.FsSlaComplianceResource;
import com.melrotra.dp.xsb.api.endeavour.report.calculation.resource.FsSlaComplianceResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.calculation.resource.VmSlaComplianceResource;
import com.melrotra.dp.xsb.api.endeavour.report.calculation.resource.VmSlaComplianceResourceAssembler;
import com.melrotra.dp.xsb.service.reports.calculation.ReportsCalculationService;
import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/compliance/sla", produces = "application/json;charset=UTF-8")
public class SlaComplianceController {

	@Autowired
	private ReportsCalculationService service;

	@Autowired
	private VmSlaComplianceResourceAssembler vmAssembler;

	@Autowired
	private DbSlaComplianceResourceAssembler dbAssembler;

	@Autowired
	private FsSlaComplianceResourceAssembler fsAssembler;

	/**
	 * Exceptions from the service or assembler are not caught here, so they leave the method
	 * before any 200 response is built.
	 */
	@GetMapping("/vm")
	public ResponseEntity<VmSlaComplianceResource> calculateVmSlaCompliance() {
		SlaComplianceResults results = service.calculateAllVmCompliance();

		VmSlaComplianceResource resource = vmAssembler.toResource(results);

		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Database compliance is computed on each request, and the result is shaped into the database
	 * response tree.
	 */
	@GetMapping("/db")
	public ResponseEntity<DbSlaComplianceResource> calculateDfSlaCompliance() {
		SlaComplianceResults results = service.calculateAllDbCompliance();

		// This assembler accepts null results or a null SLA list and then returns a body whose
		// slas list is empty.
		DbSlaComplianceResource resource = dbAssembler.toResource(results);

		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * File-system variant: the service results go through the file-system assembler, and the
	 * response is still a 200 response.
	 */
	@GetMapping("/fs")
	public ResponseEntity<FsSlaComplianceResource> calculateFsSlaCompliance() {
		SlaComplianceResults results = service.calculateAllFsCompliance();

		FsSlaComplianceResource resource = fsAssembler.toResource(results);

		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

}
