/*
 * Checks FlowerEngine's row spacing and plant visibility as plain arithmetic, with no GL surface
 * or started engine.
 */
package com.fenrovo.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowerEngineTest {
	FlowerEngine engine = new FlowerEngine();

	@Test
	public void rowSpacingFillsTheMaxDistance() {
		engine.plantMaxDistance = 20;
		// With plantMaxDistance 20, five rows are spaced 2 apart and fifteen rows 0.2 apart, while
		// a single row gets 0.
		assertEquals(2f, engine.findDistance(5), 0.01f);
		assertEquals(0.2f, engine.findDistance(15), 0.01f);
		assertEquals(0f, engine.findDistance(1), 0f);
	}

	@Test
	public void plantsAreVisibleAcrossTheWidthAtAnyHeight() {
		engine.aspect = 1;
		// With aspect 1 at depth -10, height 100 still counts as visible, and sideways visibility
		// ends between 5.4 and 5.6. Depth 1 is never visible, and realOffsetX 1 moves the limit
		// right by 1.
		assertTrue(engine.isVisible(0, 100, -10, 1, 1));
		assertTrue(engine.isVisible(5.4f, 0, -10, 1, 1));
		assertFalse(engine.isVisible(5.6f, 0, -10, 1, 1));
		assertFalse(engine.isVisible(0, 0, 1, 1, 1));
		engine.realOffsetX = 1;
		assertTrue(engine.isVisible(6.4f, 0, -10, 1, 1));
	}
}
