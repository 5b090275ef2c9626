/*
 * Holds the fixed strings and numbers used to talk to a storage system over ZAPI. These are call
 * names, element names written into requests, element names read back from replies, and a few
 * numeric defaults. Every member is a public static final compile-time constant, so the compiler
 * copies each value into every class that uses it. A changed value takes effect only after those
 * callers are recompiled as well. The class keeps no state and has no methods, so no call order
 * applies. Many strings appear under two or more names; equal literals are one interned String, so
 * such names are interchangeable.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * This class will contain all netapp zapi constants
 * 
 */
public final class NetappConstants {

	// Default Zapi version
	public static final int DEFAULT_ZAPI_MAJOR_VER = 1;
	/**
	 * Together with DEFAULT_ZAPI_MAJOR_VER just above, these form version pairs: major 1 with
	 * minor 9 reads as 1.9, and major 1 with the cluster minor 15 reads as 1.15. Compare the parts
	 * as ints, major first and then minor. Written as a decimal, 1.15 sorts below 1.9 even though
	 * 15 is greater than 9. The two minors are separate fields with nothing here choosing between
	 * them, so the calling code must name the one it wants.
	 */
	public static final int DEFAULT_ZAPI_MINOR_VER = 9;
	public static final int DEFAULT_ZAPI_CLUSTER_MINOR_VER = 15;
	/**
	 * The leading zero makes this a Java octal literal: 0755 is 7×64 + 5×8 + 5 = 493 in decimal.
	 * Integer.toString prints "493", while Integer.toOctalString gives "755" back. Read as octal
	 * digits it splits into 7, 5 and 5, the owner, group and others layout of Unix permission
	 * bits. Dropping the leading zero would quietly change the value to 755 decimal, which is
	 * 01363 octal.
	 */
	public static final int DEFAULT_MODE = 0755;
	/**
	 * Holds decimal 1. Unlike the mode above, the literal has no leading zero, so no octal reading
	 * applies. As a compile-time int it can serve directly as a switch case label, which a value
	 * loaded at run time could not.
	 */
	public static final int DIAG_MODE_X01 = 1;

	/**
	 * An int limit of 256 kept as a number rather than as text. To go into a request element it
	 * must first become a string, for example String.valueOf(MAX_DIFFSET), which gives "256". The
	 * request key "max-diffs" is declared separately as XE_PARAM_MAX_DIFFS, and nothing in this
	 * class links the two, so any pairing lives in the calling code.
	 */
	public static final int MAX_DIFFSET = 256;
	/**
	 * The three result defaults share the value -1 in different types, so a caller compares a
	 * parsed result against the one that matches its own type. The int literal -1 widens to -1.0
	 * for the double and to -1L for the long. Through numeric promotion, an int result of -1
	 * compared with the double constant still gives true.
	 */
	public static final double DOUBLE_DEFAULT_VALUE_FOR_RESULT = -1;
	public static final long LONG_DEFAULT_VALUE_FOR_RESULT = -1;
	public static final int INT_DEFAULT_VALUE_FOR_RESULT = -1;
	/**
	 * A count of 100 held as an int, while DEFAULT_NEXT_MAX holds "50" as a String. The two differ
	 * in value and in type, so swapping one for the other changes the count and needs a
	 * conversion, String.valueOf one way or Integer.parseInt the other.
	 */
	public static final int MAX_ITER_SIZE = 100;
	/**
	 * Multiplier from kilobytes to bytes: 4 kilobytes × 1024 = 4096 bytes. It is an int, so int
	 * arithmetic with it overflows past 2,147,483,647. For example, 2,097,152 × 1024 = 2^31 wraps
	 * to -2,147,483,648. Casting one operand to long first, as in count * (long)
	 * KILOBYTE_TO_BYTES, keeps the product exact for counts that large.
	 */
	public static final int KILOBYTE_TO_BYTES = 1024;

	/**
	 * Matches the canonical name of StandardCharsets.UTF_8, so String.getBytes(UTF_8) and new
	 * String(bytes, UTF_8) accept it. Those String-named overloads still declare
	 * UnsupportedEncodingException, although every Java platform must support UTF-8, so callers
	 * have to catch or declare that checked exception.
	 */
	public static final String UTF_8 = "UTF-8";
	/**
	 * "online" is the same literal as XE_RESULT_ONLINE in the result names, so both fields refer
	 * to one interned String. String.equals is case-sensitive, so a state written "Online" would
	 * not match either of them.
	 */
	public static final String VOL_ONLINE = "online";
	/**
	 * These three pieces build volume paths: SLASH_VOL_SLASH + "vol1" + SLASH + SNAPSHOT_DIR gives
	 * "/vol/vol1/.snapshot". SLASH_VOL_SLASH already carries a slash at each end, so adding SLASH
	 * on either side doubles it; SLASH + SLASH_VOL_SLASH yields "//vol/". The snapshot directory
	 * name starts with a dot and has no slash of its own.
	 */
	public static final String SNAPSHOT_DIR = ".snapshot";
	public static final String SLASH = "/";
	public static final String SLASH_VOL_SLASH = "/vol/";
	/**
	 * "nosnap" is written in lower case with no separator, unlike the hyphenated element names
	 * further down. It therefore has to be matched exactly as it stands, and cannot be derived
	 * from that hyphen pattern.
	 */
	public static final String NOSNAP = "nosnap";
	/**
	 * The words from here to RUNNING are bare lower-case tokens: "on", "off", "default", "none",
	 * "failed" and "running". String.equals matches them only in that exact case; text in any
	 * other case has to be compared with equalsIgnoreCase or lower-cased first. ON is the same
	 * literal as XE_RESULT_ON in the result names.
	 */
	public static final String ON = "on";
	public static final String OFF = "off";
	public static final String DEFAULT = "default";
	public static final String NONE = "none";
	public static final String FAILED = "failed";
	public static final String RUNNING = "running";
	/**
	 * "snapvault" is hyphen-free, and the two sv_ontap values after it use underscores. A lookup
	 * that turns underscores into hyphens, as the call names use, would no longer match them.
	 * Primary and secondary differ only in the last three letters, "pri" and "sec".
	 */
	public static final String SNAPVAULT="snapvault";
	public static final String SV_ONTAP_PRI = "sv_ontap_pri";
	public static final String SV_ONTAP_SEC = "sv_ontap_sec";
	/**
	 * Holds the text "50" rather than an int, so it can go into a request element as it stands.
	 * Integer.parseInt(DEFAULT_NEXT_MAX) gives 50 when a number is needed. It is unrelated in
	 * value to MAX_ITER_SIZE, which is 100.
	 */
	public static final String DEFAULT_NEXT_MAX = "50";
	/**
	 * Holds the call name "snapshot-multidelete" in the same hyphenated form as the XECMD_
	 * entries. Its prefix is spelled XECDMD_, though, so a search for XECMD_SNAPSHOT finds the
	 * other snapshot calls but not this one.
	 */
	public static final String XECDMD_SNAPSHOT_MULTIDELETE = "snapshot-multidelete";
	
	/**
	 * These two element names sit outside the XE_PARAM_ and XE_RESULT_ blocks, one under an XE_
	 * prefix and one under XE_PARAN_. Code looking for "volumes-list" or "wins-servers" must use
	 * these exact field names. Neither value appears again under another field.
	 */
	public static final String XE_VOLUME_LIST="volumes-list";
	public static final String XE_PARAN_WINS_SERVERS ="wins-servers";
	
	/**
	 * Each XECMD_ string is the exact call name that goes over the wire. What is sent is the
	 * string, not the Java name; for example, XECMD_CLUSTER_NODE_GETITER still sends
	 * "cluster-node-get-iter". Renaming a field is harmless once callers are recompiled, but
	 * editing a string changes which remote call is made.
	 */
	public static final String XECMD_AGGR_ADD = "aggr-add";
	public static final String XECMD_AGGR_CHECK_SPARE_LOW = "aggr-check-spare-low";
	public static final String XECMD_AGGR_CREATE = "aggr-create";
	public static final String XECMD_AGGR_DESTROY = "aggr-destroy";
	public static final String XECMD_AGGR_GET_FILER_INFO = "aggr-get-filer-info";
	/**
	 * Two listing forms for aggregates sit side by side: "aggr-get-iter" with the -get-iter suffix
	 * and "aggr-list-info" with -list-info. They are separate call names. The request keys
	 * "max-records", "tag", "query" and "desired-attributes", and the result keys
	 * "attributes-list", "num-records" and "next-tag", all appear further down under their own
	 * constants.
	 */
	public static final String XECMD_AGGR_GET_ITER = "aggr-get-iter";
	public static final String XECMD_AGGR_GET_ROOT_NAME = "aggr-get-root-name";
	public static final String XECMD_AGGR_LIST_INFO = "aggr-list-info";
	public static final String XECMD_AGGR_MEDIASCRUB_LIST_INFO = "aggr-mediascrub-list-info";
	public static final String XECMD_AGGR_MIRROR = "aggr-mirror";
	public static final String XECMD_AGGR_MODIFY_RAID_TYPE = "aggr-modify-raid-type";
	public static final String XECMD_AGGR_OFFLINE = "aggr-offline";
	public static final String XECMD_AGGR_ONLINE = "aggr-online";
	public static final String XECMD_AGGR_OPTIONS_LIST_INFO = "aggr-options-list-info";
	/**
	 * "aggr-relocation" and "aggr-relocation-status" share one stem. The request keys
	 * XE_PARAM_AGGR_RELOCATION_INFO, XE_PARAM_SOURCE_NODE_NAME and XE_PARAM_DESTINATION_NODE_NAME
	 * and the result key "relocation-status" are declared below. This class sets no order between
	 * the two calls.
	 */
	public static final String XECMD_AGGR_RELOCATION = "aggr-relocation";
	public static final String XECMD_AGGR_RELOCATION_STATUS = "aggr-relocation-status";
	public static final String XECMD_AGGR_RENAME = "aggr-rename";
	public static final String XECMD_AGGR_RESTRICT = "aggr-restrict";
	public static final String XECMD_AGGR_SCRUB_LIST_INFO = "aggr-scrub-list-info";
	/**
	 * Scrub has four calls with the shared stem "aggr-scrub-": start, stop, suspend and resume,
	 * plus "aggr-scrub-list-info" above. Verify follows the same four-word pattern under
	 * "aggr-verify-". Code that sends one family's start and another family's stop issues two
	 * unrelated calls.
	 */
	public static final String XECMD_AGGR_SCRUB_RESUME = "aggr-scrub-resume";
	public static final String XECMD_AGGR_SCRUB_START = "aggr-scrub-start";
	public static final String XECMD_AGGR_SCRUB_STOP = "aggr-scrub-stop";
	public static final String XECMD_AGGR_SCRUB_SUSPEND = "aggr-scrub-suspend";
	public static final String XECMD_AGGR_SET_OPTION = "aggr-set-option";
	public static final String XECMD_AGGR_SPACE_LIST_INFO = "aggr-space-list-info";
	public static final String XECMD_AGGR_SPLIT = "aggr-split";
	public static final String XECMD_AGGR_VERIFY_LIST_INFO = "aggr-verify-list-info";
	/**
	 * The verify family mirrors the scrub family word for word. Only the stem differs,
	 * "aggr-verify-" against "aggr-scrub-", so a copy of scrub handling that keeps a scrub
	 * constant will silently talk to the wrong operation.
	 */
	public static final String XECMD_AGGR_VERIFY_RESUME = "aggr-verify-resume";
	public static final String XECMD_AGGR_VERIFY_START = "aggr-verify-start";
	public static final String XECMD_AGGR_VERIFY_STOP = "aggr-verify-stop";
	public static final String XECMD_AGGR_VERIFY_SUSPEND = "aggr-verify-suspend";
	public static final String XECMD_CF_STATUS = "cf-status";
	/**
	 * "cg-start" and "cg-commit" are the only cg- call names here. The only cg- result key is
	 * XE_RESULT_CG_ID, "cg-id", declared among the results.
	 */
	public static final String XECMD_CG_START = "cg-start";
	public static final String XECMD_CG_COMMIT = "cg-commit";
	/**
	 * The Java name reads DISCOVERD, but the string reads "discovered" in full. The string is what
	 * goes out, so the spelling of the field name has no effect on the remote call.
	 */
	public static final String XECMD_CIFS_DOMAIN_DISCOVERD_SERVERS_GET_ITER = "cifs-domain-discovered-servers-get-iter";
	public static final String XECMD_CIFS_LIST_CONFIG = "cifs-list-config";	
	public static final String XECMD_CIFS_OPTIONS_GET_ITER = "cifs-options-get-iter";
	public static final String XECMD_CIFS_SECURITY_GET_ITER = "cifs-security-get-iter";
	public static final String XECMD_CIFS_SERVER_GET_ITER = "cifs-server-get-iter";
	public static final String XECMD_CIFS_SESSION_GET_ITER = "cifs-session-get-iter";
	/**
	 * The session calls come as a set of three sharing one stem, "cifs-session-list-iter-"
	 * followed by start, next or end. Walking one list means using all three strings from the same
	 * stem. Mixing stems, such as a session start with a share-list next, sends calls that belong
	 * to two different lists. The single "cifs-session-get-iter" above is a separate fourth call.
	 */
	public static final String XECMD_CIFS_SESSION_LIST_ITER_END = "cifs-session-list-iter-end";
	public static final String XECMD_CIFS_SESSION_LIST_ITER_NEXT = "cifs-session-list-iter-next";
	public static final String XECMD_CIFS_SESSION_LIST_ITER_START = "cifs-session-list-iter-start";
	/**
	 * Share permissions are named twice, in two patterns. One set uses
	 * "cifs-share-access-control-" with create, delete, get-iter and modify. The other uses
	 * "cifs-share-ace-" with set and delete, plus the acl list triplet below. They are distinct
	 * call names, and which set a caller picks decides which remote calls run.
	 */
	public static final String XECMD_CIFS_SHARE_ACCESS_CONTROL_CREATE = "cifs-share-access-control-create";
	public static final String XECMD_CIFS_SHARE_ACCESS_CONTROL_DELETE = "cifs-share-access-control-delete";
	public static final String XECMD_CIFS_SHARE_ACCESS_CONTROL_GET_ITER = "cifs-share-access-control-get-iter";
	public static final String XECMD_CIFS_SHARE_ACCESS_CONTROL_MODIFY = "cifs-share-access-control-modify";
	public static final String XECMD_CIFS_SHARE_ACE_DELETE = "cifs-share-ace-delete";
	public static final String XECMD_CIFS_SHARE_ACE_SET = "cifs-share-ace-set";
	/**
	 * Another start, next and end triplet, this one under "cifs-share-acl-list-iter-". The same
	 * rule holds: keep all three calls of one listing on this stem.
	 */
	public static final String XECMD_CIFS_SHARE_ACL_LIST_ITER_END = "cifs-share-acl-list-iter-end";
	public static final String XECMD_CIFS_SHARE_ACL_LIST_ITER_NEXT = "cifs-share-acl-list-iter-next";
	public static final String XECMD_CIFS_SHARE_ACL_LIST_ITER_START = "cifs-share-acl-list-iter-start";
	/**
	 * Shares also come in two naming patterns: "cifs-share-add" and "cifs-share-change", and
	 * separately "cifs-share-create", "cifs-share-modify", "cifs-share-delete" and
	 * "cifs-share-get-iter". Each is its own call name, so replacing one with its look-alike
	 * changes the remote call that is made.
	 */
	public static final String XECMD_CIFS_SHARE_ADD = "cifs-share-add"; 
	public static final String XECMD_CIFS_SHARE_CHANGE = "cifs-share-change";
	public static final String XECMD_CIFS_SHARE_CREATE="cifs-share-create";
	public static final String XECMD_CIFS_SHARE_DELETE = "cifs-share-delete";
	public static final String XECMD_CIFS_SHARE_GET_ITER = "cifs-share-get-iter";
	/**
	 * The share list triplet uses the stem "cifs-share-list-iter-". The stem differs from the acl
	 * triplet only by "acl" against nothing, so the two sets are easy to confuse when edited.
	 */
	public static final String XECMD_CIFS_SHARE_LIST_ITER_END = "cifs-share-list-iter-end";
	public static final String XECMD_CIFS_SHARE_LIST_ITER_NEXT = "cifs-share-list-iter-next";
	public static final String XECMD_CIFS_SHARE_LIST_ITER_START = "cifs-share-list-iter-start";
	public static final String XECMD_CIFS_SHARE_MODIFY="cifs-share-modify";
	public static final String XECMD_CIFS_SYMLINK_GET_ITER = "cifs-symlink-get-iter";
	
	/**
	 * Two clock calls: "clock-get-clock" and "clock-get-timezone". The result keys with "time" in
	 * them, such as "utc-time", "local-time", "timezone" and "timezone-UTC", are declared among
	 * the results.
	 */
	public static final String XECMD_CLOCK_GET_CLOCK = "clock-get-clock";
	public static final String XECMD_CLOCK_GET_TIMEZONE="clock-get-timezone";
	
	/**
	 * The clone calls share the stem "clone-" with clear, create, list-status and start.
	 * "clone-list-status" is the only one with a two-word ending. The matching keys "clone-id" and
	 * "clone-state" appear among the request and result names.
	 */
	public static final String XECMD_CLONE_CLEAR = "clone-clear";
	public static final String XECMD_CLONE_CREATE = "clone-create";
	public static final String XECMD_CLONE_LIST_STATUS = "clone-list-status";
	public static final String XECMD_CLONE_START = "clone-start";
	/**
	 * Both spellings of the node listing stay hyphenated on the wire. The field
	 * XECMD_CLUSTER_NODE_GETITER has no underscore between GET and ITER, but its value is
	 * "cluster-node-get-iter" with every hyphen in place. The peer calls use the stem
	 * "cluster-peer-" with create, delete, get and get-iter.
	 */
	public static final String XECMD_CLUSTER_IDENTITY_GET = "cluster-identity-get";
	public static final String XECMD_CLUSTER_NODE_GET = "cluster-node-get";
	public static final String XECMD_CLUSTER_NODE_GETITER = "cluster-node-get-iter";
	public static final String XECMD_CLUSTER_PEER_CREATE = "cluster-peer-create";
	public static final String XECMD_CLUSTER_PEER_DELETE = "cluster-peer-delete";
	public static final String XECMD_CLUSTER_PEER_GET = "cluster-peer-get";
	public static final String XECMD_CLUSTER_PEER_GET_ITER = "cluster-peer-get-iter";
	
	/**
	 * "export-policy-destroy" is the only export-policy call name in this class. The NFS
	 * export-rule calls below use the different stem "nfs-exportfs-".
	 */
	public static final String XECMD_EXPORT_POLICY_DESTROY="export-policy-destroy";
	
	/**
	 * The file calls all use the stem "file-". Read and write are "file-read-file" and
	 * "file-write-file", with the word "file" at both ends. The directory calls pair
	 * "create-directory" and "delete-directory", while deleting a single file is
	 * "file-delete-file".
	 */
	public static final String XECMD_FILE_CREATE_DIRECTORY="file-create-directory";
	public static final String XECMD_FILE_DELETE_DIRECTORY="file-delete-directory";
	public static final String XECMD_FILE_DELETE_FILE="file-delete-file";
	public static final String XECMD_FILE_GET_FILE_INFO="file-get-file-info";
	public static final String XECMD_FILE_LIST_DIRECTORY_ITER="file-list-directory-iter";
	/**
	 * The directory listing has a start, next and end triplet under "file-list-directory-iter-".
	 * Besides it stands "file-list-directory-iter", which shares the stem but has no suffix,
	 * making it a fourth distinct call name rather than a member of the triplet.
	 */
	public static final String XECMD_FILE_LIST_DIRECTORY_ITER_END="file-list-directory-iter-end";
	public static final String XECMD_FILE_LIST_DIRECTORY_ITER_NEXT="file-list-directory-iter-next";
	public static final String XECMD_FILE_LIST_DIRECTORY_ITER_START="file-list-directory-iter-start";
	public static final String XECMD_FILE_READ_FILE="file-read-file";
	public static final String XECMD_FILE_WRITE_FILE = "file-write-file";
	
	/**
	 * The igroup calls use the stem "igroup-": add and remove change membership, create and
	 * destroy manage the group itself, and set-attribute changes settings. Listing exists both as
	 * "igroup-get-iter" and as "igroup-list-info". Request keys under "initiator-group-" follow in
	 * the request block.
	 */
	public static final String XECMD_IGROUP_ADD =  "igroup-add";
	public static final String XECMD_IGROUP_CREATE = "igroup-create";
	public static final String XECMD_IGROUP_DESTROY = "igroup-destroy";
	public static final String XECMD_IGROUP_GET_ITER = "igroup-get-iter";
	public static final String XECMD_IGROUP_LIST_INFO = "igroup-list-info";
	public static final String XECMD_IGROUP_REMOVE = "igroup-remove";
	public static final String XECMD_IGROUP_SET_ATTRIBUTE = "igroup-set-attribute";
	
