/*
 * Runs one rolling piece as a small event-driven state machine: every public command and each
 * update send an event number to runStateMachine, which hands it to onStateEvent and then applies
 * whatever state queueState recorded, running leave and enter handlers in order. States are -1
 * inactive, 4 spawning, 0 resting, 1 rolling, 2 falling, 6 and 7 teleporting out and in, 5 waiting
 * while teleported out, and 8 finishing. The grid cell lives in the origin fields, while a roll
 * slides the drawing through fixed-point deltaX and deltaY turned into pixel offsets, and
 * orientation decides whether the piece covers one cell or two. Kind 18, 20 or 19 picks which
 * spawn and teleport sprite is driven and drawn, and the game board is told when a roll, spawn or
 * arrival completes.
 */
import javax.microedition.lcdui.Graphics;

public final class Block extends Actor implements Locatable
{
	/**
	 * Fixed-point amounts added per roll tick for headings 0 and 1; static, so every piece shares
	 * them, and this class never assigns them.
	 */
	static int stepXStraight;
	static int stepYStraight;
	/**
	 * Fixed-point per-tick amounts for headings 2 and 3. x and y change with opposite signs, so a
	 * left or right roll also moves the drawing vertically.
	 */
	static int stepXDiagonal;
	static int stepYDiagonal;
	static int maxMoves;
	private int timeLeft;
	/**
	 * 2 covers one cell, 0 covers two rows and 1 covers two columns starting at the origin; state
	 * 4 holds it at -1.
	 */
	int orientation;
	/**
	 * Accumulated fixed-point roll displacement; offsetX and offsetY hold its integer form and are
	 * cleared with it.
	 */
	int deltaX;
	int deltaY;
	private int stage;
	/**
	 * Written only by queueState together with transitionPending, and consumed by the loop in
	 * runStateMachine.
	 */
	private int nextState;
	private int stateTimer;
	private boolean transitionPending;
	/**
	 * Raised when state 6 is left and cleared by teleportOut.
	 */
	private boolean dismissed;
	/**
	 * Raised by state 8's tick and cleared only by finish in this class.
	 */
	private boolean finished;
	/**
	 * Set by setFlags and read when state 2 is entered and on each of its ticks.
	 */
	private boolean boostActive;
	private boolean doubleActive;
	/**
	 * Direction of the last move command, 0 to 3, or -1 until the first one; state 2 also uses it
	 * to choose the falling stage.
	 */
	private int heading;
	private int moveCount;
	/**
	 * Optional second layer drawn over the main view; null when the constructor gets no overlay
	 * data.
	 */
	private OffsetSprite overlay;
	/**
	 * Built for every piece, but only the one matching the kind is advanced and painted.
	 */
	private OffsetSprite masterSpawn;
	private OffsetSprite ghostSpawn;
	private OffsetSprite mirrorSpawn;
	/**
	 * Sequence 1 plays while going out in state 6 and sequence 0 while coming in in state 7.
	 */
	private OffsetSprite masterTeleport;
	private OffsetSprite ghostTeleport;
	private OffsetSprite mirrorTeleport;
	private int currentState;

	public Block(int kind, AnimationData main, AnimationData overlayData)
	{
		super(kind, 0, main, true);
		heading = -1;
		moveCount = 0;
		// The main view follows this piece's getX and getY, so roll and fall offsets move it
		// without further updates.
		view = new AnchoredSprite(main, this);
		if (overlayData != null)
			overlay = new OffsetSprite(overlayData, 0, 0);
		AnimationData masterSpawnData = ResourceLoader.instance.getSprite(43);
		masterSpawn = new OffsetSprite(masterSpawnData, 0, 0);
		AnimationData ghostSpawnData = ResourceLoader.instance.getSprite(44);
		ghostSpawn = new OffsetSprite(ghostSpawnData, 0, 0);
		AnimationData mirrorSpawnData = ResourceLoader.instance.getSprite(45);
		mirrorSpawn = new OffsetSprite(mirrorSpawnData, 0, 0);
		AnimationData masterTeleportData = ResourceLoader.instance.getSprite(48);
		masterTeleport = new OffsetSprite(masterTeleportData, 0, 0);
		AnimationData ghostTeleportData = ResourceLoader.instance.getSprite(49);
		ghostTeleport = new OffsetSprite(ghostTeleportData, 0, 0);
		AnimationData mirrorTeleportData = ResourceLoader.instance.getSprite(50);
		mirrorTeleport = new OffsetSprite(mirrorTeleportData, 0, 0);
		currentState = -1;
		// currentState is set first so the enter handler of state -1 runs and deactivates the
		// piece.
		runStateMachine(0, -1);
	}

