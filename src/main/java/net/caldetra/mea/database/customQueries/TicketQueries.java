/*
 * Looks up a convention's ticket configuration through the ticket DAO and decides from its
 * lock-screen flag whether the ticket service should start. It has a public constructor, so each
 * caller creates its own instance.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.model.greenDao.Ticket;
import net.caldetra.mea.model.greenDao.TicketDao;

public class TicketQueries extends BaseQueries {

    private static final String TAG = TicketQueries.class.getSimpleName();
    private TicketDao ticketDao;

    public TicketQueries(){
        super();
        ticketDao = mDaoSession.getTicketDao();
    }

    public Ticket getTicketConfiguration(String conventionId) {
        return ticketDao.queryBuilder().where(TicketDao.Properties.Convention_id.eq(conventionId)).unique();
    }

    public boolean shouldStartTicketService(){
        return shouldStartTicketService(mGlobalPrefs.getCurrentConventionString());
    }

    public boolean shouldStartTicketService(String conventionId){
        // unique() returns null when the convention has no ticket row, and this method then
        // returns false.
        Ticket ticket = ticketDao.queryBuilder().where(TicketDao.Properties.Convention_id.eq(conventionId)).unique();
        return ticket != null && ticket.getLockSceenDisplay();
    }
}
