/*
 * Replaces the vanilla drawing of this mod's boss bars on the client with an animated version. For
 * each boss-bar render event whose title is one of the mod's translatable keys, it cancels the
 * default render and records when that bar first appeared. It then slides the bar and its title
 * down from above the screen over 580 ms, adds a small sine drift to the bar, and draws the title
 * one code point at a time with a per-letter wave and colour pulse. Arrival times are kept in a
 * static map keyed by bar id, which is cleared on a level change and pruned when a bar goes
 * unseen.
 */
package net.pelmetra.myriadcalamity.client;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

@EventBusSubscriber(modid = "myriad_calamity", value = Dist.CLIENT)
public final class AnimatedBossBars {
  private static final int WIDTH = 182;
  private static final long ENTRY_MILLIS = 580L;
  /**
   * A bar not drawn for longer than this loses its entry, so when it shows again it replays the
   * slide-in.
   */
  private static final long REAPPEAR_MILLIS = 1500L;
  private static final Map<UUID, Arrival> arrivals = new HashMap<>();
  /**
   * Held weakly so that remembering the last level does not keep an unloaded ClientLevel
   * reachable; it is compared by identity to detect a level change.
   */
  private static WeakReference<ClientLevel> currentLevel = new WeakReference<>(null);
  /**
   * Indexed by enum ordinal, then by layer: 0 is the background and 1 is the progress sprite.
   */
  private static final Identifier[][] COLORS = sprites(BossEvent.BossBarColor.values());
  private static final Identifier[][] NOTCHES = sprites(BossEvent.BossBarOverlay.values());

  private AnimatedBossBars() {}