	/**
	 * Sends one event to the current state, then keeps applying queued transitions until none is
	 * pending. An enter handler may queue another state, so one call can chain several states, for
	 * example state 4 through 0 and on to the next.
	 */
	private void runStateMachine(int event, int elapsed)
	{
		onStateEvent(currentState, event, elapsed);
		int iterations = 0;
		while (transitionPending)
		{
			// The leave event runs while currentState still names the old state. nextState is read
			// right after it, so a leave handler that queued a state would redirect the pending
			// transition.
			onStateEvent(currentState, 1, elapsed);
			currentState = nextState;
			// Cleared before the enter handler so that a state queued there is seen by the next
			// loop test and applied in turn.
			transitionPending = false;
			onStateEvent(currentState, 0, elapsed);
			if (iterations <= 20)
				iterations++;
		}
	}

	// event 0: state entered, 1: state left, 2: tick; other events are commands
	private void onStateEvent(int state, int event, int elapsed)
	{
		switch (state)
		{
			case -1:
				switch (event)
				{
					case 0:
						setActive(false);
						break;

					case 7:
						queueState(4);
						break;
				}
				break;

			// Resting: the only state that accepts moves, teleportOut, finish and setFlags; those
			// commands do nothing in any other state.
			case 0:
				switch (event)
				{
					case 0:
						// Picks the resting animation family from the roll stage just played. Any
						// other stage falls back to 0.
						switch (stage)
						{
							case 3:
							case 4:
							case 13:
							case 14:
								setStage(2);
								break;

							// For example, stage 5, chosen for heading 2 from resting stage 0,
							// brings the piece back to rest in stage 1.
							case 5:
							case 6:
							case 7:
							case 8:
								setStage(1);
								break;

							default:
								setStage(0);
								break;
						}
						break;

					// A move command carries its heading in the elapsed argument: 0 up, 1 down, 2
					// left, 3 right.
					case 3:
						// Counters and offsets start from zero so the roll ticks build the
						// displacement from the current cell.
						moveCount = 0;
						deltaX = 0;
						deltaY = 0;
						offsetX = 0;
						offsetY = 0;
						heading = elapsed;
						// The queued roll starts within this same call, because runStateMachine
						// applies it before returning.
						queueState(1);
						break;

					case 4:
						queueState(6);
						break;

					case 6:
						queueState(8);
						break;

					case 8:
						queueState(2);
						break;
				}
				break;

			case 1:
				switch (event)
				{
					// The roll stage comes from the resting stage and the heading. Stage 0 maps to
					// 3..6, stage 1 to 7..10, stage 2 to 11..14. State 0's enter maps these back
					// to a resting stage.
					case 0:
						// Kind 19 rolls silently.
						if (!isMirror())
							QbloxCanvas.getInstance().playSound(153);
						recordAttempt();
						switch (stage)
						{
							case 0:
								if (heading == 0)
									setStage(3);
								else if (heading == 1)
									setStage(4);
								else if (heading == 2)
									setStage(5);
								else if (heading == 3)
									setStage(6);
								break;

							case 1:
								if (heading == 0)
									setStage(7);
								else if (heading == 1)
									setStage(8);
								else if (heading == 2)
									setStage(9);
								else if (heading == 3)
									setStage(10);
								break;

							case 2:
								if (heading == 0)
									setStage(11);
								else if (heading == 1)
									setStage(12);
								else if (heading == 2)
									setStage(13);
								else if (heading == 3)
									setStage(14);
								break;
						}
						break;

					// Commits the roll. The origin is the lowest-index cell the piece covers, so
					// it shifts by two or by one depending on orientation. Rolling up from
					// orientation 2 lands two rows up; from orientation 0 it lands one row up.
					case 1:
						moveCount = 0;
						if (heading == 0)
						{
							setOriginY(getOriginY() - 1);
							if (orientation == 2)
								setOriginY(getOriginY() - 1);
						}
						else if (heading == 1)
						{
							// For example, orientation 0 at originY 4 covers rows 4 and 5, so a
							// downward roll lands upright at originY 6.
							setOriginY(getOriginY() + 1);
							if (orientation == 0)
								setOriginY(getOriginY() + 1);
						}
						else
						if (heading == 2)
						{
							setOriginX(getOriginX() - 1);
							if (orientation == 2)
								setOriginX(getOriginX() - 1);
						}
						else if (heading == 3)
						{
							// Orientation 1 at originX 2 covers columns 2 and 3, so a right roll
							// lands upright at originX 4; an upright piece at 2 lands lying at 3.
							setOriginX(getOriginX() + 1);
							if (orientation == 1)
								setOriginX(getOriginX() + 1);
						}
						// The pixel offsets built up by the ticks are dropped here because the
						// origin change now carries the displacement.
						offsetX = 0;
						offsetY = 0;
						deltaX = 0;
						deltaY = 0;
						// Vertical rolls swap orientation 2 and 0 and leave 1 unchanged.
						// Horizontal rolls swap 2 and 1 and leave 0 unchanged.
						if (heading == 0)
						{
							if (orientation == 2)
								orientation = 0;
							else if (orientation == 0)
								orientation = 2;
						}
						else if (heading == 1)
						{
							if (orientation == 2)
								orientation = 0;
							else if (orientation == 0)
								orientation = 2;
						}
						else
						if (heading == 2)
						{
							if (orientation == 1)
								orientation = 2;
							else if (orientation == 2)
								orientation = 1;
						}
						else if (heading == 3)
						{
							if (orientation == 2)
								orientation = 1;
							else if (orientation == 1)
								orientation = 2;
						}
						// The board is told only after origin and orientation hold the landing
						// values.
						QbloxCanvas.getInstance().getGameBoard().onBlockRolled(this);
						break;

					// Adds one fixed-point step per tick, doubled for the orientation that travels
					// two cells. The state ends after maxMoves + 1 ticks; with maxMoves 3, four
					// steps are taken.
					case 2:
						if (heading == 0)
						{
							deltaX -= stepXStraight;
							deltaY -= stepYStraight;
							// For example, heading 0 from upright adds two steps per tick, so with
							// maxMoves 3 deltaY ends at minus eight stepYStraight.
							if (orientation == 2)
							{
								deltaX -= stepXStraight;
								deltaY -= stepYStraight;
							}
						}
						else if (heading == 1)
						{
							deltaX += stepXStraight;
							deltaY += stepYStraight;
							if (orientation == 0)
							{
								deltaX += stepXStraight;
								deltaY += stepYStraight;
							}
						}
						else
						if (heading == 2)
						{
							deltaX -= stepXDiagonal;
							deltaY += stepYDiagonal;
							if (orientation == 2)
							{
								deltaX -= stepXDiagonal;
								deltaY += stepYDiagonal;
							}
						}
						else if (heading == 3)
						{
							deltaX += stepXDiagonal;
							deltaY -= stepYDiagonal;
							if (orientation == 1)
							{
								deltaX += stepXDiagonal;
								deltaY -= stepYDiagonal;
							}
						}
						// getX and getY add these pixel offsets, so the drawing slides while the
						// origin stays put until the leave event.
						offsetX = Util.fixedToInt(deltaX);
						offsetY = Util.fixedToInt(deltaY);
						moveCount++;
						// The tick that pushes moveCount past maxMoves queues state 0; that
						// transition runs state 1's leave handler, which commits the roll.
						if (moveCount > maxMoves)
							queueState(0);
						break;
				}
				break;

			case 2:
				switch (event)
				{
					// With either flag set, only orientations 0 and 1 choose a stage; otherwise
					// the current stage is kept. Without the flags, the matching orientation
					// starts its stage at frame 7 instead of 0.
					case 0:
						// Only kind 18 plays sound 147 and starts a new game on the board.
						if (isMaster())
						{
							QbloxCanvas.getInstance().playSound(147);
							QbloxCanvas.getInstance().getGameBoard().startNewGame();
						}
						stateTimer = 2000;
						if (boostActive || doubleActive)
						{
							// An upright piece, orientation 2, matches neither case and keeps the
							// stage it had.
							switch (orientation)
							{
								case 0:
									if (boostActive)
										setStage(25);
									else
										setStage(24);
									break;

								case 1:
									if (boostActive)
										setStage(27);
									else
										setStage(26);
									break;
							}
						}
						else
						switch (heading)
						{
							// A heading of -1, left when no move was ever made, matches no case
							// and keeps the stage.
							case 0:
								if (orientation == 2)
									setStage(15);
								else if (orientation == 0)
									switchStage(15, 7);
								else
									setStage(19);
								break;

							case 1:
								if (orientation == 2)
									setStage(16);
								else if (orientation == 0)
									switchStage(16, 7);
								else
									setStage(20);
								break;

							case 2:
								if (orientation == 2)
									setStage(17);
								else if (orientation == 1)
									switchStage(17, 7);
								else
									setStage(21);
								break;

							case 3:
								if (orientation == 2)
									setStage(18);
								else if (orientation == 1)
									switchStage(18, 7);
								else
									setStage(22);
								break;
						}
						break;

					// Kind 18 asks the board for a retry and kind 20 hides the navigation buttons;
					// kind 19 does nothing here.
					case 1:
						if (isMaster())
							QbloxCanvas.getInstance().getGameBoard().requestRetry();
						else
						if (isGhost())
							QbloxCanvas.getInstance().getGameBoard().hideNavButtons();
						break;

					// The timer starts at 2000 and offsetY grows by 10 each tick. The state
					// returns to -1, which deactivates the piece, once the timer goes below zero.
					case 2:
						// For example, with 50 ms per tick the timer goes below zero on the 41st
						// tick, when offsetY has reached 410.
						stateTimer -= elapsed;
						if (boostActive || doubleActive)
						{
							// With either flag, priority drops to -1 after frame 1 and the piece
							// only starts sinking once the stage reaches its last frame.
							if (view.getFrame() > 1)
								setPriority(-1);
							if (view.getFrame() >= view.getFrameCount() - 1)
								offsetY += 10;
						}
						else
						{
							offsetY += 10;
						}
						if (stateTimer < 0)
							queueState(-1);
						break;
				}
				break;

			case 4:
				switch (event)
				{
					// Orientation -1 matches none of the bounds checks until leaving this state
					// sets it to 2.
					case 0:
						orientation = -1;
						setStage(0);
						deltaX = 0;
						deltaY = 0;
						offsetX = 0;
						offsetY = 0;
						// update ticks only active pieces, so activating here is what lets the
						// spawn sprite advance.
						setActive(true);
						if (isMaster())
						{
							masterSpawn.setSequence(0);
							masterSpawn.resetLoopLimit();
						}
						else if (isGhost())
						{
							ghostSpawn.setSequence(0);
							ghostSpawn.resetLoopLimit();
						}
						else if (isMirror())
						{
							mirrorSpawn.setSequence(0);
							mirrorSpawn.resetLoopLimit();
						}
						setPriority(1);
						break;

					case 1:
						// Orientation 2 is in place before the board hears of the spawn.
						orientation = 2;
						QbloxCanvas.getInstance().getGameBoard().onBlockSpawned(this);
						break;

					case 2:
						if (isMaster())
							masterSpawn.advance();
						else if (isGhost())
							ghostSpawn.advance();
						else if (isMirror())
							mirrorSpawn.advance();
						// Only the sprite for this kind advances. Kind 20 also restores the nav
						// buttons when its spawn effect ends.
						if (isMaster() && masterSpawn.getFrame() == masterSpawn.getFrameCount() - 1)
						{
							queueState(0);
						}
						else
						if (isGhost() && ghostSpawn.getFrame() == ghostSpawn.getFrameCount() - 1)
						{
							queueState(0);
							QbloxCanvas.getInstance().getGameBoard().showNavButtons();
						}
						else
						if (isMirror() && mirrorSpawn.getFrame() == mirrorSpawn.getFrameCount() - 1)
						{
							queueState(0);
						}
						break;
				}
				break;

			// Waiting after teleporting out: the piece is inactive and only teleportIn's event 5
			// moves it on, to state 7.
			case 5:
				switch (event)
				{
					case 5:
						queueState(7);
						break;
				}
				break;

			case 6:
				switch (event)
				{
					// All three teleport sprites are reset whatever the kind, so any kind finds its
					// sprite at the start of sequence 1.
					case 0:
						masterTeleport.setSequence(1);
						masterTeleport.resetLoopLimit();
						ghostTeleport.setSequence(1);
						ghostTeleport.resetLoopLimit();
						mirrorTeleport.setSequence(1);
						mirrorTeleport.resetLoopLimit();
						break;

					// Leaving state 6 always ends with the piece inactive. update() then stops
					// ticking, so state 5 needs teleportIn() to move on.
					case 1:
						dismissed = true;
						setActive(false);
						break;

					// The last frame is tested before advancing, so the state ends on the tick
					// after that frame is reached.
					case 2:
						if (isMaster())
						{
							if (masterTeleport.getFrame() == masterTeleport.getFrameCount() - 1)
								queueState(5);
							else
								masterTeleport.advance();
						}
						else if (isGhost())
						{
							if (ghostTeleport.getFrame() == ghostTeleport.getFrameCount() - 1)
								queueState(5);
							else
								ghostTeleport.advance();
						}
						else if (isMirror())
						{
							if (mirrorTeleport.getFrame() == mirrorTeleport.getFrameCount() - 1)
								queueState(5);
							else
								mirrorTeleport.advance();
						}
						break;
				}
				break;

			// Teleporting in: same frame logic as state 6, but with sequence 0 and a return to
			// resting.
			case 7:
				switch (event)
				{
					case 0:
						masterTeleport.setSequence(0);
						masterTeleport.resetLoopLimit();
						ghostTeleport.setSequence(0);
						ghostTeleport.resetLoopLimit();
						mirrorTeleport.setSequence(0);
						mirrorTeleport.resetLoopLimit();
						break;

					case 1:
						// The board is told of the arrival as the piece leaves for state 0.
						QbloxCanvas.getInstance().getGameBoard().onBlockArrived(this);
						break;

					case 2:
						if (isMaster())
						{
							if (masterTeleport.getFrame() == masterTeleport.getFrameCount() - 1)
								queueState(0);
							else
								masterTeleport.advance();
						}
						else
						if (isGhost())
						{
							if (ghostTeleport.getFrame() == ghostTeleport.getFrameCount() - 1)
								queueState(0);
							else
								ghostTeleport.advance();
						}
						else if (isMirror())
						{
							if (mirrorTeleport.getFrame() == mirrorTeleport.getFrameCount() - 1)
								queueState(0);
							else
								mirrorTeleport.advance();
						}
						break;
				}
				break;

			case 8:
				switch (event)
				{
					case 0:
						timeLeft = 1000;
						setStage(23);
						break;

					// Sets finished only when the last frame is shown and at least 1000 ms have
					// passed, whichever comes later.
					case 2:
						timeLeft -= elapsed;
						if (view.getFrame() == view.getFrameCount() - 1 && timeLeft <= 0)
							finished = true;
						break;
				}
				break;
		}
	}

