/*
 * Declares a storage connection session. CreateSession builds it from a request plus an Integer,
 * DestroySession ends it, and the other methods report cluster mode, vserver, host, system name
 * and ONTAP and ZAPI version parts.
 */
package com.melrotra.dp.xsb.netappprovider;

import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;

/**
 * interface of connection session layer
 *
 */
public interface NetappSession {

    public  static enum  Options {

        COMMUNICATION_TIMEOUT,
        NO_SSL,
        PORT_NUMBER
    }


    public void CreateSession(NetappSessionReq sessionCreateRequest, Integer generationMajorMinor);


    public void DestroySession();


    public boolean isCluster();

    public String getVserver();

    public void setVserver(String vserver);

    public String getHostName();

    public String getSystemName();

    public boolean checkOntapVersion(int generation, int major, int minor);

    public int getZapiMajorVer();

    public int getZapiMinorVer();

    public int getOntapGenerationVer();

    public int getOntapMajorVer();

    public int getOntapMinorVer();

}
