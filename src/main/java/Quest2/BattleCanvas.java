/*
 * Runs a turn-based battle on a 5-by-7 grid between the guard army of a map object and the hero's
 * army, and draws it. startBattle loads both armies into the units array, places them on opposite
 * edge columns and picks a random side to move first. From then on the byte state field drives
 * everything. keyPressed acts only in the states that accept input. In every other state a
 * background thread calls updateAnimation every 300 ms, which steps movement, attacks, spells and
 * death animations until they reach STATE_TURN_END, where selectNextUnit picks the next living
 * stack. Damage changes each stack's value, losses and wounds, and finishBattle writes the
 * survivors back and returns control to the map.
 */
package Quest2;

import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Implements Runnable so that run can serve as the animation loop, which the constructor starts
 * through startAnimThread.
 */
class BattleCanvas extends FullCanvas implements Runnable {
	/**
	 * Grid geometry: the top-left pixel of cell (row, col) is (4 + 24*col, 34 + 30*row). For
	 * example row 4, column 6 starts at (148, 154), so the grid covers x 4..172 and y 34..184,
	 * inside the 176-wide screen and the 186-pixel background fill.
	 */
	public static final byte GRID_ROWS            = 5;
	public static final byte GRID_COLUMNS         = 7;
	public static final byte CELL_OFFSET_X        = 4;
	public static final byte CELL_OFFSET_Y        = 34;
	public static final byte CELL_HEIGHT          = 30;
	public static final byte CELL_WIDTH           = 24;
	/**
	 * Besides placing the spell panel texts, this value is the vertical spacing between battle
	 * menu items.
	 */
	private static final int SPELL_PANEL_Y        = 23;
	private static final int MENU_Y               = 80;
	/**
	 * Menu item i has its cursor at 103 + 23*i, so item 3 sits at y 172.
	 */
	private static final int MENU_ORIGIN_Y        = MENU_Y + SPELL_PANEL_Y;
	/**
	 * Size of the units array. startBattle puts every guard stack and every hero stack into it, so
	 * their combined count has to fit in these slots.
	 */
	public static final byte MAX_UNITS            = 10;
	/**
	 * keyPressed clamps menuIndex to 0..3, which matches the four cases handled in
	 * confirmSelection.
	 */
	private static final int MENU_ITEMS           = 4;

	/**
	 * Current battle phase. It is normally changed through setState, which also decides whether
	 * keys are accepted. startBattle is the one place that assigns it directly.
	 */
	public byte state = 0;
	/**
	 * Each of these states is one phase of a turn. paint, updateAnimation and the key handlers all
	 * branch on the current one.
	 */
	private static final byte STATE_DEFEAT_MESSAGE = 16;
	private static final byte STATE_MESSAGE = 11;
	private static final byte STATE_UNIT_INFO = 6;
	private static final byte STATE_ATTACK = 2;
	private static final byte STATE_UNIT_SPELL_PANEL = 15;
	private static final byte STATE_STACK_DESTROYED = 4;
	private static final byte STATE_STRIKE_BACK = 3;
	private static final byte STATE_SURRENDER = 12;
	private static final byte STATE_HERO_SPELL = 13;
	private static final byte STATE_SPELL_BOOK = 7;
	private static final byte STATE_UNIT_SPELL = 14;
	private static final byte STATE_MOVE = 1;
	private static final byte STATE_TURN_END = 9;
	private static final byte STATE_BATTLE_START = 5;
	private static final byte STATE_BATTLE_RESULT = 8;
	private static final byte STATE_SHOOT = 10;
	private static final byte STATE_PLAYER_TURN = 0;

	/**
	 * Background colour, chosen by startBattle from the terrain type.
	 */
	private int backgroundRed;
	private int backgroundGreen;
	private int backgroundBlue;
	
	/**
	 * Colour used to fill the cells inside the selected unit's movement radius.
	 */
	private int highlightRed;
	private int highlightGreen;
	private int highlightBlue;
	/**
	 * run keeps looping only while this still refers to its own thread. Setting it to null or to a
	 * new thread ends the old loop at its next check.
	 */
	private volatile Thread animThread = null;
	/**
	 * Per-state animation counter. In move, attack and shoot it toggles between 0 and 1. In the
	 * spell and stack-destroyed states it counts up.
	 */
	private int animFrame;
	/**
	 * Number of occupied slots; only indices below this are valid. Guard stacks come first, then
	 * the hero's stacks.
	 */
	int unitCount;
	private NumberSprite[] units;
	/**
	 * Holds -1 when the computer side moves first, so that the increment in selectNextUnit lands
	 * on index 0.
	 */
	private int selectedIndex; // currently selected unit
	/**
	 * Attacker and defender of the current action. Their values are swapped when the defender
	 * strikes back.
	 */
	private int attackerIndex;
	private int defenderIndex;
	/**
	 * Pixel position of the acting unit while it is animated. It is set in setState or moveUnitTo
	 * and stepped in advancePathStep.
	 */
	private int animX = 10; // current animated position
	private int animY;
	/**
	 * pathStep is the index into pathFinder.path of the cell being entered. pathPhase is the
	 * sub-step 0..3 of the slide into that cell.
	 */
	private int pathStep;
	private int pathPhase;
	/** True while the canvas accepts key input; the animation only advances while it is false. */
	private boolean acceptsKeys = true;
	private Game game;
	/** Value of acceptsKeys saved while the canvas is hidden. */
	private boolean savedAcceptsKeys = true;
	/**
	 * Shared by findBestTarget and moveUnitTo. markReachableCells resets it before every search,
	 * so its path and depth always describe the last findPath call.
	 */
	private PathGrid pathFinder;
	private int menuIndex = 0;
	// Cursor position should be *within* the battle grid, so row < 5 && col < 7.
	public int cursorRow = 0; // 0..4
	public int cursorCol = 0; // 0..6
	
	/**
	 * Toggled only during the player's turn. While it is set, paint shows the menu and the up and
	 * down keys change menuIndex instead of moving the cursor.
	 */
	private boolean menuOpen = false;
	/**
	 * Actor id of the map object being fought. finishBattle uses it to write the guards back and
	 * to trigger the map action.
	 */
	public int battleId;
	/**
	 * Reset at battle start and at the start of every hero stack's turn, and set after a hero
	 * spell resolves. This allows one spell-book cast per turn.
	 */
	boolean spellCastedThisTurn;

	/**
	 * Spell-book selection index. paintSpellBook shows it as pages of two spells.
	 */
	MenuCursor spellMenu;
	private TextPanel messageBox;
	/**
	 * Starts at -1, so the first startBattle always picks colours. Terrain 1 selects the
	 * yellow-toned palette, and terrain 3 makes the cursor black.
	 */
	private byte terrainType = -1;
	/**
	 * Counts attack animation half-cycles. The attack resolves after the third.
	 */
	private int actionPhase;
	private boolean playerWon;
	/**
	 * Set by paintSpellBook to the spell under the cursor, and consumed and cleared by
	 * resolveHeroSpell.
	 */
	Header pendingSpell;
	/**
	 * The animation thread starts at construction and idles while the canvas accepts keys.
	 */
	BattleCanvas(Game game) {
		this.game = game;
		this.messageBox = game.messageBox;
		units = new NumberSprite[MAX_UNITS];
		pathFinder = new PathGrid();

		this.spellMenu = new MenuCursor();
		startAnimThread();
	}

