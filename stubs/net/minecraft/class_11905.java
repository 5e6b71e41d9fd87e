// Stand-in for Minecraft's typed character: code point and modifiers.
package net.minecraft;

public record class_11905(int comp_4793, int comp_4794) {
}
