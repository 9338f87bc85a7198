package net.caldetra.mea.model.entity.beacon;

import java.util.Locale;

/**
 * One entering or leaving of a beacon region, as reported to the server.
 */
public class BeaconTracking {

    public enum Type {
        ENTER, LEAVE
    }

    private final String mRegionID;
    private final Type mType;

    /**
     * @param regionUuid the uuid of the beacon region
     */
    public BeaconTracking(String regionUuid, Type type) {
        mRegionID = regionUuid;
        mType = type;
    }

    public String getRegionID() {
        return mRegionID;
    }

    /**
     * @return the tracking type as sent to the server, "enter" or "leave"
     */
    public String getTrackingType() {
        return mType.name().toLowerCase(Locale.ENGLISH);
    }
}
