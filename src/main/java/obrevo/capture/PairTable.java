/*
 * Holds a fixed translation table from one set of integer key codes to another, built once per
 * instance in the constructor from 89 source-to-target pairs. No source appears twice and no
 * target is shared, so each source has one answer and the table could be inverted without loss.
 * Several sources form runs that map to runs with a constant offset; the rest are mapped one by
 * one. Next to the table the class keeps the ImageSlot given at construction and two float offsets
 * that start at zero.
 */
package obrevo.capture;

import app.ui.widget.ImageSlot;
import app.util.StringUtils2;

import java.util.Map;

import kotlin.Pair;

public final class PairTable {
    /**
     * Nothing in this class writes offsetY or offsetX, so both stay 0.0f until set from outside.
     */
    public float offsetY;
    public float offsetX;
    /**
     * Stored as given; the constructor does not check it for null.
     */
    public final ImageSlot sessionInfo;
    /**
     * Non-final, so code holding this instance can swap the whole table; lookups go by source
     * code, and a code that is not one of the 89 sources has no entry.
     */
    public Map<Integer, Integer> keyCodeMap;

    public PairTable(ImageSlot sessionInfo) {
        super();
        this.sessionInfo = sessionInfo;
        // Key code translation table: source key code -> target key code.
        Pair pair1 = new Pair(Integer.valueOf(27), Integer.valueOf(111));
        // Sources 112 through 123 map to 131 through 142, each target being source plus 19; for
        // example 115 becomes 134.
        Pair pair2 = new Pair(Integer.valueOf(112), Integer.valueOf(131));
        Pair pair3 = new Pair(Integer.valueOf(113), Integer.valueOf(132));
        Pair pair4 = new Pair(Integer.valueOf(114), Integer.valueOf(133));
        Pair pair5 = new Pair(Integer.valueOf(115), Integer.valueOf(134));
        Pair pair6 = new Pair(Integer.valueOf(116), Integer.valueOf(135));
        Pair pair7 = new Pair(Integer.valueOf(117), Integer.valueOf(136));
        Pair pair8 = new Pair(Integer.valueOf(118), Integer.valueOf(137));
        Pair pair9 = new Pair(Integer.valueOf(119), Integer.valueOf(138));
        Pair pair10 = new Pair(Integer.valueOf(120), Integer.valueOf(139));
        Pair pair11 = new Pair(Integer.valueOf(121), Integer.valueOf(140));
        Pair pair12 = new Pair(Integer.valueOf(122), Integer.valueOf(141));
        Pair pair13 = new Pair(Integer.valueOf(123), Integer.valueOf(142));
        Pair pair14 = new Pair(Integer.valueOf(192), Integer.valueOf(68));
        // Sources 48 through 57 map to 7 through 16, target equals source minus 41: 50 becomes 9.
        Pair pair15 = new Pair(Integer.valueOf(48), Integer.valueOf(7));
        Pair pair16 = new Pair(Integer.valueOf(49), Integer.valueOf(8));
        Pair pair17 = new Pair(Integer.valueOf(50), Integer.valueOf(9));
        Pair pair18 = new Pair(Integer.valueOf(51), Integer.valueOf(10));
        Pair pair19 = new Pair(Integer.valueOf(52), Integer.valueOf(11));
        Pair pair20 = new Pair(Integer.valueOf(53), Integer.valueOf(12));
        Pair pair21 = new Pair(Integer.valueOf(54), Integer.valueOf(13));
        Pair pair22 = new Pair(Integer.valueOf(55), Integer.valueOf(14));
        Pair pair23 = new Pair(Integer.valueOf(56), Integer.valueOf(15));
        Pair pair24 = new Pair(Integer.valueOf(57), Integer.valueOf(16));
        Pair pair25 = new Pair(Integer.valueOf(189), Integer.valueOf(69));
        Pair pair26 = new Pair(Integer.valueOf(187), Integer.valueOf(70));
        Pair pair27 = new Pair(Integer.valueOf(8), Integer.valueOf(67));
        Pair pair28 = new Pair(Integer.valueOf(9), Integer.valueOf(61));
        // From here the 26 sources 65 through 90 are listed out of numeric order and mixed with
        // other entries; each maps to source minus 36, so 81 becomes 45 and 90 becomes 54.
        Pair pair29 = new Pair(Integer.valueOf(81), Integer.valueOf(45));
        Pair pair30 = new Pair(Integer.valueOf(87), Integer.valueOf(51));
        Pair pair31 = new Pair(Integer.valueOf(69), Integer.valueOf(33));
        Pair pair32 = new Pair(Integer.valueOf(82), Integer.valueOf(46));
        Pair pair33 = new Pair(Integer.valueOf(84), Integer.valueOf(48));
        Pair pair34 = new Pair(Integer.valueOf(89), Integer.valueOf(53));
        Pair pair35 = new Pair(Integer.valueOf(85), Integer.valueOf(49));
        Pair pair36 = new Pair(Integer.valueOf(73), Integer.valueOf(37));
        Pair pair37 = new Pair(Integer.valueOf(79), Integer.valueOf(43));
        Pair pair38 = new Pair(Integer.valueOf(80), Integer.valueOf(44));
        Pair pair39 = new Pair(Integer.valueOf(219), Integer.valueOf(71));
        // Sources 220 and 221 take their targets in swapped order: 220 gets 73 and 221 gets 72.
        Pair pair40 = new Pair(Integer.valueOf(220), Integer.valueOf(73));
        Pair pair41 = new Pair(Integer.valueOf(221), Integer.valueOf(72));
        // Target 115 is itself a source further down (mapping to 134), so one lookup of 20 gives
        // 115 while applying the table again to that result would give 134.
        Pair pair42 = new Pair(Integer.valueOf(20), Integer.valueOf(115));
        Pair pair43 = new Pair(Integer.valueOf(65), Integer.valueOf(29));
        Pair pair44 = new Pair(Integer.valueOf(83), Integer.valueOf(47));
        Pair pair45 = new Pair(Integer.valueOf(68), Integer.valueOf(32));
        Pair pair46 = new Pair(Integer.valueOf(70), Integer.valueOf(34));
        Pair pair47 = new Pair(Integer.valueOf(71), Integer.valueOf(35));
        Pair pair48 = new Pair(Integer.valueOf(72), Integer.valueOf(36));
        Pair pair49 = new Pair(Integer.valueOf(74), Integer.valueOf(38));
        Pair pair50 = new Pair(Integer.valueOf(75), Integer.valueOf(39));
        Pair pair51 = new Pair(Integer.valueOf(76), Integer.valueOf(40));
        Pair pair52 = new Pair(Integer.valueOf(186), Integer.valueOf(74));
        Pair pair53 = new Pair(Integer.valueOf(222), Integer.valueOf(75));
        Pair pair54 = new Pair(Integer.valueOf(13), Integer.valueOf(66));
        Pair pair55 = new Pair(Integer.valueOf(16), Integer.valueOf(59));
        Pair pair56 = new Pair(Integer.valueOf(90), Integer.valueOf(54));
        Pair pair57 = new Pair(Integer.valueOf(88), Integer.valueOf(52));
        Pair pair58 = new Pair(Integer.valueOf(67), Integer.valueOf(31));
        Pair pair59 = new Pair(Integer.valueOf(86), Integer.valueOf(50));
        Pair pair60 = new Pair(Integer.valueOf(66), Integer.valueOf(30));
        Pair pair61 = new Pair(Integer.valueOf(78), Integer.valueOf(42));
        Pair pair62 = new Pair(Integer.valueOf(77), Integer.valueOf(41));
        Pair pair63 = new Pair(Integer.valueOf(188), Integer.valueOf(55));
        Pair pair64 = new Pair(Integer.valueOf(190), Integer.valueOf(56));
        Pair pair65 = new Pair(Integer.valueOf(191), Integer.valueOf(76));
        // Sources 37 to 40 do not map in order: 37 to 21, 38 to 19, 39 to 22, 40 to 20.
        Pair pair66 = new Pair(Integer.valueOf(37), Integer.valueOf(21));
        Pair pair67 = new Pair(Integer.valueOf(38), Integer.valueOf(19));
        Pair pair68 = new Pair(Integer.valueOf(39), Integer.valueOf(22));
        Pair pair69 = new Pair(Integer.valueOf(40), Integer.valueOf(20));
        // Targets 113 here and 112 below are also sources (to 132 and 131), the same chaining as
        // 20 to 115.
        Pair pair70 = new Pair(Integer.valueOf(17), Integer.valueOf(113));
        Pair pair71 = new Pair(Integer.valueOf(18), Integer.valueOf(57));
        Pair pair72 = new Pair(Integer.valueOf(32), Integer.valueOf(62));
        Pair pair73 = new Pair(Integer.valueOf(91), Integer.valueOf(171));
        // Source 46 maps to 112, kept apart from source 8, which maps to 67.
        Pair pair74 = new Pair(Integer.valueOf(46), Integer.valueOf(112));
        // Source 111 is also the target of source 27, so chaining two lookups would send 27 to
        // 154.
        Pair pair75 = new Pair(Integer.valueOf(111), Integer.valueOf(154));
        // Sources 96 through 105 map to 144 through 153, target equals source plus 48: 100 becomes
        // 148.
        Pair pair76 = new Pair(Integer.valueOf(96), Integer.valueOf(144));
        Pair pair77 = new Pair(Integer.valueOf(97), Integer.valueOf(145));
        Pair pair78 = new Pair(Integer.valueOf(98), Integer.valueOf(146));
        Pair pair79 = new Pair(Integer.valueOf(99), Integer.valueOf(147));
        Pair pair80 = new Pair(Integer.valueOf(100), Integer.valueOf(148));
        Pair pair81 = new Pair(Integer.valueOf(101), Integer.valueOf(149));
        Pair pair82 = new Pair(Integer.valueOf(102), Integer.valueOf(150));
        Pair pair83 = new Pair(Integer.valueOf(103), Integer.valueOf(151));
        Pair pair84 = new Pair(Integer.valueOf(104), Integer.valueOf(152));
        Pair pair85 = new Pair(Integer.valueOf(105), Integer.valueOf(153));
        // Sources 106, 107, 109 and 110 take 155, 157, 156 and 158, not a constant offset; 108 is
        // not a source at all.
        Pair pair86 = new Pair(Integer.valueOf(106), Integer.valueOf(155));
        Pair pair87 = new Pair(Integer.valueOf(107), Integer.valueOf(157));
        Pair pair88 = new Pair(Integer.valueOf(109), Integer.valueOf(156));
        Pair pair89 = new Pair(Integer.valueOf(110), Integer.valueOf(158));
        // All 89 pairs reach the table in this one call; a pair added above must also be added to
        // this argument list or it has no effect.
        this.keyCodeMap = StringUtils2.mapOf(pair1, pair2, pair3, pair4, pair5, pair6, pair7, pair8, pair9, pair10, pair11, pair12, pair13, pair14, pair15, pair16, pair17, pair18, pair19, pair20, pair21, pair22, pair23, pair24, pair25, pair26, pair27, pair28, pair29, pair30, pair31, pair32, pair33, pair34, pair35, pair36, pair37, pair38, pair39, pair40, pair41, pair42, pair43, pair44, pair45, pair46, pair47, pair48, pair49, pair50, pair51, pair52, pair53, pair54, pair55, pair56, pair57, pair58, pair59, pair60, pair61, pair62, pair63, pair64, pair65, pair66, pair67, pair68, pair69, pair70, pair71, pair72, pair73, pair74, pair75, pair76, pair77, pair78, pair79, pair80, pair81, pair82, pair83, pair84, pair85, pair86, pair87, pair88, pair89);
    }
}
