/*
 * Defines only public static final int constants, grouped by printer or output prefix, that fix
 * line kinds, font codes, field lengths and line widths for printed output. The class holds no
 * other state and no methods, so callers read each value directly and nothing here checks or
 * combines them. Most prefixes repeat one set of suffixes (PRODUCT_FONT, PRODUCT_MAX_COUNT,
 * PRODUCT_TOTAL_LINE_WIDTH, TSE_MAX_CHARACTERS and so on), so code can select the constant of the
 * same suffix for whichever prefix is active. Being compile-time constants, the values are copied
 * into every class that reads them, so after changing one, each class that uses it must be rebuilt
 * too.
 */
package com.velralor.pos.print;

/**
 * Holds static fields only; with no constructor declared, Java supplies a public no-argument one,
 * but an instance carries nothing that the class name does not already reach.
 */
public class PrinterDefinitions {

    /**
     * LINE_SPLIT_SIZE has no printer prefix, so one value serves every group; at 150 it is larger
     * than every width in the class, the largest of which is PDF_PRODUCT_TOTAL_LINE_WIDTH_DINA4 at
     * 81.
     */
    public static final int LINE_SPLIT_SIZE = 150;
    /**
     * The FP_90 prefix holds only this 46-character width and the four font codes below.
     */
    public static final int FP_90_MAX_LINE = 46;

    /**
     * The FP_90 font codes run 1 to 4 with no gaps or repeats (normal 1, bold 2, double height 3,
     * bold double height 4), but they are declared out of numeric order, so map a code back to its
     * style by value, not by the order of these lines.
     */
    public static final int FP_90_FONT_NORMAL = 1;
    public static final int FP_90_FONT_DOUBLE_HEIGHT = 3;
    public static final int FP_90_FONT_BOLD = 2;
    public static final int FP_90_FONT_BOLD_DOUBLE_HEIGHT = 4;

    //Simple Linesize for ESCPOS
    public static final int ESC_60_SIMPLE_LINE = 0;
    /**
     * Every SIMPLE_LINE constant in the class is 0 and every DOUBLE_LINE constant is 1, for the
     * ESC, TM, SUNMI, SPP_R200III, PDF, DATECS, PT7003, TELPO, PAX_A920 and CS50 prefixes alike. A
     * value therefore tells only the line kind, never the printer: a switch on these ints cannot
     * tell ESC_60 from TM_T20, and two of them cannot stand as separate case labels in one switch.
     */
    public static final int ESC_60_DOUBLE_LINE = 1;

    public static final int ESC_80_SIMPLE_LINE = 0;
    public static final int ESC_80_DOUBLE_LINE = 1;

    public static final int ESC_H10H14_SIMPLE_LINE = 0;
    public static final int ESC_H10H14_DOUBLE_LINE = 1;

    public static final int TM_T20_SIMPLE_LINE = 0;
    public static final int TM_T20_DOUBLE_LINE = 1;

    public static final int TM_m10_SIMPLE_LINE = 0;
    public static final int TM_m10_DOUBLE_LINE = 1;

    public static final int TM_L90_SIMPLE_LINE = 0;
    public static final int TM_L90_DOUBLE_LINE = 1;

    public static final int TM_P20_SIMPLE_LINE = 0;
    public static final int TM_P20_DOUBLE_LINE = 1;

    public static final int TM_P80_SIMPLE_LINE = 0;
    public static final int TM_P80_DOUBLE_LINE = 1;

    public static final int TM_T70_SIMPLE_LINE = 0;
    public static final int TM_T70_DOUBLE_LINE = 1;

    public static final int TM_T81_SIMPLE_LINE = 0;
    public static final int TM_T81_DOUBLE_LINE = 1;

    public static final int TM_T82_SIMPLE_LINE = 0;
    public static final int TM_T82_DOUBLE_LINE = 1;

    public static final int TM_T83_SIMPLE_LINE = 0;
    public static final int TM_T83_DOUBLE_LINE = 1;

    public static final int TM_T88V_SIMPLE_LINE = 0;
    public static final int TM_T88V_DOUBLE_LINE = 1;

    public static final int TM_T90_SIMPLE_LINE = 0;
    public static final int TM_T90_DOUBLE_LINE = 1;

    public static final int TM_U220_SIMPLE_LINE = 0;
    public static final int TM_U220_DOUBLE_LINE = 1;

    /**
     * TM_T20II and TM_T20 keep separate pairs here and separate product blocks further down, and
     * those blocks differ: TM_T20II uses widths 42, 28, 20, 29 and a 60-character TSE length,
     * while TM_T20 uses 48, 32, 24, 32 and 63.
     */
    public static final int TM_T20II_SIMPLE_LINE = 0;
    public static final int TM_T20II_DOUBLE_LINE = 1;

    public static final int TM_m30_SIMPLE_LINE = 0;
    public static final int TM_m30_DOUBLE_LINE = 1;

    /**
     * SUNMI_60, SUNMI_80 and SUNMI_EXT keep separate pairs even though the values match; the
     * prefixes part further down, for example SUNMI_60_TSE_MAX_CHARACTERS is 48 while SUNMI_80 and
     * SUNMI_EXT both use 57.
     */
    public static final int SUNMI_60_SIMPLE_LINE = 0;
    public static final int SUNMI_60_DOUBLE_LINE = 1;
    public static final int SUNMI_80_SIMPLE_LINE = 0;
    public static final int SUNMI_80_DOUBLE_LINE = 1;
    public static final int SUNMI_EXT_SIMPLE_LINE = 0;
    public static final int SUNMI_EXT_DOUBLE_LINE = 1;

    public static final int SPP_R200III_SIMPLE_LINE = 0;
    public static final int SPP_R200III_DOUBLE_LINE = 1;

    /**
     * DM_D30 and DM_D110 each get a single width of 20 and no line-kind pair or product block; 20
     * is narrower than every base PRODUCT_TOTAL_LINE_WIDTH in the class, the smallest of which is
     * 31 (PAX_A920 and CS50).
     */
    public static final int DM_D30_LINE_WIDTH = 20;
    public static final int DM_D110_LINE_WIDTH = 20;

    //Simple Linesize for PDF
    public static final int PDF_SIMPLE_LINE = 0;
    /**
     * PDF uses the same 0 and 1 line-kind values as the printer prefixes, so one int line kind
     * keeps the same meaning whether it is compared with a PDF constant or a printer constant.
     */
    public static final int PDF_DOUBLE_LINE = 1;