	/**
	 * The field reads ADAPER, but its value is "iscsi-adapter-initiators-list-info", with
	 * "adapter" spelled out and "initiators" plural. The iSCSI listing calls here all end in
	 * "-list-info", except "iscsi-node-get-name" and "iscsi-service-status".
	 */
	public static final String XECMD_ISCSI_ADAPER_INITIATOR_LIST = "iscsi-adapter-initiators-list-info";
	public static final String XECMD_ISCSI_ADAPTER_LIST_INFO = "iscsi-adapter-list-info";
	public static final String XECMD_ISCSI_CONNECTION_LIST_INFO = "iscsi-connection-list-info";
	public static final String XECMD_ISCSI_INITIATOR_AUTH_LIST_INFO = "iscsi-initiator-auth-list-info";
	public static final String XECMD_ISCSI_INITIATOR_LIST_INFO = "iscsi-initiator-list-info";
	public static final String XECMD_ISCSI_INTERFACE_LIST_INFO = "iscsi-interface-list-info";
	public static final String XECMD_ISCSI_NODE_GET_NAME = "iscsi-node-get-name";
	public static final String XECMD_ISCSI_PORTAL_LIST_INFO = "iscsi-portal-list-info";
	public static final String XECMD_ISCSI_SERVICE_STATUS = "iscsi-service-status";
	public static final String XECMD_ISCSI_SESSION_LIST_INFO = "iscsi-session-list-info";
	public static final String XECMD_ISCSI_STATS_LIST_INFO = "iscsi-stats-list-info";
	public static final String XECMD_ISCSI_TPGROUP_LIST = "iscsi-tpgroup-list-info";
	
	/**
	 * Two generations of license listing sit side by side: "license-list-info" and the
	 * "license-v2-" pair. The v2 name appears inside the string itself, so these are three
	 * separate calls, not one call with a version switch.
	 */
	public static final String XECMD_LICENSE_LIST_INFO = "license-list-info";
	public static final String XECMD_LICENSE_V2_LIST_INFO = "license-v2-list-info";
	public static final String XECMD_LICENSE_V2_STATUS_LIST_INFO = "license-v2-status-list-info";

	/**
	 * LUNs can be created three ways: "lun-create-by-size", "lun-create-from-file" and
	 * "lun-create-from-snapshot". The matching removal is "lun-destroy". The size queries come as
	 * a pair, "lun-get-maxsize" and "lun-get-minsize".
	 */
	public static final String XECMD_LUN_CREATE_BY_SIZE = "lun-create-by-size";
	public static final String XECMD_LUN_CREATE_FROM_FILE = "lun-create-from-file";
	public static final String XECMD_LUN_CREATE_FROM_SNAPSHOT = "lun-create-from-snapshot";
	public static final String XECMD_LUN_DESTROY = "lun-destroy";
	public static final String XECMD_LUN_GET_COMMENT = "lun-get-comment";
	public static final String XECMD_LUN_GET_ITER = "lun-get-iter";
	public static final String XECMD_LUN_GET_MAXSIZE = "lun-get-maxsize";
	public static final String XECMD_LUN_GET_MINSIZE = "lun-get-minsize";
	public static final String XECMD_LUN_GET_SERIAL_NUMBER = "lun-get-serial-number";
	public static final String XECMD_LUN_INITIATOR_LIST_MAP_INFO = "lun-initiator-list-map-info";
	public static final String XECMD_LUN_LIST_INFO = "lun-list-info";
	/**
	 * "lun-map" and "lun-unmap" are the mapping pair, and "lun-map-list-info" and
	 * "lun-initiator-list-map-info" are two different listing calls. Within the initiator name the
	 * word "map" comes after "list".
	 */
	public static final String XECMD_LUN_MAP = "lun-map";
	public static final String XECMD_LUN_MAP_LIST_INFO = "lun-map-list-info";
	/**
	 * "lun-offline" and "lun-online" mirror "volume-offline" and "aggr-online" elsewhere in this
	 * class, but each stem is its own call. A LUN state change must use the lun- names.
	 */
	public static final String XECMD_LUN_OFFLINE = "lun-offline";
	public static final String XECMD_LUN_ONLINE = "lun-online";
	public static final String XECMD_LUN_RESIZE = "lun-resize";
	public static final String XECMD_LUN_UNMAP = "lun-unmap";

	/**
	 * "nameservice-map-sid-to-uid" is the only nameservice call here. The related result keys
	 * "winsid" and "unix-user" are declared among the results.
	 */
	public static final String XECMD_NAMESERVICE_MAP_SID_TO_UID="nameservice-map-sid-to-uid";
	
	/**
	 * "net-ifconfig-get" and "net-interface-get-iter" are separate calls. The request key
	 * "net-interface-info" and the result key of the same text are both declared further down.
	 */
	public static final String XECMD_NET_IFCONFIG_GET = "net-ifconfig-get";
	public static final String XECMD_NET_INTERFACE_GET_ITER = "net-interface-get-iter";
	
	/**
	 * Three of the exportfs calls carry a "-2" suffix inside the string: append-rules-2,
	 * list-rules-2 and modify-rule-2. "nfs-exportfs-delete-rules" has none. The rule element
	 * "exports-rule-info-2" also ends in -2 and exists both as a request and as a result constant.
	 */
	public static final String XECMD_NFS_EXPORTFS_APPEND_RULES_2 = "nfs-exportfs-append-rules-2";
	public static final String XECMD_NFS_EXPORTFS_DELETE_RULES = "nfs-exportfs-delete-rules";
	public static final String XECMD_NFS_EXPORTFS_LIST_RULES_2 = "nfs-exportfs-list-rules-2";
	public static final String XECMD_NFS_EXPORTFS_MODIFY_RULE_2 = "nfs-exportfs-modify-rule-2";
	public static final String XECMD_NFS_MONITOR_LIST="nfs-monitor-list";
	public static final String XECMD_NFS_SERVICE_GET_ITER="nfs-service-get-iter";
	public static final String XECMD_NFS_STATUS = "nfs-status";
	
	/**
	 * "options-get" and "options-list-info" are two separate calls. The request keys "option-name"
	 * and "option-value" and the result key "option-info" are declared below.
	 */
	public static final String XECMD_OPTIONS_GET="options-get";
	public static final String XECMD_OPTIONS_LIST_INFO="options-list-info";
	
	/**
	 * qtree listing has "qtree-list", a standalone "qtree-list-iter", and a start, next and end
	 * triplet under "qtree-list-iter-". That is five distinct call names; only the three suffixed
	 * ones belong together as one listing set.
	 */
	public static final String XECMD_QTREE_CREATE = "qtree-create";
	public static final String XECMD_QTREE_DELETE = "qtree-delete";
	public static final String XECMD_QTREE_LIST = "qtree-list";
	public static final String XECMD_QTREE_LIST_ITER = "qtree-list-iter";
	public static final String XECMD_QTREE_LIST_ITER_END = "qtree-list-iter-end";
	public static final String XECMD_QTREE_LIST_ITER_NEXT = "qtree-list-iter-next";
	public static final String XECMD_QTREE_LIST_ITER_START = "qtree-list-iter-start";
	/**
	 * The quota report follows the same shape as qtree: "quota-report-iter" on its own plus a
	 * triplet under "quota-report-iter-". Keep the three suffixed calls of one walk on this stem.
	 */
	public static final String XECMD_QUOTA_REPORT_ITER = "quota-report-iter";
	public static final String XECMD_QUOTA_REPORT_ITER_END = "quota-report-iter-end";
	public static final String XECMD_QUOTA_REPORT_ITER_NEXT = "quota-report-iter-next";
	public static final String XECMD_QUOTA_REPORT_ITER_START = "quota-report-iter-start";
	
	/**
	 * The snapdiff calls use the stem "snapdiff-iter-" with end, next, start and status.
	 * XECMD_SNAPDIFF_STATUS_ACTIVE holds "snapdiff_status_active", written with underscores,
	 * unlike every other string in this block.
	 */
	public static final String XECMD_SNAPDIFF_ITER_END = "snapdiff-iter-end";
	public static final String XECMD_SNAPDIFF_ITER_NEXT = "snapdiff-iter-next";
	public static final String XECMD_SNAPDIFF_ITER_START = "snapdiff-iter-start";
	public static final String XECMD_SNAPDIFF_ITER_STATUS = "snapdiff-iter-status";
	public static final String XECMD_SNAPDIFF_STATUS_ACTIVE = "snapdiff_status_active";
	
	/**
	 * "snapmirror-get-iter" and "snapmirror-get-status" are separate calls, and the two schedule
	 * listings differ only by "sync". The extra spaces after String in the field declaration have
	 * no effect.
	 */
	public static final String  XECMD_SNAPMIRROR_GET_ITER = "snapmirror-get-iter";
	public static final String XECMD_SNAPMIRROR_GET_STATUS = "snapmirror-get-status";
	public static final String XECMD_SNAPMIRROR_LIST_SCHEDULE = "snapmirror-list-schedule";
	public static final String XECMD_SNAPMIRROR_LIST_SYNC_SCHEDULE = "snapmirror-list-sync-schedule";
	/**
	 * The SnapMirror policy calls split into whole-policy operations (create, delete, get,
	 * get-iter, modify) and rule operations (add-rule, modify-rule, remove-rule). Both sets start
	 * with "snapmirror-policy-". The result keys "snapmirror-policy-info" and
	 * "snapmirror-policy-rules" are declared further down.
	 */
	public static final String XECMD_SNAPMIRROR_POLICY_ADD_RULE = "snapmirror-policy-add-rule";
	public static final String XECMD_SNAPMIRROR_POLICY_CREATE = "snapmirror-policy-create";
	public static final String XECMD_SNAPMIRROR_POLICY_DELETE = "snapmirror-policy-delete";
	public static final String XECMD_SNAPMIRROR_POLICY_GET = "snapmirror-policy-get";
	public static final String XECMD_SNAPMIRROR_POLICY_GET_ITER = "snapmirror-policy-get-iter";
	public static final String XECMD_SNAPMIRROR_POLICY_MODIFY = "snapmirror-policy-modify";	
	public static final String XECMD_SNAPMIRROR_POLICY_MODIFY_RULE = "snapmirror-policy-modify-rule";
	public static final String XECMD_SNAPMIRROR_POLICY_REMOVE_RULE = "snapmirror-policy-remove-rule";
	
	/**
	 * The snapshot calls use the stem "snapshot-". Restore is split into "snapshot-restore-file"
	 * and "snapshot-restore-volume". "snapshot-get-iter" and "snapshot-list-info" again give two
	 * listing forms side by side.
	 */
	public static final String  XECMD_SNAPSHOT_CREATE= "snapshot-create";
	public static final String  XECMD_SNAPSHOT_DELETE = "snapshot-delete";
	public static final String  XECMD_SNAPSHOT_DELTA_INFO = "snapshot-delta-info";
	public static final String  XECMD_SNAPSHOT_GET_ITER = "snapshot-get-iter";
	public static final String  XECMD_SNAPSHOT_GET_SCHEDULE = "snapshot-get-schedule";
	public static final String  XECMD_SNAPSHOT_LIST_INFO = "snapshot-list-info";
	public static final String  XECMD_SNAPSHOT_POLICY_GET_ITER = "snapshot-policy-get-iter";
	public static final String  XECMD_SNAPSHOT_RESTORE_FILE = "snapshot-restore-file";
	public static final String  XECMD_SNAPSHOT_RESTORE_VOLUME = "snapshot-restore-volume";
	
	/**
	 * "snapshot-reclaimable-info" is the call name. XECMD_SNAPSHOT_RECLAIMABLE_SIZE holds
	 * "reclaimable-size", which has no "snapshot-" prefix, so it cannot be built by adding a
	 * suffix to the call name.
	 */
	public static final String XECMD_SNAPSHOT_RECLAIMABLE_INFO = "snapshot-reclaimable-info";
	public static final String XECMD_SNAPSHOT_RECLAIMABLE_SIZE = "reclaimable-size";
	
	/**
	 * The softlock calls use the stem "snapvault-" with "add-softlock", "get-softlocks" and
	 * "remove-softlock"; only the get form is plural. The request key "softlock-name" and the
	 * result keys "softlock-name" and "snapvault-softlocks" are declared below.
	 */
	public static final String XECMD_SNAPVAULT_ADD_SOFTLOCK ="snapvault-add-softlock";
	public static final String XECMD_SNAPVAULT_GET_SOFTLOCKS = "snapvault-get-softlocks";
	/**
	 * Primary and secondary each have a schedule listing and a schedule-status listing. The four
	 * strings differ only in "primary" or "secondary" and in whether "-status" appears before
	 * "-list-info".
	 */
	public static final String XECMD_SNAPVAULT_PRIMARY_SNAPSHOT_SCHEDULE_LIST_INFO = "snapvault-primary-snapshot-schedule-list-info";
	public static final String XECMD_SNAPVAULT_PRIMARY_SNAPSHOT_SCHEDULE_STATUS_LIST_INFO = "snapvault-primary-snapshot-schedule-status-list-info";
	public static final String XECMD_SNAPVAULT_REMOVE_SOFTLOCK = "snapvault-remove-softlock";
	public static final String XECMD_SNAPVAULT_SECONDARY_CONFIGURATION_LIST_INFO = "snapvault-secondary-configuration-list-info";
	public static final String XECMD_SNAPVAULT_SECONDARY_SNAPSHOT_SCHEDULE_LIST_INFO = "snapvault-secondary-snapshot-schedule-list-info";
	public static final String XECMD_SNAPVAULT_SECONDARY_SNAPSHOT_SCHEDULE_STATUS_LIST_INFO = "snapvault-secondary-snapshot-schedule-status-list-info";

	/**
	 * The primary relationship status has a single get call plus a start, next and end triplet
	 * under "snapvault-primary-relationship-status-list-iter-". The field names shorten the stem
	 * to SVP, but the strings keep every word.
	 */
	public static final String XECMD_SVP_GET_RELATIONSHIP_STATUS = "snapvault-primary-get-relationship-status";
	public static final String XECMD_SVP_RELATIONSHIP_STATUS_ITER_END = "snapvault-primary-relationship-status-list-iter-end";
	public static final String XECMD_SVP_RELATIONSHIP_STATUS_ITER_NEXT = "snapvault-primary-relationship-status-list-iter-next";
	public static final String XECMD_SVP_RELATIONSHIP_STATUS_ITER_START = "snapvault-primary-relationship-status-list-iter-start";
	
	/**
	 * The secondary block mirrors the primary block word for word, with "secondary" in place of
	 * "primary". Code copied from the primary handling must swap every one of these four
	 * constants, or it will mix the two sides.
	 */
	public static final String XECMD_SVS_GET_RELATIONSHIP_STATUS = "snapvault-secondary-get-relationship-status";
	public static final String XECMD_SVS_RELATIONSHIP_STATUS_ITER_END = "snapvault-secondary-relationship-status-list-iter-end";
	public static final String XECMD_SVS_RELATIONSHIP_STATUS_ITER_NEXT = "snapvault-secondary-relationship-status-list-iter-next";
	public static final String XECMD_SVS_RELATIONSHIP_STATUS_ITER_START = "snapvault-secondary-relationship-status-list-iter-start";
	
	/**
	 * The system calls use the stem "system-". Node details come in three forms:
	 * "system-get-node-info-iter", "system-node-get" and "system-node-get-iter".
	 * "system-get-version" and "system-get-ontapi-version" are separate calls.
	 */
	public static final String XECMD_SYSTEM_GET_INFO="system-get-info";
	public static final String XECMD_SYSTEM_GET_NODE_INFO_ITER ="system-get-node-info-iter";
	public static final String XECMD_SYSTEM_GET_ONTAPI_VERSION="system-get-ontapi-version";
	public static final String XECMD_SYSTEM_GET_VENDOR_INFO ="system-get-vendor-info";
	public static final String XECMD_SYSTEM_GET_VERSION="system-get-version";
	public static final String XECMD_SYSTEM_NODE_GET="system-node-get";
	public static final String XECMD_SYSTEM_NODE_GET_ITER="system-node-get-iter";
	
	/**
	 * vfiler protocol queries come as a pair, "vfiler-get-allowed-protocols" and
	 * "vfiler-get-disallowed-protocols". The result keys "allowed-protocols" and
	 * "disallowed-protocols" are declared among the results.
	 */
	public static final String XECMD_VFILER_GET_ALLOWED_PROTOCOLS = "vfiler-get-allowed-protocols";
	public static final String XECMD_VFILER_GET_DISALLOWED_PROTOCOLS = "vfiler-get-disallowed-protocols";
	public static final String XECMD_VFILER_GET_STATUS = "vfiler-get-status";
	public static final String XECMD_VFILER_LIST_INFO = "vfiler-list-info";
	
	/**
	 * The volume calls use the stem "volume-". Mount and unmount form a pair, and so do create and
	 * destroy. "volume-offline" has no online partner in this block. "volume-clone-split-start"
	 * keeps "clone" inside the volume stem rather than under the "clone-" calls.
	 */
	public static final String XECMD_VOLUME_CLONE_SPLIT_START = "volume-clone-split-start";
	public static final String XECMD_VOLUME_CREATE = "volume-create";
	public static final String XECMD_VOLUME_DESTROY = "volume-destroy";
	public static final String XECMD_VOLUME_GET_ITER = "volume-get-iter";
	public static final String XECMD_VOLUME_GET_LANGUAGE="volume-get-language";
	public static final String XECMD_VOLUME_GET_ROOT_NAME = "volume-get-root-name";
	public static final String XECMD_VOLUME_LIST_INFO = "volume-list-info";
	/**
	 * The volume listing triplet uses the stem "volume-list-info-iter-". It stands apart from
	 * "volume-list-info" and "volume-get-iter", which are two more listing calls. Only the three
	 * suffixed names belong to one walk.
	 */
	public static final String XECMD_VOLUME_LIST_INFO_ITER_END = "volume-list-info-iter-end";
	public static final String XECMD_VOLUME_LIST_INFO_ITER_NEXT = "volume-list-info-iter-next";
	public static final String XECMD_VOLUME_LIST_INFO_ITER_START = "volume-list-info-iter-start";
	/**
	 * "volume-modify-iter" is the only call in this class that ends in "-modify-iter". Most of the
	 * other change calls end in "-modify" or "-set-option".
	 */
	public static final String XECMD_VOLUME_MODIFY_ITER = "volume-modify-iter";
	public static final String XECMD_VOLUME_MOUNT = "volume-mount";
	public static final String XECMD_VOLUME_OFFLINE = "volume-offline";
	public static final String XECMD_VOLUME_OPTIONS_LIST_INFO = "volume-options-list-info";
	public static final String XECMD_VOLUME_SET_OPTION="volume-set-option";
	public static final String XECMD_VOLUME_UNMOUNT = "volume-unmount";
	
	/**
	 * The vserver calls use the stem "vserver-" with create, destroy, get-iter, modify, rename,
	 * start and stop. The request keys "vserver", "vserver-info" and "vserver-name" close the
	 * request block below.
	 */
	public static final String XECMD_VSERVER_CREATE = "vserver-create";
	public static final String XECMD_VSERVER_DESTROY = "vserver-destroy";
	public static final String XECMD_VSERVER_GET_ITER = "vserver-get-iter";
	public static final String XECMD_VSERVER_MODIFY = "vserver-modify";
	public static final String XECMD_VSERVER_RENAME = "vserver-rename";
	public static final String XECMD_VSERVER_START = "vserver-start";
	public static final String XECMD_VSERVER_STOP = "vserver-stop";

	/**
	 * Request Params
	 */

