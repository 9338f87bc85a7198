package net.caldetra.mea.interfaces;

import org.altbeacon.beacon.Region;

/**
 * Entering and leaving of monitored beacon regions.
 */
public interface BeaconRegionListener {

    void onEnter(Region region);

    void onExit(Region region);

    /**
     * The region is not (or no longer) one of the convention's beacon regions.
     */
    void onInvalidRegion(Region region);
}