    //Datecs Printer
    public static final int DATECS_SIMPLE_LINE = 0;
    public static final int DATECS_DOUBLE_LINE = 1;
    /**
     * The block from here to TM_T82_TSE_MAX_CHARACTERS holds line-kind pairs and TSE values for
     * many prefixes, not only DATECS. Each TSE prefix has a FONT code and a MAX_CHARACTERS length;
     * for most prefixes these equal the same prefix's STAND_PRODUCT_DETAIL_FONT and
     * STAND_PRODUCT_DETAIL_MAX_COUNT, as DATECS shows with 0 and 32 in both. SUNMI_EXT, PAX_A920,
     * ESC_H10H14 and CS50 differ, for example PAX_A920 has TSE font 2 and 46 against detail font 1
     * and 32, so the two pairs are not interchangeable.
     */
    public static final int DATECS_TSE_FONT = 0;
    /**
     * TSE_MAX_CHARACTERS values range from 32 (DATECS, PT7003, TELPO, ESC_60) up to 72 (PDF).
     */
    public static final int DATECS_TSE_MAX_CHARACTERS = 32;
    public static final int PT7003_SIMPLE_LINE = 0;
    public static final int PT7003_DOUBLE_LINE = 1;
    public static final int TELPO_SIMPLE_LINE = 0;
    public static final int TELPO_DOUBLE_LINE = 1;
    public static final int PAX_A920_SIMPLE_LINE = 0;
    public static final int PAX_A920_DOUBLE_LINE = 1;
    /**
     * The three SUNMI TSE fonts are all different, 3, 4 and 1, while SUNMI_80 and SUNMI_EXT share
     * the 57-character limit; nothing in this class links a font code number to a typeface, so
     * codes are only meaningful within their own prefix.
     */
    public static final int SUNMI_60_TSE_FONT = 3;
    public static final int SUNMI_60_TSE_MAX_CHARACTERS = 48;
    public static final int SUNMI_80_TSE_FONT = 4;
    public static final int SUNMI_80_TSE_MAX_CHARACTERS = 57;
    public static final int SUNMI_EXT_TSE_FONT = 1;
    public static final int SUNMI_EXT_TSE_MAX_CHARACTERS = 57;
    /**
     * At 72, PDF_TSE_MAX_CHARACTERS is the largest TSE length in the class, and it equals
     * PDF_TSE_STAND_PRODUCT_DETAIL_MAX_COUNT in the PDF block.
     */
    public static final int PDF_TSE_FONT = 2;
    public static final int PDF_TSE_MAX_CHARACTERS = 72;
    public static final int TM_T20II_TSE_FONT = 1;
    public static final int TM_T20II_TSE_MAX_CHARACTERS = 60;

    /**
     * TM_m30's 64 is the longest TSE length among the TM prefixes; the others use 63, 60
     * (TM_T20II), 56 (TM_T81, TM_T83, TM_T90) or 43 (TM_U220), and TM_m30 and TM_U220 are the only
     * TM prefixes whose TSE font is 2 rather than 1.
     */
    public static final int TM_m30_TSE_FONT = 2;
    public static final int TM_m30_TSE_MAX_CHARACTERS = 64;
    public static final int PT7003_TSE_FONT = 1;
    public static final int PT7003_TSE_MAX_CHARACTERS = 32;
    public static final int TELPO_TSE_FONT = 1;
    public static final int TELPO_TSE_MAX_CHARACTERS = 32;
    public static final int TM_P20_TSE_FONT = 1;
    public static final int TM_P20_TSE_MAX_CHARACTERS = 63;
    public static final int TM_L90_TSE_FONT = 1;
    public static final int TM_L90_TSE_MAX_CHARACTERS = 63;

    public static final int TM_m10_TSE_FONT = 1;
    public static final int TM_m10_TSE_MAX_CHARACTERS = 63;
    public static final int TM_T20_TSE_FONT = 1;
    public static final int TM_T20_TSE_MAX_CHARACTERS = 63;

    public static final int TM_T70_TSE_FONT = 1;
    public static final int TM_T70_TSE_MAX_CHARACTERS = 63;

    public static final int TM_T81_TSE_FONT = 1;
    public static final int TM_T81_TSE_MAX_CHARACTERS = 56;

    public static final int TM_T83_TSE_FONT = 1;
    public static final int TM_T83_TSE_MAX_CHARACTERS = 56;

    public static final int TM_T88V_TSE_FONT = 1;
    public static final int TM_T88V_TSE_MAX_CHARACTERS = 63;

    public static final int TM_T90_TSE_FONT = 1;
    public static final int TM_T90_TSE_MAX_CHARACTERS = 56;

    public static final int TM_P80_TSE_FONT = 1;
    public static final int TM_P80_TSE_MAX_CHARACTERS = 63;
    public static final int TM_U220_TSE_FONT = 2;
    public static final int TM_U220_TSE_MAX_CHARACTERS = 43;
    public static final int TM_T82_TSE_FONT = 1;
    public static final int TM_T82_TSE_MAX_CHARACTERS = 63;

