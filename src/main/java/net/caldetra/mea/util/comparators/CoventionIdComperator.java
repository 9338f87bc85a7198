package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Convention;

/**
 * Orders conventions by id, ascending (the newest, highest id last).
 */
public class CoventionIdComperator implements Comparator<Convention> {

    @Override
    public int compare(Convention lhs, Convention rhs) {
        return Long.compare(lhs.getId(), rhs.getId());
    }
}