	/**
	 * Does nothing when the stage is unchanged, so asking again for the current stage does not
	 * restart its animation. The overlay, when present, follows the same sequence and frame.
	 */
	private void switchStage(int newStage, int newSequence)
	{
		if (stage != newStage)
		{
			view.setSequence(newStage);
			view.loopLimit = -1;
			view.setFrame(newSequence);
			stage = newStage;
			if (overlay != null)
			{
				overlay.setSequence(newStage);
				overlay.loopLimit = -1;
				overlay.setFrame(newSequence);
			}
		}
	}

	/**
	 * Only records the target; the runStateMachine loop applies it, and a later call before that
	 * overwrites the earlier one.
	 */
	private void queueState(int state)
	{
		transitionPending = true;
		nextState = state;
	}

	private void setStage(int newStage)
	{
		switchStage(newStage, 0);
	}

	/**
	 * Kind 19 neither scores nor hides the cursor.
	 */
	private void recordAttempt()
	{
		if (kind != 19)
		{
			GameScreen board = QbloxCanvas.getInstance().getGameBoard();
			board.score++;
			// Appending the int to an empty StringBuffer builds its decimal text for the score
			// display.
			board.scoreText.setText(new StringBuffer().append(board.score).append("").toString());
			board.hudIcon.sprite.setSequence(0);
			board.hideCursor();
		}
	}

