package app.banner.pager

/**
 * Marks the owner of a stacking transaction.
 */
interface StackingListener
