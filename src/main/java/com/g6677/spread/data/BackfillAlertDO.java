package com.g6677.spread.data;

/**
 * One promoted app of the backfill ("startMore") list.
 */
public class BackfillAlertDO extends NormalAlertDO {
}