	private boolean isMirror()
	{
		return kind == 19;
	}

	@Override
	public final int getX()
	{
		// offsetX holds the roll offset, so the drawn x follows a roll in progress.
		return super.getX() + offsetX;
	}

	/**
	 * Event 4 moves state 0 to state 6. dismissed is cleared first because leaving state 6 sets it
	 * again.
	 */
	public final void teleportOut()
	{
		dismissed = false;
		// Only state 0 handles event 4; in other states nothing moves, though dismissed has
		// already been cleared.
		runStateMachine(4, -1);
	}

	/**
	 * Animations advance before the tick, so frame checks in tick handlers see this update's
	 * frame.
	 */
	@Override
	public final synchronized void update(int elapsed)
	{
		// An inactive piece gets no tick, so the timers of states 2 and 8 pause and state 5 waits.
		if (active)
		{
			view.advance();
			if (overlay != null)
				overlay.advance();
			runStateMachine(2, elapsed);
		}
	}

	/**
	 * Places the piece standing at a new cell with all motion cleared, inactive and at priority 1.
	 * switchStage(0, 0) has no effect when stage is already 0.
	 */
	public final void initAt(int x, int y, int newLevel)
	{
		// Only position, level, motion and stage are reset; currentState is left as it was and no
		// handler runs.
		setOrigin(x, y);
		level = newLevel;
		orientation = 2;
		moveCount = 0;
		offsetY = 0;
		offsetX = 0;
		active = false;
		orientation = 2;
		switchStage(0, 0);
		deltaX = 0;
		deltaY = 0;
		offsetX = 0;
		offsetY = 0;
		priority = 1;
	}

