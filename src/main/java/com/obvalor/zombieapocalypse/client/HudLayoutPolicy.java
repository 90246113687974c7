/*
 * Works out where the movable survival HUD box goes on screen. It clamps the inputs, pads and
 * scales the content size, anchors the box to a corner and keeps it inside the screen.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.config.HudAnchor;

/** Pure placement policy for the movable survival HUD. */
public final class HudLayoutPolicy {
	private HudLayoutPolicy() {
	}

	public static Placement place(HudAnchor anchor, int screenWidth, int screenHeight,
								  int contentWidth, int contentHeight, double scale,
								  int offsetX, int offsetY) {
		HudAnchor safeAnchor = anchor == null ? HudAnchor.TOP_LEFT : anchor;
		// A null anchor means TOP_LEFT, and scale is pinned to 0.75–1.50.
		double safeScale = Math.max(0.75D, Math.min(1.50D, scale));
		int safeOffsetX = Math.max(0, offsetX);
		int safeOffsetY = Math.max(0, offsetY);
		// The box adds 7 wide and 5 high of padding before scaling. For example, 100x40 content at
		// scale 1.2 becomes ceil(107*1.2)=129 wide and ceil(45*1.2)=54 high.
		int width = Math.max(1, (int) Math.ceil((Math.max(0, contentWidth) + 7) * safeScale));
		int height = Math.max(1, (int) Math.ceil((Math.max(0, contentHeight) + 5) * safeScale));
		// For a right-aligned box on a 320-wide screen with offset 10, x is 320-129-10=181.
		int x = safeAnchor.rightAligned() ? screenWidth - width - safeOffsetX : safeOffsetX;
		int y = safeAnchor.bottomAligned() ? screenHeight - height - safeOffsetY : safeOffsetY;
		// Clamping keeps the box on screen. A box wider than the screen is pinned to 0.
		x = clamp(x, 0, Math.max(0, screenWidth - width));
		y = clamp(y, 0, Math.max(0, screenHeight - height));
		return new Placement(x, y, width, height, safeScale);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	public record Placement(int x, int y, int outerWidth, int outerHeight, double scale) {
	}
}
