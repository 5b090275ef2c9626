/*
 * Registers the vCloud API's registrar and resource assemblers as Spring beans. The registrar
 * receives the VcloudDAO bean through its setter. Each collection assembler receives a fresh
 * element assembler built with new, and each detail assembler is created bare. The element
 * assemblers are not beans themselves, so the context neither injects into them nor lets other
 * code look them up; they exist only inside their collection assembler.
 */
package com.melrotra.dp.xsb.api.vcloud.domain;

import com.melrotra.dp.xsb.api.vcloud.resource.OrgDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.OrgResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.OrgsResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VappDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VappResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VappsResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VcloudDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VcloudResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VcloudsResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VdcDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VdcResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VdcsResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDiskDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDiskResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDisksResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmsResourceAssembler;
import com.melrotra.dp.xsb.persistence.dao.VcloudDAO;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The vCloud API's registrar and assemblers, each handed the DAO or the element assembler it is set
 * with; their @Autowired fields (the vCloud provider) are filled by the context.
 */
@Configuration
public class VcloudConfig {

	/**
	 * No scope is declared, so each method here yields one singleton. Spring fills the VcloudDAO
	 * parameter from the context, and startup fails when there is no such bean, or more than one
	 * without a primary.
	 */
	@Bean
	public VcloudRegistar vcloudRegistar(VcloudDAO vcloudDAO) {
		VcloudRegistar registar = new VcloudRegistar();
		registar.setVcloudDAO(vcloudDAO);
		return registar;
	}

	@Bean
	public VcloudsResourceAssembler vcloudsResourceAssembler() {
		VcloudsResourceAssembler assembler = new VcloudsResourceAssembler();
		// The element assembler is created inside the method, so each collection assembler owns
		// its own instance and no other bean shares it.
		assembler.setVcloudResourceAssembler(new VcloudResourceAssembler());
		return assembler;
	}

	/**
	 * Detail assemblers get no setter calls from these methods; the context processes them
	 * afterwards like any other bean.
	 */
	@Bean
	public VcloudDetailResourceAssembler vcloudDetailResourceAssembler() {
		return new VcloudDetailResourceAssembler();
	}

	@Bean
	public OrgsResourceAssembler orgsResourceAssembler() {
		OrgsResourceAssembler assembler = new OrgsResourceAssembler();
		assembler.setOrgResourceAssembler(new OrgResourceAssembler());
		return assembler;
	}

	@Bean
	public OrgDetailResourceAssembler orgDetailResourceAssembler() {
		return new OrgDetailResourceAssembler();
	}

	@Bean
	public VdcsResourceAssembler vdcsResourceAssembler() {
		VdcsResourceAssembler assembler = new VdcsResourceAssembler();
		assembler.setVdcResourceAssembler(new VdcResourceAssembler());
		return assembler;
	}

	@Bean
	public VdcDetailResourceAssembler vdcDetailResourceAssembler() {
		return new VdcDetailResourceAssembler();
	}

	@Bean
	public VappsResourceAssembler vappsResourceAssembler() {
		VappsResourceAssembler assembler = new VappsResourceAssembler();
		assembler.setVappResourceAssembler(new VappResourceAssembler());
		return assembler;
	}

	@Bean
	public VappDetailResourceAssembler vappDetailResourceAssembler() {
		return new VappDetailResourceAssembler();
	}

	/**
	 * Bean names come from method names, so these VM beans are registered as
	 * vcloudVmsResourceAssembler and similar names rather than under their class names.
	 */
	@Bean
	public VmsResourceAssembler vcloudVmsResourceAssembler() {
		VmsResourceAssembler assembler = new VmsResourceAssembler();
		assembler.setVmResourceAssembler(new VmResourceAssembler());
		return assembler;
	}

	@Bean
	public VmDetailResourceAssembler vcloudVmDetailResourceAssembler() {
		return new VmDetailResourceAssembler();
	}

	@Bean
	public VmDisksResourceAssembler vcloudVmDisksResourceAssembler() {
		VmDisksResourceAssembler assembler = new VmDisksResourceAssembler();
		assembler.setVmDiskResourceAssembler(new VmDiskResourceAssembler());
		return assembler;
	}

	@Bean
	public VmDiskDetailResourceAssembler vcloudVmDiskDetailResourceAssembler() {
		return new VmDiskDetailResourceAssembler();
	}
}