	/**
	 * Spawn and teleport sprites are repositioned every frame because the piece may have moved. The
	 * main view is drawn only while active.
	 */
	@Override
	public final void paint(Graphics graphics)
	{
		// State -1 draws nothing, state 4 only the spawn sprite, and states 6 and 7 only the
		// teleport sprite.
		switch (currentState)
		{
			case -1:
				break;

			case 4:
				if (isMaster())
				{
					masterSpawn.offsetX = getX();
					masterSpawn.offsetY = getY();
					masterSpawn.paint(graphics);
				}
				else if (isGhost())
				{
					ghostSpawn.offsetX = getX();
					ghostSpawn.offsetY = getY();
					ghostSpawn.paint(graphics);
				}
				else if (isMirror())
				{
					mirrorSpawn.offsetX = getX();
					mirrorSpawn.offsetY = getY();
					mirrorSpawn.paint(graphics);
				}
				break;

			case 6:
			case 7:
				if (isMaster())
				{
					masterTeleport.offsetX = getX();
					masterTeleport.offsetY = getY();
					masterTeleport.paint(graphics);
				}
				else if (isGhost())
				{
					ghostTeleport.offsetX = getX();
					ghostTeleport.offsetY = getY();
					ghostTeleport.paint(graphics);
				}
				else if (isMirror())
				{
					mirrorTeleport.offsetX = getX();
					mirrorTeleport.offsetY = getY();
					mirrorTeleport.paint(graphics);
				}
				break;

			default:
				if (active)
				{
					// The anchored view tracks the piece itself, while the overlay is an
					// OffsetSprite and must be given the position.
					view.paint(graphics);
					if (overlay != null)
					{
						overlay.offsetX = getX();
						overlay.offsetY = getY();
						overlay.paint(graphics);
					}
				}
				break;
		}
	}

