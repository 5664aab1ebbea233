package com.lorlalin.core.app;

/**
 * Maps each constant to a request header name, returned by getName. The set mixes standard
 * headers, such as Accept-Language and Authorization, with dotted custom names.
 */
public enum Headers {
    AcceptCharset("Accept-Charset"),
    AcceptLanguage("Accept-Language"),
    RestolinkxVERSION("Restolinkx-VERSION"),
    AppName("app.name"),
    AppVersion("app.version"),
    DeviceModel("device.model"),
    DeviceType("device.type"),
    DeviceId("device.id"),
    Authorization("Authorization"),
    AppLanguage("app.language");


    Headers(String name) {
        mName = name;
    }

    /**
     * Declared after the constructor, but still assigned before getName can run, because the enum
     * constants are built through that constructor.
     */
    private String mName;

    public String getName() {
        return mName;
    }
}
