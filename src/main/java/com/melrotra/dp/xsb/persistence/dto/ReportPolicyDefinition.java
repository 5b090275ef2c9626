/*
 * Wraps a ReportDTO as a policy definition and exposes the report's id as the definition id.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class ReportPolicyDefinition extends PolicyDefinition {

	private ReportDTO reportDTO;

	public ReportPolicyDefinition() {

	}

	@Override
	public ReportDTO getDefinition() {
		return reportDTO;
	}

	@Override
	public void setDefinition(DTOBase dto) {
	    // A null argument also fails this test.
	    if (!(dto instanceof ReportDTO)) {
	        throw new IllegalArgumentException();
	    }
	    this.reportDTO = (ReportDTO)dto;
	}

	@Override
	public Long getDefinitionId() {
		return reportDTO.getReportId();
	}

	@Override
	public void setDefinitionId(Long definitionId) {
		// Replaces any report already held with a new one that carries only the id.
		this.reportDTO = new ReportDTO();
		this.reportDTO.setReportId(definitionId);
	}

}
