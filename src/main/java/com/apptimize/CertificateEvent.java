package com.apptimize;

import java.security.cert.X509Certificate;

/** The signing certificate of a debuggable app that didn't match, as reported. */
class CertificateEvent {

    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
