/*
 * Builds a bone tree for the dragon from a JSON mesh resource and poses it from named animation
 * clips. setupAnim picks a clip from the boss's action or dissolve state, samples every bone,
 * blends through a per-boss AnimationPlayback and stores the result on the bones together with
 * alpha, glow and shell pulse. snapshot freezes what setupAnim last stored into a Frame and
 * returns a body mesh and a shell mesh that walk the tree from the roots.
 */
package net.pelmetra.myriadcalamity.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.DivineDragon;
import net.pelmetra.myriadcalamity.entity.DivineDragonMath;

public final class DivineDragonModel {
	private static final class Bone {
		String name;
		float[] pivot;
		float[] baseRotation;
		float[] position = { 0, 0, 0 };
		float[] rotation = { 0, 0, 0 };
		float[] scale = { 1, 1, 1 };
		BossGeoMesh mesh;
		final List<Bone> children = new ArrayList<>();
	}

	/**
	 * roots holds the tree for drawing; bones indexes every parsed bone by name, so a repeated
	 * name replaces the earlier map entry while both stay in the tree.
	 */
	private final List<Bone> roots = new ArrayList<>();
	private final Map<String, Bone> bones = new HashMap<>();
	private final BossGeoAnimations clips = new BossGeoAnimations("divine_dragon");
	/**
	 * Weak keys let a boss's blend state be dropped once the boss is no longer referenced
	 * elsewhere.
	 */
	private final Map<DivineDragon, AnimationPlayback> playback = new WeakHashMap<>();
	private float renderAlpha = 1;
	private float glowIntensity = 1;
	private float shellPulse = 1;

	public DivineDragonModel(ResourceManager resources) {
		JsonObject mesh = read(resources, "mesh/divine_dragon.json");
		for (JsonElement root : mesh.getAsJsonArray("bones"))
			roots.add(parseBone(root.getAsJsonObject()));
	}

	private static JsonObject read(ResourceManager resources, String path) {
		try (InputStream stream = resources.getResourceOrThrow(MyriadCalamity.id(path)).open();
				InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException ex) {
			// A missing or unreadable asset fails model construction instead of leaving an empty
			// model.
			throw new IllegalStateException("Cannot load Divine Dragon asset " + path, ex);
		}
	}

