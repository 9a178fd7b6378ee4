import static org.junit.Assert.*;

import org.junit.Test;

/** Pickups, items on the * key and the inventory rules they rest on. */
public class ItemTest extends GameTest {
    /** Puts item into the selected first cell, as a pickup would. */
    static void give(Sprite s, int item, int id) {
        s.cells[0] = (byte) item;
        s.cellIds[0] = id;
        s.selectedCell = 0;
    }

    @Test
    public void walkingOverMarkersFillsCellsAndCountsCollected() {
        Sprite alice = hero(0);
        // Walk right along the pickups at x 256..416 (types 0, 1, 2, 3, 4, 5), stopping short of
        // the updraft hole at x 448.
        hold(RIGHT, 48);
        assertEquals(1, Sprite.collected);
        assertArrayEquals(new byte[]{0, 1, 3, 4}, alice.cells);
        assertEquals(7, alice.cellIds[1]);
        for (int i = 0; i < 5; i++) {
            assertEquals("marker " + i, 0, game.pickups[i][3]);
        }
    }

    @Test
    public void starKeyUsesTheSelectedItem() {
        Sprite alice = control(0, 160, 352);
        // Key: a wrong id leaves lock and key; the matching id opens one step and uses the key.
        give(alice, 1, 6);
        tap(ITEM);
        assertEquals(1, game.locks[0][2]);
        assertEquals(1, alice.cells[0]);
        alice.cellIds[0] = 7;
        tap(ITEM);
        assertEquals(0, game.locks[0][2]);
        assertEquals(-1, alice.cells[0]);
        // HP item: kept at full HP, used below it.
        give(alice, 0, 0);
        tap(ITEM);
        assertEquals(0, alice.cells[0]);
        alice.hitPoints = 2;
        tap(ITEM);
        assertEquals(3, alice.hitPoints);
        assertEquals(-1, alice.cells[0]);
        // Tool: sets off the hazard beside her, then toggles the arrow; never used up.
        give(alice, 4, 0);
        alice.setPosition(210, 347);
        tap(ITEM);
        assertEquals(1, game.hazards[0][2]);
        assertEquals(0, game.arrows[0][2]);
        alice.setPosition(245, 347);
        tap(ITEM);
        assertEquals(1, game.arrows[0][2]);
        tap(ITEM);
        assertEquals(0, game.arrows[0][2]);
        assertEquals(4, alice.cells[0]);
        // Bomb: the enemy off screen is spared, on screen it loses its 1 HP.
        give(alice, 3, 0);
        tap(ITEM);
        assertEquals(1, game.npcs[0].hitPoints);
        alice.setPosition(800, 347);
        frames(1);
        give(alice, 3, 0);
        tap(ITEM);
        assertEquals(0, game.npcs[0].hitPoints);
        assertEquals(-1, alice.cells[0]);
        // Item 5: the updraft no longer lifts her.
        give(alice, 5, 0);
        tap(ITEM);
        assertTrue(alice.updraftImmune);
        alice.setPosition(480, 300);
        frames(3);
        assertNotSame(Sprite.aliceUpdraft, alice.currentState);
        assertTrue(alice.posY > 300);
    }

    /** Inventory rules: full inventory, selected cell, advanceToNextCell, collected cap. */
    @Test
    public void inventoryFillsFourCellsAndMovesTheSelection() {
        // A full inventory (here Jane's) leaves a marker in place; a free cell takes it.
        Sprite jane = control(2, 421, 192);
        jane.cells = new byte[]{0, 1, 3, 4};
        jane.selectedCell = 1;
        frames(1);
        assertEquals(1, game.pickups[5][3]);
        jane.cells[2] = -1;
        frames(1);
        assertEquals(0, game.pickups[5][3]);
        assertEquals(5, jane.cells[2]);
        assertEquals(1, jane.selectedCell);
        // Using the selected cell moves the selection to the next filled one, wrapping round,
        // and to -1 when none is left; then * does nothing.
        jane.cells = new byte[]{3, -1, -1, 5};
        jane.selectedCell = 3;
        tap(ITEM);
        assertTrue(jane.updraftImmune);
        assertEquals(0, jane.selectedCell);
        assertTrue(game.flashTimer < 8);
        tap(ITEM);
        assertEquals(-1, jane.selectedCell);
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, jane.cells);
        tap(ITEM);
        // Type 2 is counted, not stored, and the count stops at 12.
        Sprite.collected = 12;
        control(1, 325, 192);
        frames(1);
        assertEquals(0, game.pickups[2][3]);
        assertEquals(12, Sprite.collected);
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, hero(1).cells);
    }
}
