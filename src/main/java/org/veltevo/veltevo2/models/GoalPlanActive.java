/*
 * Reads an active plan from ViewModels.goalplansteps. GoalPlanSteps adds nothing to GoalPlan, so
 * it parses the same keys.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalPlanActive {
    public ViewModel ViewModels;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GoalPlanSteps extends GoalPlan {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ViewModel {
        public GoalPlanSteps goalplansteps;
    }
}
