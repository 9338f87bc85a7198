package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "Block_have_BlockCategory".
 */
public class BlockHaveBlockCategory {
    private Long block_id;
    private Long blockCategory_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlockHaveBlockCategoryDao myDao;

    private BlockCategory blockCategory;

    private transient Long blockCategory__resolvedKey;

    public BlockHaveBlockCategory() {
    }

    public BlockHaveBlockCategory(Long block_id, Long blockCategory_id, Long convention_id) {
        this.block_id = block_id;
        this.blockCategory_id = blockCategory_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBlockHaveBlockCategoryDao() : null;
    }

    public Long getBlock_id() {
        return block_id;
    }

    public void setBlock_id(Long block_id) {
        this.block_id = block_id;
    }

    public Long getBlockCategory_id() {
        return blockCategory_id;
    }

    public void setBlockCategory_id(Long blockCategory_id) {
        this.blockCategory_id = blockCategory_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public BlockCategory getBlockCategory() {
        Long __key = this.blockCategory_id;
        if (blockCategory__resolvedKey == null || !blockCategory__resolvedKey.equals(__key)) {
            __throwIfDetached();
            BlockCategoryDao targetDao = daoSession.getBlockCategoryDao();
            BlockCategory blockCategoryNew = targetDao.load(__key);
            synchronized (this) {
                blockCategory = blockCategoryNew;
            	blockCategory__resolvedKey = __key;
            }
        }
        return blockCategory;
    }

    public void setBlockCategory(BlockCategory blockCategory) {
        synchronized (this) {
            this.blockCategory = blockCategory;
            blockCategory_id = blockCategory == null ? null : blockCategory.getId();
            blockCategory__resolvedKey = blockCategory_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
