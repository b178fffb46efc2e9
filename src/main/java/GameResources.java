/**
 * Holds two static lookup tables that map the game's resources to file paths, filled by static
 * initializers when the class loads. RESOURCE_PATHS is a flat array of 166 path strings.
 * RESOURCE_TABLE is indexed by resource row and then by language column, and each entry holds a
 * kind code and an index into RESOURCE_PATHS. To resolve a file, pick the row, pick the language
 * column (column 5 for shared resources), then follow the path index. Some entries also name
 * another table row, such as the image an animation is built from.
 */
public abstract class GameResources {

	/**
	 * Its values equal the five language column numbers of RESOURCE_TABLE (0 to 4). The final
	 * keyword fixes only the array reference, so any caller can change its elements, and every
	 * other reader would see that change.
	 */
	public static final int[] SEQUENCE = {0, 1, 2, 3, 4};
	/*
	 * Resource paths of all the resources the game uses.
	 */
	public static final String[] RESOURCE_PATHS = new String[166];
	
	static {
		// Every slot from 0 to 165 is assigned, so no path is null. A new path needs a larger
		// array size above; otherwise the assignment throws during class initialization, and the
		// class then cannot be used.
		RESOURCE_PATHS[0] = "/amalogo.png";
		RESOURCE_PATHS[1] = "/cloud_big.png";
		RESOURCE_PATHS[2] = "/cloud_medium.png";
		RESOURCE_PATHS[3] = "/cloud_small.png";
		RESOURCE_PATHS[4] = "/cslogo.png";
		RESOURCE_PATHS[5] = "/flag_france.png";
		RESOURCE_PATHS[6] = "/flag_germany.png";
		RESOURCE_PATHS[7] = "/flag_italy.png";
		RESOURCE_PATHS[8] = "/flag_spain.png";
		RESOURCE_PATHS[9] = "/flag_united_kingdom.png";
		// The three title images, at paths 21 to 23, are the only per-language images here;
		// RESOURCE_TABLE row 21 chooses among them by language column.
		RESOURCE_PATHS[10] = "/help_blue_switch.png";
		RESOURCE_PATHS[11] = "/help_collapsible_tile.png";
		RESOURCE_PATHS[12] = "/help_end_tile.png";
		// Paths 24 to 37 are image sheets, and paths 38 to 52 are .anu files. Each .anu row in
		// RESOURCE_TABLE links back to one of these sheets through its table row, not through its
		// path.
		RESOURCE_PATHS[13] = "/help_ghost_block.png";
		RESOURCE_PATHS[14] = "/help_laser.png";
		RESOURCE_PATHS[15] = "/help_mirror_block.png";
		RESOURCE_PATHS[16] = "/help_red_switch.png";
		RESOURCE_PATHS[17] = "/help_teleport.png";
		RESOURCE_PATHS[18] = "/menu_button.png";
		RESOURCE_PATHS[19] = "/switch_to_ghost_block.png";
		RESOURCE_PATHS[20] = "/switch_to_master_block.png";
		RESOURCE_PATHS[21] = "/title_en.png";
		RESOURCE_PATHS[22] = "/title_es.png";
		RESOURCE_PATHS[23] = "/title_fr.png";
		RESOURCE_PATHS[24] = "/arrows.png";
		RESOURCE_PATHS[25] = "/ghost_block.png";
		RESOURCE_PATHS[26] = "/ghost_block_glow.png";
		RESOURCE_PATHS[27] = "/master_block.png";
		RESOURCE_PATHS[28] = "/mirror_block.png";
		RESOURCE_PATHS[29] = "/decorations.png";
		RESOURCE_PATHS[30] = "/effect_start_level.png";
		RESOURCE_PATHS[31] = "/ghost_block_spawn_effect.png";
		RESOURCE_PATHS[32] = "/mirror_block_spawn_effect.png";
		RESOURCE_PATHS[33] = "/move_effect.png";
		RESOURCE_PATHS[34] = "/popup.png";
		RESOURCE_PATHS[35] = "/teleport.png";
		RESOURCE_PATHS[36] = "/teleport_ghost.png";
		RESOURCE_PATHS[37] = "/teleport_mirror.png";
		RESOURCE_PATHS[38] = "/arrow_pointing_block.anu";
		RESOURCE_PATHS[39] = "/arrows.anu";
		RESOURCE_PATHS[40] = "/block_master.anu";
		RESOURCE_PATHS[41] = "/block_mirror.anu";
		RESOURCE_PATHS[42] = "/block_ghost.anu";
		RESOURCE_PATHS[43] = "/block_ghost_block_glow.anu";
		RESOURCE_PATHS[44] = "/decorations.anu";
		// Paths 56 to 59 are glyph sheets and paths 60 to 62 are font files. There are fewer font
		// files than sheets because the cooper_black file at 60 is used with two different sheets.
		RESOURCE_PATHS[45] = "/effect_start_level.anu";
		RESOURCE_PATHS[46] = "/ghost_block_spawn_effect.anu";
		RESOURCE_PATHS[47] = "/mirror_block_spawn_effect.anu";
		RESOURCE_PATHS[48] = "/move_effect.anu";
		RESOURCE_PATHS[49] = "/popup.anu";
		RESOURCE_PATHS[50] = "/teleport.anu";
		RESOURCE_PATHS[51] = "/teleport_ghost.anu";
		RESOURCE_PATHS[52] = "/teleport_mirror.anu";
		// Level n is at path 63 + n, so l1 is at 64 and l10 at 73 (63 + 10). The run ends at l60,
		// at 123.
		RESOURCE_PATHS[53] = "/gameplay.png";
		RESOURCE_PATHS[54] = "/menu_and_splash_bg.png";
		RESOURCE_PATHS[55] = "/outro_splash.png";
		RESOURCE_PATHS[56] = "/arialuni_black.png";
		RESOURCE_PATHS[57] = "/cooper_black_orange_black.png";
		RESOURCE_PATHS[58] = "/cooper_black_yellow_black.png";
		RESOURCE_PATHS[59] = "/radio_stars_yellow_black.png";
		RESOURCE_PATHS[60] = "/cooper_black.font";
		RESOURCE_PATHS[61] = "/arialuni.font";
		RESOURCE_PATHS[62] = "/radio_stars.font";
		RESOURCE_PATHS[63] = "/icon.png";
		RESOURCE_PATHS[64] = "/l1.dat";
		RESOURCE_PATHS[65] = "/l2.dat";
		RESOURCE_PATHS[66] = "/l3.dat";
		RESOURCE_PATHS[67] = "/l4.dat";
		RESOURCE_PATHS[68] = "/l5.dat";
		RESOURCE_PATHS[69] = "/l6.dat";
		RESOURCE_PATHS[70] = "/l7.dat";
		RESOURCE_PATHS[71] = "/l8.dat";
		RESOURCE_PATHS[72] = "/l9.dat";
		RESOURCE_PATHS[73] = "/l10.dat";
		RESOURCE_PATHS[74] = "/l11.dat";
		RESOURCE_PATHS[75] = "/l12.dat";
		RESOURCE_PATHS[76] = "/l13.dat";
		RESOURCE_PATHS[77] = "/l14.dat";
		RESOURCE_PATHS[78] = "/l15.dat";
		RESOURCE_PATHS[79] = "/l16.dat";
		RESOURCE_PATHS[80] = "/l17.dat";
		RESOURCE_PATHS[81] = "/l18.dat";
		RESOURCE_PATHS[82] = "/l19.dat";
		RESOURCE_PATHS[83] = "/l20.dat";
		RESOURCE_PATHS[84] = "/l21.dat";
		RESOURCE_PATHS[85] = "/l22.dat";
		RESOURCE_PATHS[86] = "/l23.dat";
		RESOURCE_PATHS[87] = "/l24.dat";
		RESOURCE_PATHS[88] = "/l25.dat";
		RESOURCE_PATHS[89] = "/l26.dat";
		RESOURCE_PATHS[90] = "/l27.dat";
		RESOURCE_PATHS[91] = "/l28.dat";
		RESOURCE_PATHS[92] = "/l29.dat";
		RESOURCE_PATHS[93] = "/l30.dat";
		RESOURCE_PATHS[94] = "/l31.dat";
		RESOURCE_PATHS[95] = "/l32.dat";
		RESOURCE_PATHS[96] = "/l33.dat";
		RESOURCE_PATHS[97] = "/l34.dat";
		RESOURCE_PATHS[98] = "/l35.dat";
		RESOURCE_PATHS[99] = "/l36.dat";
		RESOURCE_PATHS[100] = "/l37.dat";
		RESOURCE_PATHS[101] = "/l38.dat";
		RESOURCE_PATHS[102] = "/l39.dat";
		RESOURCE_PATHS[103] = "/l40.dat";
		RESOURCE_PATHS[104] = "/l41.dat";
		RESOURCE_PATHS[105] = "/l42.dat";
		RESOURCE_PATHS[106] = "/l43.dat";
		RESOURCE_PATHS[107] = "/l44.dat";
		RESOURCE_PATHS[108] = "/l45.dat";
		RESOURCE_PATHS[109] = "/l46.dat";
		RESOURCE_PATHS[110] = "/l47.dat";
		RESOURCE_PATHS[111] = "/l48.dat";
		RESOURCE_PATHS[112] = "/l49.dat";
		// Each of the five languages has four entries (a description and three images), in the
		// order en, fr, it, de, es, for paths 124 to 143. Path 144 is shared by all of them.
		RESOURCE_PATHS[113] = "/l50.dat";
		RESOURCE_PATHS[114] = "/l51.dat";
		RESOURCE_PATHS[115] = "/l52.dat";
		RESOURCE_PATHS[116] = "/l53.dat";
		RESOURCE_PATHS[117] = "/l54.dat";
		RESOURCE_PATHS[118] = "/l55.dat";
		RESOURCE_PATHS[119] = "/l56.dat";
		RESOURCE_PATHS[120] = "/l57.dat";
		RESOURCE_PATHS[121] = "/l58.dat";
		RESOURCE_PATHS[122] = "/l59.dat";
		RESOURCE_PATHS[123] = "/l60.dat";
		RESOURCE_PATHS[124] = "/gmg/GMG_App_description_en.txt";
		RESOURCE_PATHS[125] = "/gmg/generic_app1_en.png";
		RESOURCE_PATHS[126] = "/gmg/generic_app2_en.png";
		RESOURCE_PATHS[127] = "/gmg/generic_app3_en.png";
		RESOURCE_PATHS[128] = "/gmg/GMG_App_description_fr.txt";
		RESOURCE_PATHS[129] = "/gmg/generic_app1_fr.png";
		RESOURCE_PATHS[130] = "/gmg/generic_app2_fr.png";
		RESOURCE_PATHS[131] = "/gmg/generic_app3_fr.png";
		RESOURCE_PATHS[132] = "/gmg/GMG_App_description_it.txt";
		RESOURCE_PATHS[133] = "/gmg/generic_app1_it.png";
		// Paths 145 to 159 are MIDI files; each is referenced by a kind-2 row in RESOURCE_TABLE.
		RESOURCE_PATHS[134] = "/gmg/generic_app2_it.png";
		RESOURCE_PATHS[135] = "/gmg/generic_app3_it.png";
		RESOURCE_PATHS[136] = "/gmg/GMG_App_description_de.txt";
		RESOURCE_PATHS[137] = "/gmg/generic_app1_de.png";
		RESOURCE_PATHS[138] = "/gmg/generic_app2_de.png";
		RESOURCE_PATHS[139] = "/gmg/generic_app3_de.png";
		RESOURCE_PATHS[140] = "/gmg/GMG_App_description_es.txt";
		RESOURCE_PATHS[141] = "/gmg/generic_app1_es.png";
		RESOURCE_PATHS[142] = "/gmg/generic_app2_es.png";
		RESOURCE_PATHS[143] = "/gmg/generic_app3_es.png";
		RESOURCE_PATHS[144] = "/gmg/generic_operator.png";
		RESOURCE_PATHS[145] = "/theme1.mid";
		RESOURCE_PATHS[146] = "/theme2.mid";
		RESOURCE_PATHS[147] = "/theme3.mid";
		RESOURCE_PATHS[148] = "/fall.mid";
		// Text file paths are ordered en, de, es, fr, it, which differs from the gmg order above.
		// Language column c of row 160 maps to path 160 + c, so column 1 gives 161, texts_de.txt.
		RESOURCE_PATHS[149] = "/laser_off.mid";
		RESOURCE_PATHS[150] = "/laser_on.mid";
		RESOURCE_PATHS[151] = "/level_end.mid";
		RESOURCE_PATHS[152] = "/level_start.mid";
		RESOURCE_PATHS[153] = "/move.mid";
		RESOURCE_PATHS[154] = "/open_close_bridge.mid";
		RESOURCE_PATHS[155] = "/spawn_ghost_block.mid";
		RESOURCE_PATHS[156] = "/spawn_mirror_block.mid";
		RESOURCE_PATHS[157] = "/switch_blocks.mid";
		RESOURCE_PATHS[158] = "/teleport_end.mid";
		RESOURCE_PATHS[159] = "/teleport_start.mid";
		RESOURCE_PATHS[160] = "/texts_en.txt";
		RESOURCE_PATHS[161] = "/texts_de.txt";
		RESOURCE_PATHS[162] = "/texts_es.txt";
		RESOURCE_PATHS[163] = "/texts_fr.txt";
		RESOURCE_PATHS[164] = "/texts_it.txt";
		RESOURCE_PATHS[165] = "/texts_common.txt";
	}
	