	/**
	 * Flags are stored before event 8 so that state 2's enter, reached from state 0, sees them.
	 */
	public final void setFlags(boolean boost, boolean doubled)
	{
		// Stored in every state, though only state 0 reacts to event 8.
		boostActive = boost;
		doubleActive = doubled;
		runStateMachine(8, -1);
	}

	public final boolean isDismissed()
	{
		return dismissed;
	}

	@Override
	public final int getY()
	{
		// Drawn 3 pixels below the base position, plus the roll or fall offset.
		return super.getY() + 3 + offsetY;
	}

	/**
	 * active must be set before event 5, since state 5 only leaves through this command.
	 */
	public final void teleportIn()
	{
		// Event 5 is handled only in state 5; elsewhere this just activates the piece.
		active = true;
		runStateMachine(5, -1);
	}

	public final boolean isFinished()
	{
		return finished;
	}

	/**
	 * Orientation 1 spans originX and originX + 1. This returns the far column.
	 */
	public final int getBoundsWidth()
	{
		// For example, orientation 1 at originX 3 gives 4; any other orientation gives 3.
		return isAlongX() ? originX + 1 : originX;
	}

	/**
	 * Event 6 moves state 0 to state 8, which sets finished again once it completes.
	 */
	public final void finish()
	{
		finished = false;
		runStateMachine(6, -1);
	}

