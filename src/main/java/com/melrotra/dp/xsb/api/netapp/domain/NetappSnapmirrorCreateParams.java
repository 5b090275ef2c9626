/*
 * Pairs snapmirror create values with the id of the source netapp. With @JsonUnwrapped, Jackson
 * reads and writes the fields of createParams at the same level as sourceNetappId rather than
 * under a nested object.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorCreate;

public class NetappSnapmirrorCreateParams {
    @JsonUnwrapped
    private NetappSnapmirrorCreate createParams;
    private String sourceNetappId;

    public NetappSnapmirrorCreate getCreateParams() {
        return createParams;
    }

    public void setCreateParams(NetappSnapmirrorCreate createParams) {
        this.createParams = createParams;
    }

    public String getSourceNetappId() {
        return sourceNetappId;
    }

    public void setSourceNetappId(String srcNetappId) {
        this.sourceNetappId = srcNetappId;
    }

}
