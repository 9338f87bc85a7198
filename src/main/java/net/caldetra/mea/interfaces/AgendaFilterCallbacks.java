package net.caldetra.mea.interfaces;

import net.caldetra.mea.util.AgendaFilterHelper;

import java.util.List;

/**
 * Results of the agenda filter dialog.
 */
public interface AgendaFilterCallbacks {

    /**
     * @param filter the filters now active
     */
    void updateFilter(List<AgendaFilterHelper.FilterData> filter);

    /**
     * The live filter (sessions running now) was chosen.
     */
    void onLiveFilterActivated();
}
