/*
 * Walks every network interface on the host and every address bound to each, keeping the text form
 * of each address that is IPv4 and not loopback, in the order the interfaces report them.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils {
    /**
     * Get a list of local non-loopback IPv4 addresses.
     */
    public static List<String> getLocalInet4Ips() {
        List<String> ipList = new ArrayList<String>();
        try {
            for (Enumeration<?> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration<?> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddr = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddr.isLoopbackAddress() && inetAddr instanceof Inet4Address)
                        ipList.add(inetAddr.getHostAddress());
                }
            }
        } catch (SocketException ex) {
            // A SocketException is printed and swallowed. The caller then gets whatever was
            // gathered before the failure, which is an empty list if listing the interfaces itself
            // failed.
            ex.printStackTrace();
        }

        return ipList;
    }
}
