/*
 * Decides whether a host address names this server. The constructor reads a comma-separated allow
 * list from the preference store, adds "localhost", and checkAddress tests an address against that
 * list, including wildcard entries, before resolving it and comparing it with the local network
 * interfaces. Domain-name results are remembered in separate allow and deny caches, so each name
 * is resolved at most once. The IP branch throws XSBUnknownAddressHostHeaderException instead of
 * returning false. All lists are instance ArrayLists shared by every call.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.melrotra.dp.xsb.commons.XSBUnknownAddressHostHeaderException;
import com.melrotra.dp.xsb.commons.utility.HostUtils;
import com.melrotra.dp.xsb.persistence.dao.PreferenceDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressServiceImpl implements AddressService {
    private static final Logger logger = LoggerFactory.getLogger(AddressServiceImpl.class);
    private static final String PREF_GENERAL_SPPADDRESSES_KEY = "pref.general.sppaddresses";
    private static final String ADDRESS_SEPARATOR = ",";
    private static final String LOCALHOST = "localhost";
    private PreferenceDAO preferenceDAO;
    private List<String> whiteList = new ArrayList<>();
    private List<String> cacheWhiteList = new ArrayList<>();
    private List<String> cacheBlackList = new ArrayList<>();
    private List<String> cacheWhiteIPList = new ArrayList<>();
    public AddressServiceImpl(PreferenceDAO preferenceDAO) {
        this.preferenceDAO = preferenceDAO;
        initialize();
    }

    public boolean checkAddress(String address){

        // Only the part before the first comma is checked, so "a.example.com,b.example.com" is
        // treated as "a.example.com".
        if (address.contains(ADDRESS_SEPARATOR)) {
            address = address.split(ADDRESS_SEPARATOR)[0];
        }

        if (whiteListContains(address)) {
            return true;
        }

        boolean result = false;
        boolean isDomainName = !isValidInet4Address(address) && !isShortHostName(address);
        if (isDomainName) {
            logger.debug("checking domain name:" + address);
            if (cacheWhiteList.contains(address)) {
                logger.debug("already in a cache!");
                return true;
            }
            if (cacheWhiteList.size() > 0) {
                logger.debug("cache size is now:" + cacheWhiteList.size());
            }
            if ( cacheBlackList.contains(address)) {
                logger.debug("already in a black cache!");
                return false;
            }

            // A name that passes lands in cacheWhiteList and one that fails lands in
            // cacheBlackList. Later calls for the same name return from a cache without another
            // lookup.
            result = isThisMyIpAddress(address );
            // add to a cache!
            if (result) {
                logger.debug("add to a cache!");
                cacheWhiteList.add(address);
            }
            else {
                logger.debug("add to a black cache!");
                cacheBlackList.add(address);
            }
        }
        else {
            logger.debug("checking IP: " + address);
            if (cacheWhiteIPList.size() == 0) {
                logger.debug("add to a IP cache!");
                cacheWhiteIPList.add(address);
            }

            if (cacheWhiteIPList.contains(address)) {
                logger.debug("already in an IP cache!");
                return true;
            }

            result = isThisMyIpAddress(address );
            if (!result) {
                // On this branch a non-local address raises the exception rather than returning
                // false, so callers must handle it.
                throw new XSBUnknownAddressHostHeaderException();
            }
        }
        return result;
    }

    private boolean isShortHostName(String address) {
        if (address != null && !address.isEmpty()) {
            return !address.contains(".");
        }
        return false;
    }

    private boolean whiteListContains(String address) {
        if (whiteList.contains(address)) {
            return true;
        }
        for (String domain : whiteList) {
            // The exact match is tried first. Then each entry containing "*" becomes a regex, and
            // String.matches requires the whole address to match it.
            if (isWildcardDomain(domain) && address.matches(getWildcardPattern(domain))) {
                return true;
            }
        }
        return false;
    }

    /** Checks whether {@code address} is one of this machine's IPs. */
    private static boolean isThisMyIpAddress(String address) {
        try {
            // For a name, getByName performs a DNS lookup. A name that cannot be resolved counts
            // as not local.
            return isThisMyIpAddress(InetAddress.getByName(address));
        } catch (UnknownHostException e) {
            return false;
        }
    }

    private static boolean isThisMyIpAddress(InetAddress addr) {
        // Wildcard and loopback addresses are accepted directly. When HostUtils reports a Docker
        // deployment, every resolved address is accepted without the interface check.
        if (addr.isAnyLocalAddress() || addr.isLoopbackAddress() || HostUtils.isDockerDeployment()) {
            return true;
        }
        try {
            // getByInetAddress returns null when no local interface holds the address.
            return NetworkInterface.getByInetAddress(addr) != null;
        } catch (SocketException e) {
            return false;
        }
    }

    private static boolean isValidInet4Address(String ip) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        String[] groups = ip.split("\\.");
        if (groups.length != 4) {
            return false;
        }
        try {
            return Arrays.stream(groups)
                    .filter(s -> s.length() > 0)
                    .map(Integer::parseInt)
                    .filter(i -> (i >= 0 && i <= 255))
                    .count() == 4;
        } catch (NumberFormatException e) {
            return  false;
        }
    }


    public void initialize() {
        logger.info("ADDRESS_SERVICE");
        setWhiteList();
    }

    /**
     * A missing preference record is only logged. A value that cannot be cast to String is
     * swallowed and leaves null, so the list then holds just "localhost". Entries are appended and
     * never cleared, so repeat calls duplicate them.
     */
    public void setWhiteList() {
        String natAddressPref = null;
        PreferenceDTO ipPref = null;
        try {
            if (preferenceDAO != null) {
                ipPref = preferenceDAO.readByNameKey(PREF_GENERAL_SPPADDRESSES_KEY);
            }
        } catch (XSBRecordDoesNotExistException e) {
            logger.error("caught XSBRecordDoesNotExistException retrieving " + PREF_GENERAL_SPPADDRESSES_KEY);
        }
        if (ipPref != null) {
            PreferenceValue ipPrefValue = ipPref.getValue();
            try {
                natAddressPref = (String) ipPrefValue.getValue();
            } catch (Exception e) {
            }
        }
        logger.info("pref.general.sppaddresses read: " + natAddressPref);

        loadWhiteListFromCsvString(natAddressPref);
        whiteList.add(LOCALHOST);
    }

    /**
     * Every entry is trimmed and blanks are dropped, including entries added earlier. For example,
     * " a.com, ,b.com" yields "a.com" and "b.com".
     */
    void loadWhiteListFromCsvString(String data) {
        if (data != null && !data.isEmpty()) {
            whiteList.addAll(Arrays.asList(data.split(ADDRESS_SEPARATOR)));
        }
        whiteList.replaceAll(String::trim);
        whiteList.removeIf(String::isEmpty);

        whiteList.forEach(s -> logger.info("Allowed address: " + s));
    }

    private boolean isWildcardDomain(String s) {
        if (s != null && !s.isEmpty()) {
            return s.contains("*");
        }
        return false;
    }

    private String getWildcardPattern(String s) {
        if (s != null && !s.isEmpty()) {
            // Dots are escaped and "*" becomes a lazy ".*?". So "*.example.com" becomes
            // ".*?\.example\.com", which matches "api.example.com" but not "example.com".
            return s.replaceAll("\\.", "\\\\.").replace("*", ".*?");
        }
        return s;
    }

    /**
     * Entries added here skip the trimming and blank removal done by loadWhiteListFromCsvString.
     */
    public void addToWhiteList(String string) {
        if (whiteList != null ) {
            whiteList.add( string );
        }
    }
}