  /**
   * Lowest priority makes this run after higher-priority listeners of the same event.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void animate(CustomizeGuiOverlayEvent.BossEventProgress event) {
    BossEvent bar = event.getBossEvent();
    if (!(bar.getName().getContents() instanceof TranslatableContents title)
        || !isMyriadTitle(title.getKey())) return;
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.level == null) return;
    if (currentLevel.get() != minecraft.level) {
      currentLevel = new WeakReference<>(minecraft.level);
      arrivals.clear();
    }

    // Monotonic milliseconds, so the animation runs on real time rather than game ticks.
    long now = System.nanoTime() / 1_000_000L;
    // Pruning runs before the lookup, so an entry older than REAPPEAR_MILLIS is replaced by a
    // fresh Arrival and the slide restarts.
    arrivals.values().removeIf(arrival -> now - arrival.lastSeen > REAPPEAR_MILLIS);
    Arrival entry = arrivals.computeIfAbsent(bar.getId(), ignored -> new Arrival(now));
    entry.lastSeen = now;
    float elapsed = (now - entry.start) / 1000f;

    float progress = Math.min(1f, (now - entry.start) / (float) ENTRY_MILLIS);
    float ease = 1f - progress;
    // Cubic ease-out: at the start ease is 1, so the offset is -(y + 8) and the bar is drawn at y
    // = -8, above the screen; at 290 ms ease is 0.5, leaving one eighth of that offset; from 580
    // ms on the offset is 0.
    float offset = -(event.getY() + 8f) * ease * ease * ease;
    int leftX = event.getX();
    int y = event.getY();

    GuiGraphicsExtractor graphics = event.getGuiGraphics();
    // Cancelling stops vanilla from also drawing the bar; popping in finally keeps the drift
    // translate from leaking if drawing throws.
    event.setCanceled(true);
    graphics.pose().pushMatrix();
    try {
      float driftX = Mth.sin(elapsed * 12f) * 0.65f;
      float driftY = Mth.sin(elapsed * 9.5f + 1f) * 0.45f;
      graphics.pose().translate(driftX, offset + driftY);
      drawBar(graphics, bar, leftX, y, WIDTH, false);
      // Fill width in pixels: progress 0.5 gives 91 of 182. The progress layer is skipped at 0
      // width.
      int filled = Mth.lerpDiscrete(Mth.clamp(bar.getProgress(), 0f, 1f), 0, WIDTH);
      if (filled > 0) drawBar(graphics, bar, leftX, y, filled, true);
    } finally {
      graphics.pose().popMatrix();
    }

    Font font = minecraft.font;
    String name = bar.getName().getString();
    // Centres the whole title over the bar before it is split into letters.
    int x = leftX + (WIDTH - font.width(name)) / 2;
    // Steps by code point, not by char, so surrogate pairs stay whole; index counts letters to
    // phase-shift the wave and colour along the title.
    for (int i = 0, index = 0; i < name.length(); index++) {
      int end = i + Character.charCount(name.codePointAt(i));
      String letter = name.substring(i, end);
      float letterWave = Mth.sin(elapsed * 7.5f - index * 0.64f) * 0.85f;
      float colorTime = 0.5f + 0.5f * Mth.sin(elapsed * 4.2f - index * 0.43f);
      int color = titleColor(bar.getColor(), colorTime);
      graphics.pose().pushMatrix();
      try {
        graphics.pose().translate(0f, offset + letterWave);
        // The title sits 9 pixels above the bar and is drawn with a shadow. It takes the slide
        // offset but not the bar's drift.
        graphics.text(font, letter, x, y - 9, color, true);
      } finally {
        graphics.pose().popMatrix();
      }
      x += font.width(letter);
      i = end;
    }
  }

  private static int titleColor(BossEvent.BossBarColor color, float colorTime) {
    float hue = switch (color) {
      case PINK -> 0.91f;
      case BLUE -> 0.60f;
      case GREEN -> 0.31f;
      case YELLOW -> 0.14f;
      case PURPLE -> 0.77f;
      case WHITE, RED -> 0f;
    };
    // colorTime from 0 to 1 blends from a darker, more saturated colour to a paler, brighter one.
    // WHITE gets zero saturation and so only pulses in brightness, while RED shares hue 0 but
    // keeps its saturation.
    float saturation = color == BossEvent.BossBarColor.WHITE ? 0f : Mth.lerp(colorTime, 0.60f, 0.24f);
    float value = Mth.lerp(colorTime, 0.84f, 1f);
    // hsvToRgb gives RGB without alpha, so full opacity is OR-ed in.
    return 0xff000000 | Mth.hsvToRgb(hue, saturation, value);
  }

  private static boolean isMyriadTitle(String key) {
    return key.startsWith("boss.myriad_calamity.")
        || key.equals("entity.myriad_calamity.cogwork_dancer");
  }

  private static void drawBar(GuiGraphicsExtractor graphics, BossEvent bar, int x, int y, int width, boolean progress) {
    int layer = progress ? 1 : 0;
    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, COLORS[bar.getColor().ordinal()][layer], 182, 5, 0, 0, x, y, width, 5);
    // PROGRESS is the plain style; every other overlay adds a notch sprite with the same layer and
    // width.
    if (bar.getOverlay() != BossEvent.BossBarOverlay.PROGRESS) {
      graphics.blitSprite(RenderPipelines.GUI_TEXTURED, NOTCHES[bar.getOverlay().ordinal()][layer], 182, 5, 0, 0, x, y, width, 5);
    }
  }

  /**
   * Builds vanilla boss_bar sprite ids from each constant's lower-case name; PINK, for example,
   * gives boss_bar/pink_background and boss_bar/pink_progress.
   */
  private static Identifier[][] sprites(Enum<?>[] styles) {
    var sprites = new Identifier[styles.length][2];
    for (var style : styles) {
      String path = "boss_bar/" + style.name().toLowerCase(Locale.ROOT);
      sprites[style.ordinal()][0] = Identifier.withDefaultNamespace(path + "_background");
      sprites[style.ordinal()][1] = Identifier.withDefaultNamespace(path + "_progress");
    }
    return sprites;
  }

  private static final class Arrival {
    final long start; long lastSeen;
    Arrival(long now) {
      this.start = now; this.lastSeen = now;
    }
  }
}
