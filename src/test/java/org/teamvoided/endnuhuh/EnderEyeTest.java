/*
 * Plays ender eye use and throws through a GameClient and reads its log lines. With the default
 * config, written on first use, the server refuses to put an eye in a portal frame while the
 * client reports success without touching a world, and throws spawn an eye only when a stronghold
 * is known and no block is targeted. With disablePortal=false, filling the twelve frames of a ring
 * opens a nine-block portal.
 */
package org.teamvoided.endnuhuh;

import static net.irisshaders.iris.GameClient.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.irisshaders.iris.GameClient;

class EnderEyeTest {
	/**
	 * Three frames on each side of the 3x3 interior from (0,64,0) to (2,64,2).
	 */
	private static final String[] RING = {"0 64 -1", "1 64 -1", "2 64 -1", "0 64 3", "1 64 3", "2 64 3", "-1 64 0", "-1 64 1", "-1 64 2",
		"3 64 0", "3 64 1", "3 64 2"};

	@Test
	void theSettingIsOnByDefaultAndTheClientAndThrowsFollowTheItem() throws Exception {
		GameClient client = new GameClient();
		String out = client.run(null, "end ring 0 64 0", "end use server 0 64 -1", "end use client 0 64 -1", "end throw server",
			"end stronghold 500 30 -200", "end throw server 0 64 -1", "end throw server");
		// The server refuses the frame, and the stack stays at 16.
		assertEquals("[end] use on (0,64,-1): pass; holding 16 ender_eye\n", after(out, "end use server 0 64 -1", 1), "refused, nothing changed");
		assertTrue(client.read("config/endnuhuh.properties").contains("disablePortal=true"), "the absent file is written with the default");
		assertTrue(after(out, "end use client 0 64 -1", 1).endsWith("[end] use on (0,64,-1): success; holding 16 ender_eye\n"));
		// No line from any world appears, so the client's success changes nothing.
		assertFalse(after(out, "end use client 0 64 -1", 1).contains("world]"));
		String noStronghold = after(out, "end throw server", 1);
		// Before a stronghold exists the throw consumes the action but spawns nothing.
		assertTrue(noStronghold.contains("throw: consume; holding 16") && !noStronghold.contains("spawned"));
		String aimed = after(out, "end throw server 0 64 -1", 1);
		// Aimed at a frame block, the throw passes instead of launching an eye.
		assertTrue(aimed.contains("throw: pass; holding 16") && !aimed.contains("spawned"));
		String thrown = after(out, "end throw server", 2);
		// After the stronghold is set, the eye spawns at the block centre, 0.5 and 0.5, heading
		// for the stronghold.
		assertTrue(thrown.contains("[server world] spawned eye of ender at 0.5,64.9,0.5 heading for (500,30,-200)"));
		assertTrue(thrown.contains("[criterion] used_ender_eye") && thrown.contains("sound entity.ender_eye.launch"));
		assertTrue(thrown.contains("throw: success; holding 15 ender_eye"));
	}

	@Test
	void withTheSettingOffTwelveEyesOpenThePortal() throws Exception {
		GameClient client = new GameClient();
		client.file("config/endnuhuh.properties", "disablePortal=false\n");
		List<String> commands = new ArrayList<>(List.of("end ring 0 64 0"));
		for (String frame : RING) {
			commands.add("end use server " + frame);
		}
		commands.add("end use server 0 64 -1");
		String out = client.run(null, commands.toArray(String[]::new));
		String first = after(out, "end use server 0 64 -1", 1);
		// The first frame takes an eye, plays event 1503, and leaves 15, with no portal yet.
		assertTrue(first.contains("set (0,64,-1) to end_portal_frame[eye=true]") && first.contains("event 1503 at (0,64,-1)"));
		assertTrue(first.contains("holding 15 ender_eye") && !first.contains("end_portal\n"));
		String last = after(out, "end use server 3 64 2", 1);
		for (String cell : new String[] {"(0,64,0)", "(2,64,2)", "(1,64,1)", "(0,64,2)", "(2,64,0)"}) {
			assertTrue(last.contains("set " + cell + " to end_portal\n"), cell);
		}
		// The split count less one is 9, the whole 3x3 interior.
		assertEquals(9, last.split("to end_portal\n").length - 1);
		// Twelve eyes used from 16 leaves 4; the portal's global event plays at the centre
		// (1,64,1).
		assertTrue(last.contains("global event 1038 at (1,64,1)") && last.contains("holding 4 ender_eye"));
		// A frame that already holds an eye passes and keeps the count.
		assertEquals("[end] use on (0,64,-1): pass; holding 4 ender_eye\n", after(out, "end use server 0 64 -1", 2), "a frame with an eye passes");
	}
}
