/*
 * Holds goal progress and streak counts. It lacks ignoreUnknown, so unknown keys follow the
 * mapper's setting.
 */
package org.veltevo.veltevo2.models;

public class GoalProgressModel {
    public String Message;
    public String ChallengeEventId;
    public String Title;
    public int PreviousStreak;
    public int CurrentStreak;
    public int CurrentPeriodProgress;
    public int ProgressEndValue;
}
