/*
 * Translates a remote-control action on an open document into a command string. The result depends
 * on the file kind and on the viewer's current display, size and scroll state. getServiceType and
 * getFileType turn a service name and an extension into the enums declared here, and each
 * display-mode enum reports its FileType through DisplayMode. The DisplayMode-typed getCommand
 * picks an overload by the mode's concrete enum class; that overload switches on the action and
 * reads sizeMode or scrollMode only for actions whose command depends on them. Every method is
 * static and no state is kept between calls.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
 * リモートアプリ制御関連ユーティリティ
 *
 */
public class RemoteUtils {

    /** サービス種別 */
    public enum ServiceType {
        ONLINE,     // オンラインストレージ連携による編集
        LOCAL,      // アプリ外のファイルを編集
    }

    /** ファイル種別 */
    public enum FileType {
        POWERPOINT,
        EXCEL,
        WORD,
        PDF,
        IMAGE,
        UNKNOWN
    }

    /** リモートアクション種別 */
    public enum Action {
        SAVE,               // 上書き保存
        SAVE_CLOSE,         // 上書き保存して終了
        CLOSE,              // 保存せずに終了
        ZOOM_IN,            // ズームイン
        ZOOM_OUT,           // ズームアウト
        PREV,               // 前
        NEXT,               // 次
        FIRST,              // 先頭
        LAST,               // 最後
        UP,                 // 上へスクロール
        DOWN,               // 下へスクロール
        INIT_DISPLAY,       // 初期表示に戻す
        TOGGLE_DISPLAY,     // 表示モード切り替え
        TOGGLE_SIZE,        // サイズ切り替え
        ROTATE              // 回転
    }

    /** 表示モード */
    public interface DisplayMode {

        /**
         * Each implementing enum returns one fixed FileType for all of its constants. getCommand
         * does not call this; it dispatches on the enum class instead.
         */
        FileType getFileType();

    }

    /** 表示モード(PowerPoint) */
    public enum PowerPointDisplayMode implements  DisplayMode {
        NORMAL,
        SLIDE_SHOW;

        @Override
        public FileType getFileType() {
            return FileType.POWERPOINT;
        }
    }

    /** 表示モード(Excel) */
    public enum ExcelDisplayMode implements  DisplayMode {
        NORMAL;

        @Override
        public FileType getFileType() {
            return FileType.EXCEL;
        }
    }

    /** 表示モード(Word) */
    public enum WordDisplayMode implements DisplayMode {
        PRINT_VIEW,
        FIT_TO_WIDTH,
        FIT_PAGE;

        @Override
        public FileType getFileType() {
            return FileType.WORD;
        }
    }

    /** 表示モード(PDF) */
    public enum PdfDisplayMode implements DisplayMode {
        FIT_TO_WIDTH,
        FIT_PAGE;

        @Override
        public FileType getFileType() {
            return FileType.PDF;
        }
    }

    /** 表示モード(画像) */
    public enum ImageDisplayMode implements DisplayMode {
        FIT_PAGE,
        NORMAL_ZOOM;

        @Override
        public FileType getFileType() {
            return FileType.IMAGE;
        }
    }

    /** サイズモード */
    public enum SizeMode {
        /**
         * Read only for TOGGLE_SIZE: MIN selects the minimize command, and any other value, null
         * included, selects maximize.
         */
        MIN,
        MAX
    }

    /** スクロールモード */
    public enum ScrollMode {
        /**
         * NO_SCROLL makes PREV and NEXT page-style navigation and enables FIRST and LAST for
         * Excel, Word and PDF. SCROLL turns PREV and NEXT into left/right scrolling and enables
         * the UP and DOWN scroll commands.
         */
        NO_SCROLL,
        SCROLL
    }

    /**
     * サービス種別判定
     *
     * @param serviceName 連携先サービスのサービス名
     * @return サービス種別
     */
    public static ServiceType getServiceType(final String serviceName) {
        // serviceName must not be null, because equalsIgnoreCase is called on it. Only "External"
        // in any letter case, for example "external", maps to LOCAL; every other name maps to
        // ONLINE.
        if (serviceName.equalsIgnoreCase("External")) {
            return ServiceType.LOCAL;
        }
        else {
            return ServiceType.ONLINE;
        }
    }

