// Stand-in for Minecraft's player renderer; the mod wraps its upside-down check (method_74934) with a mixin.
package net.minecraft;

public class class_1007 {
}
