package net.caldetra.mea.util;

/**
 * Collects the lines of a crash-report breadcrumb message.
 */
public interface BreadCrumbMsgBuilder {

    BreadCrumbMsgBuilder add(String msg);

    BreadCrumbMsgBuilder clear();

    /**
     * @return the collected lines, one per line
     */
    String build();
}
