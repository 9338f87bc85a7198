/*
 * Gives lazy, single-instance access to a query helper that adds nothing to the inherited group
 * lookups.
 */
package net.caldetra.mea.database.customQueries;

public class AgendaQueries extends BaseQueries {

    private static AgendaQueries sInstance;
        private static final String TAG = AgendaQueries.class.getSimpleName();

    public static AgendaQueries getInstance(){
        if (sInstance == null){
            sInstance = new AgendaQueries();
        }
        return sInstance;
    }

}
