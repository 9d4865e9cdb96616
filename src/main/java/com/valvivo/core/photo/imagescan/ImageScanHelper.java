/*
 * Intent extra keys and scan-mode values shared by the caller and ImageScanActivity: the first
 * four keys are read at launch, and the _LEFT and _DELETE keys carry the delete-mode result.
 */
package com.valvivo.core.photo.imagescan;

public class ImageScanHelper {
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_IMAGELIST = "imagelist";
    public static final String PARAM_SAVEDIR = "savedir";
    public static final String PARAM_POSITION = "position";
    public static final String PARAM_IMAGELIST_LEFT = "imagelist_left";
    public static final String PARAM_IMAGELIST_DELETE = "imagelist_delete";

    public static final int SCANTYPE_SAVE = 1;
    public static final int SCANTYPE_DELETE = 2;
}
