/*
 * Builds one session over the master's database. It clones the InstancesDao configuration, gives
 * the clone the requested identity scope, and registers the DAO built on it for Instances
 * entities.
 */
package net.caldetra.mea.model.marketDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig instancesDaoConfig;

    private final InstancesDao instancesDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps each session's identity scope separate and leaves the master's map entry
        // untouched.
        instancesDaoConfig = daoConfigMap.get(InstancesDao.class).clone();
        instancesDaoConfig.initIdentityScope(type);

        instancesDao = new InstancesDao(instancesDaoConfig, this);

        registerDao(Instances.class, instancesDao);
    }

    public void clear() {
        // Empties only this session's cached entities.
        instancesDaoConfig.clearIdentityScope();
    }

    public InstancesDao getInstancesDao() {
        return instancesDao;
    }

}