	public static final String XE_PARAM_AGGREGATE="aggregate";
	/**
	 * Many request keys share their text with a result key, for example "aggregate-name",
	 * "junction-path" and "volume-attributes". Such pairs are the same interned String, so a value
	 * read under the result constant can be written back under the request constant without
	 * conversion.
	 */
	public static final String XE_PARAM_AGGREGATE_LIST="aggregate-list";
	public static final String XE_PARAM_AGGREGATE_NAME="aggregate-name";
	public static final String XE_PARAM_AGGR_ATTRIBUTES = "aggr-attributes";
	public static final String XE_PARAM_AGGR_OPTION_INFO = "aggr-option-info";
	public static final String XE_PARAM_AGGR_RELOCATION_INFO = "aggr-relocation-info";
	public static final String XE_PARAM_ALLOW_MIXED_RPM = "allow-mixed-rpm";
	public static final String XE_PARAM_ALLOW_SAME_CARRIER = "allow-same-carrier";
	public static final String XE_PARAM_ALL_HOSTS = "all-hosts";
	public static final String XE_PARAM_ANON = "anon";
	public static final String XE_PARAM_APPLICATION_NAME = "application-name";
	public static final String XE_PARAM_APPLICATION_TYPE = "application-type";
	public static final String XE_PARAM_ATIME = "atime";
	public static final String XE_PARAM_ATTRIBUTE = "attribute";
	public static final String XE_PARAM_ATTRIBUTES = "attributes";
	public static final String XE_PARAM_AUTO_SNAPSHOTS_ENABLED="auto-snapshots-enabled";
	public static final String XE_PARAM_BASE_SNAPSHOT ="base-snapshot";
	public static final String XE_PARAM_CIFS="cifs";
	/**
	 * XE_PARAM_CIFS_ACL holds "acl" and XE_PARAM_CIFS_ACL_STRING holds "string". Both are short
	 * generic tokens without the "cifs" prefix of the field names, so the text sent is far shorter
	 * than the Java name suggests.
	 */
	public static final String XE_PARAM_CIFS_ACL="acl";
	public static final String XE_PARAM_CIFS_ACL_STRING="string";
	public static final String XE_PARAM_CIFS_ATTRIBUTE_CACHE_TTL = "attribute-cache-ttl";
	public static final String XE_PARAM_CIFS_DELAY_SECONDS = "cifs-delay-seconds";
	public static final String XE_PARAM_CIFS_SHARE="cifs-share";
	public static final String XE_PARAM_CIFS_SHARE_PROPERTIES = "cifs-share-properties";
	/**
	 * The two symlink keys differ by one letter in their Java names but differ in value.
	 * XE_PARAM_CIFS_SHARE_SYMLINK_PROPERTIE holds "symlink-properties", and
	 * XE_PARAM_CIFS_SHARE_SYMLINK_PROPERTIES holds "cifs-share-symlink-properties". Picking the
	 * wrong one sends a different element name.
	 */
	public static final String XE_PARAM_CIFS_SHARE_SYMLINK_PROPERTIE = "symlink-properties";
	public static final String XE_PARAM_CIFS_SHARE_SYMLINK_PROPERTIES = "cifs-share-symlink-properties";
	public static final String XE_PARAM_CLONE_CHILDREN = "clone-children";
	public static final String XE_PARAM_CLONE_CHILD_NAME = "clone-child-name";
	public static final String XE_PARAM_CLONE_ID = "clone-id";
	public static final String XE_PARAM_CLONE_PARENT = "clone-parent";
	/**
	 * The clone parent keys are "parent-snapshot-name" and "parent-volume-name", with no "clone-"
	 * prefix in the text even though the field names carry CLONE_. "clone-parent" itself is a
	 * separate key just above.
	 */
	public static final String XE_PARAM_CLONE_PARENT_SNAPSHOT_NAME="parent-snapshot-name";
	public static final String XE_PARAM_CLONE_PARENT_VOL_NAME = "parent-volume-name";
	public static final String XE_PARAM_CLUSTER_NAME = "cluster-name";
	public static final String XE_PARAM_CLUSTER_PEER_INFO = "cluster-peer-info";
	/**
	 * The field is spelled CONTAININT_AGGR, but it holds "containing-aggregate", the same text as
	 * XE_RESULT_CONTAINING_AGGREGATE. Both fields therefore name one element.
	 */
	public static final String XE_PARAM_CONTAININT_AGGR = "containing-aggregate";
	public static final String XE_PARAM_CREATION_TIMESTAMP="creation-timestamp";
	/**
	 * "desired-attributes" and "query" (XE_PARAM_QUERY, below) are separate request keys. Their
	 * text differs from the result key "attributes-list", so a reply element cannot be located by
	 * reusing either of these names.
	 */
	public static final String XE_PARAM_DESIRED_ATTRIBUTES = "desired-attributes";
	public static final String XE_PARAM_DESTINATION_LOCATION = "destination-location";
	public static final String XE_PARAM_DESTINATION_NODE_NAME ="destination-node-name";
	public static final String XE_PARAM_DESTINATION_PATH ="destination-path";
	public static final String XE_PARAM_DESTROY_FENCED_LUN ="destroy-fenced-lun";
	public static final String XE_PARAM_DIFF_SNAPSHOT="diff-snapshot";
	public static final String XE_PARAM_DISK_INFO = "disk-info";
	public static final String XE_PARAM_DISK_TYPE = "disk-type";
	public static final String XE_PARAM_EXPORTS_HOSTNAME_INFO = "exports-hostname-info";
	/**
	 * "exports-rule-info-2" is also declared as XE_RESULT_EXPORTFS_RULE_INFO_2, whose Java name
	 * says EXPORTFS while the text says "exports". Both constants hold the same string.
	 */
	public static final String XE_PARAM_EXPORTS_RULE_INFO_2 = "exports-rule-info-2";
	public static final String XE_PARAM_FILE_ACCESS_PROTOCOL = "file-access-protocol";
	public static final String XE_PARAM_FIX_PLEX ="fix-plex";
	public static final String XE_PARAM_FLAVOR = "flavor";
	/**
	 * "force" and "force-online" are distinct keys, and "destroy-fenced-lun" above is another
	 * separate flag. Sending "force" where "force-online" is expected names a different element.
	 */
	public static final String XE_PARAM_FORCE= "force";
	public static final String XE_PARAM_FORCE_ONLINE = "force-online";
	public static final String XE_PARAM_GET_CLONE_BACKING_SNAPSHOT ="get-clone-backing-snapshot";
	public static final String XE_PARAM_IGNORE_POOL_CHECKS = "ignore-pool-checks";
	public static final String XE_PARAM_IGROUP_PORTSET_NAME="initiator-group-portset-name";
	public static final String XE_PARAM_INCLUDE_FILE_ATTR = "include-file-attributes";
	public static final String XE_PARAM_INITIATOR = "initiator";
	public static final String XE_PARAM_INITIATOR_GROUP = "initiator-group";
	public static final String XE_PARAM_INITIATOR_GROUP_INFO = "initiator-group-info";
	public static final String XE_PARAM_INITIATOR_GROUP_NAME = "initiator-group-name";
	public static final String XE_PARAM_INITIATOR_GROUP_TYPE = "initiator-group-type";
	/**
	 * "is-7-mode-snapshot" is held by three fields: this one, XE_RESULT_IS_7_MODE_SNAPSHOT and
	 * XE_RESULT_SNAP_SEVEN_MODE. Any of them yields the same interned String.
	 */
	public static final String XE_PARAM_IS_7_MODE_SNAPSHOT="is-7-mode-snapshot";
	public static final String XE_PARAM_IS_NDO_CONTROLLER_UPGRADE = "is-ndo-controller-upgrade";
	public static final String XE_PARAM_IS_OVERRIDE_DESTINATION_CHECKS = "is-override-destination-checks";
	public static final String XE_PARAM_IS_OVERRIDE_VETOES = "is-override-vetoes";
	public static final String XE_PARAM_IS_RELOCATE_TO_HIGHER_VERSION = "is-relocate-to-higher-version";
	public static final String XE_PARAM_IS_UNIXGROUP = "is-unixgroup";
	public static final String XE_PARAM_JUNCTION_PATH = "junction-path";
	public static final String XE_PARAM_KEEP_SAME_UUID = "keep-same-uuid";
	public static final String XE_PARAM_LAG_TIME="lag-time";
	public static final String XE_PARAM_LAST_TRANSFER_DURATION="last-transfer-duration";
	public static final String XE_PARAM_LAST_TRANSFER_SIZE = "last-transfer-size";
	public static final String XE_PARAM_LOCATION="location";
	public static final String XE_PARAM_LOG_ONLY="log-only";
	public static final String XE_PARAM_LUN_CLONE_SNAPSHOT = "lun-clone-snapshot";
	public static final String XE_PARAM_LUN_INFO = "lun-info";
	public static final String XE_PARAM_MAXIMUM="maximum";
	/**
	 * "max-diffs" and "max-records" are the two "max-" limits in the request keys. Both are text
	 * keys; the numbers that go with them are held elsewhere as ints (MAX_DIFFSET, MAX_ITER_SIZE)
	 * or as text (DEFAULT_NEXT_MAX), so the caller converts as needed.
	 */
	public static final String XE_PARAM_MAX_DIFFS="max-diffs";
	public static final String XE_PARAM_MAX_RECORDS="max-records";
	public static final String XE_PARAM_MIRROR_DISKS = "mirror-disks";
	public static final String XE_PARAM_NAME="name";
	public static final String XE_PARAM_NET_INTERFACE_INFO = "net-interface-info";
	/**
	 * Three rename keys live side by side: "new-aggregate-name", "new-aggr-name" and "new-name".
	 * They are distinct strings, so the call being made decides which one must be sent.
	 */
	public static final String XE_PARAM_NEW_AGGREGATE_NAME="new-aggregate-name";
	public static final String XE_PARAM_NEW_AGGR_NAME="new-aggr-name";
	public static final String XE_PARAM_NEW_NAME="new-name";
	/**
	 * "next-tag" is also held by XE_RESULT_NEXT_TAG, so a value read from a reply under that name
	 * can be written into the next request under this one as the same string. XE_PARAM_TAG holds
	 * the different key "tag".
	 */
	public static final String XE_PARAM_NEXT_TAG="next-tag";
	public static final String XE_PARAM_NODE="node";
	public static final String XE_PARAM_NODES="nodes";
	public static final String XE_PARAM_NODE_NAME="node-name";
	public static final String XE_PARAM_OPTION_NAME="option-name";
	public static final String XE_PARAM_OPTION_VALUE="option-value";
	public static final String XE_PARAM_OS_TYPE="os-type";
	public static final String XE_PARAM_OVERRIDE_VFILER_OWENERSHIP ="override-vfiler-ownership";
	public static final String XE_PARAM_OWNING_VSERVER_NAME= "owning-vserver-name";
	/**
	 * The key text is "password". Only the element name lives here; the value sent with it comes
	 * from the calling code.
	 */
	public static final String XE_PARAM_PASSWORD="password";
	public static final String XE_PARAM_PATH="path";
	/**
	 * Three path keys share the stem: "pathname", the plural "pathnames" and "pathname-info".
	 * "path" just above and "system-path", "restore-path", "source-path" and "destination-path"
	 * elsewhere are further distinct keys.
	 */
	public static final String XE_PARAM_PATHNAME="pathname";
	public static final String XE_PARAM_PATHNAMES="pathnames";
	public static final String XE_PARAM_PATHNAME_INFO = "pathname-info";
	public static final String XE_PARAM_PEER_ADDRESSES = "peer-addresses";
	public static final String XE_PARAM_PERSISTENT="persistent";
	public static final String XE_PARAM_PLEX="plex";
	public static final String XE_PARAM_POLICY_NAME="policy-name";
	public static final String XE_PARAM_PRE_CHECK = "pre-check";
	public static final String XE_PARAM_QTREE_INFO="qtree-info";
	public static final String XE_PARAM_QUERY = "query";
	public static final String XE_PARAM_QUOTA ="quota";
	public static final String XE_PARAM_RAID_GROUP = "raid-group";
	public static final String XE_PARAM_READ_ONLY = "read-only";
	public static final String XE_PARAM_READ_WRITE ="read-write";
	public static final String XE_PARAM_REMOTE_INET_ADDRESS = "remote-inet-address";
	public static final String XE_PARAM_RESTORE_PATH="restore-path";
	public static final String XE_PARAM_RETURN_RECORD = "return-record";
	public static final String XE_PARAM_ROOT ="root";
	public static final String XE_PARAM_RULE="rule";
	public static final String XE_PARAM_RULES="rules";
	public static final String XE_PARAM_SECURITY_RULES="security-rules";
	public static final String XE_PARAM_SECURITY_RULE_INFO ="security-rule-info";
	public static final String XE_PARAM_SEC_FLAVOR="sec-flavor";
	public static final String XE_PARAM_SEC_FLAVOR_INFO = "sec-flavor-info";
	public static final String XE_PARAM_SESSION_ID = "session-id";
	public static final String XE_PARAM_SHARE_PROPERTIES = "share-properties";
	public static final String XE_PARAM_SNAPMIRROR_INFO="snapmirror-info";
	public static final String XE_PARAM_SNAPMIRROR_LABEL="snapmirror-label";
	public static final String XE_PARAM_SNAPOWNERS="snapowners";
	public static final String XE_PARAM_SNAPSHOT="snapshot";
	public static final String XE_PARAM_SNAPSHOTS="snapshots";
	/**
	 * "snapshot1" and "snapshot2" have no hyphen before the digit, unlike the hyphenated snapshot
	 * keys around them. A key built as "snapshot-" + 1 would not match.
	 */
	public static final String XE_PARAM_SNAPSHOT_1="snapshot1";
	public static final String XE_PARAM_SNAPSHOT_2="snapshot2";
	public static final String XE_PARAM_SNAPSHOT_INFO="snapshot-info";
	public static final String XE_PARAM_SNAPSHOT_NAME="snapshot-name";
	public static final String XE_PARAM_SNAPSHOT_POLICY="snapshot-policy";
	public static final String XE_PARAM_SOFTLOCK_NAME= "softlock-name";
	public static final String XE_PARAM_SOURCE_NODE_NAME ="source-node-name";
	public static final String XE_PARAM_SOURCE_PATH ="source-path";
	public static final String XE_PARAM_SYSTEM_INFO="system-info";
	public static final String XE_PARAM_SYSTEM_NAME="system-name";
	public static final String XE_PARAM_SYSTEM_PATH="system-path";
	public static final String XE_PARAM_TAG="tag";
	public static final String XE_PARAM_TARGET_NAME="target-name";
	public static final String XE_PARAM_TARGET_TYPE="target-type";
	public static final String XE_PARAM_TERSE="terse";
	public static final String XE_PARAM_TIMEOUT="timeout";
	public static final String XE_PARAM_UNMOUNT_VOLUMES = "unmount-volumes";
	public static final String XE_PARAM_USER_NAME="user-name";
	public static final String XE_PARAM_VALUE="value";
	public static final String XE_PARAM_VERBOSE="verbose";
	public static final String XE_PARAM_VFILER="vfiler";
	public static final String XE_PARAM_VICTIM_AGGREGATE = "victim-aggregate";
	public static final String XE_PARAM_VOLUME="volume";
	public static final String XE_PARAM_VOLUMES="volumes";
	public static final String XE_PARAM_VOLUME_ATTRIBUTES="volume-attributes";
	public static final String XE_PARAM_VOLUME_ID_ATTRIBUTES="volume-id-attributes";
	public static final String XE_PARAM_VOLUME_NAME="volume-name";
	public static final String XE_PARAM_VOLUME_NAMES="volume-names";
	public static final String XE_PARAM_VOLUME_SNAPSHOT_ATTRIBUTES="volume-snapshot-attributes";
	public static final String XE_PARAM_VSERVER="vserver";
	public static final String XE_PARAM_VSERVER_INFO = "vserver-info";
	public static final String XE_PARAM_VSERVER_NAME = "vserver-name";	
	
	/**
	 * Result Params
	 */
	
