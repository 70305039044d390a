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
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.YangJian;
import net.pelmetra.myriadcalamity.entity.YangJianTransition;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Yang Jian's rig (mesh/yang_jian.json: the body's bones and the tri-pointed blade) and where the
 * blade is. Weapon points are in blocks relative to the boss's feet, world-aligned; the weapon's
 * own offsets run along its -Y toward the crown (its middle point). Held, the blade stands tip up
 * in the right hand; in the transition it is raised, grows and is swung down onto the ground.
 */
public final class YangJianModel {
	private static final Vector3f HELD_GRIP = new Vector3f(-0.45F, 1.1F, 0.25F);
	private static final Vector3f RAISED_GRIP = new Vector3f(-0.35F, 2.9F, 0.3F);
	/** The swing's end, tip forward and down into the ground. */
	private static final float SWING_DEGREES = 110.0F;

	private static final class Bone {
		String name;
		float[] pivot;
		float[] rotation;
		BossGeoMesh mesh;
		final List<Bone> children = new ArrayList<>();
	}

	private final List<Bone> roots = new ArrayList<>();
	private final BossGeoMesh weapon;
	/** The transition age set by setupAnim; negative while the blade is simply held. */
	private float transitionAge = -1.0F;

	public YangJianModel(ResourceManager resources) {
		JsonObject mesh = read(resources, "mesh/yang_jian.json");
		for (JsonElement root : mesh.getAsJsonArray("bones"))
			roots.add(parseBone(root.getAsJsonObject()));
		weapon = new BossGeoMesh("weapon", mesh.getAsJsonArray("weapon"));
	}

	static JsonObject read(ResourceManager resources, String path) {
		try (InputStream stream = resources.getResourceOrThrow(MyriadCalamity.id(path)).open();
				InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException ex) {
			throw new IllegalStateException("Cannot load Yang Jian asset " + path, ex);
		}
	}

	private static float[] array(JsonArray data) {
		float[] result = new float[data.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = data.get(i).getAsFloat();
		return result;
	}

	private Bone parseBone(JsonObject data) {
		Bone bone = new Bone();
		bone.name = data.get("name").getAsString();
		bone.pivot = array(data.getAsJsonArray("pivot"));
		bone.rotation = array(data.getAsJsonArray("rotation"));
		bone.mesh = new BossGeoMesh(bone.name, data.getAsJsonArray("faces"));
		for (JsonElement child : data.getAsJsonArray("children"))
			bone.children.add(parseBone(child.getAsJsonObject()));
		return bone;
	}

	void setupAnim(YangJian boss, float partialTick) {
		transitionAge = boss.transitioning() ? boss.actionAge(partialTick) : -1.0F;
	}

	/** The body, at rest. */
	void renderBody(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
		for (Bone root : roots)
			renderBone(root, pose, buffer, light, overlay, color);
	}

	private void renderBone(Bone bone, PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
		pose.pushPose();
		bone.mesh.transform(pose, bone.pivot, bone.rotation, new float[3], new float[3], new float[] { 1, 1, 1 });
		bone.mesh.draw(pose, buffer, light, overlay, color, false, false);
		for (Bone child : bone.children)
			renderBone(child, pose, buffer, light, overlay, color);
		pose.popPose();
	}

	/** The tri-pointed blade in its own space: grip at the origin, crown along -Y. */
	public void renderWeapon(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
		weapon.draw(pose, buffer, light, overlay, -1, false, false);
	}

	/** Where the weapon is now (as set up), posed for the body's yaw. */
	Matrix4f weaponPose(float bodyYaw) {
		return transitionAge >= 0.0F ? transitionWeaponPose(transitionAge, bodyYaw) : pose(bodyYaw, 0.0F, 0.0F, 1.0F);
	}

	/** A point of the weapon (model-space offsets in blocks) where it is now. */
	Vec3 heldWeaponPoint(float bodyYaw, float x, float y, float z) {
		return point(weaponPose(bodyYaw), x, y, z);
	}

	/** A point of the weapon at a transition age, relative to the boss at that age. */
	Vec3 transitionWeaponPoint(float age, float bodyYaw, float x, float y, float z) {
		return point(transitionWeaponPose(age, bodyYaw), x, y, z);
	}

	/** Raised by 24 and held up until 112; swung down from 40 to the impact at 72; back to held by 144. */
	private static Matrix4f transitionWeaponPose(float age, float bodyYaw) {
		float settle = Mth.clamp((age - 112.0F) / 32.0F, 0.0F, 1.0F);
		float raise = Mth.clamp(age / 24.0F, 0.0F, 1.0F) * (1.0F - settle);
		float swing = Mth.clamp((age - 40.0F) / (YangJianTransition.IMPACT - 40.0F), 0.0F, 1.0F);
		return pose(bodyYaw, raise, swing * swing * SWING_DEGREES * (1.0F - settle), YangJianTransition.weaponScale(age));
	}

	private static Matrix4f pose(float bodyYaw, float raise, float swingDegrees, float scale) {
		Vector3f grip = new Vector3f(HELD_GRIP).lerp(RAISED_GRIP, raise);
		// Yaw turns local +Z onto the facing; the swing tips the blade forward; the half turn puts
		// the crown (-Y) up.
		return new Matrix4f().rotationY(-bodyYaw * Mth.DEG_TO_RAD).translate(grip)
				.rotateX(swingDegrees * Mth.DEG_TO_RAD).rotateX(Mth.PI).scale(scale);
	}

	private static Vec3 point(Matrix4f pose, float x, float y, float z) {
		Vector3f out = pose.transformPosition(new Vector3f(x, y, z));
		return new Vec3(out.x, out.y, out.z);
	}
}
