package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVhdImage;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Used to assemble a HATEOS resource bean from the Hyper-V VHD or Differencing Disk WMI record
 *
 */
public class VhdDetailResourceAssembler {

	@Autowired
	private WmiProvider wmiProvider;

	@Autowired
	private AuthorizationLib authorizationLib;

	/**
	 * Fetches the detail record for one disk image by its file path and converts it. hypervId is
	 * not used for the lookup; it only goes into the resource body and its links.
	 */
	public VhdDetailResource toResource(HypervClient vClient, String hypervId, String filePath) {

		// Create HypervVhdImage record with detail info for a single VHD or Differencing Disk and convert to HATEOS resource
		HypervVhdImage image = wmiProvider.getVhdImageInfo(vClient, filePath);

		return buildVhdResource(image, hypervId);
	}

	/**
	 * Copies the provider bean field for field. image is dereferenced without a check, so a null
	 * record from the provider fails here with a NullPointerException.
	 */
	private VhdDetailResource buildVhdResource(HypervVhdImage image, String hypervId) {

		VhdDetailResource resource = new VhdDetailResource();

		// Base properties
		resource.setInstanceID(image.getInstanceID());
		resource.setType(image.getType());
		resource.setMaxInternalSize(image.getMaxInternalSize());
		resource.setParentPath(image.getParentPath());
		resource.setPath(image.getPath());

		// VHD Specific properties
		resource.setInstanceID(image.getInstanceID());
		resource.setCaption(image.getCaption());
		resource.setDescription(image.getDescription());
		resource.setElementName(image.getElementName());
		resource.setFormat(image.getFormat());
		resource.setBlockSize(image.getBlockSize());
		resource.setLogicalSectorSize(image.getLogicalSectorSize());
		resource.setPhysicalSectorSize(image.getPhysicalSectorSize());
		resource.setVirtualDiskId(image.getVirtualDiskId());
		resource.setHypervId(hypervId);

		// VHD Specific links
		VhdResourceLinks links = new VhdResourceLinks();
		// The links use the path reported in the image rather than the filePath argument, so self
		// and delete point at the provider's path.
		links.buildLinks(hypervId, image.getPath());
		resource.setLinks(links);

		return resource;
	}
}