    /**
     * ファイル種別判定
     *
     * @param fileType 拡張子
     * @return ファイル種別
     */
    public static FileType getFileType(final String fileType) {
        // The predicates are tried in this order and the first one that accepts the extension
        // wins, so reordering them changes the result for any extension that more than one
        // accepts. An extension that no predicate accepts gives UNKNOWN.
        if (Utils.isMsPowerPointFileType(fileType)) {
            return FileType.POWERPOINT;
        }
        else if (Utils.isMsExcelFileType(fileType)) {
            return FileType.EXCEL;
        }
        else if (Utils.isMsWordFileType(fileType)) {
            return FileType.WORD;
        }
        else if (Utils.isPdfFileType(fileType)) {
            return FileType.PDF;
        }
        else if (Utils.isImageFileType(fileType)) {
            return FileType.IMAGE;
        }
        else {
            return FileType.UNKNOWN;
        }
    }

    /**
     * 単一ページのファイルか判定
     *
     * @param fileType 拡張子
     * @return 判定結果
     */
    public static boolean isSinglePageFileType(final String fileType) {
        // Delegates unchanged to Utils, so which extensions count as single-page is decided there
        // and not in this class.
        return Utils.isSinglePageFileType(fileType);
    }


    /**
     * ファイル種別毎のアクションコマンドを取得
     *
     * @param action アクション
     * @param mode 表示モード
     * @return アクションコマンド
     */
    public static String getCommand(Action action,
                                    DisplayMode mode,
                                    SizeMode sizeMode,
                                    ScrollMode scrollMode) {
        // Each cast call resolves at compile time to the overload for that exact enum type, not
        // back to this method. A null mode, or a DisplayMode implemented by any other class,
        // matches no branch and yields an empty string.
        if (mode instanceof PowerPointDisplayMode) {
            return getCommand(action, (PowerPointDisplayMode) mode, sizeMode, scrollMode);
        }
        else if (mode instanceof ExcelDisplayMode) {
            return getCommand(action, (ExcelDisplayMode) mode, sizeMode, scrollMode);
        }
        else if (mode instanceof WordDisplayMode) {
            return getCommand(action, (WordDisplayMode) mode, sizeMode, scrollMode);
        }
        else if (mode instanceof PdfDisplayMode) {
            return getCommand(action, (PdfDisplayMode) mode, sizeMode, scrollMode);
        }
        else if (mode instanceof ImageDisplayMode) {
            return getCommand(action, (ImageDisplayMode) mode, sizeMode, scrollMode);
        }
        else {
            return "";
        }
    }

    /**
     * ファイル種別毎のアクションコマンドを取得(PowerPoint)
     *
     * @param action アクション
     * @param mode 表示モード
     * @return アクションコマンド
     */
    private static String getCommand(Action action,
                                     PowerPointDisplayMode mode,
                                     SizeMode sizeMode,
                                     ScrollMode scrollMode) {
        // action must be non-null, because switching on a null enum throws NullPointerException.
        // SAVE, SAVE_CLOSE and CLOSE ignore the view state. The zoom and window-size commands
        // exist only in NORMAL mode and return an empty string during SLIDE_SHOW.
        switch (action) {
            case SAVE:
                return "remote_pptx_save";
            case SAVE_CLOSE:
                return "remote_pptx_exit_save";
            case CLOSE:
                return "remote_pptx_exit_discard";
            case ZOOM_IN:
                return mode == PowerPointDisplayMode.NORMAL ?
                        "remote_pptx_presentation_zoomin": "";
            case ZOOM_OUT:
                return mode == PowerPointDisplayMode.NORMAL ?
                        "remote_pptx_presentation_zoomout": "";
            case PREV:
                // In NORMAL, the scroll state chooses between slide navigation and horizontal
                // scrolling. In SLIDE_SHOW, the slideshow command is returned whatever the scroll
                // state; NEXT below follows the same pattern.
                if (mode == PowerPointDisplayMode.NORMAL) {
                    return scrollMode == ScrollMode.NO_SCROLL ?
                            "remote_pptx_presentation_previous":
                            "remote_pptx_presentation_scrollleft";
                }
                else {
                    return "remote_pptx_slideshow_previous";
                }
            case NEXT:
                if (mode == PowerPointDisplayMode.NORMAL) {
                    return scrollMode == ScrollMode.NO_SCROLL ?
                            "remote_pptx_presentation_next":
                            "remote_pptx_presentation_scrollright";
                }
                else {
                    return "remote_pptx_slideshow_next";
                }
            // FIRST and LAST ignore scrollMode here, unlike the Excel, Word and PDF mappings.
            case FIRST:
                return mode == PowerPointDisplayMode.NORMAL ?
                        "remote_pptx_presentation_first":
                        "remote_pptx_slideshow_first";
            case LAST:
                return mode == PowerPointDisplayMode.NORMAL ?
                        "remote_pptx_presentation_last":
                        "remote_pptx_slideshow_last";
            // UP has a command only while scrolling, in either display mode.
            case UP:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_pptx_presentation_scrollup": "";
            // The scroll state is checked first, so SCROLL gives scrolldown in both modes.
            // Otherwise SLIDE_SHOW gives the pauseblack command and NORMAL gives an empty string.
            // For example, NO_SCROLL with SLIDE_SHOW returns remote_pptx_slideshow_pauseblack.
            case DOWN:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_pptx_presentation_scrolldown":
                        mode == PowerPointDisplayMode.SLIDE_SHOW ?
                                "remote_pptx_slideshow_pauseblack": "";
            // INIT_DISPLAY shares TOGGLE_DISPLAY's result. SLIDE_SHOW returns
            // remote_pptx_presentation_slideshow, and any other mode returns
            // remote_pptx_slideshow_end.
            case INIT_DISPLAY:
            case TOGGLE_DISPLAY:
                return mode == PowerPointDisplayMode.SLIDE_SHOW ?
                        "remote_pptx_presentation_slideshow":
                        "remote_pptx_slideshow_end";
            case TOGGLE_SIZE:
                // Nested conditional: outside NORMAL the result is empty. In NORMAL, MIN gives
                // minimize and MAX (or null) gives maximize.
                return mode == PowerPointDisplayMode.NORMAL ? sizeMode == SizeMode.MIN ?
                        "remote_pptx_presentation_minimize":
                        "remote_pptx_presentation_maximize": "";

            // Reached only by ROTATE, which has no PowerPoint command.
            default:
                return "";
        }
    }

