package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.util.Utils;

/**
 * Orders the speakers of an event alphabetically by last name, then first name (umlauts and
 * accents sorted naturally). Links without a person go last.
 */
public class SpeakerComparator implements Comparator<EventsHaveSpeakers> {

    @Override
    public int compare(EventsHaveSpeakers lhs, EventsHaveSpeakers rhs) {
        Person left = lhs.getPerson();
        Person right = rhs.getPerson();
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : 1) : -1;
        }
        int result = key(left.getLastname()).compareTo(key(right.getLastname()));
        return result != 0 ? result : key(left.getFirstname()).compareTo(key(right.getFirstname()));
    }

    private static String key(String name) {
        return name == null ? "" : Utils.replaceNameForSorting(name);
    }
}
