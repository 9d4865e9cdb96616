/*
 * Intent extra keys carrying text into the editor and back out.
 */
package com.valvivo.core.tool.editor;

public class TextEditorHelper {

    /**
     * 没改字符串
     */
    public static final String SRC_TEXT = "src_text";
    /**
     * 改后字符串
     */
    public static final String DST_TEXT = "dst_text";

}