	public static final String XE_RESULT_ACCESSED_TIMESTAMP="accessed-timestamp";
	/**
	 * Result keys are the element names read from replies. Several share text with request keys or
	 * with each other, and equal literals are one interned String. XE_RESULT_ACL_INFO holds
	 * "user-acl-info", with a "user-" prefix its Java name does not show.
	 */
	public static final String XE_RESULT_ACCESS_RIGHTS="access-rights";
	public static final String XE_RESULT_ACCESS_TIME="access-time";
	public static final String XE_RESULT_ACL_INFO = "user-acl-info";	
	public static final String XE_RESULT_ACTIVE_ADDRESSES = "active-addresses";
	public static final String XE_RESULT_ACTUAL_PATHNAME = "actual-pathname";
	public static final String XE_RESULT_ADDRESS = "address";
	/**
	 * "address-family" and "addr-family" are both declared here as distinct strings.
	 * "inet-address", "ip-address" and "ipaddress" elsewhere in this block are likewise three
	 * different spellings and do not match one another.
	 */
	public static final String XE_RESULT_ADDRESS_FAMILY = "address-family";
	public static final String XE_RESULT_ADDR_FAMILY = "addr-family";
	public static final String XE_RESULT_ADMINISTRATIVE_STATUS = "administrative-status";
	public static final String XE_RESULT_ADMIN_HOST="admin-host";
	public static final String XE_RESULT_AGGREGATES = "aggregates";
	public static final String XE_RESULT_AGGREGATE_METADATA="aggregate-metadata";
	public static final String XE_RESULT_AGGREGATE_MIGRATION_TIMEOUT ="aggregate-migration-timeout";
	public static final String XE_RESULT_AGGREGATE_NAME="aggregate-name";
	public static final String XE_RESULT_AGGREGATE_SPACE = "aggregate-space";
	public static final String XE_RESULT_AGGREGATE_SPACE_DETAILS = "aggregate-space-details";
	public static final String XE_RESULT_AGGREGATE_SPACE_INFO = "aggregate-space-info";
	public static final String XE_RESULT_AGGREGATE_UUID="aggregate-uuid";
	public static final String XE_RESULT_AGGR_64BIT_UPGRADE_ATTRIBUTES="aggr-64bit-upgrade-attributes";
	public static final String XE_RESULT_AGGR_AVAILSIZE = "aggr-availsize";
	public static final String XE_RESULT_AGGR_FS_ATTRIBUTES="aggr-fs-attributes";
	public static final String XE_RESULT_AGGR_INODE_ATTRIBUTES="aggr-inode-attributes";
	public static final String XE_RESULT_AGGR_LIST="aggr-list";
	public static final String XE_RESULT_AGGR_NAME="aggr-name";
	public static final String XE_RESULT_AGGR_OWNERSHIP_ATTRIBUTES="aggr-ownership-attributes";
	public static final String XE_RESULT_AGGR_PERFORMANCE_ATTRIBUTES="aggr-performance-attributes";
	public static final String XE_RESULT_AGGR_RAID_ATTRIBUTES="aggr-raid-attributes";
	public static final String XE_RESULT_AGGR_SNAPLOCK_ATTRIBUTES="aggr-snaplock-attributes";
	public static final String XE_RESULT_AGGR_SNAPSHOT_ATTRIBUTES="aggr-snapshot-attributes";
	public static final String XE_RESULT_AGGR_SPACE_ATTRIBUTES="aggr-space-attributes";
	public static final String XE_RESULT_AGGR_STATUS_ATTRIBUTES="aggr-status-attributes";
	public static final String XE_RESULT_AGGR_VOLUME_COUNT_ATTRIBUTES="aggr-volume-count-attributes";
	public static final String XE_RESULT_ALIGNMENT= "alignment";
	public static final String XE_RESULT_ALLOWED_PROTOCOLS="allowed-protocols";
	public static final String XE_RESULT_ALLOWED_RAIDTYPES= "allowed-raidtypes";
	public static final String XE_RESULT_ALLOW_MIXED_RPM = "allow-mixed-rpm";
	public static final String XE_RESULT_ALL_HOSTS = "all-hosts";
	public static final String XE_RESULT_ANON="anon";
	public static final String XE_RESULT_ANTIVIRUS_ON_ACCESS_POLICY = "antivirus-on-access-policy";
	public static final String XE_RESULT_ATIME="atime";
	public static final String XE_RESULT_ATTRIBUTES="attributes";
	public static final String XE_RESULT_ATTRIBUTES_LIST="attributes-list";
	public static final String XE_RESULT_AUTH_MECHANISM="auth-mechanism";
	public static final String XE_RESULT_AUTH_STYLE = "auth-style";
	public static final String XE_RESULT_AUTH_TYPE= "auth-type";
	public static final String XE_RESULT_AUTO_SNAPSHOTS_ENABLED="auto-snapshots-enabled";
	public static final String XE_RESULT_AVAILABILITY = "availability";
	public static final String XE_RESULT_BAD_DISKS = "bad-disks";
	public static final String XE_RESULT_BASE_SNAPSHOT ="base-snapshot";
	public static final String XE_RESULT_BECOME_NODE_ROOT_AFTER_REBOOT = "become-node-root-after-reboot";
	/**
	 * XE_RESULT_BLOCKSIZE holds "block-size". The next two fields, XE_RESULT_BLOCKTYPE and
	 * XE_RESULT_BLOCK_TYPE, both hold "block-type", so either name reads the same element.
	 */
	public static final String XE_RESULT_BLOCKSIZE="block-size";
	public static final String XE_RESULT_BLOCKTYPE="block-type";	
	public static final String XE_RESULT_BLOCK_TYPE="block-type";
	public static final String XE_RESULT_BOARD_SPEED = "board-speed";
	public static final String XE_RESULT_BOARD_TYPE = "board-type";
	public static final String XE_RESULT_BOOTING="booting";
	public static final String XE_RESULT_BOOTING_RECEIVED="booting-received";
	public static final String XE_RESULT_BROADCAST="broadcast";
	public static final String XE_RESULT_BUSY="busy";
	public static final String XE_RESULT_BYPASS_TAKEOVER_OPTIMIZATION = "bypass-takeover-optimization";
	public static final String XE_RESULT_BYTES_USED = "bytes-used";
	/**
	 * XE_RESULT_CFO_PARTNER holds "partner", the same text as XE_RESULT_PARTNER further down. The
	 * two names are interchangeable.
	 */
	public static final String XE_RESULT_CFO_PARTNER = "partner";
	public static final String XE_RESULT_CG_ID= "cg-id";
	public static final String XE_RESULT_CHANGE_TYPE="change-type";
	public static final String XE_RESULT_CHECKSUM_STATUS = "checksum-status";
	public static final String XE_RESULT_CHECKSUM_STYLE = "checksum-style";
	public static final String XE_RESULT_CHECKSUM_TYPES = "checksum-types";
	public static final String XE_RESULT_CHOWN_MODE = "chown-mode";	
	public static final String XE_RESULT_CIFS_CACHING="caching";
	public static final String XE_RESULT_CIFS_CHANGE_NOTIFIES="change-notifies";
	public static final String XE_RESULT_CIFS_DESCRIPTION="description";
	public static final String XE_RESULT_CIFS_DIRUMASK="dir-umask";
	/**
	 * The keys starting with "cifs." use dots and underscores, not the hyphens most result keys
	 * use, for example "cifs.home_dir_namestyle" and "cifs.ipv6.enable". They must be matched
	 * character for character; turning them into the hyphen form would change the text.
	 */
	public static final String XE_RESULT_CIFS_ENABLE_SHARE_BROWSING = "cifs.enable_share_browsing";
	public static final String XE_RESULT_CIFS_FILEUMASK="file-umask";
	public static final String XE_RESULT_CIFS_FORCEGROUP="forcegroup";
	public static final String XE_RESULT_CIFS_HOME_DIRS_PUBLIC_FOR_ADMIN ="cifs.home_dirs_public_for_admin";
	public static final String XE_RESULT_CIFS_HOME_DIR_NAMESTYLE="cifs.home_dir_namestyle";
	public static final String XE_RESULT_CIFS_IDLE_TIMEOUT="cifs.idle_timeout";
	public static final String XE_RESULT_CIFS_IPV6_ENABLE="cifs.ipv6.enable";
	public static final String XE_RESULT_CIFS_ISABE= "is-access-based-enum";
	public static final String XE_RESULT_CIFS_IS_BROWSE="is-browse";
	public static final String XE_RESULT_CIFS_IS_NAME_SPACE_CAHCHING_ALLOWED= "is-name-space-caching-allowed";
	public static final String XE_RESULT_CIFS_IS_SYMLINK_STRICT= "is-symlink-strict-security";
	public static final String XE_RESULT_CIFS_IS_VOL_OFFLINE= "is-vol-offline";
	public static final String XE_RESULT_CIFS_IS_VSCAN="is-vscan";
	public static final String XE_RESULT_CIFS_IS_VSCAN_READ="is-vscanread";
	public static final String XE_RESULT_CIFS_IS_WIDELINK="is-widelink";
	public static final String XE_RESULT_CIFS_MAX_USERS="maxusers";
	public static final String XE_RESULT_CIFS_MOUNT_POINT="mount-point";
	/**
	 * The two NetBIOS keys and "Windows-type" below start with capital letters. XML element names
	 * and String.equals are both case-sensitive, so "netbios-domainname" would not match
	 * "NetBIOS-domainname".
	 */
	public static final String XE_RESULT_CIFS_NETBIOS_DOMAIN_NAME="NetBIOS-domainname";
	public static final String XE_RESULT_CIFS_NETBIOS_OVER_TCP_ENABLE="cifs.netbios_over_tcp.enable";
	public static final String XE_RESULT_CIFS_NETBIOS_SERVERNAME="NetBIOS-servername";
	public static final String XE_RESULT_CIFS_NFS_ROOT_IGNORE_ACL="cifs.nfs_root_ignore_acl";
	public static final String XE_RESULT_CIFS_OPLOCKS_ENABLE="cifs.oplocks.enable";
	public static final String XE_RESULT_CIFS_PATH="cifs-path";
	public static final String XE_RESULT_CIFS_PERM_CHECK_USE_GID="cifs.perm_check_use_gid";
	public static final String XE_RESULT_CIFS_PER_CLIENT_STATS_ENABLE="cifs.per_client_stats.enable";
	public static final String XE_RESULT_CIFS_PRESERVE_UNIX_SECURITY="cifs.preserve_unix_security";
	public static final String XE_RESULT_CIFS_RESTRICT_ANONYMOUS="cifs.restrict_anonymous";
	public static final String XE_RESULT_CIFS_RESTRICT_ANONYMOUS_ENABLE="cifs.restrict_anonymous.enable";
	/**
	 * XE_RESULT_CIFS_SECURITY_STYLE holds "security-style", the same text as
	 * XE_RESULT_SECURITY_STYLE further down, so the CIFS prefix in the name does not change the
	 * element read.
	 */
	public static final String XE_RESULT_CIFS_SECURITY_STYLE="security-style";
	public static final String XE_RESULT_CIFS_SERVER="cifs-server";
	public static final String XE_RESULT_CIFS_SESSIONS = "cifs-sessions";
	public static final String XE_RESULT_CIFS_SHARES = "cifs-shares";
	public static final String XE_RESULT_CIFS_SHARE_ACCESS_CONTOL = "cifs-share-access-control";
	public static final String XE_RESULT_CIFS_SHARE_ACLS = "cifs-share-acls";
	public static final String XE_RESULT_CIFS_SHARE_NAME="share-name";
	public static final String XE_RESULT_CIFS_SHOW_DOTFILES="cifs.show_dotfiles";
	public static final String XE_RESULT_CIFS_SHOW_SNAPSHOT="cifs.show_snapshot";
	public static final String XE_RESULT_CIFS_SYMLINKS_CYCLEGUARD="cifs.symlinks.cycleguard";
	public static final String XE_RESULT_CIFS_SYMLINKS_ENABLE="cifs.symlinks.enable";
	public static final String XE_RESULT_CIFS_UMASK="umask";
	public static final String XE_RESULT_CIFS_WINDOW_TYPE= "Windows-type";
	public static final String XE_RESULT_CLASS="class";
	public static final String XE_RESULT_CLONE_BACKING_SNAPSHOT ="clone-backing-snapshot";
	public static final String XE_RESULT_CLONE_ID="clone-id";
	public static final String XE_RESULT_CLONE_STATE="clone-state";
	public static final String XE_RESULT_CLUSTER_CONTACT = "cluster-contact";
	public static final String XE_RESULT_CLUSTER_IDENTITY_INFO = "cluster-identity-info";
	public static final String XE_RESULT_CLUSTER_LOCATION = "cluster-location";
	public static final String XE_RESULT_CLUSTER_NAME = "cluster-name";
	public static final String XE_RESULT_CLUSTER_NODE_INFO = "cluster-node-info";
	public static final String XE_RESULT_CLUSTER_SERIAL_NUMBER = "cluster-serial-number";
	public static final String XE_RESULT_CLUSTER_UUID = "cluster-uuid";
	public static final String XE_RESULT_CODE="code";
	public static final String XE_RESULT_COMMENT= "comment";
	public static final String XE_RESULT_COMMITMENT="commitment";
	public static final String XE_RESULT_COMPRESSED_DATA ="compressed-data";
	public static final String XE_RESULT_COMPRESSION_INFO ="compression-info";
	public static final String XE_RESULT_COMPRESSION_SAVED_PERCENTAGE ="compression-saved-percentage";
	public static final String XE_RESULT_COMPRESSION_SPACE_SAVED ="compression-space-saved";
	public static final String XE_RESULT_CONFIGURATIONS ="configurations";
	public static final String XE_RESULT_CONNECT = "connect";
	public static final String XE_RESULT_CONNECTED_TIME = "connected-time";
	/**
	 * "connection-id" is held both here and by XE_RESULT_ISCSI_CONN_ID. Its neighbour
	 * "connection-mode" is a separate key.
	 */
	public static final String XE_RESULT_CONNECTION_ID="connection-id";
	public static final String XE_RESULT_CONNECTION_MODE="connection-mode";
	public static final String XE_RESULT_CONSTITUENT_ROLE = "constituent-role";
	public static final String XE_RESULT_CONSUMED_SIZE= "consumed-size";
	public static final String XE_RESULT_CONTAINING_AGGREGATE="containing-aggregate";
	public static final String XE_RESULT_CONTAINING_AGGREGATE_NAME = "containing-aggregate-name";
	public static final String XE_RESULT_CONTAINING_AGGREGATE_UUID = "containing-aggregate-uuid";
	public static final String XE_RESULT_CONTAINS_LUN_CLONES = "contains-lun-clones";
	public static final String XE_RESULT_CONTENTS="contents";
	public static final String XE_RESULT_CONTINUOUSLY_AVAILABLE = "continuously-available";
	public static final String XE_RESULT_CONTROLLER_ADDRESS = "controller-address";
	public static final String XE_RESULT_CONTROL_PARTNER_AGGREGATES = "control-partner-aggregates";
	/**
	 * "convert_ucode", and "create_ucode" further down, use underscores. The related flags
	 * "is-convert-ucode-enabled" and "is-create-ucode-enabled" use hyphens, so the two forms are
	 * distinct strings.
	 */
	public static final String XE_RESULT_CONVERT_UCODE = "convert_ucode";
	public static final String XE_RESULT_COUNT="count";
	public static final String XE_RESULT_CPU_BUSYTIME="cpu-busytime";
	public static final String XE_RESULT_CPU_FIRMWARE_RELEASE = "cpu-firmware-release";
	public static final String XE_RESULT_CPU_MICROCODE_VERSION = "cpu-microcode-version";
	public static final String XE_RESULT_CPU_PART_NUMBER = "cpu-part-number";
	public static final String XE_RESULT_CPU_PROCESSOR_ID="cpu-processor-id";
	public static final String XE_RESULT_CPU_PROCESSOR_TYPE="cpu-processor-type";
	public static final String XE_RESULT_CPU_REVISION="cpu-revision";
	public static final String XE_RESULT_CPU_SERIAL_NUMBER= "cpu-serial-number";
	public static final String XE_RESULT_CREATE_UCODE = "create_ucode";
	public static final String XE_RESULT_CREATION_TIME = "creation-time";
	public static final String XE_RESULT_CREATION_TIMESTAMP ="creation-timestamp";
	public static final String XE_RESULT_CREATOR = "creator";
	public static final String XE_RESULT_CRTIME = "crtime";
	public static final String XE_RESULT_CTIME="ctime";
	public static final String XE_RESULT_CUMULATIVE_PERCENTAGE_OF_TOTAL_BLOCKS ="cumulative-percentage-of-total-blocks";
	public static final String XE_RESULT_CUMULATIVE_PERCENTAGE_OF_USED_BLOCKS ="cumulative-percentage-of-used-blocks";
	public static final String XE_RESULT_CUMULATIVE_TOTAL ="cumulative-total";
	public static final String XE_RESULT_CURRENT_MAX_TRANSFER_RATE = "current-max-transfer-rate";
	public static final String XE_RESULT_CURRENT_MODE = "current-mode";
	public static final String XE_RESULT_CURRENT_NODE = "current-node";
	public static final String XE_RESULT_CURRENT_PORT = "current-port";
	public static final String XE_RESULT_CURRENT_TIME = "current-time";
	public static final String XE_RESULT_CURRENT_TRANSFER_ERROR = "current-transfer-error";
	public static final String XE_RESULT_CURRENT_TRANSFER_PRIORITY= "current-transfer-priority";
	public static final String XE_RESULT_CURRENT_TRANSFER_TYPE= "current-transfer-type";
	public static final String XE_RESULT_DATA_PROTOCOL = "data-protocol";
	public static final String XE_RESULT_DATA_PROTOCOLS = "data-protocols";
	public static final String XE_RESULT_DAYS="days";
	public static final String XE_RESULT_DAYS_OF_MONTH="days-of-month";
	public static final String XE_RESULT_DAYS_OF_WEEK="days-of-week";
	public static final String XE_RESULT_DEDUPLICATION_SPACE_SAVED = "deduplication-space-saved";
	public static final String XE_RESULT_DEDUPLICATION_SPACE_SHARED = "deduplication-space-shared";
	public static final String XE_RESULT_DEFAULT_RAID_TYPE = "default-raidtype";
	public static final String XE_RESULT_DEFAULT_SIZE = "default-size";
	public static final String XE_RESULT_DEFAULT_UNIX_GROUP = "default-unix-group";
	public static final String XE_RESULT_DEFAULT_UNIX_USER="default-unix-user";
	public static final String XE_RESULT_DEFER_DELETE="defer-delete";
	public static final String XE_RESULT_DELETE_ORDER= "delete-order";	
	public static final String XE_RESULT_DEPENDENCY ="dependency";
	public static final String XE_RESULT_DESTINATION="destination";
	public static final String XE_RESULT_DESTINATION_CLUSTER="destination-cluster";
	public static final String XE_RESULT_DESTINATION_FILE="destination-file";
	public static final String XE_RESULT_DESTINATION_LOCATION = "destination-location";
	public static final String XE_RESULT_DESTINATION_PATH="destination-path";
	public static final String XE_RESULT_DESTINATION_SYSTEM="destination-system";
	public static final String XE_RESULT_DESTINATION_VOLUME="destination-volume";
	public static final String XE_RESULT_DESTINATION_VOLUME_NODE="destination-volume-node";
	public static final String XE_RESULT_DESTINATION_VSERVER="destination-vserver";
	public static final String XE_RESULT_DESTROY_LIST = "destroy-list";
	public static final String XE_RESULT_DEVICE_BINARY_ID = "device-binary-id";
	public static final String XE_RESULT_DEVICE_ID = "device-id";
	public static final String XE_RESULT_DEVICE_TEXT_ID = "device-text-id";
	public static final String XE_RESULT_DIRS="dirs";
	public static final String XE_RESULT_DISABLED = "disabled";
	public static final String XE_RESULT_DISALLOWED_PROTOCOLS="disallowed-protocols";
	public static final String XE_RESULT_DISKS="disks";
	public static final String XE_RESULT_DISK_COUNT="disk-count";
	public static final String XE_RESULT_DISK_LIMIT="disk-limit";
	public static final String XE_RESULT_DISK_TYPES = "disk-types";
	public static final String XE_RESULT_DISK_UID = "disk-uid";
	public static final String XE_RESULT_DISK_USED = "disk-used";
	public static final String XE_RESULT_DNS_DOMAIN_NAME = "dns-domain-name";
	public static final String XE_RESULT_DNS_INFO = "dns-info";
	public static final String XE_RESULT_DNS_SERVERS = "dns-servers";
	public static final String XE_RESULT_DOMAIN = "domain";
	public static final String XE_RESULT_DOMAIN_WORKGROUP ="domain-workgroup";
	public static final String XE_RESULT_DOS_BITS="dos-bits";
	public static final String XE_RESULT_DP_QTREE_SNAPMIRROR_DESTINATIONS="dp-qtree-snapmirror-destinations";
	public static final String XE_RESULT_DP_SNAPMIRROR_DESTINATIONS="dp-snapmirror-destinations";
	public static final String XE_RESULT_DSID="dsid";
	public static final String XE_RESULT_DUMPCORE="dumpcore";
	public static final String XE_RESULT_ELIGIBILITY ="eligibility";
	public static final String XE_RESULT_ENABLED = "enabled";
	public static final String XE_RESULT_ENABLE_EJUKEBOX ="enable-ejukebox";
	public static final String XE_RESULT_ENABLE_SNAPDIFF="enable-snapdiff";
	public static final String XE_RESULT_ENV_FAILED_FAN_COUNT = "env-failed-fan-count";
	public static final String XE_RESULT_ENV_FAILED_FAN_MESSAGE = "env-failed-fan-message";
	public static final String XE_RESULT_ENV_FAILED_POWER_SUPPLY_COUNT ="env-failed-power-supply-count";
	public static final String XE_RESULT_ENV_FAILED_POWER_SUPPLY_MESSAGE = "env-failed-power-supply-message";
	public static final String XE_RESULT_ENV_OVER_TEMPERATURE = "env-over-temperature";
	public static final String XE_RESULT_ERRNO="errno";
	public static final String XE_RESULT_EXPORTED_SNAPSHOT="exported-snapshot";
	public static final String XE_RESULT_EXPORTED_SNAPSHOT_TIMESTAMP="exported-snapshot-timestamp";
	public static final String XE_RESULT_EXPORTFS_RULE_INFO_2 ="exports-rule-info-2";
	public static final String XE_RESULT_EXTENT_ENABLED="extent-enabled";
	public static final String XE_RESULT_FAILOVER_GROUP="failover-group";
	public static final String XE_RESULT_FAILOVER_POLICY="failover-policy";
	public static final String XE_RESULT_FAST ="fast";
	public static final String XE_RESULT_FATTR="fattr";
	public static final String XE_RESULT_FC_DELEGS_ENABLED = "fc-delegs-enabled";
	public static final String XE_RESULT_FILENAME="filename";
	public static final String XE_RESULT_FILES ="files";
	public static final String XE_RESULT_FILESYSTEM_SIZE = "filesystem-size";
	public static final String XE_RESULT_FILES_PRIVATE_USED = "files-private-used";	
	public static final String XE_RESULT_FILES_TOTAL="files-total"; 		
	public static final String XE_RESULT_FILES_USED="files-used";
	public static final String XE_RESULT_FILE_INFO="file-info";
	public static final String XE_RESULT_FILE_LIMIT ="file-limit";
	public static final String XE_RESULT_FILE_SIZE="file-size";
	public static final String XE_RESULT_FILE_TYPE = "file-type";
	public static final String XE_RESULT_FIREWALL_POLICY = "firewall-policy";
	public static final String XE_RESULT_FIRMWARE = "firmware";
	public static final String XE_RESULT_FLAVOR="flavor";
	public static final String XE_RESULT_FLEXVOL_COUNT="flexvol-count";
	public static final String XE_RESULT_FLEXVOL_COUNT_COLLECTIVE="flexvol-count-collective";
	public static final String XE_RESULT_FLEXVOL_COUNT_STRIPED="flexvol-count-striped";
	public static final String XE_RESULT_FLOW_CONTROL = "flowcontrol";
	public static final String XE_RESULT_FREE_SPACE_REALLOC = "free-space-realloc";
	public static final String XE_RESULT_FSID = "fsid";
	/**
	 * The "fs-" keys parallel plain keys declared elsewhere: "fs-files-total" against
	 * "files-total", and "fs-size-used" against "size-used". They are different strings, so
	 * reading one in place of the other looks up a different element.
	 */
	public static final String XE_RESULT_FS_FILES_PRIVATE_USED = "fs-files-private-used";	
	public static final String XE_RESULT_FS_FILES_TOTAL = "fs-files-total"; 		
	public static final String XE_RESULT_FS_FILES_USED = "fs-files-used";
	public static final String XE_RESULT_FS_HYBRID_CACHE_SIZE_TOTAL ="fs-hybrid-cache-size-total";
	public static final String XE_RESULT_FS_INODEFILE_PRIVATE_CAPACITY ="fs-inodefile-private-capacity";
	public static final String XE_RESULT_FS_INODEFILE_PUBLIC_CAPACITY ="fs-inodefile-public-capacity";
	public static final String XE_RESULT_FS_MAXFILES_AVAILABLE = "fs-maxfiles-available";
	public static final String XE_RESULT_FS_MAXFILES_POSSIBLE = "fs-maxfiles-possible";
	public static final String XE_RESULT_FS_MAXFILES_USED = "fs-maxfiles-used";
	public static final String XE_RESULT_FS_PERCENT_INODE_USED_CAPACITY = "fs-percent-inode-used-capacity";
	public static final String XE_RESULT_FS_PERCENT_USED_CAPACITY = "fs-percent-used-capacity";
	public static final String XE_RESULT_FS_SIS_PERCENT_SAVED ="fs-sis-percent-saved";
	public static final String XE_RESULT_FS_SIS_SAVED_SPACE ="fs-sis-saved-space";
	public static final String XE_RESULT_FS_SIS_SHARED_SPACE ="fs-sis-shared-space";
	public static final String XE_RESULT_FS_SIZE_AVAILABLE ="fs-size-available";
	public static final String XE_RESULT_FS_SIZE_TOTAL="fs-size-total"; 		
	public static final String XE_RESULT_FS_SIZE_USED="fs-size-used";
	public static final String XE_RESULT_FS_SPACE_INFO="fs-space-info";
	public static final String XE_RESULT_FS_TOTAL_RESERVED_SPACE="fs-total-reserved-space";  	
	public static final String XE_RESULT_FTYPE="ftype"; 
	public static final String XE_RESULT_GENERATION = "generation";
	public static final String XE_RESULT_GIVEBACK_AUTO="giveback-auto";
	public static final String XE_RESULT_GIVEBACK_STATE = "giveback-state";
	public static final String XE_RESULT_GROUP = "group";
	public static final String XE_RESULT_GROUP_ID= "group-id";
	public static final String XE_RESULT_GROW_THRESHOLD_PERCENT = "grow-threshold-percent";
	public static final String XE_RESULT_GUARANTEE = "guarantee";
	public static final String XE_RESULT_HARD_LINKS_COUNT ="hard-links-count";
	/**
	 * "has-local-root" is held twice, here and by XE_RESULT_HAS_ROOT_VOL two fields below.
	 * "has-partner-root" in between is a distinct key.
	 */
	public static final String XE_RESULT_HAS_LOCAL_ROOT= "has-local-root";
	public static final String XE_RESULT_HAS_PARTNER_ROOT= "has-partner-root";
	public static final String XE_RESULT_HAS_ROOT_VOL="has-local-root";
	public static final String XE_RESULT_HA_POLICY = "ha-policy";
	public static final String XE_RESULT_HOME_ID = "home-id";
	public static final String XE_RESULT_HOME_NAME="home-name";
	public static final String XE_RESULT_HOME_NODE = "home-node";	
	public static final String XE_RESULT_HOME_PORT="home-port";
	public static final String XE_RESULT_HOST="host";
	public static final String XE_RESULT_HOST_IP="host-ip";
	public static final String XE_RESULT_HOST_NAME="host-name";
	public static final String XE_RESULT_HOURS="hours";
	public static final String XE_RESULT_HOURS_OF_DAY="hours-of-day";
	public static final String XE_RESULT_HWASSIST_ENABLE= "hwassist-enable";
	public static final String XE_RESULT_HWASSIST_HEALTH_CHECK_INTERVAL="hwassist-health-check-interval";
	public static final String XE_RESULT_HWASSIST_PARTNER_IP="hwassist-partner-ip";
	public static final String XE_RESULT_HWASSIST_PARTNER_PORT="hwassist-partner-port";
	public static final String XE_RESULT_HWASSIST_RETRY_COUNT = "hwassist-retry-count";
	public static final String XE_RESULT_HYBRID_CACHE_SIZE_TOTAL ="hybrid-cache-size-total";
	public static final String XE_RESULT_I2P_ENABLED="i2p-enabled";
	public static final String XE_RESULT_ID="id";
	public static final String XE_RESULT_IDLE_TIME="idle-time";
	public static final String XE_RESULT_IGNORE_ATIME="ignore-atime";
	public static final String XE_RESULT_IGNORE_INCONSISTENT="ignore-inconsistent";
	public static final String XE_RESULT_INCREMENT_SIZE = "increment-size";
	public static final String XE_RESULT_INET_ADDR = "inet-address";
	/**
	 * "initiator" is held by this field, by XE_RESULT_ISCSI_INITIATOR and by XE_PARAM_INITIATOR.
	 * The plural "initiators" and "initiators-name" just below are distinct keys.
	 */
	public static final String XE_RESULT_INITIATOR ="initiator";
	public static final String XE_RESULT_INITIATORS="initiators";	
	public static final String XE_RESULT_INITIATORS_NAME = "initiators-name";	
	public static final String XE_RESULT_INITIATOR_GROUPS="initiator-groups";
	public static final String XE_RESULT_INITIATOR_GROUP_ALUA_ENABLED = "initiator-group-alua-enabled";
	public static final String XE_RESULT_INITIATOR_GROUP_INFO = "initiator-group-info";
	public static final String XE_RESULT_INITIATOR_GROUP_NAME="initiator-group-name";
	public static final String XE_RESULT_INITIATOR_GROUP_OS_TYPE="initiator-group-os-type";
	public static final String XE_RESULT_INITIATOR_GROUP_REPORT_SCSI= "initiator-group-report-scsi-name-enabled";
	public static final String XE_RESULT_INITIATOR_GROUP_THROTTLE_BORROWED= "initiator-group-throttle-borrow";
	public static final String XE_RESULT_INITIATOR_GROUP_THROTTLE_RESERVED = "initiator-group-throttle-reserve";
	public static final String XE_RESULT_INITIATOR_GROUP_TYPE ="initiator-group-type";
	public static final String XE_RESULT_INITIATOR_GROUP_UUID= "initiator-group-uuid";
	public static final String XE_RESULT_INITIATOR_GROUP_VSA_ENABLED="initiator-group-vsa-enabled";
	public static final String XE_RESULT_INITIATOR_INFO="initiator-info";
	public static final String XE_RESULT_INITIATOR_NAME ="initiator-name";
	public static final String XE_RESULT_INODE = "inode";
	public static final String XE_RESULT_INODEFILE_PRIVATE_CAPACITY ="inodefile-private-capacity";
	public static final String XE_RESULT_INODEFILE_PUBLIC_CAPACITY ="inodefile-public-capacity";
	public static final String XE_RESULT_INODE_NUMBER = "inode-number";
	public static final String XE_RESULT_INSTANCE_UUID = "instance-uuid";
	public static final String XE_RESULT_INTERCONNECT_LINKS = "interconnect-links";
	public static final String XE_RESULT_INTERCONNECT_TYPE = "interconnect-type";
	public static final String XE_RESULT_INTERFACE = "interface";
	public static final String XE_RESULT_INTERFACE_CONFIG_INFO = "interface-config-info";
	public static final String XE_RESULT_INTERFACE_NAME = "interface-name";
	public static final String XE_RESULT_IN_NVFAILED_STATE = "in-nvfailed-state";
	public static final String XE_RESULT_IPADDRESS = "ipaddress";
	public static final String XE_RESULT_IPSPACE = "ipspace";
	public static final String XE_RESULT_IPSPACE_NAME = "ipspace-name";
	/**
	 * The field name speaks of IPv6 duplicate detection, but the text is "dad-attempts". A lookup
	 * by a name derived from the field would miss it.
	 */
	public static final String XE_RESULT_IPV6DUP_DETECTION = "dad-attempts";
	public static final String XE_RESULT_IP_ADDRESS_INFO = "ip-address-info";
	public static final String XE_RESULT_ISCSI_ADAPTERS ="iscsi-adapters";
	public static final String XE_RESULT_ISCSI_ADAPTER_NAME = "adapter-name";
	public static final String XE_RESULT_ISCSI_ASYNC_MSG="async-msg";
	public static final String XE_RESULT_ISCSI_AUTH_METHOD ="authentication-method";
	public static final String XE_RESULT_ISCSI_AUTO_CHAP_POLICY="auth-chap-policy";
	public static final String XE_RESULT_ISCSI_CDB_STATS ="iscsi-cdb-stats";
	public static final String XE_RESULT_ISCSI_CMD_STATE= "cmd-state";
	public static final String XE_RESULT_ISCSI_CMD_SUB_ID="cmd-sub-id";
	public static final String XE_RESULT_ISCSI_CMD_TYPE= "cmd-type";
	public static final String XE_RESULT_ISCSI_CMD_WIN_SIZE="cmd-window-size";
	public static final String XE_RESULT_ISCSI_CONFIG_ADAPTERS="iscsi-config-adapters";
	public static final String XE_RESULT_ISCSI_CONN_ID = "connection-id";
	public static final String XE_RESULT_ISCSI_CONN_INITIATORS ="iscsi-connected-initiators";	
	public static final String XE_RESULT_ISCSI_CONN_LIST_ENTRIES = "iscsi-connection-list-entries";
	public static final String XE_RESULT_ISCSI_CONN_STATE = "connection-state";
	public static final String XE_RESULT_ISCSI_DATA_DIGEST ="data-digest";
	public static final String XE_RESULT_ISCSI_DATA_DIGEST_ENABLED = "data-digest-enabled";
	public static final String XE_RESULT_ISCSI_DATA_IN = "data-in";
	public static final String XE_RESULT_ISCSI_DATA_IN_BLOCKS = "data-in-blocks";
	public static final String XE_RESULT_ISCSI_DATA_OUT="data-out";
	public static final String XE_RESULT_ISCSI_DATA_OUT_BLOCKS="data-out-blocks";
	public static final String XE_RESULT_ISCSI_DATA_PDU_INORDER="data-pdu-in-order";
	public static final String XE_RESULT_ISCSI_DATA_SEQ_INORDER="data-sequence-in-order";	
	public static final String XE_RESULT_ISCSI_DEFAULT_TIME_TO_RETAIN="default-time-to-retain";
	public static final String XE_RESULT_ISCSI_DEFAULT_TIME_TO_WAIT="default-time-to-wait";
	/**
	 * Like the cifs option keys, "iscsi.enable", "iscsi.isns.rev",
	 * "iscsi.max_connections_per_session" and "iscsi.max_error_recovery_level" are dotted keys
	 * with underscores. They are matched exactly and not converted to hyphens.
	 */
	public static final String XE_RESULT_ISCSI_ENABLE="iscsi.enable";
	public static final String XE_RESULT_ISCSI_ERR_RECOVER_LEVEL="error-recovery-level";
	public static final String XE_RESULT_ISCSI_ERR_STATS ="iscsi-error-stats";
	public static final String XE_RESULT_ISCSI_ERR_STATUS = "error-status";
	public static final String XE_RESULT_ISCSI_FAILED_LOGINS ="failed-logins";
	public static final String XE_RESULT_ISCSI_FAILED_LOGOUT = "failed-logouts";
	public static final String XE_RESULT_ISCSI_FAILED_TASK_MGT = "failed-task-mgt";
	public static final String XE_RESULT_ISCSI_FAILED_TXT_CMD ="failed-text-cmd";
	public static final String XE_RESULT_ISCSI_FIRST_BURST_LEN="first-burst-length";
	public static final String XE_RESULT_ISCSI_HAS_SESSION = "has-session";
	public static final String XE_RESULT_ISCSI_HDR_DIGEST = "hdr-digest";
	public static final String XE_RESULT_ISCSI_HEADER_DIGEST_ENABLED = "header-digest-enabled";
	public static final String XE_RESULT_ISCSI_IMMEDIATE_DATA_ENABLED ="immediate-data-enabled";
	public static final String XE_RESULT_ISCSI_INITIATOR ="initiator";
	public static final String XE_RESULT_ISCSI_INITIATOR_GROUP_LIST ="initiator-group-list";
	public static final String XE_RESULT_ISCSI_INITIATOR_LIST_ENTRIES ="iscsi-initiator-list-entries";
	public static final String XE_RESULT_ISCSI_INIT_ALIASNAME = "initiator-aliasname";
	public static final String XE_RESULT_ISCSI_INIT_MAX_RCV_DATA_SEG_LEN ="initiator-max-rcv-data-segment-length";
	public static final String XE_RESULT_ISCSI_INIT_NODENAME ="initiator-nodename";
	public static final String XE_RESULT_ISCSI_INIT_R2T_ENABLED ="initial-r2t-enabled";
	public static final String XE_RESULT_ISCSI_INTERFACE_ENABLED = "is-interface-enabled";
	public static final String XE_RESULT_ISCSI_INTERFACE_LIST_ENTRIES ="iscsi-interface-list-entries";
	/**
	 * "interface-name" is held both here and by XE_RESULT_INTERFACE_NAME, and "connection-id" both
	 * by XE_RESULT_ISCSI_CONN_ID and by XE_RESULT_CONNECTION_ID. The ISCSI_ prefix in these field
	 * names does not change the element text.
	 */
	public static final String XE_RESULT_ISCSI_INTERFACE_NAME = "interface-name";
	public static final String XE_RESULT_ISCSI_INTERFACE_TPGROUP_NAME = "tpgroup-name";
	public static final String XE_RESULT_ISCSI_INVALID_HEADER ="invalid-header";
	public static final String XE_RESULT_ISCSI_IP_ADDR = "ip-address";
	public static final String XE_RESULT_ISCSI_IP_PORT = "ip-port";
	public static final String XE_RESULT_ISCSI_ISID= "isid";
	public static final String XE_RESULT_ISCSI_ISM_ID  = "ism-id"; 
	public static final String XE_RESULT_ISCSI_ISNS_REV  = "iscsi.isns.rev"; 
	public static final String XE_RESULT_ISCSI_LOCAL_IP_ADDR  = "local-ip-address"; 
	public static final String XE_RESULT_ISCSI_LOCAL_IP_PORT  = "local-ip-port"; 
	public static final String XE_RESULT_ISCSI_LOGIN_REQ  = "login-req"; 
	public static final String XE_RESULT_ISCSI_LOGIN_RSP  = "login-rsp"; 
	public static final String XE_RESULT_ISCSI_LOGOUT_REQ  = "logout-req"; 
	public static final String XE_RESULT_ISCSI_LOGOUT_RSP  = "logout-rsp"; 
	public static final String XE_RESULT_ISCSI_MAX_BURST_LEN="max-burst-length";
	public static final String XE_RESULT_ISCSI_MAX_CONNECTIONS_PER_SESSION ="iscsi.max_connections_per_session";
	public static final String XE_RESULT_ISCSI_MAX_CONNS ="max-connections";
	public static final String XE_RESULT_ISCSI_MAX_ERROR_RECOVERY_LEVEL="iscsi.max_error_recovery_level";
	public static final String XE_RESULT_ISCSI_MAX_OUTSTANDING_R2T="max-outstanding-r2t";
	public static final String XE_RESULT_ISCSI_NOP_IN="nop-in";
	public static final String XE_RESULT_ISCSI_NOP_OUT="nop-out";
	public static final String XE_RESULT_ISCSI_OUTBOUND_USER_NAME="outbound-user-name";
	public static final String XE_RESULT_ISCSI_OUTSIDE_CMD_WIN="outside-cmd-sn-window";
	public static final String XE_RESULT_ISCSI_PORTAL_ADDR="portal-addresses";
	public static final String XE_RESULT_ISCSI_PORTAL_GRP_ID="portal-group-id";
	public static final String XE_RESULT_ISCSI_PORTAL_LIST_ENTRIES="iscsi-portal-list-entries";
	public static final String XE_RESULT_ISCSI_RCV_WIN_SIZE = "rcv-window-size";
	public static final String XE_RESULT_ISCSI_READY_TO_TRANSMIT = "ready-to-transmit";
	public static final String XE_RESULT_ISCSI_RECEIVED_STATS ="iscsi-received-stats";	
	public static final String XE_RESULT_ISCSI_REJECT = "reject";	
	public static final String XE_RESULT_ISCSI_REMOTE_IP_ADDR="remote-ip-address";
	public static final String XE_RESULT_ISCSI_REMOTE_IP_PORT="remote-ip-port";
	public static final String XE_RESULT_ISCSI_SCSI_CMD = "scsi-cmd";
	public static final String XE_RESULT_ISCSI_SCSI_RSP ="scsi-rsp";
	public static final String XE_RESULT_ISCSI_SECURITY_ENTRIES="iscsi-security-entries";
	/**
	 * "is-available" is held both here and by XE_RESULT_IS_AVAILABLE. Either field reads the same
	 * element.
	 */
	public static final String XE_RESULT_ISCSI_SERVICE_IS_AVAILABLE = "is-available";
	public static final String XE_RESULT_ISCSI_SESSION_CMD_LIST_ENTRIES ="iscsi-session-cmd-list-entries";	
	public static final String XE_RESULT_ISCSI_SESSION_CONN_LIST_ENTRIES ="iscsi-session-connection-list-entries";
	public static final String XE_RESULT_ISCSI_SESSION_LIST_ENTRIES ="iscsi-session-list-entries";
	public static final String XE_RESULT_ISCSI_SESSION_TYPE= "session-type";
	public static final String XE_RESULT_ISCSI_SNACK ="snack";
	public static final String XE_RESULT_ISCSI_STATS = "iscsi-stats";
	public static final String XE_RESULT_ISCSI_STATS_INFO = "iscsi-received-stats-info";
	public static final String XE_RESULT_ISCSI_SUCCESS_STATUS ="success-status";
	public static final String XE_RESULT_ISCSI_TARGET_MAX_RCV_DATA_SEG_LEN ="target-max-rcv-data-segment-length";
	public static final String XE_RESULT_ISCSI_TARGET_SESSION_ID = "target-session-id";
	public static final String XE_RESULT_ISCSI_TASK_MGT_CMD = "scsi-task-mgt-cmd";
	public static final String XE_RESULT_ISCSI_TASK_MGT_RSP ="scsi-task-mgt-rsp";
	public static final String XE_RESULT_ISCSI_TEXT_REQ = "text-req";
	public static final String XE_RESULT_ISCSI_TEXT_RSP = "text-rsp";
	/**
	 * XE_RESULT_ISCSI_TOTAL holds "total", the same text as XE_RESULT_TOTAL further down.
	 */
	public static final String XE_RESULT_ISCSI_TOTAL="total";
	public static final String XE_RESULT_ISCSI_TPGROUP_ALUA_PREF= "tpgroup-alua-preferred";
	public static final String XE_RESULT_ISCSI_TPGROUP_ALUA_STATE="tpgroup-alua-state";
	public static final String XE_RESULT_ISCSI_TPGROUP_INTERFACE_LIST_ENTRIES ="interface-list-entries";
	public static final String XE_RESULT_ISCSI_TPGROUP_LIST_ENTRIES="iscsi-tpgroup-list-entries";
	public static final String XE_RESULT_ISCSI_TPGROUP_TAG ="tpgroup-tag";
	public static final String XE_RESULT_ISCSI_TRANSMIT_STATS="iscsi-transmitted-stats";
	public static final String XE_RESULT_ISCSI_UNKOWN ="unknown";
	public static final String XE_RESULT_IS_64_BIT_UPGRADE_IN_PROGRESS ="is-64-bit-upgrade-in-progress";
	public static final String XE_RESULT_IS_7_MODE_SNAPSHOT="is-7-mode-snapshot";
	public static final String XE_RESULT_IS_ACCESS_TIME_CHANGE_IGNORED="is-access-time-change-ignored";
	public static final String XE_RESULT_IS_ATIME_UPDATE_ENABLED= "is-atime-update-enabled";
	public static final String XE_RESULT_IS_AUTODELETE_ENABLED="is-autodelete-enabled";
	public static final String XE_RESULT_IS_AUTO_REVERT= "is-auto-revert";
	public static final String XE_RESULT_IS_AUTO_UPDATE="is-auto-update";
	public static final String XE_RESULT_IS_AVAILABLE= "is-available";
	public static final String XE_RESULT_IS_CACHE_TIER= "is-cache-tier";
	public static final String XE_RESULT_IS_CHECKSUM_ENABLED= "is-checksum-enabled";
	public static final String XE_RESULT_IS_CLONE="is-clone";
	public static final String XE_RESULT_IS_CLONE_AUTODELETE_ENABLED="is-clone-autodelete-enabled";
	/**
	 * The field name is spelled CLUSTEERED, but the text is "is-clustered", so the element read is
	 * spelled normally.
	 */
	public static final String XE_RESULT_IS_CLUSTEERED = "is-clustered";
	public static final String XE_RESULT_IS_CLUSTER_VOLUME = "is-cluster-volume";
	public static final String XE_RESULT_IS_COMPRESSION_ENABLED ="is-compression-enabled";
	public static final String XE_RESULT_IS_CONSTITUENT = "is-constituent";
	public static final String XE_RESULT_IS_CONSTITUENT_SNAPSHOT= "is-constituent-snapshot";	
	public static final String XE_RESULT_IS_CONVERT_UCODE_ENABLED ="is-convert-ucode-enabled";
	public static final String XE_RESULT_IS_COPIED_FOR_TRANSITION = "is-copied-for-transition";
	public static final String XE_RESULT_IS_COPY_OFFLOAD_ENABLED= "is-copy-offload-enabled";
	public static final String XE_RESULT_IS_CREATE_UCODE_ENABLED = "is-create-ucode-enabled";
	public static final String XE_RESULT_IS_DATA_PROTECTION_MIRROR = "is-data-protection-mirror";
	public static final String XE_RESULT_IS_DEMO = "is-demo";
	/**
	 * "is-enabled" is also held by XE_RESULT_NFS_IS_ENABLED. The NFS prefix on that field leaves
	 * the text unchanged.
	 */
	public static final String XE_RESULT_IS_ENABLED = "is-enabled";
	/**
	 * "is-epsilon-node" is held here and again by XE_RESULT_IS_NODE_EPSILON. The two differ only
	 * in the word order of their Java names.
	 */
	public static final String XE_RESULT_IS_EPSILON_NODE ="is-epsilon-node";
	public static final String XE_RESULT_IS_ETC="is-etc";
	public static final String XE_RESULT_IS_EXPIRED="is-expired";
	public static final String XE_RESULT_IS_EXPORTPOLICY_ENABLED="is-exportpolicy-enabled";
	public static final String XE_RESULT_IS_FILESYS_SIZE_FIXED="is-filesys-size-fixed";
	public static final String XE_RESULT_IS_HEALTHY = "is-healthy";
	public static final String XE_RESULT_IS_HOME = "is-home";
	public static final String XE_RESULT_IS_HYBRID="is-hybrid";
	public static final String XE_RESULT_IS_HYBRID_ENABLED ="is-hybrid-enabled";
	public static final String XE_RESULT_IS_INCONSISTENT="is-inconsistent";
	public static final String XE_RESULT_IS_INTERCONNECT_UP= "is-interconnect-up";
	public static final String XE_RESULT_IS_INVALID= "is-invalid";
	public static final String XE_RESULT_IS_IN_SNAPMIRROR_JUMPAHEAD = "is-in-snapmirror-jumpahead";
	public static final String XE_RESULT_IS_IPV4_LINK_LOCAL="is-ipv4-link-local";
	public static final String XE_RESULT_IS_JUNCTION_ACTIVE ="is-junction-active";
	public static final String XE_RESULT_IS_LICENSED = "is-licensed";
	public static final String XE_RESULT_IS_LOAD_SHARING_MIRROR = "is-load-sharing-mirror";
	public static final String XE_RESULT_IS_LOCAL_AUTH_ENABLED= "is-local-auth-enabled";
	public static final String XE_RESULT_IS_LOCAL_USERS_AND_GROUPS_ENABLED ="is-local-users-and-groups-enabled";
	public static final String XE_RESULT_IS_MANAGED_BY_SERVICE ="is-managed-by-service";
	public static final String XE_RESULT_IS_MOUNT_ROOTONLY_ENABLED="is-mount-rootonly-enabled";
	public static final String XE_RESULT_IS_MOVE_MIRROR ="is-move-mirror";
	public static final String XE_RESULT_IS_MOVING="is-moving";
	public static final String XE_RESULT_IS_NFO_ENABLED = "is-nfo-enabled";
	public static final String XE_RESULT_IS_NFSV2_ENABLED = "is-nfsv2-enabled";
	public static final String XE_RESULT_IS_NFSV3_CONNECTION_DROP_ENABLED ="is-nfsv3-connection-drop-enabled";
	public static final String XE_RESULT_IS_NFSV3_ENABLED = "is-nfsv3-enabled";
	public static final String XE_RESULT_IS_NFSV3_FSID_CHANGE_ENABLED ="is-nfsv3-fsid-change-enabled";
	public static final String XE_RESULT_IS_NFSV40_ACL_ENABLED= "is-nfsv40-acl-enabled";
	public static final String XE_RESULT_IS_NFSV40_ENABLED = "is-nfsv40-enabled";
	public static final String XE_RESULT_IS_NFSV40_MIGRATION_ENABLED = "is-nfsv40-migration-enabled";
	public static final String XE_RESULT_IS_NFSV40_READ_DELEGATION_ENABLED ="is-nfsv40-read-delegation-enabled";
	public static final String XE_RESULT_IS_NFSV40_REFERRALS_ENABLED ="is-nfsv40-referrals-enabled";
	public static final String XE_RESULT_IS_NFSV40_REQ_OPEN_CONFIRM_ENABLED = "is-nfsv40-req-open-confirm-enabled";
	public static final String XE_RESULT_IS_NFSV40_WRITE_DELEGATION_ENABLED ="is-nfsv40-write-delegation-enabled";	
	public static final String XE_RESULT_IS_NFSV41_ACL_ENABLED =  "is-nfsv41-acl-enabled";
	public static final String XE_RESULT_IS_NFSV41_ACL_PRESERVE_ENABLED = "is-nfsv41-acl-preserve-enabled";
	public static final String XE_RESULT_IS_NFSV41_ENABLED = "is-nfsv41-enabled";
	public static final String XE_RESULT_IS_NFSV41_MIGRATION_ENABLED= "is-nfsv41-migration-enabled";
	public static final String XE_RESULT_IS_NFSV41_PNFS_ENABLED = "is-nfsv41-pnfs-enabled";
	public static final String XE_RESULT_IS_NFSV41_PNFS_STRIPED_VOLUMES_ENABLED ="is-nfsv41-pnfs-striped-volumes-enabled";
	public static final String XE_RESULT_IS_NFSV41_READ_DELEGATION_ENABLED ="is-nfsv41-read-delegation-enabled";
	public static final String XE_RESULT_IS_NFSV41_REFERRALS_ENABLED = "is-nfsv41-referrals-enabled";
	public static final String XE_RESULT_IS_NFSV41_STATE_PROTECTION_ENABLED= "is-nfsv41-state-protection-enabled";
	public static final String XE_RESULT_IS_NFSV41_WRITE_DELEGATION_ENABLED ="is-nfsv41-write-delegation-enabled";
	public static final String XE_RESULT_IS_NFSV4_FSID_CHANGE_ENABLED ="is-nfsv4-fsid-change-enabled";
	public static final String XE_RESULT_IS_NFSV4_NUMERIC_IDS_ENABLED= "is-nfsv4-numeric-ids-enabled";
	public static final String XE_RESULT_IS_NFS_ACCESS_ENABLED= "is-nfs-access-enabled";
	public static final String XE_RESULT_IS_NFS_ROOTONLY_ENABLED="is-nfs-rootonly-enabled";
	public static final String XE_RESULT_IS_NODE_CLUSTER_ELIGIBLE = "is-node-cluster-eligible";
	public static final String XE_RESULT_IS_NODE_EPSILON="is-epsilon-node";
	public static final String XE_RESULT_IS_NODE_HEALTHY = "is-node-healthy";
	public static final String XE_RESULT_IS_NODE_ROOT = "is-node-root";
	public static final String XE_RESULT_IS_NVFAIL_ENABLED="is-nvfail-enabled";
	public static final String XE_RESULT_IS_ONLINE = "is-online";
	public static final String XE_RESULT_IS_OPEN_FILE_BACKUP_ALLOWED ="is-open-file-backup-allowed";
	public static final String XE_RESULT_IS_PASSWORD_COMPLEXITY_REQUIRED ="is-password-complexity-required";
	/**
	 * The field name ends in UTF_ENCODED, but the text is "is-primary-path-utf8-encoded", with the
	 * digit 8.
	 */
	public static final String XE_RESULT_IS_PRIMARY_PATH_UTF_ENCODED= "is-primary-path-utf8-encoded";
	public static final String XE_RESULT_IS_QUIESCED_IN_MEMORY ="is-quiesced-in-memory";
	public static final String XE_RESULT_IS_QUIESCED_ON_DISK ="is-quiesced-on-disk";
	public static final String XE_RESULT_IS_RECOMPUTING_PARITY="is-recomputing-parity";
	public static final String XE_RESULT_IS_RECONSTRUCTING= "is-reconstructing";
	public static final String XE_RESULT_IS_REFERRAL_ENABLED = "is-referral-enabled";
	public static final String XE_RESULT_IS_REPLICA_VOLUME="is-replica-volume";
	public static final String XE_RESULT_IS_REPOSITORY_VSERVER="is-repository-vserver";
	public static final String XE_RESULT_IS_RESTORE_INACCESSIBLE ="is-restore-inaccessible";
	public static final String XE_RESULT_IS_RESYNCING = "is-resyncing";
	public static final String XE_RESULT_IS_SHADOWCOPY_ENABLED = "is-shadowcopy-enabled";
	public static final String XE_RESULT_IS_SIGNING_REQUIRED="is-signing-required";
	public static final String XE_RESULT_IS_SIS_LOGGING_ENABLED ="is-sis-logging-enabled";
	public static final String XE_RESULT_IS_SIS_VOLUME ="is-sis-volume";
	public static final String XE_RESULT_IS_SITE="is-site";
	public static final String XE_RESULT_IS_SMB2_ENABLED= "is-smb2-enabled";
	public static final String XE_RESULT_IS_SMB3_ENABLED = "is-smb3-enabled";
	public static final String XE_RESULT_IS_SNAPLOCK="is-snaplock";
	public static final String XE_RESULT_IS_SNAPSHOT_AUTO_CREATE_ENABLED ="is-snapshot-auto-create-enabled";
	public static final String XE_RESULT_IS_SNAPSHOT_AUTO_DELETE_ENABLED="is-snapshot-auto-delete-enabled";
	public static final String XE_RESULT_IS_SPACE_ALLOC_ENABLED="is-space-alloc-enabled";
	public static final String XE_RESULT_IS_SPACE_GUARANTEE_ENABLED = "is-space-guarantee-enabled";
	public static final String XE_RESULT_IS_SPACE_RESERVATION_ENABLED="is-space-reservation-enabled";
	public static final String XE_RESULT_IS_SPARE_LOW ="is-spare-low";
	public static final String XE_RESULT_IS_SUSPENDED="is-suspended";
	public static final String XE_RESULT_IS_TRANSITIONED="is-transitioned";
	public static final String XE_RESULT_IS_UNRECOVERABLE ="is-unrecoverable";
	public static final String XE_RESULT_IS_USE_JUNCTIONS_AS_REPARSE_POINTS_ENABLED = "is-use-junctions-as-reparse-points-enabled";
	public static final String XE_RESULT_IS_VOLUME_IN_CUTOVER = "is-volume-in-cutover";
	public static final String XE_RESULT_IS_VSERVER_ROOT="is-vserver-root";
	public static final String XE_RESULT_IS_VSTORAGE_ENABLED="is-vstorage-enabled";
	public static final String XE_RESULT_IS_WINS_ENABLED="is-wins-enabled";
	public static final String XE_RESULT_JUNCTION_PATH="junction-path";
	public static final String XE_RESULT_KEEP="keep";
	public static final String XE_RESULT_KERBEROS_CLOCK_SKEW="kerberos-clock-skew";
	public static final String XE_RESULT_KERBEROS_RENEW_AGE="kerberos-renew-age";
	public static final String XE_RESULT_KERBEROS_TICKET_AGE="kerberos-ticket-age";
	public static final String XE_RESULT_KILL_PACKETS="kill-packets";
	public static final String XE_RESULT_LAG_TIME="lag-time";
	public static final String XE_RESULT_LANGUAGE="language";
	public static final String XE_RESULT_LANGUAGE_CODE= "language-code";
	public static final String XE_RESULT_LAST_SCRUB_TIMESTAMP = "last-scrub-timestamp";
	public static final String XE_RESULT_LAST_TRANSFER_DURATION="last-transfer-duration";
	public static final String XE_RESULT_LAST_TRANSFER_END_TIMESTAMP="last-transfer-end-timestamp";
	public static final String XE_RESULT_LAST_TRANSFER_ERROR="last-transfer-error";
	public static final String XE_RESULT_LAST_TRANSFER_FROM="last-transfer-from";	
	public static final String XE_RESULT_LAST_TRANSFER_FROM_PATH= "last-transfer-from-path";
	public static final String XE_RESULT_LAST_TRANSFER_FROM_SYSTEM= "last-transfer-from-system";	
	public static final String XE_RESULT_LAST_TRANSFER_SIZE = "last-transfer-size";
	public static final String XE_RESULT_LAST_TRANSFER_TYPE = "last-transfer-type";
	public static final String XE_RESULT_LICENSES="licenses";
	public static final String XE_RESULT_LICENSE_V_SERIES ="v-series";
	public static final String XE_RESULT_LIF_ADDRESS="lif-address";
	public static final String XE_RESULT_LIF_TYPE = "lif-type";
	public static final String XE_RESULT_LIF_UUID = "lif-uuid";
	public static final String XE_RESULT_LINKS="links";
	public static final String XE_RESULT_LISTEN_FOR_DNS_QUERY = "listen-for-dns-query";
	public static final String XE_RESULT_LOCALITY = "locality";
	public static final String XE_RESULT_LOCAL_FIRMWARE_PROGRESS ="local-firmware-progress";
	public static final String XE_RESULT_LOCAL_FIRMWARE_STATE ="local-firmware-state";
	public static final String XE_RESULT_LOCAL_IN_HEADSWAP = "local-in-headswap";
	public static final String XE_RESULT_LOCAL_MAILBOX_DISKS = "local-mailbox-disks";
	public static final String XE_RESULT_LOCAL_TIME = "local-time";
	public static final String XE_RESULT_LOGS_UNSYNCED_COUNT = "logs-unsynced-count";
	public static final String XE_RESULT_LUNID="lun-id";
	public static final String XE_RESULT_LUNS="luns";
	public static final String XE_RESULT_LUN_BACKING_SNAP="backing-snapshot";	
	public static final String XE_RESULT_LUN_MULTIPROT_TYPE= "multiprotocol-type";
	public static final String XE_RESULT_MAC_ADDRESS = "mac-address";
	public static final String XE_RESULT_MAILBOX= "mailbox";
	public static final String XE_RESULT_MAJOR= "major";
	public static final String XE_RESULT_MAJOR_VERSION  = "major-version";
	public static final String XE_RESULT_MAPPED= "mapped";
	public static final String XE_RESULT_MAXFILES_AVAILABLE="maxfiles-available"; 
	public static final String XE_RESULT_MAXFILES_POSSIBLE="maxfiles-possible"; 	
	public static final String XE_RESULT_MAXFILES_USED="maxfiles-used";
	public static final String XE_RESULT_MAXIMUM_AGGREGATE_SIZE="maximum-aggregate-size";
	public static final String XE_RESULT_MAXIMUM_FLEXIBLE_NUMBER_OF_VOLUMES = "maximum-flexible-volume-count";
	public static final String XE_RESULT_MAXIMUM_FLEXIBLE_VOLUME_SIZE = "maximum-flexible-volume-size";
	public static final String XE_RESULT_MAXIMUM_NUMBER_OF_VOLUMES="maximum-number-of-volumes";
	public static final String XE_RESULT_MAXIMUM_SIZE="maximum-size";
	public static final String XE_RESULT_MAXIMUM_VOLUME_SIZE="maximum-volume-size";
	public static final String XE_RESULT_MAX_DATA_CONSTITUENT_SIZE= "max-data-constituent-size";
	public static final String XE_RESULT_MAX_DIR_SIZE = "max-dir-size";
	public static final String XE_RESULT_MAX_MPX = "max-mpx"; 
	public static final String XE_RESULT_MAX_NAMED_DISKS_PER_REQUEST ="max-named-disks-per-request";
	public static final String XE_RESULT_MAX_NAMESPACE_CONSTITUENT_SIZE ="max-namespace-constituent-size";
	public static final String XE_RESULT_MAX_RESOURCE_TABLE_INDEX ="max-resource-table-index";
	public static final String XE_RESULT_MAX_TRANSFER_RATE = "max-transfer-rate"; 
	public static final String XE_RESULT_MAX_VOLUMES= "max-volumes";
	public static final String XE_RESULT_MAX_WRITE_ALLOC_BLOCKS ="max-write-alloc-blocks";
	public static final String XE_RESULT_MEDIASCRUB_DETAILS="mediascrub-details";
	public static final String XE_RESULT_MEDIASCRUB_STATUS = "mediascrub-status";
	public static final String XE_RESULT_MEDIA_TYPE = "mediatype";
	public static final String XE_RESULT_MEMORY_SIZE = "memory-size";
	public static final String XE_RESULT_METHOD = "method";
	public static final String XE_RESULT_MINIMAL_READ_AHEAD = "minimal-read-ahead";
	public static final String XE_RESULT_MINIMUM_SIZE="minimum-size";
	public static final String XE_RESULT_MINOR= "minor";
	public static final String XE_RESULT_MINOR_VERSION   = "minor-version";
	public static final String XE_RESULT_MINUTES="minutes";
	public static final String XE_RESULT_MIRROR_COUNT_INFO = "mirror-count-info";
	public static final String XE_RESULT_MIRROR_STATUS = "mirror-status";
	public static final String XE_RESULT_MIRROR_TIMESTAMP="mirror-timestamp";
	public static final String XE_RESULT_MIRROR_TRANSFER_IN_PROGRESS = "mirror-transfer-in-progress";
	public static final String XE_RESULT_MODE = "mode";
	public static final String XE_RESULT_MODIFIED_TIMESTAMP="modified-timestamp";	
	public static final String XE_RESULT_MOUNT_STATE="mount-state";
	public static final String XE_RESULT_MSID= "msid";
	public static final String XE_RESULT_MTIME="mtime";
	public static final String XE_RESULT_MTU_SIZE = "mtusize";
	public static final String XE_RESULT_NAME="name";
	public static final String XE_RESULT_NAME_MAPPING_SWITCH="name-mapping-switch";
	public static final String XE_RESULT_NAME_ORDINAL ="name-ordinal";
	public static final String XE_RESULT_NAME_SERVER_SWITCH="name-server-switch";
	public static final String XE_RESULT_NEGATE ="negate";
	public static final String XE_RESULT_NETAPP = "netapp";
	public static final String XE_RESULT_NETMASK = "netmask";
	public static final String XE_RESULT_NETMASK_LENGTH = "netmask-length";
	public static final String XE_RESULT_NETMASK_OR_PREFIX = "netmask-or-prefix";
	public static final String XE_RESULT_NET_INTERFACE_INFO = "net-interface-info";
	public static final String XE_RESULT_NEWEST_SNAPSHOT="newest-snapshot";
	public static final String XE_RESULT_NEWEST_SNAPSHOT_TIMESTAMP="newest-snapshot-timestamp";
	public static final String XE_RESULT_NEW_PARTNER_SYSID = "new-partner-sysid";
	public static final String XE_RESULT_NEXT_TAG="next-tag";
	public static final String XE_RESULT_NFSV41_IMPLEMENTATION_ID_DOMAIN="nfsv41-implementation-id-domain";
	public static final String XE_RESULT_NFSV41_IMPLEMENTATION_ID_NAME="nfsv41-implementation-id-name";
	public static final String XE_RESULT_NFSV41_IMPLEMENTATION_ID_TIME="nfsv41-implementation-id-time";
	public static final String XE_RESULT_NFSV4X_SESSION_NUM_SLOTS= "nfsv4x-session-num-slots";
	public static final String XE_RESULT_NFSV4X_SESSION_SLOT_REPLY_CACHE_SIZE= "nfsv4x-session-slot-reply-cache-size";
	public static final String XE_RESULT_NFSV4_ACL_MAX_ACES = "nfsv4-acl-max-aces";
	public static final String XE_RESULT_NFSV4_GRACE_SECONDS ="nfsv4-grace-seconds";
	public static final String XE_RESULT_NFSV4_ID_DOMAIN= "nfsv4-id-domain";
	public static final String XE_RESULT_NFSV4_LEASE_SECONDS = "nfsv4-lease-seconds";
	/**
	 * The "nfs." keys mostly use dots and underscores. "nfs.export.auto-update" mixes dots with a
	 * hyphen, and "nfs.acache.persistence.enabled" is the only one among them ending in
	 * ".enabled". Each has to be matched exactly as written.
	 */
	public static final String XE_RESULT_NFS_ACACHE_PERSISTENCE= "nfs.acache.persistence.enabled";
	public static final String XE_RESULT_NFS_ALWAYS_DENY_TRUNCATE = "nfs.always.deny.truncate";
	public static final String XE_RESULT_NFS_ASSIST_QUEUE_LIMIT = "nfs.assist.queue.limit";
	public static final String XE_RESULT_NFS_CHARACTER_SET ="nfs-character-set";
	public static final String XE_RESULT_NFS_EXPORTFS_COMMENT_ON_DELETE="nfs.export.exportfs_comment_on_delete";
	public static final String XE_RESULT_NFS_EXPORT_ALLOW_PROVISIONAL_ACCESS="nfs.export.allow_provisional_access";
	public static final String XE_RESULT_NFS_EXPORT_AUTO_UPDATE="nfs.export.auto-update";
	public static final String XE_RESULT_NFS_EXPORT_HARVEST_TIMEOUT="nfs.export.harvest.timeout";
	public static final String XE_RESULT_NFS_EXPORT_NEG_TIMEOUT ="nfs.export.neg.timeout";
	public static final String XE_RESULT_NFS_EXPORT_POS_TIMEOUT ="nfs.export.pos.timeout";
	public static final String XE_RESULT_NFS_EXPORT_RESOLVE_TIMEOUT = "nfs.export.resolve.timeout";
	public static final String XE_RESULT_NFS_HIDE_SNAPSHOT ="nfs.hide_snapshot";
	public static final String XE_RESULT_NFS_IFC_RCV_HIGH="nfs.ifc.rcv.high";
	public static final String XE_RESULT_NFS_IFC_RCV_LOW ="nfs.ifc.rcv.low";
	public static final String XE_RESULT_NFS_IFC_XMT_HIGH ="nfs.ifc.xmt.high";
	public static final String XE_RESULT_NFS_IFC_XMT_LOW ="nfs.ifc.xmt.low";
	public static final String XE_RESULT_NFS_IPV6_ENABLE ="nfs.ipv6.enable";
	public static final String XE_RESULT_NFS_IS_ENABLED = "is-enabled";	
	public static final String XE_RESULT_NFS_KERBEROS_ENABLE ="nfs.kerberos.enable";
	public static final String XE_RESULT_NFS_LOCKING_CHECK_DOMAIN ="nfs.locking.check_domain";
	public static final String XE_RESULT_NFS_MAX_NUM_AUX_GROUPS = "nfs.max_num_aux_groups";
	public static final String XE_RESULT_NFS_MNT_ROOTONLY = "nfs.mount_rootonly";
	public static final String XE_RESULT_NFS_MOUNTED_TRACE ="nfs.mountd.trace";
	public static final String XE_RESULT_NFS_NETGROUP_STRICT = "nfs.netgroup.strict";
	public static final String XE_RESULT_NFS_NOTIFY_CARRYOVER ="nfs.notify.carryover";
	public static final String XE_RESULT_NFS_NTACL_DISPLAY_PERMISSIVE_PERMS= "nfs.ntacl_display_permissive_perms";
	public static final String XE_RESULT_NFS_PER_CLIENT_STATS_ENABLE ="nfs.per_client_stats.enable";
	public static final String XE_RESULT_NFS_READ_DELEGATION ="nfs.v4.read_delegation";
	public static final String XE_RESULT_NFS_REQUIRE_VALID_MAPPED_UID = "nfs.require_valid_mapped_uid";
	public static final String XE_RESULT_NFS_RESPONSE_TRACE ="nfs.response.trace";
	public static final String XE_RESULT_NFS_RESPONSE_TRIGGER="nfs.response.trigger";
	public static final String XE_RESULT_NFS_RPCSEC_CTX_HIGH ="nfs.rpcsec.ctx.high";
	public static final String XE_RESULT_NFS_RPCSEC_CTX_IDLE ="nfs.rpcsec.ctx.idle";
	public static final String XE_RESULT_NFS_TCP_ENABLE ="nfs.tcp.enable";
	public static final String XE_RESULT_NFS_THIN_PROV_EJUKE = "nfs.thin_prov.ejuke"; 
	public static final String XE_RESULT_NFS_UDP_ENABLE="nfs.udp.enable"; 
	public static final String XE_RESULT_NFS_UDP_XFERSIZE ="nfs.udp.xfersize";
	public static final String XE_RESULT_NFS_V2_DF_2GB_LIM ="nfs.v2.df_2gb_lim";
	public static final String XE_RESULT_NFS_V2_ENABLE="nfs.v2.enable";
	public static final String XE_RESULT_NFS_V3_ENABLE="nfs.v3.enable";
	public static final String XE_RESULT_NFS_V4_ACL_ENABLE="nfs.v4.acl.enable";
	public static final String XE_RESULT_NFS_V4_ENABLE="nfs.v4.enable";
	public static final String XE_RESULT_NFS_V4_ID_DOMAIN="nfs.v4.id.domain";
	public static final String XE_RESULT_NFS_WEBNFS_ENABLE="nfs.webnfs.enable";
	public static final String XE_RESULT_NFS_WEBNFS_ROOTDIR="nfs.webnfs.rootdir";
	public static final String XE_RESULT_NFS_WEBNFS_ROOTDIR_SET="nfs.webnfs.rootdir.set";
	public static final String XE_RESULT_NFS_WRITE_DELEGATION="nfs.v4.write_delegation";	
	public static final String XE_RESULT_NMSWITCH="nmswitch";
	public static final String XE_RESULT_NODE="node";
	public static final String XE_RESULT_NODES = "nodes";
	public static final String XE_RESULT_NODE_DETAILS_INFO = "node-details-info";
	public static final String XE_RESULT_NODE_LOCATION="node-location";
	public static final String XE_RESULT_NODE_MODEL = "node-model";
	public static final String XE_RESULT_NODE_NAME="node-name";
	public static final String XE_RESULT_NODE_NVRAM_ID = "node-nvram-id";
	public static final String XE_RESULT_NODE_OWNER ="node-owner";
	public static final String XE_RESULT_NODE_SERIAL_NUMBER="node-serial-number";
	public static final String XE_RESULT_NODE_STATE = "node-state";
	public static final String XE_RESULT_NODE_STATUS_IN_MAILBOX_DISKS = "node-status-in-mailbox-disks";
	public static final String XE_RESULT_NODE_STATUS_IN_MAILBOX_DISKS_READ_INTERVAL ="node-status-in-mailbox-disks-read-interval";
	public static final String XE_RESULT_NODE_STATUS_IN_MAILBOX_DISKS_WRITE_INTERVAL ="node-status-in-mailbox-disks-write-interval";
	public static final String XE_RESULT_NODE_SYSTEM_ID= "node-system-id";
	public static final String XE_RESULT_NODE_UPTIME = "node-uptime";
	public static final String XE_RESULT_NODE_UUID = "node-uuid";
	public static final String XE_RESULT_NODE_VENDOR ="node-vendor";
	public static final String XE_RESULT_NOSUID="nosuid";
	public static final String XE_RESULT_NSSWITCH="nsswitch";
	public static final String XE_RESULT_NTFS_UNIX_SECURITY_OPS="ntfs-unix-security-ops";
	/**
	 * "number-of-processors" is held twice, here and by XE_RESULT_NUMBER_OF_PROCESSORS on the next
	 * line.
	 */
	public static final String XE_RESULT_NUMBER_OF_PROC="number-of-processors";
	public static final String XE_RESULT_NUMBER_OF_PROCESSORS="number-of-processors";
	public static final String XE_RESULT_NUM_CHANGES="num-changes";
	public static final String XE_RESULT_NUM_RECORDS="num-records";
	public static final String XE_RESULT_NVRAM_BATTERY_STATUS="nvram-battery-status";
	public static final String XE_RESULT_NVRAM_ID = "nvram-id";
	public static final String XE_RESULT_OEM_CHARACTER_SET="oem-character-set";
	public static final String XE_RESULT_OFFLINE_FILES_MODE = "offline-files-mode";	
	/**
	 * "on" equals ON and "online" equals VOL_ONLINE from the top of the class. These pairs are the
	 * same interned Strings.
	 */
	public static final String XE_RESULT_ON = "on";
	public static final String XE_RESULT_ONLINE = "online";
	public static final String XE_RESULT_ON_ACCESS_POLICY="on-access-policy";
	public static final String XE_RESULT_OPERATIONAL_STATUS ="operational-status";
	public static final String XE_RESULT_OPERATOR = "operator";
	public static final String XE_RESULT_OPLOCKS="oplocks";
	public static final String XE_RESULT_OPS_INFO="ops-info";
	public static final String XE_RESULT_OPS_THROTTLE= "ops-throttle";
	public static final String XE_RESULT_OPTIONS = "options";
	public static final String XE_RESULT_OPTION_INFO ="option-info";
	public static final String XE_RESULT_OTHER = "other";
	public static final String XE_RESULT_OVERWRITE_RESERVE= "overwrite-reserve";
	public static final String XE_RESULT_OVERWRITE_RESERVE_REQUIRED= "overwrite-reserve-required";
	public static final String XE_RESULT_OVERWRITE_RESERVE_USED= "overwrite-reserve-used";
	public static final String XE_RESULT_OVERWRITE_RESERVE_USED_ACTUAL="overwrite-reserve-used-actual";
	public static final String XE_RESULT_OWNER="owner";
	public static final String XE_RESULT_OWNER_ID="owner-id";
	public static final String XE_RESULT_OWNER_NAME="owner-name";
	public static final String XE_RESULT_OWNING_VFILER="owning-vfiler";
	public static final String XE_RESULT_OWNING_VSERVER_NAME="owning-vserver-name";
	public static final String XE_RESULT_OWNING_VSERVER_UUID ="owning-vserver-uuid";
	public static final String XE_RESULT_PACKAGE = "package";
	public static final String XE_RESULT_PARTNER = "partner";
	public static final String XE_RESULT_PARTNER_FIRMWARE_PROGRESS = "partner-firmware-progress";
	public static final String XE_RESULT_PARTNER_FIRMWARE_STATE = "partner-firmware-state";
	public static final String XE_RESULT_PARTNER_IN_HEADSWAP = "partner-in-headswap";
	public static final String XE_RESULT_PARTNER_MAILBOX_DISKS = "partner-mailbox-disks";
	public static final String XE_RESULT_PARTNER_NAME = "partner-name";
	public static final String XE_RESULT_PARTNER_NVRAM_ID = "partner-nvram-id";
	public static final String XE_RESULT_PARTNER_SYSTEM_ID = "partner-system-id";
	public static final String XE_RESULT_PARTNER_SYSTEM_NAME = "partner-system-name";
	public static final String XE_RESULT_PATH="path";
	public static final String XE_RESULT_PATHNAME="pathname";
	public static final String XE_RESULT_PEER_ADDRESSES ="peer-addresses";
	public static final String XE_RESULT_PERCENTAGE_COMPLETE="percentage-complete";
	public static final String XE_RESULT_PERCENTAGE_COMPRESSION_SPACE_SAVED ="percentage-compression-space-saved";
	public static final String XE_RESULT_PERCENTAGE_DEDUPLICATION_SPACE_SAVED ="percentage-deduplication-space-saved";
	public static final String XE_RESULT_PERCENTAGE_FRACTIONAL_RESERVE = "percentage-fractional-reserve";
	public static final String XE_RESULT_PERCENTAGE_OF_TOTAL_BLOCKS ="percentage-of-total-blocks";
	public static final String XE_RESULT_PERCENTAGE_OF_USED_BLOCKS ="percentage-of-used-blocks";
	public static final String XE_RESULT_PERCENTAGE_SAVED="percentage-saved";
	public static final String XE_RESULT_PERCENTAGE_SIZE_USED = "percentage-size-used";
	public static final String XE_RESULT_PERCENTAGE_SNAPSHOT_RESERVE = "percentage-snapshot-reserve";
	public static final String XE_RESULT_PERCENTAGE_SNAPSHOT_RESERVE_USED = "percentage-snapshot-reserve-used";
	public static final String XE_RESULT_PERCENTAGE_TOTAL_SPACE_SAVED = "percentage-total-space-saved";
	/**
	 * Percentages use two stems: "percentage-" as in "percentage-used", and "percent-" as in
	 * "percent-used-capacity" on the next lines. The two stems do not match each other.
	 */
	public static final String XE_RESULT_PERCENTAGE_USED="percentage-used"; 		
	public static final String XE_RESULT_PERCENT_INODE_USED_CAPACITY = "percent-inode-used-capacity";
	public static final String XE_RESULT_PERCENT_USED_CAPACITY = "percent-used-capacity";
	public static final String XE_RESULT_PERM = "perm";
	public static final String XE_RESULT_PERMISSION = "permission";
	public static final String XE_RESULT_PERMISSIONS= "permissions";
	/**
	 * The field name reads PERSISITENT, but the text is "persistent", equal to
	 * XE_PARAM_PERSISTENT.
	 */
	public static final String XE_RESULT_PERSISITENT ="persistent";
	public static final String XE_RESULT_PLEXES="plexes";
	/**
	 * "plex-count" is held here and again by XE_RESULT_SIZE_PLEX_COUNT. The SIZE_ in that field's
	 * name is not part of its text.
	 */
	public static final String XE_RESULT_PLEX_COUNT ="plex-count";	 	
	public static final String XE_RESULT_PLEX_NAME="plex-name";
	public static final String XE_RESULT_PLEX_STATUS = "plex-status";
	public static final String XE_RESULT_POLICY="policy";
	public static final String XE_RESULT_POLICY_NAME="policy-name";
	public static final String XE_RESULT_POLICY_OWNER="policy-owner";
	public static final String XE_RESULT_POOL="pool";
	public static final String XE_RESULT_PORT="port";
	public static final String XE_RESULT_PREFER_TYPE = "prefer-type";
	public static final String XE_RESULT_PREFIX = "prefix";
	public static final String XE_RESULT_PREFIX_SIZE="prefix-size";
	public static final String XE_RESULT_PRESERVE = "preserve";
	public static final String XE_RESULT_PRESERVE_SNAPSHOTS = "preserve-snapshots";
	public static final String XE_RESULT_PRE_CHECK_RESULTS = "pre-check-results";
	public static final String XE_RESULT_PRIMARY_ADDRESS = "primary-address";
	public static final String XE_RESULT_PRODUCT_VERSION = "product-version";
	public static final String XE_RESULT_PROGRESS ="progress";
	public static final String XE_RESULT_PROGRESS_LAST_UPDATED = "progress-last-updated";
	public static final String XE_RESULT_PROTOCOL="protocol";
	public static final String XE_RESULT_PROTOCOL_VERSION="protocol-version";
	public static final String XE_RESULT_PROVENANCE_UUID = "provenance-uuid";
	public static final String XE_RESULT_QTREE ="qtree";
	public static final String XE_RESULT_QTREES = "qtrees";
	public static final String XE_RESULT_QTREE_INFO ="qtree-info";
	public static final String XE_RESULT_QUOTAS = "quotas";
	public static final String XE_RESULT_QUOTA_INIT = "quota-init";
	public static final String XE_RESULT_QUOTA_POLICY="quota-policy";
	public static final String XE_RESULT_QUOTA_TARGET="quota-target";
	public static final String XE_RESULT_QUOTA_TYPE="quota-type";
	public static final String XE_RESULT_QUOTA_USERS="quota-users";
	public static final String XE_RESULT_QUOTA_USER_ID = "quota-user-id";
	public static final String XE_RESULT_QUOTA_USER_NAME= "quota-user-name";
	public static final String XE_RESULT_QUOTA_USER_TYPE="quota-user-type";
	/**
	 * RAID keys come with and without a hyphen: "raidgroups" against "raid-groups", and "raidtype"
	 * against "raid-type" below. "default-raidtype" and "allowed-raidtypes" use the unhyphenated
	 * form. Each spelling is a distinct string.
	 */
	public static final String XE_RESULT_RAIDGROUPS="raidgroups";
	public static final String XE_RESULT_RAIDGROUP_NAME="raidgroup-name";
	public static final String XE_RESULT_RAIDGROUP_SIZE="raidgroup-size";
	public static final String XE_RESULT_RAIDTYPE="raidtype";
	public static final String XE_RESULT_RAID_GROUP = "raid-group";
	public static final String XE_RESULT_RAID_GROUPS="raid-groups";
	public static final String XE_RESULT_RAID_LOST_WRITE_STATE = "raid-lost-write-state";
	public static final String XE_RESULT_RAID_SIZE = "raid-size";
	public static final String XE_RESULT_RAID_STATUS = "raid-status";
	public static final String XE_RESULT_RAID_TYPE = "raid-type";
	public static final String XE_RESULT_RDB_UUID= "rdb-uuid";
	public static final String XE_RESULT_READ_GRANTS_EXECUTE ="read-grants-execute";
	public static final String XE_RESULT_READ_ONLY = "read-only";
	public static final String XE_RESULT_READ_REALLOC = "read-realloc";
	public static final String XE_RESULT_READ_WRITE = "read-write";
	public static final String XE_RESULT_REASON="reason";
	public static final String XE_RESULT_REBOOT = "reboot";
	public static final String XE_RESULT_RECOMPUTING_PARITY_PERCENTAGE= "recomputing-parity-percentage";
	public static final String XE_RESULT_RECONSTRUCTION_PERCENTAGE= "reconstruction-percentage";
	public static final String XE_RESULT_RECORDS ="records";
	public static final String XE_RESULT_REDIRECT_SNAPSHOT_ID= "redirect-snapshot-id";
	public static final String XE_RESULT_RELATIONSHIP_CONTROL_PLANE ="relationship-control-plane"; 
	public static final String XE_RESULT_RELATIONSHIP_ID="relationship-id";	
	public static final String XE_RESULT_RELATIONSHIP_PROGRESS="relationship-progress";
	public static final String XE_RESULT_RELATIONSHIP_STATUS="relationship-status";
	public static final String XE_RESULT_RELATIONSHIP_TYPE="relationship-type";
	public static final String XE_RESULT_RELOCATION_STATUS="relocation-status";
	public static final String XE_RESULT_REMOTE_CLUSTER_NAME ="remote-cluster-name";
	public static final String XE_RESULT_RESERVE= "reserve";
	public static final String XE_RESULT_RESERVE_REQUIRED= "reserve-required";
	public static final String XE_RESULT_RESERVE_USED= "reserve-used";
	public static final String XE_RESULT_RESERVE_USED_ACTUAL="reserve-used-actual";
	public static final String XE_RESULT_RESTART="restart";
	public static final String XE_RESULT_RESULT = "result";	
	public static final String XE_RESULT_RESULTS="results";
	public static final String XE_RESULT_RESYNCING_PERCENTAGE ="resyncing-percentage";
	public static final String XE_RESULT_RESYNC_LEVEL="resync-level";
	public static final String XE_RESULT_RETENTION_COUNT = "retention-count";
	public static final String XE_RESULT_RETENTION_PERIOD = "retention-period";
	public static final String XE_RESULT_ROLE = "role";
	public static final String XE_RESULT_ROOT = "root";
	public static final String XE_RESULT_ROOT_DIR_GEN = "root-dir-gen";
	public static final String XE_RESULT_ROOT_VOLUME= "root-volume";
	public static final String XE_RESULT_ROOT_VOLUME_AGGREGATE ="root-volume-aggregate";
	public static final String XE_RESULT_ROOT_VOLUME_SECURITY_STYLE ="root-volume-security-style";
	public static final String XE_RESULT_ROUTING_GROUP_NAME ="routing-group-name";
	public static final String XE_RESULT_RPCSEC_CTX_HIGH="rpcsec-ctx-high";
	public static final String XE_RESULT_RPCSEC_CTX_IDLE= "rpcsec-ctx-idle";
	public static final String XE_RESULT_RULES="rules";
	public static final String XE_RESULT_SCHEDULE="schedule";
	public static final String XE_RESULT_SCHEDULE_NAME = "schedule-name";
	public static final String XE_RESULT_SCRUB_DETAILS= "scrub-details";
	public static final String XE_RESULT_SECONDARY_PATH ="secondary-path";
	public static final String XE_RESULT_SECURITY_RULES="security-rules";
	/**
	 * "security-style" equals XE_RESULT_CIFS_SECURITY_STYLE, so either field reads the same
	 * element.
	 */
	public static final String XE_RESULT_SECURITY_STYLE = "security-style";
	public static final String XE_RESULT_SEC_FLAVOR="sec-flavor";
	public static final String XE_RESULT_SEND_HOME_AUTO = "send-home-auto";
	public static final String XE_RESULT_SEND_HOME_AUTO_ATTEMPTS ="send-home-auto-attempts";
	public static final String XE_RESULT_SEND_HOME_AUTO_DELAY_MINUTES = "send-home-auto-attempts-minutes";
	public static final String XE_RESULT_SEND_HOME_AUTO_DELAY_SECONDS = "send-home-auto-delay-seconds";
	public static final String XE_RESULT_SEND_HOME_CHECK_PARTNER_WAITING = "send-home-check-partner-waiting";
	public static final String XE_RESULT_SERIAL_NUMBER = "serial-number";
	public static final String XE_RESULT_SERVER  = "server"; 
	public static final String XE_RESULT_SERVER_TYPE="server-type";
	public static final String XE_RESULT_SERVICE = "service";
	public static final String XE_RESULT_SESSION_ID = "session-id";
	public static final String XE_RESULT_SESSION_STATUS = "session-status";
	public static final String XE_RESULT_SF_OPTIONS = "sf-options";
	public static final String XE_RESULT_SF_OPTIONS_INFO = "sf-options-info";
	public static final String XE_RESULT_SHADOWCOPY_DIR_DEPTH = "shadowcopy-dir-depth";
	public static final String XE_RESULT_SHARE="share";	
	public static final String XE_RESULT_SHARES = "shares";
	public static final String XE_RESULT_SHARESTATE="share-state";
	public static final String XE_RESULT_SHRINK_THRESHOLD_PERCENT = "shrink-threshold-percent";
	public static final String XE_RESULT_SIS = "sis";
	public static final String XE_RESULT_SIS_INFO="sis-info";
	public static final String XE_RESULT_SIZE="size";
	public static final String XE_RESULT_SIZE_ASIS_USED ="size-asis-used";
	public static final String XE_RESULT_SIZE_AVAILABLE = "size-available";
	public static final String XE_RESULT_SIZE_AVAILABLE_FOR_SNAPSHOTS ="size-available-for-snapshots";
	public static final String XE_RESULT_SIZE_BSSM_NVLOG_USED = "size-bssm-nvlog-used";
	public static final String XE_RESULT_SIZE_FREE="size-free"; 	
	public static final String XE_RESULT_SIZE_IMAGE_BACKUP_USED = "size-image-backup-used";
	public static final String XE_RESULT_SIZE_METADATA= "size-metadata";
	public static final String XE_RESULT_SIZE_NOMINAL = "size-nominal";
	public static final String XE_RESULT_SIZE_PERCENTAGE_USED = "size-percentage-used";
	public static final String XE_RESULT_SIZE_PLEX_COUNT = "plex-count";	
	public static final String XE_RESULT_SIZE_SAVED = "size-saved";	
	public static final String XE_RESULT_SIZE_SHARED = "size-shared";
	public static final String XE_RESULT_SIZE_SNAP_USED = "size-snap-used";	
	public static final String XE_RESULT_SIZE_TOTAL="size-total"; 		
	public static final String XE_RESULT_SIZE_USED="size-used";
	public static final String XE_RESULT_SIZE_USED_BY_SNAPSHOTS = "size-used-by-snapshots";
	public static final String XE_RESULT_SIZE_VOLUME_ALLOCATED = "size-volume-allocated";
	public static final String XE_RESULT_SIZE_VOLUME_USED ="size-volume-used";
	public static final String XE_RESULT_SLOW = "slow";
	public static final String XE_RESULT_SNAPDIR_ACCESS_ENABLED = "snapdir-access-enabled";
	public static final String XE_RESULT_SNAPLOCK_TYPE="snaplock-type";
	public static final String XE_RESULT_SNAPMIRROR_ERROR="snapmirror-error";
	public static final String XE_RESULT_SNAPMIRROR_LABEL="snapmirror-label";
	public static final String XE_RESULT_SNAPMIRROR_MIRROR_STATE = "mirror-state";
	public static final String XE_RESULT_SNAPMIRROR_POLICY_INFO="snapmirror-policy-info";
	public static final String XE_RESULT_SNAPMIRROR_POLICY_RULES="snapmirror-policy-rules";
	public static final String XE_RESULT_SNAPMIRROR_SCHEDULES="snapmirror-schedules";
	public static final String XE_RESULT_SNAPMIRROR_STATUS ="snapmirror-status";
	public static final String XE_RESULT_SNAPMIRROR_SYNC_SCHEDULES="snapmirror-sync-schedules";
	public static final String XE_RESULT_SNAPSHOTS="snapshots";
	public static final String XE_RESULT_SNAPSHOTS_MAX = "snapshots-max";
	public static final String XE_RESULT_SNAPSHOT_BLOCKS_RESERVED = "snapshot-blocks-reserved";
	public static final String XE_RESULT_SNAPSHOT_CHANGES = "snapshot-changes";
	public static final String XE_RESULT_SNAPSHOT_CHECKPOINT = "snapshot-checkpoint";
	public static final String XE_RESULT_SNAPSHOT_CLONE_DEPENDENCY_ENABLED = "snapshot-clone-dependency-enabled";
	public static final String XE_RESULT_SNAPSHOT_COUNT  = "snapshot-count"; 
	/**
	 * The snapshot space keys repeat the plain and "fs-" patterns with a "snapshot-" prefix, for
	 * example "snapshot-files-total" and "snapshot-maxfiles-used". Each prefix gives a distinct
	 * string.
	 */
	public static final String XE_RESULT_SNAPSHOT_FILES_TOTAL="snapshot-files-total";
	public static final String XE_RESULT_SNAPSHOT_FILES_USED = "snapshot-files-used";
	public static final String XE_RESULT_SNAPSHOT_INSTANCE_UUID ="snapshot-instance-uuid";
	public static final String XE_RESULT_SNAPSHOT_MAXFILES_AVAILABLE="snapshot-maxfiles-available"; 
	public static final String XE_RESULT_SNAPSHOT_MAXFILES_POSSIBLE="snapshot-maxfiles-possible";
	public static final String XE_RESULT_SNAPSHOT_MAXFILES_USED="snapshot-maxfiles-used";
	public static final String XE_RESULT_SNAPSHOT_OWNERS_LIST="snapshot-owners-list";
	public static final String XE_RESULT_SNAPSHOT_PERCENT_INODE_USED_CAPACITY = "snapshot-percent-inode-used-capacity";
	public static final String XE_RESULT_SNAPSHOT_PERCENT_RESERVED = "snapshot-percent-reserved";
	public static final String XE_RESULT_SNAPSHOT_PERCENT_USED_CAPACITY ="snapshot-percent-used-capacity";
	public static final String XE_RESULT_SNAPSHOT_POLICY= "snapshot-policy";
	public static final String XE_RESULT_SNAPSHOT_POLICY_SCHEDULES="snapshot-policy-schedules";
	public static final String XE_RESULT_SNAPSHOT_PROGRESS="snapshot-progress";
	public static final String XE_RESULT_SNAPSHOT_RESERVE_PERCENT="snapshot-reserve-percent";
	public static final String XE_RESULT_SNAPSHOT_RESERVE_SIZE = "snapshot-reserve-size";
	public static final String XE_RESULT_SNAPSHOT_SCHEDULES="snapshot-schedules";
	public static final String XE_RESULT_SNAPSHOT_SCHEDULE_STATUS = "snapshot-schedule-status";
	public static final String XE_RESULT_SNAPSHOT_SIS_PERCENT_SAVED ="snapshot-sis-percent-saved";
	public static final String XE_RESULT_SNAPSHOT_SIS_SAVED_SPACE ="snapshot-sis-saved-space";
	public static final String XE_RESULT_SNAPSHOT_SIS_SHARED_SPACE ="snapshot-sis-shared-space";
	public static final String XE_RESULT_SNAPSHOT_SIZE_AVAILABLE = "snapshot-size-available";	
	public static final String XE_RESULT_SNAPSHOT_SIZE_TOTAL="snapshot-size-total";
	public static final String XE_RESULT_SNAPSHOT_SIZE_USED="snapshot-size-used";
	public static final String XE_RESULT_SNAPSHOT_SPACE = "snapshot-space";
	public static final String XE_RESULT_SNAPSHOT_SPACE_INFO ="snapshot-space-info";
	public static final String XE_RESULT_SNAPSHOT_VERSION_UUID="snapshot-version-uuid";
	public static final String XE_RESULT_SNAPVAULT_SCHEDULE_INFO="snapvault-schedule-info";
	public static final String XE_RESULT_SNAPVAULT_SCHEDULE_OPTIONS="snapvault-schedule-options";
	public static final String XE_RESULT_SNAPVAULT_SOFTLOCKS ="snapvault-softlocks"; 
	public static final String XE_RESULT_SNAP_SEVEN_MODE="is-7-mode-snapshot";	
	public static final String XE_RESULT_SOFTLOCK_NAME= "softlock-name";
	public static final String XE_RESULT_SOFT_DISK_LIMIT= "soft-disk-limit";
	public static final String XE_RESULT_SOFT_FILE_LIMIT = "soft-file-limit";	
	public static final String XE_RESULT_SOURCE_CLUSTER="source-cluster";
	public static final String XE_RESULT_SOURCE_LOCATION="source-location";
	public static final String XE_RESULT_SOURCE_NODE="source-node";
	public static final String XE_RESULT_SOURCE_PATH = "source-path";
	public static final String XE_RESULT_SOURCE_SNAPSHOT= "source-snapshot";
	public static final String XE_RESULT_SOURCE_SYSTEM="source-system";
	public static final String XE_RESULT_SOURCE_VOLUME = "source-volume";
	public static final String XE_RESULT_SOURCE_VSERVER="source-vserver";	 	
	public static final String XE_RESULT_SPACE_FULL_THRESHOLD_PERCENT ="space-full-threshold-percent";
	public static final String XE_RESULT_SPACE_GUARANTEE="space-guarantee";
	public static final String XE_RESULT_SPACE_MGMT_OPTION_TRY_FIRST ="space-mgmt-option-try-first";
	public static final String XE_RESULT_SPACE_NEARLY_FULL_THRESHOLD_PERCENT ="space-nearly-full-threshold-percent";
	public static final String XE_RESULT_SPACE_RESERVE="space-reserve";
	public static final String XE_RESULT_SPACE_RESERVE_ENABLED="space-reserve-enabled";
	public static final String XE_RESULT_STAGING = "staging";
	public static final String XE_RESULT_STATE="state";
	public static final String XE_RESULT_STATUS = "status";
	public static final String XE_RESULT_STATUS_LIST="status-list";
	public static final String XE_RESULT_STORAGE_SERVICE = "storage-service";
	public static final String XE_RESULT_STRIPING="striping";
	public static final String XE_RESULT_STRIPING_TYPE="striping-type";
	public static final String XE_RESULT_STYLE = "style";
	public static final String XE_RESULT_SUFFIX_SIZE="suffix-size";
	public static final String XE_RESULT_SUPPORTS_RAID_ARRAY = "supports-raid-array";
	public static final String XE_RESULT_SV_STATUS_SOURCE= "source";
	public static final String XE_RESULT_SYNC_MODE="sync-mode";
	public static final String XE_RESULT_SYSTEM_ID= "system-id";
	public static final String XE_RESULT_SYSTEM_INFO ="system-info";
	public static final String XE_RESULT_SYSTEM_MACHINE_TYPE ="system-machine-type";
	public static final String XE_RESULT_SYSTEM_MODEL = "system-model";
	public static final String XE_RESULT_SYSTEM_NAME = "system-name";
	/**
	 * "system-revision" is held twice, here and by XE_RESULT_SYSTEM_REVNO on the next line.
	 */
	public static final String XE_RESULT_SYSTEM_REVISION = "system-revision";
	public static final String XE_RESULT_SYSTEM_REVNO  = "system-revision"; 
	public static final String XE_RESULT_SYSTEM_SERIAL_NUMBER="system-serial-number";
	public static final String XE_RESULT_SYSTEM_VERSION_TUPLE  = "system-version-tuple"; 
	public static final String XE_RESULT_TAG="tag";
	public static final String XE_RESULT_TAKEOVERPOSSIBLE="takeover-possible";
	public static final String XE_RESULT_TAKEOVER_BY_PARTNER_POSSIBLE = "takeover-by-partner-possible";
	public static final String XE_RESULT_TAKEOVER_DETECTION_TIME = "takeover-detection-time";
	public static final String XE_RESULT_TAKEOVER_ON_FAILURE = "takeover-on-failure";
	public static final String XE_RESULT_TAKEOVER_ON_PANIC = "takeover-on-panic";
	public static final String XE_RESULT_TAKEOVER_ON_REBOOT = "takeover-on-reboot";
	public static final String XE_RESULT_TAKEOVER_ON_SHORT_UPTIME = "takeover-on-short-uptime";
	public static final String XE_RESULT_TAKEOVER_STATE = "takeover-state";
	public static final String XE_RESULT_TARGET_FREE_SPACE = "target-free-space";
	public static final String XE_RESULT_THRESHOLD="threshold";
	public static final String XE_RESULT_TIMEOUT="timeout";
	public static final String XE_RESULT_TIMEOUTS="timeouts";
	public static final String XE_RESULT_TIMEOUT_INFO ="timeout-info";
	public static final String XE_RESULT_TIMEZONE="timezone";
	/**
	 * "timezone-UTC" ends in capitals, so it matches only with that exact case. It is a separate
	 * key from "timezone" just above.
	 */
	public static final String XE_RESULT_TIMEZONE_UTC="timezone-UTC";
	public static final String XE_RESULT_TOTAL="total";
	public static final String XE_RESULT_TOTAL_KEEP="total-keep";
	public static final String XE_RESULT_TOTAL_RESERVED_SPACE="total-reserved-space";
	public static final String XE_RESULT_TOTAL_RULES ="total-rules";
	public static final String XE_RESULT_TOTAL_SCHEDULES="total-schedules";
	public static final String XE_RESULT_TOTAL_SPACE_SAVED ="total-space-saved";
	public static final String XE_RESULT_TRANSFER_PRIORITY= "transfer-priority";
	public static final String XE_RESULT_TRANSFER_PROGRESS="transfer-progress";
	public static final String XE_RESULT_TRANSFER_SNAPSHOT ="transfer-snapshot";
	public static final String XE_RESULT_TRANSIT= "transit";	
	public static final String XE_RESULT_TRANSITION_BEHAVIOR = "transition-behavior";
	public static final String XE_RESULT_TRANSIT_EVENT_TIME= "transit-event-time";
	public static final String XE_RESULT_TRANSIT_TIMER_ENABLED = "transit-timer-enabled";
	public static final String XE_RESULT_TREE="tree";
	public static final String XE_RESULT_TRIES="tries";
	public static final String XE_RESULT_TRIES_COUNT="tries-count";
	public static final String XE_RESULT_TRIGGER="trigger";
	/**
	 * Holds the text "true". Comparing reply text to it with equals is case-sensitive, whereas
	 * Boolean.parseBoolean ignores case. "TRUE" therefore fails the first check but parses to
	 * true.
	 */
	public static final String XE_RESULT_TRUE = "true";	
	public static final String XE_RESULT_TYPE="type";
	public static final String XE_RESULT_UNHEALTHY_REASON = "unhealthy-reason";
	public static final String XE_RESULT_UNIX_GROUP_NAME = "unix-group-name";
	public static final String XE_RESULT_UNIX_PATH="unix-path";
	public static final String XE_RESULT_UNIX_USER = "unix-user";
	public static final String XE_RESULT_USED_INCLUDING_SNAPSHOT_RESERVE = "used-including-snapshot-reserve";
	public static final String XE_RESULT_USER = "user";
	public static final String XE_RESULT_USER_ID ="user-id";
	public static final String XE_RESULT_USER_NAME="user-name";
	public static final String XE_RESULT_USER_OR_GROUP="user-or-group";
	public static final String XE_RESULT_USE_COMPRESSION="use-compression";
	public static final String XE_RESULT_USE_FAILOVER_GROUP ="use-failover-group";
	public static final String XE_RESULT_UTC_TIME="utc-time";	
	public static final String XE_RESULT_UUID="uuid"; 
	public static final String XE_RESULT_V4_PRIMARY_ADDRESS = "v4-primary-address";
	public static final String XE_RESULT_V6_PRIMARY_ADDRESS = "v6-primary-address";
	public static final String XE_RESULT_VALUE="value";
	public static final String XE_RESULT_VENDOR_ID="vendor-id";
	public static final String XE_RESULT_VERIFY_DETAILS = "verify-details";
	public static final String XE_RESULT_VERSION = "version";
	public static final String XE_RESULT_VERSION_TUPLE = "version-tuple";
	public static final String XE_RESULT_VFILER="vfiler";	
	public static final String XE_RESULT_VFILERS="vfilers";
	public static final String XE_RESULT_VFNETS="vfnets";
	public static final String XE_RESULT_VFSTORES="vfstores";
	public static final String XE_RESULT_VISIBILITY_FREQUENCY="visibility-frequency";
	public static final String XE_RESULT_VOLUME="volume";
	public static final String XE_RESULT_VOLUMES = "volumes";
	public static final String XE_RESULT_VOLUME_ALLOCATED = "volume-allocated";
	public static final String XE_RESULT_VOLUME_ANTIVIRUS_ATTRIBUTES= "volume-antivirus-attributes";
	public static final String XE_RESULT_VOLUME_ATTRIBUTES="volume-attributes";
	public static final String XE_RESULT_VOLUME_AUTOSIZE_ATTRIBUTES="volume-autosize-attributes";
	public static final String XE_RESULT_VOLUME_COUNT = "volume-count";
	public static final String XE_RESULT_VOLUME_COUNT_COLLECTIVE ="volume-count-collective";
	public static final String XE_RESULT_VOLUME_COUNT_MIRRORS = "volume-count-mirrors";
	public static final String XE_RESULT_VOLUME_COUNT_STRIPED ="volume-count-striped";
	public static final String XE_RESULT_VOLUME_DIRECTORY_ATTRIBUTES= "volume-directory-attributes";
	public static final String XE_RESULT_VOLUME_ERROR = "volume-error";
	public static final String XE_RESULT_VOLUME_ERRORS = "volume-errors";
	public static final String XE_RESULT_VOLUME_EXPORT_ATTRIBUTES="volume-export-attributes";
	public static final String XE_RESULT_VOLUME_FOOTPRINTS = "volume-footprints";
	public static final String XE_RESULT_VOLUME_HYBRID_CACHE_ATTRIBUTES= "volume-hybrid-cache-attributes"; 
	public static final String XE_RESULT_VOLUME_ID_ATTRIBUTES="volume-id-attributes";
	public static final String XE_RESULT_VOLUME_INFINITEVOL_ATTRIBUTES= "volume-infinitevol-attributes";
	public static final String XE_RESULT_VOLUME_INODE_ATTRIBUTES = "volume-inode-attributes";
	public static final String XE_RESULT_VOLUME_LANGUAGE_ATTRIBUTES = "volume-language-attributes";
	public static final String XE_RESULT_VOLUME_MIRROR_ATTRIBUTES= "volume-mirror-attributes";
	public static final String XE_RESULT_VOLUME_NAME="volume-name";
	public static final String XE_RESULT_VOLUME_PERFORMANCE_ATTRIBUTES="volume-performance-attributes"; 	
	public static final String XE_RESULT_VOLUME_PROVENANCE_UUID  = "volume-provenance-uuid"; 
	public static final String XE_RESULT_VOLUME_SECURITY_ATTRIBUTES="volume-security-attributes"; 
	public static final String XE_RESULT_VOLUME_SECURITY_UNIX_ATTRIBUTES = "volume-security-unix-attributes";
	public static final String XE_RESULT_VOLUME_SIS_ATTRIBUTES = "volume-sis-attributes";
	public static final String XE_RESULT_VOLUME_SNAPSHOT_ATTRIBUTES= "volume-snapshot-attributes";
	public static final String XE_RESULT_VOLUME_SNAPSHOT_AUTODELETE_ATTRIBUTES = "volume-snapshot-autodelete-attributes";
	public static final String XE_RESULT_VOLUME_SPACE_ATTRIBUTES= "volume-space-attributes";
	public static final String XE_RESULT_VOLUME_STATE_ATTRIBUTES= "volume-state-attributes";
	public static final String XE_RESULT_VOLUME_TRANSITION_ATTRIBUTES= "volume-transition-attributes";
	public static final String XE_RESULT_VOLUME_USED="volume-used";
	public static final String XE_RESULT_VSCAN_FILEOP_PROFILE = "vscan-fileop-profile";
	public static final String XE_RESULT_VSERVER="vserver"; 
	public static final String XE_RESULT_VSERVER_AGGR_INFO_LIST = "vserver-aggr-info-list"; 
	public static final String XE_RESULT_VSERVER_NAME = "vserver-name";
	public static final String XE_RESULT_VSERVER_QOS_POLICY_GROUP = "qos-policy-group";
	public static final String XE_RESULT_VSERVER_TYPE="vserver-type";
	public static final String XE_RESULT_WARN = "warn";
	public static final String XE_RESULT_WARN_AT_COUNT = "warn-at-count";
	public static final String XE_RESULT_WEEKS="weeks";
	public static final String XE_RESULT_WHICH_HOURS="which-hours";
	public static final String XE_RESULT_WHICH_MINUTES="which-minutes";
	public static final String XE_RESULT_WINDOWS_USER="windows-user";	
	public static final String XE_RESULT_WINSID="winsid";	

	/**
	 * The private constructor stops other classes from creating instances, and with the final
	 * class it leaves only static access to the fields.
	 */
	private NetappConstants() {}
}
