/*
 * Links one report to one policy through a composite key of report id and policy id, plus a
 * free-text properties string. The policy name and the policy type live in the inherited name and
 * type fields; the type is stored as the enum constant's name and parsed back into the enum on
 * read.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class ReportPolicyDTO extends DTOBase {
	
	public static class ReportPolicyKey {
		private Long reportId;
		private Long policyId;
		
		public Long getReportId() {
			return this.reportId;
		}
		public void setReportId(Long reportId) {
			this.reportId = reportId;
		}
		
		public Long getPolicyId() {
			return this.policyId;
		}
		public void setPolicyId(Long policyId) {
			this.policyId = policyId;
		}
		
		@Override
		public String toString() {
			// Joins both ids with a dot, so report 12 and policy 3 give 12.3; a missing id prints
			// as null.
			return "" + this.reportId + "." + this.policyId;
		}
	}
	
	public enum ReportPolicyType {
        UNKNOWN,        
        GENERIC
	}
	
	/**
	 * Created up front so the id accessors below can delegate without a null check. The getter
	 * hands out this live object, so edits made through it show up in getReportId and getPolicyId.
	 */
	private ReportPolicyKey reportPolicyId = new ReportPolicyKey();
	
	private String properties;
	
	public ReportPolicyDTO(){
        // default type.
        type = ReportPolicyType.UNKNOWN.name();
    } 
	
	public Long getReportId() {
		return this.reportPolicyId.getReportId();
	}

	public void setReportId(Long reportId) {
		this.reportPolicyId.setReportId(reportId);
	}

	public Long getPolicyId() {
		return this.reportPolicyId.getPolicyId();
	}

	public void setPolicyId(Long policyId) {
		this.reportPolicyId.setPolicyId(policyId);
	}
	
	public ReportPolicyKey getReportPolicyId() {
		return this.reportPolicyId;
	}

	public void setReportPolicyId(ReportPolicyKey reportPolicyId) {
		this.reportPolicyId = reportPolicyId;
	}
	
	public String getReportPolicyName() {
        return super.getName();
    }

    public void setReportPolicyName(String name) {
        super.setName(name);
    }
    
    @Override
    public void setType(String type){
        if (type == null){
            setReportPolicyType(ReportPolicyType.UNKNOWN);
        }
        else{
            // valueOf needs the exact constant name, such as GENERIC, and throws
            // IllegalArgumentException for anything else, including lower-case names.
            ReportPolicyType x = ReportPolicyType.valueOf(type);
            setReportPolicyType(x);
        }
        
    }
    
    public ReportPolicyType getReportPolicyType() {
        return ReportPolicyType.valueOf(super.getType());
    }

    public void setReportPolicyType(ReportPolicyType type) {
        this.type = type.name();
    }
    
    public String getProperties() {
		return this.properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	@Override
    public String toString() {
        return "Report policy (" + getReportPolicyName() + ")";
    }
	
}