    /**
     * ファイル種別毎のアクションコマンドを取得(Excel)
     *
     * @param action アクション
     * @param mode 表示モード
     * @return アクションコマンド
     */
    public static String getCommand(Action action,
                                    ExcelDisplayMode mode,
                                    SizeMode sizeMode,
                                    ScrollMode scrollMode) {
        // mode is never read here, because Excel has a single display mode; only scrollMode and
        // sizeMode change the result. TOGGLE_DISPLAY and ROTATE have no case and fall to the empty
        // default.
        switch (action) {
            case SAVE:
                return "remote_xlsx_save";
            case SAVE_CLOSE:
                return "remote_xlsx_exit_save";
            case CLOSE:
                return "remote_xlsx_exit_discard";
            case ZOOM_IN:
                return "remote_xlsx_workbook_zoomin";
            case ZOOM_OUT:
                return "remote_xlsx_workbook_zoomout";
            case PREV:
                // Any scrollMode other than NO_SCROLL, null included, yields the scroll command.
                // NEXT below behaves the same way.
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_xlsx_worksheet_previous":
                        "remote_xlsx_workbook_scrollleft";
            case NEXT:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_xlsx_worksheet_next":
                        "remote_xlsx_workbook_scrollright";
            // Jumping to the first or last worksheet is offered only when not scrolling; with
            // SCROLL the result is empty.
            case FIRST:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_xlsx_worksheet_first": "";
            case LAST:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_xlsx_worksheet_last": "";
            case UP:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_xlsx_workbook_scrollup": "";
            case DOWN:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_xlsx_workbook_scrolldown": "";
            case INIT_DISPLAY:
                // Resetting the view reuses the first-worksheet command and does not depend on
                // scrollMode.
                return "remote_xlsx_worksheet_first";
            case TOGGLE_SIZE:
                return sizeMode == SizeMode.MIN ?
                        "remote_xlsx_workbook_minimize":
                        "remote_xlsx_workbook_maximize";

            default:
                return "";
        }
    }

    /**
     * ファイル種別毎のアクションコマンドを取得(Word)
     *
     * @param action アクション
     * @param mode 表示モード
     * @return アクションコマンド
     */
    public static String getCommand(Action action,
                                    WordDisplayMode mode,
                                    SizeMode sizeMode,
                                    ScrollMode scrollMode) {
        // Page and scroll commands are chosen by scrollMode, and the reset/toggle command by the
        // current WordDisplayMode. ROTATE has no case and returns an empty string.
        switch (action) {
            case SAVE:
                return "remote_docx_save";
            case SAVE_CLOSE:
                return "remote_docx_exit_save";
            case CLOSE:
                return "remote_docx_exit_discard";
            case ZOOM_IN:
                return "remote_docx_document_zoomin";
            case ZOOM_OUT:
                return "remote_docx_document_zoomout";
            case PREV:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_docx_document_previous":
                        "remote_docx_document_scrollleft";
            case NEXT:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_docx_document_next":
                        "remote_docx_document_scrollright";
            case FIRST:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_docx_document_first": "";
            case LAST:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_docx_document_last": "";
            case UP:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_docx_document_scrollup": "";
            case DOWN:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_docx_document_scrolldown": "";
            case INIT_DISPLAY:
            case TOGGLE_DISPLAY:
                // Each mode maps to the command for that same view; for example, FIT_TO_WIDTH
                // gives remote_docx_document_pagefitwidth. A null mode passed directly to this
                // public overload falls through every check and gives an empty string.
                return mode == WordDisplayMode.PRINT_VIEW ?
                        "remote_docx_document_zoomdefault":
                        mode == WordDisplayMode.FIT_TO_WIDTH ?
                                "remote_docx_document_pagefitwidth":
                                mode == WordDisplayMode.FIT_PAGE ?
                                        "remote_docx_document_pagefit": "";
            case TOGGLE_SIZE:
                return sizeMode == SizeMode.MIN ?
                        "remote_docx_document_minimize":
                        "remote_docx_document_maximize";

            default:
                return "";
        }
    }

