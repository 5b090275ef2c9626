/*
 * Turns a job's policy snapshot into a typed tree of nested classes and checks that tree before
 * recovery uses it. parse runs Jackson's convertValue on the DTO's spec and then calls verify.
 * verify walks the sources and then the single allowed subpolicy, logs the first problem through
 * the localized message source and throws InvalidPolicyDefinitionException. The map-holder classes
 * under Destination collect arbitrary JSON keys into HashMaps through @JsonAnySetter, converting
 * each value with a fresh ObjectMapper and throwing IllegalArgumentException on a repeated key;
 * parse turns that into the same policy exception. The option getters supply defaults for absent
 * flags, and the verification log lines report those effective values.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.PolicySpecTypes;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see com.melrotra.dp.xsb.serviceprovider.recovery.common.PolicySpecTypes
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicySpec {
	/**
	 * Static, so the any-setters of the nested map classes log duplicate keys through the same
	 * logger as parse and verify.
	 */
	private static final Logger logger = LoggerFactory.getLogger(PolicySpec.class);

	/**
	 * Resource type names, compared ignoring case. verify accepts vm, vapp, datastore, vdisk,
	 * folder, volume, lun and filesystem for a source, and host or cluster for a subpolicy target.
	 */
	public static final String TYPE_VCENTER = "vcenter";
	public static final String TYPE_ESXHOST = "host";
	public static final String TYPE_ESXCLUSTER = "cluster";
	public static final String TYPE_VM = "vm";
	public static final String TYPE_VAPP = "vapp";
	public static final String TYPE_VDISK = "vdisk";
	public static final String TYPE_VOLUME = "volume";
	public static final String TYPE_LUN = "lun";
	public static final String TYPE_FILESYSTEM = "filesystem";
	public static final String TYPE_DATASTORE = "datastore";
	public static final String TYPE_FOLDER = "folder";
	public static final String TYPE_RESOURCEPOOL = "resourcepool";
	public static final String TYPE_VIRTUALNETWORK = "virtualnetwork";

	public static final String TYPE_RECOVERYPOINT = "recoveryPoint";
	/**
	 * The three values verify accepts, ignoring case, for a version copy's latestcopyPriority;
	 * e.g. "Mirror" passes and any other non-empty value throws.
	 */
	public static final String TYPE_PRIMARY = "primary";
	public static final String TYPE_VAULT = "vault";
	public static final String TYPE_MIRROR = "mirror";

	/**
	 * VIEW_STORAGE_DATASTORE and VIEW_STORAGE_VM hold the same string, so a view matching one
	 * matches both; verify does not look at the view.
	 */
	public static final String VIEW_STORAGE_DATASTORE = "vspherestorageview";
	public static final String VIEW_STORAGE_VM = "vspherestorageview";
	public static final String VIEW_VMS = "vspherevmview";

	/**
	 * Key dropped, ignoring case, by the any-setters of mapDatastore, mapVDISK, mapRRPDatastore,
	 * mapSubnet, mapVirtualNetwork, mapNIC and mapVM, so a metadata block beside the mappings is
	 * not read as a mapping.
	 */
	public static final String METADATA = "metadata";

	/**
	 * Read from the spec but not checked by verify. Like source and subpolicy it has only a
	 * getter, so Jackson fills the private field directly.
	 */
	private String view;
	/**
	 * Must be non-null and non-empty; verify checks every entry for href, resourceType, version
	 * and version copy.
	 */
	private List<PolicySpecTypes.Source> source;
	/**
	 * Must hold exactly one entry; verify rejects a missing, empty or longer list.
	 */
	private List<Subpolicy> subpolicy;

	/**
	 * Takes the policy snapshot stored on the job session and hands it to the DTO overload below.
	 */
	public static PolicySpec parse(JobsessionContext jc, EnumMessageSource ems) throws InvalidPolicyDefinitionException {

		EndeavourPolicyDTO ep = jc.getPolicySnapshot();

		return parse(ep, ems);
	}

	/**
	 * Two stages, each ending in InvalidPolicyDefinitionException. Conversion failures carry the
	 * Jackson message. Verification failures keep their own message unless they are some other
	 * exception type, which gets a generic verification-failed text.
	 */
	public static PolicySpec parse(EndeavourPolicyDTO ep, EnumMessageSource ems) throws InvalidPolicyDefinitionException {
		String errMsg = "";

		PolicySpec policy = null;

		LogUtil.jobLog(logger, "Parse VMware recovery policy.");
		try {
			// convertValue maps the already-parsed spec object onto PolicySpec without reading
			// text. Unknown keys are ignored through the class annotations, but type mismatches
			// and the duplicate-key IllegalArgumentException from the any-setters land in the
			// catch below.
			ObjectMapper mapper = new ObjectMapper();
			policy = mapper.convertValue(ep.getSpec(), PolicySpec.class);
		} catch (IllegalArgumentException e) {
			// The localized text is followed by the Jackson message, as "<text> Exception =
			// (<message>).", so the job log shows which entry broke conversion.
			errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
			errMsg = errMsg + " Exception = (" + e.getMessage() + ").";
			LogUtil.jobLogError(logger, errMsg);
			throw new InvalidPolicyDefinitionException(errMsg);
		}

		// verify declares no checked exceptions yet throws InvalidPolicyDefinitionException, so
		// that type is unchecked. It is rethrown ahead of the catch-all so its specific message
		// survives.
		try {
			verify(policy, ems);
		} catch (InvalidPolicyDefinitionException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure inside verify lands here and gets only the generic message, with
			// no cause attached. One example is a NullPointerException from a null source entry.
			// Another is a null policy, which occurs when convertValue is given a null spec.
			errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_VERIFICATION_FAILED);
			LogUtil.jobLogError(logger, errMsg);
			throw new InvalidPolicyDefinitionException(errMsg);
		}
		return policy;
	}

	/**
	 * Verifies the structure and contents of a parsed recovery policy.
	 *
	 * @param policy
	 * @param ems
	 */
	public static void verify(PolicySpec policy, EnumMessageSource ems) {
		// Checks run in a fixed order and stop at the first failure: sources first, then the
		// subpolicy's type, option and target, then the type-specific destination mappings. A
		// failure is logged as a job error and thrown. Passing checks only write info lines, and
		// the policy is read through getters alone, so it is never modified.
		String errMsg = "";
		String infoMsg = "";

		LogUtil.jobLog(logger, "Verify VMware recovery policy.");

		// 1)  Verify sources
		//
		//     Structure, syntax & sanity
		//     ==========================
		//     1.1)  Each source MUST have href & resourceType
		//     1.2)  Each source MUST have a version
		//
		//     Business logic
		//     ==============
		//     1.3)  resourceType MUST be one of
		//         a) virtual machine 	"vm"
		//         b) vmware vapp		"vapp"
		//         c) datastore 		"datastore"
		//         d) vdisk				"vdisk"
		//         e) folder			"folder"
		//         f) volume			"volume"
		//         g) lun   			"lun"
		//         h) filesystem 		"filesystem"
		//
		//     1.4)  If the version copy does not specify a copy priority,
		//           a copy href MUST be specified.
		List<PolicySpecTypes.Source> sources = policy.getSource();
		// A null list and an empty list both fall through to the missing-sources error at the end
		// of this block.
		if (sources!=null && ! sources.isEmpty()) {
			for (PolicySpecTypes.Source source :sources) {
				// 1.1)  Verify structure as per payload example
				if ( ! verifyString(source.getHref())) {
					// verifyString rejects only null and empty strings, so an href of " " still
					// passes. The message embeds the whole source's toString.
					errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_HREF, new Object[]{source.toString()});
					LogUtil.jobLogError(logger, errMsg);
					throw new InvalidPolicyDefinitionException(errMsg);
				}
				String resourceType = source.getResourceType();
				if ( ! verifyString(resourceType)) {
					errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_RESOURCETYPE, new Object[]{source.toString()});
					LogUtil.jobLogError(logger, errMsg);
					throw new InvalidPolicyDefinitionException(errMsg);
				}

				// 1.3)  Verify resourceType
				if (				resourceType.equalsIgnoreCase(TYPE_VM)
						||			resourceType.equalsIgnoreCase(TYPE_VAPP)
						||			resourceType.equalsIgnoreCase(TYPE_DATASTORE)
						||			resourceType.equalsIgnoreCase(TYPE_VDISK)
						||			resourceType.equalsIgnoreCase(TYPE_FOLDER)
						||			resourceType.equalsIgnoreCase(TYPE_VOLUME)
						||			resourceType.equalsIgnoreCase(TYPE_LUN)
						||			resourceType.equalsIgnoreCase(TYPE_FILESYSTEM)
						)

				{
					// In this case we're ok to continue verifying
				} else {
					// Reached when resourceType is not one of the eight accepted names. The test
					// ignores case, so "VM" passes while "host" or "vcenter" fails here.
					errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_RESOURCETYPE, new Object[]{source.toString()});
					LogUtil.jobLogError(logger, errMsg);
					throw new InvalidPolicyDefinitionException(errMsg);
				}

				// 1.2)  version MUST be present
				PolicySpecTypes.Version version = source.getVersion();
				// The version is required even though its copy node is optional.
				if (version == null) {
					errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION, new Object[]{source.toString()});
					LogUtil.jobLogError(logger, errMsg);
					throw new InvalidPolicyDefinitionException(errMsg);
				}

				// Each version MUST contain a resource REF
				if ( ! verifyString(version.getHref())) {
					// The version's own href must be non-empty whether or not a copy follows.
					errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_HREF, new Object[]{source.toString()});
					LogUtil.jobLogError(logger, errMsg);
					throw new InvalidPolicyDefinitionException(errMsg);
				}

				// A version without a copy node passes with only its href checked.
				PolicySpecTypes.Copy versionCopy = version.getCopy();
				if (versionCopy != null) {
					// If latestcopyPriority is specified in the copy node
					// then we're good to go (verification ok).  It will
					// mean that the latest copy at the specified copy
					// priority should be selected
					if (verifyString(versionCopy.getlatestcopyPriority())) {
						// A non-empty latestcopyPriority must be primary, vault or mirror in any
						// case. For example, "Vault" passes, while "replica" throws with both the
						// version and the bad value in the message.
						if (         ! versionCopy.getlatestcopyPriority().equalsIgnoreCase(TYPE_PRIMARY)
									&& ! versionCopy.getlatestcopyPriority().equalsIgnoreCase(TYPE_VAULT)
									&& ! versionCopy.getlatestcopyPriority().equalsIgnoreCase(TYPE_MIRROR)
								) {
							errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_VERSION_COPY_LATEST,
									new Object[]{version.toString(), versionCopy.getlatestcopyPriority()});
							LogUtil.jobLogError(logger, errMsg);
							throw new InvalidPolicyDefinitionException(errMsg);
						} else {
							// A valid priority ends this source's checks, so no copy href is
							// required; e.g. a copy holding only latestcopyPriority "primary"
							// passes.
							continue;
						}
					}

					// If a specific point in time is specified
					if ( ! verifyString(versionCopy.getHref())) {
						// The copy is present but its priority is null or empty, so a specific
						// copy href becomes mandatory.
						errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_COPY_HREF, new Object[]{version.toString()});
						LogUtil.jobLogError(logger, errMsg);
						throw new InvalidPolicyDefinitionException(errMsg);
					}
				}
			}
		} else {
			errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCES);
			LogUtil.jobLogError(logger, errMsg);
			throw new InvalidPolicyDefinitionException(errMsg);
		}

		// 3)  Verify Sub-policies
		//
		//     Structure, syntax & sanity
		//     ==========================
		//     1.1)  subpolicy must be specified
		//           NOTE:  for now, we can only support one subpolicy
		List<Subpolicy> subpolicies = policy.getSubpolicy();
		// Every source has passed by this point. A null or empty subpolicy list goes to the
		// missing-subpolicy error at the end.
		if (subpolicies!=null && ! subpolicies.isEmpty()) {
			// Only the first subpolicy is ever checked, so a list of two or more is refused
			// outright rather than partly verified.
			if (subpolicies.size() > 1) {
				errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_ONLY_1_SUB_POLICY_SUPPORTED);
				LogUtil.jobLogError(logger, errMsg);
				throw new InvalidPolicyDefinitionException(errMsg);
			}

			// 1.2)  type must be specified and be one of "IV", "IA" or "LDIV"
			Subpolicy subpolicy = subpolicies.get(0);

			// The type selects which option and destination checks follow. Every comparison below
			// ignores case, so "iv" behaves as "IV".
			String type = subpolicy.getType();
			if ( ! verifyString(type)) {
				errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TYPE);
				LogUtil.jobLogError(logger, errMsg);
				throw new InvalidPolicyDefinitionException(errMsg);
			}

			// Depending on the type of operation, we have some different
			// option combinations
			if      (type.equalsIgnoreCase(Subpolicy.TYPE_IV))  {
				// Supported type
			} else if   (type.equalsIgnoreCase(Subpolicy.TYPE_IA)) {
				// Supported type
			} else if   (type.equalsIgnoreCase(Subpolicy.TYPE_LDIV))  {
				// Supported type
			} else {
				// Any type other than IV, IA or LDIV stops here, with the type in the message.
				errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TYPE, new Object[]{type});
				LogUtil.jobLogError(logger, errMsg);
				throw new InvalidPolicyDefinitionException(errMsg);
			}

			// 1.3)  option must be specified...
			Subpolicy.Option option = subpolicy.getOption();
			// IV and LDIV need an option object to carry their mode. IA may omit it and then only
			// logs a fixed set of flag values.
			if (option == null) {
				if (type.equalsIgnoreCase(Subpolicy.TYPE_IV) || type.equalsIgnoreCase(Subpolicy.TYPE_LDIV)) {
					// ... except if the type is not IV (i.e. IA) ...
					errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_IV_MODE, new Object[]{type});
					LogUtil.jobLogError(logger, errMsg);
					throw new InvalidPolicyDefinitionException(errMsg);
				}
				// Instant Access Options log statement if no options defined
				else if (type.equalsIgnoreCase(Subpolicy.TYPE_IA)) {
					// No option object exists on this path, so the log arguments are literal
					// strings rather than getter results.
					infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_IA_OPTIONS_DEFAULT,
							new Object[]{"false", "true", "false", "true", "false"});
					LogUtil.jobLog(logger, infoMsg);
				}
			} else {
				// 1.3.1 - For IV jobs - mode must be one of TEST, RECOVERY, CLONE
				if (type.equalsIgnoreCase(Subpolicy.TYPE_IV)) {
					// The isModeX methods return false for a null mode, so an absent mode fails
					// like an unknown one. For example, "Clone" passes and "restore" throws.
					if (         ! option.isModeRecovery()
							&&   ! option.isModeTest()
							&&   ! option.isModeClone()
					) {

						errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_IV_MODE, new Object[]{type, option.getMode()});
						LogUtil.jobLogError(logger, errMsg);
						throw new InvalidPolicyDefinitionException(errMsg);
					}

					// Instant Virtualisation options log statement
					infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_IV_OPTIONS,
							new Object[]{
							option.getMode(),
							(option.isRRP()                ? "true" : "false"),
							(option.isPowerdown()          ? "true" : "false"),
							(option.isPoweron()            ? "true" : "false"),
							(option.isAutoCleanUp()        ? "true" : "false"),
							(option.isContinueonerror()    ? "true" : "false"),
							(option.getVmscripts()    ? "true" : "false"),
							(option.isAllowsessoverwrite() ? "true" : "false"),
							(option.isAutocleanafterpost() ? "true" : "false"),
							option.getProtocolPriority()
							}
					);
					// The flags come from the getters, so absent Boolean fields appear with their
					// getter defaults: autocleanup, continueonerror and allowsessoverwrite as
					// true, vmscripts as false.
					LogUtil.jobLog(logger, infoMsg);
				}

				// 1.3.2 - For IA jobs option values must be contained
				else if (type.equalsIgnoreCase(Subpolicy.TYPE_IA)) {

					// Instant Access options log statement
					infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_IA_OPTIONS,
							new Object[]{
							(option.isIR()                 ? "true" : "false"),
							(option.isAutoCleanUp()        ? "true" : "false"),
							(option.isContinueonerror()    ? "true" : "false"),
							(option.isPoweron()            ? "true" : "false"),
							(option.isAllowsessoverwrite() 	? "true" : "false"),
							(option.isAutocleanafterpost() 	? "true" : "false")
							}
					);
					// IA options get no validation here. Their effective values are only written
					// to the job log.
					LogUtil.jobLog(logger, infoMsg);
				}

				// 1.3.3 - For LDIV jobs - mode must be one of RECOVERY, CLONE
				else if (type.equalsIgnoreCase(Subpolicy.TYPE_LDIV)) {
					// LDIV accepts recovery and clone but not test. Mode "test" passes for IV but
					// fails here, using the same invalid-mode message as IV.
					if (          ! option.isModeRecovery()
							&&    ! option.isModeClone()
					) {

						errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_IV_MODE, new Object[]{type, option.getMode()});
						LogUtil.jobLogError(logger, errMsg);
						throw new InvalidPolicyDefinitionException(errMsg);
					}

					// Instant Virtualisation options log statement
					infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_IV_OPTIONS,
							new Object[]{
							option.getMode(),
							(option.isRRP()                ? "true" : "false"),
							(option.isPowerdown()          ? "true" : "false"),
							(option.isPoweron()            ? "true" : "false"),
							(option.isAutoCleanUp()        ? "true" : "false"),
							(option.isContinueonerror()    ? "true" : "false"),
							(option.getVmscripts()    ? "true" : "false"),
							(option.isAllowsessoverwrite() ? "true" : "false"),
							(option.isAutocleanafterpost() ? "true" : "false"),
							option.getProtocolPriority()
							}
					);
					LogUtil.jobLog(logger, infoMsg);
				}
			}

			// 2)  Verify target resource type
			Subpolicy.Destination dest = subpolicy.getDestination();

			// The following applies to IV and LDIV	-	"cluster" or "host" are valid values

			if (dest!=null) {
				// Destination and target are both optional. When a target is given, it must have
				// an href and a resourceType of host or cluster, and this applies to every
				// subpolicy type, IA included.
				Subpolicy.Destination.Target target = dest.getTarget();
				if (target!=null) {
					// verifyTarget with true needs both href and resourceType to be non-empty; a
					// failure here reports an invalid target rather than a bad type.
					if ( ! verifyTarget(target, true)) {
						errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET, new Object[]{type});
						LogUtil.jobLogError(logger, errMsg);
						throw new InvalidPolicyDefinitionException(errMsg);
					} else {
						String targetType = target.getResourceType();
						if ( ! verifyString(targetType)) {
							errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE, new Object[]{type});
							LogUtil.jobLogError(logger, errMsg);
							throw new InvalidPolicyDefinitionException(errMsg);
						}

						// Case-insensitive; e.g. "Cluster" passes while "vm" or "datastore" throws
						// with the subpolicy type and target type in the message.
						if (        targetType.equalsIgnoreCase(TYPE_ESXHOST)
								||  targetType.equalsIgnoreCase(TYPE_ESXCLUSTER))
						{
							// At this point we're ok.

						} else {
							errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET_TYPE, new Object[]{type, targetType});
							LogUtil.jobLogError(logger, errMsg);
							throw new InvalidPolicyDefinitionException(errMsg);
						}
					}
				}
			}

			// 2.2) Verify type specific additional validations

			// 2.2.1)  Instant Access
			if (type.equalsIgnoreCase(Subpolicy.TYPE_IA)) {
				// An IA subpolicy without a destination is accepted and only logged.
				if (dest != null) {
					Subpolicy.Destination.mapDatastore mapDatastore = dest.getmapDatastore();
					Subpolicy.Destination.mapVDISK     mapvmdk = dest.getmapVDISK();


					// Each mapped datastore needs a non-empty name; the map keys themselves are
					// not checked.
					if (mapDatastore != null) {
						// If datastore, name must be specified, and can't be empty
						LogUtil.jobLog(logger, "IA Policy has " + Integer.toString(mapDatastore.getDatastoremappings().size()) + " destination datastore mappings");

						// Stops at the first entry without a name. With several bad entries,
						// HashMap iteration order decides which one is hit first.
						for (Subpolicy.Destination.DestinationDatastore destDatastore : mapDatastore.getDatastoremappings().values()) {
							String datastoreName = destDatastore.getName();
							if ( ! verifyString(datastoreName)) {
								errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_DATASTORE_NAME, new Object[]{type});
								LogUtil.jobLogError(logger, errMsg);
								throw new InvalidPolicyDefinitionException(errMsg);
							}
						}
					} else {
						LogUtil.jobLog(logger, "IA Policy has NO destination datastore mappings.");
					}


					if (mapvmdk != null) {
						LogUtil.jobLog(logger, "IA Policy has " + Integer.toString(mapvmdk.getVDISKmappings().size()) + " destination vdisk mappings");

						// Each vdisk mapping must have a target with an href
						for (Subpolicy.Destination.DestinationVDISK destVDISK : mapvmdk.getVDISKmappings().values()) {
							// verifyTarget with false needs only an href, so a vdisk target may
							// omit its resourceType. A mapping with no target at all also fails.
							if (! verifyTarget(destVDISK.getTargetVm(), false)) {
								errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VDISK_TARGET, new Object[]{type});
								LogUtil.jobLogError(logger, errMsg);
								throw new InvalidPolicyDefinitionException(errMsg);
							}
						}
					} else {
						LogUtil.jobLog(logger, "IA Policy has NO destination VMDK mappings.");
					}
				} else {
					LogUtil.jobLog(logger, "IA Policy has no destinations defined.");
				}
			}

			// 2.2.2)  Instant Virtualisation
			else if (   type.equalsIgnoreCase(Subpolicy.TYPE_IV)
					|| type.equalsIgnoreCase(Subpolicy.TYPE_LDIV)) {
				// IV and LDIV share these checks. Each mapping group is optional, but when present
				// its entries must be filled in.
				if (dest!=null) {
					Subpolicy.Destination.mapRRPDatastore  mapRRPDatastore  = dest.getmapRRPdatastore();
					String vmFolderPath            = dest.getVmFolderPath();
					Map<String, String> mapResourcePool            = dest.getmapResourcePool();
					Subpolicy.Destination.mapVirtualNetwork mapVirtualNetwork  = dest.getmapVirtualNetwork();
					Subpolicy.Destination.mapSubnet         mapSubnet          = dest.getmapSubnet();
					Subpolicy.Destination.mapVM 			mapvm			   = dest.getmapVM();

					// 3.1)  If rrpdatastore are defined, each one must be verified
					if (mapRRPDatastore != null) {
						LogUtil.jobLog(logger, "IV Policy has " +
								Integer.toString(mapRRPDatastore.getRRPdatastoreMappings().size())
								+ " destination RRP Datastore mappings");

						// The any-setter already converted these values to String. A JSON null
						// value arrives here as null and fails verifyString; e.g. {"ds1": null}
						// throws.
						Collection<String> DestinationRRPdatastores = mapRRPDatastore.getRRPdatastoreMappings().values();
						for (String datastore : DestinationRRPdatastores) {
							if ( ! verifyString(datastore)) {
								errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_RRP_DATASTORE, new Object[]{type});
								LogUtil.jobLogError(logger, errMsg);
								throw new InvalidPolicyDefinitionException(errMsg);
							}
						}
					} else {
						LogUtil.jobLog(logger, "IV Policy has NO destination RRP Datatore mappings.");
					}


					// 3.2)  Report whether a vmFolderPath is present
					if (vmFolderPath != null) {
						// Only presence is logged; the folder path itself is not validated, and an
						// empty string counts as present.
						LogUtil.jobLog(logger, "IV Policy has destination VM Folder");
					} else {
						LogUtil.jobLog(logger, "IV Policy has NO destination VM Folder.");
					}


					// 3.3)  If resourcePool(s) are present each one must be non-empty
					if (mapResourcePool != null) {
						LogUtil.jobLog(logger, "IV Policy has " + Integer.toString(mapResourcePool.size()) + " destination Resource Pool mappings");

						// Unlike the other groups this is a plain Map with no any-setter, so a key
						// named metadata is not filtered and its value is checked like any pool
						// name.
						Collection<String> destinations = mapResourcePool.values();
						for (String rp : destinations) {
							if ( ! verifyString(rp)) {
								errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_RESOURCEPOOL, new Object[]{type});
								LogUtil.jobLogError(logger, errMsg);
								throw new InvalidPolicyDefinitionException(errMsg);
							}
						}
					} else {
						LogUtil.jobLog(logger, "IV Policy has NO destination Resource Pool mappings.");
					}


					// 3.4)  Verify nic/network mappings
					if (mapVirtualNetwork != null) {
						LogUtil.jobLog(logger, "IV Policy has " + Integer.toString(mapVirtualNetwork.getVirtualNetworkmappings().size()) + " destination Virtual Network mappings");

						Collection<Subpolicy.Destination.DestinationVirtualNetwork> destinations = mapVirtualNetwork.getVirtualNetworkmappings().values();
						for (Subpolicy.Destination.DestinationVirtualNetwork destVirtualNetwork : destinations) {
							// NOTE: destVirtualNetwork->test may be null or an empty string
							if ( ! verifyString(destVirtualNetwork.getRecovery())) {
								// Each virtual network mapping must name its recovery network; an
								// empty recovery value fails even when a test network is given.
								errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_NETWORK, new Object[]{type});
								LogUtil.jobLogError(logger, errMsg);
								throw new InvalidPolicyDefinitionException(errMsg);
							}
						}
					} else {
						LogUtil.jobLog(logger, "IV Policy has NO destination Virtual Network mappings.");
					}


					// 3.5)  If subnets are specified, each one must be verified
					//       NOTE:  gateway and dns and wins are all optional and there is
					//              no useful criteria for checking their validity
					if (mapSubnet != null) {
						LogUtil.jobLog(logger, "IV Policy has " + Integer.toString(mapSubnet.getSubnetmappings().size()) + " destination subnet mappings");
						// A one-based counter used only to label log lines. It follows HashMap
						// iteration order, so mapping (1) need not be the first subnet in the
						// policy.
						Integer subnetMappingNum = 1;

						Collection<Subpolicy.Destination.DestinationSubnet> destinations = mapSubnet.getSubnetmappings().values();
						for (Subpolicy.Destination.DestinationSubnet destSubnet : destinations) {
							// Mappings with dhcp false or absent need both subnet and subnetmask.
							// A mapping with dhcp true skips both checks, e.g. {"dhcp":true}
							// passes with no subnet.
							if ( ! destSubnet.isDhcp()) {

								if ( ! verifyString(destSubnet.getSubnet())) {
									errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SUBNET, new Object[]{type});
									LogUtil.jobLogError(logger, errMsg);
									throw new InvalidPolicyDefinitionException(errMsg);
								}

								if ( ! verifyString(destSubnet.getSubnetmask())) {
									errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SUBNETMASK, new Object[]{type});
									LogUtil.jobLogError(logger, errMsg);
									throw new InvalidPolicyDefinitionException(errMsg);
								}
							}

							// This is optional.  For Subnet mapping with dhcp enabled
							// DNS addresses can be specified.
							List<String> dnslist = destSubnet.getDnslist();
							// Only counted in the log, for static and DHCP mappings alike.
							if (dnslist != null) {
								LogUtil.jobLog(logger, "IV Policy subnet mapping (" + subnetMappingNum.toString() + ") has " + Integer.toString(dnslist.size()) + " destination DNS addresses");
							} else {
								LogUtil.jobLog(logger, "IV Policy subnet mapping (" + subnetMappingNum.toString() + ") has no destination DNS addresses");
							}
							subnetMappingNum++;
						}
					} else {
						LogUtil.jobLog(logger, "IV Policy has NO destination subnet address mappings.");
					}

					// 3.6)  If vm mappings are specified verify each one
					if (mapvm != null) {
						LogUtil.jobLog(logger, "IV Policy has " + Integer.toString(mapvm.getVms().size()) + " destination vm mappings");

						// Each key is the source VM identifier, used only to label the log lines
						// below.
						Set<Map.Entry<String, Subpolicy.Destination.DestinationVM>> DestinationVMEntrySet = mapvm.getVms().entrySet();
						for (Map.Entry<String, Subpolicy.Destination.DestinationVM> entry : DestinationVMEntrySet) {
							String sourceID = entry.getKey();
							Subpolicy.Destination.DestinationVM VMmapping = entry.getValue();

							// A JSON null under a VM key is stored as null, because convertValue
							// returns null for a null value. It is logged here, not rejected.
							if (VMmapping != null) {
								// This per-VM RRP map is a plain Map, unlike the destination-level
								// mapRRPDatastore, so its keys are not filtered for metadata.
								Map<String, String> mapRRPdatastore = VMmapping.getmapRRPDatastore();
								Subpolicy.Destination.mapNIC mapnic = VMmapping.getmapNic();


								// RRP+Datastore mapping is optional, but if it is specified, each
								// mapping must be non-empty
								if (mapRRPdatastore != null) {
									LogUtil.jobLog(logger, "IV Policy VM mapping for VM " + sourceID + " has " + Integer.toString(mapRRPdatastore.size()) + " destination RRP datastore mappings.");
									Collection<String> DestinationRRPdatastores = mapRRPdatastore.values();
									for (String datastore : DestinationRRPdatastores) {
										if ( ! verifyString(datastore)) {
											errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VM_RRP_DATASTORE, new Object[]{type});
											LogUtil.jobLogError(logger, errMsg);
											throw new InvalidPolicyDefinitionException(errMsg);
										}
									}
								} else {
									LogUtil.jobLog(logger, "IV Policy VM mapping for VM " + sourceID + " has no destination RRP datastore mappings.");
								}


								// NIC is optional, but if it is specified, each nic mapping
								// must have a virtual network.
								if (mapnic != null) {
									LogUtil.jobLog(logger, "IV Policy VM mapping for VM " + sourceID + " has " + Integer.toString(mapnic.getNICmappings().size()) + " destination NIC mappings");

									Collection<Subpolicy.Destination.DestinationNIC> DestinationVMnics = mapnic.getNICmappings().values();
									for (Subpolicy.Destination.DestinationNIC nic : DestinationVMnics) {
										// Every NIC mapping needs a non-empty virtualnetwork; mac
										// address and nic type are not checked.
										if ( ! verifyString(nic.getVirtualNetwork())) {
											errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VM_NIC, new Object[]{type});
											LogUtil.jobLogError(logger, errMsg);
											throw new InvalidPolicyDefinitionException(errMsg);
										}

										// NOTE: the virtual test network may be null or an empty string
									}
								} else {
									LogUtil.jobLog(logger, "IV Policy VM mapping for VM " + sourceID + " has no destination NIC mappings.");
								}
							} else {
								LogUtil.jobLog(logger, "IV Policy has an empty VM mapping for VM " + sourceID);
							}
						}
					} else {
						LogUtil.jobLog(logger, "IV Policy has NO destination VM mappings.");
					}
				} else {
					LogUtil.jobLog(logger, "IV Policy has no destinations defined.");
				}
			}
		} else {
			errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SUB_POLICY);
			LogUtil.jobLogError(logger, errMsg);
			throw new InvalidPolicyDefinitionException(errMsg);
		}
	}


	/**
	 * True for any non-null, non-empty string, whitespace included: null and "" give false, while
	 * " " gives true. Shared by verify and verifyTarget.
	 */
	public static boolean  verifyString(String value) {
		boolean retval = false;

		if (value != null && ! value.isEmpty()) {
			retval = true;
		}

		return retval;
	}


	/**
	 * With verifyType true, both href and resourceType must pass verifyString; with false, only
	 * href is needed. A null target gives false in both cases.
	 */
	public static boolean verifyTarget(Subpolicy.Destination.Target tgt, boolean verifyType) {
		boolean retval = false;

		if (verifyType) {
			if (tgt != null && verifyString(tgt.getHref()) && verifyString(tgt.getResourceType())  ) {
				retval = true;
			}
		} else {
			if (tgt != null && verifyString(tgt.getHref()) ) {
				retval = true;
			}
		}

		return retval;
	}

	public String getView() {
		return view;
	}

	public List<PolicySpecTypes.Source> getSource() {
		return source;
	}

	public List<Subpolicy> getSubpolicy() {
		return subpolicy;
	}

	/**
	 * A plain holder carried by Target and MapTestVVolDatastore; Jackson fills the private fields
	 * behind the getters. protectionTime is a primitive long, so an absent value reads as 0.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Metadata {
		private String name;

		private String morVal;

		private String path;

		private String documentType;

		private String type;

		private long protectionTime;

		public String getName() {
			return name;
		}

		public String getMorVal() {
			return morVal;
		}

		public String getPath() {
			return path;
		}

		public String getDocumentType() {
			return documentType;
		}

		public String getType() {
			return type;
		}

		public long getProtectionTime() {
			return protectionTime;
		}

	}



	/**
	 * One recovery operation of type IV, IA or LDIV. verify checks its type, option and
	 * destination but not its name, description or source.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Subpolicy {
		/**
		 * Compared ignoring case by verify.
		 */
		public static final String TYPE_IV = "IV";
		public static final String TYPE_IA = "IA";
        public static final String TYPE_LDIV = "LDIV";
		// Defines whether Subnet or IpAddress mapping is used
		public static final String SUBNET_MAPPINGTYPE_SUBNET 		= "Subnet";
		public static final String SUBNET_MAPPINGTYPE_IPADDRESS		= "IPaddress";


		private String name;

		private String description;

		private String type;

		/**
		 * May be null for IA; IV and LDIV need it for the mode.
		 */
		private Option option;

		private  PolicySpecTypes.SubPolicySource source;

		private Destination destination;

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getType() {
			return type;
		}

		public Option getOption() {
			return option;
		}

		public  PolicySpecTypes.SubPolicySource getSource() {
			return source;
		}

		public Destination getDestination() {
			return destination;
		}


		/**
		 * Boolean wrappers are used where absence must differ from false. Absent continueonerror,
		 * autocleanup and allowsessoverwrite read as true, absent vmscripts reads as false, and
		 * primitive fields read as false.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Option {
			// IV Modes
			public static final String TYPE_IV_MODE_TEST = "test";
			/**
			 * Matched ignoring case by isModeTest, isModeRecovery and isModeClone. verify allows
			 * all three modes for IV but only recovery or clone for LDIV.
			 */
			public static final String TYPE_IV_MODE_RECOVERY = "recovery";
			public static final String TYPE_IV_MODE_CLONE = "clone";
			// IV Protocol Priority
			public static final String PROTOCOL_PRIORITY_ISCSI = "ISCSI";
			/**
			 * Matched ignoring case by isProtocolPriorityIscsi and isProtocolPriorityFc; verify
			 * only logs the protocol priority.
			 */
			public static final String PROTOCOL_PRIORITY_FC    = "FC";
			//IA - Make Permanent Option
			public static final String MAKE_PERMANENT_ENABLED	= "enabled";
			/**
			 * The make-permanent and revert options use the same three words, each matched
			 * ignoring case by its own predicate methods.
			 */
			public static final String MAKE_PERMANENT_DISABLED	= "disabled";
			public static final String MAKE_PERMANENT_USER		= "user";
			//IA - Revert Option
			public static final String REVERTOPT_ENABLED	= "enabled";
			public static final String REVERTOPT_DISABLED	= "disabled";
			public static final String REVERTOPT_USER		= "user";

			@JsonProperty
			private String proxyName;				// optional

			@JsonProperty
			private String proxyPort;				// optional


			@JsonProperty
			private Boolean continueonerror;		//optional

			@JsonProperty
			private Boolean vmscripts;

			@JsonProperty
			private Boolean autocleanup;

			@JsonProperty
			private Boolean allowsessoverwrite;

			/**
			 * Primitive, so an absent key reads as false and the log shows "false".
			 */
			@JsonProperty
			private boolean autocleanafterpost;

			@JsonProperty
			private boolean IR;

			@JsonProperty
			private boolean recoverAtDatastore;	//optional

			@JsonProperty
			private boolean powerdown;

			@JsonProperty
			private boolean poweron;

			@JsonProperty
			private boolean RRP;

			/**
			 * Free text from the policy; verify restricts it per subpolicy type through the
			 * isModeX methods.
			 */
			@JsonProperty
			private String mode;

			@JsonProperty
			private String protocolpriority;
			
			/**
			 * A null value, or any value other than enabled, disabled or user, makes all three
			 * isMakePermenant predicates return false.
			 */
			@JsonProperty
			private String makepermanent;
			
			@JsonProperty
			private String revert;
			
			@JsonProperty
			private boolean disableStretching;

			public String getProxyName() {
				return proxyName;
			}

			public String getProxyPort() {
				return proxyPort;
			}

			/**
			 * An absent key counts as true, so IA and IV logs show continue-on-error enabled
			 * unless the policy sets false.
			 */
			public boolean isContinueonerror() {
				return (continueonerror==null?true:continueonerror);
			}

			public boolean isRecoverAtDatastore() {
				return recoverAtDatastore;
			}

			public boolean isPowerdown() {
				return powerdown;
			}

			public boolean isPoweron() {
				return poweron;
			}

			public boolean isIR() {
				return IR;
			}

			public boolean isRRP() {
				return RRP;
			}

			public String getMode() {
				return mode;
			}

			/**
			 * A null mode gives false here and in the other two mode checks, which is why verify
			 * rejects IV and LDIV with no mode.
			 */
			public boolean isModeTest() {
				if (mode != null && mode.equalsIgnoreCase(TYPE_IV_MODE_TEST)) {
					return true;
				}
				return false;
			}

			public boolean isModeRecovery() {
				if (mode != null && mode.equalsIgnoreCase(TYPE_IV_MODE_RECOVERY)) {
					return true;
				}
				return false;
			}

			public boolean isModeClone() {
				if (mode != null && mode.equalsIgnoreCase(TYPE_IV_MODE_CLONE)) {
					return true;
				}
				return false;
			}

			/**
			 * An absent autocleanup counts as true.
			 */
			public boolean isAutoCleanUp() {
				return (autocleanup==null?true:autocleanup);
			}

			/**
			 * An absent allowsessoverwrite counts as true.
			 */
			public boolean isAllowsessoverwrite() {
				return (allowsessoverwrite==null?true:allowsessoverwrite);
			}

			public boolean isAutocleanafterpost() {
				return autocleanafterpost;
			}

			public String getProtocolPriority() {
				return protocolpriority;
			}

			/**
			 * For example, "iscsi" gives true, while null or any other value gives false.
			 */
			public boolean isProtocolPriorityIscsi() {
				return (protocolpriority != null && protocolpriority.equalsIgnoreCase(Option.PROTOCOL_PRIORITY_ISCSI));
			}

			public boolean isProtocolPriorityFc() {
				return (protocolpriority != null && protocolpriority.equalsIgnoreCase(Option.PROTOCOL_PRIORITY_FC));
			}
			
			/**
			 * For example, "ENABLED" gives true; a null makepermanent gives false for all three
			 * predicates.
			 */
			public boolean isMakePermenantEnabled() {
				return (makepermanent != null && makepermanent.equalsIgnoreCase(Option.MAKE_PERMANENT_ENABLED));
			}
			
			public boolean isMakePermenantDisabled() {
				return (makepermanent != null && makepermanent.equalsIgnoreCase(Option.MAKE_PERMANENT_DISABLED));
			}
			
			public boolean isMakePermenantUser() {
				return (makepermanent != null && makepermanent.equalsIgnoreCase(Option.MAKE_PERMANENT_USER));
			}

			//IA - Revert Option
			public boolean isRevertOptEnabled() {
				// Same matching as make-permanent: case is ignored, and null gives false.
				return (revert != null && revert.equalsIgnoreCase(Option.REVERTOPT_ENABLED));
			}
			
			public boolean isRevertOptDisabled() {
				return (revert != null && revert.equalsIgnoreCase(Option.REVERTOPT_DISABLED));
			}
			
			public boolean isRevertOptUser() {
				return (revert != null && revert.equalsIgnoreCase(Option.REVERTOPT_USER));
			}


			/**
			 * An absent vmscripts counts as false, unlike the other Boolean options.
			 */
			public boolean getVmscripts() {
				return vmscripts!=null?vmscripts:false;
			}

			/**
			 * Lets callers change the flag after parsing, unlike most options, which have getters
			 * only.
			 */
			public void setVmscripts(Boolean vmscripts) {
				this.vmscripts = vmscripts;
			}

			public boolean isDisableStretching() {
				return disableStretching;
			}

			public void setDisableStretching(boolean disableStretching) {
				this.disableStretching = disableStretching;
			}
		}

		/**
		 * Every part is optional and may be null. verify checks target, mapdatastore and mapvdisk
		 * for IA, and the RRP, resource pool, network, subnet and VM maps for IV and LDIV.
		 * proxytarget and mapTestVVolDatastore are not checked there.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Destination {
			@JsonProperty
			private Target target;

			@JsonProperty
			private Target proxytarget;

			@JsonProperty
			private mapDatastore mapdatastore;

			@JsonProperty
			private mapVDISK mapvdisk;

			@JsonProperty
			private MapTestVVolDatastore mapTestVVolDatastore;

			@JsonProperty
			private mapRRPDatastore mapRRPdatastore;

			@JsonProperty
			private String vmfolderpath;

			@JsonProperty
			private Map<String, String> mapresourcepool;

			@JsonProperty
			private mapVirtualNetwork mapvirtualnetwork;

			@JsonProperty
			private mapVM mapvm;

			@JsonProperty
			private mapSubnet mapsubnet;


			public Target getTarget() {
				return target;
			}

			public Target getProxyTarget() {
				return this.proxytarget;
			}

			public mapDatastore getmapDatastore() {
				return mapdatastore;
			}

			public mapVDISK getmapVDISK() {
				return mapvdisk;
			}

			public MapTestVVolDatastore getMapTestVVolDatastore() {
				return mapTestVVolDatastore;
			}

			public mapRRPDatastore getmapRRPdatastore() {
				return mapRRPdatastore;
			}

			public String getVmFolderPath() {
				return vmfolderpath;
			}

			public Map<String, String> getmapResourcePool() {
				return mapresourcepool;
			}
			public mapVirtualNetwork getmapVirtualNetwork() {
				return mapvirtualnetwork;
			}

			public mapVM getmapVM() {
				return mapvm;
			}

			public mapSubnet getmapSubnet() {
				return mapsubnet;
			}


			/**
			 * A resource reference. verifyTarget checks href and, when asked, resourceType;
			 * metadata is carried unchecked.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Target {
				private String href;

				private String resourceType;

				private Metadata metadata;

				public String getHref() {
					return href;
				}

				public String getResourceType() {
					return resourceType;
				}

				public Metadata getMetadata() {
					return metadata;
				}
			}

			/**
			 * Collects each JSON key under the datastore map as a named DestinationDatastore
			 * through the any-setter below.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapDatastore {
				private Map<String, DestinationDatastore> datastores;

				/**
				 * Created empty up front so the getter returns a non-null map even when the JSON
				 * object has no keys.
				 */
				public mapDatastore() {
					datastores = new HashMap<>();
				}

				public Map<String, DestinationDatastore> getDatastoremappings() {
					return datastores;
				}

				/**
				 * Jackson calls this once for each key not bound to a declared property; because
				 * the parameter is a Map, the value must be a JSON object or conversion fails.
				 */
				@JsonAnySetter
				public void setDatastore(String name, Map<String, Object> value) {
					// A key named metadata in any case, e.g. "Metadata", is skipped, so no
					// datastore mapping can use that name.
					if (name.equalsIgnoreCase(METADATA))  {
						return;
					}
					// Keys are compared case-sensitively, so "ds1" and "DS1" are both stored. A
					// repeated identical key throws, and parse reports that as an invalid policy.
					if (datastores.containsKey(name)) {
						String errMsg = "Policy destination contains a duplicate mapping for datastore (" + name + ") .";
						LogUtil.jobLog(logger, errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					// A fresh mapper turns each raw value map into a DestinationDatastore; unknown
					// keys are ignored by that class's annotation.
					ObjectMapper mapper = new ObjectMapper();
					datastores.put(name, mapper.convertValue(value, DestinationDatastore.class));
				}

			}


			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationDatastore {
				private String name;

				public String getName() {
					return name;
				}
			}


			/**
			 * Same any-setter pattern as mapDatastore, producing DestinationVDISK entries keyed by
			 * their JSON key.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapVDISK {
				private Map<String, DestinationVDISK> vdisks;

				public mapVDISK() {
					vdisks = new HashMap<>();
				}

				public Map<String, DestinationVDISK> getVDISKmappings() {
					return vdisks;
				}

				/**
				 * Skips metadata and rejects repeats exactly as setDatastore does.
				 */
				@JsonAnySetter
				public void setVDISK(String name, Map<String, Object> value) {
					if (name.equalsIgnoreCase(METADATA))  {
						return;
					}
					if (vdisks.containsKey(name)) {
						String errMsg = "Policy destination contains a duplicate mapping for vdisk (" + name + ") .";
						LogUtil.jobLog(logger, errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					ObjectMapper mapper = new ObjectMapper();
					vdisks.put(name, mapper.convertValue(value, DestinationVDISK.class));
				}
			}


			/**
			 * verify reads only target, through getTargetVm, and needs just its href; address,
			 * lun, controllertype and mode pass through unchecked.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationVDISK {
				@JsonProperty
				private Target target;

				@JsonProperty
				private Integer address;

				@JsonProperty
				private Integer lun;

				@JsonProperty
				private String controllertype;

				@JsonProperty
				private String mode;

				public Target getTargetVm() {
					return target;
				}

				public Integer getAddress() {
					return address;
				}

				public Integer getLun() {
					return lun;
				}

				public String getControllerType() {
					return controllertype;
				}

				public String getMode() {
					return mode;
				}

			}

			/**
			 * Its any-setter does not skip metadata. A key exactly "metadata" binds through
			 * setMetadata instead, and other keys become String values. verify does not inspect
			 * this map.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class MapTestVVolDatastore {
				private Map<String, String> vvolTestDatastore;

				private Map<String, Metadata> metadata;

				public MapTestVVolDatastore() {
					vvolTestDatastore = new HashMap<>();
				}

				public Map<String, String> getVvolTestDatastoreMappings() {
					return vvolTestDatastore;
				}

				public Map<String, Metadata> getMetadata() {
					return metadata;
				}

				public void setMetadata(Map<String, Metadata> metadata) {
					this.metadata = metadata;
				}

				/**
				 * Unlike the other any-setters, the value is declared Object, so non-object JSON
				 * values are handed to convertValue as well.
				 */
				@JsonAnySetter
				public void setVvolTestDatastore(String name, Object value) {
					if (vvolTestDatastore.containsKey(name)) {
						String errMsg = "Policy destination contains a duplicate mapping for vvol test datastore (" + name + ") .";
						LogUtil.jobLog(logger, errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					ObjectMapper mapper = new ObjectMapper();
					// convertValue returns null for a null value, so such an entry is stored as
					// null.
					vvolTestDatastore.put(name, mapper.convertValue(value, String.class));
				}
			}


			/**
			 * Destination-level RRP datastore names keyed by JSON key; for IV and LDIV, verify
			 * requires each value to be non-empty.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapRRPDatastore {
				private Map<String, String> rrpdatastore;

				public mapRRPDatastore() {
					rrpdatastore = new HashMap<>();
				}

				public Map<String, String> getRRPdatastoreMappings() {
					return rrpdatastore;
				}

				/**
				 * Value is declared Object, so scalar JSON values reach convertValue and are
				 * stored as Strings.
				 */
				@JsonAnySetter
				public void setRRPDatastore(String name, Object value) {
					if (name.equalsIgnoreCase(METADATA))  {
						return;
					}
					if (rrpdatastore.containsKey(name)) {
						String errMsg = "Policy destination contains a duplicate mapping for RRP datastore (" + name + ") .";
						LogUtil.jobLog(logger, errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					ObjectMapper mapper = new ObjectMapper();
					rrpdatastore.put(name, mapper.convertValue(value, String.class));
				}
			}

			/**
			 * Subnet mappings keyed by JSON key. systemDefined has its own setter, so a
			 * systemDefined key binds there instead of becoming a subnet.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapSubnet {
				private Map<String, DestinationSubnet> subnets;
				private boolean systemDefined;

				public mapSubnet() {
					subnets = new HashMap<>();
				}

				public Map<String, DestinationSubnet> getSubnetmappings() {
					return subnets;
				}


				/**
				 * Skips metadata and rejects repeated keys, then converts the value map into a
				 * DestinationSubnet.
				 */
				@JsonAnySetter
				public void setSubnet(String name, Map<String, Object> value) {
					if (name.equalsIgnoreCase(METADATA))  {
						return;
					}
					if (subnets.containsKey(name)) {
						String errMsg = "Policy destination contains a duplicate mapping for subnet (" + name + ") .";
						LogUtil.jobLog(logger, errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					ObjectMapper mapper = new ObjectMapper();
					subnets.put(name, mapper.convertValue(value, DestinationSubnet.class));
				}

				public boolean isSystemDefined() {
					return systemDefined;
				}

				public void setSystemDefined(boolean systemDefined) {
					this.systemDefined = systemDefined;
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationSubnet {
				@JsonProperty
				private String mappingtype;
				@JsonProperty
				private String subnet;
				@JsonProperty
				private String subnetmask;
				@JsonProperty
				private Boolean dhcp;
				@JsonProperty
				private String gateway;
				@JsonProperty
				private List<String> dnslist;


				public String getMappingtype() {return mappingtype;}

				public String getSubnet() {
					return subnet;
				}

				public String getSubnetmask() {
					return subnetmask;
				}

				public String getGateway() {
					return gateway;
				}

				/**
				 * An absent dhcp counts as false, which makes subnet and subnetmask mandatory in
				 * verify.
				 */
				public boolean isDhcp() {
					return (dhcp==null?false:dhcp);
				}

				public List<String> getDnslist() {
					return dnslist;
				}

			}

			/**
			 * Network mappings keyed by JSON key, built with the same skip and duplicate rules as
			 * the other maps.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapVirtualNetwork {
				private Map<String, DestinationVirtualNetwork> virtualnetworks;

				public mapVirtualNetwork() {
					virtualnetworks = new HashMap<>();
				}

				public Map<String, DestinationVirtualNetwork> getVirtualNetworkmappings() {
					return virtualnetworks;
				}


				@JsonAnySetter
				public void setVirtualNetwork(String name, Map<String, Object> value) {
					if (name.equalsIgnoreCase(METADATA))  {
						return;
					}
					if (virtualnetworks.containsKey(name)) {
						String errMsg = "Policy destination contains a duplicate mapping for virtual network (" + name + ") .";
						LogUtil.jobLog(logger, errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					ObjectMapper mapper = new ObjectMapper();
					virtualnetworks.put(name, mapper.convertValue(value, DestinationVirtualNetwork.class));
				}
			}

			/**
			 * verify requires recovery to be non-empty; test may be null or empty.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationVirtualNetwork {
				private String recovery;

				private String test;

				public String getRecovery() {
					return recovery;
				}

				public String getTest() {
					return test;
				}

			}

			/**
			 * NIC mappings of one VM, keyed by JSON key, converted into DestinationNIC entries.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapNIC {
				private Map<String, DestinationNIC> NICs;

				public mapNIC() {
					NICs = new HashMap<>();
				}

				public Map<String, DestinationNIC> getNICmappings() {
					return NICs;
				}

				@JsonAnySetter
				public void setNIC(String name, Map<String, Object> value) {
					if (name.equalsIgnoreCase(METADATA))  {
						return;
					}
					if (NICs.containsKey(name)) {
						String errMsg = "Policy destination contains a duplicate mapping for NIC (" + name + ") .";
						LogUtil.jobLog(logger, errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					ObjectMapper mapper = new ObjectMapper();
					NICs.put(name, mapper.convertValue(value, DestinationNIC.class));
				}
			}

			/**
			 * Only virtualnetwork is checked by verify; the other three fields pass through.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationNIC {
				@JsonProperty
				private String macaddress;
				@JsonProperty
				private String nictype;
				@JsonProperty
				private String virtualnetwork;
				@JsonProperty
				private String virtualtestnetwork;

				public String getMacAddress() {
					return macaddress;
				}

				public String getNictype() {
					return nictype;
				}

				public String getVirtualNetwork() {
					return virtualnetwork;
				}

				public String getVirtualTestNetwork() {
					return virtualtestnetwork;
				}

			}


			/**
			 * Per-VM mappings keyed by the source VM identifier that verify writes into its log
			 * lines.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapVM {
				private Map<String, DestinationVM> vms;

				public mapVM() {
					vms = new HashMap<>();
				}

				public Map<String, DestinationVM> getVms() {
					return vms;
				}

				/**
				 * A JSON null value converts to a null DestinationVM, which verify logs as an
				 * empty mapping.
				 */
				@JsonAnySetter
				public void setVm(String name, Map<String, Object> value) {
					if (name.equalsIgnoreCase(METADATA))  {
						return;
					}
					if (vms.containsKey(name)) {
						String errMsg = "Policy destination contains a duplicate mapping for VM (" + name + ") .";
						LogUtil.jobLog(logger, errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					ObjectMapper mapper = new ObjectMapper();
					vms.put(name, mapper.convertValue(value, DestinationVM.class));
				}
			}

			/**
			 * verify reads only mapRRPdatastore and mapnic; name, cpu, memory, target, folder
			 * path, resource pool and guest OS are not checked. mapRRPdatastore is a plain Map, so
			 * no metadata key is filtered from it.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationVM {
				@JsonProperty
				private String name;
				@JsonProperty
				private Integer cpu;
				@JsonProperty
				private Long memory;
				@JsonProperty
				private Target target;
				@JsonProperty
				private String vmfolderpath;
				@JsonProperty
				private String resourcepool;
				@JsonProperty
				private GuestOS guestos;
				@JsonProperty
				private Map<String,String> mapRRPdatastore;
				@JsonProperty
				private mapNIC mapnic;

				public String getName() {
					return name;
				}

				public Integer getCpu() {
					return cpu;
				}

				public Long getMemory() {
					return memory;
				}

				public Target getTarget() {
					return target;
				}

				public String getVmFolderPath() {
					return vmfolderpath;
				}

				public String getResourcepool() {
					return resourcepool;
				}

				public GuestOS getGuestos() {
					return guestos;
				}

				public Map<String, String> getmapRRPDatastore() {
					return mapRRPdatastore;
				}

				public mapNIC getmapNic() {
					return mapnic;
				}


				/**
				 * Guest OS settings carried with a VM mapping; verify checks nothing here.
				 */
				@JsonIgnoreProperties(ignoreUnknown = true)
				public static class GuestOS {
					private String hostname;

					private List<Network> networks;

					private List<Mountpoint> mountpoints;

					public String getHostname() {
						return hostname;
					}

					public List<Network> getNetworks() {
						return networks;
					}

					public List<Mountpoint> getMountpoints() {
						return mountpoints;
					}

					/**
					 * One guest network entry; isdhcp is a primitive, so it reads as false when
					 * not set.
					 */
					@JsonIgnoreProperties(ignoreUnknown = true)
					public static class Network {
						private String macaddress;

						private boolean isdhcp;

						private String ipaddress;

						private String subnet;

						private String gateway;

						private List<String> dns;

						private List<String> wins;

						public String getMacAddress() {
							return macaddress;
						}

						public boolean isDhcp() {
							return isdhcp;
						}

						public String getIpAddress() {
							return ipaddress;
						}

						public String getSubnet() {
							return subnet;
						}

						public String getGateway() {
							return gateway;
						}

						public List<String> getDns() {
							return dns;
						}

						public List<String> getWins() {
							return wins;
						}
					}

					/**
					 * A name and path pair carried for the guest; verify does not check either.
					 */
					@JsonIgnoreProperties(ignoreUnknown = true)
					public static class Mountpoint {
						private String name;
						private String path;

						public String getName() {
							return name;
						}

						public String getPath() {
							return path;
						}
					}


				}
			}
		}
	}
}
