/*
 * Four players each create a party and invite Alice, and her HUD is expected to show cards for
 * just the newest three (Carol, Dave, Eve, in that order), each titled "Party Invite". The 3 ms
 * sleep keeps the invites apart in time so "newest" has a fixed order. With a 10 second expiry the
 * timer reads "10s", drawn in 0xFFFF7777. Opening any screen with P hides the cards.
 */
package com.pelnera.partysystem.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.config.PartyConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

class InviteHUDRendererTest extends HostTestSupport {
    @Test
    void stacksTheThreeNewestInviteCardsWithRedTimersAndHidesThemBehindScreens() throws InterruptedException {
        PartyConfig.SERVER.inviteExpirationSeconds.set(10);
        host.join("Alice");
        host.bindClient("Alice");
        List<String> inviters = List.of("Bob", "Carol", "Dave", "Eve");
        for (String name : inviters) {
            host.join(name);
            host.command(name, "/party create");
            host.command(name, "/party invite Alice");
            Thread.sleep(3);
        }
        host.render();
        List<String> lines = host.screenLines();
        // Bob's invite is the oldest of four, so it is the one dropped from the stack.
        assertEquals(List.of("Carol", "Dave", "Eve"), lines.stream().filter(inviters::contains).toList());
        assertEquals(3, lines.stream().filter("Party Invite"::equals).count());
        assertEquals(0xFFFF7777, host.findText("10s").color());

        host.pressKey('P');
        host.render();
        assertNull(host.findText("Party Invite"));
    }
}
