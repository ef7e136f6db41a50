// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.spells.CastSource: where a cast comes from.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource { SPELLBOOK, SCROLL, SWORD, MOB, COMMAND, NONE }
