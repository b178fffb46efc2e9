/**
 * Holds game-wide constants, built once when the class loads. Spacings and delays pass through
 * Util.toFixed, so they share Util's fixed-point form. Several tables are filled slot by slot in a
 * fixed index order. Resource-id lists are grouped for the splash, intro, menu and game stages.
 * Counts such as levelCount and frameSizeCount come from array lengths, so they follow the tables
 * when rows are added or removed.
 */
public abstract class GameConstants
{
	public static final int pieceSpacingX;
	public static final int pieceSpacingY;
	public static final int laneOffset;
	public static final int dropInterval;
	/**
	 * Uses Util.divideFixed on two long constants, and the int cast drops any high bits of the
	 * long result.
	 */
	public static final int timeLimit = (int) Util.divideFixed(5000000L, 2000000L);
	public static final int moveDelay;
	public static final int spawnDelay;
	public static final int clearDelay;
	public static final int[] levelTable = {
		15, 15, 15, 15, 15, 15, 16, 5, 6, 7, 15, 15, 15
	};
	public static final int[] rankOrder = new int[5];
	public static final int[] tileIds;
	public static final int[] commonResources = {
		161
	};
	public static final int[] languageResources;
	public static final int[] splashResources = {
		161, 52, 0, 4, 9, 5, 7, 6, 8
	};
	public static final int[] introResources;

	public static final int[] menuResources;

	public static final int[] gameResources;

	public static final int[] pairKinds = {
		144, 146
	};
	public static int maxScore;
	public static final int[] seedKinds;
	public static final int stageStartCount;
	public static final int[][] stageSizes;

	public static final int[][] frameSizes;
	public static final int levelCount;
	public static final int frameSizeCount;
	public static final int[] rowKinds;
	public static final int[] patternA;
	public static final int[] patternB;
	public static final int[] patternC;

	static
	{
		pieceSpacingX = Util.toFixed(96);
		pieceSpacingY = Util.toFixed(63);
		laneOffset = Util.toFixed(16);
		dropInterval = Util.toFixed(10);
		moveDelay = Util.toFixed(10);
		spawnDelay = Util.toFixed(17);
		clearDelay = Util.toFixed(35);
		// Slots are filled out of order: indices 0, 3, 4, 1, 2 get 1 to 5, so the array reads {1,
		// 4, 5, 2, 3}.
		rankOrder[0] = 1;
		rankOrder[3] = 2;
		rankOrder[4] = 3;
		rankOrder[1] = 4;
		rankOrder[2] = 5;
		// Uses the same index order as rankOrder, which gives {9, 6, 8, 5, 7}.
		tileIds = new int[5];
		tileIds[0] = 9;
		tileIds[3] = 5;
		tileIds[4] = 7;
		tileIds[1] = 6;
		tileIds[2] = 8;
		languageResources = new int[]{
			160, 21, -1, -1, -1
		};
		introResources = (new int[] {
			52, 56, 55, 58, 59
		});
		menuResources = (new int[] {
			161, 52, 53, 32, 56, 55, 54, 22, 12, 11,
			10, 16, 13, 15, 17, 14, 9, 5, 7, 6,
			8, 47, 37, 145, 58, 59, 60
		});
		gameResources = (new int[] {
			32, 56, 55, 54, 22, 12, 11, 10, 16, 13,
			15, 17, 14, 47, 37, 58, 59, 60, 3, 2,
			1, 25, 26, 23, 27, 57, 24, 28, 31, 51,
			18, 20, 19, 29, 30, 33, 34, 35, 38, 39,
			40, 42, 41, 43, 46, 44, 45, 48, 49, 50,
			36, 61, 144, 146, 152, 151, 153, 154, 147, 148,
			157, 155, 156, 159, 158, 150, 149
		});
		int[] kinds = (new int[] {
			161, 52, 53, 32, 56, 55, 54, 22, 12, 11,
			10, 16, 13, 15, 17, 14, 9, 5, 7, 6,
			8, 47, 37, 145, 58, 59, 60, 3, 2, 1,
			25, 26, 23, 27, 24, 28, 31, 57, 51, 18,
			20, 19, 29, 30, 33, 34, 35, 38, 39, 40,
			42, 41, 43, 46, 44, 45, 48, 49, 50, 36,
			144, 146, 61, 152, 151, 153, 154, 147, 148, 157,
			155, 156, 159, 158, 150, 149
		});
		// The only non-final static here, so other code can change it after class load.
		maxScore = 99999;
		seedKinds = new int[3];
		seedKinds[0] = 0;
		seedKinds[1] = 4;
		seedKinds[2] = 52;
		// Follows seedKinds.length, which is 3 at present.
		stageStartCount = seedKinds.length;
		stageSizes = new int[][]{
			{
				100, 20
			}
		};
		frameSizes = (new int[][] {
			{
				20, 17
			}, {
				20, 17
			}, {
				60, 17
			}
		});
		// With the tables as given, levelCount is 1 and frameSizeCount is 3.
		levelCount = stageSizes.length;
		frameSizeCount = frameSizes.length;
		rowKinds = new int[]{
			12, 11, 10, 16, 13, 15, 17, 14
		};
		patternA = new int[]{
			8, 16, 32, 64, 8, 16, 32, 64
		};
		// Each half of patternA in reverse order; the two arrays must keep the same length.
		patternB = new int[]{
			64, 32, 16, 8, 64, 32, 16, 8
		};
		// Twelve entries, while patternA and patternB each hold eight, so code must not index it
		// with their lengths.
		patternC = new int[]{
			32, 32, 32, 64, 64, 64, 32, 32, 32, 64,
			64, 64
		};
	}
}