    /**
     * The DATECS product block opens the per-prefix sets of suffixes that recur for PAX_A920,
     * SUNMI, SPP_R200III, TELPO, PT7003, ESC, TM, CS50 and PDF. Here PRODUCT_MAX_COUNT,
     * PRODUCT_MAX_PRICE and PRODUCT_MAX_TOTAL are 4, 8 and 12, which add up to 24 and leave 8
     * under the 32 of PRODUCT_TOTAL_LINE_WIDTH.
     */
    public static final int DATECS_PRODUCT_FONT = 1;
    /**
     * FONT_SIZE and FONT_ALIGN are 1 in every printer block; only PDF sets them differently, to 10
     * and 0.
     */
    public static final int DATECS_PRODUCT_FONT_SIZE = 1;
    public static final int DATECS_PRODUCT_FONT_ALIGN = 1;
    public static final int DATECS_PRODUCT_MAX_COUNT = 4;
    /**
     * In every product block PRODUCT_MAX_TOTAL is 12, PRODUCT_STAND_MAX_COUNT is 5 and
     * PRODUCT_ERZEUGER_MAX_COUNT is 4. Only MAX_COUNT and MAX_PRICE vary, as 4 and 8 in some
     * blocks or 5 and 9 in others, with TELPO alone using 3 and 8.
     */
    public static final int DATECS_PRODUCT_MAX_PRICE = 8;
    public static final int DATECS_PRODUCT_MAX_TOTAL = 12;
    public static final int DATECS_PRODUCT_TOTAL_LINE_WIDTH = 32;
    /**
     * In the DATECS block BIG and FONTB_BIG equal the base width of 32, and only MEDIUM, at 21, is
     * shorter.
     */
    public static final int DATECS_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 21;
    public static final int DATECS_PRODUCT_TOTAL_LINE_WIDTH_BIG = 32;
    /**
     * DATECS uses font 1 for product, ERZEUGER, second, option and LB_BON_TITEL text; its
     * STAND_PRODUCT_DETAIL_FONT and DATECS_TSE_FONT are the two font codes set to 0.
     */
    public static final int DATECS_PRODUCT_ERZEUGER_FONT = 1;
    public static final int DATECS_SECOND_FONT = 1;
    public static final int DATECS_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int DATECS_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    /**
     * ERZEUGER_PRODUCT_SIZE and ERZEUGER_HEADER_SIZE are 2 in every product block except
     * SPP_R200III, where both are 1.
     */
    public static final int DATECS_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int DATECS_ERZEUGER_HEADER_SIZE = 2;
    public static final int DATECS_LB_BON_TITEL_FONT = 1;
    public static final int DATECS_STAND_PRODUCT_DETAIL_MAX_COUNT = 32;
    /**
     * DATECS_STAND_PRODUCT_DETAIL_FONT is 0, while the PAX_A920, TELPO, PT7003 and ESC_60 detail
     * fonts are 1, even though all five use a 32-character detail width.
     */
    public static final int DATECS_STAND_PRODUCT_DETAIL_FONT = 0;
    public static final int DATECS_PRODUCT_STAND_MAX_COUNT = 5;
    /**
     * FONTB_BIG sits at the end of the DATECS block, whereas the other product blocks place it
     * after PRODUCT_TOTAL_LINE_WIDTH_BIG; the fields are independent, so their order in the list
     * has no effect.
     */
    public static final int DATECS_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;

    //PAX A920 Printer
    public static final int PAX_A920_PRODUCT_FONT = 1;
    public static final int PAX_A920_PRODUCT_FONT_SIZE = 1;
    public static final int PAX_A920_PRODUCT_FONT_ALIGN = 1;
    public static final int PAX_A920_PRODUCT_MAX_COUNT = 4;
    public static final int PAX_A920_PRODUCT_MAX_PRICE = 8;
    public static final int PAX_A920_PRODUCT_MAX_TOTAL = 12;
    /**
     * PAX_A920 widths are 31, 21, 21 and 31 for base, MEDIUM, BIG and FONTB_BIG; with 4, 8 and 12
     * for count, price and total, the 24 characters leave 7 of the 31.
     */
    public static final int PAX_A920_PRODUCT_TOTAL_LINE_WIDTH = 31;
    public static final int PAX_A920_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 21;
    public static final int PAX_A920_PRODUCT_TOTAL_LINE_WIDTH_BIG = 21;
    public static final int PAX_A920_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 31;
    public static final int PAX_A920_PRODUCT_ERZEUGER_FONT = 1;
    public static final int PAX_A920_SECOND_FONT = 1;
    public static final int PAX_A920_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int PAX_A920_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int PAX_A920_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int PAX_A920_ERZEUGER_HEADER_SIZE = 2;
    public static final int PAX_A920_LB_BON_TITEL_FONT = 1;
    public static final int PAX_A920_STAND_PRODUCT_DETAIL_MAX_COUNT = 32;
    public static final int PAX_A920_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int PAX_A920_PRODUCT_STAND_MAX_COUNT = 5;
    /**
     * The PAX_A920 TSE pair sits inside its product block rather than with the other TSE
     * constants, and does not match its detail pair: TSE font 2 and 46 characters against detail
     * font 1 and 32.
     */
    public static final int PAX_A920_TSE_FONT = 2;
    public static final int PAX_A920_TSE_MAX_CHARACTERS = 46;

    //Sunmi Printer
    public static final int SUNMI_60_PRODUCT_FONT = 1;
    public static final int SUNMI_60_PRODUCT_FONT_SIZE = 1;
    public static final int SUNMI_60_PRODUCT_FONT_ALIGN = 1;
    public static final int SUNMI_60_PRODUCT_MAX_COUNT = 4;
    public static final int SUNMI_60_PRODUCT_MAX_PRICE = 8;
    public static final int SUNMI_60_PRODUCT_MAX_TOTAL = 12;
    public static final int SUNMI_60_PRODUCT_TOTAL_LINE_WIDTH = 32;
    /**
     * MEDIUM is larger than BIG here (31 against 21), as it is in the TM_T20 group (32 against
     * 24), while in SPP_R200III BIG is larger (32 against 31); no fixed order holds between the
     * named widths, so each must be read by name rather than derived from another.
     */
    public static final int SUNMI_60_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 31;
    public static final int SUNMI_60_PRODUCT_TOTAL_LINE_WIDTH_BIG = 21;
    public static final int SUNMI_60_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 21;
    public static final int SUNMI_60_PRODUCT_ERZEUGER_FONT = 1;
    public static final int SUNMI_60_SECOND_FONT = 1;
    public static final int SUNMI_60_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int SUNMI_60_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int SUNMI_60_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int SUNMI_60_ERZEUGER_HEADER_SIZE = 2;
    public static final int SUNMI_60_LB_BON_TITEL_FONT = 1;
    /**
     * The SUNMI_60 detail pair, 48 characters in font 3, equals SUNMI_60_TSE_MAX_CHARACTERS and
     * SUNMI_60_TSE_FONT.
     */
    public static final int SUNMI_60_STAND_PRODUCT_DETAIL_MAX_COUNT = 48;
    public static final int SUNMI_60_STAND_PRODUCT_DETAIL_FONT = 3;
    public static final int SUNMI_60_PRODUCT_STAND_MAX_COUNT = 5;