	/*
	 * Resource table.
	 * Indices:
	 *   (Resource index, Language index);
	 *   Language index 5 contains language independent resources.
	 *   
	 * Entry structure:
	 *   [Kind, Path index, Extras...];
	 *   Kinds used: 0 = level data and gmg files, 1 = images, 2 = MIDI,
	 *   3 = .anu files, 4 = fonts ([4, 1, path index, image resource index]), 5 = texts.
	 *   Resource indices in the extras point into this table, not into RESOURCE_PATHS.
	 */
	public static final int[][][] RESOURCE_TABLE = new int[162][6][];
	
	static {
		// For rows 0 to 20, the row number equals the path index, so row 7 resolves to path 7,
		// flag_italy.png. Each has an entry only in column 5, the shared column.
		RESOURCE_TABLE[0][5] = new int[] {1, 0}; // amalogo.png
		RESOURCE_TABLE[1][5] = new int[] {1, 1}; // cloud_big.png
		RESOURCE_TABLE[2][5] = new int[] {1, 2}; // cloud_medium.png
		RESOURCE_TABLE[3][5] = new int[] {1, 3}; // cloud_small.png
		RESOURCE_TABLE[4][5] = new int[] {1, 4}; // cslogo.png
		RESOURCE_TABLE[5][5] = new int[] {1, 5}; // flag_france.png
		RESOURCE_TABLE[6][5] = new int[] {1, 6}; // flag_germany.png
		RESOURCE_TABLE[7][5] = new int[] {1, 7}; // flag_italy.png
		RESOURCE_TABLE[8][5] = new int[] {1, 8}; // flag_spain.png
		RESOURCE_TABLE[9][5] = new int[] {1, 9}; // flag_united_kingdom.png
		RESOURCE_TABLE[10][5] = new int[] {1, 10}; // help_blue_switch.png
		RESOURCE_TABLE[11][5] = new int[] {1, 11}; // help_collapsible_tile.png
		RESOURCE_TABLE[12][5] = new int[] {1, 12}; // help_end_tile.png
		RESOURCE_TABLE[13][5] = new int[] {1, 13}; // help_ghost_block.png
		RESOURCE_TABLE[14][5] = new int[] {1, 14}; // help_laser.png
		RESOURCE_TABLE[15][5] = new int[] {1, 15}; // help_mirror_block.png
		RESOURCE_TABLE[16][5] = new int[] {1, 16}; // help_red_switch.png
		RESOURCE_TABLE[17][5] = new int[] {1, 17}; // help_teleport.png
		RESOURCE_TABLE[18][5] = new int[] {1, 18}; // menu_button.png
		RESOURCE_TABLE[19][5] = new int[] {1, 19}; // switch_to_ghost_block.png
		RESOURCE_TABLE[20][5] = new int[] {1, 20}; // switch_to_master_block.png
		// This row has entries in columns 0 to 4 and none in column 5, so it must be read through
		// a language column. Columns 0, 1 and 4 all give path 21, title_en.png; column 2 gives
		// title_es.png (22) and column 3 gives title_fr.png (23). The columns are filled out of
		// numeric order, which has no effect because each is a separate cell.
		RESOURCE_TABLE[21][1] = new int[] {1, 21}; // title_en.png
		RESOURCE_TABLE[21][0] = new int[] {1, 21}; // title_en.png
		RESOURCE_TABLE[21][2] = new int[] {1, 22}; // title_es.png
		RESOURCE_TABLE[21][3] = new int[] {1, 23}; // title_fr.png
		RESOURCE_TABLE[21][4] = new int[] {1, 21}; // title_en.png
		// Because the three title paths share row 21, row numbers now trail path indices by two:
		// row 22 resolves to path 24, arrows.png. Confusing the two numbers picks the wrong file,
		// since row 24 is ghost_block_glow.png.
		RESOURCE_TABLE[22][5] = new int[] {1, 24}; // arrows.png
		RESOURCE_TABLE[23][5] = new int[] {1, 25}; // ghost_block.png
		RESOURCE_TABLE[24][5] = new int[] {1, 26}; // ghost_block_glow.png
		RESOURCE_TABLE[25][5] = new int[] {1, 27}; // master_block.png
		RESOURCE_TABLE[26][5] = new int[] {1, 28}; // mirror_block.png
		RESOURCE_TABLE[27][5] = new int[] {1, 29}; // decorations.png
		RESOURCE_TABLE[28][5] = new int[] {1, 30}; // effect_start_level.png
		RESOURCE_TABLE[29][5] = new int[] {1, 31}; // ghost_block_spawn_effect.png
		RESOURCE_TABLE[30][5] = new int[] {1, 32}; // mirror_block_spawn_effect.png
		RESOURCE_TABLE[31][5] = new int[] {1, 33}; // move_effect.png
		RESOURCE_TABLE[32][5] = new int[] {1, 34}; // popup.png
		RESOURCE_TABLE[33][5] = new int[] {1, 35}; // teleport.png
		RESOURCE_TABLE[34][5] = new int[] {1, 36}; // teleport_ghost.png
		RESOURCE_TABLE[35][5] = new int[] {1, 37}; // teleport_mirror.png
		// The third value is a table row, not a path. Tracing 22: RESOURCE_TABLE[22][5] is {1,
		// 24}, and RESOURCE_PATHS[24] is /arrows.png. Rows 36 and 37 both depend on that same
		// image row.
		RESOURCE_TABLE[36][5] = new int[] {3, 38, 22}; // arrow_pointing_block.anu (depends on arrows.png)
		RESOURCE_TABLE[37][5] = new int[] {3, 39, 22}; // arrows.anu (depends on arrows.png)
		RESOURCE_TABLE[38][5] = new int[] {3, 40, 25}; // block_master.anu (depends on master_block.png)
		RESOURCE_TABLE[39][5] = new int[] {3, 41, 26}; // block_mirror.anu (depends on mirror_block.png)
		RESOURCE_TABLE[40][5] = new int[] {3, 42, 23}; // block_ghost.anu (depends on ghost_block.png)
		RESOURCE_TABLE[41][5] = new int[] {3, 43, 24}; // block_ghost_block_glow.anu (depends on ghost_block_glow.png)
		RESOURCE_TABLE[42][5] = new int[] {3, 44, 27}; // decorations.anu (depends on decorations.png)
		RESOURCE_TABLE[43][5] = new int[] {3, 45, 28}; // effect_start_level.anu (depends on effect_start_level.png)
		RESOURCE_TABLE[44][5] = new int[] {3, 46, 29}; // ghost_block_spawn_effect.anu (depends on ghost_block_spawn_effect.png)
		RESOURCE_TABLE[45][5] = new int[] {3, 47, 30}; // mirror_block_spawn_effect.anu (depends on mirror_block_spawn_effect.png)
		RESOURCE_TABLE[46][5] = new int[] {3, 48, 31}; // move_effect.anu (depends on move_effect.png)
		RESOURCE_TABLE[47][5] = new int[] {3, 49, 32}; // popup.anu (depends on popup.png)
		RESOURCE_TABLE[48][5] = new int[] {3, 50, 33}; // teleport.anu (depends on teleport.png)
		RESOURCE_TABLE[49][5] = new int[] {3, 51, 34}; // teleport_ghost.anu (depends on teleport_ghost.png)
		RESOURCE_TABLE[50][5] = new int[] {3, 52, 35}; // teleport_mirror.anu (depends on teleport_mirror.png)
		// Single image rows continue the offset of two: row 51 is path 53 and row 57 is path 59.
		// Rows 54 to 57 are the glyph sheets used by the font rows that follow.
		RESOURCE_TABLE[51][5] = new int[] {1, 53}; // gameplay.png
		RESOURCE_TABLE[52][5] = new int[] {1, 54}; // menu_and_splash_bg.png
		RESOURCE_TABLE[53][5] = new int[] {1, 55}; // outro_splash.png
		RESOURCE_TABLE[54][5] = new int[] {1, 56}; // arialuni_black.png
		RESOURCE_TABLE[55][5] = new int[] {1, 57}; // cooper_black_orange_black.png
		RESOURCE_TABLE[56][5] = new int[] {1, 58}; // cooper_black_yellow_black.png
		RESOURCE_TABLE[57][5] = new int[] {1, 59}; // radio_stars_yellow_black.png
		// Font entries differ in layout from the others: the path index is at position 2, not 1,
		// and the image row is at position 3. Reading position 1 as a path would give path 1,
		// cloud_big.png. Here path 60 is paired with table row 56, cooper_black_yellow_black.png.
		RESOURCE_TABLE[58][5] = new int[] {4, 1, 60, 56}; // cooper_black.font (depends on cooper_black_yellow_black.png)
		// The same font file as row 58, paired with a different sheet, row 55 (orange). The two
		// rows differ only in the image they use.
		RESOURCE_TABLE[59][5] = new int[] {4, 1, 60, 55}; // cooper_black.font (depends on cooper_black_orange_black.png)
		RESOURCE_TABLE[60][5] = new int[] {4, 1, 61, 54}; // arialuni.font (depends on arialuni_black.png)
		RESOURCE_TABLE[61][5] = new int[] {4, 1, 62, 57}; // radio_stars.font (depends on radio_stars_yellow_black.png)
		// After the duplicate cooper_black row, the offset between row and path drops from two to
		// one, so row 62 resolves to path 63.
		RESOURCE_TABLE[62][5] = new int[] {1, 63}; // icon.png
		// Level n is at row 62 + n and path 63 + n. For example, l30 is at row 92 and path 93, and
		// the level rows run from 63 to 122.
		RESOURCE_TABLE[63][5] = new int[] {0, 64}; // l1.dat
		RESOURCE_TABLE[64][5] = new int[] {0, 65}; // l2.dat
		RESOURCE_TABLE[65][5] = new int[] {0, 66}; // l3.dat
		RESOURCE_TABLE[66][5] = new int[] {0, 67}; // l4.dat
		RESOURCE_TABLE[67][5] = new int[] {0, 68}; // l5.dat
		RESOURCE_TABLE[68][5] = new int[] {0, 69}; // l6.dat
		RESOURCE_TABLE[69][5] = new int[] {0, 70}; // l7.dat
		RESOURCE_TABLE[70][5] = new int[] {0, 71}; // l8.dat
		RESOURCE_TABLE[71][5] = new int[] {0, 72}; // l9.dat
		RESOURCE_TABLE[72][5] = new int[] {0, 73}; // l10.dat
		RESOURCE_TABLE[73][5] = new int[] {0, 74}; // l11.dat
		RESOURCE_TABLE[74][5] = new int[] {0, 75}; // l12.dat
		RESOURCE_TABLE[75][5] = new int[] {0, 76}; // l13.dat
		RESOURCE_TABLE[76][5] = new int[] {0, 77}; // l14.dat
		RESOURCE_TABLE[77][5] = new int[] {0, 78}; // l15.dat
		RESOURCE_TABLE[78][5] = new int[] {0, 79}; // l16.dat
		RESOURCE_TABLE[79][5] = new int[] {0, 80}; // l17.dat
		RESOURCE_TABLE[80][5] = new int[] {0, 81}; // l18.dat
		RESOURCE_TABLE[81][5] = new int[] {0, 82}; // l19.dat
		RESOURCE_TABLE[82][5] = new int[] {0, 83}; // l20.dat
		RESOURCE_TABLE[83][5] = new int[] {0, 84}; // l21.dat
		RESOURCE_TABLE[84][5] = new int[] {0, 85}; // l22.dat
		RESOURCE_TABLE[85][5] = new int[] {0, 86}; // l23.dat
		RESOURCE_TABLE[86][5] = new int[] {0, 87}; // l24.dat
		RESOURCE_TABLE[87][5] = new int[] {0, 88}; // l25.dat
		RESOURCE_TABLE[88][5] = new int[] {0, 89}; // l26.dat
		RESOURCE_TABLE[89][5] = new int[] {0, 90}; // l27.dat
		RESOURCE_TABLE[90][5] = new int[] {0, 91}; // l28.dat
		RESOURCE_TABLE[91][5] = new int[] {0, 92}; // l29.dat
		RESOURCE_TABLE[92][5] = new int[] {0, 93}; // l30.dat
		RESOURCE_TABLE[93][5] = new int[] {0, 94}; // l31.dat
		RESOURCE_TABLE[94][5] = new int[] {0, 95}; // l32.dat
		RESOURCE_TABLE[95][5] = new int[] {0, 96}; // l33.dat
		RESOURCE_TABLE[96][5] = new int[] {0, 97}; // l34.dat
		RESOURCE_TABLE[97][5] = new int[] {0, 98}; // l35.dat
		RESOURCE_TABLE[98][5] = new int[] {0, 99}; // l36.dat
		RESOURCE_TABLE[99][5] = new int[] {0, 100}; // l37.dat
		RESOURCE_TABLE[100][5] = new int[] {0, 101}; // l38.dat
		RESOURCE_TABLE[101][5] = new int[] {0, 102}; // l39.dat
		RESOURCE_TABLE[102][5] = new int[] {0, 103}; // l40.dat
		RESOURCE_TABLE[103][5] = new int[] {0, 104}; // l41.dat
		RESOURCE_TABLE[104][5] = new int[] {0, 105}; // l42.dat
		RESOURCE_TABLE[105][5] = new int[] {0, 106}; // l43.dat
		RESOURCE_TABLE[106][5] = new int[] {0, 107}; // l44.dat
		RESOURCE_TABLE[107][5] = new int[] {0, 108}; // l45.dat
		RESOURCE_TABLE[108][5] = new int[] {0, 109}; // l46.dat
		RESOURCE_TABLE[109][5] = new int[] {0, 110}; // l47.dat
		RESOURCE_TABLE[110][5] = new int[] {0, 111}; // l48.dat
		RESOURCE_TABLE[111][5] = new int[] {0, 112}; // l49.dat
		RESOURCE_TABLE[112][5] = new int[] {0, 113}; // l50.dat
		RESOURCE_TABLE[113][5] = new int[] {0, 114}; // l51.dat
		RESOURCE_TABLE[114][5] = new int[] {0, 115}; // l52.dat
		RESOURCE_TABLE[115][5] = new int[] {0, 116}; // l53.dat
		RESOURCE_TABLE[116][5] = new int[] {0, 117}; // l54.dat
		RESOURCE_TABLE[117][5] = new int[] {0, 118}; // l55.dat
		RESOURCE_TABLE[118][5] = new int[] {0, 119}; // l56.dat
		RESOURCE_TABLE[119][5] = new int[] {0, 120}; // l57.dat
		RESOURCE_TABLE[120][5] = new int[] {0, 121}; // l58.dat
		RESOURCE_TABLE[121][5] = new int[] {0, 122}; // l59.dat
		RESOURCE_TABLE[122][5] = new int[] {0, 123}; // l60.dat
		// Kind 0 covers the gmg entries too, including their PNG files, so they are tagged like
		// level data rather than kind 1 like the other images. Rows 123 to 143 keep the +1 offset,
		// so row 123 is path 124.
		RESOURCE_TABLE[123][5] = new int[] {0, 124}; // GMG_App_description_en.txt
		RESOURCE_TABLE[124][5] = new int[] {0, 125}; // generic_app1_en.png
		RESOURCE_TABLE[125][5] = new int[] {0, 126}; // generic_app2_en.png
		RESOURCE_TABLE[126][5] = new int[] {0, 127}; // generic_app3_en.png
		RESOURCE_TABLE[127][5] = new int[] {0, 128}; // GMG_App_description_fr.txt
		RESOURCE_TABLE[128][5] = new int[] {0, 129}; // generic_app1_fr.png
		RESOURCE_TABLE[129][5] = new int[] {0, 130}; // generic_app2_fr.png
		RESOURCE_TABLE[130][5] = new int[] {0, 131}; // generic_app3_fr.png
		RESOURCE_TABLE[131][5] = new int[] {0, 132}; // GMG_App_description_it.txt
		RESOURCE_TABLE[132][5] = new int[] {0, 133}; // generic_app1_it.png
		RESOURCE_TABLE[133][5] = new int[] {0, 134}; // generic_app2_it.png
		RESOURCE_TABLE[134][5] = new int[] {0, 135}; // generic_app3_it.png
		RESOURCE_TABLE[135][5] = new int[] {0, 136}; // GMG_App_description_de.txt
		RESOURCE_TABLE[136][5] = new int[] {0, 137}; // generic_app1_de.png
		RESOURCE_TABLE[137][5] = new int[] {0, 138}; // generic_app2_de.png
		RESOURCE_TABLE[138][5] = new int[] {0, 139}; // generic_app3_de.png
		RESOURCE_TABLE[139][5] = new int[] {0, 140}; // GMG_App_description_es.txt
		RESOURCE_TABLE[140][5] = new int[] {0, 141}; // generic_app1_es.png
		RESOURCE_TABLE[141][5] = new int[] {0, 142}; // generic_app2_es.png
		RESOURCE_TABLE[142][5] = new int[] {0, 143}; // generic_app3_es.png
		RESOURCE_TABLE[143][5] = new int[] {0, 144}; // generic_operator.png
		// MIDI rows 144 to 159 use kind 2.
		RESOURCE_TABLE[144][5] = new int[] {2, 145}; // theme1.mid
		RESOURCE_TABLE[145][5] = new int[] {2, 146}; // theme2.mid
		RESOURCE_TABLE[146][5] = new int[] {2, 147}; // theme3.mid
		RESOURCE_TABLE[147][5] = new int[] {2, 148}; // fall.mid
		RESOURCE_TABLE[148][5] = new int[] {2, 148}; // fall.mid
		RESOURCE_TABLE[149][5] = new int[] {2, 149}; // laser_off.mid
		RESOURCE_TABLE[150][5] = new int[] {2, 150}; // laser_on.mid
		RESOURCE_TABLE[151][5] = new int[] {2, 151}; // level_end.mid
		RESOURCE_TABLE[152][5] = new int[] {2, 152}; // level_start.mid
		RESOURCE_TABLE[153][5] = new int[] {2, 153}; // move.mid
		RESOURCE_TABLE[154][5] = new int[] {2, 154}; // open_close_bridge.mid
		RESOURCE_TABLE[155][5] = new int[] {2, 155}; // spawn_ghost_block.mid
		RESOURCE_TABLE[156][5] = new int[] {2, 156}; // spawn_mirror_block.mid
		RESOURCE_TABLE[157][5] = new int[] {2, 157}; // switch_blocks.mid
		RESOURCE_TABLE[158][5] = new int[] {2, 158}; // teleport_end.mid
		RESOURCE_TABLE[159][5] = new int[] {2, 159}; // teleport_start.mid
		// Row 160 has entries only in columns 0 to 4, so a text lookup must use a language column;
		// column 5 of this row is null. All five entries share the third value 49, so changing
		// language changes only the path index.
		RESOURCE_TABLE[160][1] = new int[] {5, 161, 49}; // texts_de.txt
		RESOURCE_TABLE[160][0] = new int[] {5, 160, 49}; // texts_en.txt
		RESOURCE_TABLE[160][2] = new int[] {5, 162, 49}; // texts_es.txt
		RESOURCE_TABLE[160][3] = new int[] {5, 163, 49}; // texts_fr.txt
		RESOURCE_TABLE[160][4] = new int[] {5, 164, 49}; // texts_it.txt
		// The common texts row is the last of the 162 rows and has only a column-5 entry. Its
		// third value, 11, differs from the 49 carried by the per-language text rows.
		RESOURCE_TABLE[161][5] = new int[] {5, 165, 11}; // texts_common.txt
	}
	
}
