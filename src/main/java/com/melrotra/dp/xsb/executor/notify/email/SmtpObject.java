/*
 * Holds the SMTP certificate reference read by SmtpTofu from sppRestClient's getSmtp and
 * updateSmtpForTofu results.
 */
package com.melrotra.dp.xsb.executor.notify.email;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;

public class SmtpObject {
    private ObjWithHref certificate;

    public ObjWithHref getCertificate() {
        return certificate;
    }

    public void setCertificate(ObjWithHref certificate) {
        this.certificate = certificate;
    }
}