	public final boolean isRolling()
	{
		return currentState == 1;
	}

	/**
	 * Orientation 0 spans originY and originY + 1. This returns the far row.
	 */
	public final int getBoundsHeight()
	{
		return isAlongY() ? originY + 1 : originY;
	}

	public final void moveUp()
	{
		// The heading travels in the elapsed argument; a move sent outside state 0 is ignored.
		runStateMachine(3, 0);
	}

	public final boolean isAlongX()
	{
		return orientation == 1;
	}

	public final void moveDown()
	{
		runStateMachine(3, 1);
	}

	public final boolean isAlongY()
	{
		return orientation == 0;
	}

	public final void moveLeft()
	{
		runStateMachine(3, 2);
	}

	public final boolean isUpright()
	{
		return orientation == 2;
	}

	public final void moveRight()
	{
		runStateMachine(3, 3);
	}

	public final boolean isMaster()
	{
		return kind == 18;
	}

	/**
	 * Event 7 is handled only in state -1, which moves on to state 4.
	 */
	public final void spawn()
	{
		// Does nothing unless the piece is in state -1.
		runStateMachine(7, -1);
	}

	public final boolean isGhost()
	{
		return kind == 20;
	}

	@Override
	public final void reset()
	{
		super.reset();
		// The state is forced to -1 without running the old state's leave handler, then -1 is
		// entered again so the piece ends inactive.
		currentState = -1;
		runStateMachine(0, -1);
	}

	public final boolean isSpawning()
	{
		return currentState == 4;
	}

	public final boolean isFalling()
	{
		return currentState == 2;
	}

	public final boolean isTeleportedOut()
	{
		return currentState == 5;
	}

	public final boolean isTeleporting()
	{
		return currentState == 6 || currentState == 7;
	}
}
