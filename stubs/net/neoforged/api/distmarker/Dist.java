// Stand-in for NeoForge's Dist (plain stand-in host, see README).
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