	private static float[] array(JsonArray data) {
		float[] result = new float[data.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = data.get(i).getAsFloat();
		return result;
	}

	/**
	 * Recurses depth first, registering each bone only after its children; the name, pivot,
	 * rotation, faces and children keys must all be present.
	 */
	private Bone parseBone(JsonObject data) {
		Bone bone = new Bone();
		bone.name = data.get("name").getAsString();
		bone.pivot = array(data.getAsJsonArray("pivot"));
		bone.baseRotation = array(data.getAsJsonArray("rotation"));
		bone.mesh = new BossGeoMesh(bone.name, data.getAsJsonArray("faces"));
		for (JsonElement child : data.getAsJsonArray("children"))
			bone.children.add(parseBone(child.getAsJsonObject()));
		bones.put(bone.name, bone);
		return bone;
	}

	void setupAnim(DivineDragon boss, float partial) {
		float age = boss.tickCount + partial;
		int action = boss.action();
		// Oscillates between 0.56 and 1.0 with the boss's age.
		shellPulse = 0.78f + 0.22f * Mth.sin(age * 0.14f);

		String clipName;
		float time;
		if (boss.isDissolving()) {
			clipName = "death_dissolve";
			float dissolveAge = boss.dissolveAge(partial);
			time = DivineDragon.animationTimeSeconds(action, boss.grabState(), 0f, age, true, dissolveAge);
			renderAlpha = DivineDragonMath.dissolveAlpha(dissolveAge);
			// Glow falls linearly to zero at dissolve age 64, e.g. 0.5 at age 32, and stays at
			// zero after.
			glowIntensity = Math.max(0f, 1f - dissolveAge / 64f);
		} else {
			renderAlpha = 1f;
			glowIntensity = 1f;
			clipName = DivineDragon.clipNameForAction(action);
			float actAge = Math.max(0f, boss.actionAge(partial));
			time = DivineDragon.animationTimeSeconds(action, boss.grabState(), actAge, age, false, 0f);
		}
		BossGeoAnimations.Clip clip = clips.get(clipName);
		// An unknown clip name falls back to idle; with neither, the bones keep whatever pose they
		// last had.
		if (clip == null)
			clip = clips.get("idle");
		if (clip == null)
			return;
		// Looping clips wrap and others hold their last frame: with length 2, time 5.5 becomes 1.5
		// or 2.
		time = clip.loop() ? time % clip.length() : Math.min(time, clip.length());

		Map<String, AnimationPlayback.Pose> sampled = new HashMap<>(bones.size());
		for (Bone bone : bones.values())
			sampled.put(bone.name, clip.sample(bone.name, time));
		// Blend duration in ticks; dissolving uses the same blend as action 10.
		float blendTicks;
		switch (boss.isDissolving() ? DivineDragon.DEATH_DISSOLVE : action) {
		case DivineDragon.IDLE -> blendTicks = 16;
		case DivineDragon.DEATH_DISSOLVE -> blendTicks = 10;
		case DivineDragon.STAGGER_COLLAPSE -> blendTicks = 8;
		default -> blendTicks = DivineDragon.ATTACK_BLEND_TICKS;
		}
		// Idle uses one fixed key so continued idling never counts as a new clip, while other
		// actions include their start tick, so restarting the same action yields a new key.
		String clipKey = action == DivineDragon.IDLE && !boss.isDissolving()
				? "0:idle" : action + ":" + clipName + ":" + boss.actionStartTick();
		Map<String, AnimationPlayback.Pose> blended = playback
				.computeIfAbsent(boss, ignored -> new AnimationPlayback())
				.apply(clipKey, age, blendTicks, sampled);
		for (Bone bone : bones.values()) {
			AnimationPlayback.Pose joint = blended.get(bone.name);
			// Bones missing from the blended map keep their previous pose.
			if (joint == null)
				continue;
			bone.position = joint.position();
			bone.rotation = joint.rotation();
			bone.scale = joint.scale();
		}
	}

	private record Frame(Map<String, AnimationPlayback.Pose> joints, float alpha,
			float glow, float pulse) {
	}

	record Geometry(RiggedBossRenderer.Mesh body, RiggedBossRenderer.Mesh shell) {
	}

	Geometry snapshot() {
		Map<String, AnimationPlayback.Pose> joints = new HashMap<>(bones.size());
		for (Bone bone : bones.values())
			joints.put(bone.name, new AnimationPlayback.Pose(bone.position, bone.rotation, bone.scale));
		// setupAnim replaces the bone arrays rather than writing into them, so a later call does
		// not change the references captured here.
		Frame frame = new Frame(joints, renderAlpha, glowIntensity, shellPulse);
		return new Geometry((pose, vertices, light, overlay, tint) -> draw(
				frame, pose, vertices, light, overlay, tint, false), (pose, vertices, light, overlay, tint) -> draw(
						frame, pose, vertices, light, overlay, tint, true));
	}

	private void draw(Frame frame, PoseStack pose, VertexConsumer buffer, int light,
			int overlay, int color, boolean shellsOnly) {
		// The tint's alpha byte is scaled by the frame alpha; shells also take glow, 0.24 and the
		// pulse, so 255 at full glow and pulse gives about 61, and at the lowest pulse about 34.
		float alpha = (color >>> 24) * frame.alpha();
		if (shellsOnly)
			alpha *= frame.glow() * 0.24f * frame.pulse();
		int opacity = Math.round(alpha);
		// Nearly invisible draws are skipped, with a higher cutoff for shells.
		if (opacity <= (shellsOnly ? 5 : 3))
			return;
		// The computed opacity replaces the original alpha byte while RGB is kept.
		int tint = (color & 0x00ffffff) | opacity << 24;
		pose.pushPose();
		pose.translate(0, 1.5f, 0);
		for (Bone root : roots)
			renderBone(root, frame, pose, buffer, light, overlay, tint, shellsOnly);
		pose.popPose();
	}

	private void renderBone(Bone bone, Frame frame, PoseStack pose, VertexConsumer buffer,
			int light, int overlay, int color, boolean shellsOnly) {
		// snapshot put every bone name into the frame, so a joint is found for each bone in the
		// tree.
		AnimationPlayback.Pose joint = frame.joints().get(bone.name);
		pose.pushPose();
		bone.mesh.transform(pose, bone.pivot, bone.baseRotation, joint.position(), joint.rotation(), joint.scale());
		bone.mesh.draw(pose, buffer, light, overlay, color, shellsOnly, frame.glow() > 0.2f);
		// Children are drawn inside this bone's push, so they inherit its transform, and the pop
		// afterwards restores the parent's pose.
		for (Bone child : bone.children)
			renderBone(child, frame, pose, buffer, light, overlay, color, shellsOnly);
		pose.popPose();
	}
}
