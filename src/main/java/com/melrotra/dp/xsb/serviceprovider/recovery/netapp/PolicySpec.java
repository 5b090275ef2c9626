/*
 * Binds the spec object of a recovery policy snapshot into a tree of plain holder classes and
 * checks it before any recovery step uses it. parse converts the spec with one shared mapper that
 * reads and writes fields directly, then verify walks the sources and the single subpolicy and
 * throws at the first rule broken. Every failure goes through invalid, which builds a localized
 * message, writes it to the job log and hands back the exception for the caller to throw. The
 * nested classes only hold bound values; the four mapping classes gather arbitrary keys through
 * JsonAnySetter and convert each value with the same mapper.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The NetApp recovery policy spec, bound from the policy snapshot through Jackson: the sources
 * (volumes or files, each with the version to recover), and one subpolicy naming the recovery type
 * (IA_VOL, IA_LUN, RESTORE_VOL, RESTORE_FILE, MANAGE_MIRROR), its options and its destination.
 * Mappings are keyed by the source href, or by "all" / "default".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicySpec {
	private static final Logger logger = LoggerFactory.getLogger(PolicySpec.class);
	/** Binds by field name, whatever the getters are called. */
	private static final ObjectMapper MAPPER = new ObjectMapper().setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

	/**
	 * Matched against a source's resourceType ignoring case, so "Volume" or "FILE" pass verify as
	 * well.
	 */
	public static final String TYPE_VOLUME = "volume";
	public static final String TYPE_FILE = "file";

	/**
	 * verify rejects a null or empty list, and each entry needs an href, a resourceType and a
	 * version with an href.
	 */
	private List<Source> source;
	/**
	 * verify accepts exactly one entry, so code reading a verified policy can take get(0).
	 */
	private List<Subpolicy> subpolicy;

	/**
	 * Reads the spec from the job's policy snapshot and runs the same binding and checks as the
	 * overload below.
	 */
	public static PolicySpec parse(JobsessionContext jc, EnumMessageSource ems) throws InvalidPolicyDefinitionException {
		return parse(jc.getPolicySnapshot(), ems);
	}

	/**
	 * Binds and verifies the spec; every failure leaves as InvalidPolicyDefinitionException with a
	 * message also written to the job log.
	 */
	public static PolicySpec parse(EndeavourPolicyDTO ep, EnumMessageSource ems) throws InvalidPolicyDefinitionException {
		LogUtil.jobLog(logger, "Parse NetApp recovery policy.");
		PolicySpec policy;
		try {
			// Jackson reports type mismatches from convertValue as IllegalArgumentException,
			// caught below; unknown keys are skipped because every class here ignores them, and a
			// null spec converts to null rather than failing.
			policy = MAPPER.convertValue(ep.getSpec(), PolicySpec.class);
		} catch (IllegalArgumentException e) {
			// The Jackson message is appended after the localized text, giving "<message>
			// Exception = (<cause>)." in both the job log and the exception.
			throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_DEFN, " Exception = (" + e.getMessage() + ").");
		}
		if (policy == null) {
			throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_VERIFICATION_FAILED, "");
		}
		// verify signals failure only by throwing, so a policy returned here has passed every
		// check.
		policy.verify(ems);
		return policy;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so a spec with several problems
	 * reports only the earliest one. verify declares no throws clause, which the language allows
	 * only if InvalidPolicyDefinitionException is unchecked.
	 */
	private void verify(EnumMessageSource ems) {
		if (source == null || source.isEmpty()) {
			throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCES, "");
		}
		for (Source s : source) {
			if (isEmpty(s.getHref())) {
				throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_HREF, "");
			}
			if (isEmpty(s.getresourceType())) {
				throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_RESOURCETYPE, "");
			}
			// isEmpty trims but this comparison does not, so " volume" with surrounding spaces
			// passes the emptiness check yet fails here.
			if (!TYPE_VOLUME.equalsIgnoreCase(s.getresourceType()) && !TYPE_FILE.equalsIgnoreCase(s.getresourceType())) {
				throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_RESOURCETYPE, "");
			}
			if (s.getVersion() == null) {
				throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION, "");
			}
			if (isEmpty(s.getVersion().getHref())) {
				throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_HREF, "");
			}
			// The copy is optional; the priority is required only when a copy is present without
			// an href. A copy that carries an href skips the priority checks entirely, whatever
			// its priority holds.
			Source.Version.Copy copy = s.getVersion().getCopy();
			if (copy != null && isEmpty(copy.getHref())) {
				String priority = copy.getlatestcopyPriority();
				if (isEmpty(priority)) {
					throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_COPY_LATEST, "");
				}
				// The priority must be primary, vault or mirror in any case, e.g. "Vault" passes
				// and "backup" fails.
				if (!"primary".equalsIgnoreCase(priority) && !"vault".equalsIgnoreCase(priority) && !"mirror".equalsIgnoreCase(priority)) {
					throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_VERSION_COPY_LATEST, "");
				}
			}
		}
		if (subpolicy == null || subpolicy.isEmpty()) {
			throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_MISSING_SUB_POLICY, "");
		}
		if (subpolicy.size() > 1) {
			throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_ONLY_1_SUB_POLICY_SUPPORTED, "");
		}
		String type = subpolicy.get(0).getType();
		if (isEmpty(type)) {
			throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TYPE, "");
		}
		// The type is upper-cased only for this lookup, so "restore_vol" passes while getType
		// still returns "restore_vol"; code that compares the type should ignore case.
		if (!Subpolicy.TYPES.contains(type.toUpperCase())) {
			throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TYPE, "");
		}
		Subpolicy.Destination dest = subpolicy.get(0).getDestination();
		// Destination and target are both optional; href and resourceType are checked only once a
		// target is given. Mappings, resources and options are not checked here.
		if (dest != null && dest.getTarget() != null) {
			if (isEmpty(dest.getTarget().getHref())) {
				throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET, "");
			}
			if (isEmpty(dest.getTarget().getResourceType())) {
				throw invalid(ems, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE, "");
			}
		}
	}

	/**
	 * Whitespace-only text counts as empty, e.g. "  " fails the same way as null.
	 */
	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Returns rather than throws so callers write "throw invalid(...)", which lets the compiler
	 * see each branch ends. The message is looked up in the log locale, then the detail is
	 * appended.
	 */
	private static InvalidPolicyDefinitionException invalid(EnumMessageSource ems, LogMessages code, String detail) {
		String errMsg = ems.getMessage(XSBEnv.getLogLocale(), code) + detail;
		LogUtil.jobLogError(logger, errMsg);
		return new InvalidPolicyDefinitionException(errMsg);
	}

	public List<Source> getSource() {
		return source;
	}

	public List<Subpolicy> getSubpolicy() {
		return subpolicy;
	}

	/**
	 * Plain href holder, used for a copy's site and as the base of Resource.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		private String href;

		public String getHref() {
			return href;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Source {
		private String href;
		private String resourceType;
		private Version version;

		public String getHref() {
			return href;
		}

		/**
		 * The mapper ignores getters and setters, so this name has no effect on which JSON key
		 * binds to the field.
		 */
		public String getresourceType() {
			return resourceType;
		}

		public Version getVersion() {
			return version;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Version {
			private String href;
			private Copy copy;

			public String getHref() {
				return href;
			}

			public Copy getCopy() {
				return copy;
			}

			/** A copy named by href, or else by the latest copy of a priority (primary, vault, mirror). */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Copy {
				private String href;
				private String latestcopyPriority;

				public String getHref() {
					return href;
				}

				public String getlatestcopyPriority() {
					return latestcopyPriority;
				}
			}
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Subpolicy {
		/**
		 * Upper-case names, compared against the upper-cased subpolicy type in verify.
		 */
		static final List<String> TYPES = List.of("IA_VOL", "IA_LUN", "RESTORE_VOL", "RESTORE_FILE", "MANAGE_MIRROR");

		private String name;
		private String type;
		private Option option;
		private SubPolicySource source;
		private Destination destination;

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public Option getOption() {
			return option;
		}

		public SubPolicySource getSource() {
			return source;
		}

		public Destination getDestination() {
			return destination;
		}

		/** A host name of an export rule. */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class namevaluestring {
			/**
			 * Only this one field is bound, so a host entry carries a name and nothing else.
			 */
			private String name;

			public String getname() {
				return name;
			}

			public void setname(String name) {
				this.name = name;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Option {
			/**
			 * A field keeps its initializer when the key is absent from the spec, so autocleanup
			 * and allowsessoverwrite default to true and the other flags to false.
			 */
			private boolean autocleanup = true;
			private boolean overwrite;
			private boolean allowsessoverwrite = true;
			private boolean autocleanafterpost;
			private boolean continueonerror;
			private boolean all2one;
			/**
			 * Field binding is case-sensitive by default, so only the key "IR" sets this flag.
			 */
			private boolean IR;
			private boolean automountnfs;
			private boolean usesourcename;
			/** "enabled", "disabled" or "user". */
			private String makepermanent;

			public boolean isAutoCleanUp() {
				return autocleanup;
			}

			public boolean isOverwrite() {
				return overwrite;
			}

			public boolean isAllowsessoverwrite() {
				return allowsessoverwrite;
			}

			public boolean isAutocleanafterpost() {
				return autocleanafterpost;
			}

			public boolean isContinueonerror() {
				return continueonerror;
			}

			public boolean isAll2one() {
				return all2one;
			}

			public boolean isIR() {
				return IR;
			}

			public boolean isAutoMountNFS() {
				return automountnfs;
			}

			public boolean isUseSourceName() {
				return usesourcename;
			}

			/**
			 * The three makepermanent checks ignore case and at most one is true; for null or any
			 * other value, e.g. "auto", all three are false.
			 */
			public boolean isMakePermenantEnabled() {
				return "enabled".equalsIgnoreCase(makepermanent);
			}

			public boolean isMakePermenantDisabled() {
				return "disabled".equalsIgnoreCase(makepermanent);
			}

			public boolean isMakePermenantUser() {
				return "user".equalsIgnoreCase(makepermanent);
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class SubPolicySource {
			/**
			 * Names the site of the copy to recover from; verify does not check it.
			 */
			private Copy copy;

			public Copy getCopy() {
				return copy;
			}

			/** The copy to recover from, by its site. */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Copy {
				private Link site;

				public Link getSite() {
					return site;
				}
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Destination {
			private Target target;
			/**
			 * Starts as an empty list, so getResource gives an empty list, not null, when the key
			 * is absent.
			 */
			private List<Resource> resource = new ArrayList<>();
			/**
			 * The JSON keys are the field names mapvolume, mapfile, mapNFSShare and mapCIFSShare,
			 * since binding goes by field.
			 */
			private mapVolume mapvolume;
			private mapFile mapfile;
			private mapNFSShare mapNFSShare;
			private mapCIFSShare mapCIFSShare;

			public Target getTarget() {
				return target;
			}

			/** The aggregates new volumes go to. */
			public List<Resource> getResource() {
				return resource;
			}

			public mapVolume getmapvolume() {
				return mapvolume;
			}

			public mapFile getmapfile() {
				return mapfile;
			}

			public mapNFSShare getmapNFSShare() {
				return mapNFSShare;
			}

			public mapCIFSShare getmapCIFSShare() {
				return mapCIFSShare;
			}

			/** The storage system or vserver recovered to ("netapp", "vserver"). */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Target {
				private String href;
				private String resourceType;

				public String getHref() {
					return href;
				}

				public String getResourceType() {
					return resourceType;
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Resource extends Link {
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapVolume {
				/**
				 * LinkedHashMap keeps the entries in the order their keys appear in the spec. With
				 * fields visible, a key literally named "volumes" binds to this field instead of
				 * reaching setVolume.
				 */
				private Map<String, DestinationVolume> volumes = new LinkedHashMap<>();

				public Map<String, DestinationVolume> getVolumeMappings() {
					return volumes;
				}

				@JsonAnySetter
				public void setVolume(String name, Map<String, Object> value) {
					// Each value is converted with the same field-based mapper, so the nested
					// object binds like the rest of the spec. A key that appears twice keeps only
					// the last value put.
					volumes.put(name, MAPPER.convertValue(value, DestinationVolume.class));
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapFile {
				private Map<String, DestinationFile> files = new LinkedHashMap<>();

				public Map<String, DestinationFile> getFileMappings() {
					return files;
				}

				@JsonAnySetter
				public void setFile(String name, Map<String, Object> value) {
					// Same pattern as setVolume: every key of the mapfile object becomes one entry
					// converted to DestinationFile.
					files.put(name, MAPPER.convertValue(value, DestinationFile.class));
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapNFSShare {
				private Map<String, DestinationNFSShare> shares = new LinkedHashMap<>();

				public Map<String, DestinationNFSShare> getNFSShareMappings() {
					return shares;
				}

				@JsonAnySetter
				public void setShare(String name, Map<String, Object> value) {
					// Every key of the NFS share object becomes one DestinationNFSShare entry,
					// converted with the shared mapper.
					shares.put(name, MAPPER.convertValue(value, DestinationNFSShare.class));
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class mapCIFSShare {
				private Map<String, DestinationCIFSShare> shares = new LinkedHashMap<>();

				public Map<String, DestinationCIFSShare> getCIFSShareMappings() {
					return shares;
				}

				@JsonAnySetter
				public void setShare(String name, Map<String, Object> value) {
					// Every key of the CIFS share object becomes one DestinationCIFSShare entry,
					// converted with the shared mapper.
					shares.put(name, MAPPER.convertValue(value, DestinationCIFSShare.class));
				}
			}

			/** An existing volume (href) or a new one (new, newname, its aggregates as resource). */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationVolume {
				private String href;
				/**
				 * The JSON key "new" cannot name a Java field, so it is mapped to isNew
				 * explicitly; absent, it stays false.
				 */
				@JsonProperty("new")
				private boolean isNew;
				private String newname;
				private String recoveryTarget;
				/**
				 * Unlike Destination.resource this list has no initializer, so it is null when the
				 * key is absent.
				 */
				private List<Resource> resource;

				public String gethref() {
					return href;
				}

				public boolean isNew() {
					return isNew;
				}

				public String getnewname() {
					return newname;
				}

				public String getrecoveryTarget() {
					return recoveryTarget;
				}

				public List<Resource> getResource() {
					return resource;
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationFile {
				private String href;
				private String filePath;
				private String fileType;

				public String gethref() {
					return href;
				}

				public String getfilePath() {
					return filePath;
				}

				public String getfileType() {
					return fileType;
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationNFSShare {
				private String pathName;
				private String pathNamePrefix;
				/**
				 * A list of rules, unlike the CIFS share, which holds a single rule object.
				 */
				private List<NFSRule> rules;

				public String getpathName() {
					return pathName;
				}

				public String getpathNamePrefix() {
					return pathNamePrefix;
				}

				public List<NFSRule> getrules() {
					return rules;
				}

				@JsonIgnoreProperties(ignoreUnknown = true)
				public static class NFSRule {
					/**
					 * Each host list is null when its key is absent, not empty.
					 */
					private List<namevaluestring> readonly;
					private List<namevaluestring> readwrite;
					private List<namevaluestring> root;
					private String anon;
					private String secFlavor;

					public List<namevaluestring> getreadonly() {
						return readonly;
					}

					public List<namevaluestring> getreadwrite() {
						return readwrite;
					}

					public List<namevaluestring> getroot() {
						return root;
					}

					public String getanon() {
						return anon;
					}

					public String getsecFlavor() {
						return secFlavor;
					}
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class DestinationCIFSShare {
				private String shareName;
				private String shareNamePrefix;
				/**
				 * A single rule object holding the share options and the user permissions.
				 */
				private CIFSRule rules;

				public String getshareName() {
					return shareName;
				}

				public String getshareNamePrefix() {
					return shareNamePrefix;
				}

				public CIFSRule getrules() {
					return rules;
				}

				@JsonIgnoreProperties(ignoreUnknown = true)
				public static class CIFSRule {
					private CIFSOption option;
					private List<UserPermissions> permissions;

					public CIFSOption getoption() {
						return option;
					}

					public List<UserPermissions> getPermissions() {
						return permissions;
					}

					@JsonIgnoreProperties(ignoreUnknown = true)
					public static class CIFSOption {
						/**
						 * Boxed Booleans stay null when a key is absent, so callers can tell an
						 * option that was not given from one set to false.
						 */
						private Boolean continousavail;
						private Boolean enableoplocks;
						private Boolean browseable;
						private Boolean showsnapshots;
						private Boolean notifychange;
						private String symlinks;
						private Boolean allowsymlinkswithinshare;
						private Boolean allowsymlinksoutsideshare;
						private Boolean enablevirusscanforallfileaccess;
						private Boolean enablevirusscanforfileopensforread;
						private Boolean allowaccessbasedenumeration;

						public Boolean iscontinousavail() {
							return continousavail;
						}

						public Boolean isenableoplocks() {
							return enableoplocks;
						}

						public Boolean isbrowseable() {
							return browseable;
						}

						public Boolean isshowsnapshots() {
							return showsnapshots;
						}

						public Boolean isnotifychange() {
							return notifychange;
						}

						public String getsymlinks() {
							return symlinks;
						}

						public Boolean isallowsymlinkswithinshare() {
							return allowsymlinkswithinshare;
						}

						public Boolean isallowsymlinksoutsideshare() {
							return allowsymlinksoutsideshare;
						}

						public Boolean isenablevirusscanforallfileaccess() {
							return enablevirusscanforallfileaccess;
						}

						public Boolean isenablevirusscanforfileopensforread() {
							return enablevirusscanforfileopensforread;
						}

						public Boolean isallowaccessbasedenumeration() {
							return allowaccessbasedenumeration;
						}
					}

					@JsonIgnoreProperties(ignoreUnknown = true)
					public static class UserPermissions {
						private String userName;
						/**
						 * Primitive flags, so a permission missing from the spec reads as false.
						 */
						private boolean read;
						private boolean change;
						private boolean fullcontrol;

						public String getuserName() {
							return userName;
						}

						public boolean isRead() {
							return read;
						}

						public boolean isChange() {
							return change;
						}

						public boolean isFullcontrol() {
							return fullcontrol;
						}
					}
				}
			}
		}
	}
}