    /**
     * SUNMI_80 uses font 0 for product, ERZEUGER and LB_BON_TITEL text and font 1 for SECOND_FONT
     * and the ERZEUGER option; 5, 9 and 12 add to 26, leaving 22 of its 48-character base width.
     */
    public static final int SUNMI_80_PRODUCT_FONT = 0;
    public static final int SUNMI_80_PRODUCT_FONT_SIZE = 1;
    public static final int SUNMI_80_PRODUCT_FONT_ALIGN = 1;
    public static final int SUNMI_80_PRODUCT_MAX_COUNT = 5;
    public static final int SUNMI_80_PRODUCT_MAX_PRICE = 9;
    public static final int SUNMI_80_PRODUCT_MAX_TOTAL = 12;
    public static final int SUNMI_80_PRODUCT_TOTAL_LINE_WIDTH = 48;
    public static final int SUNMI_80_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 24;
    public static final int SUNMI_80_PRODUCT_TOTAL_LINE_WIDTH_BIG = 32;
    public static final int SUNMI_80_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int SUNMI_80_PRODUCT_ERZEUGER_FONT = 0;
    public static final int SUNMI_80_SECOND_FONT = 1;
    public static final int SUNMI_80_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int SUNMI_80_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int SUNMI_80_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int SUNMI_80_ERZEUGER_HEADER_SIZE = 2;
    public static final int SUNMI_80_LB_BON_TITEL_FONT = 0;
    public static final int SUNMI_80_STAND_PRODUCT_DETAIL_MAX_COUNT = 57;
    public static final int SUNMI_80_STAND_PRODUCT_DETAIL_FONT = 4;
    public static final int SUNMI_80_PRODUCT_STAND_MAX_COUNT = 5;

    /**
     * SUNMI_EXT holds the same values as SUNMI_80 except BIG, which is 24 against 32, and its
     * detail pair, font 1 and 42 against font 4 and 57. Its widths 48, 24, 24 and 32 match
     * ESC_H10H14's.
     */
    public static final int SUNMI_EXT_PRODUCT_FONT = 0;
    public static final int SUNMI_EXT_PRODUCT_FONT_SIZE = 1;
    public static final int SUNMI_EXT_PRODUCT_FONT_ALIGN = 1;
    public static final int SUNMI_EXT_PRODUCT_MAX_COUNT = 5;
    public static final int SUNMI_EXT_PRODUCT_MAX_PRICE = 9;
    public static final int SUNMI_EXT_PRODUCT_MAX_TOTAL = 12;
    public static final int SUNMI_EXT_PRODUCT_TOTAL_LINE_WIDTH = 48;
    public static final int SUNMI_EXT_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 24;
    public static final int SUNMI_EXT_PRODUCT_TOTAL_LINE_WIDTH_BIG = 24;
    public static final int SUNMI_EXT_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int SUNMI_EXT_PRODUCT_ERZEUGER_FONT = 0;
    public static final int SUNMI_EXT_SECOND_FONT = 1;
    public static final int SUNMI_EXT_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int SUNMI_EXT_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int SUNMI_EXT_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int SUNMI_EXT_ERZEUGER_HEADER_SIZE = 2;
    public static final int SUNMI_EXT_LB_BON_TITEL_FONT = 0;
    public static final int SUNMI_EXT_STAND_PRODUCT_DETAIL_MAX_COUNT = 42;
    public static final int SUNMI_EXT_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int SUNMI_EXT_PRODUCT_STAND_MAX_COUNT = 5;

    /**
     * SPP_R200III is the only product block that sets SECOND_FONT to 0 and the ERZEUGER sizes to
     * 1; TM_U220 shares its 0 for the ERZEUGER option font. Its TSE pair, font 1 and 42
     * characters, sits inside this block and equals its detail pair.
     */
    public static final int SPP_R200III_PRODUCT_FONT = 0;
    public static final int SPP_R200III_PRODUCT_FONT_SIZE = 1;
    public static final int SPP_R200III_PRODUCT_FONT_ALIGN = 1;
    public static final int SPP_R200III_PRODUCT_MAX_COUNT = 4;
    public static final int SPP_R200III_PRODUCT_MAX_PRICE = 8;
    public static final int SPP_R200III_PRODUCT_MAX_TOTAL = 12;
    public static final int SPP_R200III_PRODUCT_TOTAL_LINE_WIDTH = 32;
    public static final int SPP_R200III_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 31;
    public static final int SPP_R200III_PRODUCT_TOTAL_LINE_WIDTH_BIG = 32;
    public static final int SPP_R200III_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int SPP_R200III_PRODUCT_ERZEUGER_FONT = 0;
    public static final int SPP_R200III_SECOND_FONT = 0;
    public static final int SPP_R200III_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int SPP_R200III_PRODUCT_ERZEUGER_OPTION_FONT = 0;
    public static final int SPP_R200III_ERZEUGER_PRODUCT_SIZE = 1;
    public static final int SPP_R200III_ERZEUGER_HEADER_SIZE = 1;
    public static final int SPP_R200III_LB_BON_TITEL_FONT = 0;
    public static final int SPP_R200III_STAND_PRODUCT_DETAIL_MAX_COUNT = 42;
    public static final int SPP_R200III_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int SPP_R200III_TSE_FONT = 1;
    public static final int SPP_R200III_TSE_MAX_CHARACTERS = 42;
    public static final int SPP_R200III_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int TELPO_PRODUCT_FONT = 1;
    public static final int TELPO_PRODUCT_FONT_SIZE = 1;
    public static final int TELPO_PRODUCT_FONT_ALIGN = 1;
    /**
     * TELPO is the only block with a PRODUCT_MAX_COUNT of 3, so 3, 8 and 12 add to 23 and leave 9
     * of its 32-character width; every other value in the block matches PT7003's.
     */
    public static final int TELPO_PRODUCT_MAX_COUNT = 3;
    public static final int TELPO_PRODUCT_MAX_PRICE = 8;
    public static final int TELPO_PRODUCT_MAX_TOTAL = 12;
    public static final int TELPO_PRODUCT_TOTAL_LINE_WIDTH = 32;
    public static final int TELPO_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 21;
    /**
     * BIG and FONTB_BIG of 16 in TELPO and PT7003, together with TM_U220's BIG and CS50's MEDIUM
     * and FONTB_BIG, are the narrowest product widths in the class; 16 holds the 12 characters of
     * MAX_TOTAL with 4 left over.
     */
    public static final int TELPO_PRODUCT_TOTAL_LINE_WIDTH_BIG = 16;
    public static final int TELPO_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 16;
    public static final int TELPO_PRODUCT_ERZEUGER_FONT = 1;
    public static final int TELPO_SECOND_FONT = 1;
    public static final int TELPO_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TELPO_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TELPO_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TELPO_ERZEUGER_HEADER_SIZE = 2;
    public static final int TELPO_LB_BON_TITEL_FONT = 1;
    public static final int TELPO_STAND_PRODUCT_DETAIL_MAX_COUNT = 32;
    public static final int TELPO_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TELPO_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int PT7003_PRODUCT_FONT = 1;
    public static final int PT7003_PRODUCT_FONT_SIZE = 1;
    public static final int PT7003_PRODUCT_FONT_ALIGN = 1;
    /**
     * PT7003 uses a count of 4 where TELPO uses 3; the two blocks are otherwise the same.
     */
    public static final int PT7003_PRODUCT_MAX_COUNT = 4;
    public static final int PT7003_PRODUCT_MAX_PRICE = 8;
    public static final int PT7003_PRODUCT_MAX_TOTAL = 12;
    public static final int PT7003_PRODUCT_TOTAL_LINE_WIDTH = 32;
    public static final int PT7003_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 21;
    public static final int PT7003_PRODUCT_TOTAL_LINE_WIDTH_BIG = 16;
    public static final int PT7003_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 16;
    public static final int PT7003_PRODUCT_ERZEUGER_FONT = 1;
    public static final int PT7003_SECOND_FONT = 1;
    public static final int PT7003_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int PT7003_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int PT7003_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int PT7003_ERZEUGER_HEADER_SIZE = 2;
    public static final int PT7003_LB_BON_TITEL_FONT = 1;
    public static final int PT7003_STAND_PRODUCT_DETAIL_MAX_COUNT = 32;
    public static final int PT7003_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int PT7003_PRODUCT_STAND_MAX_COUNT = 5;

