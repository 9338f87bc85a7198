/*
 * Holds one row of the News_have_UserGroup table, pairing a news id with a user group id and a
 * convention id. All three are nullable Long values and there is no primary key field, so
 * NewsHaveUserGroupDao treats its rows as keyless.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "News_have_UserGroup".
 */
public class NewsHaveUserGroup {
    private Long news_id;
    private Long userGroup_id;
    private Long convention_id;

    public NewsHaveUserGroup() {
    }

    public NewsHaveUserGroup(Long news_id, Long userGroup_id, Long convention_id) {
        this.news_id = news_id;
        this.userGroup_id = userGroup_id;
        this.convention_id = convention_id;
    }

    public Long getNews_id() {
        return news_id;
    }

    public void setNews_id(Long news_id) {
        this.news_id = news_id;
    }

    public Long getUserGroup_id() {
        return userGroup_id;
    }

    public void setUserGroup_id(Long userGroup_id) {
        this.userGroup_id = userGroup_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