    /**
     * ファイル種別毎のアクションコマンドを取得(PDF)
     *
     * @param action アクション
     * @param mode 表示モード
     * @return アクションコマンド
     */
    public static String getCommand(Action action,
                                    PdfDisplayMode mode,
                                    SizeMode sizeMode,
                                    ScrollMode scrollMode) {
        // Same shape as the Word mapping, with pdf-prefixed commands and no separate print view.
        // ROTATE has no case and returns an empty string.
        switch (action) {
            case SAVE:
                return "remote_pdf_save";
            case SAVE_CLOSE:
                return "remote_pdf_exit_save";
            case CLOSE:
                return "remote_pdf_exit_discard";
            case ZOOM_IN:
                return "remote_pdf_zoomin";
            case ZOOM_OUT:
                return "remote_pdf_zoomout";
            case PREV:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_pdf_previous":
                        "remote_pdf_scrollleft";
            case NEXT:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_pdf_next":
                        "remote_pdf_scrollright";
            case FIRST:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_pdf_first": "";
            case LAST:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_pdf_last": "";
            case UP:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_pdf_scrollup": "";
            case DOWN:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_pdf_scrolldown": "";
            case INIT_DISPLAY:
            case TOGGLE_DISPLAY:
                // FIT_TO_WIDTH and FIT_PAGE each select the matching fit command. A null mode
                // passed directly to this overload gives an empty string.
                return mode == PdfDisplayMode.FIT_TO_WIDTH ?
                        "remote_pdf_pagefitwidth":
                        mode == PdfDisplayMode.FIT_PAGE ?
                                "remote_pdf_pagefit": "";
            case TOGGLE_SIZE:
                return sizeMode == SizeMode.MIN ?
                        "remote_pdf_minimize":
                        "remote_pdf_maximize";

            default:
                return "";
        }
    }

    /**
     * ファイル種別毎のアクションコマンドを取得(画像)
     *
     * @param action アクション
     * @param mode 表示モード
     * @return アクションコマンド
     */
    public static String getCommand(Action action,
                                    ImageDisplayMode mode,
                                    SizeMode sizeMode,
                                    ScrollMode scrollMode) {
        // Images get no save commands, so SAVE and SAVE_CLOSE return empty strings and CLOSE has a
        // single exit command. This is the only overload that maps ROTATE to a command.
        switch (action) {
            case SAVE:
                return "";
            case SAVE_CLOSE:
                return "";
            case CLOSE:
                return "remote_image_exit";
            case ZOOM_IN:
                return "remote_image_zoomin";
            case ZOOM_OUT:
                return "remote_image_zoomout";
            case PREV:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_image_previous":
                        "remote_image_scrollleft";
            case NEXT:
                return scrollMode == ScrollMode.NO_SCROLL ?
                        "remote_image_next":
                        "remote_image_scrollright";
            // Images have no first/last navigation, whatever scrollMode is.
            case FIRST:
                return "";
            case LAST:
                return "";
            case UP:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_image_scrollup": "";
            case DOWN:
                return scrollMode == ScrollMode.SCROLL ?
                        "remote_image_scrolldown": "";
            case INIT_DISPLAY:
                // Unlike TOGGLE_DISPLAY, reset does not depend on the display mode.
                return "remote_image_reset";
            case TOGGLE_DISPLAY:
                // Both modes give the same toggle command, so the result only depends on mode
                // being non-null.
                return mode == ImageDisplayMode.FIT_PAGE ?
                        "remote_image_toggle":
                        mode == ImageDisplayMode.NORMAL_ZOOM ?
                                "remote_image_toggle": "";
            case TOGGLE_SIZE:
                return sizeMode == SizeMode.MIN ?
                        "remote_image_minimize":
                        "remote_image_maximize";
            case ROTATE:
                return "remote_image_rotateCW";
            default:
                return "";
        }
    }
}