    //ESCPOS 2" Printer
    public static final int ESC_60_PRODUCT_FONT = 1;
    /**
     * ESC_60 matches the DATECS block in every product value except STAND_PRODUCT_DETAIL_FONT,
     * which is 1 here and 0 there, and it carries its own TSE pair, font 1 and 32 characters, at
     * the end of the block.
     */
    public static final int ESC_60_PRODUCT_FONT_SIZE = 1;
    public static final int ESC_60_PRODUCT_FONT_ALIGN = 1;
    public static final int ESC_60_PRODUCT_MAX_COUNT = 4;
    public static final int ESC_60_PRODUCT_MAX_PRICE = 8;
    public static final int ESC_60_PRODUCT_MAX_TOTAL = 12;
    public static final int ESC_60_PRODUCT_TOTAL_LINE_WIDTH = 32;
    public static final int ESC_60_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 21;
    public static final int ESC_60_PRODUCT_TOTAL_LINE_WIDTH_BIG = 32;
    public static final int ESC_60_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int ESC_60_PRODUCT_ERZEUGER_FONT = 1;
    public static final int ESC_60_SECOND_FONT = 1;
    public static final int ESC_60_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int ESC_60_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int ESC_60_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int ESC_60_ERZEUGER_HEADER_SIZE = 2;
    public static final int ESC_60_LB_BON_TITEL_FONT = 1;
    public static final int ESC_60_STAND_PRODUCT_DETAIL_MAX_COUNT = 32;
    public static final int ESC_60_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int ESC_60_PRODUCT_STAND_MAX_COUNT = 5;
    public static final int ESC_60_TSE_FONT = 1;
    public static final int ESC_60_TSE_MAX_CHARACTERS = 32;
    //ESCPOS 3" Printer
    public static final int ESC_80_PRODUCT_FONT = 0;
    /**
     * ESC_80 widths are 42 for the base, 21 for MEDIUM and BIG and 32 for FONTB_BIG; 5, 9 and 12
     * add to 26, leaving 16 of the 42. Its detail and TSE pairs agree at font 1 and 42 characters.
     */
    public static final int ESC_80_PRODUCT_FONT_SIZE = 1;
    public static final int ESC_80_PRODUCT_FONT_ALIGN = 1;
    public static final int ESC_80_PRODUCT_MAX_COUNT = 5;
    public static final int ESC_80_PRODUCT_MAX_PRICE = 9;
    public static final int ESC_80_PRODUCT_MAX_TOTAL = 12;
    public static final int ESC_80_PRODUCT_TOTAL_LINE_WIDTH = 42;
    public static final int ESC_80_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 21;
    public static final int ESC_80_PRODUCT_TOTAL_LINE_WIDTH_BIG = 21;
    public static final int ESC_80_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int ESC_80_PRODUCT_ERZEUGER_FONT = 0;
    public static final int ESC_80_SECOND_FONT = 1;
    public static final int ESC_80_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int ESC_80_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int ESC_80_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int ESC_80_ERZEUGER_HEADER_SIZE = 2;
    public static final int ESC_80_LB_BON_TITEL_FONT = 0;
    public static final int ESC_80_STAND_PRODUCT_DETAIL_MAX_COUNT = 42;
    public static final int ESC_80_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int ESC_80_PRODUCT_STAND_MAX_COUNT = 5;
    public static final int ESC_80_TSE_FONT = 1;
    public static final int ESC_80_TSE_MAX_CHARACTERS = 42;

    /**
     * ESC_H10H14 shares the SUNMI_EXT widths (48, 24, 24, 32) but uses detail font 0 with 48
     * characters, and its TSE pair, font 1 and 63 characters, matches neither of those numbers.
     */
    public static final int ESC_H10H14_PRODUCT_FONT = 0;
    public static final int ESC_H10H14_PRODUCT_FONT_SIZE = 1;
    public static final int ESC_H10H14_PRODUCT_FONT_ALIGN = 1;
    public static final int ESC_H10H14_PRODUCT_MAX_COUNT = 5;
    public static final int ESC_H10H14_PRODUCT_MAX_PRICE = 9;
    public static final int ESC_H10H14_PRODUCT_MAX_TOTAL = 12;
    public static final int ESC_H10H14_PRODUCT_TOTAL_LINE_WIDTH = 48;
    public static final int ESC_H10H14_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 24;
    public static final int ESC_H10H14_PRODUCT_TOTAL_LINE_WIDTH_BIG = 24;
    public static final int ESC_H10H14_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int ESC_H10H14_PRODUCT_ERZEUGER_FONT = 0;
    public static final int ESC_H10H14_SECOND_FONT = 1;
    public static final int ESC_H10H14_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int ESC_H10H14_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int ESC_H10H14_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int ESC_H10H14_ERZEUGER_HEADER_SIZE = 2;
    public static final int ESC_H10H14_LB_BON_TITEL_FONT = 0;
    public static final int ESC_H10H14_STAND_PRODUCT_DETAIL_MAX_COUNT = 48;
    public static final int ESC_H10H14_STAND_PRODUCT_DETAIL_FONT = 0;
    public static final int ESC_H10H14_PRODUCT_STAND_MAX_COUNT = 5;
    public static final int ESC_H10H14_TSE_FONT = 1;
    public static final int ESC_H10H14_TSE_MAX_CHARACTERS = 63;

