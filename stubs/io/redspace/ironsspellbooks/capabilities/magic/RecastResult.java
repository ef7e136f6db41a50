// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.capabilities.magic.RecastResult: why a recast ended.
package io.redspace.ironsspellbooks.capabilities.magic;

public enum RecastResult { TIMEOUT, USED_ALL_RECASTS, USER_CANCEL, COUNTERSPELL, DEATH }
