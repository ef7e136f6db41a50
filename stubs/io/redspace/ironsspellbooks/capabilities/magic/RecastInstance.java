// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.capabilities.magic.RecastInstance: one pending recast.
package io.redspace.ironsspellbooks.capabilities.magic;

public class RecastInstance {
    private final String spellId;

    public RecastInstance(String spellId) {
        this.spellId = spellId;
    }

    public String getSpellId() { return spellId; }
}