    /**
     * TM_T20, TM_L90, TM_P80, TM_T82 and TM_m30 hold identical product blocks with widths 48, 32,
     * 24 and 32, except that TM_m30 uses detail font 2 and 64 characters where the other four use
     * font 1 and 63.
     */
    public static final int TM_T20_PRODUCT_FONT = 0;
    public static final int TM_T20_PRODUCT_FONT_SIZE = 1;
    public static final int TM_T20_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_T20_PRODUCT_MAX_COUNT = 5;
    public static final int TM_T20_PRODUCT_MAX_PRICE = 9;
    public static final int TM_T20_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_T20_PRODUCT_TOTAL_LINE_WIDTH = 48;
    public static final int TM_T20_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 32;
    public static final int TM_T20_PRODUCT_TOTAL_LINE_WIDTH_BIG = 24;
    public static final int TM_T20_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int TM_T20_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_T20_SECOND_FONT = 1;
    public static final int TM_T20_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_T20_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_T20_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_T20_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_T20_LB_BON_TITEL_FONT = 0;
    public static final int TM_T20_STAND_PRODUCT_DETAIL_MAX_COUNT = 63;
    public static final int TM_T20_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_T20_PRODUCT_STAND_MAX_COUNT = 5;

    /**
     * TM_m10 and TM_P20 hold the same values throughout: font 1 for product, ERZEUGER and
     * LB_BON_TITEL text, count and price of 4 and 8, a 42-character base width, and 21 for MEDIUM,
     * BIG and FONTB_BIG alike.
     */
    public static final int TM_m10_PRODUCT_FONT = 1;
    public static final int TM_m10_PRODUCT_FONT_SIZE = 1;
    public static final int TM_m10_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_m10_PRODUCT_MAX_COUNT = 4;
    public static final int TM_m10_PRODUCT_MAX_PRICE = 8;
    public static final int TM_m10_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_m10_PRODUCT_TOTAL_LINE_WIDTH = 42;
    public static final int TM_m10_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 21;
    public static final int TM_m10_PRODUCT_TOTAL_LINE_WIDTH_BIG = 21;
    public static final int TM_m10_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 21;
    public static final int TM_m10_PRODUCT_ERZEUGER_FONT = 1;
    public static final int TM_m10_SECOND_FONT = 1;
    public static final int TM_m10_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_m10_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_m10_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_m10_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_m10_LB_BON_TITEL_FONT = 1;
    public static final int TM_m10_STAND_PRODUCT_DETAIL_MAX_COUNT = 63;
    public static final int TM_m10_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_m10_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int TM_L90_PRODUCT_FONT = 0;
    public static final int TM_L90_PRODUCT_FONT_SIZE = 1;
    public static final int TM_L90_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_L90_PRODUCT_MAX_COUNT = 5;
    public static final int TM_L90_PRODUCT_MAX_PRICE = 9;
    public static final int TM_L90_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_L90_PRODUCT_TOTAL_LINE_WIDTH = 48;
    public static final int TM_L90_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 32;
    public static final int TM_L90_PRODUCT_TOTAL_LINE_WIDTH_BIG = 24;
    public static final int TM_L90_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int TM_L90_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_L90_SECOND_FONT = 1;
    public static final int TM_L90_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_L90_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_L90_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_L90_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_L90_LB_BON_TITEL_FONT = 0;
    public static final int TM_L90_STAND_PRODUCT_DETAIL_MAX_COUNT = 63;
    public static final int TM_L90_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_L90_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int TM_P80_PRODUCT_FONT = 0;
    public static final int TM_P80_PRODUCT_FONT_SIZE = 1;
    public static final int TM_P80_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_P80_PRODUCT_MAX_COUNT = 5;
    public static final int TM_P80_PRODUCT_MAX_PRICE = 9;
    public static final int TM_P80_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_P80_PRODUCT_TOTAL_LINE_WIDTH = 48;
    public static final int TM_P80_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 32;
    public static final int TM_P80_PRODUCT_TOTAL_LINE_WIDTH_BIG = 24;
    public static final int TM_P80_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int TM_P80_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_P80_SECOND_FONT = 1;
    public static final int TM_P80_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_P80_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_P80_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_P80_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_P80_LB_BON_TITEL_FONT = 0;
    public static final int TM_P80_STAND_PRODUCT_DETAIL_MAX_COUNT = 63;
    public static final int TM_P80_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_P80_PRODUCT_STAND_MAX_COUNT = 5;

    /**
     * TM_T70 combines a 42-character base with MEDIUM 32, BIG 21 and FONTB_BIG 32, a set of widths
     * no other block uses; its detail pair, font 1 and 63, matches its TSE pair.
     */
    public static final int TM_T70_PRODUCT_FONT = 0;
    public static final int TM_T70_PRODUCT_FONT_SIZE = 1;
    public static final int TM_T70_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_T70_PRODUCT_MAX_COUNT = 5;
    public static final int TM_T70_PRODUCT_MAX_PRICE = 9;
    public static final int TM_T70_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_T70_PRODUCT_TOTAL_LINE_WIDTH = 42;
    public static final int TM_T70_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 32;
    public static final int TM_T70_PRODUCT_TOTAL_LINE_WIDTH_BIG = 21;
    public static final int TM_T70_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int TM_T70_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_T70_SECOND_FONT = 1;
    public static final int TM_T70_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_T70_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_T70_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_T70_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_T70_LB_BON_TITEL_FONT = 0;
    public static final int TM_T70_STAND_PRODUCT_DETAIL_MAX_COUNT = 63;
    public static final int TM_T70_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_T70_PRODUCT_STAND_MAX_COUNT = 5;