	/**
	 * Returns true if the unit is a shooter and no enemy unit stands next to
	 * it.
	 */
	private boolean canShoot(int unitIndex) {
		// The side flag of the shooter, compared against each stack to find the opposing ones.
		boolean side = this.units[unitIndex].enemy;
		int row = this.units[unitIndex].row;
		int col = this.units[unitIndex].column;
		NumberSprite enemyUnit = null;

		// A stack that cannot shoot is rejected before any neighbours are checked.
		if (!this.game.creatures.getCreature(this.units[unitIndex].creatureId).isShooter) {
			return false;
		}
		for (int i = 0; i < this.unitCount; i++) {
			enemyUnit = this.units[i];
			// Dead stacks keep their cells but have value 0, so they do not block shooting.
			if (enemyUnit.enemy != side && enemyUnit.value > 0) {
				// Any living enemy within one row and one column, diagonals included, blocks
				// shooting. For example, a shooter at (2,3) is blocked by an enemy at (3,4) but
				// not by one at (4,3).
				if (enemyUnit.row - row <= 1
						&& enemyUnit.row - row >= -1
						&& enemyUnit.column - col <= 1
						&& enemyUnit.column - col >= -1) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Turns attacker and defender toward each other. If they share a column, their alignment is
	 * left as it was.
	 */
	private void updateFacing() {
		if (this.units[this.attackerIndex].column > this.units[this.defenderIndex].column) {
			this.units[this.attackerIndex].align = NumberSprite.ALIGN_LEFT;
			this.units[this.defenderIndex].align = NumberSprite.ALIGN_RIGHT;
		} else if (this.units[this.attackerIndex].column < this.units[this.defenderIndex].column) {
			this.units[this.attackerIndex].align = NumberSprite.ALIGN_RIGHT;
			this.units[this.defenderIndex].align = NumberSprite.ALIGN_LEFT;
		}
	}

	/**
	 * Entering a state resets its animation counters, and setting the current state again is
	 * ignored, so its counters keep running.
	 */
	private void setState(byte newState) {
		if (this.state == newState) {
			// avoid setting twice the same state.
			return;
		}
		// set up initial animations for frame:
		switch (newState) {
		case STATE_MOVE:
			this.animFrame = 0;
			break;
		case STATE_ATTACK:
			updateFacing();
			this.animFrame = this.actionPhase = 0; // reset
			break;
		case STATE_STRIKE_BACK:
			updateFacing();
			this.animFrame = this.actionPhase = 0; // reset
			break;
		case STATE_STACK_DESTROYED:
			this.game.playSound(3);
			this.animFrame = this.actionPhase = 0; // reset
			break;
		case STATE_SHOOT:
			// The shot animation is drawn from the selected stack's cell, which is the attacker
			// when shooting starts.
			this.animX = CELL_OFFSET_X + CELL_WIDTH
					* this.units[this.selectedIndex].column;
			this.animY = CELL_OFFSET_Y + CELL_HEIGHT
					* this.units[this.selectedIndex].row;
			updateFacing();
			this.animFrame = this.actionPhase = 0; // reset

			break;
		// The spell animation starts from the cell of the stack whose turn it is.
		case STATE_HERO_SPELL:
			this.animX = CELL_OFFSET_X + CELL_WIDTH
					* this.units[this.selectedIndex].column;
			this.animY = CELL_OFFSET_Y + CELL_HEIGHT
					* this.units[this.selectedIndex].row;
			this.animFrame = 0;
			break;
			
		case STATE_UNIT_SPELL:
			this.animX = CELL_OFFSET_X + CELL_WIDTH
			* this.units[this.selectedIndex].column;
			this.animY = CELL_OFFSET_Y + CELL_HEIGHT
					* this.units[this.selectedIndex].row;
			this.animFrame = 0;
			break;
		}

		// The states listed here wait for keys. All others are animated by run, which advances
		// only while acceptsKeys is false.
		switch (newState) {
		case STATE_PLAYER_TURN:
		case STATE_BATTLE_RESULT:
		case STATE_UNIT_INFO:
		case STATE_MESSAGE:
		case STATE_SPELL_BOOK:
		case STATE_UNIT_SPELL_PANEL:
		case STATE_DEFEAT_MESSAGE:
		case STATE_SURRENDER:
			// these states accept key input
			this.acceptsKeys = true;
			break;
		default:
			// any other state turns acceptsKeys OFF so it does not accept input
			// keys
			this.acceptsKeys = false;
			break;
		}
		// The state is assigned last, so the checks above still see the previous state.
		this.state = newState;
	}

	/**
	 * Resets the pending spell and the unit list.
	 */
	private void clearUnits() {
		// Slots are nulled up to the full capacity, not only up to unitCount.
		this.pendingSpell = null;
		this.unitCount = 0;
		for (int i = 0; i < MAX_UNITS; i++) {
			this.units[i] = null;
		}
	}

	/** Down key: moves the menu selection or the cursor down. */
	private void menuDown() {
		if (menuOpen)
			menuIndex++;
		else
			moveCursor(1, 0);
	}

	/**
	 * Draws, in order: background, movement highlight, terrain, all stacks except the acting one,
	 * the acting stack for the current state, and finally the cursor during the player's turn.
	 */
	public void paintBattlefield(Graphics graphics) {
		this.paintBackground(graphics);
		int range = 0;
		int i = 0;
		if (state == STATE_PLAYER_TURN) {
			// getSpeed(0) is used for guard stacks and getSpeed(1) for hero stacks. resolveAttack
			// and moveUnitTo use the same index convention.
			range = this.units[this.selectedIndex].enemy ? this.game.creatures
					.getCreature(this.units[this.selectedIndex].creatureId).getSpeed(0) : this.game.creatures
					.getCreature(this.units[this.selectedIndex].creatureId).getSpeed(1);

			for (int s = 0; s < GRID_ROWS; s++) {
				for (int j = 0; j < GRID_COLUMNS; j++) {
					// squared distance to the cell
					i = (this.units[this.selectedIndex].row - s)
							* (this.units[this.selectedIndex].row - s)
							+ (this.units[this.selectedIndex].column - j)
							* (this.units[this.selectedIndex].column - j);
					// The highlight is a circle of squared distance. For example, a unit at (2,0)
					// with speed 2 highlights (3,1) (distance² 2 ≤ 4) but not (4,1) (distance² 5).
					if (i <= range * range) {
						this.setHighlightColor(graphics);
						graphics.fillRect(cellToPixelX(j), cellToPixelY(s),
								CELL_WIDTH, CELL_HEIGHT);
					}
				}
			}
		}
		// The clip is reset because the highlight fills may leave it narrowed.
		graphics.setClip(0, 0, 176, 208);
		this.game.renderer.drawTerrain(graphics, this.terrainType);

		// While a stack dies, paintDestroyedStack draws every stack, and the cursor is not drawn.
		if (state == STATE_STACK_DESTROYED) {
			paintDestroyedStack(graphics);
			return;
		}
		// Living stacks use frame 1, while dead stacks stay on the field drawn with frame 5.
		for (int j = 0; j < this.unitCount; j++) {
			// don't paint the cursor squad, since it would get animated just
			// below.
			if (j == this.selectedIndex)
				continue;
				if (this.units[j].value > 0)
					this.units[j].draw(this.game.renderer, graphics,
							CELL_OFFSET_X + CELL_WIDTH
									* this.units[j].column, CELL_OFFSET_Y
									+ CELL_HEIGHT * this.units[j].row,
							1, 1);
				else
					this.units[j].draw(this.game.renderer, graphics,
							CELL_OFFSET_X + CELL_WIDTH
									* this.units[j].column, CELL_OFFSET_Y
									+ CELL_HEIGHT * this.units[j].row,
							5, 0);
		}

		// In STATE_TURN_END the selected stack is drawn still at its cell. At battle start
		// selectedIndex is -1, so this is skipped.
		if (state == STATE_TURN_END && this.selectedIndex != -1)
			if (this.units[this.selectedIndex].value > 0)
				this.units[this.selectedIndex].draw(this.game.renderer,
						graphics, CELL_OFFSET_X
								+ CELL_WIDTH
								* this.units[this.selectedIndex].column,
						CELL_OFFSET_Y + CELL_HEIGHT
								* this.units[this.selectedIndex].row,
						1, 1);
			else
				this.units[this.selectedIndex].draw(this.game.renderer,
						graphics, CELL_OFFSET_X
								+ CELL_WIDTH
								* this.units[this.selectedIndex].column,
						CELL_OFFSET_Y + CELL_HEIGHT
								* this.units[this.selectedIndex].row,
						5, 0);

		// The moving stack is drawn at its animated position, alternating frames 1 and 2.
		if (state == STATE_MOVE) {
			this.units[this.selectedIndex].draw(this.game.renderer, graphics,
					this.animX, this.animY,
					this.animFrame == 0 ? 1 : 2, 1);
		}

		// On the second frame of each cycle a sound plays, chosen by whether the attacker shoots,
		// and the hit effect is drawn on the defender's cell.
		if (state == STATE_ATTACK || state == STATE_STRIKE_BACK || state == STATE_SHOOT) {
			int playerFrame = animFrame == 0 ? 1 : 3;
			if (animFrame != 0) {
				if (this.game.creatures.getCreature(this.units[attackerIndex].creatureId).isShooter)
					this.game.playSound(2);
				else 
					this.game.playSound(1);
				playerFrame = 3;

				// the defender is hit
				int enemyX = CELL_OFFSET_X + CELL_WIDTH
						* this.units[this.defenderIndex].column;
				int enemyY = CELL_OFFSET_Y + CELL_HEIGHT
						* this.units[this.defenderIndex].row;
				// The clip is set for the hit effect before drawing.
				graphics.setClip(0, 0, 176, 204);
				this.game.renderer.drawHit(graphics,
						enemyX, enemyY);
			}
			
			// The stack drawn is the selected one, at animX and animY.
			this.units[this.selectedIndex].draw(this.game.renderer, graphics,
					this.animX, this.animY, playerFrame, 1);
		}

		// animFrame runs 0..5 here, so the effect shows frames 0,1,2,0,1,2 on the target's cell.
		if (state == STATE_HERO_SPELL || state == STATE_UNIT_SPELL) {
			int playerFrame = this.animFrame == 0 ? 1 : 3;

			int enemyX = CELL_OFFSET_X + CELL_WIDTH
					* this.units[this.defenderIndex].column;
			int enemyY = CELL_OFFSET_Y + CELL_HEIGHT
					* this.units[this.defenderIndex].row;
			this.game.renderer.drawSpellEffect(graphics, enemyX, enemyY, this.animFrame % 3);
			this.units[this.selectedIndex].draw(this.game.renderer, graphics,
					this.animX, this.animY, playerFrame, 1);

		}

		// During the player's turn the selected stack is drawn with frame 0 at its own cell.
		if (state == STATE_PLAYER_TURN)
			this.units[this.selectedIndex].draw(this.game.renderer,
					graphics, 
					CELL_OFFSET_X + CELL_WIDTH
								* this.units[this.selectedIndex].column,
								CELL_OFFSET_Y + CELL_HEIGHT
										* this.units[this.selectedIndex].row,
						0, 1);

		// The dotted cursor is black on terrain 3 and white otherwise.
		if (state == STATE_PLAYER_TURN) {
			// Draw cursor:
			if (this.terrainType == 3)
				graphics.setColor(0, 0, 0);
			else
				graphics.setColor(0xFF, 0xFF, 0xFF);
			graphics.setStrokeStyle(Graphics.DOTTED);
			// The clip is one pixel larger than the cell so the right and bottom edges of the
			// rectangle are not cut off.
			graphics.setClip(CELL_OFFSET_X + this.cursorCol * CELL_WIDTH,
					CELL_OFFSET_Y + this.cursorRow * CELL_HEIGHT,
					CELL_WIDTH + 1, CELL_HEIGHT + 1);
			graphics.drawRect(CELL_OFFSET_X + this.cursorCol
					* CELL_WIDTH, CELL_OFFSET_Y + this.cursorRow * CELL_HEIGHT,
					CELL_WIDTH, CELL_HEIGHT);
		}
	}

	private void paintBackground(Graphics graphics) {
		graphics.setColor(this.backgroundRed, this.backgroundGreen,
				this.backgroundBlue);
		graphics.setClip(0, 0, 176, 208);
		// Only the top 186 rows are filled. The strip below is left for the bar that paint draws
		// afterwards.
		graphics.fillRect(0, 0, 176, 186);	
	}

	/**
	 * Shows the selected stack's own spell against the stack under the cursor. Each failed check
	 * switches to STATE_MESSAGE and repaints, so the next paint shows the message instead of the
	 * panel.
	 */
	private void paintUnitSpell(Graphics graphics) {
		// Despite its name, this holds the stack under the cursor, that is, the target.
		NumberSprite activeUnit = getSelectedUnit();
		Header spell;
		if (activeUnit == null) {
			this.messageBox
					.setText("В выбранной клетке никого нет. Выберите цель перед использованием магии.");
			setState(STATE_MESSAGE);
			this.repaint();
			return;
		}
		if (!activeUnit.enemy) {
			this.messageBox.setText("Невозможно использовать магию на своей армии.");
			setState(STATE_MESSAGE);
			this.repaint();
			return;
		}
		// The caster is the stack whose turn it is, not the one under the cursor.
		Creature caster = this.game.creatures
				.getCreature(this.units[this.selectedIndex].creatureId);
		// The creature type must have spell casts at all, and this stack must still have casts
		// left.
		if (caster.spellCasts == 0) {
			this.messageBox.setText("Этот воин не способен использовать магию.");
			setState(STATE_MESSAGE);
			this.repaint();
			return;
		}
		if (this.units[this.selectedIndex].spellCasts == 0) {
			this.messageBox.setText("Все заклинания уже использованы.");
			setState(STATE_MESSAGE);
			this.repaint();
			return;
		}
		this.game.renderer.drawSpellbook(graphics, 50);

		// The spell comes from the caster's creature type, and its stats fill the panel.
		spell = caster.getSpell(this.game);

		this.game.renderer.drawSpell(graphics, 10, SPELL_PANEL_Y + 42, spell.id);
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, 176, 208);
		graphics.drawString(spell.name, 44, SPELL_PANEL_Y + 89, Graphics.TOP
				| Graphics.HCENTER);
		graphics.drawString("Кол:", 10, SPELL_PANEL_Y + 105,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString(String.valueOf(activeUnit.spellCasts), 75,
				SPELL_PANEL_Y + 105, Graphics.TOP | Graphics.RIGHT);
		graphics.drawString("Урв.:", 10, SPELL_PANEL_Y + 119,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString(String.valueOf(spell.level), 75,
				SPELL_PANEL_Y + 119, Graphics.TOP | Graphics.RIGHT);
		graphics.drawString("Сила:", 10, SPELL_PANEL_Y + 133,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString(String.valueOf(spell.minPower) + "-"
				+ String.valueOf(spell.maxPower), 75, SPELL_PANEL_Y + 133,
				Graphics.TOP | Graphics.RIGHT);
		this.game.renderer.drawCursor(graphics, 40, SPELL_PANEL_Y + 62);
	}

	/** Draws the battlefield while the defender's death animation plays. */
	private void paintDestroyedStack(Graphics graphics) {
		int enemyDrawFrame;
		for (int j = 0; j < this.unitCount; j++) {
			// don't paint the dying squad, since it would get animated just
			// below.
			if (j == this.defenderIndex)
				continue;

				if (this.units[j].value > 0)
					this.units[j].draw(this.game.renderer, graphics,
							CELL_OFFSET_X
									+ CELL_WIDTH
									* this.units[j].column, CELL_OFFSET_Y
									+ CELL_HEIGHT * this.units[j].row,
							1, 1);
				else
					this.units[j].draw(this.game.renderer, graphics,
							CELL_OFFSET_X
									+ CELL_WIDTH
									* this.units[j].column, CELL_OFFSET_Y
									+ CELL_HEIGHT * this.units[j].row,
							5, 0);
		}

		enemyDrawFrame = this.animFrame == 0 ? 4 : 5;
		this.units[this.defenderIndex].draw(this.game.renderer, graphics,
				cellToPixelX(this.units[defenderIndex].column),
				cellToPixelY(this.units[defenderIndex].row), enemyDrawFrame,
				0);
	}

	/**
	 * The left soft key confirms the surrender through toggleMenu, and the right soft key returns
	 * to the player's turn through cancelAction.
	 */
	private void paintSurrenderDialog(Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		this.game.renderer.drawHeader(graphics, 1);
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, 176, 208);
		graphics.drawString("Если Вы капитулируете, то вся", 88,
				SPELL_PANEL_Y + 47, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("Ваша армия будет потеряна и Вы", 88,
				SPELL_PANEL_Y + 62, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("вернетесь на начальную позицию.", 88,
				SPELL_PANEL_Y + 77, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("Сдаться?", 88, SPELL_PANEL_Y + 137, Graphics.TOP
				| Graphics.HCENTER);
	}

	/**
	 * Checks, in this order, that the book is not empty, that no hero spell was cast this turn,
	 * and that the cursor is on an enemy stack. Then it draws a page of two book entries.
	 */
	private void paintSpellBook(Graphics graphics) {
		Cell spell;
		Header spellEffect;

		NumberSprite spellCaster = getSelectedUnit();
		if (this.game.hero.spellBook.isEmpty()) {
			this.messageBox.setText("Книга заклинаний пуста.");
			setState(STATE_MESSAGE);
			this.repaint();
			return;
		}
		
		else if (this.spellCastedThisTurn) {
			this.messageBox
					.setText("Магия уже использовалась. Вы можете использовать магию героя только один раз за ход.");
			setState(STATE_MESSAGE);
			this.repaint();
			return;
		} else if (spellCaster == null) {
			this.messageBox
					.setText("В выбранной клетке никого нет. Выберите цель перед использованием магии.");
			setState(STATE_MESSAGE);
			this.repaint();
			return;
		} else if (!spellCaster.enemy) {
			this.messageBox.setText("Невозможно использовать магию на своей армии.");
			setState(STATE_MESSAGE);
			this.repaint();
			return;
		}
		
		this.game.renderer.drawSpellbook(graphics, 50);

		int maxIdx = this.game.hero.spellBook.size();
		if (maxIdx == 0) {
			return;
		}
		// two spells are shown per page
		int nextSpellIdx = this.spellMenu.getIndex() % 2 == 0 ? this.spellMenu.getIndex() : this.spellMenu.getIndex() - 1;

		// Book entries carry a spell id and a count. The spell's name and stats are looked up
		// through game.spells.
		spell = (Cell) this.game.hero.spellBook.get(nextSpellIdx);
		this.game.renderer.drawSpell(graphics, 10, SPELL_PANEL_Y + 42, spell.spellId);
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, 176, 208);
		spellEffect = this.game.spells.getSpell(spell.spellId);
		graphics.drawString(spellEffect.name, 44, SPELL_PANEL_Y + 89, Graphics.TOP
				| Graphics.HCENTER);
		graphics.drawString("Кол:", 10, SPELL_PANEL_Y + 105,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString(String.valueOf(spell.count), 75,
				SPELL_PANEL_Y + 105, Graphics.TOP | Graphics.RIGHT);
		graphics.drawString("Урв.:", 10, SPELL_PANEL_Y + 119,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString(String.valueOf(spellEffect.level), 75,
				SPELL_PANEL_Y + 119, Graphics.TOP | Graphics.RIGHT);
		graphics.drawString("Сила:", 10, SPELL_PANEL_Y + 133,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString(String.valueOf(spellEffect.minPower) + "-"
				+ String.valueOf(spellEffect.maxPower), 75, SPELL_PANEL_Y + 133,
				Graphics.TOP | Graphics.RIGHT);

		// pendingSpell follows the slot under the cursor: an even index means the left slot and an
		// odd index the right. confirmAction relies on a paint having run after the last selection
		// change, which keyPressed ensures with serviceRepaints.
		if (this.spellMenu.getIndex() % 2 == 0) {
			this.pendingSpell = spellEffect;
		}
		// The right slot is drawn only when the page has a second entry.
		if (nextSpellIdx + 1 < maxIdx) {
			spell = (Cell) this.game.hero.spellBook.get(nextSpellIdx + 1);
			this.game.renderer.drawSpell(graphics, 102, SPELL_PANEL_Y + 42, spell.spellId);
			graphics.setColor(0, 0, 0);
			graphics.setClip(0, 0, 176, 208);
			spellEffect = this.game.spells.getSpell(spell.spellId);
			graphics.drawString(spellEffect.name, 132, SPELL_PANEL_Y + 89, Graphics.TOP
					| Graphics.HCENTER);
			graphics.drawString("Кол:", 102, SPELL_PANEL_Y + 105,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(String.valueOf(spell.count), 162,
					SPELL_PANEL_Y + 105, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString("Урв.:", 102, SPELL_PANEL_Y + 119,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(String.valueOf(spellEffect.level), 162,
					SPELL_PANEL_Y + 119, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString("Сила:", 102, SPELL_PANEL_Y + 133,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(String.valueOf(spellEffect.minPower) + "-"
					+ String.valueOf(spellEffect.maxPower), 162, SPELL_PANEL_Y + 133,
					Graphics.TOP | Graphics.RIGHT);
			if (this.spellMenu.getIndex() % 2 != 0) {
				this.pendingSpell = spellEffect;
			}
		}
		if (this.spellMenu.getIndex() % 2 == 0) {
			this.game.renderer.drawCursor(graphics, 40, SPELL_PANEL_Y + 62);
		} else {
			this.game.renderer.drawCursor(graphics, 132, SPELL_PANEL_Y + 62);
		}
	}

	/**
	 * Shows the stats of the stack under the cursor. An empty cell switches to STATE_MESSAGE
	 * instead.
	 */
	private void paintUnitInfo(Graphics graphics) {
		NumberSprite selected;
		Creature creature;
		this.game.renderer.drawHeader(graphics, 0);
		selected = getSelectedUnit();
		if (selected == null) {
			// empty square
			this.messageBox.setText("There is nobody in the selected cell.");
			setState(STATE_MESSAGE);
			this.repaint();
			return;
		}
		creature = this.game.creatures
				.getCreature(selected.creatureId);
		// Modifiers are applied only to the hero's creatures before their stats are read. Guard
		// stacks show base values.
		if (!selected.enemy) {
			creature.applyModifiers(this.game);
		}
		graphics.setColor(0, 0, 0);
		// The plural name is used for stacks of more than one creature.
		if (selected.value > 1) {
			graphics.drawString(String.valueOf(selected.value) + " "
					+ String.valueOf(creature.pluralName), 88,
					19, Graphics.TOP | Graphics.HCENTER);
		} else {
			graphics.drawString(String.valueOf(selected.value) + " "
					+ String.valueOf(creature.displayName),
					88, 19, Graphics.TOP
							| Graphics.HCENTER);
		}
		graphics.drawString("Атака:", 20, 37, Graphics.TOP | Graphics.LEFT);
		// Each stat shows the getX(1) value. For hero stacks with a nonzero getX(2) value,
		// renderer.bonusText of it is added in parentheses. The same pattern repeats for each stat
		// below.
		if (selected.enemy || creature.getAttack(2) == 0)
			graphics.drawString(
					String.valueOf(creature.getAttack(1)),
					156, 37, Graphics.TOP
							| Graphics.RIGHT);
		else
			graphics.drawString(
					String.valueOf(creature.getAttack(1)) + "("
							+ this.game.renderer.bonusText(graphics, creature.getAttack(2)) + ")",
					156, 37, Graphics.TOP
							| Graphics.RIGHT);
		graphics.setColor(0, 0, 0);
		graphics.drawString("Защита:", 20, 53, Graphics.TOP | Graphics.LEFT);
		if (selected.enemy || creature.getDefense(2) == 0)
			graphics.drawString(
					String.valueOf(creature.getDefense(1)),
					156, 53,
					Graphics.TOP | Graphics.RIGHT);
		else
			graphics.drawString(
					String.valueOf(creature.getDefense(1))
							+ "("
							+ this.game.renderer.bonusText(graphics, creature
									.getDefense(2)) + ")", 156,
					53, Graphics.TOP | Graphics.RIGHT);
		graphics.setColor(0, 0, 0);
		graphics.drawString("Сила:", 20, 69, Graphics.TOP | Graphics.LEFT);
		if (selected.enemy || creature.getMaxDamage(2) == 0)
			graphics.drawString(
					String.valueOf(creature.minDamage) + "-"
							+ String.valueOf(creature.getMaxDamage(1)),
					156, 69, Graphics.TOP
							| Graphics.RIGHT);
		else
			graphics.drawString(
					String.valueOf(creature.minDamage)
							+ "-"
							+ String.valueOf(creature.getMaxDamage(1))
							+ "("
							+ this.game.renderer.bonusText(graphics, creature
									.getMaxDamage(2)) + ")", 156,
					69, Graphics.TOP | Graphics.RIGHT);
		graphics.setColor(0, 0, 0);
		// Creature health, followed by the damage carried by the top creature of the stack.
		graphics.drawString("Здоровье(Урон):", 20, 85, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(String.valueOf(creature.health) + "("
				+ selected.wounds + ")", 156, 85,
				Graphics.TOP | Graphics.RIGHT);
		graphics.drawString("Скорость:", 20, 101, Graphics.TOP | Graphics.LEFT);
		if (selected.enemy || creature.getSpeed(2) == 0)
			graphics.drawString(
					String.valueOf(creature.getSpeed(1)),
					156, 101,
					Graphics.TOP | Graphics.RIGHT);
		else
			graphics.drawString(
					String.valueOf(creature.getSpeed(1))
							+ "("
							+ this.game.renderer.bonusText(graphics, creature
									.getSpeed(2)) + ")", 156,
					101, Graphics.TOP | Graphics.RIGHT);
		graphics.setColor(0, 0, 0);
		graphics.drawString("Магич. Атака:", 20, 117, Graphics.TOP | Graphics.LEFT);
		if (selected.enemy || creature.getMagicAttack(2) == 0)
			graphics.drawString(
					String.valueOf(creature.getMagicAttack(1)),
					156, 117,
					Graphics.TOP | Graphics.RIGHT);
		else
			graphics.drawString(
					String.valueOf(creature.getMagicAttack(1))
							+ "("
							+ this.game.renderer.bonusText(graphics, creature
									.getMagicAttack(2)) + ")", 156,
					117, Graphics.TOP | Graphics.RIGHT);
		graphics.setColor(0, 0, 0);
		graphics.drawString("Сопр. Магии:", 20, 133, Graphics.TOP | Graphics.LEFT);
		if (selected.enemy || creature.getMagicResistance(2) == 0)
			graphics.drawString(
					String.valueOf(creature.getMagicResistance(1)),
					156, 133,
					Graphics.TOP | Graphics.RIGHT);
		else
			graphics.drawString(
					String.valueOf(creature.getMagicResistance(1))
							+ "("
							+ this.game.renderer.bonusText(graphics, creature
									.getMagicResistance(2)) + ")", 156,
					133, Graphics.TOP | Graphics.RIGHT);
		graphics.setColor(0, 0, 0);
		graphics.drawString("Магия:", 20, 149, Graphics.TOP | Graphics.LEFT);
		// Shows the creature's spell with the stack's remaining casts, or a no-spell text.
		if (creature.getSpell(this.game) == null)
			graphics.drawString("Нет", 156, 149,
					Graphics.TOP | Graphics.RIGHT);
		else
			graphics.drawString(creature.getSpell(this.game).name + ", "
					+ selected.spellCasts, 156, 149,
					Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Chooses the action of a computer-controlled unit: cast its own spell,
	 * shoot, or move towards the nearest enemy.
	 */
	private void planAttack(int indexOfUnitToPlan) {
		NumberSprite enemySquad = null;
		boolean isEnemy;
		int targetIndex = -1;
		int creatureId;
		Creature creature;

		// Side of the planning stack, used to pick opposing stacks as targets.
		isEnemy = this.units[indexOfUnitToPlan].enemy;

		// The stats come from the selected stack. selectNextUnit passes selectedIndex as the
		// argument, so both refer to the same stack.
		creatureId = this.units[this.selectedIndex].creatureId;
		creature = this.game.creatures.getCreature(creatureId);

		// A stack with a spell and casts left always casts it, at the target chosen by
		// findBestTarget.
		if (creature.getSpell(this.game) != null && this.units[this.selectedIndex].spellCasts != 0) {
			this.attackerIndex = this.selectedIndex;
			this.defenderIndex = findBestTarget(indexOfUnitToPlan);
			setState(STATE_UNIT_SPELL);
			return;
		} else if (this.game.creatures.getCreature(this.units[this.selectedIndex].creatureId).isShooter) {
			// An unblocked shooter fires at the first living enemy shooter in array order. If
			// there is none, it fires at findBestTarget's choice.
			if (canShoot(indexOfUnitToPlan)) {
				// shooters prefer enemy shooters as targets
				for (int i = 0; i < this.unitCount; i++) {
					enemySquad = this.units[i];
					if (enemySquad.enemy != isEnemy && enemySquad.value > 0
							&& this.game.creatures.getCreature(this.units[i].creatureId).isShooter) {
						targetIndex = i;
						break;
					}
				}

				if (targetIndex == -1)
					targetIndex = findBestTarget(this.selectedIndex);

				this.attackerIndex = this.selectedIndex;
				this.defenderIndex = targetIndex;

				setState(STATE_SHOOT);
				return;
			}
			// Otherwise the stack walks toward its target's cell. markReachableCells leaves that
			// cell open, so the path can end on it and advancePathStep turns the last step into an
			// attack.
			indexOfUnitToPlan = findBestTarget(indexOfUnitToPlan);
			moveUnitTo(this.units[indexOfUnitToPlan].row,
					this.units[indexOfUnitToPlan].column);
		} else {
			indexOfUnitToPlan = findBestTarget(indexOfUnitToPlan);
			moveUnitTo(this.units[indexOfUnitToPlan].row,
					this.units[indexOfUnitToPlan].column);
		}
	}

	/**
	 * Stores the outcome of the battle and leaves the battle screen.
	 */
	private void finishBattle() {
		Inventory guards = null;
		NumberSprite s;
		// The battle's map actor is read back to reach its guard inventory.
		NestedSaveRecord object = (NestedSaveRecord)this.game.map.actorAt(battleId);

		// the surviving stacks of the map object's army are written back
		guards = object.getGuards();
		// The guard army is replaced by the stacks still alive. The stacks are the same objects
		// that were placed in the battle, with their reduced values.
		guards.army.clear();
		for (int i = 0; i < this.unitCount; i++) {
			s = this.units[i];
			if (s.enemy && s.value != 0) {
				guards.army.add(s);
			}
		}
		
		// The updated actor is stored back under the same id.
		this.game.map.addActor(object, this.battleId);

		// The hero gains health times losses for each guard stack. For example, 3 creatures of
		// health 10 killed give 30 experience. Hero stacks that were wiped out are removed from
		// the hero's army.
		for (int i = 0; i < this.unitCount; i++) {
			s = this.units[i];
			if (s.enemy) {
				this.game.hero.addExperience(this.game.creatures
						.getCreature(s.creatureId).health * s.losses);
			} else if (s.value == 0) {
				this.game.hero.army.remove(s);
			}
		}

		// A victory triggers the map object's action. A defeat sends the hero back to the start
		// and shows the map. Both clear the units first.
		if (this.playerWon) {
			clearUnits();
			this.game.map.performAction(this.battleId);
		} else {
			this.game.hero.returnToStart();
			clearUnits();
			this.game.gameCanvas.showMap();
		}
	}

	/**
	 * Resolves an attack of the attacker on the defender. A defender that is
	 * hit during a move may strike back once.
	 */
	private void resolveAttack() {

		int attackDiff;
		int maxDamage;
		int minDamage;
		int rolled = 0; // total damage rolled
		int killed;
		int attackValue, defenseValue;
		int damage;

		int partialRoll;

		Random r = new Random();
		Creature attacker;
		Creature defender;

		attacker = this.game.creatures
				.getCreature(this.units[this.attackerIndex].creatureId);
		defender = this.game.creatures
				.getCreature(this.units[this.defenderIndex].creatureId);

		// The stat index follows the attacker's side: index 0 for the guard side and 1 for the
		// hero side, with the opposite index for the defender.
		if (this.units[this.attackerIndex].enemy) {
			attackValue = attacker.getAttack(0);
			defenseValue = defender.getDefense(1);
			maxDamage = attacker.getMaxDamage(0);
			minDamage = attacker.minDamage;
		} else {
			attackValue = attacker.getAttack(1);
			defenseValue = defender.getDefense(0);
			maxDamage = attacker.getMaxDamage(1);
			minDamage = attacker.minDamage;
		}
		attackDiff = attackValue - defenseValue;

		// One roll is made per creature in the attacking stack. For example, 5 creatures with
		// damage 2..4 roll a total of 10..20.
		for (int i = 0; i < this.units[this.attackerIndex].value; i++) {
			partialRoll = maxDamage - minDamage != 0 ? minDamage + Math.abs(r.nextInt())
					% (maxDamage - minDamage + 1) : minDamage;
			rolled += partialRoll;
		}

		// A positive difference adds 10% per point, capped at +200%. A zero or negative difference
		// removes 5% per point, capped at -80%. For example, 15 with a difference of 3 becomes
		// 15*13/10 = 19, and with -4 it becomes 15*80/100 = 12.
		if (attackDiff > 0)
			rolled = rolled * (10 + Math.min(attackDiff, 20)) / 10;
		else {
			rolled = rolled * (100 + 5 * Math.max(attackDiff, -16)) / 100;
		}

		// Existing wounds carry over. For example, 19 damage plus 2 wounds against health 10 kills
		// 2 creatures and leaves 1 wound.
		damage = rolled + this.units[this.defenderIndex].wounds;
		killed = damage / defender.health;
		if (killed < this.units[this.defenderIndex].value) {
			this.units[this.defenderIndex].value -= killed;

			this.units[this.defenderIndex].losses += killed;
			// remaining damage on the top creature of the stack
			this.units[this.defenderIndex].wounds = (short) (damage % defender.health);
			// Only a melee attack from STATE_ATTACK can provoke a strike back. A shot cannot, and
			// neither can the strike back itself. canStrikeBack is restored for all stacks when a
			// hero stack's turn starts.
			if (this.state == STATE_ATTACK
					&& this.units[this.defenderIndex].canStrikeBack) {
				this.units[this.defenderIndex].canStrikeBack = false;
				// After the swap, the old defender becomes the attacker, so the strike back runs
				// through this same method.
				int swap = this.attackerIndex; // Swap attacker and defender
				this.attackerIndex = this.defenderIndex;
				this.defenderIndex = swap;

				setState(STATE_STRIKE_BACK); // Retaliate using old defender
			} else
				setState(STATE_TURN_END);
		} else {
			// all squad killed...
			this.units[this.defenderIndex].losses += this.units[this.defenderIndex].value;
			this.units[this.defenderIndex].value = 0;
			// A destroyed stack stays in the array with value 0, and its losses include the whole
			// stack.
			setState(STATE_STACK_DESTROYED);
		}
	}

	/**
	 * Returns the index of the enemy of the given unit with the shortest path
	 * from the selected unit, or of any enemy when none can be reached.
	 */
	private int findBestTarget(int currentSquad) {
		int bestUnit = 0;

		boolean isEnemy;
		int score;
		NumberSprite friendlySquad = null;
		PathGrid map = this.pathFinder;

		// 100 is a sentinel meaning no path has been found yet. Until one is, the first living
		// opposing stack is kept as the answer.
		score = 100;
		friendlySquad = this.units[currentSquad];
		isEnemy = friendlySquad.enemy;

		for (int i = 0; i < this.unitCount; i++) {
			if (this.units[i].enemy != isEnemy && this.units[i].value > 0) {
				if (score == 100)
					bestUnit = i;
				markReachableCells(this.units[i].row,
						this.units[i].column);

				if (map.findPath(
						this.units[this.selectedIndex].row,
						this.units[this.selectedIndex].column,
						this.units[i].row, this.units[i].column)
						&& map.depth < score) {
					score = map.depth;
					bestUnit = i;
				}
			}
		}

		return bestUnit;
	}

	/**
	 * Returns the first stack at the cursor cell, dead stacks included, or null if the cell is
	 * empty.
	 */
	public NumberSprite getSelectedUnit() {
		for (int j = 0; j < this.unitCount; j++) {
			if (this.units[j].row == this.cursorRow
					&& this.units[j].column == this.cursorCol) {
				return this.units[j]; // *** Found unit at cursor position ***
			}
		}
		return null;
	}

	/** Returns the index of the army/unit underneath the cursor. */
	public int getSelectedIndex() {
		for (int j = 0; j < this.unitCount; j++) {
			if (this.units[j].row == this.cursorRow
					&& this.units[j].column == this.cursorCol) {
				return j; // *** Found index at cursor position ***
			}
		}
		return -1;
	}

	private int cellToPixelX(int col) {
		return CELL_OFFSET_X + CELL_WIDTH * col;
	}

	private int cellToPixelY(int row) {
		return CELL_OFFSET_Y + CELL_HEIGHT * row;
	}

	/** Resolves the hero's spell chosen from the spell book. */
	private void resolveHeroSpell() {
		int damage;
		int spellStrength = 0, magicResistance = 0;
		short maxPower, minPower;
		int unitsKilled = 0;

		Random r = new Random();
		Creature attacker;
		Creature defender;

		attacker =
				this.game.creatures.getCreature(this.units[this.attackerIndex].creatureId);
		defender =
				this.game.creatures.getCreature(this.units[this.defenderIndex].creatureId);

		// The magic attack of the hero-side caster, minus the target's resistance at index 0,
		// gives the scaling difference.
		spellStrength = attacker.getMagicAttack(1);
		magicResistance = defender.getMagicResistance(0);
		maxPower = this.pendingSpell.maxPower;
		minPower = this.pendingSpell.minPower;

		spellStrength -= magicResistance;

		// A single roll is made in the spell's power range, not one per creature. It is scaled
		// like melee damage. For example, a roll of 14 with a difference of 5 gives 14*15/10 = 21.
		damage = maxPower - minPower != 0 ? minPower
				+ Math.abs(r.nextInt()) % (maxPower - minPower + 1)
				: minPower;

		if (spellStrength > 0)
			damage = damage * (10 + Math.min(spellStrength, 20)) / 10;
		else {
			damage = damage
					* (100 + 5 * Math.max(spellStrength, -16)) / 100;
		}

		// Existing wounds are not added here. The remainder replaces them, so 21 damage against
		// health 8 kills 2 creatures and leaves 5 wounds.
		unitsKilled = damage / defender.health;
		if (unitsKilled < this.units[defenderIndex].value) {
			this.units[defenderIndex].value -= unitsKilled;

			this.units[defenderIndex].losses += unitsKilled;
			this.units[defenderIndex].wounds = (short) (damage % defender.health);
			setState(STATE_TURN_END);

		} else {
			// all squad killed...
			this.units[defenderIndex].losses += this.units[defenderIndex].value;
			this.units[defenderIndex].value = 0;
			setState(STATE_STACK_DESTROYED);
		}
		// The spell is taken from the hero, and the flag blocks a second hero spell this turn.
		this.game.hero.removeSpell(pendingSpell.id);
		this.spellCastedThisTurn = true;
		this.pendingSpell = null;
	}

	private void tryMoveOrAttack(int currentSquad, int oldCursorRow,
			int oldCursorCol) {
		/*
		 * A shooter with no enemy next to it fires at the enemy under the
		 * cursor; otherwise the unit moves towards the cursor.
		 */
		NumberSprite unit = null;
		// The target must be a living guard stack on the cursor cell.
		int targetIndex = -1;
		for (int j = 0; j < this.unitCount; j++) {
			unit = this.units[j];
			if (unit.enemy && unit.value > 0
					&& unit.row == oldCursorRow
					&& unit.column == oldCursorCol) {
				targetIndex = j;
				break;
			}
		}

		// Shooting needs both an unblocked shooter and a target. Otherwise the stack walks toward
		// the cell, and walking into an enemy becomes a melee attack.
		if (canShoot(currentSquad) && targetIndex != -1) {
			this.attackerIndex = currentSquad;
			this.defenderIndex = targetIndex;

			setState(STATE_SHOOT);
		} else {
			moveUnitTo(oldCursorRow, oldCursorCol);
		}
	}

	protected void hideNotify() {
		// acceptsKeys is forced to true while the canvas is hidden, so run stops animating until
		// showNotify restores the saved value.
		this.savedAcceptsKeys = this.acceptsKeys;
		this.acceptsKeys = true;
	}

	public void startBattle(int saveId) {
		int enemyCount = 0;
		Random r = new Random();
		NumberSprite s;
		// clear up field, and set on default board parameters...
		clearUnits();
		this.battleId = saveId;
		// Assigning state directly bypasses the same-state guard in setState, so the later
		// setState(STATE_TURN_END) takes effect.
		this.savedAcceptsKeys = true;
		this.state = STATE_PLAYER_TURN;

		NestedSaveRecord object = (NestedSaveRecord)this.game.map.actorAt(saveId);
		Inventory guards = object.getGuards();
		// Colours are recomputed only when the terrain differs from the previous battle.
		if (guards.terrain != this.terrainType) {
			this.terrainType = guards.terrain;
			if (this.terrainType == 1) {

				this.backgroundRed = 0xB9;
				this.backgroundGreen = 0xB9;
				this.backgroundBlue = 0x00;
				this.highlightRed = 0x92;
				this.highlightGreen = this.highlightRed;
				this.highlightBlue = 0;
			} else
			{
				this.backgroundRed = 0xD2;
				this.backgroundGreen = 0xF7;
				this.backgroundBlue = 0xFF;
				this.highlightRed = 0xB4;
				this.highlightGreen = 0xD9;
				this.highlightBlue = 0xE1;
			}
		}
		this.unitCount = 0;
		// Units of the map object's army
		for (Enumeration e = guards.army
				.elements(); e
				.hasMoreElements();) {
			// Null entries in the guard army are skipped and take no slot.
			this.units[this.unitCount] = (NumberSprite) e.nextElement();
			if (this.units[this.unitCount] != null) {
				this.units[this.unitCount].losses = 0; // count kills...
				this.units[this.unitCount].wounds = 0;
				this.units[this.unitCount].enemy = true;
				this.units[this.unitCount].canStrikeBack = true;
				this.units[this.unitCount].align = NumberSprite.ALIGN_LEFT;
				// Each stack's casts are refilled from its creature type at the start of every
				// battle.
				this.units[this.unitCount].spellCasts = this.game.creatures
						.getCreature(this.units[unitCount].creatureId).spellCasts;
				this.unitCount++;
			}
		}
		enemyCount = this.unitCount;
		// Units of the hero's army
		for (Enumeration e = this.game.hero.army
				.elements(); e
				.hasMoreElements();) {
			this.units[this.unitCount] = (NumberSprite) e.nextElement();
			this.units[this.unitCount].losses = 0; // count kills...
			this.units[this.unitCount].wounds = 0;
			this.units[this.unitCount].enemy = false;
			this.units[this.unitCount].canStrikeBack = true;
			this.units[this.unitCount].align = NumberSprite.ALIGN_RIGHT;
			this.units[this.unitCount].spellCasts = this.game.creatures
					.getCreature(this.units[unitCount].creatureId).spellCasts;
			this.unitCount++;
		}
		// shuffle the hero's units
		for (int i = enemyCount; i < this.unitCount - 1; i++) {
			int j = enemyCount + Math.abs(r.nextInt()) % (this.unitCount - enemyCount);
			if (j != i) {
				s = this.units[j];
				this.units[j] = this.units[i];
				this.units[i] = s;
			}
		}
		// A stack's row is its index within its side. For example, 3 guards and 2 hero stacks put
		// the guards on rows 0..2 of column 6 and the hero's stacks on rows 0..1 of column 0.
		for (int i = 0; i < this.unitCount; i++) {
			if (i < enemyCount) {
				// last column
				this.units[i].row = i;
				this.units[i].column = 6;
			} else {
				// first column
				this.units[i].row = i - enemyCount;
				this.units[i].column = 0;
			}
		}

		this.selectedIndex = 0;
		this.spellCastedThisTurn = false;

		// a random side moves first
		if (r.nextInt() < 0) {
			// Guards fill the front of the array, so this ends on the first hero slot. For
			// example, with 3 guards selectedIndex becomes 3.
			for (int i = 0; i < this.unitCount && this.units[i].enemy; i++)
				this.selectedIndex = i + 1;
			setState(STATE_PLAYER_TURN);
			this.repaint();
		} else {
			// The computer side starts: the thread's first TURN_END tick runs selectNextUnit,
			// which advances -1 to 0. showNotify will restore the saved false so that the
			// animation runs.
			this.selectedIndex = -1;
			setState(STATE_TURN_END);
			this.savedAcceptsKeys = false;
		}
		
	}

	/**
	 * Resets the path grid and blocks every cell occupied by a living unit,
	 * except the given target cell.
	 */
	private void markReachableCells(int initRow, int initCol) {
		this.pathFinder.resetGrid();
		int cell;
		for (int i = 0; i < this.unitCount; i++) {
			cell = this.units[i].value;
			if ((this.units[i].row != initRow || this.units[i].column != initCol)
					&& cell != 0)
				this.pathFinder.setBlocked(this.units[i].row,
						this.units[i].column, false);
		}
	}

	protected void keyPressed(int keyCode) {
		// Keys are ignored while an animation state runs.
		if (this.acceptsKeys == false)
			return;

		// The star key toggles sound in every input state.
		if (keyCode == Canvas.KEY_STAR) {
			this.game.soundOn = !this.game.soundOn;
		} else if (keyCode == KEY_UP_ARROW || keyCode == Canvas.KEY_NUM2) {
			menuUp();
		} // UP
		else if (keyCode == KEY_DOWN_ARROW || keyCode == Canvas.KEY_NUM8) {
			menuDown();
		} // DOWN
		else if (keyCode == KEY_LEFT_ARROW || keyCode == Canvas.KEY_NUM4) {
			moveLeft();
		} // LEFT
		else if (keyCode == KEY_RIGHT_ARROW || keyCode == Canvas.KEY_NUM6) {
			moveRight();
		} // RIGHT
		else if (keyCode == KEY_SOFTKEY3 || keyCode == Canvas.KEY_NUM5) {
			confirmAction();
		} // FIRE
		else if (keyCode == KEY_SOFTKEY1 || keyCode == Canvas.KEY_NUM1) {
			toggleMenu();
		} // SOFT_KEY_LEFT
		else if (keyCode == KEY_SOFTKEY2 || keyCode == Canvas.KEY_NUM3) {
			cancelAction();
		} // SOFT_KEY_RIGHT
		// The menu selection is clamped to 0..3 after any key.
		if (this.menuIndex >= MENU_ITEMS)
			this.menuIndex = MENU_ITEMS - 1;
		else if (this.menuIndex < 0)
			this.menuIndex = 0;

		// serviceRepaints makes the paint run before the next key. paintSpellBook sets
		// pendingSpell during that paint.
		repaint();
		serviceRepaints();
	}

	/**
	 * In the spell book, left moves the selection back; everywhere else it moves the cursor left.
	 */
	private void moveLeft() {
		if (state == STATE_SPELL_BOOK) {
			this.spellMenu.previous();
		} else {
			moveCursor(0, -1);
		}
	}

	/** Resolves the spell cast by a unit of its own. */
	private void resolveUnitSpell() {
		Random r = new Random();
		Creature attacker;
		Creature defender;
		int attackValue, defenseValue;
		int powerDiff, roll, damage, unitsKilled;
		
		attacker = this.game.creatures
				.getCreature(this.units[this.attackerIndex].creatureId);
		defender = this.game.creatures
				.getCreature(this.units[this.defenderIndex].creatureId);

		Header spellEffect = attacker.getSpell(this.game);
		short maxPower = spellEffect.maxPower;
		short minPower = spellEffect.minPower;

		if (this.units[this.attackerIndex].enemy) {
			attackValue = attacker.getMagicAttack(0);
			defenseValue = defender.getMagicResistance(1);
		} else {
			attackValue = attacker.getMagicAttack(1);
			defenseValue = defender.getMagicResistance(0);
		}
		powerDiff = attackValue - defenseValue;

		roll = maxPower - minPower != 0 ? minPower
				+ Math.abs(r.nextInt()) % (maxPower - minPower + 1) : minPower;

		if (powerDiff > 0)
			damage = roll * (10 + Math.min(powerDiff, 20)) / 10;
		else
			damage = roll * (100 + 5 * Math.max(powerDiff, -16)) / 100;

		// A cast is used up before the outcome is known, whatever the damage.
		this.units[this.attackerIndex].spellCasts--;
		unitsKilled = damage / defender.health;
		// As in resolveHeroSpell, the remainder replaces the target's wounds.
		if (unitsKilled < this.units[this.defenderIndex].value) {
			this.units[this.defenderIndex].value -= unitsKilled;
			this.units[this.defenderIndex].losses += unitsKilled;
			this.units[this.defenderIndex].wounds = (short) (damage % defender.health);
			setState(STATE_TURN_END);
		} else {
			this.units[this.defenderIndex].losses += this.units[this.defenderIndex].value;
			this.units[this.defenderIndex].value = 0;
			setState(STATE_STACK_DESTROYED);
		}
	}

	/**
	 * Plans a path from the selected stack to the given cell and starts the walk. If no path
	 * exists, the turn passes to the next stack.
	 */
	private void moveUnitTo(int newRow, int newCol) {

		markReachableCells(newRow, newCol);

		if (this.pathFinder.findPath(
				this.units[this.selectedIndex].row,
				this.units[this.selectedIndex].column, newRow, newCol)) {
			int z;
			if (this.units[this.selectedIndex].enemy) {
				z = this.game.creatures.getCreature(this.units[this.selectedIndex].creatureId)
						.getSpeed(0);

			} else {
				z = this.game.creatures.getCreature(this.units[this.selectedIndex].creatureId)
						.getSpeed(1);

			}
			// Index 0 of the path is the starting cell, and advancePathStep stops once pathStep
			// reaches depth. With speed + 1 passed here, a stack of speed 2 can enter at most 2
			// cells.
			this.pathFinder.limitDepth(z + 1);
			this.pathPhase = this.pathStep = 0;
			// setState(STATE_MOVE) resets only animFrame, so the start position is set right after
			// it.
			setState(STATE_MOVE); // This will traverse animation...
			this.animX = CELL_OFFSET_X + CELL_WIDTH
					* this.units[this.selectedIndex].column;
			this.animY = CELL_OFFSET_Y + CELL_HEIGHT
					* this.units[this.selectedIndex].row;
			// The first call enters path[1] at once.
			advancePathStep();
		} else
			selectNextUnit();
	}

	/**
	 * Ends the battle when one side has no units left, otherwise passes the
	 * turn to the next living unit.
	 */
	private void selectNextUnit() {
		int score = 100, scoresquad = -1;
		int enemyStacksLeft = 0, heroStacksLeft = 0;
		NumberSprite s;
		// Count surviving units...
		for (int i = 0; i < this.unitCount; i++) {
			s = this.units[i];
			if (s.value != 0) {
				if (s.enemy)
					enemyStacksLeft++;
				else
					heroStacksLeft++;
			}
		}
		// A side with no living stacks left ends the battle, and playerWon records which side it
		// was.
		if (enemyStacksLeft == 0) {
			this.playerWon = true;
			setState(STATE_BATTLE_RESULT);
			return;
		}
		if (heroStacksLeft == 0) {
			this.playerWon = false;
			setState(STATE_BATTLE_RESULT);
			return;
		}
		this.selectedIndex++;
		if (this.selectedIndex >= this.unitCount)
			this.selectedIndex = 0; // rollover back
		// This loop ends because both sides were just found to have a living stack.
		while (this.units[this.selectedIndex].value == 0) {
			this.selectedIndex++;
			if (this.selectedIndex >= this.unitCount)
				this.selectedIndex = 0;
		}

		if (!this.units[this.selectedIndex].enemy) {
			// the hero's unit: wait for player input
			this.spellCastedThisTurn = false;
			// Every hero stack's turn restores strike backs for all stacks and re-enables the hero
			// spell.
			for (int i = 0; i < this.unitCount; i++)
				this.units[i].canStrikeBack = true;
			setState(STATE_PLAYER_TURN);
			return;
		}
		planAttack(this.selectedIndex);
	}

	/**
	 * Advances the moving unit along its path and updates its animated
	 * position (animX, animY).
	 */
	private void advancePathStep() {
		if (this.pathPhase == 0) {
			this.pathStep++;
			// time to stop?
			if (this.pathStep >= this.pathFinder.depth)
			{
				setState(STATE_TURN_END);
				return;
			}
			// Change facing...
			if (this.pathFinder.path[this.pathStep].y > this.units[this.selectedIndex].column) {
				this.units[this.selectedIndex].align = NumberSprite.ALIGN_RIGHT;
			} else if (this.pathFinder.path[this.pathStep].y < this.units[this.selectedIndex].column) {
				this.units[this.selectedIndex].align = NumberSprite.ALIGN_LEFT;
			}
			// locate a unit in target cell: attack an enemy, stop before an own stack
			for (int i = 0; i < this.unitCount; i++) {
				if (i != this.selectedIndex
						&& this.units[i].row == this.pathFinder.path[this.pathStep].x
						&& this.units[i].column == this.pathFinder.path[this.pathStep].y
						&& this.units[i].value != 0) {
					this.attackerIndex = this.selectedIndex;
					this.defenderIndex = i;
					setState(this.units[i].enemy != this.units[this.selectedIndex].enemy ? STATE_ATTACK : STATE_TURN_END);
					return;
				}
			}
			// The logical cell changes at the start of the step, while animX and animY catch up
			// over the four phases.
			this.units[this.selectedIndex].row = this.pathFinder.path[this.pathStep].x;
			this.units[this.selectedIndex].column = this.pathFinder.path[this.pathStep].y;
		}

		if (state == STATE_MOVE)
		{
			// pathPhase cycles 1,2,3,0. The x offset moves 6 pixels four times, which is 24 (one
			// cell width), and the y offset moves 8,7,8,7, which is 30 (one cell height).
			this.pathPhase++;
			if (this.pathPhase > 3) // animate
				this.pathPhase = 0; // rollover
			this.animX += (this.pathFinder.path[this.pathStep].y - this.pathFinder.path[this.pathStep - 1].y)
					* 6;
			if (this.pathPhase != 0 && this.pathPhase != 2) {
				this.animY += (this.pathFinder.path[this.pathStep].x - this.pathFinder.path[this.pathStep - 1].x)
						* 8;
			} else
				this.animY += (this.pathFinder.path[this.pathStep].x - this.pathFinder.path[this.pathStep - 1].x)
						* 7;
		}
	}

	/**
	 * Advances the current animation by one frame.
	 */
	private void updateAnimation() {
		switch (state) {
		case STATE_MOVE:
			// The stack advances a quarter cell on every second tick.
			this.animFrame = 1 - this.animFrame; // toggle frame
			if (this.animFrame == 1)
				advancePathStep();
			break;
		case STATE_ATTACK:
			// actionPhase rises on ticks 1, 3 and 5, and the attack resolves on tick 5. Shooting
			// in STATE_SHOOT works the same way.
			this.animFrame = 1 - this.animFrame; // toggle frame
			if (this.animFrame == 1) {
				this.actionPhase++;
				if (this.actionPhase > 2) {
					resolveAttack();
					return;
				}
			}
			break;
		case STATE_STRIKE_BACK:
			// animFrame only grows here, so actionPhase rises every tick and the strike back
			// resolves on the third tick.
			this.animFrame++;
			if (this.animFrame >= 1) {
				this.actionPhase++;
				if (this.actionPhase > 2) {
					resolveAttack();
					return;
				}
			}
			break;
		case STATE_HERO_SPELL:
			this.animFrame++;
			// The spell resolves on the sixth tick, after effect frames 0..2 have played twice.
			if (this.animFrame > 5) {
				resolveHeroSpell();
				return;
			}
			break;
		case STATE_UNIT_SPELL:
			this.animFrame++;
			if (this.animFrame > 5) {
				resolveUnitSpell();
				return;
			}
			break;
		case STATE_STACK_DESTROYED:
			this.animFrame++;
			// The death animation lasts two ticks.
			if (this.animFrame > 1) {
				setState(STATE_TURN_END);
			}
			break;

		case STATE_TURN_END:
			// The tick after a turn ends passes control to the next stack.
			selectNextUnit();
			break;
		case STATE_SHOOT:
			this.animFrame = 1 - this.animFrame; // toggle frame
			if (this.animFrame == 1) {
				this.actionPhase++;
				if (this.actionPhase > 2) {
					resolveAttack();
					return;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Synchronized on the canvas, as run's update block is, so a paint never sees half of an
	 * animation step.
	 */
	public synchronized void paint(Graphics graphics) {
		if (state == STATE_SPELL_BOOK) {
			paintSpellBook(graphics);
		} else if (state == STATE_UNIT_SPELL_PANEL) {
			paintUnitSpell(graphics);
		} else if (state == STATE_UNIT_INFO) {
			paintUnitInfo(graphics);
		} else if (state == STATE_BATTLE_RESULT) {
			paintBattleResult(graphics);
		} else if (state == STATE_MESSAGE
				|| state == STATE_DEFEAT_MESSAGE) {
			this.messageBox.paint(graphics);
		} else if (state == STATE_SURRENDER) {
			paintSurrenderDialog(graphics);
		} else {
			// In the other states the battle menu replaces the field while it is open.
			if (this.menuOpen) {
				graphics.setClip(0, 0, 176, 208);
				this.game.renderer.drawMenu(graphics, 1);
				this.game.renderer.drawBar(graphics, 0);
				this.game.renderer.drawCursor(graphics, 80, MENU_ORIGIN_Y
						+ this.menuIndex * SPELL_PANEL_Y);
			} else {
				paintBattlefield(graphics);

				graphics.setClip(0, 0, 176, 208);
				this.game.renderer.drawBar(graphics, 0);
			}
		}
	}

	/**
	 * In the spell book, right moves the selection forward; everywhere else it moves the cursor
	 * right.
	 */
	private void moveRight() {
		if (state == STATE_SPELL_BOOK) {
			this.spellMenu.next();
		} else {
			moveCursor(0, 1);
		}
	}

	/**
	 * Each pass takes a 300 ms frame. Animation advances only when the canvas does not accept
	 * keys, is shown, and the previous pass was also animated.
	 */
	public void run() {
		final int setInterval = 300;
		Thread thisThread = Thread.currentThread();
		// true while the canvas was accepting input on the previous pass
		boolean savedCanRepaint = true;
		try {
			// when thread is replaced, life ends:
			while (thisThread == this.animThread) {
				long msSinceLast = System.currentTimeMillis();
				if (!this.acceptsKeys) {
					synchronized (this) {
						// While hidden, acceptsKeys is set to true and the loop restarts at once.
						// The next pass then takes the input branch and waits normally.
						if (!isShown()) {
							this.acceptsKeys = true;
							continue;
						}
						else if (isShown()) {
							if (!savedCanRepaint) {
								updateAnimation();
							}
							savedCanRepaint = false;
						}
					}
					this.repaint();
					this.serviceRepaints();
				} else {
					savedCanRepaint = true;
				}

				// wait for the rest of the frame time
				msSinceLast = System.currentTimeMillis() - msSinceLast;
				if (msSinceLast < setInterval) {
					synchronized (this) {
						this.wait(setInterval - msSinceLast);
					}
				} else {
					// When a pass takes longer than the frame, the thread only yields before the
					// next pass.
					Thread.yield();
				}
			}
		} catch (InterruptedException e) {
		}
		return;
	}

	private void setHighlightColor(Graphics graphics) {
		graphics.setColor(this.highlightRed, this.highlightGreen,
				this.highlightBlue);
	}

	/**
	 * Shows the stacks that lost creatures on each side, spaced evenly across the 176-pixel width.
	 */
	private void paintBattleResult(Graphics graphics) {
		int unitStartX = 0;
		int unitGap;
		int playerUnits = 0;
		int enemyUnits = 0;
		this.game.renderer.drawHeader(graphics, 0);
		graphics.setColor(0, 0, 0);
		// count the stacks that lost units
		for (int i = 0; i < this.unitCount; i++) {
			if (this.units[i].losses > 0) {
				if (this.units[i].enemy)
					enemyUnits++;
				else
					playerUnits++;
			}
		}

		graphics.drawString("Результат Сражения", 88,
				20, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("Hero's Army:", 88,
				40, Graphics.TOP | Graphics.HCENTER);
		if (playerUnits > 0) {
			// The gaps split the leftover width. For example, 3 stacks give (176 - 72)/4 = 26, so
			// they are drawn at x 26, 76 and 126.
			unitGap = (176 - playerUnits
					* CELL_WIDTH) / (playerUnits + 1);
			unitStartX = unitGap;
			for (int i = 0; i < this.unitCount; i++) {
				if (!this.units[i].enemy && this.units[i].losses > 0) {
					graphics.setClip(0, 0, 176, 208);
					this.units[i].align = NumberSprite.ALIGN_RIGHT;
					this.units[i].draw(this.game.renderer, graphics,
							unitStartX, 60,
							1, 2);
					unitStartX = unitStartX + CELL_WIDTH + unitGap;
				}
			}
		} else
			graphics.drawString("Nobody", 88, 65,
					Graphics.TOP | Graphics.HCENTER);
		graphics.setClip(0, 0, 176, 208);

		graphics.drawString("Enemy Army:", 88,
				110, Graphics.TOP | Graphics.HCENTER);
		if (enemyUnits > 0) {
			unitGap = (176 - enemyUnits
					* CELL_WIDTH) / (enemyUnits + 1);
			unitStartX = unitGap;
			for (int i = 0; i < this.unitCount; i++) {
				if (this.units[i].enemy && this.units[i].losses > 0) {
					graphics.setClip(0, 0, 176, 208);
					this.units[i].align = NumberSprite.ALIGN_RIGHT;
					this.units[i].draw(this.game.renderer, graphics,
							unitStartX, 130,
							1, 2);
					unitStartX = unitStartX + CELL_WIDTH + unitGap;
				}
			}

		} else
			graphics.drawString("Nobody", 88, 135,
					Graphics.TOP | Graphics.HCENTER);

	}

	protected void showNotify() {
		this.acceptsKeys = this.savedAcceptsKeys;
	}

	/**
	 * Left soft key: opens or closes the battle menu, or confirms the
	 * surrender.
	 */
	private void toggleMenu() {
		if (state == STATE_PLAYER_TURN) {
			this.menuOpen = !this.menuOpen; // open menu
		} else if (state == STATE_SURRENDER) {
			this.playerWon = false;
			setState(STATE_BATTLE_RESULT);
		}
	}

	/**
	 * During the player's turn this ends the stack's turn without acting. In the spell book and
	 * panel states, and in the surrender dialog, it returns to the player's turn.
	 */
	private void cancelAction() {
		if (state == STATE_PLAYER_TURN) {
			setState(STATE_TURN_END); // end turn
		} else if (state == STATE_SPELL_BOOK) {
			this.pendingSpell = null;
			setState(STATE_PLAYER_TURN);
		} else if (state == STATE_UNIT_SPELL_PANEL) {
			setState(STATE_PLAYER_TURN);
		} else if (state == STATE_SURRENDER) {
			setState(STATE_PLAYER_TURN);
		}
	}

	/**
	 * An open menu takes precedence over the state. In STATE_BATTLE_RESULT a defeat first shows a
	 * message, and the next confirm runs finishBattle.
	 */
	private void confirmAction() {
		if (this.menuOpen) {
			confirmSelection();
		} else if (state == STATE_PLAYER_TURN) {
			// Synchronized so that starting a move or shot cannot interleave with an animation
			// tick or a paint.
			synchronized (this) {
				tryMoveOrAttack(this.selectedIndex, this.cursorRow,
						this.cursorCol);
			}
		} else if (state == STATE_UNIT_INFO) {
			setState(STATE_PLAYER_TURN); // exit unit details
		} else if (state == STATE_SPELL_BOOK) {
			// The acting stack casts at the stack under the cursor. paintSpellBook has already
			// checked that it is an enemy.
			this.attackerIndex = this.selectedIndex;
			this.defenderIndex = this.getSelectedIndex();
			setState(STATE_HERO_SPELL);
		} else if (state == STATE_UNIT_SPELL_PANEL) {
			this.attackerIndex = this.selectedIndex;
			this.defenderIndex = this.getSelectedIndex();
			setState(STATE_UNIT_SPELL);
		} else if (state == STATE_BATTLE_RESULT) {
			if (!this.playerWon) {
				this.messageBox
						.setText("После того, как Ваша армия была разбита Вам удалось вырваться из лап врага и вернуться на начальную позицию. Немного уроков по тактике и Вы снова готовы к бою.");
				setState(STATE_DEFEAT_MESSAGE);
			} else {
				finishBattle();
			}
		} else if (state == STATE_DEFEAT_MESSAGE) {
			finishBattle();
		} else if (state == STATE_MESSAGE) {
			setState(STATE_PLAYER_TURN);
		}

	}

	/**
	 * The new thread replaces any earlier one, which then leaves its loop.
	 */
	synchronized void startAnimThread() {
		this.animThread = new Thread(this);
		this.animThread.start();
	}

	/**
	 * The loop sees the null at its next check and returns.
	 */
	synchronized void stopAnimThread() {
		this.animThread = null;
	}

	/** Up key: moves the menu selection or the cursor up. */
	private void menuUp() {
		if (this.menuOpen)
			this.menuIndex--;
		else
			moveCursor(-1, 0);
	}

	/**
	 * The menu closes whichever item was chosen.
	 */
	private void confirmSelection() {
		switch (this.menuIndex) {
		case 0: // Show Unit Info
			setState(STATE_UNIT_INFO);
			break;
		case 1: // Surrender
			setState(STATE_SURRENDER);
			break;
		case 2: // spellbook
			// The spell-book selector is sized to the hero's current book before the book is
			// shown.
			this.spellMenu.setRange(this.game.hero.spellBook
					.size(), 0);
			setState(STATE_SPELL_BOOK);
			break;
		case 3: // unit's own spell
			setState(STATE_UNIT_SPELL_PANEL);
			break;
		default:
		}
		this.menuOpen = false;
		this.repaint();
	}

	/**
	 * Each axis is clamped on its own, and a step that would leave the grid is ignored. For
	 * example, at row 4 a down step keeps row 4 but still applies the column change.
	 */
	public void moveCursor(int rowOffset, int columnOffset) {
		if ((this.cursorRow + rowOffset >= 0) && (this.cursorRow + rowOffset < GRID_ROWS)) {
			this.cursorRow += rowOffset;
		}
		if ((this.cursorCol + columnOffset >= 0) && (this.cursorCol + columnOffset < GRID_COLUMNS)) {
			this.cursorCol += columnOffset;
		}
	}

}
