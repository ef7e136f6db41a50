// Stand-in for Tensura Quests' com.chad.tensuraquests.api.QuestJoinAssessment: only the members Tensura Teams calls.
package com.chad.tensuraquests.api;

/** What joining a team would do to a player's quest progress: regression means completed quests would be reset. */
public record QuestJoinAssessment(boolean regression, String message) {
}