    /**
     * TM_T81, TM_T83, TM_T88V, TM_T90 and TM_T20II share widths 42, 28, 20 and 29. Their detail
     * width is 56 for TM_T81, TM_T83 and TM_T90, 63 for TM_T88V and 60 for TM_T20II, each equal to
     * that prefix's TSE_MAX_CHARACTERS.
     */
    public static final int TM_T81_PRODUCT_FONT = 0;
    public static final int TM_T81_PRODUCT_FONT_SIZE = 1;
    public static final int TM_T81_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_T81_PRODUCT_MAX_COUNT = 5;
    public static final int TM_T81_PRODUCT_MAX_PRICE = 9;
    public static final int TM_T81_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_T81_PRODUCT_TOTAL_LINE_WIDTH = 42;
    public static final int TM_T81_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 28;
    public static final int TM_T81_PRODUCT_TOTAL_LINE_WIDTH_BIG = 20;
    /**
     * FONTB_BIG at 29 is one wider than MEDIUM at 28 in this group; the 26 characters of count,
     * price and total fit within 42, 28 and 29 but not within BIG's 20.
     */
    public static final int TM_T81_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 29;
    public static final int TM_T81_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_T81_SECOND_FONT = 1;
    public static final int TM_T81_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_T81_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_T81_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_T81_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_T81_LB_BON_TITEL_FONT = 0;
    public static final int TM_T81_STAND_PRODUCT_DETAIL_MAX_COUNT = 56;
    public static final int TM_T81_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_T81_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int TM_T82_PRODUCT_FONT = 0;
    public static final int TM_T82_PRODUCT_FONT_SIZE = 1;
    public static final int TM_T82_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_T82_PRODUCT_MAX_COUNT = 5;
    public static final int TM_T82_PRODUCT_MAX_PRICE = 9;
    public static final int TM_T82_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_T82_PRODUCT_TOTAL_LINE_WIDTH = 48;
    public static final int TM_T82_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 32;
    public static final int TM_T82_PRODUCT_TOTAL_LINE_WIDTH_BIG = 24;
    public static final int TM_T82_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int TM_T82_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_T82_SECOND_FONT = 1;
    public static final int TM_T82_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_T82_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_T82_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_T82_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_T82_LB_BON_TITEL_FONT = 0;
    public static final int TM_T82_STAND_PRODUCT_DETAIL_MAX_COUNT = 63;
    public static final int TM_T82_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_T82_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int TM_T83_PRODUCT_FONT = 0;
    public static final int TM_T83_PRODUCT_FONT_SIZE = 1;
    public static final int TM_T83_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_T83_PRODUCT_MAX_COUNT = 5;
    public static final int TM_T83_PRODUCT_MAX_PRICE = 9;
    public static final int TM_T83_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_T83_PRODUCT_TOTAL_LINE_WIDTH = 42;
    public static final int TM_T83_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 28;
    public static final int TM_T83_PRODUCT_TOTAL_LINE_WIDTH_BIG = 20;
    public static final int TM_T83_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 29;
    public static final int TM_T83_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_T83_SECOND_FONT = 1;
    public static final int TM_T83_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_T83_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_T83_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_T83_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_T83_LB_BON_TITEL_FONT = 0;
    public static final int TM_T83_STAND_PRODUCT_DETAIL_MAX_COUNT = 56;
    public static final int TM_T83_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_T83_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int TM_T88V_PRODUCT_FONT = 0;
    public static final int TM_T88V_PRODUCT_FONT_SIZE = 1;
    public static final int TM_T88V_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_T88V_PRODUCT_MAX_COUNT = 5;
    public static final int TM_T88V_PRODUCT_MAX_PRICE = 9;
    public static final int TM_T88V_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_T88V_PRODUCT_TOTAL_LINE_WIDTH = 42;
    public static final int TM_T88V_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 28;
    public static final int TM_T88V_PRODUCT_TOTAL_LINE_WIDTH_BIG = 20;
    public static final int TM_T88V_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 29;
    public static final int TM_T88V_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_T88V_SECOND_FONT = 1;
    public static final int TM_T88V_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_T88V_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_T88V_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_T88V_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_T88V_LB_BON_TITEL_FONT = 0;
    public static final int TM_T88V_STAND_PRODUCT_DETAIL_MAX_COUNT = 63;
    public static final int TM_T88V_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_T88V_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int TM_T90_PRODUCT_FONT = 0;
    public static final int TM_T90_PRODUCT_FONT_SIZE = 1;
    public static final int TM_T90_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_T90_PRODUCT_MAX_COUNT = 5;
    public static final int TM_T90_PRODUCT_MAX_PRICE = 9;
    public static final int TM_T90_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_T90_PRODUCT_TOTAL_LINE_WIDTH = 42;
    public static final int TM_T90_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 28;
    public static final int TM_T90_PRODUCT_TOTAL_LINE_WIDTH_BIG = 20;
    public static final int TM_T90_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 29;
    public static final int TM_T90_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_T90_SECOND_FONT = 1;
    public static final int TM_T90_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_T90_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_T90_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_T90_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_T90_LB_BON_TITEL_FONT = 0;
    public static final int TM_T90_STAND_PRODUCT_DETAIL_MAX_COUNT = 56;
    public static final int TM_T90_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_T90_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int TM_P20_PRODUCT_FONT = 1;
    public static final int TM_P20_PRODUCT_FONT_SIZE = 1;
    public static final int TM_P20_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_P20_PRODUCT_MAX_COUNT = 4;
    public static final int TM_P20_PRODUCT_MAX_PRICE = 8;
    public static final int TM_P20_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_P20_PRODUCT_TOTAL_LINE_WIDTH = 42;
    public static final int TM_P20_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 21;
    public static final int TM_P20_PRODUCT_TOTAL_LINE_WIDTH_BIG = 21;
    public static final int TM_P20_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 21;
    public static final int TM_P20_PRODUCT_ERZEUGER_FONT = 1;
    public static final int TM_P20_SECOND_FONT = 1;
    public static final int TM_P20_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_P20_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_P20_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_P20_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_P20_LB_BON_TITEL_FONT = 1;
    public static final int TM_P20_STAND_PRODUCT_DETAIL_MAX_COUNT = 63;
    public static final int TM_P20_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_P20_PRODUCT_STAND_MAX_COUNT = 5;

    /**
     * TM_U220 has the only base width of 35, uses BIG 16, and sets the ERZEUGER option font to 0
     * where the other TM blocks use 1; its detail pair, font 2 and 43 characters, equals its TSE
     * pair.
     */
    public static final int TM_U220_PRODUCT_FONT = 0;
    public static final int TM_U220_PRODUCT_FONT_SIZE = 1;
    public static final int TM_U220_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_U220_PRODUCT_MAX_COUNT = 5;
    public static final int TM_U220_PRODUCT_MAX_PRICE = 9;
    public static final int TM_U220_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_U220_PRODUCT_TOTAL_LINE_WIDTH = 35;
    public static final int TM_U220_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 32;
    public static final int TM_U220_PRODUCT_TOTAL_LINE_WIDTH_BIG = 16;
    public static final int TM_U220_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int TM_U220_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_U220_SECOND_FONT = 1;
    public static final int TM_U220_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_U220_PRODUCT_ERZEUGER_OPTION_FONT = 0;
    public static final int TM_U220_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_U220_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_U220_LB_BON_TITEL_FONT = 0;
    public static final int TM_U220_STAND_PRODUCT_DETAIL_MAX_COUNT = 43;
    public static final int TM_U220_STAND_PRODUCT_DETAIL_FONT = 2;
    public static final int TM_U220_PRODUCT_STAND_MAX_COUNT = 5;

