/*
 * Turns vSphere catalog objects fetched over REST into folder, folder-content, virtual-disk, VM
 * and datastore views. Public entry points first resolve a folder id with getFolderEntityById. The
 * id is either a real catalog folder looked up through catalogRestClient, or a composite
 * "datacenterId*xxxFolder" id that stands for one of a datacenter's sub-folders. Children are then
 * listed by getFolderChildEntities, or by getRootFolderChildEntity for "group-d1", turned into
 * typed ManagedEntity objects from JSON nodes, and de-duplicated by pk within each call. The
 * results are either shaped into VsphereContent lists by buildFolderContents or walked recursively
 * to gather datastores and VMs. Instance methods depend on the three autowired collaborators,
 * while the static build path uses none of them.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.Datacenter;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.Datastore;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.Folder;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ManagedEntity;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ObjectWithLink;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.VirtualApp;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.VirtualMachine;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

public class VsphereProviderFolder {
	private final static Logger logger = LoggerFactory
			.getLogger(VsphereProviderFolder.class);
	/**
	 * Folder id that getFolderContentsById treats as the inventory root, switching to
	 * getRootFolderChildEntity instead of a catalog folder lookup.
	 */
	private static final String GROUPD1 = "group-d1";
	/**
	 * Managed-object type strings stamped onto entities as morType and compared again when
	 * choosing catalog object types, content child types and recursion targets.
	 */
	private static final String FOLDER = "Folder";
	private static final String DATACENTER = "Datacenter";
	private static final String VIRTUALMACHINE = "VirtualMachine";
	private static final String VIRTUALAPP = "VirtualApp";
	private static final String DATASTORE = "Datastore";
	/**
	 * Only the VM recursion uses the VM and vApp providers, while every catalog lookup in this
	 * class goes through catalogRestClient.
	 */
	@Autowired
	private VsphereProviderVm vsphereProviderVm;
	@Autowired
	private VsphereProviderVapp vsphereProviderVapp;
	@Autowired
	private VsphereCatalogRestClient catalogRestClient;

	/**
	 * Works from a property map that has already been fetched, so no REST call is made. The id
	 * comes from "pk", morType is always Folder, and a null name override lets buildFolder take
	 * the name from the map.
	 */
	private static VsphereFolder buildVsphereFolder(Map<String, Object> catObjProperties) {
		String folderId = (String) catObjProperties.get("pk");
		String name = (String) catObjProperties.get("name");
		String parentFolderId = (String) catObjProperties.get("parentFolderId");
		String metadataPath = (String) catObjProperties.get("metadataPath");
		Folder folder = new Folder();
		folder.setName(name);
		folder.setMorType(VsphereProviderFolder.FOLDER);
		folder.setFolderType((String) catObjProperties.get("folderType"));
		folder.setParentFolderId(parentFolderId);
		folder.setMetadataPath(metadataPath);
		return buildFolder(folder, null, folderId, null);
	}
	/**
	 * Package-visible static entry so other providers can build a VsphereFolder from catalog
	 * properties without an instance.
	 */
	static VsphereFolder build(Map<String, Object> catObjProperties) {
		return VsphereProviderFolder.buildVsphereFolder(catObjProperties);
	}

	private Folder getFolderEntityById(VsphereClient vClient,
			String folderId) {
		Folder folder = null;
		// A real catalog folder id is looked up over REST. Any id ending in one of the four
		// "*...Folder" suffixes is instead treated as a datacenter sub-folder and decoded locally
		// without a REST call.
		if (!folderId.endsWith("*vmFolder")
				&& !folderId.endsWith("*datastoreFolder")
				&& !folderId.endsWith("*hostFolder")
				&& !folderId.endsWith("*networkFolder")) {
			ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient,
					"folder", folderId);
			if (catObj != null && catObj.getProperties() != null) {
				String name = (String) catObj.getProperties().get("name");
				String folderType = (String) catObj.getProperties().get(
						"folderType");
				// A folder whose catalog record has no folderType is taken to be a storage pod;
				// buildFolderEntity applies the same rule.
				if (folderType == null)
					folderType = "storagepod";
				String parentFolderId = (String) catObj.getProperties().get(
						"parentFolderId");
				String metadataPath = (String) catObj.getProperties().get(
						"metadataPath");
				folder = new Folder();
				folder.setId(folderId);
				folder.setName(name);
				// Storage pods are exposed with folderType "datastore" and morType "StoragePod",
				// so child listing and datastore recursion treat them like datastore folders.
				if (folderType.equals("storagepod")) {
					folderType = "datastore";
					folder.setMorType("StoragePod");
				} else {
					folder.setMorType(VsphereProviderFolder.FOLDER);
				}
				folder.setFolderType(folderType);
				folder.setParentFolderId(parentFolderId);
				folder.setMetadataPath(metadataPath);
			}
			// Reached with a null folder when the catalog returned nothing or an object without
			// properties, so an unknown id fails here rather than later.
			if (folder == null) {
				throw new XSBException("Folder not found for ID " + folderId);
			}
		} else {
			// folder id of the format
			// datacenter-id*[vmFolder/datastoreFolder/hostFolder/networkFolder]
			String datacenterId = folderId.substring(0,
					folderId.indexOf('*'));
			// Example: "datacenter-21*vmFolder" gives datacenterId "datacenter-21" and suffix
			// "vmFolder". Dropping the six characters of "Folder" then leaves folderType "vm".
			String folderType = folderId.substring(folderId
					.indexOf('*') + 1);
			// strip the trailing "Folder"
			folderType = folderType.substring(0,
					folderType.length() - 6);
			folder = new Folder();
			// The id is the datacenter id, not the composite id, and morType is Datacenter. As a
			// result, getFolderChildEntities queries the datacenter object and keeps only children
			// matching this folderType. Name and metadataPath stay unset for these folders.
			folder.setId(datacenterId);
			folder.setMorType(VsphereProviderFolder.DATACENTER);
			folder.setMorVal(datacenterId);
			// for vmFolder the folderType would be vm, and so on.
			folder.setFolderType(folderType);
		}
		return folder;
	}

	/**
	 * Lists top-level children by following the "folder" and "datacenter" links of the session's
	 * vsphere object. pkSet is shared across both links, so an entity reached through both is
	 * added once, from the folder link. Entities come from buildManagedEntity and carry no
	 * properties or folderType.
	 */
	private ManagedEntity[] getRootFolderChildEntity(VsphereClient vClient,
			Folder folder) {
		List<ManagedEntity> mes = new ArrayList<ManagedEntity>();
		Set<String> pkSet = new HashSet<String>();
		String sessionId = vClient.getSessionId();
		ObjectWithLink vsphere = catalogRestClient.getVsphereObject(vClient,
				sessionId);
		Map<String, Link> links = vsphere.getLinks();
		Link folderLink = links.get("folder");
		if (folderLink != null) {
			String hrefLink = folderLink.getHref();
			// Each link is rewritten by VsphereProviderUtils, its pks are fetched, and it is
			// expanded into one URL per pk whose first object's children are read. The same
			// pattern repeats for every link handled in this class.
			hrefLink = VsphereProviderUtils
					.setFilterSessionIdToGreatThanZero(hrefLink);
			String[] folderPks = catalogRestClient.getPks(hrefLink, sessionId,
					"folder");
			String[] linkForPks = VsphereProviderUtils
					.getUrlsWithSinglePk(hrefLink, folderPks);
			for (String linkForPk : linkForPks) {
				List<JsonNode> nodes = catalogRestClient
						.getFirstObjectChildrenJsonNode(linkForPk, sessionId);

				for (JsonNode node : nodes) {
					String pk = node.path("properties")
							.get("pk").asText();
					if (!pkSet.contains(pk)) {
						mes.add(buildManagedEntity(node));
						pkSet.add(pk);
					}
				}
			}
		}
		Link datacenterLink = links.get("datacenter");
		if (datacenterLink != null) {
			String hrefLink = datacenterLink.getHref();
			hrefLink = VsphereProviderUtils
					.setFilterSessionIdToGreatThanZero(hrefLink);
			String[] folderPks = catalogRestClient.getPks(hrefLink, sessionId,
					"datacenter");
			String[] linkForPks = VsphereProviderUtils
					.getUrlsWithSinglePk(hrefLink, folderPks);
			for (String linkForPk : linkForPks) {
				List<JsonNode> nodes = catalogRestClient
						.getFirstObjectChildrenJsonNode(linkForPk, sessionId);
				for (JsonNode node : nodes) {
					String pk = node.path("properties")
							.get("pk").asText();
					if (!pkSet.contains(pk)) {
						mes.add(buildManagedEntity(node));
						pkSet.add(pk);
					}
				}
			}
		}
		return mes.toArray(new ManagedEntity[mes.size()]);
	}
	
	/**
	 * Collects the direct children of a resolved folder. Subfolders come from the object's
	 * "folder" link, and leaf entities come from the link that matches the folder's folderType.
	 * Both are de-duplicated by pk in one shared set, in link order.
	 */
	private ManagedEntity[] getFolderChildEntities(VsphereClient vClient,Folder folder) {
		List<ManagedEntity> mes = new ArrayList<ManagedEntity>();
		Set<String> pkSet = new HashSet<String>();
		String sessionId = vClient.getSessionId();
		
		String objType;
		// Maps morType to the catalog object type used in the self lookup. A StoragePod is fetched
		// as a "folder". Any other morType logs and yields an empty array, so callers simply see
		// no children.
		if (folder.getMorType().equals(DATACENTER)) {
			objType = "datacenter";
		} else if (folder.getMorType().equals(FOLDER) || folder.getMorType().equals("StoragePod")) {
			objType = "folder";
		} else if (folder.getMorType().equals(VIRTUALAPP)) {
				objType = "vapp";
		} else {
			logger.error("ChildEntity unknown for entity type "
					+ folder.getMorType());
			return new ManagedEntity[0];
		}
		// The self object supplies the links map that every branch below reads.
		ObjectWithLink object = catalogRestClient.getObjectSelf(vClient, objType, folder.getId());
		Map<String, Link> links = object.getLinks();
		Link folderLink = links.get("folder");
		if (folderLink != null) {
			String hrefLink = folderLink.getHref();
			hrefLink = VsphereProviderUtils
					.setFilterSessionIdToGreatThanZero(hrefLink);
			String[] folderPks = catalogRestClient.getPks(hrefLink, sessionId,
					"folder");
			String[] linkForPks = VsphereProviderUtils
					.getUrlsWithSinglePk(hrefLink, folderPks);
			for (String linkForPk : linkForPks) {
				List<JsonNode> nodes = catalogRestClient
						.getFirstObjectChildrenJsonNode(linkForPk, sessionId);
				for (JsonNode node : nodes) {
					ManagedEntity me = buildFolderEntity(node);
					// Only subfolders whose folderType equals the parent's are kept. For example,
					// listing "datacenter-21*vmFolder" (folderType "vm") drops that datacenter's
					// datastore and host folders, and storage pods count as "datastore".
					if (folder.getFolderType().equals(((Folder)me).getFolderType())) {
						String pk = node.path("properties")
								.get("pk").asText();
						if (!pkSet.contains(pk)) {
							mes.add(me);
							pkSet.add(pk);
						}
					}
				}
			}
		}
		// For a vApp parent only the subfolder link is read, so its typed children are never
		// listed here.
		if (objType.equals("folder") || objType.equals("datacenter")) {
			// A datacenter-type folder lists the datacenters beneath it.
			if (folder.getFolderType().equals("datacenter")) {
				Link assocLink = links
						.get("datacenter");
				if (assocLink != null) {
					String hrefLink = assocLink.getHref();
					hrefLink = VsphereProviderUtils
							.setFilterSessionIdToGreatThanZero(hrefLink);
					String[] folderPks = catalogRestClient.getPks(hrefLink,
							sessionId, "datacenter");
					String[] linkForPks = VsphereProviderUtils
							.getUrlsWithSinglePk(hrefLink, folderPks);
					for (String linkForPk : linkForPks) {
						List<JsonNode> nodes = catalogRestClient
								.getFirstObjectChildrenJsonNode(linkForPk,
										sessionId);
						for (JsonNode node : nodes) {
							String pk = node.path("properties")
									.get("pk").asText();
							if (!pkSet.contains(pk)) {
								mes.add(buildFolderEntity(node));
								pkSet.add(pk);
							}
						}
					}
				}
			} else if (folder.getFolderType().equals("vm")) {
				// A vm-type folder lists VMs, keeping only those that pass
				// isSuccessfullyProtected, and then vApps, which get no protection check.
				Link assocLink = links
						.get("vm");
				if (assocLink != null) {
					String hrefLink = assocLink.getHref();
					hrefLink = VsphereProviderUtils
							.setFilterSessionIdToGreatThanZero(hrefLink);
					String[] folderPks = catalogRestClient.getPks(hrefLink,
							sessionId, "vm");
					String[] linkForPks = VsphereProviderUtils
							.getUrlsWithSinglePk(hrefLink, folderPks);
					for (String linkForPk : linkForPks) {
						List<JsonNode> nodes = catalogRestClient
								.getFirstObjectChildrenJsonNode(linkForPk,
										sessionId);
						for (JsonNode node : nodes) {
							if(!VsphereProviderUtils.isSuccessfullyProtected(node)){//skip vms that are not successfully protected
								continue;
							}
							String pk = node.path("properties")
									.get("pk").asText();
							if (!pkSet.contains(pk)) {
								mes.add(buildFolderEntity(node));
								pkSet.add(pk);
							}
						}
					}
				}
				Link assocLinkVapp = links.get("vapp");
				if (assocLinkVapp != null) {
					String hrefLink = assocLinkVapp.getHref();
					hrefLink = VsphereProviderUtils
							.setFilterSessionIdToGreatThanZero(hrefLink);
					String[] folderPks = catalogRestClient.getPks(hrefLink,
							sessionId, "vapp");
					String[] linkForPks = VsphereProviderUtils
							.getUrlsWithSinglePk(hrefLink, folderPks);
					for (String linkForPk : linkForPks) {
						List<JsonNode> nodes = catalogRestClient
								.getFirstObjectChildrenJsonNode(linkForPk,
										sessionId);
						for (JsonNode node : nodes) {
							String pk = node.path("properties")
									.get("pk").asText();
							if (!pkSet.contains(pk)) {
								mes.add(buildFolderEntity(node));
								pkSet.add(pk);
							}
						}
					}
				}
			} else if (folder.getFolderType().equals("datastore")) {
				// A datastore-type folder, which includes storage pods, lists its datastores.
				Link assocLink = links
						.get("datastore");
				if (assocLink != null) {
					String hrefLink = assocLink.getHref();
					hrefLink = VsphereProviderUtils
							.setFilterSessionIdToGreatThanZero(hrefLink);
					String[] folderPks = catalogRestClient.getPks(hrefLink,
							sessionId, "datastore");
					String[] linkForPks = VsphereProviderUtils
							.getUrlsWithSinglePk(hrefLink, folderPks);
					for (String linkForPk : linkForPks) {
						List<JsonNode> nodes = catalogRestClient
								.getFirstObjectChildrenJsonNode(linkForPk,
										sessionId);
						// The two tests compare toString() output, which renders a text node as
						// JSON with its quotes, hence the quoted literals. A match on either the
						// resource type or the protection method skips the datastore.
						for (JsonNode node : nodes) {
							// skip CBT target datastores
							if(node.path("properties").path("protectionInfo").
										path("resourceType").toString().equals("\"CBT_TARGET\"") ||
										node.path("properties").path("protectionInfo").
										path("protectionMethod").toString().equals("\"VMWARE_CBT\"")) {
								continue;
							}
							String pk = node.path("properties")
								.get("pk").asText();
							if (!pkSet.contains(pk)) {
								mes.add(buildFolderEntity(node));
								pkSet.add(pk);
							}
						}
					}
				}
			} else {
				// Folder types with no branch here, such as host or network, return only the
				// subfolders gathered above.
				logger.error("FolderType not implemeneted yet: "
						+ folder.getFolderType());
			}
		}	
		return mes.toArray(new ManagedEntity[mes.size()]);
	}

	/**
	 * Builds a typed entity from a catalog JSON node, matching "type" case-insensitively. pk, name
	 * and type are required, because get returns null for an absent field and asText would then
	 * throw NullPointerException. The whole properties object is copied into a map so that later
	 * code can read fields such as parentVmFolderId or build VMs and datastores from it.
	 */
	ManagedEntity buildFolderEntity(JsonNode node) {
		String id = node.path("properties").get("pk")
				.asText();
		String name = node.path("properties").get("name")
				.asText();
		String type = node.path("properties").get("type")
				.asText();
		if (type.equalsIgnoreCase("folder")) {
			Folder me = new Folder();
			me.setId(id);
			me.setName(name);
			JsonNode folderTypeNode = node.path("properties").get("folderType");
			// folderType counts as missing when the field is absent or JSON null, and either case
			// is treated as a storage pod.
			String folderType = (folderTypeNode == null || folderTypeNode.isNull()) ? "storagepod"
					: folderTypeNode.asText();
			me.setFolderType(folderType);
			Map<String, Object> properties = ResourceUtility
					.buildResourceFromDomainObject(
							node.get("properties"), Map.class);
			me.setProperties(properties);
			// Mirrors getFolderEntityById: storage pods get folderType "datastore" and morType
			// "StoragePod", and every other folder gets morType Folder.
			if (folderType.equals("storagepod")) {
				me.setFolderType("datastore");
				me.setMorType("StoragePod");
			} else {
				me.setMorType(VsphereProviderFolder.FOLDER);
			}
			return me;
		} else if (type.equalsIgnoreCase("datacenter")) {
			Datacenter me = new Datacenter();
			me.setId(id);
			me.setName(name);
			Map<String, Object> properties = ResourceUtility
					.buildResourceFromDomainObject(
							node.get("properties"), Map.class);
			me.setProperties(properties);
			me.setMorType(VsphereProviderFolder.DATACENTER);
			return me;
		} else if (type.equalsIgnoreCase("vm")) {
			VirtualMachine me = new VirtualMachine();
			me.setId(id);
			me.setName(name);
			Map<String, Object> properties = ResourceUtility
					.buildResourceFromDomainObject(
							node.get("properties"), Map.class);
			me.setProperties(properties);
			me.setMorType(VsphereProviderFolder.VIRTUALMACHINE);
			return me;
		} else if (type.equalsIgnoreCase("vapp")) {
			VirtualApp me = new VirtualApp();
			me.setId(id);
			me.setName(name);
			Map<String, Object> properties = ResourceUtility
					.buildResourceFromDomainObject(
							node.get("properties"), Map.class);
			me.setProperties(properties);
			me.setMorType(VsphereProviderFolder.VIRTUALAPP);
			return me;
		} else if (type.equalsIgnoreCase("datastore")) {
			Datastore me = new Datastore();
			me.setId(id);
			me.setName(name);
			Map<String, Object> properties = ResourceUtility
					.buildResourceFromDomainObject(
							node.get("properties"), Map.class);
			me.setProperties(properties);

			me.setMorType(VsphereProviderFolder.DATASTORE);
			return me;
		}
		// Any other type is logged and null is returned instead of an entity.
		logger.error("Unknown object type " + type);
		return null;

	}

	/**
	 * Lighter builder used only for root children. It sets id, name and morType, but no properties
	 * or folderType.
	 */
	private ManagedEntity buildManagedEntity(JsonNode node) {
		// An unrecognised type returns this plain ManagedEntity with no id, name or morType set.
		ManagedEntity me = new ManagedEntity();
		String id = node.path("properties").get("pk").asText();
		String name = node.path("properties").get("name").asText();
		String type = node.path("properties").get("type")
				.asText();
		if (type.equalsIgnoreCase("folder")) {
			me = new Folder();
			me.setId(id);
			me.setName(name);
			me.setMorType(VsphereProviderFolder.FOLDER);
		} else if (type.equalsIgnoreCase("datacenter")) {
			me = new Datacenter();
			me.setId(id);
			me.setName(name);
			me.setMorType(VsphereProviderFolder.DATACENTER);
		} else {
			logger.error("Unknown object type " + type);
		}
		return me;
	}

	/**
	 * Copies a Folder into a VsphereFolder using the given id. A null name falls back to the
	 * folder's own name. Child types come from folderType, for example "vm" gives VirtualMachine
	 * and "datastore" gives Datastore. The datacenter id and path to root are derived from the
	 * folder's metadataPath.
	 */
	private static VsphereFolder buildFolder(Folder folder, String parentIdPath,
			String id, String name) {
		VsphereFolder vsphereFolder = new VsphereFolder();
		vsphereFolder.setId(id);
		if (name != null) {
			vsphereFolder.setName(name);
		} else {
			vsphereFolder.setName(folder.getName());
		}
		vsphereFolder.setType(folder.getFolderType());
		String[] childTypes = null;
		String folderType = folder.getFolderType();
		if (folderType.equals("vm")) {
			childTypes = new String[] { VsphereProviderFolder.VIRTUALMACHINE };
		} else if (folderType.equals("datastore")) {
			childTypes = new String[] { VsphereProviderFolder.DATASTORE };
		} else if (folderType.equals("host")) {
			childTypes = new String[] { "HostSystem" };
		} else if (folderType.equals("network")) {
			childTypes = new String[] { "Network" };
		} else if (folderType.equals("datacenter")) {
			childTypes = new String[] { VsphereProviderFolder.DATACENTER };
		}
		vsphereFolder.setChildTypes(new ArrayList<String>(Arrays
				.asList(childTypes)));
		vsphereFolder.setParentFolderId(folder.getParentFolderId());
		String metadataPath = folder.getMetadataPath();
		String datacenterId = VsphereProviderUtils
				.getDatacenterIdFromMetadataPath(metadataPath);
		String pathToRoot = VsphereProviderUtils
				.getPathToRootFromMetadataPath(metadataPath);
		vsphereFolder.setDatacenterId(datacenterId);
		vsphereFolder.setPathToRoot(pathToRoot);
		return vsphereFolder;
	}

	/**
	 * The caller's folderId, not the entity's id, becomes the result id, so a composite
	 * "datacenterId*vmFolder" id is returned unchanged.
	 */
	public VsphereFolder getFolderById(VsphereClient vClient,
			String folderId) {
		Folder folder = getFolderEntityById(vClient, folderId);
		return buildFolder(folder, null, folderId, null);
	}

	/**
	 * Content ids are the catalog entity ids with no transformation.
	 */
	public String generateFolderContentId(ManagedEntity folderChildEntity) {
		return folderChildEntity.getId();
	}

	/**
	 * Builds one content row from an entity. Only morType Folder gets child types and a child
	 * count, and a StoragePod, whose morType differs, gets neither. Datacenters get the composite
	 * ids of their four sub-folders. Every call in this class passes null childEntityMors, so the
	 * total written is "0".
	 */
	private VsphereContent buildFolderContent(ManagedEntity me,
			String parentPath, String parentFolderId, String contentId,
			String name, String[] childTypes, Object[] childEntityMors) {
		VsphereContent vsphereContent = new VsphereContent();
		vsphereContent.setId(contentId);
		vsphereContent.setName(name);
		vsphereContent.setType(me.getMorType());
		vsphereContent.setParentFolderId(parentFolderId);
		vsphereContent.setPathToRoot(parentPath);
		vsphereContent.setProperties(me.getProperties());
		if (vsphereContent.getType().equals(VsphereProviderFolder.FOLDER)) {
			// A Folder morType on something that is not a Folder instance is logged, and the row
			// is returned without child details.
			if (!(me instanceof Folder)) {
				logger.error("Unknown situation for entity " + me.getName());
				return vsphereContent;
			}
			List<String> childTypeList = null;
			if (childTypes != null) {
				childTypeList = new ArrayList<String>(Arrays.asList(childTypes));
			}
			vsphereContent.setChildTypes(childTypeList);
			int childEntityTotal = 0;
			if (childEntityMors != null) {
				childEntityTotal = childEntityMors.length;
			}
			vsphereContent.setChildEntityTotal(String.valueOf(childEntityTotal));
		} else if (vsphereContent.getType().equals(
				VsphereProviderFolder.DATACENTER)) {
			Properties dcFolderIds = getDatacenterFolderIds(me);
			vsphereContent.setDatacenterFolderIds(dcFolderIds);
		}

		return vsphereContent;
	}

	/*
	 * generate folder ids for datacenters
	 */
	private Properties getDatacenterFolderIds(ManagedEntity datacenter) {
		// Example: id "datacenter-21" maps "vm" to "datacenter-21*vmFolder". These are exactly the
		// composite ids that getFolderEntityById decodes back into a datacenter sub-folder.
		Properties dcFolders = new Properties();
		String dcId = datacenter.getId();
		dcFolders.put("vm", dcId
				+ "*vmFolder");
		dcFolders.put("datastore", dcId
				+ "*datastoreFolder");
		dcFolders.put("host", dcId
				+ "*hostFolder");
		dcFolders.put("network", dcId
				+ "*networkFolder");
		return dcFolders;
	}

	/**
	 * Lists a folder's children as content rows. The root id is served from the vsphere object's
	 * links, while any other id is resolved and listed through the catalog. The parent path,
	 * parent id and datacenter id computed here are applied to every row built.
	 */
	public List<VsphereContent> getFolderContentsById(VsphereClient vClient,
			String folderId) {
		ManagedEntity[] childEntities = null;
		Folder folder = null;
		String fId = folderId;
		if (fId.equals(VsphereProviderFolder.GROUPD1)) {
			folder = new Folder();
			folder.setName(VsphereProviderFolder.GROUPD1);
			folder.setMorType(VsphereProviderFolder.FOLDER);
			folder.setMorVal(folderId);
			// morVal was just set to folderId, so fId keeps the value "group-d1" for the parent
			// id.
			fId = folder.getMorVal();
			childEntities = getRootFolderChildEntity(vClient, folder);
		} else {
			folder = getFolderEntityById(vClient, fId);
			childEntities = getFolderChildEntities(vClient,folder);
		}
		// The requested id becomes the parent id of the folder and other rows, so composite ids
		// are preserved; VM rows use their own parent instead.
		String parentFolderId = fId;
		String parentPath = VsphereProviderUtils.getParentPath(vClient, folder);
		// The root folder and composite datacenter sub-folders have no metadataPath set, so their
		// datacenter id is whatever the utility derives from null.
		String metadataPath = folder.getMetadataPath();
		String datacenterId = VsphereProviderUtils
				.getDatacenterIdFromMetadataPath(metadataPath);
		return buildFolderContents(childEntities, parentPath, parentFolderId,
				datacenterId);
	}

	/**
	 * Lists a VM's virtual disks as leaf content rows by reading the children of its "vdisk" link
	 * directly, without per-pk URL expansion. Disks that fail isSuccessfullyProtected are skipped,
	 * and any repeated pk is dropped after the first.
	 */
	public List<VsphereContent> getVmContentsById(VsphereClient vClient, String vmId) {
		List<VsphereContent> contents = new ArrayList<VsphereContent>();
		Set<String> pkSet = new HashSet<String>();
		String sessionId = vClient.getSessionId();
		ObjectWithLink object = catalogRestClient.getObjectSelf(vClient, "vm", vmId);
		Map<String, Link> links = object.getLinks();
		Link vdiskLink = links.get("vdisk");
		if (vdiskLink != null) {
			String hrefLink = vdiskLink.getHref();
			hrefLink = VsphereProviderUtils.setFilterSessionIdToGreatThanZero(hrefLink);
			List<JsonNode> nodes = catalogRestClient.getObjectChildrenJsonNode(hrefLink, sessionId);
			for (JsonNode node : nodes) {
				if(!VsphereProviderUtils.isSuccessfullyProtected(node)){//skip disks that are not successfully protected
					continue;
				}
				// The row is built before the duplicate check, so a row for a repeated pk is built
				// and then discarded.
				VsphereContent content = buildLeafContents(node,"VirtualDisk");
				String pk = node.path("properties").get("pk").asText();
				if (!pkSet.contains(pk)) {
					contents.add(content);
					pkSet.add(pk);
				}
			}
		}
		return contents;		
	}

	/**
	 * Leaf rows carry only id, name and the given type, with no parent, path or properties.
	 */
	private VsphereContent buildLeafContents(JsonNode node, String type) {
		VsphereContent content = new VsphereContent();
		String id = node.path("properties").get("pk").asText();
		String name = node.path("properties").get("name").asText();
		content.setId(id);
		content.setName(name);
		content.setType(type);
		return content;
	}

	// builds contents for vms first, then folders, then the other entities
	public List<VsphereContent> buildFolderContents(
			ManagedEntity[] mes, String parentPath, String parentFolderId,
			String datacenterId) {
		// Entities are bucketed by runtime class. Storage pods are Folder instances and land among
		// the folders, while datacenters, vApps and datastores fall into the other group.
		List<ManagedEntity> vmList = new ArrayList<ManagedEntity>();
		List<ManagedEntity> folderList = new ArrayList<ManagedEntity>();
		List<ManagedEntity> otherEntityList = new ArrayList<ManagedEntity>();
		for(ManagedEntity me:mes){
			if(me instanceof VirtualMachine){
				vmList.add(me);
			}else if(me instanceof Folder){
				folderList.add(me);
			}else{
				otherEntityList.add(me);
			}
		}
		ManagedEntity[] vms = new ManagedEntity[vmList.size()];
		vms = vmList.toArray(vms);
		ManagedEntity[] folders = new ManagedEntity[folderList.size()];
		folders = folderList.toArray(folders);
		ManagedEntity[] otherEntities = new ManagedEntity[otherEntityList.size()];
		otherEntities = otherEntityList.toArray(otherEntities);
		
		List<VsphereContent> folderContents = new ArrayList<VsphereContent>();
		for (int i = 0; i < vms.length; i++) {
			String parentVmFolderId = null;
			// A VM row takes its parent from its own parentVmFolderId property rather than from
			// the listed folder's id. The value stays null when the entity has no properties map.
			Map<String,Object> vmProperties = vms[i].getProperties();
			if(vmProperties != null){
				parentVmFolderId = (String)vmProperties.get("parentVmFolderId");
			}
			VsphereContent content = buildFolderContent(vms[i], parentPath, parentVmFolderId,vms[i].getId(), vms[i].getName(), null, null);
			if (content != null) {
				content.setDatacenterId(datacenterId);
				folderContents.add(content);
			}

		}
		// Child types follow the same folderType mapping as buildFolder. A null or unmatched
		// folderType leaves childTypes null, which gives the row a null child type list.
		for (int i = 0; i < folders.length; i++) {
			// set the child types based on folder type
			String[] childTypes = null;
			String folderType = ((Folder) folders[i]).getFolderType();
			if (folderType != null) {
				if (folderType.equals("vm")) {
					childTypes = new String[] { VsphereProviderFolder.VIRTUALMACHINE };
				} else if (folderType.equals("datastore")) {
					childTypes = new String[] { VsphereProviderFolder.DATASTORE };
				} else if (folderType.equals("host")) {
					childTypes = new String[] { "HostSystem" };
				} else if (folderType.equals("network")) {
					childTypes = new String[] { "Network" };
				} else if (folderType.equals("datacenter")) {
					childTypes = new String[] { VsphereProviderFolder.DATACENTER };
				}
			}

			VsphereContent content = buildFolderContent(folders[i], parentPath,
					parentFolderId, folders[i].getId(),
					folders[i].getName(), childTypes, null);
			if (content != null) {
				content.setDatacenterId(datacenterId);
				folderContents.add(content);
			}
		}
		// The remaining entities get no child types. Datacenter rows still receive their
		// sub-folder ids inside buildFolderContent.
		for (int i = 0; i < otherEntities.length; i++) {
			String name = otherEntities[i].getName();
			String id = otherEntities[i].getId();
			VsphereContent content = buildFolderContent(otherEntities[i],
					parentPath, parentFolderId, id, name, null, null);
			if (content != null) {
				content.setDatacenterId(datacenterId);
				folderContents.add(content);
			}
		}
		return folderContents;
	}

	// lists all datastores under a folder, descending into datastore subfolders
	public List<VsphereDatastore> getFolderDatastoresById(
			VsphereClient vClient, String folderId) {
		// Thin public wrapper over the recursive walk.
		return getAllFolderDatastoresById(vClient, folderId);
	}

	/**
	 * Each recursion level resolves its folder id and lists its children again, costing REST calls
	 * per level. Results are appended depth-first in child order. Only datastore-type subfolders
	 * are entered, so VM, host or network subfolders are ignored.
	 */
	private List<VsphereDatastore> getAllFolderDatastoresById(
			VsphereClient vClient, String folderId) {
		List<VsphereDatastore> vsphereDatastores = new ArrayList<VsphereDatastore>();
		Folder folder = getFolderEntityById(vClient, folderId);
		ManagedEntity[] childEntities = getFolderChildEntities(vClient, folder);
		// Recursion enters mor type Folder or StoragePod with folderType "datastore".
		for (ManagedEntity childEntity : childEntities) {
			if (childEntity.getMorType().equals(VsphereProviderFolder.DATASTORE)) {
				// The datastore view is built from the properties map that buildFolderEntity
				// copied from the catalog node.
				VsphereDatastore vsphereDatastore = VsphereProviderDatastore.build(childEntity.getProperties());
				vsphereDatastores.add(vsphereDatastore);
			} else if (childEntity.getMorType().equals(VsphereProviderFolder.FOLDER)
					|| childEntity.getMorType().equals("StoragePod")) {
				String folderType = ((Folder) childEntity).getFolderType();
				if (folderType.equals("datastore")) {
					List<VsphereDatastore> vsDss = getAllFolderDatastoresById(
							vClient, childEntity.getId());
					vsphereDatastores.addAll(vsDss);
				}
			}
		}
		return vsphereDatastores;
	}
	// lists all virtual machines under a folder, including those in vApps
	// and vm subfolders
	public List<VsphereVm> getFolderVmsById(VsphereClient vClient, String folderId) {
		// Thin public wrapper over the recursive walk.
		return getAllFolderVmsById(vClient, folderId);
	}

	/**
	 * Gathers VMs depth-first from a folder's children, where each VM has already passed the
	 * protection filter in getFolderChildEntities. vApps are delegated to vsphereProviderVapp, and
	 * only subfolders with morType Folder and folderType "vm" are entered, so StoragePod children
	 * are never followed.
	 */
	private List<VsphereVm> getAllFolderVmsById(VsphereClient vClient, String folderId) {
		List<VsphereVm> vsphereVms = new ArrayList<VsphereVm>();
		Folder folder = getFolderEntityById(vClient, folderId);
		ManagedEntity[] childEntities = getFolderChildEntities(vClient, folder);
		for (ManagedEntity childEntity : childEntities) {
			if (childEntity.getMorType().equals(VsphereProviderFolder.VIRTUALMACHINE)) {
				// VM views are built by vsphereProviderVm from the catalog properties that the
				// child entity carries.
				VsphereVm vsphereVm = vsphereProviderVm.buildVm(childEntity.getProperties());
				vsphereVms.add(vsphereVm);
			} else if (childEntity.getMorType().equals(VsphereProviderFolder.VIRTUALAPP)) {
				List<VsphereVm> vsVms = vsphereProviderVapp.getVappVmsById(vClient, childEntity.getId());
				vsphereVms.addAll(vsVms);
			} else if (childEntity.getMorType().equals(VsphereProviderFolder.FOLDER)) {
				String folderType = ((Folder) childEntity).getFolderType();
				if (folderType.equals("vm")) {
					List<VsphereVm> vsVms = getAllFolderVmsById(vClient, childEntity.getId());
					vsphereVms.addAll(vsVms);
				}
			}
		}
		return vsphereVms;
	}

}
