/*
 * Bundles one report: the Contained device and observations, a Source holding the measure mode,
 * the Subject, a resource type, an instant kept as a raw String, and a list of VirtualDevice
 * entries.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Subject;

import java.util.ArrayList;
import java.util.List;

public class DeviceObservationReport {
    private Contained contained;
    /**
     * The instant is kept as the text it was given; unlike the applies dates in Observation, it is
     * never parsed here.
     */
    private String instant;
    private String resourceType;
    private Source source;
    private Subject subject;
    private String id;
    /**
     * The list starts empty, but setVirtualDevice can replace it with null, so readers cannot
     * count on a non-null list after a set.
     */
    private List<VirtualDevice> virtualDevice = new ArrayList<>();

    public Contained getContained() {
        return contained;
    }

    public String getInstant() {
        return instant;
    }

    public String getResourceType() {
        return resourceType;
    }

    public Source getSource() {
        return source;
    }

    public Subject getSubject() {
        return subject;
    }

    public List<VirtualDevice> getVirtualDevice() {
        return virtualDevice;
    }

    public void setContained(Contained contained) {
        this.contained = contained;
    }

    public void setInstant(String instant) {
        this.instant = instant;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public void setVirtualDevice(List<VirtualDevice> virtualDevice) {
        this.virtualDevice = virtualDevice;
    }
}