    public static final int TM_T20II_PRODUCT_FONT = 0;
    public static final int TM_T20II_PRODUCT_FONT_SIZE = 1;
    public static final int TM_T20II_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_T20II_PRODUCT_MAX_COUNT = 5;
    public static final int TM_T20II_PRODUCT_MAX_PRICE = 9;
    public static final int TM_T20II_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_T20II_PRODUCT_TOTAL_LINE_WIDTH = 42;
    public static final int TM_T20II_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 28;
    public static final int TM_T20II_PRODUCT_TOTAL_LINE_WIDTH_BIG = 20;
    public static final int TM_T20II_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 29;
    public static final int TM_T20II_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_T20II_SECOND_FONT = 1;
    public static final int TM_T20II_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_T20II_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_T20II_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_T20II_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_T20II_LB_BON_TITEL_FONT = 0;
    public static final int TM_T20II_STAND_PRODUCT_DETAIL_MAX_COUNT = 60;
    public static final int TM_T20II_STAND_PRODUCT_DETAIL_FONT = 1;
    public static final int TM_T20II_PRODUCT_STAND_MAX_COUNT = 5;

    /**
     * CS50 keeps its line-kind pair and TSE pair inside its product block. Base and BIG are 31
     * while MEDIUM and FONTB_BIG are 16, and 4, 8 and 12 add to 24, leaving 7 of the 31. Its TSE
     * pair, font 3 and 48, does not match its detail pair, font 0 and 31.
     */
    public static final int CS50_PRODUCT_FONT = 0;
    public static final int CS50_PRODUCT_FONT_SIZE = 1;
    public static final int CS50_PRODUCT_FONT_ALIGN = 1;
    public static final int CS50_PRODUCT_MAX_COUNT = 4;
    public static final int CS50_PRODUCT_MAX_PRICE = 8;
    public static final int CS50_PRODUCT_MAX_TOTAL = 12;
    public static final int CS50_PRODUCT_TOTAL_LINE_WIDTH = 31;
    public static final int CS50_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 16;
    public static final int CS50_PRODUCT_TOTAL_LINE_WIDTH_BIG = 31;
    public static final int CS50_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 16;
    public static final int CS50_PRODUCT_ERZEUGER_FONT = 1;
    public static final int CS50_SECOND_FONT = 1;
    public static final int CS50_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int CS50_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int CS50_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int CS50_ERZEUGER_HEADER_SIZE = 2;
    public static final int CS50_LB_BON_TITEL_FONT = 1;
    public static final int CS50_STAND_PRODUCT_DETAIL_MAX_COUNT = 31;
    public static final int CS50_STAND_PRODUCT_DETAIL_FONT = 0;
    public static final int CS50_PRODUCT_STAND_MAX_COUNT = 5;
    public static final int CS50_SIMPLE_LINE = 0;
    public static final int CS50_DOUBLE_LINE = 1;
    public static final int CS50_TSE_MAX_CHARACTERS = 48;
    public static final int CS50_TSE_FONT = 3;

    public static final int TM_m30_PRODUCT_FONT = 0;
    public static final int TM_m30_PRODUCT_FONT_SIZE = 1;
    public static final int TM_m30_PRODUCT_FONT_ALIGN = 1;
    public static final int TM_m30_PRODUCT_MAX_COUNT = 5;
    public static final int TM_m30_PRODUCT_MAX_PRICE = 9;
    public static final int TM_m30_PRODUCT_MAX_TOTAL = 12;
    public static final int TM_m30_PRODUCT_TOTAL_LINE_WIDTH = 48;
    public static final int TM_m30_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 32;
    public static final int TM_m30_PRODUCT_TOTAL_LINE_WIDTH_BIG = 24;
    public static final int TM_m30_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int TM_m30_PRODUCT_ERZEUGER_FONT = 0;
    public static final int TM_m30_SECOND_FONT = 1;
    public static final int TM_m30_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int TM_m30_PRODUCT_ERZEUGER_OPTION_FONT = 1;
    public static final int TM_m30_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int TM_m30_ERZEUGER_HEADER_SIZE = 2;
    public static final int TM_m30_LB_BON_TITEL_FONT = 0;
    public static final int TM_m30_STAND_PRODUCT_DETAIL_MAX_COUNT = 64;
    public static final int TM_m30_STAND_PRODUCT_DETAIL_FONT = 2;
    public static final int TM_m30_PRODUCT_STAND_MAX_COUNT = 5;

    /**
     * PDF uses font 2 for each font code it declares, with FONT_SIZE 10 and FONT_ALIGN 0. In place
     * of one base width it has DINA4 at 81 and DINA5 at 57; count, price and total of 5, 9 and 12
     * add to 26, leaving 55 and 31 of those widths.
     */
    public static final int PDF_PRODUCT_FONT = 2;
    public static final int PDF_PRODUCT_FONT_SIZE = 10;
    public static final int PDF_PRODUCT_FONT_ALIGN = 0;
    public static final int PDF_PRODUCT_MAX_COUNT = 5;
    public static final int PDF_PRODUCT_MAX_PRICE = 9;
    public static final int PDF_PRODUCT_MAX_TOTAL = 12;
    public static final int PDF_PRODUCT_TOTAL_LINE_WIDTH_DINA4 = 81;
    public static final int PDF_PRODUCT_TOTAL_LINE_WIDTH_DINA5 = 57;
    public static final int PDF_PRODUCT_TOTAL_LINE_WIDTH_BIG = 24;
    /**
     * The PDF BIG, MEDIUM and FONTB_BIG values (24, 32, 32) are the same as the TM_T20 group's,
     * though here MEDIUM is declared after BIG.
     */
    public static final int PDF_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = 32;
    public static final int PDF_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = 32;
    public static final int PDF_SECOND_FONT = 2;
    public static final int PDF_PRODUCT_ERZEUGER_MAX_COUNT = 4;
    public static final int PDF_ERZEUGER_PRODUCT_SIZE = 2;
    public static final int PDF_ERZEUGER_HEADER_SIZE = 2;
    /**
     * The PDF detail constants carry a TSE_ infix, and their values, 72 and font 2, equal
     * PDF_TSE_MAX_CHARACTERS and PDF_TSE_FONT.
     */
    public static final int PDF_TSE_STAND_PRODUCT_DETAIL_MAX_COUNT = 72;
    public static final int PDF_TSE_STAND_PRODUCT_DETAIL_FONT = 2;
    public static final int PDF_PRODUCT_STAND_MAX_COUNT = 5;

}
