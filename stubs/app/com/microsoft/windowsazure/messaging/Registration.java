package com.microsoft.windowsazure.messaging;

import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the Azure Notification Hubs registration: the push handle and tags a hub was
 * handed, under the id the hub gave them.
 */
public class Registration {

    private final String registrationId;
    private final String pnsHandle;
    private final List<String> tags;

    Registration(String registrationId, String pnsHandle, String[] tags) {
        this.registrationId = registrationId;
        this.pnsHandle = pnsHandle;
        this.tags = Arrays.asList(tags.clone());
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getPNSHandle() {
        return pnsHandle;
    }

    public List<String> getTags() {
        return tags;
    }
}
