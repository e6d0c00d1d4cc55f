package com.apptimize;

/** The SDK's name and version, sent with each request. */
final class ClientIdentity {
    final String name;
    final String version;

    ClientIdentity(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String toString() {
        return name + "/" + version;
    }
}
