/*
 * Declares twenty-three Spring beans, one per method, each built with its no-argument constructor
 * and nothing else. Spring calls these factory methods when it builds the application context,
 * names each bean after its method, and keeps one shared instance per bean under the default
 * singleton scope, so every injection point of a type receives the same object. No method takes
 * parameters or calls another, so none of these beans depends on another for creation order, and
 * no collaborators are passed to them from this class.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.api.hyperv.resource.HypervDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.HypervResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.HypervsResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.snapshot.SnapshotDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.snapshot.SnapshotResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.snapshot.SnapshotsResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.VmDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.VmResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.VmsResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VhdDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VmDiskDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VmDiskResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VmDisksResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.network.VmNetworkDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.network.VmNetworkResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.network.VmNetworksResourceAssembler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Hyper-V API's services: registration and its store, the connection to a host, the
 * asynchronous VM, disk, network and snapshot tasks, and the resource assemblers.
 */
@Configuration
public class HypervConfig {

	@Bean
	public HypervConnect hypervConnect() {
		return new HypervConnect();
	}

	@Bean
	public HypervRegistar hypervRegistar() {
		return new HypervRegistar();
	}

	@Bean
	public HypervSnapshotTask hypervSnapshotTask() {
		return new HypervSnapshotTask();
	}

	@Bean
	public HypervStore hypervStore() {
		return new HypervStore();
	}

	@Bean
	public HypervVirtualDiskTask hypervVirtualDiskTask() {
		return new HypervVirtualDiskTask();
	}

	@Bean
	public HypervVirtualNetworkTask hypervVirtualNetworkTask() {
		return new HypervVirtualNetworkTask();
	}

	@Bean
	public HypervVmTask hypervVmTask() {
		return new HypervVmTask();
	}

	/**
	 * The sixteen assembler beans that follow are built the same way; adding one means adding a
	 * method like these, and that method's name becomes the bean name.
	 */
	@Bean
	public HypervDetailResourceAssembler hypervDetailResourceAssembler() {
		return new HypervDetailResourceAssembler();
	}

	@Bean
	public HypervResourceAssembler hypervResourceAssembler() {
		return new HypervResourceAssembler();
	}

	@Bean
	public HypervsResourceAssembler hypervsResourceAssembler() {
		return new HypervsResourceAssembler();
	}

	@Bean
	public SnapshotDetailResourceAssembler snapshotDetailResourceAssembler() {
		return new SnapshotDetailResourceAssembler();
	}

	@Bean
	public SnapshotResourceAssembler snapshotResourceAssembler() {
		return new SnapshotResourceAssembler();
	}

	@Bean
	public SnapshotsResourceAssembler snapshotsResourceAssembler() {
		return new SnapshotsResourceAssembler();
	}

	@Bean
	public VmDetailResourceAssembler vmDetailResourceAssembler() {
		return new VmDetailResourceAssembler();
	}

	@Bean
	public VmResourceAssembler vmResourceAssembler() {
		return new VmResourceAssembler();
	}

	@Bean
	public VmsResourceAssembler vmsResourceAssembler() {
		return new VmsResourceAssembler();
	}

	@Bean
	public VhdDetailResourceAssembler vhdDetailResourceAssembler() {
		return new VhdDetailResourceAssembler();
	}

	@Bean
	public VmDiskDetailResourceAssembler vmDiskDetailResourceAssembler() {
		return new VmDiskDetailResourceAssembler();
	}

	@Bean
	public VmDiskResourceAssembler vmDiskResourceAssembler() {
		return new VmDiskResourceAssembler();
	}

	@Bean
	public VmDisksResourceAssembler vmDisksResourceAssembler() {
		return new VmDisksResourceAssembler();
	}

	@Bean
	public VmNetworkDetailResourceAssembler vmNetworkDetailResourceAssembler() {
		return new VmNetworkDetailResourceAssembler();
	}

	@Bean
	public VmNetworkResourceAssembler vmNetworkResourceAssembler() {
		return new VmNetworkResourceAssembler();
	}

	/**
	 * A second bean of any of these types declared elsewhere would make injection by type
	 * ambiguous unless one of them is marked primary or selected by qualifier.
	 */
	@Bean
	public VmNetworksResourceAssembler vmNetworksResourceAssembler() {
		return new VmNetworksResourceAssembler();
	}
}
