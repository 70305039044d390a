/*
 * Stateless decision helpers for client battle music. They decide whether each boss's track should
 * restart in the current context, when a looping track should begin crossfading, and what volume a
 * fading track plays at.
 */
package net.pelmetra.myriadcalamity.client;

public final class BattleMusicRules {
  public static final int LOOP_CROSSFADE_TICKS = 64;
  public static final int PHASE_CROSSFADE_TICKS = 40;

  private BattleMusicRules() {
  }

  public static boolean restartDancerTrack(boolean sameLevel, boolean hasTrack, boolean previousWasYangJian, boolean trackActive, int currentPhase, int wantedPhase) {
    // Restarts when the level changed, when the track is missing or stopped, when the phase
    // differs, or when the previous track was YangJian's.
    return !sameLevel || !hasTrack || previousWasYangJian || !trackActive || currentPhase != wantedPhase;
  }

  public static boolean restartYangJianTrack(boolean sameLevel, boolean sameBoss, boolean trackActive, boolean introFinished) {
    // Unlike the other rules, this one also restarts once the intro has finished.
    return !sameLevel || !sameBoss || !trackActive || introFinished;
  }

  public static boolean restartDivineDragonTrack(boolean sameLevel, boolean sameBoss, boolean trackActive, int currentPhase, int wantedPhase) {
    return !sameLevel || !sameBoss || !trackActive || currentPhase != wantedPhase;
  }

  public static boolean restartZombossTrack(boolean sameLevel, boolean sameBoss, boolean trackActive) {
    return !sameLevel || !sameBoss || !trackActive;
  }

  public static boolean shouldCrossfadeLoop(int ticksPlayed, int totalTicks, int fadeTicks) {
    // The track must be longer than two fades; fading then starts within the last fadeTicks. With
    // a total of 400 and a fade of 64, it starts at 336.
    return totalTicks > fadeTicks * 2 && fadeTicks > 0 && ticksPlayed >= totalTicks - fadeTicks;
  }

  public static float crossfadeVolume(int ageTicks, int fadeInTicks, int fadeOutRemaining, int fadeOutTotal) {
    float fadeIn = 1f;
    if (fadeInTicks > 0 && ageTicks < fadeInTicks) {
      float progress = Math.max(0f, Math.min(1f, (float) ageTicks / fadeInTicks));
      // smoothstep easing
      float smoothed = progress * progress * (3f - 2f * progress);
      // The smoothstep fade-in never drops below 0.02. At age 32 of 64, progress and smoothed are
      // both 0.5, giving 0.51.
      fadeIn = 0.02f + 0.98f * smoothed;
    }
    float fadeOut = 1f;
    if (fadeOutTotal > 0) {
      // fadeOutRemaining counts down toward 0. A fadeOutTotal of 0 means no fade-out, and the
      // product is clamped to at least 0.01.
      float progress = Math.max(0f, Math.min(1f, (float) fadeOutRemaining / fadeOutTotal));
      float smoothed = progress * progress * (3f - 2f * progress);
      fadeOut = 0.01f + 0.99f * smoothed;
    }
    return Math.max(0.01f, Math.min(1f, fadeIn * fadeOut));
  }
}
